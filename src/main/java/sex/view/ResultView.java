/*
 * Builds the quiz result screen in code for ResultActivity: a full-screen background image, a
 * toolbar, and a content area below that toolbar. The content area holds a scrolling card with a
 * title and the result text, and a bottom-centred button that calls the activity's onBackPressed.
 * Every part reads from context.result, so that object must be set before the constructor runs.
 */
package sex.view;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import sex.R;
import sex.activity.ResultActivity;
import sex.lib.BaseView;
import sex.lib.ui.AppTextButton;
import sex.lib.ui.AppToolbar;
import sex.lib.ui.params.FrameParams;
import sex.lib.ui.params.LinearParams;
import sex.lib.ui.params.RelativeParams;
import sex.lib.ui.text.AppText;

public class ResultView extends BaseView<ResultActivity> {

    /**
     * Children are added in drawing order, so the background image sits behind the toolbar and the
     * content. The toolbar's id HEADER must be in the same parent so that the container's BELOW
     * rule can find it.
     */
    public ResultView(ResultActivity context) {
        super(context);
        addView(image());
        addView(header());
        addView(containerLayout());
    }

    /**
     * Uses the result-specific background when there is one. For example, if
     * getQuiz_result_background() is null, it loads getQuiz_background() instead. CENTER_CROP
     * fills the whole screen by cropping the edges rather than stretching the image.
     */
    private View image() {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        context.loadImage(context.result.getQuiz_result_background() != null ? context.result.getQuiz_result_background() : context.result.getQuiz_background(), imageView);
        return imageView;
    }

    private View header() {
        AppToolbar toolbar = new AppToolbar(context);
        // containerLayout anchors to this id with RelativeLayout.BELOW, so changing it here
        // without changing that rule would move the content up under the toolbar.
        toolbar.setId(HEADER);
        toolbar.setLayoutParams(RelativeParams.get(MATCH_PARENT, toolbar_size));
        toolbar.setBackButton(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // The title is the fixed label followed by a space and the quiz name, shown at size 17 in
        // bold.
        toolbar.setText("نتیجه " + context.result.getQuiz_name(), 17, true);
        return toolbar;
    }

    private View containerLayout() {
        RelativeLayout layout = new RelativeLayout(context);
        // The content fills the space below the toolbar with id HEADER.
        layout.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT, new long[]{RelativeLayout.BELOW, HEADER}));
        // The detail card is added before the button, so the button, which is aligned to the
        // parent bottom, draws over the card's lower edge.
        layout.addView(detail());
        layout.addView(function());
        return layout;
    }

    /**
     * Builds the bottom action area: one fixed-size button wrapped in a FrameLayout that is
     * centred horizontally at the bottom of the container.
     */
    private View function() {
        FrameLayout frameLayout = new FrameLayout(context);
        // Elevation is set only when isMaterial is true, which lifts the button area above the
        // detail card.
        if (isMaterial) frameLayout.setElevation(medium);

        frameLayout.setLayoutParams(RelativeParams.get(WRAP_CONTENT, WRAP_CONTENT, new long[]{RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.CENTER_HORIZONTAL}));
        // The button is 220dp wide and 70dp tall. With setMaxLines(3), a long label wraps inside
        // this box instead of resizing it.
        int width = toPx(220);
        AppTextButton buttonCancel = new AppTextButton(context);
        buttonCancel.setTextColor(Color.WHITE);
        buttonCancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        buttonCancel.setMaxLines(3);
        buttonCancel.bold();
        buttonCancel.setLayoutParams(FrameParams.get(width, toPx(70), new int[]{small, medium, small, medium + margin}, Gravity.CENTER_VERTICAL));
        buttonCancel.setBackgroundResource(R.drawable.button_primary);
        buttonCancel.setText("بازگشت");
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back is delegated to the activity, so the button behaves exactly like the system
                // back key.
                context.onBackPressed();
            }
        });
        frameLayout.addView(buttonCancel);

        return frameLayout;
    }

    private View detail() {
        FrameLayout frameLayout = new FrameLayout(context);

        // The bottom value adds toolbar_size to margin, unlike the other three sides. This keeps
        // the card's lower edge further from the bottom of the screen, where the button sits.
        frameLayout.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT, new int[]{margin, margin, margin, toolbar_size + margin}));
        frameLayout.setBackgroundResource(R.color.fade_white);
        if (isMaterial) frameLayout.setElevation(line);

        ScrollView scrollView = new ScrollView(context);
        scrollView.setLayoutParams(FrameParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{0, 0, 0, 0}));
        scrollView.setVerticalScrollBarEnabled(false);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));

        AppText result = new AppText(context);
        result.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT));
        result.setTextColor(Color.DKGRAY);
        // A limit of 1000 lines together with END ellipsizing means text is only cut off beyond
        // 1000 lines. Inside the ScrollView, the full result can scroll.
        result.setMaxLines(1000);
        result.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        result.setLineSpacing(0, 1.2f);
        result.setGravity(Gravity.RIGHT);
        result.setEllipsize(TextUtils.TruncateAt.END);
        result.bold();
        result.setText(context.result.getResult());
        // The extra bottom padding of toolbar_size + margin lets the last lines scroll up clear of
        // the lower part of the card.
        result.setPadding(margin, margin, margin, toolbar_size + margin);

        AppText title = new AppText(context);
        title.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{0, margin, 0, 0}));
        title.setTextColor(Color.BLACK);
        title.setMaxLines(1000);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        title.setGravity(Gravity.CENTER);
        title.bold();
        title.setText("نتیجه گیری");

        // The title is added first, so it appears above the result text in the vertical layout.
        linearLayout.addView(title);
        linearLayout.addView(result);

        scrollView.addView(linearLayout);
        frameLayout.addView(scrollView);
        return frameLayout;
    }

}
