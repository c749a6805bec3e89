/*
 * Lets the signed-in user edit their profile. onCreate closes the screen when UserInstance reports
 * no stored user; otherwise it builds a ProfileView, and updateProfile sends that view's user
 * fields to the server. On success the returned user replaces the stored one, an UPDATE_USER
 * broadcast is sent, a toast is shown and the screen closes. On failure the refresh indicator
 * stops and an error or connection prompt appears, and its retry runs updateProfile again.
 */
package sex.activity;

import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import sex.instance.UserInstance;
import sex.lib.BaseActivity;
import sex.lib.oracle.interfaces.ResultInterface;
import sex.model.User;
import sex.view.ProfileView;

public class ProfileActivity extends BaseActivity {

    private ProfileView editProfileView;

    @Override
    public void onCreate() {
        if (UserInstance.isEmpty(this)) {
            finish();
            return;
        }
        setContentView();
    }

    @Override
    public View createViewObject() {
        // Kept in a field because updateProfile reads editProfileView.user and the callbacks
        // toggle its refresh state.
        return editProfileView = new ProfileView(this);
    }

    public void updateProfile() {
        // Only the user_profile and username values go into a fresh request, so no other field of
        // the edited user is sent.
        User request = new User();
        request.setUser_profile(editProfileView.user.getUser_profile());
        request.setUsername(editProfileView.user.getUsername());
        context.oracle().setProfile(new ResultInterface() {
            @Override
            public void onBefore() {
                editProfileView.setRefreshing(true);
            }

            @Override
            public void onResult(String response) {
                User user = GSON.fromJson(response, User.class);
                // If the parse result or its data is null, nothing is saved, but the broadcast,
                // toast and finish still happen.
                if (user != null && user.getData() != null) {
                    UserInstance.setUser(user.getData(), context);
                }
                // Other screens listening for UPDATE_USER reload the stored user after this
                // point.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(UPDATE_USER));
                toast("پروفایل با موفقیت تغییر یافت");
                finish();
            }

            @Override
            public void onError(String error) {
                editProfileView.setRefreshing(false);
                showError(this, error);
            }

            @Override
            public void onConnection() {
                editProfileView.setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                updateProfile();
            }
        }, request);
    }
}
