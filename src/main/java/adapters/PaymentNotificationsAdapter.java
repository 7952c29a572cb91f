/*
 * Binds a list of strings to recycled rows. onCreateViewHolder inflates a row and keeps its text
 * view in the holder, and onBindViewHolder writes the string at the given position into that view.
 * The row count and the texts come straight from the list passed to the constructor, which is the
 * only data the adapter reads.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.pelbeza.pgcloud.R;

import java.util.List;

/**
 * Shows one row per payment notification text of the landing screen.
 */
public class PaymentNotificationsAdapter extends RecyclerView.Adapter<PaymentNotificationsAdapter.NotificationViewHolder> {
    /**
     * The caller's list itself is held, not a copy, so later changes to it show once the adapter
     * is notified.
     */
    private final List<String> notifications;

    public PaymentNotificationsAdapter(List<String> notifications) {
        this.notifications = notifications;
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.payment_notification_row, parent, false);
        return new NotificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {
        holder.notificationText.setText(this.notifications.get(position));
    }

    @Override
    public int getItemCount() {
        return this.notifications.size();
    }

    public static class NotificationViewHolder extends RecyclerView.ViewHolder {
        private final TextView notificationText;

        public NotificationViewHolder(View view) {
            super(view);
            // The text view is looked up once per row here, so binding does no view search.
            this.notificationText = view.findViewById(R.id.notificationText);
        }
    }
}
