/*
 * Drives the tenant landing screen. Once the view exists, it fires two independent GET requests,
 * one for branding and one for landing data. The branding response is written to user preferences
 * as brand id, name, URL and logo. The landing screen reads the brand name back from those
 * preferences and falls back to the app name when none is stored yet. The landing response stores
 * the tenant's identity in preferences, then fills the name, ID and PG name fields, plus a
 * notifications list when a PG is assigned. A failed landing request ends in an error dialog that
 * logs the user out and opens login.
 */
package in.pelbeza.pgcloud.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.keys.ExtraKey;

import cz.msebera.android.httpclient.Header;

import network.ApiClient;
import network.ResponseCallback;

import app.util.CheckInStatus;
import app.util.JsonUtils;
import app.util.Navigator;

import branding.AppUtils;

import dialogs.StatusDialog;

import adapters.PaymentNotificationsAdapter;

import in.pelbeza.pgcloud.R;
import in.pelbeza.pgcloud.app.LoginActivity;
import in.pelbeza.pgcloud.app.core.BaseFragment;
import in.pelbeza.pgcloud.model.InmateCheckInModel;
import in.pelbeza.pgcloud.model.InmateLandingWrapper;
import in.pelbeza.pgcloud.model.dto.BrandingInfoDto;

import java.util.List;

public class InmateLandingFragment extends BaseFragment {
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private TextView nameText;
    private TextView pgCloudIdText;
    private TextView pgNameText;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notifications, container, false);
    }

    /**
     * Sets a new adapter over the given list each time, so a repeated call redraws the list from
     * that list alone.
     */
    private void showPaymentNotifications(List<String> notifications) {
        PaymentNotificationsAdapter adapter = new PaymentNotificationsAdapter(notifications);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The notifications list is filled only when the tenant has a PG name. Otherwise the PG field
     * shows the no-PG text and the list gets no adapter here, so on first load it shows nothing.
     */
    private void bindLandingDetails(InmateLandingWrapper inmateLandingWrapper) {
        InmateCheckInModel inmateDetails = inmateLandingWrapper.getInmateDetails();
        // Reads the brand name saved by the branding callback. Both requests run in parallel, so
        // if landing answers first this is still the app name default.
        String brandName = CheckInStatus.getUserStringOrDefault(getActivity(), ExtraKey.BRAND_NAME.get(),
                getString(R.string.app_name));
        String pgName = getString(R.string.no_pg);
        if (inmateDetails.getPgName() != null) {
            pgName = getString(R.string.pg_name_label, inmateDetails.getPgName());
            showPaymentNotifications(inmateLandingWrapper.getPaymentNotifications());
        }

        nameText.setText(inmateDetails.getName());
        pgCloudIdText.setText(getString(R.string.pg_cloud_id_label, inmateDetails.getPgCloudId(), brandName));
        pgNameText.setText(pgName);
    }

    /**
     * A true flag shows the welcome component through AppUtils, and false dismisses it, in both
     * cases against the hosting activity.
     */
    private void toggleWelcomeComponent(boolean shouldShow, View view) {
        if (shouldShow) {
            AppUtils.getInstance().show(getActivity());
        } else {
            AppUtils.getInstance().dismiss(getActivity());
        }
    }

    private void logoutAndOpenLogin() {
        CheckInStatus.setLoggedIn(getActivity(), false);
        Navigator.navigateTo(getActivity(), LoginActivity.class);
    }

    /**
     * Shows a confirm dialog that names the current brand. Only the dialog's button action calls
     * toggleWelcomeComponent, passing along the flag chosen by the branding callback.
     */
    private void showBrandingConfirmation(boolean shouldShow) {
        String brandName = CheckInStatus.getUserStringOrDefault(getActivity(),
                ExtraKey.BRAND_NAME.get(), getString(R.string.app_name));
        showConfirmDialog(getActivity(),
                getString(R.string.branding_confirmation, brandName),
                btnView -> toggleWelcomeComponent(shouldShow, btnView));
    }

    /**
     * This runs without a progress bar, in parallel with the landing request. The callbacks use
     * getActivity(), so a response that arrives after the fragment is detached is dropped.
     */
    private void loadBranding() {
        new ApiClient(getActivity(), "https://service.example/rest/branding").get(null, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (!isAdded()) return;
                BrandingInfoDto brandingInfoDto = JsonUtils.fromJsonClass(response, BrandingInfoDto.class);
                CheckInStatus.setUserPreference(getActivity(), ExtraKey.BRAND_ID.get(), brandingInfoDto.getBrandId());
                CheckInStatus.setUserPreference(getActivity(), ExtraKey.BRAND_NAME.get(), brandingInfoDto.getBrandName());
                CheckInStatus.setUserPreference(getActivity(), ExtraKey.BRAND_URL.get(), brandingInfoDto.getBrandUrl());
                CheckInStatus.setUserPreference(getActivity(), ExtraKey.LOGO_URL.get(), brandingInfoDto.getLogoUrl());

                // Builds a fully qualified class name from the package name and the stored brand
                // id. For example, package in.pelbeza.pgcloud with no stored id string gives
                // in.pelbeza.pgcloud.app.intro.WelcomeActivity.
                String welcomeActivityName = getActivity().getPackageName() + "." + CheckInStatus
                        .getUserStringOrDefault(getActivity(), ExtraKey.BRAND_ID.get(), "app.intro.WelcomeActivity");

                // When that activity cannot be found, the confirmation gets false, so its button
                // dismisses the welcome component.
                if (!AppUtils.isActivityAvailable(getActivity(), welcomeActivityName))
                    showBrandingConfirmation(false);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response) {
                if (!isAdded()) return;
                // Failure resets all four branding preferences to the app's built-in values, so
                // later reads such as the brand name in bindLandingDetails still find a value.
                CheckInStatus.setUserPreference(getActivity(), ExtraKey.BRAND_ID.get(), "app.intro.WelcomeActivity");
                CheckInStatus.setUserPreference(getActivity(), ExtraKey.BRAND_NAME.get(), getString(R.string.app_name));
                CheckInStatus.setUserPreference(getActivity(), ExtraKey.BRAND_URL.get(), getString(R.string.site_url));
                CheckInStatus.setUserPreference(getActivity(), ExtraKey.LOGO_URL.get(), getString(R.string.logo_url));

                // Unlike the success path, this checks the fixed default welcome activity, and a
                // missing one leads to a confirmation whose button shows the welcome component.
                String welcomeActivityName = getActivity().getPackageName() + ".app.intro.WelcomeActivity";
                if (!AppUtils.isActivityAvailable(getActivity(), welcomeActivityName))
                    showBrandingConfirmation(true);
            }
        });
    }

    private void loadLanding() {
        // Unlike the branding call, this one is given the progress bar. initViews binds that field
        // before calling here, so it is set by then.
        new ApiClient(getActivity(), "https://service.example/rest/user/landing", progressBar).get(null, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // As with branding, a response for a detached fragment is dropped.
                if (!isAdded()) return;
                InmateLandingWrapper inmateLandingWrapper = JsonUtils.fromJsonClass(response, InmateLandingWrapper.class);
                InmateCheckInModel inmateDetails = inmateLandingWrapper.getInmateDetails();
                // The four identity values are saved to preferences first, and then the same
                // wrapper is bound to the views.
                CheckInStatus.setUserPreference(getActivity(), ExtraKey.NAME.get(), inmateDetails.getName());
                CheckInStatus.setUserPreference(getActivity(), ExtraKey.PG_CLOUD_ID.get(), inmateDetails.getPgCloudId());
                CheckInStatus.setUserPreference(getActivity(), ExtraKey.PG_NAME.get(), inmateDetails.getPgName());
                CheckInStatus.setUserPreference(getActivity(), ExtraKey.USER_ID.get(), inmateDetails.getInmateUuid());
                bindLandingDetails(inmateLandingWrapper);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response) {
                if (!isAdded()) return;
                // The dialog is marked non-cancelable and inserts the server's response text into
                // its message. Its button logs the user out and opens the login screen.
                StatusDialog.create(getActivity())
                        .setStatus(StatusDialog.Status.ERROR)
                        .setMessage(getString(R.string.landing_error, response))
                        .setCancelable(false)
                        .setOnButtonClickListener(btnView -> {
                            logoutAndOpenLogin();
                        })
                        .show();
            }
        });
    }

    private void initViews(View view) {
        progressBar = view.findViewById(R.id.progressBar);
        recyclerView = view.findViewById(R.id.notifications_recycler_view);
        // Fixed size tells RecyclerView that adapter content changes do not alter its own
        // dimensions, which spares it a full relayout.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        nameText = view.findViewById(R.id.notifications_name);
        pgCloudIdText = view.findViewById(R.id.pg_cloud_id);
        pgNameText = view.findViewById(R.id.notifications_pg_name);
        // Landing is requested only after every view field is bound, because its success path
        // writes to those fields.
        loadLanding();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Branding starts before the views are bound, which works because its callbacks touch only
        // preferences and dialogs, not the view fields.
        loadBranding();
        initViews(view);
    }
}
