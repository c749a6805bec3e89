/*
 * Shows the quiz result that QuizActivity.uploadQuiz stored in the AppInstance singleton and
 * closes at once if none is there; the result is kept in the public field before the ResultView is
 * built.
 */
package sex.activity;

import android.view.View;

import sex.instance.AppInstance;
import sex.lib.BaseActivity;
import sex.model.Quiz;
import sex.view.ResultView;

public class ResultActivity extends BaseActivity {

    public Quiz result;

    @Override
    public void onCreate() {
        result = AppInstance.getInstance().getResult();
        if (result == null) {
            finish();
            return;
        }
        setContentView();
    }

    @Override
    public View createViewObject() {
        return new ResultView(this);
    }
}
