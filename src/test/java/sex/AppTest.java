package sex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.android.volley.RequestQueue;
import com.liulishuo.okdownload.OkDownload;

import backend.Backend;
import sex.instance.UserInstance;
import sex.lib.oracle.Instance;
import sex.model.User;

/**
 * Runs the app under Robolectric against the backend replacement, which starts afresh for each
 * test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startBackend() throws Exception {
        Backend.start();
        // Android starts the manifest's providers with the app; Robolectric leaves that to the test.
        Application app = RuntimeEnvironment.getApplication();
        // Lists the providers declared in the manifest, so each one is started the way Android
        // would start it.
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            // The class named in the manifest; loading it fails the test if that class is absent.
            Class<? extends ContentProvider> type = Class.forName(provider.name).asSubclass(ContentProvider.class);
            if (!FileProvider.class.isAssignableFrom(type))
                Robolectric.setupContentProvider(type, provider.authority);
        }
        // Robolectric's storage has no free space unless it is told; the device has 1 GB free.
        ShadowStatFs.registerStats(app.getFilesDir(), 262144, 262144, 262144);
    }

    /**
     * Ends the test's process state that would outlive it here, where one JVM runs every test: the
     * request queue with what it still has in flight, the local broadcasts' receivers, and the
     * downloader bound to the test's files.
     */
    @After
    public void endProcess() throws Exception {
        // A private static field reached by reflection, so renaming it in Instance breaks this
        // only at run time.
        Field instance = Instance.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object requests = instance.get(null);
        if (requests != null) {
            Field queue = Instance.class.getDeclaredField("queue");
            queue.setAccessible(true);
            RequestQueue running = (RequestQueue) queue.get(requests);
            if (running != null) {
                // Cancels everything in flight before stopping, so no response reaches the next
                // test.
                running.cancelAll(request -> true);
                running.stop();
            }
            // Cleared so the next test does not get this instance.
            instance.set(null, null);
        }
        // The library's private singleton. Clearing it drops every receiver registered on it.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        Field downloads = OkDownload.class.getDeclaredField("singleton");
        downloads.setAccessible(true);
        OkDownload running = (OkDownload) downloads.get(null);
        if (running != null) {
            // Running downloads stop first, so none keeps writing into files the next test uses.
            running.downloadDispatcher().cancelAll();
            downloads.set(null, null);
        }
    }

    public static final String PHONE = "09121234567";

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * A signed-up user, stored as the app stores it after sign-in.
     */
    public static User signIn() {
        // Sign-up returns the token, and the profile fetched with that token is what gets stored.
        String token = Backend.signUp(PHONE, "کاربر آزمون");
        UserInstance.setToken(app(), token);
        // Parsed with the app's own Gson, so the stored user matches what the app itself stores.
        User user = sex.Application.GSON.fromJson(Backend.profile(token), User.class);
        UserInstance.setUser(user, app());
        return user;
    }

    /**
     * The dialog on top, once it shows.
     */
    public static Dialog dialog() {
        // Only the latest dialog is checked, so an older dialog still on show is not seen.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The shown text view whose text contains the given text, or null.
     */
    public static TextView text(View root, String text) {
        return text(root, text, false);
    }

    private static TextView text(View root, String text, boolean whole) {
        // Only shown views match, so invisible text is skipped, and the text is trimmed before
        // comparing.
        if (root instanceof TextView && root.isShown()) {
            String shown = ((TextView) root).getText().toString().trim();
            // text() accepts a partial match and click() needs an exact one, so "صندوق پیام (3)"
            // is found by "صندوق پیام" but not clicked by it.
            if (whole ? shown.equals(text) : shown.contains(text))
                return (TextView) root;
        }
        // Depth first in child order, so the first match in the tree wins.
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text, whole);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * The text field on screen with the given hint, once there is one.
     */
    public static EditText input(View root, String hint) {
        until(() -> onScreen(root, hint) != null);
        // Searches again after waiting, and returns the field on screen at that moment.
        return onScreen(root, hint);
    }

    /**
     * Looks into the current page only, where a pager holds pages.
     */
    private static EditText onScreen(View root, String hint) {
        // String.valueOf turns a null hint into "null", so equals never throws.
        if (root instanceof EditText && hint.equals(String.valueOf(((EditText) root).getHint())) && root.isShown())
            return (EditText) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View child = ((ViewGroup) root).getChildAt(i);
                // The pager keeps other pages as children too, so they are skipped whatever their
                // visibility.
                if (root instanceof ViewPager && child != shown((ViewPager) root))
                    continue;
                EditText found = onScreen(child, hint);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * The row at the position of the first shown list, once it is laid out.
     */
    public static View row(View root, int position) {
        // A holder exists only once the list has laid out that position, and until() waits for it.
        until(() -> recycler(root) != null && recycler(root).findViewHolderForAdapterPosition(position) != null);
        return recycler(root).findViewHolderForAdapterPosition(position).itemView;
    }

    public static RecyclerView recycler(View root) {
        if (root instanceof RecyclerView && root.isShown())
            return (RecyclerView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                RecyclerView found = recycler(((ViewGroup) root).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * The first view of the type in the tree, as a test finds a control with no text of its own.
     */
    public static <T extends View> T first(View root, Class<T> type) {
        // Unlike the other finders, this one has no isShown check, so it can return a hidden view.
        if (type.isInstance(root))
            return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * The views of exactly the type that take a click, in the order they stand in the tree.
     */
    public static <T extends View> List<T> clickables(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // getClass() == type leaves out subclasses, so asking for AppText skips any subclass of
        // it.
        if (root.getClass() == type && root.hasOnClickListeners())
            found.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(clickables(((ViewGroup) root).getChildAt(i), type));
        return found;
    }

    /**
     * The pager's page on show: the child the pager placed at its current item.
     */
    public static View page(ViewPager pager) {
        until(() -> shown(pager) != null);
        return shown(pager);
    }

    private static View shown(ViewPager pager) {
        try {
            // The pager keeps each child's page index in a private layout-params field, read here
            // by reflection.
            Field position = ViewPager.LayoutParams.class.getDeclaredField("position");
            position.setAccessible(true);
            // No child matches until the pager has filled in its current item; page() waits for
            // that.
            for (int i = 0; i < pager.getChildCount(); i++)
                if (position.getInt(pager.getChildAt(i).getLayoutParams()) == pager.getCurrentItem())
                    return pager.getChildAt(i);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return null;
    }

    /**
     * Stores the handshake, as start-up does before any other screen opens.
     */
    public static void handshake() {
        // Read from the backend's seeded handshake with the app's Gson, so screens find the
        // handshake start-up would store.
        UserInstance.setHandshake(sex.Application.GSON.fromJson(Backend.seed.get("handshake"), sex.model.Handshake.class), app());
    }

    public static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /**
     * Clicks the shown text view whose whole text, trimmed, is the given text.
     */
    public static void click(View root, String text) {
        TextView view = text(root, text, true);
        // Fails with the missing text instead of a NullPointerException.
        assertNotNull("no " + text, view);
        view.performClick();
    }

    public static void click(Dialog dialog, String text) {
        click(dialog.getWindow().getDecorView(), text);
    }

    /**
     * Lets the main looper run, as the app's requests come back, until the condition holds.
     */
    public static void until(BooleanSupplier condition) {
        // The 20 s limit is wall time, not looper time.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            // Each turn moves the looper's clock on 100 ms so delayed posts run, and the real
            // sleep lets background threads deliver.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Lets the main looper run for a second while requests in flight come back.
     */
    public static void settle() {
        long end = System.currentTimeMillis() + 1000;
        // One second of wall time, with the looper running throughout.
        until(() -> System.currentTimeMillis() > end);
    }

    /**
     * Waits for the activity to start the screen, and starts it as Android would.
     */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        // Takes the intent off the queue, so a second call waits for the next start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails if the activity started a different screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        assertNotNull(activity);
        return activity;
    }
}
