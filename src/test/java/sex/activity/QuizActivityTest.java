/*
 * Walks a quiz pager from its start page, through its answers, to the result screen. It checks
 * that a question cannot be passed without an answer, that back right after answering moves back a
 * page, and that changed answers still produce the server's result. answer waits until the pager
 * shows the page of question n, at index 2 + n, and then clicks the chosen option row.
 */
package sex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import sex.AppTest;
import sex.instance.AppInstance;
import sex.lib.ui.AppTextButton;
import sex.lib.ui.list.AppLockPager;

public class QuizActivityTest extends AppTest {

    private static void answer(AppLockPager pager, int question, int option) {
        // Two pages come before the questions, so question 1 sits at index 3 and question 2 at
        // index 4.
        until(() -> pager.getCurrentItem() == 2 + question);
        clickables(page(pager), LinearLayout.class).get(option).performClick();
    }

    @Test
    public void aQuizTakenPageByPageGetsTheServersResult() {
        handshake();
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class).setup().get();
        AppLockPager pager = first(root(quiz), AppLockPager.class);
        first(page(pager), AppTextButton.class).performClick();
        until(() -> quiz.quizList != null && first(page(pager), ImageView.class) != null);
        first(page(pager), ImageView.class).performClick();
        // Five pages means indices 0 to 4, which leaves room for the two questions answered below.
        until(() -> pager.getCurrentItem() == 2 && pager.getAdapter().getCount() == 5);
        first(page(pager), AppTextButton.class).performClick();
        until(() -> pager.getCurrentItem() == 3);
        first(page(pager), AppTextButton.class).performClick();
        // Pressing the button on an unanswered question leaves the pager on the same page.
        assertEquals("an answer is needed first", 3, pager.getCurrentItem());
        clickables(page(pager), LinearLayout.class).get(0).performClick();
        quiz.onBackPressed();
        // Idling 300 ms lets any delayed move scheduled by the answer run, so the check sees
        // whether it undid the back step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("back right after an answer stays back", 2, pager.getCurrentItem());
        first(page(pager), AppTextButton.class).performClick();
        answer(pager, 1, 0);
        answer(pager, 2, 2);
        // Back from question 2 returns to question 1, whose answer is then changed from option 0
        // to option 2 before the result is asked for.
        quiz.onBackPressed();
        answer(pager, 1, 2);
        answer(pager, 2, 2);
        first(page(pager), AppTextButton.class).performClick();
        ResultActivity result = next(quiz, ResultActivity.class);
        assertEquals("شما برون گرا هستید.", AppInstance.getInstance().getResult().getResult());
        assertNotNull(text(root(result), "شما برون گرا هستید."));
    }
}
