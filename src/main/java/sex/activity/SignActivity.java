/*
 * Runs a two-step sign-in. register or login sends an identity, treated as an email when
 * isValidEmail accepts it and as a phone number otherwise. On success the SignView switches to its
 * VERIFY page. verify then sends the code with the same identity; once it is accepted, fetchUser
 * loads the user, stores it through UserInstance and finishes with RESULT_OK. identity and name
 * are kept between steps, so verify and resendSms depend on a prior register or login call.
 */
package sex.activity;

import android.view.View;

import java.security.MessageDigest;

import sex.instance.UserInstance;
import sex.lib.BaseActivity;
import sex.lib.oracle.interfaces.ResultInterface;
import sex.model.Auth;
import sex.model.User;
import sex.view.SignView;

public class SignActivity extends BaseActivity {

    private SignView signView;
    /**
     * Records whether the last register or login identity was an email; verify classifies the
     * identity again instead of reading this field.
     */
    public boolean isEmail;
    private String identity;
    private String name;

    @Override
    public void onCreate() {
        setContentView();
    }

    @Override
    public View createViewObject() {
        return signView = new SignView(this);
    }

    public void register(final String phoneNumber, final String name) {
        Auth request = new Auth();
        request.setUsername(name);
        if (isValidEmail(phoneNumber)) {
            request.setEmail(phoneNumber);
            isEmail = true;
        } else {
            request.setPhone(phoneNumber);
            isEmail = false;
        }
        // Remembered for verify and resendSms; the name is used only when a registration is
        // resent.
        identity = phoneNumber;
        this.name = name;
        oracle().register(new ResultInterface() {
            @Override
            public void onBefore() {
                signView.setRefreshing(true);
            }

            @Override
            public void onResult(String response) {
                signView.setRefreshing(false);
                // Marks the view as being in the registration flow; resendSms takes the same flag
                // to choose between register and login.
                signView.isRegister = true;
                Auth auth = GSON.fromJson(response, Auth.class);
                // The VERIFY page opens even when the response carries no data; fillCode runs only
                // when data is present.
                signView.changePage(SignView.Page.VERIFY);
                if (auth != null && auth.getData() != null) {
                    signView.fillCode(auth);
                }
            }

            @Override
            public void onError(String error) {
                signView.setRefreshing(false);
                showError(this, error);
            }

            @Override
            public void onConnection() {
                signView.setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                register(phoneNumber, name);
            }
        }, request);
    }

    /**
     * Returns the MD5 digest as lowercase hex with two characters per byte. Each byte is masked to
     * 0–255 and ORed with 0x100, so the hex string always has three digits, and substring(1, 3)
     * drops the leading 1. For example, byte 0x0A becomes 0x10A, which gives "10a" and then "0a".
     * The input is encoded with the platform's default charset.
     */
    private String MD5(String string) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] array = md.digest(string.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte anArray : array) {
                sb.append(Integer.toHexString((anArray & 0xFF) | 0x100).
                        substring(1, 3));
            }
            return sb.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Reached only when the digest throws, for example if the algorithm is unavailable;
        // callers then get null.
        return null;
    }

    public void login(final String phoneNumber) {
        Auth request = new Auth();
        if (isValidEmail(phoneNumber)) {
            request.setEmail(phoneNumber);
            isEmail = true;
        } else {
            request.setPhone(phoneNumber);
            isEmail = false;
        }
        // Unlike register, login leaves the stored name untouched, so a later registration resend
        // would reuse the previous name.
        identity = phoneNumber;
        oracle().login(new ResultInterface() {
            @Override
            public void onBefore() {
                signView.setRefreshing(true);
            }

            @Override
            public void onResult(String response) {
                signView.setRefreshing(false);
                // Marks the login flow, so a resend from the view calls login rather than
                // register.
                signView.isRegister = false;
                Auth auth = GSON.fromJson(response, Auth.class);
                signView.changePage(SignView.Page.VERIFY);
                if (auth != null && auth.getData() != null) {
                    signView.fillCode(auth);
                }
            }

            @Override
            public void onError(String error) {
                signView.setRefreshing(false);
                showError(this, error);
            }

            @Override
            public void onConnection() {
                signView.setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                login(phoneNumber);
            }
        }, request);
    }

    public void verify(final String smsCode) {
        Auth request = new Auth();
        request.setCaptcha(smsCode);
        // Classifies the stored identity again; for the same string this matches the isEmail value
        // set by register or login.
        if (isValidEmail(identity)) {
            request.setEmail(identity);
        } else {
            request.setPhone(identity);
        }
        oracle().verify(new ResultInterface() {
            @Override
            public void onBefore() {
                signView.setRefreshing(true);
            }

            @Override
            public void onResult(String response) {
                // The verify response is not parsed; success alone moves on to loading the user,
                // and the refresh indicator stays on through fetchUser.
                fetchUser();
            }

            @Override
            public void onError(String error) {
                signView.setRefreshing(false);
                showError(this, error);
            }

            @Override
            public void onConnection() {
                signView.setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                verify(smsCode);
            }
        }, request);
    }

    private void fetchUser() {
        oracle().getUser(new ResultInterface() {
            @Override
            public void onBefore() {
                signView.setRefreshing(true);
            }

            @Override
            public void onResult(String response) {
                User user = GSON.fromJson(response, User.class);
                // A null user or missing data still returns RESULT_OK and closes the screen
                // without storing anything.
                if (user != null && user.getData() != null) {
                    UserInstance.setUser(user.getData(), context);
                }
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(String error) {
                signView.setRefreshing(false);
                showError(this, error);
            }

            @Override
            public void onConnection() {
                signView.setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                fetchUser();
            }
        });
    }

    /**
     * Repeats the original request with the stored identity, and with the stored name for
     * registration.
     */
    public void resendSms(boolean isRegister) {
        if (isRegister) {
            register(identity, name);
        } else {
            login(identity);
        }
    }
}
