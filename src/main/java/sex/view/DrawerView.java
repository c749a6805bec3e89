/*
 * Builds a scrollable vertical menu: a coloured header with avatar, name and contact line, then
 * one text entry per action. Each entry's view id is its constant. A click closes the drawer and
 * passes that id to select(), which either starts a screen, broadcasts, or opens the credit
 * dialog. Screens that need a choice, such as the info page, list type or payment, receive it
 * through the shared AppInstance, set just before the redirect. updateUser() rewrites the header,
 * the inbox title and the last entry from context.user, where null means a guest.
 */
package sex.view;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import sex.R;
import sex.activity.AboutActivity;
import sex.activity.DataListActivity;
import sex.activity.DownloadActivity;
import sex.activity.PaymentActivity;
import sex.activity.ProfileActivity;
import sex.activity.SignActivity;
import sex.activity.TicketActivity;
import sex.instance.AppInstance;
import sex.instance.UserInstance;
import sex.lib.BaseActivity;
import sex.lib.BaseView;
import sex.lib.ui.AppPicker;
import sex.lib.ui.AppTextButton;
import sex.lib.ui.params.LinearParams;
import sex.lib.ui.params.RelativeParams;
import sex.lib.ui.text.AppText;
import sex.model.Handshake;
import sex.model.Payment;

/**
 * Side menu of the main screens: the user's avatar, name, and phone or e-mail, and the entries
 * that lead to the other screens. Entries that need a user lead to sign-in without one.
 */
public class DrawerView extends BaseView<BaseActivity> {

    /**
     * These serve both as the entries' view ids and as the keys select() dispatches on, so each
     * must stay distinct.
     */
    public static final int HOME = 52000101;
    public static final int PROFILE = 52000102;
    public static final int FAVORITES = 52000103;
    public static final int TRANSACTIONS = 52000104;
    public static final int CREDIT = 52000105;
    public static final int TICKETS = 52000106;
    public static final int DOWNLOADS = 52000107;
    public static final int ABOUT = 52000108;
    public static final int CALL = 52000109;
    public static final int SHARE = 52000110;
    public static final int LOGOUT = 52000111;

    /**
     * The amounts a credit top-up offers, in toman.
     */
    private static final int[] AMOUNTS = {10000, 20000, 50000, 100000, 200000, 500000};

    /**
     * Kept as fields because updateUser() rewrites them. header() assigns the first three and the
     * constructor assigns tickets and logout.
     */
    private ImageView avatar;
    private AppText name, contact, tickets, logout;

    public DrawerView(BaseActivity context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        setClickable(true);
        ScrollView scrollView = new ScrollView(context);
        scrollView.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT));
        LinearLayout menu = new LinearLayout(context);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        menu.addView(header());
        menu.addView(entry(HOME, "صفحه اصلی"));
        menu.addView(entry(PROFILE, "\u0648\u06cc\u0631\u0627\u06cc\u0634 \u067e\u0631\u0648\u0641\u0627\u06cc\u0644"));
        menu.addView(entry(FAVORITES, "مورد علاقه های من"));
        menu.addView(entry(TRANSACTIONS, "تراکنش های من"));
        menu.addView(entry(CREDIT, "افزایش اعتبار"));
        // Held in a field, unlike most entries, because its title gains the unread count.
        tickets = entry(TICKETS, "صندوق پیام");
        menu.addView(tickets);
        menu.addView(entry(DOWNLOADS, "جلسات ذخیره شده"));
        menu.addView(entry(ABOUT, "\u062f\u0631\u0628\u0627\u0631\u0647 \u0645\u0627"));
        menu.addView(entry(CALL, "\u0627\u0631\u062a\u0628\u0627\u0637 \u0628\u0627 \u0645\u0627"));
        menu.addView(entry(SHARE, "معرفی به دوستان"));
        // Starts blank; updateUser() gives it sign-in or sign-out text. For a guest, select()
        // sends this id to sign-in before reaching the logout case.
        logout = entry(LOGOUT, "");
        menu.addView(logout);
        scrollView.addView(menu);
        addView(scrollView);
        // Must run last: it writes to avatar, name, contact, tickets and logout, which are only
        // set once the header and entries above exist.
        updateUser();
    }

    /**
     * Assigns the avatar, name and contact fields that updateUser() fills. The avatar is a square
     * one toolbar height wide.
     */
    private View header() {
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setGravity(Gravity.CENTER_HORIZONTAL);
        header.setBackgroundResource(R.color.colorPrimary);
        header.setPadding(0, margin, 0, margin);
        avatar = new ImageView(context);
        avatar.setLayoutParams(LinearParams.get(toolbar_size, toolbar_size, Gravity.CENTER_HORIZONTAL));
        header.addView(avatar);
        name = text(16, Color.WHITE);
        header.addView(name);
        contact = text(13, Color.WHITE);
        header.addView(contact);
        return header;
    }

    /**
     * Header text line: full width, centred, with a small top margin and the side margins; size is
     * in dp.
     */
    private AppText text(int size, int color) {
        AppText text = new AppText(context);
        text.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{margin, small, margin, 0}));
        text.setGravity(Gravity.CENTER);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        text.setTextColor(color);
        return text;
    }

    /**
     * Entries are three quarters of a toolbar high, for example 56 px gives 56 * 3 / 4 = 42 px.
     * The id is captured for the click listener.
     */
    private AppText entry(final int id, String title) {
        AppText entry = new AppText(context);
        entry.setId(id);
        entry.setLayoutParams(LinearParams.get(MATCH_PARENT, toolbar_size * 3 / 4));
        entry.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        entry.setPadding(margin, 0, margin, 0);
        entry.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        entry.setTextColor(Color.DKGRAY);
        entry.setText(title);
        entry.setBackgroundResource(selectableBackground());
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every entry closes the drawer first, including those that only open a dialog.
                close();
                select(id);
            }
        });
        return entry;
    }

    private void close() {
        // Does nothing when the view is not placed directly in a DrawerLayout.
        if (getParent() instanceof DrawerLayout)
            ((DrawerLayout) getParent()).closeDrawer(this);
    }

    /**
     * The order of checks sets who may use what. Home, downloads, about and call work for a guest.
     * Any other id with no user goes to sign-in, and the switch below runs only for a signed-in
     * user.
     */
    private void select(int id) {
        if (id == HOME) {
            // Home starts no screen; it only sends the local UPDATE_HOME broadcast.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BaseActivity.UPDATE_HOME));
            return;
        }
        if (id == DOWNLOADS) {
            context.redirect(DownloadActivity.class);
            return;
        }
        if (id == ABOUT || id == CALL) {
            // Both entries open AboutActivity; the chosen page travels through AppInstance, set
            // before the redirect.
            AppInstance.getInstance().setInfoType(id == ABOUT ? AboutActivity.Type.ABOUT : AboutActivity.Type.CALL);
            context.redirect(AboutActivity.class);
            return;
        }
        if (context.user == null) {
            context.redirect(SignActivity.class);
            return;
        }
        switch (id) {
            case PROFILE:
                context.redirect(ProfileActivity.class);
                break;
            case FAVORITES:
                // Favorites and transactions share DataListActivity; the list type is set on
                // AppInstance before the redirect.
                AppInstance.getInstance().setSessionListType(DataListActivity.SessionListType.FAVORITE);
                context.redirect(DataListActivity.class);
                break;
            case TRANSACTIONS:
                AppInstance.getInstance().setSessionListType(DataListActivity.SessionListType.TRANSACTIONS);
                context.redirect(DataListActivity.class);
                break;
            case CREDIT:
                credit();
                break;
            case TICKETS:
                context.redirect(TicketActivity.class);
                break;
            case SHARE:
                Handshake handshake = UserInstance.getHandshake(context);
                // A missing handshake or share text becomes an empty prefix, so only the share id
                // is sent. For example, a share text "Join: " with id "abc" gives "Join: abc".
                context.intentShare((handshake != null && handshake.getShare_text() != null ? handshake.getShare_text() : "") + context.user.getUser_share_id());
                break;
            case LOGOUT:
                context.logout();
                break;
        }
    }

    /**
     * Asks for the amount of a credit top-up, then opens the payment for it.
     */
    private void credit() {
        final Dialog dialog = new Dialog(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // labels runs parallel to AMOUNTS, so a picker index selects both the amount and its text.
        final String[] labels = new String[AMOUNTS.length];
        for (int i = 0; i < AMOUNTS.length; i++)
            labels[i] = context.formatPrice(AMOUNTS[i]) + " تومان";
        final AppPicker picker = new AppPicker(context);
        // The picker's value is an index, 0 to AMOUNTS.length - 1 (0 to 5). The labels are shown
        // in place of those numbers.
        picker.setMinValue(0);
        picker.setMaxValue(AMOUNTS.length - 1);
        picker.setDisplayedValues(labels);
        layout.addView(picker);
        AppTextButton pay = new AppTextButton(context);
        pay.setLayoutParams(LinearParams.get(MATCH_PARENT, toolbar_size));
        pay.setText("افزایش اعتبار");
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first. The payment is then built from the same index, for
                // example index 2 gives 50000. Its type and payment go onto AppInstance before
                // PaymentActivity is started.
                dialog.dismiss();
                Payment payment = new Payment();
                payment.setPayment_amount((double) AMOUNTS[picker.getValue()]);
                payment.setPayment_description("افزایش اعتبار به مبلغ " + labels[picker.getValue()]);
                AppInstance.getInstance().setPaymentType(Payment.TYPE_CHARGE);
                AppInstance.getInstance().setPayment(payment);
                context.redirect(PaymentActivity.class);
            }
        });
        layout.addView(pay);
        dialog.setContentView(layout);
        context.show(dialog);
    }

    @Override
    public void updateUser() {
        if (context.user == null) {
            name.setText("کاربر مهمان");
            contact.setText("");
            avatar.setImageResource(R.mipmap.avatar_sample);
            tickets.setText("صندوق پیام");
            logout.setText("ورود / ثبت نام");
            return;
        }
        name.setText(context.user.getUsername());
        // The phone is preferred; the e-mail shows only when the phone is null.
        contact.setText(context.user.getPhone() != null ? context.user.getPhone() : context.user.getEmail());
        // The sample avatar serves as the placeholder, the same image a guest sees.
        context.loadImage(context.user.getUser_avatar(), avatar, R.mipmap.avatar_sample);
        Integer unread = context.user.getUnreadTickets();
        // With 3 unread, the inbox title is followed by " (3)". Null or 0 leaves the plain title.
        tickets.setText(unread != null && unread > 0 ? "صندوق پیام (" + unread + ")" : "صندوق پیام");
        logout.setText("خروج از حساب");
    }
}
