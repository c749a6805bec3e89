/*
 * Drives the about and contact screens the way a signed-in user reaches them. Launch leads to the
 * home screen, and a drawer item opens an AboutActivity whose text is checked. The test then taps
 * a social icon and checks the browser intent it starts. A second drawer item opens the contact
 * variant of the same activity.
 */
package sex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import de.hdodenhof.circleimageview.CircleImageView;
import sex.AppTest;
import sex.view.DrawerView;

public class AboutActivityTest extends AppTest {

    @Test
    public void aboutAndContactFromTheDrawerShowTheirTextAndSocials() {
        signIn();
        MainActivity main = next(Robolectric.buildActivity(LaunchActivity.class).setup().get(), MainActivity.class);
        root(main).findViewById(DrawerView.ABOUT).performClick();
        AboutActivity about = next(main, AboutActivity.class);
        assertNotNull(text(root(about), "درباره ما: آموزش های کوتاه"));
        // The icons appear only after an asynchronous load, so the test polls for the first one
        // before clicking it.
        until(() -> first(root(about), CircleImageView.class) != null);
        first(root(about), CircleImageView.class).performClick();
        Intent browse = shadowOf(about).getNextStartedActivity();
        assertEquals("https://api.sampleapp.example/files/channel", browse.getData().toString());
        root(main).findViewById(DrawerView.CALL).performClick();
        AboutActivity contact = next(main, AboutActivity.class);
        assertNotNull(text(root(contact), "برای ارتباط با ما"));
    }
}
