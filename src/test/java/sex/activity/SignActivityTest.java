/*
 * Tests sign up, sign in and sign out: the phone and email forms, the four-digit code page, its
 * resend wait, filling the code from an SMS, the field checks, exit on back and a logout answer
 * that wipes the user. Tests type into fields found by their hints and click buttons by label,
 * then wait for the code page to fill or the activity to finish. Flows that start at
 * LaunchActivity pass the finished screen's result back to it by hand and expect the next screen
 * it opens.
 */
package sex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import backend.Backend;
import sex.AppTest;
import sex.instance.UserInstance;
import sex.lib.Lang;
import sex.lib.util.SmsReceiverTool;
import sex.view.DrawerView;

public class SignActivityTest extends AppTest {

    /**
     * Hint texts used to find the inputs; CODE is the hint of the code field.
     */
    private static final String NAME = "نام و نام خانوادگی", PHONE_HINT = "شماره موبایل", EMAIL = "ایمیل", CODE = "__   __   __   __";

    private static SignActivity sign() {
        return Robolectric.buildActivity(SignActivity.class).setup().get();
    }

    private static EditText code(SignActivity sign) {
        return input(root(sign), CODE);
    }

    @Test
    public void signUpStoresTheUserAndStartUpGoesOnToHome() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        SignActivity sign = next(launch, SignActivity.class);
        input(root(sign), NAME).setText("کاربر تازه");
        input(root(sign), PHONE_HINT).setText(PHONE);
        click(root(sign), "ثبت نام");
        // The code field reaches four characters without any typing, which shows the code arrived
        // and the app filled it in.
        until(() -> code(sign).getText().length() == 4);
        click(root(sign), "نهایی سازی");
        until(sign::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(sign).getResultCode());
        assertNotNull(UserInstance.getToken(app()));
        assertEquals(PHONE, UserInstance.getUser(app()).getPhone());
        // Robolectric does not pass results between activities on its own, so the sign-up result
        // is given to the launcher, which must then open MainActivity.
        shadowOf(launch).receiveResult(new Intent(launch, SignActivity.class), Activity.RESULT_OK, null);
        next(launch, MainActivity.class);
    }

    @Test
    public void signInWithEmailTakesAResentCode() {
        // Backend.signUp registers the email account before the screen opens, so sign-in finds an
        // account.
        Backend.signUp("user@example.com", "کاربر ایمیلی");
        SignActivity sign = sign();
        click(root(sign), "حساب کاربری دارم، وارد حسابم میشوم");
        click(root(sign), "ورود با ایمیل");
        input(root(sign), EMAIL).setText("user@example.com");
        click(root(sign), "ورود به حساب کاربری");
        until(() -> code(sign).getText().length() == 4);
        String first = code(sign).getText().toString();
        // Advancing the main looper by 61 seconds runs out the wait before the resend button acts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        click(root(sign), "ارسال مجدد کد تایید");
        // The new code must differ from the first one and match the code the backend now holds for
        // the email.
        until(() -> !code(sign).getText().toString().equals(first) && code(sign).getText().toString().equals(Backend.codes.get("user@example.com").get("code").getAsString()));
        click(root(sign), "نهایی سازی");
        until(sign::isFinishing);
        assertEquals("کاربر ایمیلی", UserInstance.getUser(app()).getUsername());
    }

    @Test
    public void theChecksAnswerWithTheirMessagesAndSendNothing() {
        SignActivity sign = sign();
        input(root(sign), NAME).setText("نام");
        input(root(sign), PHONE_HINT).setText(PHONE);
        click(root(sign), "ثبت نام");
        // The name typed above has three letters, one short of the four in the rule.
        assertEquals("حداقل نام و نام خانوادگی 4 حرف میباشد.", input(root(sign), NAME).getError().toString());
        input(root(sign), NAME).setText("نام کامل");
        // "0912" has 4 digits where the rule needs 11.
        input(root(sign), PHONE_HINT).setText("0912");
        click(root(sign), "ثبت نام");
        assertEquals("شماره موبایل خود را به صورت 11 رقمی وارد نمایید.", input(root(sign), PHONE_HINT).getError().toString());
        click(root(sign), "ثبت نام با ایمیل");
        input(root(sign), EMAIL).setText("not-an-email");
        click(root(sign), "ثبت نام");
        assertEquals("ایمیل وارد شده معتبر نمیباشد.", input(root(sign), EMAIL).getError().toString());
        input(root(sign), NAME).setText("");
        // The name is cleared after switching to the email form, which shows the name check still
        // applies there.
        click(root(sign), "ثبت نام");
        assertEquals("حداقل نام و نام خانوادگی 4 حرف میباشد.", input(root(sign), NAME).getError().toString());
    }

    @Test
    public void aWrongCodeShowsTheServersMessage() {
        SignActivity sign = sign();
        input(root(sign), NAME).setText("کاربر تازه");
        input(root(sign), PHONE_HINT).setText(PHONE);
        click(root(sign), "ثبت نام");
        until(() -> code(sign).getText().length() == 4);
        String right = code(sign).getText().toString();
        // Picks a code that always differs from the right one.
        code(sign).setText(right.equals("0000") ? "1111" : "0000");
        click(root(sign), "نهایی سازی");
        assertNotNull(text(dialog().getWindow().getDecorView(), "کد وارد شده صحیح نیست"));
        // A rejected code leaves no user stored.
        assertNull(UserInstance.getUser(app()));
    }

    @Test
    public void aCodeFromAnSmsFillsTheCodePage() {
        SignActivity sign = sign();
        input(root(sign), NAME).setText("کاربر تازه");
        input(root(sign), PHONE_HINT).setText(PHONE);
        click(root(sign), "ثبت نام");
        until(() -> code(sign).getText().length() == 4);
        code(sign).setText("");
        // The SMS text "4321 " has a trailing space, and the field must end up holding only
        // "4321".
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent(SmsReceiverTool.SMS_UPDATE).putExtra(SmsReceiverTool.SMS_UPDATE, "4321 "));
        until(() -> code(sign).getText().toString().equals("4321"));
    }

    @Test
    public void backOnSignInOffersExitWhoseActionCloses() {
        SignActivity sign = sign();
        // Back on the first page puts an exit prompt into sign.system instead of leaving at once,
        // and its accept action finishes the activity.
        sign.onBackPressed();
        until(() -> text(sign.system, Lang.EXIT.toString()) != null);
        click(sign.system, Lang.EXIT_ACCEPT.toString());
        assertTrue(sign.isFinishing());
    }

    @Test
    public void signOutFromTheDrawerWipesTheUserAndLeadsBackToSignIn() {
        signIn();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        MainActivity main = next(launch, MainActivity.class);
        root(main).findViewById(DrawerView.LOGOUT).performClick();
        assertNull(UserInstance.getUser(app()));
        assertNull(UserInstance.getToken(app()));
        until(main::isFinishing);
        // MainActivity's result after logout is passed to the launcher, which must then open
        // SignActivity again.
        shadowOf(launch).receiveResult(new Intent(launch, MainActivity.class), shadowOf(main).getResultCode(), null);
        next(launch, SignActivity.class);
    }

    @Test
    public void aLogoutAnswerToAnyRequestWipesTheUser() {
        signIn();
        MainActivity main = next(Robolectric.buildActivity(LaunchActivity.class).setup().get(), MainActivity.class);
        until(() -> !main.categories.isEmpty());
        // With the user list cleared, the backend no longer knows the token, so the next request
        // gets a logout answer.
        Backend.users.clear();
        main.sendRequest();
        until(main::isFinishing);
        assertNull(UserInstance.getUser(app()));
        // The screen finishes with BaseActivity.RESULT_EXIT after clearing the stored user.
        assertEquals(sex.lib.BaseActivity.RESULT_EXIT, shadowOf(main).getResultCode());
    }
}
