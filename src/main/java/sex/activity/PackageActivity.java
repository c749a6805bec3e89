/*
 * Shows one content item handed over through AppInstance, reloads its full record from the server,
 * and lets the user toggle it as a favorite. Each successful load replaces the category field, and
 * the view is told to fetch afterwards. A favorite change is written into category's stats and
 * broadcast as UPDATE_LIST only after the server accepts it.
 */
package sex.activity;

import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import sex.instance.AppInstance;
import sex.lib.BaseActivity;
import sex.lib.oracle.interfaces.ResultInterface;
import sex.model.Content;
import sex.model.ContentItem;
import sex.view.PackageView;

public class PackageActivity extends BaseActivity {

    /* Views */

    private PackageView packageView;

    /* Instances */

    public Content category;

    /* Override Methods */

    @Override
    public void onCreate () {
        category = AppInstance.getInstance().getContent();
        // With no content handed over, the screen closes before any view or request exists.
        // sendRequest needs category's id, so it cannot run without one.
        if(category == null) finish();
        else {
            setContentView();
            sendRequest();
        }
    }

    @Override
    public void updateUser () {
        super.updateUser();
        sendRequest();
        packageView.updateUser();
    }

    @Override
    public View createViewObject () {
        return packageView = new PackageView(this);
    }

    private void sendRequest () {
        Content filter = new Content();
        filter.setContent_id(category.getContent_id());
        oracle().getContent(new ResultInterface() {
            @Override
            public void onResult (String result) {
                hideSnack();
                // The parsed item's data replaces the whole category, including its stats.
                category = GSON.fromJson(result, ContentItem.class).getData();
                packageView.fetch();
                postDelayed(new Runnable() {
                    @Override
                    public void run () {
                        packageView.setRefreshing(false);
                    }
                }, 1000);
            }

            @Override
            public void onBefore () {
                packageView.setRefreshing(true);
            }

            @Override
            public void onError (String message) {
                showErrorSnack(this, message);
                packageView.setRefreshing(false);
            }

            @Override
            public void onConnection () {
                showConnection(this);
                packageView.setRefreshing(false);
            }

            @Override
            public void onRetry () {
                sendRequest();
            }

        }, filter);
    }

    public void setFavorite () {
        Content stats = category.getStats();
        if(stats == null) stats = new Content();
        final Content request = new Content();
        request.setContent_id(category.getContent_id());
        // Inverts the current flag: a null or false record_favorite becomes true, and true becomes
        // false. A missing stats object counts as not a favorite.
        request.setRecord_favorite(stats.getRecord_favorite() == null || !stats.getRecord_favorite());
        oracle().setState(new ResultInterface() {
            @Override
            public void onResult (String result) {
                // Stats are read again from category rather than reused from before the call,
                // because sendRequest may have replaced category in the meantime.
                Content stats = category.getStats();
                if(stats == null) stats = new Content();
                stats.setRecord_favorite(request.getRecord_favorite());
                category.setStats(stats);
                packageView.setFavorite();
                // Broadcasting UPDATE_LIST lets its receivers reload their lists after the change.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(UPDATE_LIST));
            }

            @Override
            public void onBefore () { }

            @Override
            public void onError (String message) {
                showError(this, message);
            }

            @Override
            public void onConnection () {
                showConnection(this);
            }

            @Override
            public void onRetry () {
                setFavorite();
            }

        }, request);
    }

}
