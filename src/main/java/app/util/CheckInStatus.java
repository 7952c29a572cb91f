/*
 * Stores and reads small settings in two SharedPreferences files. "appConfigs" holds
 * installation-wide flags and the installation id, and "userPreferences" holds the authorization
 * value and the PG id and name. The generic getters and setters take a key name, and the named
 * accessors below them only fix the key and the file. Readers fall back to false or an empty
 * string when a key is absent, so a missing value and an empty one look the same. Writers go
 * through apply(), which updates the in-memory copy at once and writes to disk in the background.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.keys.AppPreferenceKey;
import app.keys.ExtraKey;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public abstract class CheckInStatus {

    /**
     * Creates a fresh random UUID and overwrites any stored one, so each call replaces the id
     * later returned by getInstallationId.
     */
    public static void initInstallationId(Context context) {
        String userInstallationId = UUID.randomUUID().toString();
        setAppConfig(context, AppPreferenceKey.INSTALLATION_ID.get(), userInstallationId);
    }

    public static boolean getAppConfigBoolean(Context context, String preferenceName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("appConfigs",
                Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(preferenceName, false);
    }

    /**
     * Like getAppConfigBoolean, but the caller chooses the value returned when the key was never
     * written.
     */
    public static boolean getAppConfigBooleanOrDefault(Context context, String preferenceName,
                                                       boolean defValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("appConfigs",
                Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(preferenceName, defValue);
    }

    public static String getAppConfigString(Context context, String preferenceName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("appConfigs",
                Context.MODE_PRIVATE);
        return sharedPreferences.getString(preferenceName, "");
    }

    public static boolean getUserBoolean(Context context, String preferenceName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("userPreferences",
                Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(preferenceName, false);
    }

    public static String getUserString(Context context, String preferenceName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("userPreferences",
                Context.MODE_PRIVATE);
        return sharedPreferences.getString(preferenceName, "");
    }

    public static String getUserStringOrDefault(Context context, String preferenceName,
                                                String defValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("userPreferences",
                Context.MODE_PRIVATE);
        return sharedPreferences.getString(preferenceName, defValue);
    }

    /**
     * Picks the typed put method from the runtime class of preferenceValue. A null value deletes
     * the key, and a value of any other type writes nothing, though apply() still runs. The Set
     * branch is an unchecked cast, so the set must hold strings for putStringSet.
     */
    public static void setAppConfig(Context context, String preferenceName, Object preferenceValue) {
        SharedPreferences.Editor sharedPreferenceEditor = context.getSharedPreferences("appConfigs",
                Context.MODE_PRIVATE).edit();

        if (preferenceValue instanceof String) {
            sharedPreferenceEditor.putString(preferenceName, (String) preferenceValue);
        } else if (preferenceValue instanceof Boolean) {
            sharedPreferenceEditor.putBoolean(preferenceName, (Boolean) preferenceValue);
        } else if (preferenceValue instanceof Integer) {
            sharedPreferenceEditor.putInt(preferenceName, (Integer) preferenceValue);
        } else if (preferenceValue instanceof Float) {
            sharedPreferenceEditor.putFloat(preferenceName, (Float) preferenceValue);
        } else if (preferenceValue instanceof Long) {
            sharedPreferenceEditor.putLong(preferenceName, (Long) preferenceValue);
        } else if (preferenceValue instanceof Set) {
            sharedPreferenceEditor.putStringSet(preferenceName, (Set) preferenceValue);
        } else if (preferenceValue == null) {
            sharedPreferenceEditor.remove(preferenceName);
        }

        sharedPreferenceEditor.apply();
    }

    /**
     * Same dispatch as setAppConfig but on the "userPreferences" file, with one more case: a List
     * is copied into a HashSet and stored as a string set, so duplicates collapse, list order is
     * lost and reading it back gives a set.
     */
    public static void setUserPreference(Context context, String preferenceName, Object preferenceValue) {
        SharedPreferences.Editor sharedPreferenceEditor = context.getSharedPreferences("userPreferences",
                Context.MODE_PRIVATE).edit();

        if (preferenceValue instanceof String) {
            sharedPreferenceEditor.putString(preferenceName, (String) preferenceValue);
        } else if (preferenceValue instanceof Boolean) {
            sharedPreferenceEditor.putBoolean(preferenceName, (Boolean) preferenceValue);
        } else if (preferenceValue instanceof Integer) {
            sharedPreferenceEditor.putInt(preferenceName, (Integer) preferenceValue);
        } else if (preferenceValue instanceof Float) {
            sharedPreferenceEditor.putFloat(preferenceName, (Float) preferenceValue);
        } else if (preferenceValue instanceof Long) {
            sharedPreferenceEditor.putLong(preferenceName, (Long) preferenceValue);
        } else if (preferenceValue instanceof Set) {
            sharedPreferenceEditor.putStringSet(preferenceName, (Set) preferenceValue);
        } else if (preferenceValue instanceof List) {
            sharedPreferenceEditor.putStringSet(preferenceName, new HashSet<>((List<String>) preferenceValue));
        } else if (preferenceValue == null) {
            sharedPreferenceEditor.remove(preferenceName);
        }

        sharedPreferenceEditor.apply();

    }

    /**
     * Empty string when no authorization has been saved, since getUserString defaults to "".
     */
    public static String getAuthorization(Context context) {
        return getUserString(context, ExtraKey.AUTHORIZATION.get());
    }

    /**
     * Returns "" until initInstallationId has run.
     */
    public static String getInstallationId(Context context) {
        return getAppConfigString(context, AppPreferenceKey.INSTALLATION_ID.get());
    }
    public static String getPgId(Context context) {
        return getUserString(context, ExtraKey.PG_ID.get());
    }

    /**
     * False both when the key is missing and when an empty name was stored.
     */
    public static boolean hasPgName(Context context) {
        return !getUserString(context, ExtraKey.PG_NAME.get()).isEmpty();
    }

    /**
     * Defaults to true, so a fresh install with no flag written yet counts as a first launch until
     * setFirstLaunch(false) is called.
     */
    public static boolean isFirstLaunch(Context context) {
        return getAppConfigBooleanOrDefault(context, AppPreferenceKey.IS_FIRST_LAUNCH.get(),
                true);
    }

    /**
     * False until setLoggedIn(true) has been called, because absent booleans read as false.
     */
    public static boolean isLoggedIn(Context context) {
        return getAppConfigBoolean(context, AppPreferenceKey.IS_LOGGED_IN.get());
    }

    public static boolean isTokenSaved(Context context) {
        return getAppConfigBoolean(context, AppPreferenceKey.IS_TOKEN_SAVED.get());
    }

    public static void setAuthorization(Context context, String authorization) {
        setUserPreference(context, ExtraKey.AUTHORIZATION.get(), authorization);
    }

    public static void setFirstLaunch(Context context, boolean isFirstLaunch) {
        setAppConfig(context, AppPreferenceKey.IS_FIRST_LAUNCH.get(), isFirstLaunch);
    }

    public static void setFirstLogin(Context context, boolean isFirstLogin) {
        setAppConfig(context, AppPreferenceKey.IS_FIRST_LOGIN.get(), isFirstLogin);
    }

    public static void setLoggedIn(Context context, boolean isLoggedIn) {
        setAppConfig(context, AppPreferenceKey.IS_LOGGED_IN.get(), isLoggedIn);
    }

    /**
     * Uses a literal key rather than an AppPreferenceKey constant, so any reader of this flag must
     * use the same "isSessionExpired" string.
     */
    public static void setSessionExpired(Context context, boolean isSessionExpired) {
        setAppConfig(context, "isSessionExpired", isSessionExpired);
    }


    public static void setTokenSaved(Context context, boolean isTokenSaved) {
        setAppConfig(context, AppPreferenceKey.IS_TOKEN_SAVED.get(), isTokenSaved);
    }
}
