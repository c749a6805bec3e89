package sex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.gson.JsonObject;
import com.shawnlin.numberpicker.NumberPicker;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

import backend.Backend;
import de.hdodenhof.circleimageview.CircleImageView;
import sex.AppTest;
import sex.instance.UserInstance;
import sex.lib.ui.text.AppText;
import sex.view.DrawerView;

public class ProfileActivityTest extends AppTest {

    private static final int NAME = 1798180, PIN = 4682445;

    private static JsonObject profile() {
        return Backend.user(PHONE).getAsJsonObject("user_profile");
    }

    private static ProfileActivity edit(String name, String pin, int step) {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        ((EditText) root(profile).findViewById(NAME)).setText(name);
        ((EditText) root(profile).findViewById(PIN)).setText(pin);
        first(root(profile), NumberPicker.class).setValue(step);
        clickables(root(profile), AppText.class).get(0).performClick();
        until(profile::isFinishing);
        return profile;
    }

    @Test
    public void theProfileIsSavedAndTheOpenScreensShowIt() {
        signIn();
        MainActivity main = next(Robolectric.buildActivity(LaunchActivity.class).setup().get(), MainActivity.class);
        edit("نام ویرایش شده", "1234", 2);
        assertEquals("نام ویرایش شده", Backend.user(PHONE).get("username").getAsString());
        assertEquals("1234", profile().get("pin").getAsString());
        assertEquals(600000, profile().get("lock_duration").getAsLong());
        assertEquals("1234", UserInstance.getUser(app()).getUser_profile().getPin());
        DrawerView drawer = first(root(main), DrawerView.class);
        ((DrawerLayout) drawer.getParent()).openDrawer(drawer, false);
        until(() -> text(drawer, "نام ویرایش شده") != null);
    }

    @Test
    public void aPinOfFewerThan4DigitsLeavesTheLockOff() {
        signIn();
        edit("کاربر آزمون", "12", 2);
        assertFalse(profile().has("pin"));
        assertNull(UserInstance.getUser(app()).getUser_profile().getPin());
    }

    @Test
    public void aPickedAvatarIsUploadedAndSet() throws Exception {
        signIn();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        ((android.view.View) first(root(profile), CircleImageView.class).getParent()).performClick();
        Intent chooser = shadowOf(profile).getNextStartedActivityForResult().intent;
        File picked = File.createTempFile("avatar", ".png");
        Files.write(picked.toPath(), new byte[]{1, 2, 3, 4});
        shadowOf(profile).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        until(() -> UserInstance.getUser(app()).getUser_avatar() != null);
        String url = UserInstance.getUser(app()).getUser_avatar();
        assertEquals(url, Backend.user(PHONE).get("user_avatar").getAsString());
        assertTrue(url.startsWith("https://api.sampleapp.example/files/"));
        assertEquals(4, Backend.files.get(url.substring(url.lastIndexOf('/') + 1)).length);
    }
}
