/*
 * Loads and shows comments for the content held in AppInstance. onCreate finishes when there is
 * none; otherwise it stores it as category, builds CommentView and sends the first request.
 * sendRequest builds a Filter from category and commentPage and hands the parsed Comment array to
 * the view, switching its refresh indicator on before the call and off afterwards.
 */
package sex.activity;

import android.view.View;

import sex.instance.AppInstance;
import sex.lib.BaseActivity;
import sex.lib.oracle.interfaces.ResultInterface;
import sex.model.Comment;
import sex.model.Content;
import sex.model.Filter;
import sex.view.CommentView;

public class CommentActivity extends BaseActivity {

    private CommentView commentView;
    /**
     * Used as the request offset; this class never assigns it, so it stays 0 unless set from
     * outside.
     */
    public int commentPage;
    public Content category;

    @Override
    public void onCreate() {
        if (AppInstance.getInstance().getContent() == null) {
            finish();
            return;
        }
        category = AppInstance.getInstance().getContent();
        setContentView();
        sendRequest();
    }

    @Override
    public View createViewObject() {
        return commentView = new CommentView(this);
    }

    public void sendRequest() {
        Filter filter = new Filter();
        filter.setContent_id(category.getContent_id());
        // Asks for comment type 0, at most 15 comments starting at commentPage.
        filter.setComment_type(0);
        filter.setOffset_by(commentPage);
        filter.setLimit_by(15);
        context.oracle().getComments(new ResultInterface() {
            @Override
            public void onBefore() {
                commentView.setRefreshing(true);
            }

            @Override
            public void onResult(String data) {
                Comment[] comments = GSON.fromJson(data, Comment.class).getData();
                commentView.fetch(comments);
                // The indicator stays on for one more second after fetch, and only turns off on
                // error or connection loss right away.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        commentView.setRefreshing(false);
                    }
                }, 1000);
            }

            @Override
            public void onError(String error) {
                context.showErrorSnack(this, error);
                commentView.setRefreshing(false);
            }

            @Override
            public void onConnection() {
                context.showConnectionSnack(this);
                commentView.setRefreshing(false);
            }

            @Override
            public void onRetry() {
                // A retry reissues the whole request with the current commentPage.
                sendRequest();
            }
        }, filter);

    }
}
