/*
 * Shows a list of account options and runs the action of the tapped one. A tap passes the row
 * view's tag to handleMenuItem, which either opens a popup or screen directly or first makes a
 * request. The profile request leads to ProfileActivity. The notice request leads either to a
 * prompt offering to update or delete the existing checkout notice, or to the notice form with no
 * notice. Logout makes no request: it shows a loader for two seconds, clears the logged-in status
 * and goes to the login screen.
 */
package in.pelbeza.pgcloud.app.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import cz.msebera.android.httpclient.Header;

import network.ApiClient;
import network.ResponseCallback;

import dialogs.LoadingDialog;

import in.pelbeza.pgcloud.R;
import in.pelbeza.pgcloud.app.DocumentsActivity;
import in.pelbeza.pgcloud.app.LoginActivity;
import in.pelbeza.pgcloud.app.ProfileActivity;
import in.pelbeza.pgcloud.app.core.BaseFragment;
import in.pelbeza.pgcloud.model.MoreOptionsListDataItems;
import in.pelbeza.pgcloud.model.OptionsData;
import in.pelbeza.pgcloud.model.dto.CheckoutNoticeDto;
import in.pelbeza.pgcloud.model.dto.InmateDto;

import popups.ChangePasswordPopup;
import popups.CheckoutNoticePopup;
import popups.SettingsPopup;

import java.util.ArrayList;
import java.util.Map;

import app.util.CheckInStatus;
import app.util.Navigator;
import app.util.JsonUtils;

import dialogs.PromptDialog;

import adapters.MoreOptionsAdapter;

public class MoreFragment extends BaseFragment {

    /**
     * Anchor for the success and error messages, also handed to the password and notice popups.
     */
    private LinearLayout moreLayout;
    private ListView optionsListView;
    private ArrayAdapter optionsAdapter;
    /**
     * Held so the update and delete handlers can dismiss the prompt; it refers to the prompt most
     * recently built by showCheckoutNoticeDialog.
     */
    private PromptDialog checkoutDialog;

    /**
     * The prompt is cancelable, so closing it without a button sends nothing. Update passes the
     * fetched notice on to the form, and delete sends the delete request.
     */
    private void showCheckoutNoticeDialog(final CheckoutNoticeDto checkoutNoticeDto) {
        String description = getString(R.string.checkout_notice_prompt_text);
        checkoutDialog = PromptDialog.create(getActivity())
                .setCancelable(true)
                .setMessage(description)
                .setPositiveText(getString(R.string.update)).setPositiveClickListener((view) -> onCheckoutUpdateClicked(checkoutNoticeDto, view))
                .setNegativeText(getString(R.string.delete)).setNegativeClickListener((view) -> onCheckoutDeleteClicked(view));
        checkoutDialog.show();
    }

    /**
     * Sends a DELETE with no parameters. Success shows a confirmation, and failure shows the
     * server's error text. It is reached only from the delete button of the prompt.
     */
    private void deleteNotice() {
        LoadingDialog loader = createLoadingDialog(getActivity(), getString(R.string.deleting));
        ApiClient client = new ApiClient(getActivity(), "https://service.example/rest/user/notice", loader);
        client.delete(null, new ResponseCallback() {
            @Override
            public void onSuccess(final int statusCode, final Header[] headers, final byte[] response) {
                showSuccessMessage(getActivity(), moreLayout, getString(R.string.notice_deleted));
            }

            @Override
            public void onFailure(final int statusCode, final Header[] headers, final String errorResponse) {
                showErrorMessage(getActivity(), moreLayout, errorResponse);
            }
        });
    }

    /**
     * Reached from the NOTICE menu item; a notice parsed from a successful response opens the
     * update/delete prompt.
     */
    private void fetchNotice() {
        LoadingDialog loader = createLoadingDialog(getActivity());
        ApiClient client = new ApiClient(getActivity(), "https://service.example/rest/user/notice", loader);
        client.get(null, new ResponseCallback() {
            @Override
            public void onSuccess(final int statusCode, final Header[] headers, final byte[] response) {
                CheckoutNoticeDto checkoutNoticeDto = JsonUtils.fromJsonClass(response, CheckoutNoticeDto.class);
                showCheckoutNoticeDialog(checkoutNoticeDto);
            }

            // Any failure, whatever its status code, takes this path.
            @Override
            public void onFailure(final int statusCode, final Header[] headers, final String errorResponse) {
                // No notice yet: open the form empty
                openCheckoutDetails(null);
            }
        });
    }

    /**
     * The parsed InmateDto goes straight to openProfile. On failure the server's error text is
     * shown and no screen opens.
     */
    private void fetchProfile() {
        LoadingDialog loader = createLoadingDialog(getActivity());
        ApiClient client = new ApiClient(getActivity(), "https://service.example/rest/user", loader);
        client.get(null, new ResponseCallback() {
            @Override
            public void onSuccess(final int statusCode, final Header[] headers, final byte[] response) {
                InmateDto inmateDto = JsonUtils.fromJsonClass(response, InmateDto.class);
                openProfile(inmateDto);
            }

            @Override
            public void onFailure(final int statusCode, final Header[] headers, final String errorResponse) {
                showErrorMessage(getActivity(), moreLayout, errorResponse);
            }
        });
    }

    /**
     * Dispatches on the string constants of MoreOptionsListDataItems; a value matching no case
     * does nothing.
     */
    private void handleMenuItem(String menuItem) {
        switch (menuItem) {
            case MoreOptionsListDataItems.PROFILE:
                fetchProfile();
                break;
            case MoreOptionsListDataItems.CHANGE_PASSWORD:
                openChangePassword();
                break;
            case MoreOptionsListDataItems.SETTINGS:
                openSettings();
                break;
            case MoreOptionsListDataItems.NOTICE:
                fetchNotice();
                break;
            case MoreOptionsListDataItems.DOCUMENTS:
                openDocuments();
                break;
            case MoreOptionsListDataItems.LOGOUT:
                logout();
                break;
        }
    }

    /**
     * The option order follows the iteration order of the map returned by getData, since the list
     * is built from its values().
     */
    private void initViews(View root) {
        moreLayout = root.findViewById(R.id.fragment_more);
        optionsListView = root.findViewById(R.id.moreOptionsListView);
        Map<String, OptionsData> optionsHashMap = MoreOptionsListDataItems.getData();
        ArrayList<OptionsData> optionsList = new ArrayList<>(optionsHashMap.values());
        optionsAdapter = new MoreOptionsAdapter(getActivity(), R.id.moreOptionsListView, optionsList);
        optionsListView.setAdapter(optionsAdapter);
        // Clicks are routed by the row view's tag, not by the position.
        optionsListView.setOnItemClickListener((parent, view, position, id) -> onMenuItemClick(parent, view, position, id));
    }

    /**
     * No request is sent. The no-argument Handler posts to the calling thread's Looper, and after
     * 2000 ms onLogoutConfirmed closes the loader and leaves the screen.
     */
    private void logout() {
        LoadingDialog loader = createLoadingDialog(getActivity(), getString(R.string.logging_out));
        loader.show();
        new Handler().postDelayed(() -> onLogoutConfirmed(loader), 2000);
    }

    /**
     * Dismisses the prompt first, then opens the form with the fetched notice.
     */
    private void onCheckoutUpdateClicked(final CheckoutNoticeDto checkoutNoticeDto, View view) {
        checkoutDialog.dismiss();
        openCheckoutDetails(checkoutNoticeDto);
    }

    private void onCheckoutDeleteClicked(View view) {
        checkoutDialog.dismiss();
        deleteNotice();
    }

    /**
     * String.valueOf turns a null tag into "null", which matches no case in handleMenuItem.
     */
    private void onMenuItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        handleMenuItem(String.valueOf(view.getTag()));
    }

    private void onLogoutConfirmed(LoadingDialog loader) {
        loader.dismiss();
        navigateToLogin();
    }

    /**
     * Clears the logged-in status before moving to the login screen.
     */
    private void navigateToLogin() {
        CheckInStatus.setLoggedIn(getActivity(), false);
        Navigator.navigateTo(getActivity(), LoginActivity.class);
    }

    /**
     * ProfileActivity receives the DTO under "data" and "requester" set to "more". putSerializable
     * requires InmateDto to be Serializable.
     */
    private void openProfile(InmateDto inmateDto) {
        Bundle extras = new Bundle();
        extras.putString("requester", "more");
        extras.putSerializable("data", inmateDto);
        Navigator.navigateWithExtras(getActivity(), ProfileActivity.class, extras);
    }

    private void openChangePassword() {
        ChangePasswordPopup changePasswordPopup = new ChangePasswordPopup(getActivity(), moreLayout);
        changePasswordPopup.show(getRootViewGroup());
    }

    /**
     * Called with null after a failed notice fetch and with the fetched notice after the update
     * button.
     */
    private void openCheckoutDetails(final CheckoutNoticeDto checkoutNoticeDto) {
        CheckoutNoticePopup checkout = new CheckoutNoticePopup(getActivity(), moreLayout);
        checkout.show(getRootViewGroup(), checkoutNoticeDto);
    }

    private void openSettings() {
        SettingsPopup settingsPopup = new SettingsPopup(getActivity());
        settingsPopup.show(getRootViewGroup());
    }

    /**
     * The list is set up once the inflated view exists.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void openDocuments() {
        Navigator.navigateTo(getActivity(), DocumentsActivity.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_more, container, false);
    }

}
