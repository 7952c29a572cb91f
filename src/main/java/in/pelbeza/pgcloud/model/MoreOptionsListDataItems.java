/*
 * Builds a menu of six options, each with a title, a background color and an icon. getData makes a
 * fresh map on every call, keyed by title. Callers can look an option up by one of the title
 * constants and can change their own copy without affecting other callers.
 */
package in.pelbeza.pgcloud.model;

import android.graphics.Color;

import in.pelbeza.pgcloud.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class MoreOptionsListDataItems {

    /**
     * These titles double as the map keys in getData, so each must be unique.
     */
    public static final String PROFILE = "Profile";
    public static final String CHANGE_PASSWORD = "Change Password";
    public static final String DOCUMENTS = "Documents";
    public static final String NOTICE = "Notice";
    public static final String SETTINGS = "Settings";
    public static final String LOGOUT = "Logout";

    public static Map<String, OptionsData> getData() {
        // LinkedHashMap keeps insertion order, so iteration yields Profile, Change Password,
        // Documents, Notice, Settings and Logout in that order.
        Map<String, OptionsData> data = new LinkedHashMap<>();

        OptionsData viewProfile = new OptionsData();
        viewProfile.setTitle(MoreOptionsListDataItems.PROFILE);
        // parseColor reads a #RRGGBB string as an opaque color int. A malformed string would throw
        // IllegalArgumentException.
        viewProfile.setBackgroundColor(Color.parseColor("#FDB36B"));
        viewProfile.setImageResource(R.drawable.ic_outline_account);

        OptionsData changePassword = new OptionsData();
        changePassword.setTitle(MoreOptionsListDataItems.CHANGE_PASSWORD);
        changePassword.setBackgroundColor(Color.parseColor("#6F6F6F"));
        changePassword.setImageResource(R.drawable.ic_outline_lock);

        OptionsData viewDocuments = new OptionsData();
        viewDocuments.setTitle(MoreOptionsListDataItems.DOCUMENTS);
        viewDocuments.setBackgroundColor(Color.parseColor("#79C8FB"));
        viewDocuments.setImageResource(R.drawable.ic_outline_list);

        OptionsData notice = new OptionsData();
        notice.setTitle(MoreOptionsListDataItems.NOTICE);
        notice.setBackgroundColor(Color.parseColor("#79C8FB"));
        notice.setImageResource(R.drawable.ic_notice_white);

        OptionsData settings = new OptionsData();
        settings.setTitle(MoreOptionsListDataItems.SETTINGS);
        settings.setBackgroundColor(Color.parseColor("#6F6F6F"));
        settings.setImageResource(R.drawable.ic_outline_settings);

        OptionsData logout = new OptionsData();
        logout.setTitle(MoreOptionsListDataItems.LOGOUT);
        logout.setBackgroundColor(Color.parseColor("#FF8080"));
        logout.setImageResource(R.drawable.ic_logout_account);

        // Keys come from each item's title, so two items sharing a title would leave only the
        // later one in the map.
        data.put(viewProfile.getTitle(), viewProfile);
        data.put(changePassword.getTitle(), changePassword);
        data.put(viewDocuments.getTitle(), viewDocuments);
        data.put(notice.getTitle(), notice);
        data.put(settings.getTitle(), settings);
        data.put(logout.getTitle(), logout);

        return data;
    }

}
