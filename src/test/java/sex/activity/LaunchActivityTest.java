/*
 * Tests the launch flow against the test backend's seed. It checks where launch leads with and
 * without a signed-in user, and how the version fields in the seed's repo object produce an
 * optional or a forced update dialog. It also checks that a refused call shows its message in a
 * dialog whose retry repeats the call, and what happens offline with and without saved sessions.
 * next() waits for the activity that launch starts.
 */
package sex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import backend.Backend;
import sex.AppTest;
import sex.Application;
import sex.instance.UserInstance;
import sex.lib.BaseActivity;
import sex.lib.Lang;
import sex.model.Content;

public class LaunchActivityTest extends AppTest {

    private static LaunchActivity launch() {
        return Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    @Test
    public void startUpRefreshesTheStoredUserAndOpensHome() {
        signIn();
        // Changes the stored name so the assertion proves launch refreshed the user from the
        // backend.
        UserInstance.getUser(app()).setUsername("نام قدیمی");
        next(launch(), MainActivity.class);
        assertEquals("کاربر آزمون", UserInstance.getUser(app()).getUsername());
        String background = UserInstance.getHandshake(app()).getBackground_image();
        // The handshake's background image is cached: the preference keyed by the image value ends
        // up holding a local file path, written asynchronously, so the test polls for it.
        until(() -> BaseActivity.db(app()).getString(background, null) != null);
        assertTrue(new File(BaseActivity.db(app()).getString(background, null)).exists());
    }

    @Test
    public void withoutUserOpensSignIn() {
        next(launch(), SignActivity.class);
    }

    /**
     * Sets the latest version to 2300 and force_update_from to the given value. In these tests 0
     * yields a skippable dialog and 2222 one that offers only exit.
     */
    private static void newVersion(int forcedFrom) {
        JsonObject repo = Backend.seed.getAsJsonObject("repo");
        repo.addProperty("last_version", 2300);
        repo.addProperty("force_update_from", forcedFrom);
    }

    @Test
    public void anOptionalUpdateCanBeSkipped() {
        newVersion(0);
        LaunchActivity launch = launch();
        Dialog dialog = dialog();
        assertNotNull(text(dialog.getWindow().getDecorView(), "بروزرسانی"));
        click(dialog, "صرف نظر");
        next(launch, SignActivity.class);
    }

    @Test
    public void aForcedUpdateOffersOnlyExit() {
        newVersion(2222);
        LaunchActivity launch = launch();
        Dialog dialog = dialog();
        assertNull(text(dialog.getWindow().getDecorView(), "صرف نظر"));
        click(dialog, "خروج");
        assertTrue(launch.isFinishing());
    }

    @Test
    public void aFailureMessageReachesTheDialogWhoseRetryRepeatsTheStep() {
        // refusals maps an endpoint to the error message the backend returns for it. Clearing the
        // map before the retry lets the repeated call succeed, so launch goes on to sign-in.
        Backend.refusals.put("setting/getInfo", "سرور در دسترس نیست");
        LaunchActivity launch = launch();
        Dialog dialog = dialog();
        assertNotNull(text(dialog.getWindow().getDecorView(), "سرور در دسترس نیست"));
        Backend.refusals.clear();
        click(dialog, Lang.DIALOG_RETRY.toString());
        next(launch, SignActivity.class);
    }

    private static void offline() {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    @Test
    public void offlineWithoutSavedSessionsShowsTheConnectionDialog() {
        signIn();
        offline();
        launch();
        assertNotNull(text(dialog().getWindow().getDecorView(), Lang.PROMPT_INTERNET.toString()));
    }

    @Test
    public void offlineWithSavedSessionsOffersThem() {
        signIn();
        Content saved = new Content();
        saved.setContent_id("e2");
        // A saved record carrying only an id is enough for launch to offer the saved sessions.
        BaseActivity.db(app()).edit().putString("_OFFLINE_DB_", Application.GSON.toJson(new Content[]{saved})).apply();
        offline();
        LaunchActivity launch = launch();
        click(dialog(), "جلسات ذخیره شده");
        next(launch, DownloadActivity.class);
    }
}
