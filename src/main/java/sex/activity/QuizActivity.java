/*
 * Drives a quiz flow over a QuizView. sendRequest loads the quiz list, ordered by ascending
 * priority, into the public quizList. fetchQuiz loads one quiz by id, and uploadQuiz submits a
 * chosen quiz and opens ResultActivity with the server's answer. That answer is passed through the
 * AppInstance singleton rather than the Intent. Each request shows the view's refresh indicator in
 * onBefore. List and quiz loads clear it one second after success, while uploads clear it at once.
 * Errors clear it and show a dialog whose retry repeats the same call with the same argument.
 */
package sex.activity;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;

import sex.instance.AppInstance;
import sex.lib.BaseActivity;
import sex.lib.oracle.interfaces.ResultInterface;
import sex.model.Filter;
import sex.model.Quiz;
import sex.model.QuizList;
import sex.view.QuizView;

public class QuizActivity extends BaseActivity {

    private QuizView quizView;
    /**
     * Replaced by a new list on each successful sendRequest and null before the first one; it is
     * assigned before quizView.fetch() is called.
     */
    public ArrayList<Quiz> quizList;

    @Override
    public void onCreate() {
        setContentView();
    }

    @Override
    public View createViewObject() {
        return quizView = new QuizView(this);
    }

    public void sendRequest() {
        // Filter.full() is then narrowed to ascending order on the priority field.
        Filter filter = Filter.full();
        filter.setOrder_by("priority");
        filter.setSort_by(Filter.ASCENDING);
        oracle().getQuizList(new ResultInterface() {
            @Override
            public void onBefore() {
                quizView.setRefreshing(true);
            }

            @Override
            public void onResult(String response) {
                QuizList list = GSON.fromJson(response, QuizList.class);
                Quiz[] array = list.getData();
                quizList = new ArrayList<>();
                Collections.addAll(quizList, array);
                quizView.fetch();
                // Keeps the indicator visible for 1000 ms after the view is filled, instead of
                // hiding it in the same frame.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        quizView.setRefreshing(false);
                    }
                }, 1000);
            }

            @Override
            public void onError(String error) {
                quizView.setRefreshing(false);
                showError(this, error);
            }

            @Override
            public void onConnection() {
                quizView.setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                sendRequest();
            }
        }, filter);
    }

    public void fetchQuiz(final Quiz quiz) {
        // Only quiz_id is copied into the request; the server's full quiz is unwrapped with
        // getData() and handed to quizView.fetch(data).
        Quiz request = new Quiz();
        request.setQuiz_id(quiz.getQuiz_id());
        oracle().getQuiz(new ResultInterface() {
            @Override
            public void onBefore() {
                quizView.setRefreshing(true);
            }

            @Override
            public void onResult(String response) {
                Quiz data = GSON.fromJson(response, Quiz.class).getData();
                quizView.fetch(data);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        quizView.setRefreshing(false);
                    }
                }, 1000);
            }

            @Override
            public void onError(String error) {
                quizView.setRefreshing(false);
                showError(this, error);
            }

            @Override
            public void onConnection() {
                quizView.setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                // The retry captures the original quiz object, so the same id is requested again.
                fetchQuiz(quiz);
            }
        }, request);
    }

    public void uploadQuiz(final Quiz selectedQuiz) {
        oracle().uploadResult(new ResultInterface() {
            @Override
            public void onBefore() {
                quizView.setRefreshing(true);
            }

            @Override
            public void onResult(String response) {
                Quiz data = GSON.fromJson(response, Quiz.class).getData();
                // Stored in the AppInstance singleton before the redirect, because ResultActivity
                // reads it in onCreate and closes itself when it is null.
                AppInstance.getInstance().setResult(data);
                quizView.setRefreshing(false);
                context.redirect(ResultActivity.class);
                // After the result screen is launched, this screen's pager moves to index 1 behind
                // it.
                quizView.pager.setCurrentItem(1);
            }

            @Override
            public void onError(String error) {
                quizView.setRefreshing(false);
                showError(this, error);
            }

            @Override
            public void onConnection() {
                quizView.setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                // The retry resubmits the same selectedQuiz object unchanged.
                uploadQuiz(selectedQuiz);
            }
        }, selectedQuiz);
    }
}
