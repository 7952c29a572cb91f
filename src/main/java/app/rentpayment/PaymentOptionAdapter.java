/*
 * Shows a list of payment options, one String label per row, each with an icon chosen by matching
 * the label text. Each row is built by getView, which inflates the same layout passed to the super
 * constructor, sets the label and swaps in a drawable for the four known labels. The list handed
 * to the constructor is kept as is, so items must be Strings.
 */
package app.rentpayment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import in.pelbeza.pgcloud.R;

import java.util.List;

public class PaymentOptionAdapter extends ArrayAdapter {
    private final Context context;
    private final List options;

    public PaymentOptionAdapter(Context context, List objects) {
        // The layout given to ArrayAdapter here is the one getView inflates itself, so both paths
        // produce the same row shape.
        super(context, R.layout.payment_option_list, objects);
        this.context = context;
        this.options = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored, so rows are never
        // recycled; attachToRoot is false because the list attaches the returned view itself.
        View row = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.payment_option_list, parent, false);
        TextView optionLabel = row.findViewById(R.id.option_label);
        ImageView imageView = row.findViewById(R.id.payment_option_icon);
        // The cast throws ClassCastException if the list holds anything other than a String.
        String option = (String) this.options.get(position);
        optionLabel.setText(option);
        // A switch on a String throws NullPointerException if the option is null. Cases compare
        // with equals, so case and spacing must match exactly. Labels other than the four below
        // leave the icon as the layout defines it.
        switch (option) {
            case "UPI":
                imageView.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_upi_white));
                break;
            case "Payment Gateway":
                imageView.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_payment_gateway_white));
                break;
            case "Payment Link":
                imageView.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_link));
                break;
            case "Net Banking":
                imageView.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_bank_white));
                break;
        }
        return row;
    }
}
