/*
 * Builds the quiz screen for QuizActivity in code. A full-screen background image sits under a
 * DrawerLayout, which holds a toolbar, a swipe-refresh wrapper around a lockable pager, and a
 * right-side drawer. The pager builds its pages on demand: page 0 shows the handshake's intro
 * text, page 1 the activity's quiz list, page 2 the chosen quiz's description, and each later page
 * one question. fetch(Quiz) stores the chosen quiz, rebuilds the pages and jumps to page 2.
 * Answers are kept as flags on QuizItem objects; moveForward checks them before advancing and, on
 * the last question, passes the quiz to the activity's uploadQuiz. Back navigation steps pages
 * backward and clears answer flags, while currentPage, selectedQuiz and each question's parent map
 * are shared by the listeners.
 */
package sex.view;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Space;

import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;

import sex.R;
import sex.activity.QuizActivity;
import sex.instance.UserInstance;
import sex.lib.BaseView;
import sex.lib.ui.AppProgress;
import sex.lib.ui.AppSwipeRefresh;
import sex.lib.ui.AppTextButton;
import sex.lib.ui.AppToolbar;
import sex.lib.ui.list.AppLockPager;
import sex.lib.ui.params.FrameParams;
import sex.lib.ui.params.LinearParams;
import sex.lib.ui.params.RelativeParams;
import sex.lib.ui.text.AppText;
import sex.model.Handshake;
import sex.model.Quiz;
import sex.model.QuizItem;

public class QuizView extends BaseView<QuizActivity> {

    /**
     * Background image behind the whole screen; onPageSelected swaps it between the handshake
     * background and the selected quiz's background.
     */
    private ImageView imageView;
    /**
     * Vertical list of quiz banners on page 1; it is replaced each time page 1 is rebuilt, and
     * fetch() fills whichever instance is current.
     */
    private LinearLayout quizBox;
    /**
     * Text view returned by the toolbar, kept so onPageSelected can change the heading per page.
     */
    private AppText title;
    /**
     * Root drawer layout; the menu button opens its right drawer and onBackPressed closes it.
     */
    private DrawerLayout layout;
    private DrawerView drawerView;
    private AppSwipeRefresh refresh;
    /**
     * Public so the activity side can reach the pager directly.
     */
    public AppLockPager pager;

    private Handshake handshake;
    /**
     * Null until fetch(Quiz); getCount, the description page and every question page read from it.
     */
    private Quiz selectedQuiz;

    /**
     * Last position reported by onPageSelected; isValid uses currentPage - 3 as the index of the
     * question being answered.
     */
    private int currentPage;


    public QuizView(QuizActivity context) {
        super(context);
        // The handshake must be read before image() runs, because image() loads its background
        // URL.
        handshake = UserInstance.getHandshake(context);
        // The image is added before the container so the drawer layout draws over it.
        addView(image());
        addView(container());
    }

    private View container() {
        layout = new DrawerLayout(context);
        // Elevation is only set when isMaterial is true, presumably on platforms that support it.
        if (isMaterial) layout.setElevation(tiny);
        layout.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT));
        layout.addView(inside());
        // Content is added first and the drawer second; the right-gravity params in drawer() mark
        // the second child as the drawer.
        layout.addView(drawer());
        return layout;
    }

    private View drawer() {
        drawerView = new DrawerView(context);
        DrawerLayout.LayoutParams params =
                new DrawerLayout.LayoutParams(((int) (dimen[0] * 3f / 4f)), MATCH_PARENT);
        // Right gravity matches the Gravity.RIGHT used by openDrawer, isDrawerOpen and closeDrawer
        // elsewhere in this class.
        params.gravity = Gravity.RIGHT;
        drawerView.setLayoutParams(params);
        return drawerView;
    }

    private View inside() {
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(new DrawerLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        layout.addView(header());
        layout.addView(containerLayout());
        return layout;
    }

    private View image() {
        imageView = new ImageView(context);
        imageView.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        context.loadImage(handshake.getQuiz_bg_image(), imageView);
        return imageView;
    }

    private View header() {
        AppToolbar toolbar = new AppToolbar(context);
        // The HEADER id lets containerLayout place the refresh wrapper BELOW the toolbar.
        toolbar.setId(HEADER);
        toolbar.setLayoutParams(RelativeParams.get(MATCH_PARENT, toolbar_size));
        toolbar.setBackButton(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        toolbar.setButton(R.drawable.ic_menu, Gravity.RIGHT, new OnClickListener() {
            @Override
            public void onClick(View v) {
                layout.openDrawer(Gravity.RIGHT);
            }
        });

        // This is the same string that onPageSelected restores for page 0, so the first page and a
        // return to it show the same heading.
        title = toolbar.setText("\u062a\u0633\u062a \u0647\u0648\u0634 \u0648 \u0631\u0648\u0627\u0646\u0634\u0646\u0627\u0633\u06cc",
                17, true);
        return toolbar;
    }

    private View quizItem(final Quiz quiz) {
        // Banner height is the width inside the two side margins scaled by 9/35, e.g. (1080 - 40 -
        // 40) * 9 / 35 = 257 px.
        int height = (int) (((dimen[0] - margin - margin) * 9f) / 35f);
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(LinearParams.get(MATCH_PARENT, height, new int[]{margin, medium, margin, medium}));
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        imageView.setBackgroundDrawable(drawable);
        if (isMaterial) imageView.setElevation(tiny);
        context.loadImage(quiz.getQuiz_avatar(), imageView);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap hands the quiz to the activity rather than opening it here; fetch(Quiz)
                // below is what switches the pager to it.
                context.fetchQuiz(quiz);
            }
        });
        return imageView;
    }

    private View containerLayout() {
        refresh = new AppSwipeRefresh(context);
        refresh.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT,
                new long[]{RelativeLayout.BELOW, HEADER}));
        // The pull gesture is disabled, so the spinner only shows when setRefreshing is called.
        refresh.setEnabled(false);
        if (isMaterial) refresh.setElevation(tiny);

        pager = new AppLockPager(context);
        pager.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        // Up to six pages on each side stay built, so question pages keep their option rows and
        // parent maps while the user pages nearby.
        pager.setOffscreenPageLimit(6);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int p) {

            }

            @Override
            public void onPageSelected(int position) {
                // Stored before the switch so isValid sees the new page even if the code below
                // throws.
                currentPage = position;
                switch (position) {
                    case 0:
                        context.loadImage(handshake.getQuiz_bg_image(), imageView);
                        title.setText("\u062a\u0633\u062a \u0647\u0648\u0634 \u0648 \u0631\u0648\u0627\u0646\u0634\u0646\u0627\u0633\u06cc");
                        break;
                    case 1:
                        context.loadImage(handshake.getQuiz_bg_image(), imageView);
                        title.setText("\u0641\u0647\u0631\u0633\u062a \u062a\u0633\u062a \u0647\u0627");
                        break;
                    default:
                        // Pages 0 and 1 use the handshake background, while the description and
                        // question pages use the quiz's own background and name.
                        if (selectedQuiz != null) {
                            context.loadImage(selectedQuiz.getQuiz_background(), imageView);
                            title.setText(selectedQuiz.getQuiz_name());
                        }
                        // Returning to a question page restyles all its option rows as unselected;
                        // only the views change, and the QuizItem flags keep their values. For
                        // page 2 the index is -1, and the empty catch absorbs that as well as a
                        // missing map.
                        try {
                            HashMap<QuizItem, LinearLayout> parentMap =
                                    selectedQuiz.getQuiz_content()[position - 3].getParentMap();
                            for (QuizItem quizItem : parentMap.keySet()) {
                                LinearLayout linearLayout = parentMap.get(quizItem);
                                ImageView child = linearLayout.findViewById(IMAGE);
                                AppText appText = linearLayout.findViewById(TEXT);
                                GradientDrawable drawable = new GradientDrawable();
                                drawable.setShape(GradientDrawable.OVAL);
                                drawable.setStroke(line, Color.WHITE);
                                drawable.setColor(Color.LTGRAY);
                                appText.regular();
                                appText.setTextColor(Color.DKGRAY);
                                child.setImageDrawable(drawable);
                            }
                        } catch (Throwable e) {
                        }
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        pager.setAdapter(new PagerAdapter() {
            // pages: intro, quiz list, quiz description, then one page per question
            @Override
            public int getCount() {
                // The page count is three fixed pages plus one per question, e.g. 10 questions
                // give 13 pages with the last at index 12.
                return 3 + ((selectedQuiz == null ||
                        selectedQuiz.getQuiz_content() == null) ? 0 :
                        selectedQuiz.getQuiz_content().length);
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Every page is built fresh from current state rather than cached.
                View view = createView(position);
                container.addView(view, 0);
                return view;
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes notifyDataSetChanged discard and rebuild every live page, so
                // pages built before a quiz was chosen pick up selectedQuiz.
                return POSITION_NONE;
            }
        });

        refresh.addView(pager);
        return refresh;
    }

    /**
     * Page 1 is the scrolling quiz list; every other position is a detail card with a bottom
     * button overlaid.
     */
    private View createView(final int position) {
        if (position == 1) {
            NestedScrollView scrollView = new NestedScrollView(context) {
                @Override
                public void onAttachedToWindow() {
                    super.onAttachedToWindow();
                    // The list is requested only when the activity has none yet; fetch() adds the
                    // rows once quizList is set.
                    if (context.quizList == null)
                        context.sendRequest();
                }
            };
            scrollView.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
            quizBox = new LinearLayout(context);
            quizBox.setOrientation(LinearLayout.VERTICAL);
            quizBox.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
            // If the list is already loaded, for example after a rebuild, the rows are added
            // immediately.
            if (context.quizList != null) {
                for (int i = 0; i < context.quizList.size(); i++) {
                    quizBox.addView(quizItem(context.quizList.get(i)));
                }
            }
            scrollView.addView(quizBox);
            return scrollView;
        } else {
            RelativeLayout layout = new RelativeLayout(context);
            layout.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
            // The detail card is added before the button frame, so the button draws on top at the
            // bottom.
            layout.addView(detail(position));
            layout.addView(functions(position));
            return layout;
        }
    }

    /**
     * Builds the bottom action button. Its label and style depend on the page: intro, description,
     * middle question or last question.
     */
    private View functions(final int position) {
        FrameLayout layout = new FrameLayout(context);
        if (isMaterial) layout.setElevation(medium);
        layout.setLayoutParams(RelativeParams.get(WRAP_CONTENT, WRAP_CONTENT,
                new long[]{RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.CENTER_HORIZONTAL}));
        int width = toPx(220f);
        final AppTextButton button = new AppTextButton(context);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        button.setMaxLines(3);
        button.bold();
        button.setLayoutParams(FrameParams.get(width, toPx(70f),
                new int[]{small, medium, small, medium + margin}, Gravity.CENTER_VERTICAL));
        button.setBackgroundResource(R.drawable.button_green);

        switch (position) {
            case 0:
                button.setText("\u0641\u0647\u0631\u0633\u062a \u062a\u0633\u062a \u0647\u0627");
                break;
            case 2:
                button.setText("\u0634\u0631\u0648\u0639 \u062a\u0633\u062a");
                break;
            default:
                // Only the final question page gets the primary style; page 1 never reaches this
                // switch because createView handles it separately.
                if (position == (pager.getAdapter().getCount() - 1)) {
                    button.setBackgroundResource(R.drawable.button_primary);
                    button.setText("\u0645\u0634\u0627\u0647\u062f\u0647 \u0646\u062a\u06cc\u062c\u0647");
                } else {
                    button.setBackgroundResource(R.drawable.button_blue);
                    button.setText("\u0633\u0648\u0627\u0644 \u0628\u0639\u062f\u06cc");
                    // Middle-question buttons are invisible, and the alpha check in onClick
                    // ignores taps on them; tapping an option advances those pages instead.
                    button.setAlpha(0f);
                }
                break;
        }

        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The alpha check blocks taps on the hidden next-question button.
                if (button.getAlpha() < 1f) return;
                // Passes upload=true, so on the last page a valid answer sends the quiz through
                // uploadQuiz.
                moveForward(position, true);
            }
        });
        layout.addView(button);
        return layout;
    }

    /**
     * Builds one answer row for the option quizItem of question parent. An existing flag gives it
     * the selected look, so a rebuilt page shows earlier choices.
     */
    private LinearLayout optionItem(final QuizItem quizItem, final QuizItem parent, final int position) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT,
                new int[]{medium, small, medium, small}));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setBackgroundResource(R.color.fade_white);

        AppText appText = new AppText(context);
        appText.setId(TEXT);
        appText.setLayoutParams(LinearParams.get(0, WRAP_CONTENT, 1f,
                new int[]{medium, medium, 0, medium}, Gravity.CENTER_VERTICAL));
        appText.setMaxLines(1000);
        appText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        appText.setGravity(Gravity.RIGHT);
        appText.setEllipsize(TextUtils.TruncateAt.END);
        appText.setText(quizItem.getA());

        ImageView imageView = new ImageView(context);
        if (isMaterial) imageView.setElevation(tiny);
        imageView.setId(IMAGE);
        imageView.setBackgroundResource(R.drawable.shape_circle_white);
        imageView.setLayoutParams(LinearParams.get(medium + small, medium + small,
                new int[]{medium, medium, medium, medium}, Gravity.CENTER_VERTICAL));

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setStroke(line, Color.WHITE);
        // getFlag returns a Boolean that may be null; null counts as not selected.
        if (quizItem.getFlag() != null && quizItem.getFlag()) {
            appText.setTextColor(Color.BLACK);
            appText.bold();
            drawable.setColor(parseColor(R.color.secondary_orange));
        } else {
            appText.setTextColor(Color.DKGRAY);
            appText.regular();
            drawable.setColor(Color.LTGRAY);
        }
        imageView.setImageDrawable(drawable);

        linearLayout.addView(appText);
        linearLayout.addView(imageView);

        linearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parent's map is filled in detail() as each row is created, so by tap time it
                // holds every row of this question.
                if (parent != null && parent.getParentMap() != null) {
                    for (QuizItem answer : parent.getParentMap().keySet()) {
                        LinearLayout linearLayout = parent.getParentMap().get(answer);
                        ImageView child = linearLayout.findViewById(IMAGE);
                        AppText appText = linearLayout.findViewById(TEXT);
                        GradientDrawable drawable = new GradientDrawable();
                        drawable.setShape(GradientDrawable.OVAL);
                        drawable.setStroke(line, Color.WHITE);
                        // Options are compared by identity, so exactly the tapped option gets flag
                        // true and every sibling gets false.
                        if (answer == quizItem) {
                            drawable.setColor(parseColor(R.color.secondary_orange));
                            appText.bold();
                            appText.setTextColor(Color.BLACK);
                            answer.setFlag(true);
                        } else {
                            drawable.setColor(Color.LTGRAY);
                            appText.regular();
                            appText.setTextColor(Color.DKGRAY);
                            answer.setFlag(false);
                        }
                        child.setImageDrawable(drawable);
                    }
                    // Advances without upload, so choosing an answer on the last question only
                    // marks it; the result button must be pressed to upload.
                    moveForward(position, false);
                }
            }
        });
        return linearLayout;
    }

    private View detail(final int position) {
        FrameLayout layout = new FrameLayout(context);
        // The extra bottom margin of toolbar_size keeps the card clear of the button frame.
        layout.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT,
                new int[]{margin, margin, margin, margin + toolbar_size}));
        layout.setBackgroundResource(R.color.fade_white);
        if (isMaterial) layout.setElevation(line);

        ScrollView scrollView = new ScrollView(context);
        scrollView.setLayoutParams(FrameParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{0, 0, 0, 0}));
        scrollView.setVerticalScrollBarEnabled(false);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));

        AppText appText = new AppText(context);
        appText.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT));
        appText.setTextColor(Color.DKGRAY);
        appText.setMaxLines(1000);
        appText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        appText.setLineSpacing(0, 1.2f);
        appText.setGravity(Gravity.RIGHT);
        appText.setEllipsize(TextUtils.TruncateAt.END);
        appText.bold();

        switch (position) {
            case 0:
                appText.setText(handshake.getQuiz_text());
                linearLayout.addView(appText);
                break;
            case 2:
                if (selectedQuiz != null) {
                    appText.setText(selectedQuiz.getQuiz_description());
                    linearLayout.addView(appText);
                }
                break;
            default:
                // Question pages need a chosen quiz and a question with a non-null options array;
                // otherwise the card stays empty.
                if (position > 2 && selectedQuiz != null &&
                        (selectedQuiz.getQuiz_content()[position - 3] != null) &&
                        selectedQuiz.getQuiz_content()[position - 3].getO() != null) {
                    QuizItem quizItem = selectedQuiz.getQuiz_content()[position - 3];
                    appText.setText(quizItem.getQ());
                    HashMap<QuizItem, LinearLayout> map = new HashMap<>();
                    // A fresh map replaces any earlier one each time the page is built, so
                    // onPageSelected and option taps always reach the rows now on screen.
                    quizItem.setParentMap(map);
                    // Order on the card: progress bar, hint, question text, option rows, then
                    // trailing space.
                    linearLayout.addView(progress(position));
                    linearLayout.addView(hint(position));
                    linearLayout.addView(appText);
                    for (QuizItem item : quizItem.getO()) {
                        LinearLayout child = optionItem(item, quizItem, position);
                        map.put(item, child);
                        linearLayout.addView(child);
                    }
                    linearLayout.addView(margin());
                }
                break;
        }
        // Question pages need only a small bottom padding because margin() adds space after the
        // options; text pages pad the text itself to clear the button.
        appText.setPadding(margin, margin, margin, (position > 2) ? big : margin + toolbar_size);
        scrollView.addView(linearLayout);
        layout.addView(scrollView);
        return layout;
    }

    private View hint(int position) {
        AppText appText = new AppText(context);
        appText.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT,
                new int[]{margin, medium, margin, 0}));
        appText.setSingleLine();
        appText.setTextColor(Color.GRAY);
        appText.setMaxLines(1);
        appText.bold();
        appText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        appText.setGravity(Gravity.RIGHT);
        // position - 2 gives the 1-based question number, e.g. page 3 of a 10-question quiz shows
        // 1 and 10 around the fixed words.
        if (selectedQuiz != null && selectedQuiz.getQuiz_content() != null)
            appText.setText("\u0633\u0648\u0627\u0644 " + (position - 2) + " \u0627\u0632 "
                    + selectedQuiz.getQuiz_content().length);
        return appText;
    }

    private View progress(int position) {
        AppProgress appProgress = new AppProgress(context);
        appProgress.setLayoutParams(LinearParams.get(MATCH_PARENT, tiny));
        if (selectedQuiz != null && selectedQuiz.getQuiz_content() != null) {
            appProgress.setMax(selectedQuiz.getQuiz_content().length);
            // Progress counts the current question, e.g. page 3 gives 1 of 10 and the last page,
            // 12, gives 10 of 10.
            appProgress.setProgress(position - 2);
        }
        return appProgress;
    }

    private View margin() {
        Space space = new Space(context);
        // The space has the same height as the card's extra bottom margin plus margin, so the last
        // option can scroll above the overlaid button.
        space.setLayoutParams(LinearParams.get(MATCH_PARENT, margin + toolbar_size));
        return space;
    }

    @Override
    public boolean onBackPressed() {
        // The drawer is closed first; the pager steps back only when no drawer is open.
        if (layout.isDrawerOpen(Gravity.RIGHT)) {
            layout.closeDrawer(Gravity.RIGHT);
            return true;
        } else if (pager.getCurrentItem() > 0) {
            // Leaving a question page backward clears the answers of the current question (index
            // current - 3) and the previous one (index current - 4), so both must be answered
            // again. On page 3 the second call gets -1 and is skipped.
            if (pager.getCurrentItem() > 2) {
                clear(pager.getCurrentItem() - 3);
                clear(pager.getCurrentItem() - 4);
            }
            pager.setCurrentItem(pager.getCurrentItem() - 1);
            return true;
        }
        // On page 0 the decision passes to BaseView.
        return super.onBackPressed();
    }

    /**
     * Unflags every option of question position. A negative index, a missing quiz or content
     * leaves flags unchanged, and the catch absorbs any other failure, such as null options.
     */
    private void clear(int position) {
        try {
            if (position >= 0 && selectedQuiz != null && selectedQuiz.getQuiz_content() != null) {
                for (QuizItem quizItem : selectedQuiz.getQuiz_content()[position].getO())
                    quizItem.setFlag(false);
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public void setRefreshing(boolean status) {
        super.setRefreshing(status);
        // Mirrors the refresh state onto this screen's spinner, which cannot be triggered by
        // pulling.
        refresh.setRefreshing(status);
    }

    @Override
    public void fetch() {
        super.fetch();
        // Rows are added only while the list is empty, so repeated fetch calls do not duplicate
        // the banners.
        if (quizBox.getChildCount() == 0 && context.quizList != null)
            for (int i = 0; i < context.quizList.size(); i++)
                quizBox.addView(quizItem(context.quizList.get(i)));
    }

    /**
     * Returns true when some option of the question at currentPage - 3 is flagged, i.e. the user
     * picked an answer on the current page.
     */
    private boolean isValid() {
        if (selectedQuiz != null && selectedQuiz.getQuiz_content() != null &&
                selectedQuiz.getQuiz_content().length > (currentPage - 3)) {
            QuizItem quizItem = selectedQuiz.getQuiz_content()[(currentPage - 3)];
            if (quizItem != null && quizItem.getO() != null) {
                for (QuizItem answer : quizItem.getO()) {
                    if (answer.getFlag() != null && answer.getFlag()) return true;
                }
            }
        }
        return false;
    }

    public void fetch(Quiz quiz) {
        // selectedQuiz must be set before notifyDataSetChanged so getCount includes the questions
        // and rebuilt pages read the new quiz.
        this.selectedQuiz = quiz;
        pager.getAdapter().notifyDataSetChanged();
        // Jumps to the description page after the rebuild.
        pager.setCurrentItem(2);
    }

    @Override
    public void updateUser() {
        super.updateUser();
        drawerView.updateUser();
    }

    /**
     * Advances from the page at position. Question pages require an answer first. On the last
     * question, the move uploads when upload is true and otherwise stops, while pages 0 and 2 move
     * on at once. A click on page 1 does not reach here, because its banners call fetchQuiz.
     */
    private void moveForward(final int position, boolean upload) {
        if (pager.getCurrentItem() > 2) {
            if (!isValid()) return;
            // The last page never advances, because there is no page after it.
            if (position == pager.getAdapter().getCount() - 1) {
                if (upload) context.uploadQuiz(selectedQuiz);
                return;
            }
        }
        if (pager.getCurrentItem() > 2) {
            // The 150 ms delay lets the selection highlight show before the page changes; a page
            // already left by then, forward or back, stays where it is.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The move happens only if the page that started it is still the one shown.
                    if (pager.getCurrentItem() == position)
                        pager.setCurrentItem(pager.getCurrentItem() + 1);
                }
            }, 150);
        } else {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        }
    }
}
