/*
 * Shows the signed-in user's support ticket chat and keeps it fresh by polling. The activity is
 * its own Runnable, and each run loads tickets ordered by create_at ascending, hands the raw
 * response to TicketView and marks all tickets read. Unless isClosed is set, it then schedules the
 * next run ten seconds later. Only the first load shows the refresh indicator, because init
 * becomes true after the first success. An incoming message through updateMessage triggers an
 * immediate reload.
 */
package sex.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import sex.instance.UserInstance;
import sex.lib.BaseActivity;
import sex.lib.oracle.interfaces.ResultClass;
import sex.lib.oracle.interfaces.ResultInterface;
import sex.model.Filter;
import sex.model.Message;
import sex.view.TicketView;

public class TicketActivity extends BaseActivity implements Runnable {

    public TicketView ticketView;
    /**
     * A Handler built with no arguments binds to the looper of the thread creating the activity,
     * so queued polls run on that thread.
     */
    private Handler handler = new Handler();
    public boolean init;

    @Override
    public void onCreate() {
        // Without a stored user the screen closes before any view is built or any poll starts.
        if (UserInstance.isEmpty(context)) {
            finish();
            return;
        }
        setContentView();
        run();
    }

    @Override
    public View createViewObject() {
        return ticketView = new TicketView(this);
    }

    @Override
    public void updateMessage(Message message) {
        super.updateMessage(message);
        run();
    }

    private void getChats() {
        Filter filter = Filter.full();
        filter.setOrder_by("create_at");
        filter.setSort_by(Filter.ASCENDING);
        context.oracle().getTickets(new ResultInterface() {
            @Override
            public void onBefore() {
                // Later polls run silently; only loads before the first success show the
                // indicator.
                if (!init) {
                    ticketView.setRefreshing(true);
                }
            }

            @Override
            public void onResult(String response) {
                ticketView.fetch(response);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ticketView.setRefreshing(false);
                    }
                }, 1000);
                if (!isClosed) {
                    // Pending callbacks are removed first, so only one poll stays queued even when
                    // onCreate or updateMessage started an extra load.
                    handler.removeCallbacks(TicketActivity.this);
                    handler.postDelayed(TicketActivity.this, 10 * 1000);
                }
                readAll();
                init = true;
            }

            @Override
            public void onError(String error) {
                showError(this, error);
                // After the first success, errors leave the indicator alone. A failed load does
                // not reschedule the poll, so polling pauses until a retry or a new message.
                if (!init) {
                    ticketView.setRefreshing(false);
                }
            }

            @Override
            public void onConnection() {
                showConnection(this);
                if (!init) {
                    ticketView.setRefreshing(false);
                }
            }

            @Override
            public void onRetry() {
                getChats();
            }
        }, filter);
    }

    private void readAll() {
        context.oracle().readTickets(new ResultClass() {
            @Override
            public void onResult(String response) {
                super.onResult(response);
                // Once the server confirms, the unread count is zeroed, saved through UserInstance
                // and broadcast as UPDATE_USER so other screens reload the user.
                user.setUnreadTickets(0);
                UserInstance.setUser(user, context);
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(UPDATE_USER));
            }
        });
    }

    @Override
    public void run() {
        // Ends the poll chain once isClosed is set; a run that is already queued then does
        // nothing.
        if (isClosed) {
            return;
        }
        getChats();
    }
}
