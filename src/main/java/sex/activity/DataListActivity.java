/*
 * Shows one of three lists in DataListView, picked by the SessionListType in AppInstance:
 * favorites, payment transactions, or the children of a content category. sendRequest clears the
 * view's list and dispatches on type; each loader appends the parsed response, calls fetch and
 * stops refreshing a second later. DATA also needs a content in AppInstance, or the activity
 * finishes before building the view. A user update always reloads, and a list update reloads
 * favorites only.
 */
package sex.activity;

import android.view.View;

import java.util.Collections;

import sex.instance.AppInstance;
import sex.lib.BaseActivity;
import sex.lib.oracle.interfaces.ResultInterface;
import sex.model.Content;
import sex.model.Filter;
import sex.model.Payment;
import sex.view.DataListView;

public class DataListActivity extends BaseActivity {

    private DataListView dataListView;
    public SessionListType type;
    /**
     * Set only for DATA; stays null for FAVORITE and TRANSACTIONS, which never read it.
     */
    public Content category;

    @Override
    public void onCreate() {
        if (AppInstance.getInstance().getSessionListType() == null) {
            finish();
            return;
        }
        type = AppInstance.getInstance().getSessionListType();
        if (type == SessionListType.DATA) {
            if ((category = AppInstance.getInstance().getContent()) == null) {
                finish();
                return;
            }
        }
        setContentView();
        sendRequest();
    }

    /**
     * Clearing here makes every load replace the list rather than add to it; DATA reaches
     * getCategory through the default branch.
     */
    private void sendRequest() {
        dataListView.list.clear();
        switch (type) {
            case FAVORITE:
                getFavorites();
                break;
            case TRANSACTIONS:
                getTransactions();
                break;
            default:
                getCategory();
                break;
        }
    }

    @Override
    public View createViewObject() {
        return dataListView = new DataListView(this);
    }

    @Override
    public void updateList() {
        super.updateList();
        // Only favorites reload here; the list is cleared first, as on every load.
        if (type == SessionListType.FAVORITE) {
            sendRequest();
        }
    }

    private void getCategory() {
        // Children of category, sorted by priority in ascending order.
        Filter filter = Filter.full();
        filter.setOrder_by("priority");
        filter.setParent_by(category.getContent_id());
        filter.setSort_by(Filter.ASCENDING);

        // A category of content_type 2 asks for type-1 children with filter STATS; any other type,
        // say 0 or 1, asks for type-0 children.
        if (category.getContent_type() == 2) {
            filter.setContent_type(1);
            filter.setFilter_by("STATS");
        } else {
            filter.setContent_type(0);
        }

        oracle().getContents(new ResultInterface() {
            @Override
            public void onBefore() {
                dataListView.setRefreshing(true);
            }

            @Override
            public void onResult(String data) {
                hideSnack();
                Content[] contents = GSON.fromJson(data, Content.class).getData();
                if (contents.length > 0) {
                    // A type-2 category with exactly one child and a null or false
                    // content_sub_sell skips that step: nothing is added, and getSessions loads
                    // the step's own children into the list instead.
                    if (category.getContent_type() == 2 && contents.length == 1 && (category.getContent_sub_sell() == null || !category.getContent_sub_sell())) {
                        getSessions(contents[0]);
                        return;
                    }
                    Collections.addAll(dataListView.list, contents);
                }
                // Runs even for an empty response, so the view shows the empty list.
                dataListView.fetch();
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Hides any dialog and the indicator together after a one-second delay.
                        hideDialog();
                        dataListView.setRefreshing(false);
                    }
                }, 1000);
            }

            @Override
            public void onError(String error) {
                showErrorSnack(this, error);
                dataListView.setRefreshing(false);
            }

            @Override
            public void onConnection() {
                showConnection(this);
                dataListView.setRefreshing(false);
            }

            @Override
            public void onRetry() {
                getCategory();
            }
        }, filter);
    }

    /**
     * Loads the type-0 children of one step by ascending priority; step is final so the retry
     * callback can reuse it.
     */
    private void getSessions(final Content step) {
        Filter filter = Filter.full();
        filter.setContent_type(0);
        filter.setOrder_by("priority");
        filter.setParent_by(step.getContent_id());
        filter.setSort_by(Filter.ASCENDING);

        oracle().getContents(new ResultInterface() {
            @Override
            public void onBefore() {
                dataListView.setRefreshing(true);
            }

            @Override
            public void onResult(String data) {
                hideSnack();
                Content[] contents = GSON.fromJson(data, Content.class).getData();
                if (contents.length > 0) {
                    Collections.addAll(dataListView.list, contents);
                }
                dataListView.fetch();
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideDialog();
                        dataListView.setRefreshing(false);
                    }
                }, 1000);
            }

            @Override
            public void onError(String error) {
                showErrorSnack(this, error);
                dataListView.setRefreshing(false);
            }

            @Override
            public void onConnection() {
                showConnection(this);
                dataListView.setRefreshing(false);
            }

            @Override
            public void onRetry() {
                // Retries with the same step, not by repeating getCategory.
                getSessions(step);
            }
        }, filter);
    }

    private void getFavorites() {
        // Uses Filter.full() with no further conditions; the result is appended without a length
        // check, so an empty array adds nothing.
        Filter filter = Filter.full();
        ResultInterface resultInterface = new ResultInterface() {
            @Override
            public void onBefore() {
                dataListView.setRefreshing(true);
            }

            @Override
            public void onResult(String data) {
                Content[] contents = GSON.fromJson(data, Content.class).getData();
                Collections.addAll(dataListView.list, contents);
                dataListView.fetch();
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dataListView.setRefreshing(false);
                    }
                }, 1000);
            }

            @Override
            public void onError(String error) {
                // Unlike the category loaders, stops refreshing before showing the error and uses
                // showError, not showErrorSnack.
                dataListView.setRefreshing(false);
                showError(this, error);
            }

            @Override
            public void onConnection() {
                dataListView.setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                getFavorites();
            }
        };
        oracle().getFavorites(resultInterface, filter);
    }

    private void getTransactions() {
        Filter filter = Filter.full();
        oracle().getTransactions(new ResultInterface() {
            @Override
            public void onBefore() {
                dataListView.setRefreshing(true);
            }

            @Override
            public void onResult(String data) {
                // Payment items go into the same dataListView.list that holds Content in the other
                // modes.
                Payment[] payments = GSON.fromJson(data, Payment.class).getData();
                Collections.addAll(dataListView.list, payments);
                dataListView.fetch();
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dataListView.setRefreshing(false);
                    }
                }, 1000);
            }

            @Override
            public void onError(String error) {
                dataListView.setRefreshing(false);
                showError(this, error);
            }

            @Override
            public void onConnection() {
                dataListView.setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                getTransactions();
            }
        }, filter);
    }

    @Override
    public void updateUser() {
        // Issues the reload for the current type before the view refreshes its user parts.
        super.updateUser();
        sendRequest();
        dataListView.updateUser();
    }

    /**
     * DATA has no case in sendRequest and is handled by its default branch.
     */
    public enum SessionListType {
        FAVORITE,
        DATA,
        TRANSACTIONS
    }
}
