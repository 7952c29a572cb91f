/*
 * Lists paid rent payments fetched from the server and lets the user view, email or download a
 * receipt for each one. Each row button passes the receipt id through its view tag;
 * onReceiptAction stores it in receiptId and picks the action by button id. Viewing downloads into
 * app-specific storage and opens the file. Downloading to shared storage first checks storage
 * permissions and, if any are missing, requests them through a launcher registered in onCreate;
 * the permission callback then repeats the download using the stored receiptId.
 */
package in.pelbeza.pgcloud.app.fragments;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;

import cz.msebera.android.httpclient.Header;

import network.ApiClient;
import network.ResponseCallback;

import app.util.DownloadHelper;
import app.util.PermissionHelper;

import dialogs.LoadingDialog;

import in.pelbeza.pgcloud.R;
import in.pelbeza.pgcloud.app.core.BaseFragment;
import in.pelbeza.pgcloud.model.dto.PaymentDto;

import adapters.ReceiptsAdapter;

import app.util.JsonUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class RentReceiptsFragment extends BaseFragment
{
    private ProgressBar progressBar;
    private RelativeLayout rootLayout;
    private RecyclerView receiptsRecyclerView;
    private PermissionHelper permissionHelper;
    /**
     * Its result goes to onPermissionResult.
     */
    private ActivityResultLauncher permissionLauncher;
    /**
     * Id from the most recent row click. It is kept in a field because the permission callback has
     * no other way to know which receipt to download.
     */
    private Long receiptId;

    public RentReceiptsFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_rent_receipts, container, false);
    }

    @Override
    public void onCreate(Bundle state)
    {
        super.onCreate(state);
        // Registering here, before the view exists, meets the activity result API's rule that
        // launchers are registered before the fragment starts.
        this.registerPermissionLauncher();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        this.bindViews(view);
    }

    public Long getReceiptId()
    {
        return receiptId;
    }

    public void setReceiptId(Long receiptId)
    {
        this.receiptId = receiptId;
    }

    private void bindViews(View view)
    {
        this.permissionHelper = new PermissionHelper();
        this.rootLayout = view.findViewById(R.id.fragment_rent_receipts);
        this.progressBar = view.findViewById(R.id.progressBar);

        this.receiptsRecyclerView = view.findViewById(R.id.receipts_recycler_view);
        this.receiptsRecyclerView.setHasFixedSize(true);
        this.receiptsRecyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));

        this.loadPaidReceipts();
    }

    private void loadPaidReceipts()
    {
        this.hideErrorView(this.getView());

        // A failure shows the error view but leaves any earlier adapter in place.
        new ApiClient(this.getActivity(), "https://service.example/rest/payment/paid", this.progressBar).get(null, new ResponseCallback()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes)
            {
                // TypeToken lets Gson build PaymentDto elements instead of generic maps.
                Type type = new TypeToken<ArrayList<PaymentDto>>(){}.getType();
                List dtos = JsonUtils.fromJsonType(bytes, type);
                showReceipts(dtos);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String content)
            {
                showErrorView(getView(), content);
            }
        });
    }

    private void showReceipts(List dtos)
    {
        ReceiptsAdapter adapter = new ReceiptsAdapter(this.getActivity(), dtos);
        this.receiptsRecyclerView.setAdapter(adapter);

        // The listener is set after the adapter is attached. Each click reports the tapped button
        // view, not only the row.
        adapter.setOnItemClickListener(this::onReceiptAction);
    }

    private void onReceiptAction(int index, View view)
    {
        // The clicked button's tag holds the receipt's Long id. It is stored before dispatch so a
        // later permission result can reuse it.
        Long id = (Long) view.getTag();
        this.setReceiptId(id);

        int buttonId = view.getId();

        // Modes follow downloadReceipt: 1 opens the receipt, 2 saves it to shared downloads.
        if(buttonId == R.id.receipt_view)
        {
            this.downloadReceipt(1);
        }
        else if(buttonId == R.id.receipt_email)
        {
            this.emailReceipt(id);
        }
        else if(buttonId == R.id.receipt_download)
        {
            this.downloadReceipt(2);
        }
    }

    /**
     * Mode:
     * 1- Download to the app's files directory and open it
     * 2- Download (needs storage permissions)
     * @param mode
     */
    private void downloadReceipt(int mode)
    {
        // Example: receiptId 42 gives the payment base path plus "42/downloadReceipt", and the
        // file name comes from the receipt_pdf format string filled with 42.
        String receiptPath = getReceiptId() + "/downloadReceipt";
        String resource = "https://service.example/rest/payment/" + receiptPath;
        String fileName = getString(R.string.receipt_pdf, this.receiptId);

        if(mode == 2)
        {
            boolean hasPermissions = this.permissionHelper.hasStoragePermissions(this.getActivity());

            if(!hasPermissions)
            {
                // Without permission, the request is launched and the method returns.
                // onPermissionResult calls back with mode 2 once every permission is granted.
                this.permissionLauncher.launch(PermissionHelper.getStoragePermissions());
                return;
            }

            // Hands the download to DownloadHelper with a title and a generic binary MIME type. No
            // completion callback is passed here.
            DownloadHelper.downloadFile(this.getActivity(), resource, fileName, this.getString(R.string.payment_receipt), null, "application/octet-stream");
        }
        else
        {
            // Any mode other than 2 takes this path.
            LoadingDialog loading = this.createLoadingDialog(this.getActivity());

            // App-specific external storage needs no storage permission, so this path skips the
            // permission check.
            File downloadsDirectory = this.getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            String filePath = downloadsDirectory + File.separator + fileName;
            File file = new File(filePath);

            ApiClient client = new ApiClient(this.getActivity(), resource, loading);
            client.download(null, file, new ResponseCallback()
            {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes)
                {
                    // The file is opened only after the download succeeds.
                    DownloadHelper.openFile(file, getActivity());
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String msg)
                {
                    showErrorMessage(getActivity(), rootLayout, msg);
                }
            });
        }
    }

    private void emailReceipt(Long id)
    {
        // The server sends the email; the app only reports success or failure.
        String resource = "https://service.example/rest/payment/" + id + "/emailReceipt";
        LoadingDialog loading = this.createLoadingDialog(this.getActivity());

        new ApiClient(this.getActivity(), resource, loading).get(null, new ResponseCallback()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes)
            {
                showSuccessMessage(getActivity(), rootLayout, getString(R.string.mailed_successfully));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorMessage)
            {
                showErrorMessage(getActivity(), rootLayout, errorMessage);
            }
        });
    }

    private void onPermissionResult(Map grantResults)
    {
        // AtomicBoolean serves as a mutable holder that the lambda can update, since a lambda
        // cannot assign a captured local.
        AtomicBoolean grantedAll = new AtomicBoolean(true);
        grantResults.forEach((permission, granted) -> accumulatePermission(grantedAll, permission, granted));

        // Example: {read: true, write: false} leaves false and shows the error. An empty map
        // leaves true, and the download runs.
        if(!grantedAll.get())
        {
            this.showErrorMessage(this.getActivity(), this.rootLayout, this.getString(R.string.storage_permission_error));
            return;
        }

        // Retries using the receiptId stored from the click that triggered the request.
        this.downloadReceipt(2);
    }

    private static void accumulatePermission(AtomicBoolean grantedAll, Object permission, Object granted)
    {
        // Each value is a Boolean from RequestMultiplePermissions, unboxed here. The running
        // result becomes false once any permission is denied and stays false.
        boolean status = (boolean) granted;
        grantedAll.set(grantedAll.get() && status);
    }

    private void registerPermissionLauncher()
    {
        this.permissionLauncher = this.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> this.onPermissionResult(result));
    }
}
