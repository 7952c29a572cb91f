/*
 * Converts between objects and JSON text with Gson or org.json, decoding incoming byte arrays as
 * UTF-8, and checks email address format.
 */
package app.util;

import android.text.TextUtils;
import android.util.Patterns;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonUtils {

    public static String toJson(Object src) {
        return new Gson().toJson(src);
    }

    public static JSONObject parseJsonObject(byte[] jsonByteArray) throws JSONException {
        return new JSONObject(new String(jsonByteArray, StandardCharsets.UTF_8));
    }

    /**
     * Takes a Type so that generic targets such as lists keep their element type.
     */
    public static <T> T fromJsonType(byte[] jsonByteArray, Type type) {
        return new Gson().fromJson(new String(jsonByteArray, StandardCharsets.UTF_8), type);
    }

    public static <T> T fromJsonClass(byte[] jsonByteArray, Class<T> clazz) {
        return new Gson().fromJson(new String(jsonByteArray, StandardCharsets.UTF_8), clazz);
    }

    public static boolean isValidEmail(String email)
    {
        // Null or empty input is rejected before the pattern runs.
        return !(TextUtils.isEmpty(email)) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
