/*
 * Stores the current user, handshake, push token, auth token and a few flags as entries in the
 * shared preferences returned by BaseActivity.db. Objects are serialized to JSON with the app-wide
 * Gson. Each getter returns null, false or 0 when its key is absent, and each setter writes
 * asynchronously with apply. Saving a user also reinitialises LockInstance.
 */
package sex.instance;

import android.content.Context;

import com.google.gson.Gson;

import sex.Application;
import sex.lib.BaseActivity;
import sex.lib.model.FirebaseToken;
import sex.model.Handshake;
import sex.model.User;

public class UserInstance {
    /**
     * Preference keys. BaseActivity.logout clears the whole store, so it removes all of them.
     */
    private static final String USER = "_USER_";
    private static final String SUBSCRIBE = "_SUBSCRIBE_";
    private static final String HANDSHAKE = "_HANDSHAKE_";
    private static final String TOKEN = "_TOKEN_";
    private static final String PIN = "_PIN_";
    private static final String AUTH_PUSH = "_AUTH_PUSH_";
    private static final String RATE = "_RATE_";
    public static final Gson GSON = Application.GSON;

    public static void setHandshake(Handshake data, Context context) {
        BaseActivity.db(context).edit().putString(HANDSHAKE, GSON.toJson(data)).apply();
    }

    public static Handshake getHandshake(Context context) {
        String result = BaseActivity.db(context).getString(HANDSHAKE, null);
        // An absent key gives null. The JSON is parsed on every call, so each call builds a new
        // object.
        if (result != null)
            return GSON.fromJson(result, Handshake.class);
        return null;
    }

    public static void setUser(User data, Context context) {
        BaseActivity.db(context).edit().putString(USER, GSON.toJson(data)).apply();
        // LockInstance is reinitialised each time a user is saved, after the write has been
        // queued.
        LockInstance.init(context);
    }

    public static User getUser(Context context) {
        String result = BaseActivity.db(context).getString(USER, null);
        if (result != null)
            return GSON.fromJson(result, User.class);
        return null;
    }

    public static void setToken(Context context, String token) {
        BaseActivity.db(context).edit().putString(TOKEN, token).apply();
    }

    public static String getToken(Context context) {
        return BaseActivity.db(context).getString(TOKEN, null);
    }

    public static void subscribe(Context context) {
        // Only ever set to true; it goes back to false only when logout clears the whole store.
        BaseActivity.db(context).edit().putBoolean(SUBSCRIBE, true).apply();
    }

    public static boolean isSubscribed(Context context) {
        return BaseActivity.db(context).getBoolean(SUBSCRIBE, false);
    }


    public static void setPushToken(Context context, FirebaseToken token) {
        BaseActivity.db(context).edit().putString(AUTH_PUSH, GSON.toJson(token)).apply();
    }

    public static FirebaseToken getPushToken(Context context) {
        String result = BaseActivity.db(context).getString(AUTH_PUSH, null);
        if (result != null)
            return GSON.fromJson(result, FirebaseToken.class);
        return null;
    }

    /**
     * True when no user is stored.
     */
    public static boolean isEmpty(Context context) {
        return getUser(context) == null;
    }

    public static long getLastPinTime(Context context) {
        // Returns 0 when no time has been saved.
        return BaseActivity.db(context).getLong(PIN, 0);
    }

    public static void setLastPinTime(Context context, long time) {
        BaseActivity.db(context).edit().putLong(PIN, time).apply();
    }

    public static boolean isRated(BaseActivity activity) {
        // Takes an activity but reads the same store as the Context-based methods.
        return BaseActivity.db(activity).getBoolean(RATE, false);
    }

    public static void setRated(BaseActivity activity) {
        BaseActivity.db(activity).edit().putBoolean(RATE, true).apply();
    }
}
