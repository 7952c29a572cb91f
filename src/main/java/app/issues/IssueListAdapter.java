/*
 * Shows issues as cards in a RecyclerView, ordered by the comparator passed to the constructor.
 * The items live in a SortedList whose callback forwards inserts, removals and changes to the
 * adapter's notify methods, so changing the data through setIssues or addIssues is enough to
 * refresh the list. Binding copies the title, type and formatted creation date into the holder and
 * tags the card with its IssueDto. Clicks reach the listener that each holder was given when it
 * was created.
 */
package app.issues;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;
import androidx.recyclerview.widget.SortedListAdapterCallback;

import app.util.AmountFormatter;

import in.pelbeza.pgcloud.R;
import in.pelbeza.pgcloud.model.dto.IssueDto;

import java.util.Comparator;
import java.util.List;

public class IssueListAdapter extends RecyclerView.Adapter {
    /**
     * Each adapter has its own listener, handed to the holders it creates.
     */
    private OnIssueClickListener clickListener;
    /**
     * Holds IssueDto entries under a raw type, which is why every read below casts.
     */
    private final SortedList issues;
    private final Context context;
    private final Comparator comparator;

    /**
     * The position is an index into the SortedList, which matches the adapter position because the
     * callbacks notify with SortedList indexes. The card's tag is set to the IssueDto itself, so a
     * click handler that receives the card view can read the item back with getTag.
     */
    public void bindIssue(IssueViewHolder viewHolder, int position) {

        viewHolder.titleText.setText(((IssueDto) issues.get(position)).getTitle());
        viewHolder.typeText.setText(context.getString(R.string.type_label, ((IssueDto) issues.get(position)).getType()));
        viewHolder.createdText.setText(context.getString(R.string.created_on_label, AmountFormatter.parseAndFormatDate(((IssueDto) issues.get(position)).getCreatedOn())));
        viewHolder.cardView.setTag(issues.get(position));

    }

    @Override
    public IssueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View cardView = LayoutInflater.from(parent.getContext()).inflate(R.layout.issues_card, parent, false);
        cardView.setOnClickListener(null);
        // The holder keeps whatever listener is set at this moment, so a later setClickListener
        // does not reach holders that already exist.
        return new IssueViewHolder(cardView, this.clickListener);
    }

    public IssueListAdapter(Context context, Comparator comparator) {
        // The callback reads the comparator field at each compare rather than capturing it here.
        // That is why the field can be assigned after this call: nothing is added before the
        // constructor returns.
        this.issues = new SortedList<IssueDto>(IssueDto.class, new SortedListAdapterCallback<IssueDto>(this) {

            @Override
            public int compare(IssueDto a, IssueDto b) {
                return IssueListAdapter.this.comparator.compare(a, b);
            }

            @Override
            public void onInserted(int position, int count) {
                IssueListAdapter.this.notifyItemRangeInserted(position, count);
            }

            @Override
            public boolean areContentsTheSame(IssueDto issue, IssueDto issue2) {
                // When equals reports a difference for an entry that is kept, SortedList signals
                // it through onChanged and the card is rebound.
                return issue.equals(issue2);
            }

            @Override
            public boolean areItemsTheSame(IssueDto issue, IssueDto issue2) {
                // Two entries count as the same item only when they are the same object, so an
                // equal IssueDto from a new fetch is treated as a different item.
                return issue == issue2;
            }

            @Override
            public void onRemoved(int position, int count) {
                IssueListAdapter.this.notifyItemRangeRemoved(position, count);
            }

            @Override
            public void onChanged(int position, int count) {
                IssueListAdapter.this.notifyItemRangeChanged(position, count);
            }
        });
        this.context = context;
        this.comparator = comparator;
    }

    public void setIssues(List<IssueDto> issues) {
        // Batching holds back the remove and insert callbacks until endBatchedUpdates, so the
        // RecyclerView gets merged range notifications instead of one per item.
        this.issues.beginBatchedUpdates();
        // Walking backwards keeps the indexes not yet visited valid after a removal. Example: with
        // A, B, C held and B, D incoming, List.contains (which uses equals) finds neither C nor A,
        // so both are removed, B stays, and addAll below merges in B and D.
        for (int i = this.issues.size() - 1; i >= 0; i--) {
            final IssueDto issue = (IssueDto) this.issues.get(i);
            if (!issues.contains(issue)) {
                this.issues.remove(issue);
            }
        }
        this.issues.addAll(issues);
        this.issues.endBatchedUpdates();
    }

    public void addIssues(List<IssueDto> issues) {
        // Adds on top of what is already held and removes nothing; the comparator decides where
        // each entry goes.
        this.issues.addAll(issues);
    }

    public void setClickListener(OnIssueClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return this.issues.size();
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        // The cast holds because onCreateViewHolder always returns an IssueViewHolder.
        bindIssue((IssueViewHolder)holder,pos);
    }

    public interface OnIssueClickListener {
        /**
         * The position comes from getAdapterPosition, and v is the clicked card view, whose tag
         * bindIssue set to the IssueDto.
         */
        void onIssueClick(int position, View v);
    }
}
