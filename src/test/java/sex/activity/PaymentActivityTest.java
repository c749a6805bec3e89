/*
 * Tests payment for a content bought through PaymentActivity and for a credit top-up from the
 * drawer. The tests cover paying from credit, following the gateway link opened in the browser,
 * the success and failure deep links, a refused payment, and the transactions list. buy() returns
 * the controller so tests can deliver new intents. gateway() waits for the browser intent and
 * returns the payment id that Backend.markPaid takes.
 */
package sex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.NumberPicker;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;
import sex.AppTest;
import sex.instance.AppInstance;
import sex.instance.UserInstance;
import sex.model.Content;
import sex.view.DrawerView;

public class PaymentActivityTest extends AppTest {

    /**
     * Sets the content and payment type 1 in AppInstance before the build, because the activity
     * starts the payment as it sets up.
     */
    private static ActivityController<PaymentActivity> buy(String id) {
        Content content = new Content();
        content.setContent_id(id);
        AppInstance.getInstance().setContent(content);
        AppInstance.getInstance().setPaymentType(1);
        return Robolectric.buildActivity(PaymentActivity.class).setup();
    }

    private static JsonObject me() {
        return Backend.user(PHONE);
    }

    private static boolean bought(String id) {
        // Looks for the quoted id as a substring of the purchases JSON text.
        return me().getAsJsonArray("purchases").toString().contains("\"" + id + "\"");
    }

    /**
     * The gateway's link that the payment opened in the browser.
     */
    private static String gateway(PaymentActivity payment) {
        // The browser intent is started asynchronously, so the test polls with peek before taking
        // it. The link's last path segment is the payment id.
        until(() -> shadowOf(payment).peekNextStartedActivity() != null);
        Intent browse = shadowOf(payment).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        return browse.getData().getLastPathSegment();
    }

    @Test
    public void buyingFromCreditShowsSuccessRefreshesTheUserAndOpensTheContent() {
        signIn();
        // With 50000 credit and 2000 left after buying, the purchase takes 48000, matching the
        // package's full-payment label.
        me().addProperty("credit", 50000);
        me().addProperty("username", "نام تازه");
        PaymentActivity payment = buy("e1").get();
        until(() -> text(root(payment), "پرداخت شما با موفقیت از اعتبار انجام شد.") != null);
        // Buying e1 records the purchase of p1, its parent package.
        assertTrue(bought("p1"));
        assertEquals(2000, me().get("credit").getAsInt());
        until(() -> UserInstance.getUser(app()).getUsername().equals("نام تازه"));
        assertTrue(PackageActivityTest.accessible("p1"));
    }

    @Test
    public void theGatewaysSuccessLinkShowsSuccessOncePaid() {
        signIn();
        ActivityController<PaymentActivity> controller = buy("e1");
        String id = gateway(controller.get());
        assertFalse(bought("p1"));
        // The payment is marked paid on the backend before the success link arrives, and p1 counts
        // as bought only after the link.
        Backend.markPaid(id);
        // newIntent delivers the deep link as the browser's return to the app would.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mindandlove://success")));
        assertNotNull(text(root(controller.get()), "پرداخت شما موفقیت آمیز بود."));
        assertTrue(bought("p1"));
    }

    @Test
    public void theGatewaysFailureLinkShowsFailure() {
        signIn();
        ActivityController<PaymentActivity> controller = buy("e7");
        gateway(controller.get());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mindandlove://failure")));
        assertNotNull(text(root(controller.get()), "متاسفانه پرداخت شما موفقیت آمیز نبود."));
        // On the failure link nothing is bought.
        assertFalse(bought("s2b"));
    }

    @Test
    public void withoutAUserThePaymentCloses() {
        assertTrue(buy("e1").get().isFinishing());
    }

    @Test
    public void aRefusedPaymentShowsTheServersMessage() {
        signIn();
        Backend.refusals.put("payment/create", "درگاه در دسترس نیست");
        buy("e1");
        assertNotNull(text(dialog().getWindow().getDecorView(), "درگاه در دسترس نیست"));
    }

    @Test
    public void aTopUpFromTheDrawerAddsTheAmountPickedOncePaidAndIsListedApartFromAnUnpaidPurchase() {
        signIn();
        // First leaves an unpaid purchase, so the transactions list later holds two rows.
        gateway(buy("e7").get());
        MainActivity main = next(Robolectric.buildActivity(LaunchActivity.class).setup().get(), MainActivity.class);
        root(main).findViewById(DrawerView.CREDIT).performClick();
        android.view.View picker = dialog().getWindow().getDecorView();
        // Picking index 2 must lead, once paid, to a credit of 50000.
        first(picker, NumberPicker.class).setValue(2);
        click(picker, "افزایش اعتبار");
        PaymentActivity payment = next(main, PaymentActivity.class);
        // A top-up sets payment type 0, where a purchase sets 1.
        assertEquals(0, (int) payment.paymentType);
        Backend.markPaid(gateway(payment));
        assertEquals(50000, me().get("credit").getAsInt());
        root(main).findViewById(DrawerView.TRANSACTIONS).performClick();
        DataListActivity list = next(main, DataListActivity.class);
        // Row 0 is the paid top-up marked successful; row 1 is the earlier unpaid purchase marked
        // failed.
        assertNotNull(text(row(root(list), 0), "افزایش اعتبار"));
        assertNotNull(text(row(root(list), 0), "موفق"));
        assertNull(text(row(root(list), 0), "ناموفق"));
        assertNotNull(text(row(root(list), 1), "ناموفق"));
    }
}
