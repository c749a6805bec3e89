/*
 * Shows and tracks one content item that an earlier screen placed in the AppInstance singleton,
 * and closes if none is there. sendRequest reloads the item from the server unless it is offline
 * or has no id; in those cases it renders the local copy. Either way, isFetched becomes true
 * before sessionView.fetch(). setState reports favorite, share, finish or download events for
 * online items, and only a favorite success changes local state. Completed playback, signalled by
 * the base class or by an activity result, records FINISH. The view is released in both finish and
 * onDestroy.
 */
package sex.activity;

import android.content.Intent;
import android.view.View;

import sex.instance.AppInstance;
import sex.lib.BaseActivity;
import sex.lib.oracle.interfaces.ResultInterface;
import sex.model.Content;
import sex.model.ContentItem;
import sex.view.SessionView;

public class SessionActivity extends BaseActivity {

    public Content session;
    public SessionView sessionView;
    /**
     * Becomes true once the item has been rendered from the local copy or the server; this class
     * never sets it back to false.
     */
    public boolean isFetched;

    public enum StateType {
        FAVE, FINISH, SHARE, DOWNLOAD;
    }

    @Override
    public void onCreate() {
        session = AppInstance.getInstance().getContent();
        if (session == null) {
            finish();
            return;
        }
        setContentView();
    }

    @Override
    public View createViewObject() {
        return sessionView = new SessionView(this);
    }

    /**
     * Base-class hook that redraws the media section; sessionView is null when onCreate finished
     * early, hence the check.
     */
    @Override
    public void updateList() {
        super.updateList();
        if (sessionView != null) {
            sessionView.fetchMedia();
        }
    }

    @Override
    public void updateUser() {
        super.updateUser();
        // When the stored user changes, an item that has an id is reloaded from the server.
        if (sessionView != null && session.getContent_id() != null) {
            sendRequest();
        }
    }

    public void sendRequest() {
        // Items flagged offline, or without an id, never reach the network and are rendered
        // straight from the stored copy.
        if ((session.getOffline() != null && session.getOffline()) || session.getContent_id() == null) {
            isFetched = true;
            sessionView.fetch();
            return;
        }
        Content request = new Content();
        request.setContent_id(session.getContent_id());
        oracle().getContent(new ResultInterface() {
            @Override
            public void onBefore() {
                sessionView.setRefreshing(true);
            }

            @Override
            public void onResult(String response) {
                hideSnack();
                // The server copy replaces session entirely, including the stats that setState
                // reads later.
                session = GSON.fromJson(response, ContentItem.class).getData();
                isFetched = true;
                sessionView.fetch();
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sessionView.setRefreshing(false);
                    }
                }, 1000);
            }

            @Override
            public void onError(String error) {
                sessionView.setRefreshing(false);
                // These callbacks use the snack variants, unlike setState, which uses the dialog
                // forms showError and showConnection.
                showErrorSnack(this, error);
            }

            @Override
            public void onConnection() {
                sessionView.setRefreshing(false);
                showConnectionSnack(this);
            }

            @Override
            public void onRetry() {
                sendRequest();
            }
        }, request);
    }

    public void setState(final StateType type) {
        // Same guard as sendRequest: state events are sent only for online items that have an id.
        if ((session.getOffline() != null && session.getOffline()) || session.getContent_id() == null) {
            return;
        }
        Content request = new Content();
        request.setContent_id(session.getContent_id());
        switch (type) {
            case FAVE:
                request.setRecord_favorite(true);
                break;
            case SHARE:
                request.setRecord_share(true);
                break;
            case FINISH:
                // FINISH is skipped when the loaded stats already show record_finished as true, so
                // completing an already finished item sends nothing.
                if (session != null && session.getStats() != null &&
                        session.getStats().getRecord_finished() != null && session.getStats().getRecord_finished()) {
                    return;
                }
                request.setRecord_finished(true);
                break;
            case DOWNLOAD:
                request.setRecord_download(true);
                break;
        }
        oracle().setState(new ResultInterface() {
            // State updates show no refresh indicator.
            @Override
            public void onBefore() {
            }

            @Override
            public void onResult(String response) {
                // Only FAVE updates local state. Share, finish and download successes change
                // nothing here, so a FINISH success does not set stats.record_finished locally.
                if (type == StateType.FAVE) {
                    Content stats = session.getStats();
                    if (stats == null) {
                        stats = new Content();
                    }
                    // Flips the local flag instead of reading it from the response: null or false
                    // becomes true, and true becomes false.
                    stats.setRecord_favorite(stats.getRecord_favorite() == null || !stats.getRecord_favorite());
                    session.setStats(stats);
                    sessionView.fetchFavorite();
                }
            }

            @Override
            public void onError(String error) {
                showError(this, error);
            }

            @Override
            public void onConnection() {
                showConnection(this);
            }

            @Override
            public void onRetry() {
                setState(type);
            }
        }, request);
    }

    @Override
    public void onCompletionPlaying() {
        super.onCompletionPlaying();
        setState(StateType.FINISH);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_CODE with RESULT_OK counts as finished playback and records FINISH.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            onCompletionPlaying();
        }
    }

    @Override
    public void finish() {
        if (sessionView != null) {
            // release runs in both finish and onDestroy, so it can run twice for one screen and
            // must tolerate a repeated call.
            sessionView.release();
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if (sessionView != null) {
            sessionView.release();
        }
        super.onDestroy();
    }
}
