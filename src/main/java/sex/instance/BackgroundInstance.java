/*
 * Loads an image from a link with Picasso and writes it as a PNG into the app's private files
 * directory, then stores the file's absolute path under the link as key through BaseActivity.db.
 * startDownload builds the target and starts the load; when the bitmap arrives, saveBitmap runs on
 * a new thread. Load failures and save errors are only printed.
 */
package sex.instance;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import sex.lib.BaseActivity;

public class BackgroundInstance {
    private static final BackgroundInstance instance = new BackgroundInstance();

    /**
     * Picasso keeps only a weak reference to a Target, so this field holds a strong one for the
     * load in progress; each startDownload call replaces it.
     */
    private Target target ;

    private BackgroundInstance() {
    }

    public static void startDownload(final Context context, final String link) {
        try {
            instance.target = new Target() {
                @Override
                public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                    // Picasso delivers bitmaps on the main thread, so compressing and writing the
                    // file run on a separate thread.
                    new Thread() {
                        @Override
                        public void run() {
                            saveBitmap(bitmap, context, link);
                        }
                    }.start();
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };
            Picasso.get().load(link).into(instance.target);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static void saveBitmap(Bitmap bitmap, Context context, String link) {
        FileOutputStream out = null;
        try {
            File filesDir = context.getFilesDir();
            // The file name is the current time in milliseconds, for example 1234567.png.
            File imageFile = new File(filesDir,Calendar.getInstance().getTimeInMillis()+".png");
            out = new FileOutputStream(imageFile);
            // PNG is lossless, so Bitmap.compress ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            BaseActivity.db(context).edit().putString(link,imageFile.getAbsolutePath()).apply();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
