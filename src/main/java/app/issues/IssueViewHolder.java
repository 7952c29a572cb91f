/*
 * Holds the views of one issue card and turns a tap on the card into a call to the adapter's click
 * listener, passing the holder's current adapter position.
 */
package app.issues;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import in.pelbeza.pgcloud.R;

public class IssueViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
   public CardView cardView;
    /**
     * Each holder keeps the listener passed to its own constructor.
     */
    private IssueListAdapter.OnIssueClickListener clickListener;
    public TextView titleText,typeText,createdText;
    public IssueViewHolder(View itemView, IssueListAdapter.OnIssueClickListener clickListener) {
        super(itemView);
       this.clickListener = clickListener;
        cardView = itemView.findViewById(R.id.issue_card_view);
        titleText=itemView.findViewById(R.id.issue_title);
        typeText=itemView.findViewById(R.id.issue_type);
        createdText=itemView.findViewById(R.id.issue_created_date);
        // The holder itself handles clicks on the card, so each click goes to the listener this
        // holder was built with.
        cardView.setOnClickListener(this);
    }



    @Override
    public void onClick(View v) {
        // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the item is being
        // removed or its layout is pending, and that value is passed on unchanged.
        clickListener.onIssueClick(getAdapterPosition(), v);
    }
}
