package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.pelbeza.pgcloud.R;
import in.pelbeza.pgcloud.model.OptionsData;

import java.util.List;

/**
 * Rows of the "More" menu. Each row inflates its own layout, whatever resource the constructor is
 * given, and is tagged with the option's title, which is what MoreFragment dispatches on.
 */
public class MoreOptionsAdapter extends ArrayAdapter<OptionsData> {

    public MoreOptionsAdapter(Context context, int resource, List<OptionsData> options) {
        super(context, resource, options);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.more_option_row, parent, false);
        }
        OptionsData option = getItem(position);
        ImageView icon = row.findViewById(R.id.option_icon);
        TextView title = row.findViewById(R.id.option_title);
        icon.setImageResource(option.getImageResource());
        icon.setBackgroundColor(option.getBackgroundColor());
        title.setText(option.getTitle());
        row.setTag(option.getTitle());
        return row;
    }
}
