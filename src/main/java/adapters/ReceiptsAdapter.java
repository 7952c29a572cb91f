/*
 * Binds paid payments to receipt cards and routes clicks on the card buttons to one listener. Each
 * holder registers itself as the click handler of its view, e-mail and download buttons when it is
 * created. On a click it passes the adapter position and the clicked view to whatever listener is
 * set at that moment; the view's tag, set when binding, is the payment id. The month, amount and
 * date are formatted with AmountFormatter, and the date is placed inside the receipt_paid_on
 * string.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AmountFormatter;

import in.pelbeza.pgcloud.R;
import in.pelbeza.pgcloud.model.dto.PaymentDto;

import java.util.List;

/**
 * Shows one receipt card per paid payment, with view, e-mail and download actions. Each action
 * view carries the payment id as its tag, so the listener can tell which receipt was picked.
 */
public class ReceiptsAdapter extends RecyclerView.Adapter<ReceiptsAdapter.ReceiptViewHolder> {
    private final Context context;
    private final List<PaymentDto> receipts;
    /**
     * Null until setOnItemClickListener is called, and clicks before that are ignored.
     */
    private OnReceiptActionListener clickListener;

    public ReceiptsAdapter(Context context, List<PaymentDto> receipts) {
        this.context = context;
        this.receipts = receipts;
    }

    @Override
    public ReceiptViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.receipt_card, parent, false);
        return new ReceiptViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ReceiptViewHolder holder, int position) {
        PaymentDto payment = this.receipts.get(position);
        holder.monthView.setText(AmountFormatter.formatMonthYear(payment.getMonth()));
        // The amount is cast to float and shown with two decimals.
        holder.amountView.setText(AmountFormatter.formatCurrency((float) payment.getAmountPaid(), 2));
        holder.dateView.setText(this.context.getString(R.string.receipt_paid_on,
                AmountFormatter.parseAndFormatDate(payment.getPaymentDate())));
        // Tags are set again on every bind, because a recycled holder still carries the previous
        // payment's id.
        holder.viewButton.setTag(payment.getPaymentId());
        holder.emailButton.setTag(payment.getPaymentId());
        holder.downloadButton.setTag(payment.getPaymentId());
    }

    @Override
    public int getItemCount() {
        return this.receipts.size();
    }

    public void setOnItemClickListener(OnReceiptActionListener listener) {
        this.clickListener = listener;
    }

    /**
     * The view argument is one of the three action buttons: its id tells which action was picked,
     * and its tag gives the payment id.
     */
    public interface OnReceiptActionListener {
        void onReceiptAction(int position, View view);
    }

    public class ReceiptViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView monthView;
        private final TextView amountView;
        private final TextView dateView;
        private final View viewButton;
        private final View emailButton;
        private final View downloadButton;

        public ReceiptViewHolder(View view) {
            super(view);
            this.monthView = view.findViewById(R.id.receipt_month);
            this.amountView = view.findViewById(R.id.receipt_amount);
            this.dateView = view.findViewById(R.id.receipt_date);
            this.viewButton = view.findViewById(R.id.receipt_view);
            this.emailButton = view.findViewById(R.id.receipt_email);
            this.downloadButton = view.findViewById(R.id.receipt_download);
            this.viewButton.setOnClickListener(this);
            this.emailButton.setOnClickListener(this);
            this.downloadButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row is being
                // removed or has not been laid out yet.
                clickListener.onReceiptAction(getAdapterPosition(), view);
            }
        }
    }
}
