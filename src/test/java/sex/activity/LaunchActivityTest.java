package sex.activity;

import org.junit.Test;
import org.robolectric.Robolectric;

import sex.AppTest;

public class LaunchActivityTest extends AppTest {

    @Test
    public void withoutUserLandsOnSignIn() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        next(launch, SignActivity.class);
    }
}
