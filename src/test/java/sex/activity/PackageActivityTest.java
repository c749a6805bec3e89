/*
 * Tests the package screen for contents placed in AppInstance by id. It covers opening a package's
 * sessions, steps, comments and payment, the sign-in prompt when buying without a user, and
 * toggling the favourite. The toggle must reach the backend's stats and refresh an already open
 * favourites list. open() waits until the package's access flag is known and treats that as the
 * end of loading. accessible() is shared with the payment tests.
 */
package sex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Backend;
import sex.AppTest;
import sex.instance.AppInstance;
import sex.model.Content;

public class PackageActivityTest extends AppTest {

    /**
     * Only the id is set; everything else comes from the backend when the screen loads.
     */
    private static PackageActivity open(String id) {
        Content content = new Content();
        content.setContent_id(id);
        AppInstance.getInstance().setContent(content);
        PackageActivity pkg = Robolectric.buildActivity(PackageActivity.class).setup().get();
        until(() -> pkg.category.getAccessible() != null);
        return pkg;
    }

    /**
     * Whether the package, opened as the user does, is accessible.
     */
    static boolean accessible(String id) {
        return open(id).category.getAccessible();
    }

    private static int count(DataListActivity list) {
        return recycler(root(list)).getAdapter().getItemCount();
    }

    private static boolean serverFavorite() {
        // Backend stats are keyed by the user's id, a slash and the content id.
        return Backend.stats.get(Backend.user(PHONE).get("user_id").getAsString() + "/p1").get("record_favorite").getAsBoolean();
    }

    private static boolean favorite(Content content) {
        // Missing stats count as not a favourite.
        return content.getStats() != null && Boolean.TRUE.equals(content.getStats().getRecord_favorite());
    }

    @Test
    public void aPackageOpensItsSessionsCommentsAndPayment() {
        signIn();
        PackageActivity pkg = open("p1");
        assertEquals("دوره آشنایی", pkg.category.getContent_title());
        // The button labels include a line break, so the full label is matched.
        click(root(pkg), "مشاهده\nجلسات");
        DataListActivity list = next(pkg, DataListActivity.class);
        until(() -> count(list) == 4);
        assertNotNull(text(row(root(list), 0), "جلسه ویدیویی"));
        click(root(pkg), "تجربه\nشرکت کنندگان");
        next(pkg, CommentActivity.class);
        click(root(pkg), "پرداخت کامل\n48 هزار تومان");
        next(pkg, PaymentActivity.class);
        // A full purchase from the package sets payment type 1.
        assertEquals(1, (int) AppInstance.getInstance().getPaymentType());
    }

    @Test
    public void aPackageSoldByStepsListsItsSteps() {
        PackageActivity pkg = open("p2");
        click(root(pkg), "مشاهده\nبخش ها");
        DataListActivity list = next(pkg, DataListActivity.class);
        until(() -> count(list) == 2);
        assertNotNull(text(row(root(list), 0), "بخش رایگان"));
    }

    @Test
    public void buyingWithoutAUserLeadsToSignIn() {
        PackageActivity pkg = open("p1");
        click(root(pkg), "پرداخت کامل\n48 هزار تومان");
        click(dialog(), "ایجاد/ورود به حساب کاربری");
        next(pkg, SignActivity.class);
    }

    @Test
    public void theFavouriteTogglesBothWaysAndRefreshesTheFavouriteList() {
        signIn();
        // Builds the favourites list first, so the test can see that list refresh when the package
        // toggles its favourite.
        AppInstance.getInstance().setSessionListType(DataListActivity.SessionListType.FAVORITE);
        DataListActivity favorites = Robolectric.buildActivity(DataListActivity.class).setup().get();
        PackageActivity pkg = open("p1");
        // Each call flips the favourite. The test waits for the local stats, then the list count,
        // then checks the server flag.
        pkg.setFavorite();
        until(() -> favorite(pkg.category));
        until(() -> count(favorites) == 1);
        assertTrue(serverFavorite());
        pkg.setFavorite();
        until(() -> !favorite(pkg.category));
        until(() -> count(favorites) == 0);
        assertFalse(serverFavorite());
    }
}
