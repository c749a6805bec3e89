/*
 * Fills the home screen's three lists (categories, banners and social entries) and calls
 * mainView.fetch after each one changes. onCreate starts a chain: getBanners calls getSocials on
 * success, and getSocials calls sendRequest on success. The three requests therefore run one after
 * another, and a failure stops the chain at that step until its retry succeeds. Each success
 * clears its list before refilling it from the parsed response. Only sendRequest turns the refresh
 * indicator off after a success, one second later. updateUser and updateList reload only the
 * categories.
 */
package sex.activity;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;

import sex.instance.LockInstance;
import sex.lib.BaseActivity;
import sex.lib.oracle.interfaces.ResultInterface;
import sex.model.Banner;
import sex.model.Content;
import sex.model.Filter;
import sex.model.Social;
import sex.view.MainView;

public class MainActivity extends BaseActivity {

    /* Views */

    private MainView mainView;

    /**
     * Public lists that are cleared before each refill, so a null parse result leaves them empty
     * rather than stale.
     */
    public ArrayList<Content> categories = new ArrayList<>();
    public ArrayList<Banner> banners = new ArrayList<>();
    public ArrayList<Social> socials = new ArrayList<>();

    public void sendRequest () {
        // Asks for content_type 2, ordered by priority in ascending order, starting from
        // Filter.full().
        Filter filter = Filter.full();
        filter.setOrder_by("priority");
        filter.setContent_type(2);
        filter.setSort_by(Filter.ASCENDING);
        context.oracle().getContents(new ResultInterface() {
            @Override
            public void onResult (String result) {
                categories.clear();
                Content data = GSON.fromJson(result, Content.class);
                if(data != null && data.getData() != null)
                    Collections.addAll(categories, data.getData());
                mainView.fetch();
                // The refresh indicator stays on for one more second after the list is shown.
                postDelayed(new Runnable() {
                    @Override
                    public void run () {
                        mainView.setRefreshing(false);
                    }
                }, 1000);
            }

            @Override
            public void onBefore () {
                mainView.setRefreshing(true);
            }

            @Override
            public void onError (String message) {
                // Failures in this last step show snackbar prompts. The first two steps use the
                // showError and showConnection prompts instead.
                mainView.setRefreshing(false);
                context.showErrorSnack(this, message);
            }

            @Override
            public void onConnection () {
                mainView.setRefreshing(false);
                context.showConnectionSnack(this);
            }

            @Override
            public void onRetry () {
                sendRequest();
            }

        }, filter);
    }

    private void getSocials () {
        // No filter is passed, unlike the other two requests.
        context.oracle().getSocials(new ResultInterface() {
            @Override
            public void onResult (String result) {
                socials.clear();
                Social data = GSON.fromJson(result, Social.class);
                if(data != null && data.getData() != null)
                    Collections.addAll(socials, data.getData());
                mainView.fetch();
                // Categories load only after socials succeed, which keeps the chain in order.
                sendRequest();
            }

            @Override
            public void onBefore () {
                mainView.setRefreshing(true);
            }

            @Override
            public void onError (String message) {
                context.showError(this, message);
                mainView.setRefreshing(false);
            }

            @Override
            public void onConnection () {
                context.showConnection(this);
                mainView.setRefreshing(false);
            }

            @Override
            public void onRetry () {
                getSocials();
            }

        });
    }

    public void getBanners () {
        Filter filter = Filter.full();
        filter.setOrder_by("priority");
        filter.setSort_by(Filter.ASCENDING);
        context.oracle().getBanners(new ResultInterface() {
            @Override
            public void onResult (String result) {
                // Clearing first means the banners from an earlier load never mix with the new
                // ones.
                banners.clear();
                // An empty response leaves no banners, as in sendRequest, and the chain goes on.
                Banner data = GSON.fromJson(result, Banner.class);
                if(data != null && data.getData() != null)
                    Collections.addAll(banners, data.getData());
                mainView.fetch();
                // Continues the chain; an error in this step means getSocials and sendRequest are
                // not reached.
                getSocials();
            }

            @Override
            public void onBefore () {
                mainView.setRefreshing(true);
            }

            @Override
            public void onError (String message) {
                context.showError(this, message);
                mainView.setRefreshing(false);
            }

            @Override
            public void onConnection () {
                context.showConnection(this);
                mainView.setRefreshing(false);
            }

            @Override
            public void onRetry () {
                getBanners();
            }
        }, filter);
    }

    /* Override Methods */

    @Override
    public void onCreate () {
        // setContentView runs first, so mainView exists before any request callback uses it.
        setContentView();
        getBanners();
        try {
            // The lock is reset only when the profile has a positive lock_duration and a pin of
            // exactly four characters. Any null along that path skips the reset, and any exception
            // is swallowed so the screen still opens.
            if(user != null && user.getUser_profile() != null && user.getUser_profile().getLock_duration() != null && user.getUser_profile().getLock_duration() > 0 && user.getUser_profile().getPin() != null && user.getUser_profile().getPin().length() == 4)
                LockInstance.getInstance().reset(context);
        }
        catch (Throwable e) { }
    }

    @Override
    public void updateUser () {
        // Refreshes the view's user data and reloads the categories only. Banners and socials are
        // not fetched again.
        super.updateUser();
        mainView.updateUser();
        sendRequest();
    }

    @Override
    public void updateList () {
        super.updateList();
        sendRequest();
    }

    @Override
    public View createViewObject () {
        return mainView = new MainView(this);
    }

}
