/*
 * Shows a list of open or resolved issues fetched from the server, lets the user filter it by a
 * search term, create a new issue, and close an open issue with a comment. The radio group picks
 * which list loadIssues requests. Each reply replaces the adapter through showIssues, and the full
 * list is kept in issues so the search watcher can filter it locally without a new request.
 * Creating and viewing an issue each inflate a bottom popup and store it in popupWindow and
 * popupView, which the close buttons, error messages and success callbacks then use, so only the
 * most recent popup is reachable. Both write paths send JSON through ApiClient and reload the list
 * when the server accepts the change.
 */
package in.pelbeza.pgcloud.app.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.reflect.TypeToken;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import network.ApiClient;
import network.ResponseCallback;

import app.util.JsonUtils;

import dialogs.LoadingDialog;

import popups.BottomPopupWindow;

import app.issues.IssueListAdapter;

import in.pelbeza.pgcloud.R;
import in.pelbeza.pgcloud.app.core.BaseFragment;
import in.pelbeza.pgcloud.model.dto.IssueDto;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class IssuesFragment extends BaseFragment
{
    /**
     * Raw Comparator so it can be handed to IssueListAdapter as is. It orders issues by title, and any
     * issue with a null title would throw while being compared.
     */
    private final static Comparator TITLE_ORDER = Comparator.comparing(IssueDto::getTitle);

    private ProgressBar progressBar;
    private RelativeLayout rootLayout;
    /**
     * View of whichever popup was shown last. Error messages raised while creating or resolving
     * are anchored to it, so they appear over the popup rather than over the list.
     */
    private View popupView;
    private RecyclerView recyclerView;
    /**
     * Recreated on every load by showIssues. The search watcher pushes filtered subsets into it.
     */
    private IssueListAdapter issuesAdapter;
    private EditText searchInput;
    private TextInputLayout titleLayout;
    private TextInputLayout typeLayout;
    private TextInputLayout descriptionLayout;
    private TextInputLayout commentsLayout;
    private TextInputEditText titleText;
    private TextInputEditText descriptionText;
    private TextInputEditText commentsText;
    private AutoCompleteTextView typeText;
    private Button resolvedButton;
    private LinearLayout commentsContainer;
    /**
     * Reassigned by each popup opener, so dismiss calls made later from callbacks close whichever
     * popup is current at that moment.
     */
    private BottomPopupWindow popupWindow;
    /**
     * Full list from the last load, never filtered itself. The search watcher filters from it, so
     * clearing the search restores every item. It is null until the first response arrives.
     */
    private List issues;
    private RadioButton unresolvedRadio;
    private RadioButton resolvedRadio;

    public IssuesFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_issues, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    private void bindViews(View view)
    {
        this.rootLayout = view.findViewById(R.id.fragment_issues);

        this.recyclerView = view.findViewById(R.id.issues_recycler_view);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        this.searchInput = view.findViewById(R.id.issues_search);
        this.progressBar = view.findViewById(R.id.progressBar);

        FloatingActionButton addIssueButton = view.findViewById(R.id.add_issue_button);
        RadioGroup radioGroup = view.findViewById(R.id.issue_status_radio_group);
        this.unresolvedRadio = view.findViewById(R.id.issue_unresolved_radio);
        this.resolvedRadio = view.findViewById(R.id.issue_resolved_radio);

        // Typing in the search box filters the already loaded list in place; see
        // ValidatingTextWatcher.
        this.searchInput.addTextChangedListener(new ValidatingTextWatcher(this.searchInput));
        addIssueButton.setOnClickListener(this::onAddIssueClick);
        radioGroup.setOnCheckedChangeListener(this::onStatusChanged);

        // The first load runs only after the radio buttons are bound, because loadIssues reads
        // which one is checked.
        this.loadIssues();
    }

    private void onAddIssueClick(View view)
    {
        this.showCreateIssuePopup();
    }

    private void onStatusChanged(RadioGroup radioGroup, int checkedId)
    {
        // The new list is shown unfiltered, so the search text is cleared with it.
        this.clearSearch();
        this.loadIssues();
    }

    private void loadIssues()
    {
        // Clears any error left from an earlier failed load before the new request goes out.
        this.hideErrorView(this.getView());

        String suffix;
        boolean isUnresolved = this.unresolvedRadio.isChecked();

        // With the unresolved radio checked, the request goes to the base path plus the open
        // string resource; otherwise it goes to the base path plus the closed one. The same two
        // resources are later compared against an issue's status.
        if(isUnresolved)
        {
            suffix = this.getString(R.string.open);
        }
        else
        {
            suffix = this.getString(R.string.closed);
        }

        String resource = "https://service.example/rest/issue/" + suffix;

        // ApiClient is given the fragment's progress bar as its indicator for this request.
        ApiClient client = new ApiClient(this.getActivity(), resource, this.progressBar);
        client.get(null, new ResponseCallback()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes)
            {
                // TypeToken keeps the generic element type, so Gson parses the JSON array into
                // IssueDto objects rather than generic maps.
                Type type = new TypeToken<ArrayList<IssueDto>>(){}.getType();
                List list = JsonUtils.fromJsonType(bytes, type);
                showIssues(list);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String msg)
            {
                // An empty list replaces any stale items, so the error view is not shown alongside
                // old results.
                showIssues(Collections.emptyList());
                showErrorView(getView(), msg);
            }
        });
    }

    private void showCreateIssuePopup()
    {
        // Inflated against the root group for its layout params but not attached. The popup window
        // hosts the view.
        View view = this.getActivity().getLayoutInflater().inflate(R.layout.create_issue_popup, this.getRootViewGroup(), false);
        this.popupView = view;

        this.popupWindow = new BottomPopupWindow(this.getRootViewGroup(), view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.popupWindow.setAnimationStyle(R.style.SlideUpAnimation);
        // Outside touches do not close the popup. Only the close button or a successful submit
        // dismisses it.
        this.popupWindow.setOutsideTouchable(false);
        this.popupWindow.setBackgroundDrawable(null);
        this.popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

        TextView popupTitle = view.findViewById(R.id.popupTitle);
        popupTitle.setText(this.getString(R.string.create_issue));

        ImageView closeButton = view.findViewById(R.id.popupCloseButton);
        // These inputs are kept in fields because the validators and submitNewIssue read them
        // after this method returns.
        this.titleLayout = view.findViewById(R.id.issueTitleInput);
        this.typeLayout = view.findViewById(R.id.issueTypeInput);
        this.descriptionLayout = view.findViewById(R.id.issueDescriptionInput);

        this.titleText = view.findViewById(R.id.issueTitleText);
        this.typeText = view.findViewById(R.id.issueTypeText);
        this.descriptionText = view.findViewById(R.id.issueDescriptionText);

        Button submitButton = view.findViewById(R.id.submitButton);

        closeButton.setOnClickListener(this::onPopupCloseClick);
        this.titleText.addTextChangedListener(new ValidatingTextWatcher(this.titleText));
        this.typeText.addTextChangedListener(new ValidatingTextWatcher(this.typeText));
        this.descriptionText.addTextChangedListener(new ValidatingTextWatcher(this.descriptionText));

        // Type suggestions come from a string array resource. Tapping the field opens the full
        // list at once through onTypeClick.
        String[] issueTypes = this.getResources().getStringArray(R.array.issue_type_array);
        ArrayAdapter adapter = new ArrayAdapter(this.getActivity(), android.R.layout.simple_list_item_1, issueTypes);
        this.typeText.setAdapter(adapter);
        this.typeText.setOnClickListener(this::onTypeClick);

        submitButton.setOnClickListener(this::onSubmitClick);
    }

    private void onTypeClick(View view)
    {
        this.typeText.showDropDown();
    }

    private void onSubmitClick(View view)
    {
        this.submitNewIssue();
    }

    private void onPopupCloseClick(View view)
    {
        this.popupWindow.dismiss();
    }

    private void showIssues(List list)
    {
        // A fresh adapter per load drops any earlier click listener and filtered state. Ordering
        // is left to the adapter, which gets TITLE_ORDER.
        this.issuesAdapter = new IssueListAdapter(this.getActivity(), TITLE_ORDER);
        this.issues = list;

        this.recyclerView.setAdapter(this.issuesAdapter);
        this.issuesAdapter.setIssues(this.issues);
        this.issuesAdapter.setClickListener(this::onIssueClick);
    }

    private void onIssueClick(int index, View view)
    {
        // The row view carries its IssueDto as a tag and the index argument is not used, so a
        // filtered list still opens the right issue.
        IssueDto dto = (IssueDto) view.getTag();
        this.showIssueDetails(dto);
    }

    private void showIssueDetails(IssueDto dto)
    {
        View detailsView = this.getActivity().getLayoutInflater().inflate(R.layout.view_issue, this.getRootViewGroup(), false);
        this.popupView = detailsView;

        this.popupWindow = new BottomPopupWindow(this.getRootViewGroup(), detailsView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.popupWindow.setAnimationStyle(R.style.SlideUpAnimation);
        this.popupWindow.setOutsideTouchable(false);
        this.popupWindow.setBackgroundDrawable(null);
        this.popupWindow.showAtLocation(detailsView, Gravity.BOTTOM, 0, 0);

        TextView popupTitle = detailsView.findViewById(R.id.popupTitle);
        popupTitle.setText(this.getString(R.string.issue_details));

        ImageView closeButton = detailsView.findViewById(R.id.popupCloseButton);
        TextView title = detailsView.findViewById(R.id.issue_title);
        TextView type = detailsView.findViewById(R.id.issue_type);
        TextView description = detailsView.findViewById(R.id.issue_description);
        TextView createdOn = detailsView.findViewById(R.id.issue_created_on);
        TextView status = detailsView.findViewById(R.id.issue_status);
        TextView comments = detailsView.findViewById(R.id.issue_comments);

        // These four fields are overwritten for each details popup. showResolveButton,
        // showCommentsSection and resolveIssue all read them.
        this.commentsLayout = detailsView.findViewById(R.id.input_issue_comments);
        this.commentsText = detailsView.findViewById(R.id.issue_comments_text);
        this.commentsContainer = detailsView.findViewById(R.id.comments_container);
        this.resolvedButton = detailsView.findViewById(R.id.issue_resolved_button);

        String issueStatus = dto.getStatus();

        // Case-insensitive match against the open string. An open issue gets the comment box and
        // the resolve button; any other status shows the stored comments read-only.
        if(this.getString(R.string.open).equalsIgnoreCase(issueStatus))
        {
            this.showResolveButton();
        }
        else
        {
            this.showCommentsSection();
            String issueComments = dto.getComments();
            comments.setText(issueComments);
        }

        title.setText(dto.getTitle());
        type.setText(dto.getType());
        description.setText(dto.getDescription());
        createdOn.setText(dto.getCreatedOn());
        status.setText(issueStatus);

        // The lambda captures this dto, so resolving acts on the issue whose details are shown.
        resolvedButton.setOnClickListener(v -> this.resolveIssue(dto, v));
        closeButton.setOnClickListener(this::onDetailsCloseClick);
    }

    private void showCommentsSection()
    {
        this.commentsLayout.setVisibility(View.GONE);
        this.resolvedButton.setVisibility(View.GONE);
        this.commentsContainer.setVisibility(View.VISIBLE);
    }

    private void showResolveButton()
    {
        this.commentsContainer.setVisibility(View.GONE);
        this.commentsLayout.setVisibility(View.VISIBLE);
        this.resolvedButton.setVisibility(View.VISIBLE);
    }

    private void onDetailsCloseClick(View view)
    {
        this.popupWindow.dismiss();
    }

    /**
     * The DTO is changed only to build the request and is restored at once, so a failed PUT
     * leaves the listed issue open; a successful one reloads the list.
     */
    private void resolveIssue(IssueDto dto, View view)
    {
        // An empty or spaces-only comment stops here, with an error shown on the comment field.
        if(!this.validateComments())
        {
            return;
        }

        try
        {
            String comments = this.commentsText.getText().toString();
            // The old values are saved so the list's own object can be put back right after it is
            // serialised.
            String oldComments = dto.getComments(), oldStatus = dto.getStatus();
            dto.setComments(comments.trim());
            dto.setStatus(this.getString(R.string.closed));

            // Example: an open issue whose comments are null, with the comment text " fixed ", is
            // sent with comments "fixed" and the closed status. The object then goes back to null
            // and open.
            String json = JsonUtils.toJson(dto);
            dto.setComments(oldComments);
            dto.setStatus(oldStatus);
            StringEntity entity = new StringEntity(json, "UTF-8");
            Header contentType = new BasicHeader("Content-Type", "application/json");
            entity.setContentType(contentType);

            this.sendResolution(entity);
        }
        catch(Exception e)
        {
            // Any exception while building the body, such as an encoding failure, shows a generic
            // message over the popup.
            this.showErrorMessage(this.getActivity(), this.popupView, this.getString(R.string.exception_message));
        }
    }

    private void submitNewIssue()
    {
        // Checks run in order and stop at the first failure, so a later field's error state is not
        // refreshed until the earlier fields pass.
        if(!validateTitle())
        {
            return;
        }

        if(!validateType())
        {
            return;
        }

        if(!validateDescription())
        {
            return;
        }

        String title = this.titleText.getText().toString();
        String type = this.typeText.getText().toString();
        String description = this.descriptionText.getText().toString();

        try
        {
            IssueDto dto = new IssueDto();
            // Title and description are trimmed before sending. The type is sent as it stands in
            // the field.
            dto.setTitle(title.trim());
            dto.setType(type);
            dto.setDescription(description.trim());

            String json = JsonUtils.toJson(dto);
            StringEntity entity = new StringEntity(json, "UTF-8");
            Header contentType = new BasicHeader("Content-Type", "application/json");
            entity.setContentType(contentType);

            // The loading dialog is given to ApiClient as the indicator for this write, in place
            // of the progress bar.
            LoadingDialog loading = this.createLoadingDialog(this.getActivity(), this.getString(R.string.saving));

            ApiClient client = new ApiClient(this.getActivity(), "https://service.example/rest/issue", loading);
            client.postJson(entity, new ResponseCallback()
            {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes)
                {
                    // The popup is gone after this, so the success message is anchored to the root
                    // layout instead.
                    popupWindow.dismiss();
                    showSuccessMessage(getActivity(), rootLayout, getString(R.string.issue_saved_successfully));

                    // Clearing the search first runs the watcher over the old list with an empty
                    // term. The reload then replaces that list with fresh data.
                    clearSearch();
                    loadIssues();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String message)
                {
                    // The popup stays open, so the user can retry with the values already entered.
                    showErrorMessage(getActivity(), popupView, message);
                }
            });
        }
        catch(Exception e)
        {
            this.showErrorMessage(this.getActivity(), this.popupView, this.getString(R.string.exception_message));
        }
    }

    private void clearSearch()
    {
        // Setting empty text fires afterTextChanged on the search watcher. An empty term matches
        // every issue, because every string contains the empty string.
        this.searchInput.setText("");
    }

    private void sendResolution(StringEntity entity)
    {
        LoadingDialog loading = this.createLoadingDialog(this.getActivity(), this.getString(R.string.saving));

        ApiClient client = new ApiClient(this.getActivity(), "https://service.example/rest/issue", loading);
        client.putJson(entity, new ResponseCallback()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes)
            {
                popupWindow.dismiss();
                showSuccessMessage(getActivity(), rootLayout, getString(R.string.issue_saved_successfully));
                // The list is reloaded without clearing the search, so the new list shows
                // unfiltered while the search box keeps its text.
                loadIssues();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String message)
            {
                // On failure the details popup stays open and the listed issue is unchanged, since
                // its DTO was already restored.
                showErrorMessage(getActivity(), popupView, message);
            }
        });
    }

    /**
     * One watcher class serves the search box and the three create fields, choosing what to run by
     * the watched view's id. Only afterTextChanged does any work.
     */
    private class ValidatingTextWatcher implements TextWatcher
    {
        private final View watchedView;

        private ValidatingTextWatcher(View watchedView)
        {
            this.watchedView = watchedView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // The comments field has no watcher, so it is validated only when resolving.
            int viewId = this.watchedView.getId();

            if(viewId == R.id.issues_search)
            {
                // Filtering works from the full issues list. Before the first load that list is
                // null, and the exception is caught, leaving the shown list unchanged.
                try
                {
                    String text = searchInput.getText().toString();
                    List<IssueDto> filteredList = filterIssues(issues, text);

                    issuesAdapter.setIssues(filteredList);
                    // Scrolling to the top keeps the first match in view after the list shrinks.
                    recyclerView.scrollToPosition(0);
                }
                catch(Exception e)
                {
                    // We won't do anything here
                }
            }
            else if(viewId == R.id.issueTitleText)
            {
                validateTitle();
            }
            else if(viewId == R.id.issueTypeText)
            {
                validateType();
            }
            else if(viewId == R.id.issueDescriptionText)
            {
                validateDescription();
            }
        }
    }

    /**
     * Returns false and shows the missing-title error when the trimmed text is empty; otherwise it
     * clears any shown error. It runs on each edit and again on submit.
     */
    private boolean validateTitle()
    {
        String text = this.titleText.getText().toString();

        if(text.trim().isEmpty())
        {
            this.showInputError(this.titleLayout, this.getString(R.string.issue_title_missing));
            return false;
        }

        this.clearInputError(this.titleLayout);
        return true;
    }

    private boolean validateType()
    {
        String text = this.typeText.getText().toString();

        // As with the other fields, a value of only spaces counts as empty.
        if(text.trim().isEmpty())
        {
            this.showInputError(this.typeLayout, this.getString(R.string.issue_type_missing));
            return false;
        }

        this.clearInputError(this.typeLayout);
        return true;
    }

    private boolean validateDescription()
    {
        String text = this.descriptionText.getText().toString();

        if(text.trim().isEmpty())
        {
            this.showInputError(this.descriptionLayout, this.getString(R.string.issue_description_missing));
            return false;
        }

        this.clearInputError(this.descriptionLayout);
        return true;
    }

    /**
     * Used only by resolveIssue. Its error goes on the comments layout of the current details
     * popup.
     */
    private boolean validateComments()
    {
        String text = this.commentsText.getText().toString();

        if(text.trim().isEmpty())
        {
            this.showInputError(this.commentsLayout, this.getString(R.string.issue_comments_missing));
            return false;
        }

        this.clearInputError(this.commentsLayout);
        return true;
    }

    /**
     * Does a case-insensitive substring match of the term against title, type or creation date,
     * and keeps the source order.
     */
    private static List filterIssues(List issues, String searchTerm)
    {
        String text = searchTerm.toLowerCase();
        List matches = new ArrayList();

        for(Object value : issues)
        {
            IssueDto issue = (IssueDto) value;

            // All three fields are lowercased before matching. A null field throws here, and the
            // search watcher catches that exception.
            String title = issue.getTitle().toLowerCase();
            String type = issue.getType().toLowerCase();
            String date = issue.getCreatedOn().toLowerCase();

            // Example: the term "Leak" becomes "leak" and matches the title "Water leak". The
            // continue statements add each issue at most once, even when several fields match.
            if(title.contains(text))
            {
                matches.add(issue);
                continue;
            }

            if(type.contains(text))
            {
                matches.add(issue);
                continue;
            }

            if(date.contains(text))
            {
                matches.add(issue);
            }
        }

        return matches;
    }
}
