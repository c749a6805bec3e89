/*
 * Tests the pin lock shown over screens. It must appear when more time has passed since the last
 * unlock than the lock duration, go away after the right pin, and, after repeated wrong pins,
 * offer recovery that signs the user out and removes the pin on the server. locked sets up a user
 * with pin 1234 and a 60-second lock in both the app and the fake backend, records the last unlock
 * time and idles the main looper. resume then opens PackageActivity with content p1, and the tests
 * check its system layer for the overlay.
 */
package sex.instance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.andrognito.pinlockview.PinLockView;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Backend;
import sex.AppTest;
import sex.activity.PackageActivity;
import sex.lib.BaseActivity;
import sex.model.Content;
import sex.model.Profile;
import sex.model.User;

public class LockInstanceTest extends AppTest {

    /**
     * View ids of the pin overlay and its hint text.
     */
    private static final int OVERLAY = 66998877, HINT = 66998855;

    /**
     * A user with a 4-digit pin and a one-minute lock, last unlocked the given time ago.
     */
    private static void locked(long unlockedAgo) {
        User user = signIn();
        Profile profile = new Profile();
        profile.setPin("1234");
        profile.setLock_duration(60000L);
        user.setUser_profile(profile);
        Backend.user(PHONE).add("user_profile", sex.Application.GSON.toJsonTree(profile));
        // The last unlock is set to now minus the given time; 120000 ms is past the 60000 ms lock
        // and 0 is within it.
        UserInstance.setLastPinTime(app(), System.currentTimeMillis() - unlockedAgo);
        UserInstance.setUser(user, app());
        // Idling runs any work posted by setUser before a screen opens.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static BaseActivity resume() {
        Content content = new Content();
        content.setContent_id("p1");
        // PackageActivity reads its content from AppInstance, so a content with id p1 is set
        // first.
        AppInstance.getInstance().setContent(content);
        return Robolectric.buildActivity(PackageActivity.class).setup().get();
    }

    private static void enter(BaseActivity screen, String pin) {
        PinLockView keypad = first(screen.system, PinLockView.class);
        // Keys are clicked by their digit labels only once the keypad is shown.
        until(keypad::isShown);
        for (char digit : pin.toCharArray())
            click(keypad, String.valueOf(digit));
    }

    @Test
    public void aDueLockShowsThePinOverlayWhichTheRightPinRemoves() {
        locked(120000);
        BaseActivity screen = resume();
        assertNotNull(screen.system.findViewById(OVERLAY));
        enter(screen, "1234");
        until(() -> screen.system.findViewById(OVERLAY) == null);
        // The right pin resets the last pin time to now, less than one lock period ago.
        assertTrue(System.currentTimeMillis() - UserInstance.getLastPinTime(app()) < 60000);
    }

    @Test
    public void aLockNotDueShowsNothing() {
        locked(0);
        assertNull(resume().system.findViewById(OVERLAY));
    }

    @Test
    public void wrongPinsShowTheHintThenOfferRecoveryWhichSignsOut() {
        locked(120000);
        BaseActivity screen = resume();
        enter(screen, "1111");
        View hint = screen.system.findViewById(HINT);
        assertNotNull(text(hint, "پین وارد شده صحیح نمیباشد"));
        enter(screen, "2222");
        enter(screen, "3333");
        // After one wrong pin the hint shows the wrong-pin message; after three it turns into the
        // forgotten-pin prompt, and clicking it opens the recovery dialog.
        assertNotNull(text(hint, "پین را فراموش کرده اید؟"));
        hint.performClick();
        click(dialog(), "درخواست بازیابی");
        until(screen::isFinishing);
        assertEquals(BaseActivity.RESULT_EXIT, shadowOf(screen).getResultCode());
        assertNull(UserInstance.getUser(app()));
        // Recovery also removes the pin from the backend's profile.
        assertTrue(!Backend.user(PHONE).getAsJsonObject("user_profile").has("pin"));
    }
}
