/*
 * Tests the home screen reached through launch after sign-in: loading banners, socials and
 * categories, opening what they show, search, and the banner slider's life cycle. home() waits
 * until both seeded categories have arrived, and the tests treat that as the end of loading.
 * search() builds on home() and opens the search bar.
 */
package sex.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import backend.Backend;
import de.hdodenhof.circleimageview.CircleImageView;
import sex.AppTest;
import sex.instance.AppInstance;
import sex.view.custom.AppSlider;
import sex.view.custom.SearchLayout;

public class MainActivityTest extends AppTest {

    /**
     * Hint text of the search field; input() finds the field by it.
     */
    private static final String SEARCH = "جستجوی آموزه‌های پیوند عقل و عشق ...";

    private static MainActivity home() {
        signIn();
        MainActivity main = next(Robolectric.buildActivity(LaunchActivity.class).setup().get(), MainActivity.class);
        until(() -> main.categories.size() == 2);
        return main;
    }

    @Test
    public void homeLoadsBannersSocialsAndCategoriesAndOpensThem() {
        MainActivity main = home();
        assertEquals(2, main.banners.size());
        assertEquals(2, main.socials.size());
        assertEquals("p1", main.categories.get(0).getContent_id());
        // The last clickable view opens a package of type 2. The first opens a session or a
        // package depending on the type it sets.
        List<View> tiles = clickables(root(main), View.class);
        tiles.get(tiles.size() - 1).performClick();
        next(main, PackageActivity.class);
        assertEquals(2, (int) AppInstance.getInstance().getContent().getContent_type());
        tiles.get(0).performClick();
        // The raw Class cast lets the conditional choose between two activity classes for next().
        next(main, AppInstance.getInstance().getContent().getContent_type() == 0 ? (Class) SessionActivity.class : PackageActivity.class);
        clickables(root(main), CircleImageView.class).get(0).performClick();
        Intent browse = shadowOf(main).getNextStartedActivity();
        assertEquals(main.socials.get(0).getSocial_url(), browse.getData().toString());
        // The first clickable ImageView opens the quiz.
        clickables(root(main), ImageView.class).get(0).performClick();
        next(main, QuizActivity.class);
    }

    @Test
    public void homeGoesOnToItsCategoriesWhenBannersOrSocialsComeWithoutData() {
        // With no banners in the seed, socials and categories must still load.
        Backend.seed.remove("banners");
        MainActivity main = home();
        assertEquals(0, main.banners.size());
        assertEquals(2, main.socials.size());
        // With socials also removed and categories cleared, calling getBanners again must still
        // end with both categories loaded and no socials.
        Backend.seed.remove("socials");
        main.categories.clear();
        main.getBanners();
        until(() -> main.categories.size() == 2);
        assertEquals(0, main.socials.size());
    }

    @Test
    public void theBannerSliderStopsWithItsScreen() {
        handshake();
        signIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        until(() -> controller.get().categories.size() == 2);
        // Waits for the slider to advance past page 0 on its own, then destroys the screen. For 15
        // idle seconds after that, the page must not change.
        AppSlider slider = first(root(controller.get()), AppSlider.class);
        until(() -> slider.getCurrentItem() > 0);
        controller.pause().stop().destroy();
        int page = slider.getCurrentItem();
        for (int second = 0; second < 15; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(page, slider.getCurrentItem());
        }
    }

    /**
     * Opens the search bar, as its toolbar button does.
     */
    private static MainActivity search() {
        MainActivity main = home();
        first(root(main), SearchLayout.class).toggleSearchBar();
        return main;
    }

    @Test
    public void searchShowsTheMatchesWhoseTapOpensThem() {
        MainActivity main = search();
        // Typing in the search field runs the search. Row 1 must hold the full title that contains
        // the query.
        input(root(main), SEARCH).setText("جلسه صوتی");
        assertEquals("جلسه صوتی رایگان", ((android.widget.TextView) text(row(root(main), 1), "جلسه صوتی")).getText().toString());
        // Tapping row 0 must open a session, content type 0.
        row(root(main), 0).performClick();
        next(main, SessionActivity.class);
        assertEquals(0, (int) AppInstance.getInstance().getContent().getContent_type());
    }

    @Test
    public void searchTellsAnEmptyResultAndAFailure() {
        MainActivity main = search();
        input(root(main), SEARCH).setText("جلسه");
        // row() is called only to require that a result row exists before the next query.
        row(root(main), 0);
        input(root(main), SEARCH).setText("ناموجود");
        // A query with no match leaves no list on screen.
        until(() -> recycler(root(main)) == null);
        Backend.refusals.put("content/getList", "جستجو ممکن نیست");
        input(root(main), SEARCH).setText("جلسه");
        // A refused search shows the backend's message in main.system.
        until(() -> text(main.system, "جستجو ممکن نیست") != null);
    }
}
