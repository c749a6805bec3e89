/*
 * Builds the card that shows a session's title, duration, parent title, view count, an expandable
 * description, an inline download progress view and an offline-save button. The constructor builds
 * the whole view tree once and keeps the child views in fields. fetch() later fills them from
 * context.session, and fetchMedia() decides whether the save button is shown. The button starts
 * the Downloader, whose completion callback asks context.sessionView to fetch media again. The
 * expand/collapse state of the description is kept in context.sessionView.expanded, which this
 * card shares with the activity.
 */
package sex.view.custom.session;

import android.animation.Animator;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import sex.R;
import sex.activity.SessionActivity;
import sex.lib.BaseActivity;
import sex.lib.BaseView;
import sex.lib.oracle.interfaces.ResultClass;
import sex.lib.ui.params.FrameParams;
import sex.lib.ui.params.LinearParams;
import sex.lib.ui.params.RelativeParams;
import sex.lib.ui.text.AppText;
import sex.view.custom.AppClickableText;

public class CardDetail extends BaseView<SessionActivity> {

    /**
     * View id of the duration text, and also the RIGHT_OF anchor for the title. Both views live in
     * the same RelativeLayout, so this id must differ from the title's id.
     */
    private static final int TIME = 54184002;
    private AppText title;
    /**
     * time shows the duration. more is the expand/collapse toggle under the description.
     */
    private AppClickableText time,more;
    /**
     * detail shows the parent session's title, views shows the view count, and button is the label
     * inside downloadBtn.
     */
    private AppText detail,views,description,button;
    /**
     * Frame that wraps the save label; fetchMedia toggles its visibility, not the label's.
     */
    private FrameLayout downloadBtn;
    private Downloader downloader;

    public CardDetail(SessionActivity context) {
        super(context);
        // card() assigns every view field, so fetch and fetchMedia depend on this constructor
        // having run first.
        addView(card());
    }

    /**
     * The order of the addView calls sets the vertical stacking: title/time row, parent title
     * line, view count line, description, download progress, save button.
     */
    private View card() {
        CardView v = new CardView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(medium, medium, medium, small);
        v.setLayoutParams(params);
        v.setRadius(context.small);
        v.setCardElevation(context.tiny);
        v.setCardBackgroundColor(Color.WHITE);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // detail() also creates title and time as a side effect, through aboutTitle and aboutTime.
        linearLayout.addView(detail());
        linearLayout.addView(aboutView(true));
        linearLayout.addView(aboutView(false));
        linearLayout.addView(description());
        linearLayout.addView(downloader());
        linearLayout.addView(functions());
        v.addView(linearLayout);
        return v;
    }

    /**
     * Horizontal row holding the single weighted save button, so the button spans the card's
     * width.
     */
    private View functions(){
        LinearLayout layout=new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(function());
        return layout;
    }

    private View downloader(){
        // Runs after a completed download has been recorded in the history, so Downloader.getFile
        // can now find the file when the session view fetches media again.
        downloader=new Downloader(context, new ResultClass() {
            @Override
            public void onResult(String d) {
                super.onResult(d);
                context.sessionView.fetchMedia();
            }
        });
        downloader.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,new int[]{0,0,0,medium}));
        // Starts hidden; Downloader.download makes itself visible once a task has been enqueued.
        downloader.setVisibility(GONE);
        return downloader;
    }

    private View function(){
        FrameLayout layout=new FrameLayout(context);
        // A width of 0 with weight 1 makes the frame fill the row; its height is a fixed 40dp
        // converted to pixels.
        layout.setLayoutParams(LinearParams.get(0,context.toPx(40), 1.0f));
        button=new AppText(context);
        button.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        button.setTypeface(context.getTypeface(), Typeface.BOLD);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
        button.setBackgroundResource(context.selectableBackground());
        button.setPadding(0, 0, 0, 0);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                    // start() returns early when no content is set or when a task for the same id
                    // already exists, so repeated taps do not enqueue a second download.
                    downloader.start();
            }
        });
        button.setText("ذخیره آفلاین");
        layout.setBackgroundResource(R.color.secondary_blue);
        layout.addView(button);
        // Hidden until fetchMedia finds that the session is downloadable.
        layout.setVisibility(GONE);
        downloadBtn=layout;
        return layout;
    }

    private View description(){
        LinearLayout layout=new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,new int[]{0,small,0,0}));
        description=new AppText(context);
        description.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,new int[]{medium,medium,medium,medium}));
        description.setTextColor(Color.DKGRAY);
        description.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
        description.setGravity(Gravity.RIGHT);
        description.setEllipsize(TextUtils.TruncateAt.END);
        // A high limit at build time lets the full text be laid out, so the runnable posted from
        // fetch can count its real lines before clamping it to 6.
        description.setMaxLines(1000);
        more=new AppClickableText(context,true);
        more.setLayoutParams(LinearParams.get(toPx(120),toPx(32),new int[]{medium,0,0,medium},Gravity.LEFT));
        more.setMaxLine(1);
        more.setIcon(margin, R.drawable.ic_arrow_up_white);
        // Rotated 180 so the arrow points down while collapsed; the click handler sets it back to
        // 0 when expanded.
        more.setRotationIcon(180);
        more.setTextColor(context.parseColor(R.color.secondary_green));
        more.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
        more.setBackgroundResource(R.drawable.button_accent_outline);
        // Shown only after layout, and only if the description runs past 6 lines.
        more.setVisibility(GONE);
        more.setScaleX(0.9f);
        more.setScaleY(0.9f);
        more.setText("مشاهده بیشتر");
        layout.addView(description);
        layout.addView(more);
        return layout;
    }

    /**
     * Passing true builds the parent-title line and false builds the view-count line. Each call
     * assigns one field, so the method is meant to be called once with each value.
     */
    private View aboutView(boolean detail) {
        AppText textView = new AppText(context);
        textView.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,new int[]{context.medium,0,context.medium,0}, Gravity.CENTER_VERTICAL));
        textView.setSingleLine();
        textView.setGravity(Gravity.RIGHT);
        if (detail) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
            textView.setTextColor(Color.DKGRAY);
            this.detail = textView;
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
            textView.setTextColor(Color.GRAY);
            this.views = textView;
        }
        return textView;
    }

    private View detail() {
        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,new int[]{medium, medium, medium, small}));
        relativeLayout.addView(aboutTitle());
        relativeLayout.addView(aboutTime());
        return relativeLayout;
    }

    private View aboutTitle() {
        title = new AppText(context);
        // The title is placed to the right of the view with id TIME and aligned to the top. The
        // time view itself is pinned to the parent's left and top edges.
        title.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,new int[]{margin, 0, 0, 0}, new long[]{RelativeLayout.RIGHT_OF, TIME, RelativeLayout.ALIGN_PARENT_TOP}));
        title.setId(TITLE);
        title.setTextColor(Color.BLACK);
        title.setMaxLines(5);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
        title.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        title.setTypeface(title.getTypeface(), Typeface.BOLD);
        return title;
    }

    private View aboutTime() {
        time=new AppClickableText(context,true);
        time.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,new int[]{0, tiny, 0, 0}, new long[]{RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_TOP}));
        time.setId(TIME);
        time.setIcon(context.medium+context.small,R.mipmap.icon_time);
        time.setTextColor(Color.DKGRAY);
        time.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
        time.setMaxLine(1);
        return time;
    }


    /**
     * The button is hidden first, so it stays hidden unless every check passes. The inner if is
     * the unbraced body of the isFetched check. Accessible must be non-null and true, no saved
     * file may exist for the content id, and the content format must be 0, 1 or 4.
     */
    public void fetchMedia(){
        downloadBtn.setVisibility(GONE);
        if (context.isFetched)
        if (context.session.getAccessible()!=null
                &&context.session.getAccessible()
                &&Downloader.getFile(context.session.getContent_id(),context)==null&&
                (context.session.getContent_format()==1||context.session.getContent_format()==0||context.session.getContent_format()==4)
        ){
            downloadBtn.setVisibility(VISIBLE);
            if (context.session.getContent_format()==4){
                // Format 4 gets a different label; the download path is the same.
                button.setText("مشاهده و ذخیره جلسه آموزشی");
            }
            // This is the only place the downloader receives its content, so start() is a no-op
            // until these checks have passed at least once.
            downloader.setContent(context.session);
        }
    }

    @Override
    public void fetch() {
        super.fetch();
        title.setText(context.session.getContent_title());
        if (context.session.getContent_views()!=null) {
            views.setVisibility(VISIBLE);
            // The count is passed through BaseActivity.format before the label suffix is appended.
            views.setText(BaseActivity.format(context.session.getContent_views()) + " بازدید");
        }else {
            views.setVisibility(GONE);
        }
        if (context.session.getParent()!=null&&context.session.getParent().getContent_title()!=null){
            detail.setText(context.session.getParent().getContent_title());
            detail.setVisibility(VISIBLE);
        }else {
            detail.setVisibility(GONE);
        }
        // A duration that is blank or only whitespace counts as missing.
        if (context.session.getContent_duration() != null && context.session.getContent_duration().trim().length() > 0) {
            time.setText(context.session.getContent_duration());
            time.setVisibility(VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the anchor view's space, so the title right of it
            // keeps the same position.
            time.setVisibility(INVISIBLE);
        }
        fetchMedia();
        // The tag marks that the wiring is done. The listener and description text are set only on
        // the first call made after isFetched becomes true, and later calls skip this whole block.
        if (context.isFetched)
            if (getTag()==null){
            setTag("View");
                final OnClickListener listener=new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (more!=null&&description!=null){
                            // Fades the description out, swaps its line limit when the fade ends,
                            // then fades it back in, so the jump in height is hidden.
                            YoYo.with(Techniques.FadeOut).duration(200).onEnd(new YoYo.AnimatorCallback() {
                                @Override
                                public void call(Animator animator) {
                                    // Flips the shared flag: expanded allows up to 1000 lines,
                                    // collapsed allows 6.
                                    if (!context.sessionView.expanded){
                                        context.sessionView.expanded=true;
                                        more.setText("مشاهده کمتر ");
                                        more.setRotationIcon(0);
                                        description.setMaxLines(1000);
                                    }else {
                                        context.sessionView.expanded=false;
                                        more.setText("مشاهده بیشتر");
                                        more.setRotationIcon(180);
                                        description.setMaxLines(6);
                                    }
                                    YoYo.with(Techniques.FadeIn).duration(200).playOn(description);
                                }
                            }).playOn(description);
                        }
                    }
            };
                description.setOnClickListener(listener);
                description.setText(context.session.getContent_description());
                // getLineCount is only meaningful after layout, so the check is posted to run
                // afterwards. For example, a description that wraps to 9 lines shows the toggle,
                // while one of 4 lines keeps it hidden.
                post(new Runnable() {
                    @Override
                    public void run() {
                        more.setOnClickListener(listener);
                        if (description.getLineCount()>6){
                            more.setVisibility(VISIBLE);
                        }else {
                            more.setVisibility(GONE);
                        }
                        // The description is collapsed to 6 lines here whether or not the toggle
                        // is shown.
                        description.setMaxLines(6);
                        // The session view's frame is revealed only once the description has been
                        // measured, with a slide-up fade-in.
                        context.sessionView.frame.setVisibility(VISIBLE);
                        YoYo.with(Techniques.FadeInUp).duration(350).playOn(context.sessionView.frame);
                    }
                });
        }

    }


    /**
     * Cancels any running download when the card is torn down; Downloader.release does nothing if
     * it has no content or no task.
     */
    public void release(){
        downloader.release();
    }

}
