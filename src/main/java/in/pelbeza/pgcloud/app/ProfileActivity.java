/*
 * Edits a profile loaded from an InmateDto passed as the serializable "data" extra; its values
 * fill twelve fields, and six of them are required and re-validated by watchers on every edit.
 * Submitting is blocked while CheckInStatus.hasPgName is true. Otherwise the six validators run in
 * a fixed order and stop at the first failure, and then every field is copied back into the same
 * DTO, which is serialized to JSON and sent by PUT. Any success reply shows a saved dialog leading
 * to the more-options screen, where back navigation also goes; without extras the fields stay
 * empty and submit has no handler.
 */
package in.pelbeza.pgcloud.app;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import app.util.CheckInStatus;
import app.util.JsonUtils;
import app.util.Navigator;
import dialogs.LoadingDialog;
import network.ApiClient;
import network.ResponseCallback;

import in.pelbeza.pgcloud.R;
import in.pelbeza.pgcloud.app.core.BaseActivity;
import in.pelbeza.pgcloud.model.dto.InmateDetailsDto;
import in.pelbeza.pgcloud.model.dto.InmateDto;

public class ProfileActivity extends BaseActivity {

    /**
     * Set in initViews. When it is null, no DTO is loaded and the submit control is never wired.
     */
    private Bundle extras;

    /**
     * Anchor view passed to showErrorMessage for the server, exception and checked-in messages.
     */
    private RelativeLayout detailsLayout;
    /**
     * Layouts exist only for the six required fields; the validators set and clear their error
     * text.
     */
    private TextInputLayout nameLayout;
    private TextInputLayout mobileLayout;
    private TextInputLayout emailLayout;
    private TextInputLayout emergencyNameLayout;
    private TextInputLayout emergencyNumberLayout;
    private TextInputLayout addressLayout;

    private TextInputEditText nameField;
    private TextInputEditText mobileField;
    private TextInputEditText emailField;
    private TextInputEditText emergencyNameField;
    private TextInputEditText emergencyNumberField;
    private TextInputEditText addressField;
    /**
     * This field and those below it have no layout, watcher or validator. They are filled from the
     * DTO and copied back to it, empty or not.
     */
    private TextInputEditText companyCollegeField;
    private TextInputEditText companyLocationField;
    private TextInputEditText reference1Field;
    private TextInputEditText reference1MobileField;
    private TextInputEditText reference2Field;
    private TextInputEditText reference2MobileField;

    // ------------------------
    // Lifecycle
    // ------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        setupToolbar();
        initViews();
    }

    private void initViews()
    {
        detailsLayout = findViewById(R.id.inmate_details);

        nameLayout = findViewById(R.id.input_inmate_name);
        mobileLayout = findViewById(R.id.input_inmate_mobile);
        emailLayout = findViewById(R.id.input_inmate_email);
        emergencyNameLayout = findViewById(R.id.input_emergency_contact_name_inmate);
        emergencyNumberLayout = findViewById(R.id.input_emergency_contact_number_inmate);
        addressLayout = findViewById(R.id.input_inmate_address);

        nameField = findViewById(R.id.inmate_name);
        mobileField = findViewById(R.id.inmate_mobile);
        emailField = findViewById(R.id.inmate_email);
        emergencyNameField = findViewById(R.id.emergency_contact_name_inmate);
        emergencyNumberField = findViewById(R.id.emergency_contact_number_inmate);
        addressField = findViewById(R.id.inmate_address);
        companyCollegeField = findViewById(R.id.inmate_company_college);
        companyLocationField = findViewById(R.id.inmate_company_college_location);
        reference1Field = findViewById(R.id.inmate_reference_1);
        reference2Field = findViewById(R.id.inmate_reference_2);
        reference1MobileField = findViewById(R.id.inmate_reference_1_mobile);
        reference2MobileField = findViewById(R.id.inmate_reference_2_mobile);

        // Watchers are attached before populateFields, so each setText there fires
        // afterTextChanged and runs the lenient check on the loaded data. A profile with no email
        // opens with the empty-email error already shown.
        nameField.addTextChangedListener(new ProfileFieldWatcher(nameField));
        mobileField.addTextChangedListener(new ProfileFieldWatcher(mobileField));
        emailField.addTextChangedListener(new ProfileFieldWatcher(emailField));
        emergencyNameField.addTextChangedListener(new ProfileFieldWatcher(emergencyNameField));
        emergencyNumberField.addTextChangedListener(new ProfileFieldWatcher(emergencyNumberField));
        addressField.addTextChangedListener(new ProfileFieldWatcher(addressField));

        extras = getIntent().getExtras();

        if (extras != null)
        {
            // The click lambda captures this same instance, which is filled in on submit and then
            // sent.
            InmateDto inmateDto = (InmateDto) extras.getSerializable("data");
            populateFields(inmateDto);

            TextView submitButton = findViewById(R.id.submitButton);
            submitButton.setOnClickListener(v -> onSubmitClicked(inmateDto, v));
        }
    }

    private void populateFields(InmateDto inmateDto)
    {
        // Expects the DTO and its details to be present. The mobile comes from the outer DTO and
        // every other value from the details object.
        InmateDetailsDto inmateDetailsDto = inmateDto.getInmateDetails();

        nameField.setText(inmateDetailsDto.getName());
        mobileField.setText(inmateDto.getMobile());
        emailField.setText(inmateDetailsDto.getEmail());
        emergencyNameField.setText(inmateDetailsDto.getEmergencyContactName());
        emergencyNumberField.setText(inmateDetailsDto.getEmergencyContactNumber());
        addressField.setText(inmateDetailsDto.getAddress());
        companyCollegeField.setText(inmateDetailsDto.getWorkplaceCollege());
        companyLocationField.setText(inmateDetailsDto.getWorkplaceCollegeAddress());
        reference1Field.setText(inmateDetailsDto.getReference1());
        reference1MobileField.setText(inmateDetailsDto.getReference1Number());
        reference2Field.setText(inmateDetailsDto.getReference2());
        reference2MobileField.setText(inmateDetailsDto.getReference2Number());
    }

    // ------------------------
    // Click handlers
    // ------------------------
    private void onSubmitClicked(InmateDto inmateDto, View view)
    {
        // When hasPgName reports true, the checked_in_error message is shown and no field is
        // validated or sent.
        if (CheckInStatus.hasPgName(this))
        {
            showErrorMessage(detailsLayout, getString(R.string.checked_in_error));
        }
        else
        {
            validateAndSave(inmateDto);
        }
    }

    /**
     * Sends the prepared JSON body by PUT to the given URL. The loading dialog created here is
     * handed to ApiClient along with the request.
     */
    private void saveProfile(String requestUrl, StringEntity stringEntity)
    {
        LoadingDialog loadingDialog = createLoadingDialog(this, getString(R.string.saving));

        new ApiClient(
                this,
                requestUrl,
                loadingDialog
        ).putJson(stringEntity, new ResponseCallback()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response)
            {
                // Every success callback shows the saved dialog, whatever the status code; its
                // callback opens the more-options screen.
                showMessageDialog(ProfileActivity.this, getString(R.string.profile_saved), this::onSuccessDismissed);
            }

            private void onSuccessDismissed(View view)
            {
                navigateToMoreOptions();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response)
            {
                // The failure body text is shown as the message, while the DTO keeps the edited
                // values.
                showErrorMessage(detailsLayout, response);
            }
        });
    }

    /**
     * Copies trimmed field text into the existing details object rather than a new one, and the
     * mobile into the DTO, so the passed DTO is changed in place even if the request later fails.
     */
    private InmateDetailsDto collectInmateDetails(InmateDto inmateDto)
    {
        // Values are trimmed but not checked further here, and the six optional fields are stored
        // even when blank.
        String inmateName = nameField.getText().toString().trim();
        String mobile = mobileField.getText().toString().trim();
        String email = emailField.getText().toString().trim();
        String emergencyMobile = emergencyNumberField.getText().toString().trim();
        String emergencyContact = emergencyNameField.getText().toString().trim();
        String address = addressField.getText().toString().trim();
        String college = companyCollegeField.getText().toString().trim();
        String location = companyLocationField.getText().toString().trim();
        String ref1 = reference1Field.getText().toString().trim();
        String ref1Mobile = reference1MobileField.getText().toString().trim();
        String ref2 = reference2Field.getText().toString().trim();
        String ref2Mobile = reference2MobileField.getText().toString().trim();

        // This is the same details instance read in populateFields, so these setters change the
        // object the caller holds.
        InmateDetailsDto inmateDetailsDto = inmateDto.getInmateDetails();

        // The mobile goes on the outer DTO, not the details, matching where populateFields read
        // it.
        inmateDto.setMobile(mobile);
        inmateDetailsDto.setName(inmateName);
        inmateDetailsDto.setEmail(email);
        inmateDetailsDto.setEmergencyContactName(emergencyContact);
        inmateDetailsDto.setEmergencyContactNumber(emergencyMobile);
        inmateDetailsDto.setAddress(address);
        inmateDetailsDto.setWorkplaceCollege(college);
        inmateDetailsDto.setWorkplaceCollegeAddress(location);
        inmateDetailsDto.setReference1(ref1);
        inmateDetailsDto.setReference1Number(ref1Mobile);
        inmateDetailsDto.setReference2(ref2);
        inmateDetailsDto.setReference2Number(ref2Mobile);
        return inmateDetailsDto;
    }

    /**
     * Runs the six checks in a fixed order and returns at the first failure, so later fields keep
     * whatever error state they had. Only mobile and email get their strict variants here.
     */
    private void validateAndSave(InmateDto inmateDto)
    {
        if (!validateName()) return;
        if (!validateMobile(true)) return;
        if (!validateEmail(true)) return;
        if (!validateEmergencyName()) return;
        if (!validateEmergencyNumber()) return;
        if (!validateAddress()) return;

        try
        {
            // The whole InmateDto is sent, so the mobile goes along with the details.
            collectInmateDetails(inmateDto);
            // Serializes the whole DTO, including any of its values not shown on screen, into a
            // UTF-8 string body.
            StringEntity stringEntity = new StringEntity(JsonUtils.toJson(
                    inmateDto
            ), "UTF-8");

            stringEntity.setContentType(
                    new BasicHeader(
                            "Content-Type",
                            "application/json"
                    )
            );

            saveProfile(
                    "https://hostel-api.example/rest/user",
                    stringEntity
            );
        }
        catch (Exception e)
        {
            // Any exception while collecting, serializing, building the body or starting the
            // request ends here with a generic message. By then the DTO may already hold the
            // edited values.
            showErrorMessage(detailsLayout, getString(R.string.exception_message));
        }
    }

    // ------------------------
    // Validation
    // ------------------------
    private boolean validateAddress()
    {
        // Whitespace-only input counts as missing, since the text is trimmed first.
        String address = addressField.getText().toString().trim();

        if (address.isEmpty())
        {
            showInputError(addressLayout, getString(R.string.address_missing));
            return false;
        }

        clearInputError(addressLayout);
        return true;
    }

    /**
     * Empty input always fails with empty_email. The pattern check runs only when checkValidity is
     * set, so "abc" passes while typing but is rejected on submit.
     */
    private boolean validateEmail(boolean checkValidity)
    {
        String email = emailField.getText().toString().trim();

        if (email.isEmpty())
        {
            showInputError(emailLayout, getString(R.string.empty_email));
            return false;
        }

        if (checkValidity && !isValidEmail(email))
        {
            showInputError(emailLayout, getString(R.string.invalid_email));
            return false;
        }

        clearInputError(emailLayout);
        return true;
    }

    private boolean validateEmergencyName()
    {
        String name = emergencyNameField.getText().toString().trim();

        if (name.isEmpty())
        {
            showInputError(emergencyNameLayout, getString(R.string.emergency_contact_name_missing));
            return false;
        }

        clearInputError(emergencyNameLayout);
        return true;
    }

    /**
     * Only emptiness is checked; unlike the user's own mobile there is no length rule.
     */
    private boolean validateEmergencyNumber()
    {
        String mobile = emergencyNumberField.getText().toString().trim();

        if (mobile.isEmpty())
        {
            showInputError(emergencyNumberLayout, getString(R.string.emergency_contact_number_missing));
            return false;
        }

        clearInputError(emergencyNumberLayout);
        return true;
    }

    /**
     * Both failures use the same invalid_mobile text. The length rule counts trimmed characters
     * and applies only on submit: "987654321" passes while typing and fails on submit with 9 of
     * the 10 needed. Digits are not enforced.
     */
    private boolean validateMobile(boolean checkLength)
    {
        String mobile = mobileField.getText().toString().trim();

        if (mobile.isEmpty())
        {
            showInputError(mobileLayout, getString(R.string.invalid_mobile));
            return false;
        }

        if (checkLength && mobile.length() < 10)
        {
            showInputError(mobileLayout, getString(R.string.invalid_mobile));
            return false;
        }

        clearInputError(mobileLayout);
        return true;
    }

    private boolean validateName()
    {
        String name = nameField.getText().toString().trim();

        if (name.isEmpty())
        {
            showInputError(nameLayout, getString(R.string.name_missing));
            return false;
        }

        clearInputError(nameLayout);
        return true;
    }

    // ------------------------
    // Navigation
    // ------------------------
    private void navigateToMoreOptions()
    {
        Navigator.navigateTo(this, MoreOptionsActivity.class);
    }

    @Override
    public void onBackPressed()
    {
        // super is not called, so the default back handling is replaced by opening the
        // more-options screen.
        navigateToMoreOptions();
    }

    // ------------------------
    // Helpers
    // ------------------------
    private static boolean isValidEmail(String target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    // ------------------------
    // Inner classes
    // ------------------------
    private class ProfileFieldWatcher implements TextWatcher
    {

        /**
         * Used only for its id, which selects the validator.
         */
        private final View view;

        private ProfileFieldWatcher(View view)
        {
            this.view = view;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // Live validation while typing skips the stricter checks
            int id = view.getId();
            // Six ids map to the six required fields with the lenient flags; an id not listed does
            // nothing.
            if (id == R.id.inmate_name)
            {
                validateName();
            }
            else if (id == R.id.inmate_mobile)
            {
                validateMobile(false);
            }
            else if (id == R.id.inmate_email)
            {
                validateEmail(false);
            }
            else if (id == R.id.emergency_contact_name_inmate)
            {
                validateEmergencyName();
            }
            else if (id == R.id.emergency_contact_number_inmate)
            {
                validateEmergencyNumber();
            }
            else if (id == R.id.inmate_address)
            {
                validateAddress();
            }
        }
    }
}
