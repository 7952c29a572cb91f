/*
 * Binds rent payment records to cards in a RecyclerView, each showing month, amount due and what
 * the payment goes towards, with two action buttons. onCreateViewHolder inflates the card,
 * onBindViewHolder fills it through bindPayment, and the holder routes both button clicks to one
 * listener owned by the adapter. The listener gets the holder's current position and the clicked
 * button, and each button carries its PaymentDto as a tag. setClickListener must be called before
 * the first click.
 */
package app.rentpayment;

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

public class RentPaymentAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final List payments;

    /**
     * Each adapter has its own listener, read at click time. It must be set before any button can
     * be clicked, or onClick dereferences null.
     */
    private OnPayActionListener clickListener;

    public RentPaymentAdapter(Context context, List payments) {
        this.context = context;
        this.payments = payments;
    }

    @Override
    public PaymentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pay_rent_card, parent, false);
        // The card root gets no click handler; only the two buttons inside react to taps.
        view.setOnClickListener(null);
        return new PaymentViewHolder(view);
    }
    /**
     * Each field reads the same list element again; the amount is narrowed to float and formatted
     * with 2 decimals, and both buttons get the PaymentDto as their tag so a listener can read the
     * record from the clicked view alone.
     */
    public void bindPayment(PaymentViewHolder holder, int position) {
        holder.rentMonthView.setText(AmountFormatter.formatMonthYear(((PaymentDto) this.payments.get(position)).getMonth()));
        holder.rentAmountView.setText(AmountFormatter.formatCurrency((float) ((PaymentDto) this.payments.get(position)).getAmountDue(), 2));
        holder.amountTowardsView.setText(this.context.getString(R.string.amount_towards, ((PaymentDto) this.payments.get(position)).getPaymentType().type()));
        holder.payNowButton.setTag(this.payments.get(position));
        holder.alreadyPaidButton.setTag(this.payments.get(position));
    }

    /**
     * The view argument is the button that was tapped, so an implementation tells the two actions
     * apart by comparing its id and can read the PaymentDto from its tag.
     */
    public interface OnPayActionListener {
        void onPayAction(int position, View view);
    }

    /**
     * Non-static so that onClick can reach the enclosing adapter's listener.
     */
    public class PaymentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView amountTowardsView;
        private final TextView alreadyPaidButton;
        private final TextView payNowButton;
        private final TextView rentAmountView;
        private final TextView rentMonthView;

        public PaymentViewHolder(View view) {
            super(view);
            this.rentMonthView = view.findViewById(R.id.rent_month);
            this.rentAmountView = view.findViewById(R.id.rent_amount);
            this.amountTowardsView = view.findViewById(R.id.amount_towards);
            this.payNowButton = view.findViewById(R.id.pay_now_button);
            this.alreadyPaidButton = view.findViewById(R.id.already_paid_button);
            // Both buttons share this holder as their handler; onClick passes the clicked view on
            // unchanged.
            this.payNowButton.setOnClickListener(this);
            this.alreadyPaidButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the holder is not
            // bound to an item, and that value is passed on as is.
            RentPaymentAdapter.this.clickListener.onPayAction(getAdapterPosition(), view);
        }
    }

    /**
     * Replaces any earlier listener; one listener serves every holder of this adapter.
     */
    public void setClickListener(OnPayActionListener onPayActionListener) {
        clickListener = onPayActionListener;
    }

    @Override
    public int getItemCount() {
        return this.payments.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder only creates PaymentViewHolder instances.
        bindPayment((PaymentViewHolder) holder, position);
    }
}
