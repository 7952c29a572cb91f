package app.rentpayment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.pelbeza.pgcloud.R;

import java.util.List;

public class PaymentOptionAdapter extends ArrayAdapter {
    private final Context context;
    private final List options;

    public PaymentOptionAdapter(Context context, List objects) {
        super(context, R.layout.payment_option_list, objects);
        this.context = context;
        this.options = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row on every call and ignores convertView, so rows are never recycled.
        View inflate = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(R.layout.payment_option_list, parent, false);
        TextView optionLabel = (TextView) inflate.findViewById(R.id.option_label);
        ImageView imageView = (ImageView) inflate.findViewById(R.id.payment_option_icon);
        String str = (String) this.options.get(position);
        optionLabel.setText(str);
        // 65535 is the char maximum and serves as a "no match" marker. Labels other than the four
        // below leave the icon as the layout defines it.
        char c = 65535;
        // A switch on a String throws NullPointerException if the option is null. Cases compare
        // with equals, so case and spacing must match exactly.
        switch (str) {
            case "UPI":
                c = 0;
                break;
            case "Payment Gateway":
                c = 1;
                break;
            case "Payment Link":
                c = 2;
                break;
            case "Net Banking":
                c = 3;
                break;
        }
        switch (c) {
            case 0:
                imageView.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this.context, R.drawable.ic_upi_white));
                break;
            case 1:
                imageView.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this.context, R.drawable.ic_payment_gateway_white));
                break;
            case 2:
                imageView.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this.context, R.drawable.ic_link));
                break;
            case 3:
                imageView.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this.context, R.drawable.ic_bank_white));
                break;
        }
        return inflate;
    }
}
