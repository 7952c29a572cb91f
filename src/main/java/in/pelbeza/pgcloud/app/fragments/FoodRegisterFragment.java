/*
 * Keeps a resident's meal choices for today and tomorrow (breakfast, lunch and dinner) in the
 * "foodRegister" preferences file as "Y", "N" or "M", and mirrors them in six radio groups. When
 * the view is created, the groups are found and given listeners. Then either the stored choices
 * are shown or, on first use, all six are set to "M". Every radio change is written to the
 * preferences at once. Each time the fragment pauses, the six stored values are posted as a JSON
 * list of two records, one dated today and one tomorrow, and a daily reset is scheduled whenever a
 * separate flag file does not mark it as done.
 */
package in.pelbeza.pgcloud.app.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import app.util.AmountFormatter;
import app.util.JsonUtils;
import network.ApiClient;
import network.ResponseCallback;

import in.pelbeza.pgcloud.R;
import in.pelbeza.pgcloud.app.core.BaseFragment;
import in.pelbeza.pgcloud.model.dto.FoodRegisterDto;
import in.pelbeza.pgcloud.service.FoodRegisterEventReceiver;

import java.util.Arrays;
import java.util.List;

public class FoodRegisterFragment extends BaseFragment {

    /**
     * Root layout of the screen, used as the anchor for the error message shown when building the
     * request throws.
     */
    private RelativeLayout foodRegisterLayout;
    /**
     * Handed to ApiClient in sendFoodRegister as the progress view for the post.
     */
    private ProgressBar progressBar;
    /**
     * One group per day and meal, each tied to the preference key of the same day and meal; for
     * example, todayLunchGroup is tied to "today_lunch".
     */
    private RadioGroup todayBreakfastGroup, todayLunchGroup, todayDinnerGroup;
    private RadioGroup tomorrowBreakfastGroup, tomorrowLunchGroup, tomorrowDinnerGroup;

    /**
     * First-run setup: marks the preferences as created and stores "M" for all six keys in one
     * edit. apply() makes the values visible in memory at once, so the restoreRadioStates call
     * that follows reads them and checks every may-be radio. Because the listeners are already
     * attached, any check that changes a group's selection writes back the same "M".
     */
    private void initDefaultPreferences() {
        SharedPreferences sp = getActivity().getSharedPreferences("foodRegister", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isFoodRegisterPreferencesCreated", true);
        editor.putString("today_breakfast", "M");
        editor.putString("today_lunch", "M");
        editor.putString("today_dinner", "M");
        editor.putString("tomorrow_breakfast", "M");
        editor.putString("tomorrow_lunch", "M");
        editor.putString("tomorrow_dinner", "M");
        editor.apply();
        restoreRadioStates();
    }

    /**
     * Needs the inflated view tree from onCreateView. It looks up the views and attaches a
     * listener to each group before any stored state is applied to them.
     */
    private void initViews(View root) {

        foodRegisterLayout = root.findViewById(R.id.fragment_food_register);
        progressBar = root.findViewById(R.id.progressBar);

        todayBreakfastGroup = root.findViewById(R.id.today_breakfast_radio_group);
        todayLunchGroup = root.findViewById(R.id.today_lunch_radio_group);
        todayDinnerGroup = root.findViewById(R.id.today_dinner_radio_group);
        tomorrowBreakfastGroup = root.findViewById(R.id.tomorrow_breakfast_radio_group);
        tomorrowLunchGroup = root.findViewById(R.id.tomorrow_lunch_radio_group);
        tomorrowDinnerGroup = root.findViewById(R.id.tomorrow_dinner_radio_group);

        // Each listener picks the key from the checked radio id alone, so the group passed to the
        // constructor does not change which key is saved.
        todayBreakfastGroup.setOnCheckedChangeListener(new RadioSelectionListener(todayBreakfastGroup));
        todayLunchGroup.setOnCheckedChangeListener(new RadioSelectionListener(todayLunchGroup));
        todayDinnerGroup.setOnCheckedChangeListener(new RadioSelectionListener(todayDinnerGroup));
        tomorrowBreakfastGroup.setOnCheckedChangeListener(new RadioSelectionListener(tomorrowBreakfastGroup));
        tomorrowLunchGroup.setOnCheckedChangeListener(new RadioSelectionListener(tomorrowLunchGroup));
        tomorrowDinnerGroup.setOnCheckedChangeListener(new RadioSelectionListener(tomorrowDinnerGroup));
        // The created flag separates a first visit, which writes defaults, from later visits,
        // which show the saved choices; both paths end in restoreRadioStates.
        if (isPreferencesCreated()) {
            restoreRadioStates();
        } else {
            initDefaultPreferences();
        }
    }

    // "Y" = yes, "N" = no, anything else = may be
    private void restoreRadioStates() {
        // Every lookup falls back to "M", so a missing key shows the same way as a stored "M". For
        // example, a stored "N" for "today_dinner" checks today_dinner_no_radio. The listeners are
        // attached when this runs, so each change of selection saves back the value it was
        // restored from.
        SharedPreferences sp = getActivity().getSharedPreferences("foodRegister", Context.MODE_PRIVATE);
        if ("Y".equals(sp.getString("today_breakfast", "M"))) {
            todayBreakfastGroup.check(R.id.today_breakfast_yes_radio);
        } else if ("N".equals(sp.getString("today_breakfast", "M"))) {
            todayBreakfastGroup.check(R.id.today_breakfast_no_radio);
        } else {
            todayBreakfastGroup.check(R.id.today_breakfast_may_be_radio);
        }

        if ("Y".equals(sp.getString("today_lunch", "M"))) {
            todayLunchGroup.check(R.id.today_lunch_yes_radio);
        } else if ("N".equals(sp.getString("today_lunch", "M"))) {
            todayLunchGroup.check(R.id.today_lunch_no_radio);
        } else {
            todayLunchGroup.check(R.id.today_lunch_may_be_radio);
        }

        if ("Y".equals(sp.getString("today_dinner", "M"))) {
            todayDinnerGroup.check(R.id.today_dinner_yes_radio);
        } else if ("N".equals(sp.getString("today_dinner", "M"))) {
            todayDinnerGroup.check(R.id.today_dinner_no_radio);
        } else {
            todayDinnerGroup.check(R.id.today_dinner_may_be_radio);
        }

        if ("Y".equals(sp.getString("tomorrow_breakfast", "M"))) {
            tomorrowBreakfastGroup.check(R.id.tomorrow_breakfast_yes_radio);
        } else if ("N".equals(sp.getString("tomorrow_breakfast", "M"))) {
            tomorrowBreakfastGroup.check(R.id.tomorrow_breakfast_no_radio);
        } else {
            tomorrowBreakfastGroup.check(R.id.tomorrow_breakfast_may_be_radio);
        }

        if ("Y".equals(sp.getString("tomorrow_lunch", "M"))) {
            tomorrowLunchGroup.check(R.id.tomorrow_lunch_yes_radio);
        } else if ("N".equals(sp.getString("tomorrow_lunch", "M"))) {
            tomorrowLunchGroup.check(R.id.tomorrow_lunch_no_radio);
        } else {
            tomorrowLunchGroup.check(R.id.tomorrow_lunch_may_be_radio);
        }

        if ("Y".equals(sp.getString("tomorrow_dinner", "M"))) {
            tomorrowDinnerGroup.check(R.id.tomorrow_dinner_yes_radio);
        } else if ("N".equals(sp.getString("tomorrow_dinner", "M"))) {
            tomorrowDinnerGroup.check(R.id.tomorrow_dinner_no_radio);
        } else {
            tomorrowDinnerGroup.check(R.id.tomorrow_dinner_may_be_radio);
        }

    }

    /**
     * Reads the flag that initDefaultPreferences sets; a missing flag reads as false, which sends
     * initViews down the first-run path.
     */
    private boolean isPreferencesCreated() {
        SharedPreferences sp = getActivity().getSharedPreferences("foodRegister", Context.MODE_PRIVATE);
        return sp.getBoolean("isFoodRegisterPreferencesCreated", false);
    }

    /**
     * Reads a flag from its own preferences file, separate from "foodRegister". This class only
     * reads it, and when it is absent the result is false.
     */
    private boolean isResetServiceDone() {
        SharedPreferences sp = getActivity().getSharedPreferences("FOOD_REGISTER_RESET_SERVICE", Context.MODE_PRIVATE);
        return sp.getBoolean("FOOD_REGISTER_RESET_SERVICE", false);
    }

    /**
     * Turns a checked radio id into one of the six keys and a value of "Y", "N" or "M", and saves
     * it immediately through savePreference.
     */
    private class RadioSelectionListener implements RadioGroup.OnCheckedChangeListener {

        RadioSelectionListener(RadioGroup group) {
            this.group = group;
        }

        private final RadioGroup group;

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Covers all eighteen radios, three per group. Any other id, such as -1 when a group's
            // check is cleared, matches no branch and saves nothing.
            if (checkedId == R.id.today_breakfast_yes_radio) {
                savePreference("today_breakfast", "Y");
            } else if (checkedId == R.id.today_breakfast_no_radio) {
                savePreference("today_breakfast", "N");
            } else if (checkedId == R.id.today_breakfast_may_be_radio) {
                savePreference("today_breakfast", "M");
            } else if (checkedId == R.id.today_lunch_yes_radio) {
                savePreference("today_lunch", "Y");
            } else if (checkedId == R.id.today_lunch_no_radio) {
                savePreference("today_lunch", "N");
            } else if (checkedId == R.id.today_lunch_may_be_radio) {
                savePreference("today_lunch", "M");
            } else if (checkedId == R.id.today_dinner_yes_radio) {
                savePreference("today_dinner", "Y");
            } else if (checkedId == R.id.today_dinner_no_radio) {
                savePreference("today_dinner", "N");
            } else if (checkedId == R.id.today_dinner_may_be_radio) {
                savePreference("today_dinner", "M");
            } else if (checkedId == R.id.tomorrow_breakfast_yes_radio) {
                savePreference("tomorrow_breakfast", "Y");
            } else if (checkedId == R.id.tomorrow_breakfast_no_radio) {
                savePreference("tomorrow_breakfast", "N");
            } else if (checkedId == R.id.tomorrow_breakfast_may_be_radio) {
                savePreference("tomorrow_breakfast", "M");
            } else if (checkedId == R.id.tomorrow_lunch_yes_radio) {
                savePreference("tomorrow_lunch", "Y");
            } else if (checkedId == R.id.tomorrow_lunch_no_radio) {
                savePreference("tomorrow_lunch", "N");
            } else if (checkedId == R.id.tomorrow_lunch_may_be_radio) {
                savePreference("tomorrow_lunch", "M");
            } else if (checkedId == R.id.tomorrow_dinner_yes_radio) {
                savePreference("tomorrow_dinner", "Y");
            } else if (checkedId == R.id.tomorrow_dinner_no_radio) {
                savePreference("tomorrow_dinner", "N");
            } else if (checkedId == R.id.tomorrow_dinner_may_be_radio) {
                savePreference("tomorrow_dinner", "M");
            }
        }
    }

    // Sends today's and tomorrow's stored choices to the server
    private void sendFoodRegister() {
        // Reads all six keys, each defaulting to "M", into two DTOs whose serve dates come from
        // AmountFormatter.today() and AmountFormatter.tomorrow(). For example, a stored
        // today_lunch of "N" gives the first record a lunch value of "N".
        SharedPreferences sp = getActivity().getSharedPreferences("foodRegister", Context.MODE_PRIVATE);
        FoodRegisterDto today = new FoodRegisterDto();
        today.setBreakfast(sp.getString("today_breakfast", "M"));
        today.setLunch(sp.getString("today_lunch", "M"));
        today.setDinner(sp.getString("today_dinner", "M"));
        today.setServeDate(AmountFormatter.today());
        FoodRegisterDto tomorrow = new FoodRegisterDto();
        tomorrow.setBreakfast(sp.getString("tomorrow_breakfast", "M"));
        tomorrow.setLunch(sp.getString("tomorrow_lunch", "M"));
        tomorrow.setDinner(sp.getString("tomorrow_dinner", "M"));
        tomorrow.setServeDate(AmountFormatter.tomorrow());
        try {
            // The list order is fixed: the today record first, then the tomorrow record.
            List<FoodRegisterDto> foodRegisterDtos = Arrays.asList(today, tomorrow);
            String data = JsonUtils.toJson(foodRegisterDtos);
            // Building the JSON or the entity may throw. Any exception raised inside this try,
            // including one thrown synchronously by postJson, is caught below and shown as the
            // generic exception message.
            StringEntity entity = new StringEntity(data);
            entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            ApiClient client = new ApiClient(getActivity(), "https://service.example/rest/food", progressBar);
            // Both callbacks have empty bodies, so the outcome of the post is not shown to the
            // user and does not change the stored choices.
            ResponseCallback callback = new ResponseCallback() {
                @Override
                public void onSuccess(final int statusCode, final Header[] headers, final byte[] response) {

                }

                @Override
                public void onFailure(final int statusCode, final Header[] headers, final String errorResponse) {
                }
            };
            client.postJson(entity, callback);
        } catch (Exception ex) {
            showErrorMessage(getActivity(), foodRegisterLayout, getString(R.string.exception_message));
        }
    }

    /**
     * Single-key write used by the listener. apply() updates the in-memory preferences at once and
     * writes to disk in the background, so a later read such as the one in sendFoodRegister sees
     * the new value.
     */
    private void savePreference(String key, String value) {
        SharedPreferences sp = getActivity().getSharedPreferences("foodRegister", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Sends on every pause rather than on each change. Because every radio change is already
     * saved, the post carries the latest choices.
     */
    @Override
    public void onPause() {
        super.onPause();
        sendFoodRegister();
    }

    /**
     * initViews runs here because it needs the tree inflated in onCreateView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // While the reset flag is not true, scheduleDailyReset is called on every view creation.
        if (!isResetServiceDone()) {
            FoodRegisterEventReceiver.scheduleDailyReset(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_food_register, container, false);
    }
}
