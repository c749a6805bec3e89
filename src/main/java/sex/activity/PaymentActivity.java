/*
 * Runs a payment whose kind comes from AppInstance.getPaymentType. Type 0 immediately pays the
 * amount of a stored Payment. Type 1 first loads the purchasable item for the chosen content, and
 * purchase is called later. createPayment either opens a returned payment URL in the browser or,
 * when no URL comes back, treats the payment as taken from credit. The browser outcome returns
 * through onNewIntent as a URI with the app's own scheme, and its host decides success. Every
 * success shows a message, then refetches the user, saves it and broadcasts UPDATE_USER.
 */
package sex.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import sex.instance.AppInstance;
import sex.instance.UserInstance;
import sex.lib.BaseActivity;
import sex.lib.oracle.interfaces.ResultInterface;
import sex.model.Content;
import sex.model.ContentItem;
import sex.model.Payment;
import sex.model.PaymentItem;
import sex.model.User;
import sex.view.PaymentView;

public class PaymentActivity extends BaseActivity {

    /* Views */

    private PaymentView paymentView;

    /* Instances Model*/

    private Content content;
    public Payment payment;

    public Content root;
    /**
     * Only 0 and 1 get special handling in onCreate and purchase.
     */
    public Integer paymentType;

    /* Override Methods */

    @Override
    public void onCreate () {
        paymentType = AppInstance.getInstance().getPaymentType();
        // A missing payment type or no stored user closes the screen at once.
        if(paymentType == null || UserInstance.isEmpty(context))
            finish();
        else {
            if(paymentType == 0) {
                payment = AppInstance.getInstance().getPayment();
                if(payment == null)
                    finish();
                else {
                    setContentView();
                    purchase();
                }
            }
            else {
                content = AppInstance.getInstance().getContent();
                if(content == null)
                    finish();
                else {
                    setContentView();
                    // For types other than 0 and 1, the view is shown but no request is made.
                    if(paymentType == 1)
                        getPurchasable();
                }
            }
        }
    }

    @Override
    public View createViewObject () {
        return paymentView = new PaymentView(this);
    }

    private void getPurchasable () {
        ResultInterface callback = new ResultInterface() {
            @Override
            public void onResult (String result) {
                // root holds the purchasable item. purchase with type 1 reads root's content_id,
                // so it has to run after this succeeds.
                root = GSON.fromJson(result, ContentItem.class).getData();
                paymentView.setRefreshing(false);
                paymentView.fetch();
            }

            @Override
            public void onBefore () {
                paymentView.setRefreshing(true);
            }

            @Override
            public void onError (String message) {
                paymentView.setRefreshing(false);
                showError(this, message);
            }

            @Override
            public void onConnection () {
                paymentView.setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry () {
                getPurchasable();
            }
        };

        Content filter = new Content();
        filter.setContent_id(content.getContent_id());
        oracle().getPurchasable(callback, filter);
    }

    public void purchase () {
        Payment filter = new Payment();
        filter.setPayment_type(paymentType);
        // Type 0 sends only the amount. Type 1 sends root's id, with payment_mode 1 when the
        // view's compat box exists and is checked and 0 otherwise. Any other type sends just the
        // payment type.
        switch (paymentType) {
            case 0: {
                filter.setPayment_amount(payment.getPayment_amount());
                break;
            }
            case 1: {
                filter.setContent_id(root.getContent_id());
                filter.setPayment_mode(paymentView.compat != null && paymentView.compat.isChecked() ? 1 : 0);
                break;
            }
        }
        context.oracle().createPayment(new ResultInterface() {
            @Override
            public void onResult (String result) {
                paymentView.setRefreshing(false);
                PaymentItem data = GSON.fromJson(result, PaymentItem.class);
                // A response without a payment URL counts as paid from existing credit. In that
                // case showSuccess(true) runs instead of opening the browser.
                if(data == null || data.getData() == null || data.getData().getPayment_url() == null)
                    showSuccess(true);
                else
                    intentBrowse(data.getData().getPayment_url());
            }

            @Override
            public void onBefore () {
                paymentView.setRefreshing(true);
            }

            @Override
            public void onError (String message) {
                paymentView.setRefreshing(false);
                context.showError(this, message);
            }

            @Override
            public void onConnection () {
                paymentView.setRefreshing(false);
                context.showConnection(this);
            }

            @Override
            public void onRetry () {
                purchase();
            }

        }, filter);
    }

    private void fetchUser () {
        ResultInterface callback = new ResultInterface() {
            @Override
            public void onResult (String result) {
                paymentView.setRefreshing(false);
                User data = GSON.fromJson(result, User.class);
                // An empty user body goes to onError with a null message, which gives the same
                // error prompt and retry.
                if(data == null || data.getData() == null)
                    onError(null);
                else {
                    UserInstance.setUser(data.getData(), context);
                    // The refreshed user is saved first, then UPDATE_USER is broadcast so other
                    // screens can pick it up.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(UPDATE_USER));
                }
            }

            @Override
            public void onBefore () {
                paymentView.setRefreshing(true);
            }

            @Override
            public void onError (String message) {
                paymentView.setRefreshing(false);
                showError(this, message);
            }

            @Override
            public void onConnection () {
                paymentView.setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry () {
                fetchUser();
            }
        };
        oracle().getUser(callback);
    }

    /**
     * The message depends on payment type and source. Type 0 reports that credit was added. Other
     * types report a payment from credit when fromCredit is true, and a plain successful payment
     * otherwise. Every branch then reloads the user.
     */
    public void showSuccess (boolean fromCredit) {
        if(paymentType == 0)
            paymentView.setText("اعتبار شما با موفقیت افزایش یافت.", true);
        else {
            if(fromCredit)
                paymentView.setText("پرداخت شما با موفقیت از اعتبار انجام شد.", true);
            else
                paymentView.setText("پرداخت شما موفقیت آمیز بود.", true);
        }
        fetchUser();
    }

    @Override
    protected void onNewIntent (Intent intent) {
        super.onNewIntent(intent);
        if(intent == null) return;
        try {
            Uri data = intent.getData();
            // Only URIs with the app's own scheme are handled, and only once the view exists. Host
            // "success" calls showSuccess(false). Any other host, or none, shows the failure text
            // and leaves the user as it is.
            if(data != null && data.getScheme() != null && data.getScheme().equals("mindandlove") && paymentView != null) {
                if(data.getHost() != null && data.getHost().equals("success"))
                    showSuccess(false);
                else
                    paymentView.setText("متاسفانه پرداخت شما موفقیت آمیز نبود.", false);
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
