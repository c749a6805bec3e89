/*
 * Shows banners in a ViewPager whose pages are built lazily, each an image with a click overlay. A
 * page's image loads when it is attached: from a cached file if the stored path still exists, or
 * else it is downloaded with Picasso, shown, and saved to app storage with its path recorded under
 * the banner id. setData installs the adapter and starts a Handler loop that moves one page every
 * PAGE_RATE ms and wraps to the first page at the end. Any page change pauses advancing for a
 * short time, and detaching clears all pending runs.
 */
package sex.view.custom;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import sex.R;
import sex.instance.AppInstance;
import sex.lib.BaseActivity;
import sex.lib.ui.params.FrameParams;
import sex.model.Banner;

/**
 * ViewPager of banners that advances itself every PAGE_RATE ms, and in endless mode repeats the
 * list MULTIPLIER times so swiping seems endless.
 */
public class AppSlider extends ViewPager implements Runnable {

    /**
     * With 3 banners in endless mode the adapter gets 3 x 100 = 300 pages.
     */
    private static final int MULTIPLIER = 100;
    private static final long PAGE_RATE = 7000;

    private ArrayList<Banner> list;
    /**
     * Runs both the auto-advance loop and the resume task on the thread that built the view.
     */
    private Handler handler = new Handler();
    /**
     * Clears the pause set in onPageSelected, so the next run() may advance again.
     */
    private final Runnable resume = new Runnable() {
        @Override
        public void run() {
            autoStopped = false;
        }
    };
    private BaseActivity context;

    private boolean autoStopped, endless, auto;

    private Listener listener;

    /**
     * Page count after repetition; run() uses it to wrap, and the click handler divides it by
     * MULTIPLIER to recover the banner count.
     */
    public int length;

    public AppSlider(BaseActivity context) {
        super(context);
        this.context = context;
        // Up to 5 pages on each side of the current one stay attached, so their images load before
        // they are shown.
        setOffscreenPageLimit(5);
        setAuto(true);
    }

    /**
     * setEndless must be called before this, because the flag is read only here.
     */
    public void setData(ArrayList<Banner> list) {

        this.list = list;

        if (endless) {
            // A new list is built so the caller's list is left as it is; for example, banners A, B
            // become A, B, A, B, and so on, 200 entries in all.
            this.list = new ArrayList<>();
            for (int i = 0; i < MULTIPLIER; i++) {
                this.list.addAll(list);
            }
        } else {
            this.list = list;
        }

        length = this.list.size();

        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return AppSlider.this.list.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = create(position);
                container.addView(page, 0);
                return page;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });

        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A manual or automatic page change pauses auto-advance for 6 seconds from the
                // latest change.
                autoStopped = true;
                // Removing the pending resume first means only the latest change counts. Automatic
                // changes trigger this too, but the 6000 ms pause ends before the next 7000 ms
                // tick, so auto-advance keeps going.
                handler.removeCallbacks(resume);
                handler.postDelayed(resume, 6000);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Starts the loop; run() then reposts itself for as long as auto stays set.
        handler.postDelayed(this, PAGE_RATE);
    }

    private View create(final int position) {
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        frameLayout.addView(imageView(position));
        frameLayout.addView(clickable(position));
        return frameLayout;
    }

    private View clickable(final int position) {
        View clickable = new View(context);
        if (context.isMaterial)
            clickable.setElevation(context.tiny);
        //noinspection deprecation
        clickable.setBackgroundResource(context.selectableBackground());
        clickable.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));
        clickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener the click is dropped. Example in endless mode with 3 banners:
                // length is 300, so 300 / 100 = 3, and a click on page 7 reports 7 % 3 = 1, while
                // pages 0 to 2 report themselves.
                if (listener != null) if (AppSlider.this.endless) {
                    int length = AppSlider.this.length / MULTIPLIER;
                    if (position < length)
                        listener.onClick(position);
                    else
                        listener.onClick(position % length);
                } else
                    listener.onClick(position);
            }
        });
        return clickable;
    }

    private View imageView(final int position) {
        AppCompatImageView imageView = new AppCompatImageView(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                // Loading waits until the page is attached to a window, so a page that is built
                // but never attached starts no load.
                setImage(position, this);
            }
        };
        imageView.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));
        imageView.setBackgroundResource(R.color.lite);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    /**
     * Any error, such as a position past the list, is printed and the page keeps its lite
     * background.
     */
    private void setImage(int position, AppCompatImageView imageView) {
        try {
            Banner banner = list.get(position);
            String db_key = banner.getBanner_id(), source = banner.getBanner_poster();
            String db_value = BaseActivity.db(context).getString(db_key, null);
            // If the stored path's file has been deleted, the banner is downloaded again, which
            // stores the path anew.
            if (db_value != null && new File(db_value).exists()) {
                context.loadImageFile(db_value, imageView);
            } else {
                cacheBanner(imageView, source, db_key, context);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setEndless(boolean endless) {
        this.endless = endless;
    }

    public void setAuto(boolean auto) {
        this.auto = auto;
    }

    @Override
    protected void onDetachedFromWindow() {
        // The slider's own runs end with it, so they no longer hold the activity.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void run() {
        // When auto is false the method neither reposts nor advances, so the loop stays stopped
        // until setData posts it again.
        if (auto) {
            handler.postDelayed(this, PAGE_RATE);
            if (!autoStopped) {
                int current = getCurrentItem();
                // Example with length 3: current 2 wraps to 0, while current 1 moves on to 2.
                if (current >= length - 1) {
                    setCurrentItem(0);
                } else {
                    setCurrentItem(++current);
                }
            }
        }
    }

    /**
     * Static so it can be used outside the slider; the view, key and context are captured by the
     * target and used when the bitmap arrives.
     */
    public static void cacheBanner(final ImageView imageView, String source, final String db_key, final Context context) {
        final Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                // A null bitmap is ignored, and the failure and prepare callbacks do nothing, so
                // the view keeps whatever it showed.
                if (bitmap == null) return;
                try {
                    imageView.setImageBitmap(bitmap);
                    saveBitmap(bitmap, db_key, context);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        // The target is kept in the app-wide list so a reference to it outlives this call while
        // Picasso loads.
        AppInstance.getInstance().getTargets().add(target);
        Picasso.get().load(source).into(target);
    }

    public static void saveBitmap(final Bitmap bitmap, final String db_key, final Context context) {
        // Compressing and writing run off the main thread; the path is stored only when the
        // compression succeeds, so a failed write leaves no path stored.
        new Thread() {
            @Override
            public void run() {
                FileOutputStream os = null;
                try {
                    // Saved as banner/<banner id> under the app's files dir; mkdirs does nothing
                    // when the folder already exists, and PNG is lossless, so the quality value
                    // has no effect.
                    File dir = new File(context.getFilesDir(), "banner");
                    dir.mkdirs();
                    File file = new File(dir, db_key);
                    os = new FileOutputStream(file);
                    if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, os))
                        BaseActivity.db(context).edit().putString(db_key, file.getAbsolutePath()).apply();
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    if (os != null) {
                        try {
                            os.close();
                        } catch (final Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Receives the index in the list passed to setData, not the repeated page index.
     */
    public interface Listener {
        void onClick(int position);
    }
}
