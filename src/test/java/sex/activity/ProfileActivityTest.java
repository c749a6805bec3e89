/*
 * Tests the profile editor: saving the name, pin and lock step to the fake backend and the local
 * user, and picking an avatar that is shown, uploaded and stored. edit fills the fields found by
 * view id, can set the number picker, clicks the first clickable AppText and waits for the screen
 * to finish, so each call is one complete save. profile() reads the backend's stored profile, and
 * UserInstance gives the app's own copy of the user.
 */
package sex.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.gson.JsonObject;
import com.shawnlin.numberpicker.NumberPicker;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import backend.Backend;
import de.hdodenhof.circleimageview.CircleImageView;
import sex.AppTest;
import sex.instance.UserInstance;
import sex.lib.ui.text.AppText;
import sex.view.DrawerView;

public class ProfileActivityTest extends AppTest {

    /**
     * View ids of the name and pin fields, looked up with findViewById.
     */
    private static final int NAME = 1798180, PIN = 4682445;

    private static JsonObject profile() {
        return Backend.user(PHONE).getAsJsonObject("user_profile");
    }

    private static ProfileActivity edit(String name, String pin, Integer step) {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        ((EditText) root(profile).findViewById(NAME)).setText(name);
        ((EditText) root(profile).findViewById(PIN)).setText(pin);
        // A null step leaves the picker untouched, which the second edit uses to check that the
        // lock duration is kept.
        if (step != null)
            first(root(profile), NumberPicker.class).setValue(step);
        // The first clickable AppText acts as the save button, and the screen finishing shows that
        // saving is done.
        clickables(root(profile), AppText.class).get(0).performClick();
        until(profile::isFinishing);
        return profile;
    }

    @Test
    public void theProfileIsSavedAndTheOpenScreensShowIt() {
        signIn();
        // MainActivity is opened first so the test can check that a screen already open, its
        // drawer, picks up the new name.
        MainActivity main = next(Robolectric.buildActivity(LaunchActivity.class).setup().get(), MainActivity.class);
        edit("نام ویرایش شده", "1234", 2);
        assertEquals("نام ویرایش شده", Backend.user(PHONE).get("username").getAsString());
        assertEquals("1234", profile().get("pin").getAsString());
        // Picker value 2 is stored as a lock duration of 600000 ms, which is ten minutes.
        assertEquals(600000, profile().get("lock_duration").getAsLong());
        assertEquals("1234", UserInstance.getUser(app()).getUser_profile().getPin());
        edit("نام دوباره ویرایش شده", "1234", null);
        // Saving again without setting the picker keeps 600000, so an untouched picker does not
        // change the stored duration.
        assertEquals(600000, profile().get("lock_duration").getAsLong());
        DrawerView drawer = first(root(main), DrawerView.class);
        ((DrawerLayout) drawer.getParent()).openDrawer(drawer, false);
        until(() -> text(drawer, "نام دوباره ویرایش شده") != null);
    }

    /**
     * Whether the image view shows the picked 48 by 30 picture, cropped square from its middle:
     * Robolectric's bitmaps tell the part of the picture they were cut from, not their pixels.
     */
    private static boolean showsPicked(ImageView view) {
        // A 48 by 30 picture cropped to a centred square keeps 30 by 30 starting at x = (48 - 30)
        // / 2 = 9 and y = 0, which is exactly the region named in the shadow's description.
        return view.getDrawable() instanceof BitmapDrawable
                && shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getDescription().contains("at (9,0) with width 30 and height 30");
    }

    @Test
    public void aPickedAvatarIsShownUploadedAndSet() throws Exception {
        signIn();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        CircleImageView avatar = first(root(profile), CircleImageView.class);
        ((android.view.View) avatar.getParent()).performClick();
        Intent chooser = shadowOf(profile).getNextStartedActivityForResult().intent;
        File picked = File.createTempFile("avatar", ".png");
        ImageIO.write(new BufferedImage(48, 30, BufferedImage.TYPE_INT_RGB), "png", picked);
        // The temp file's URI is returned as the chooser's result, the way a picker returns the
        // chosen picture.
        shadowOf(profile).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        until(() -> showsPicked(avatar));
        until(() -> UserInstance.getUser(app()).getUser_avatar() != null);
        String url = UserInstance.getUser(app()).getUser_avatar();
        assertEquals(url, Backend.user(PHONE).get("user_avatar").getAsString());
        assertTrue(url.startsWith("https://api.sampleapp.example/files/"));
        // The bytes the backend stored under the URL's last path segment must equal the file byte
        // for byte, so the upload sends the picked file unchanged.
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Backend.files.get(url.substring(url.lastIndexOf('/') + 1)));
        settle();
        // After settling, the avatar still shows the picked picture, so no later update replaces
        // it.
        assertTrue(showsPicked(avatar));
    }
}
