/*
 * Flattens a list of contacts into one RecyclerView list of header rows and number rows. The
 * constructor wraps each contact in a new ContactGroup, collapsed and with no number checked.
 * getGroups hands out that live list so callers can read what was checked. Positions map to rows
 * by walking the groups in order, and every tap changes a group and redraws the whole list.
 */
package lib.shared.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ea.iamon.whatsapp.R;

import java.util.ArrayList;
import java.util.List;

import lib.expandable.recycler.models.ContactGroup;
import lib.shared.app.model.ContactNumber;

/**
 * One header row per contact, which expands or collapses it, and below an expanded header one
 * check row per number, which a tap toggles.
 */
public class ContactNumbersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_GROUP = 0;
    private static final int TYPE_NUMBER = 1;

    private final List<ContactGroup> groups = new ArrayList<>();

    public ContactNumbersAdapter(List<ContactNumber> contacts) {
        for (ContactNumber contact : contacts) groups.add(new ContactGroup(contact));
    }

    public List<ContactGroup> getGroups() {
        return groups;
    }

    public void expandAllGroups() {
        for (ContactGroup group : groups) group.setExpanded(true);
        notifyDataSetChanged();
    }

    /**
     * The group and the number index (-1 for the header) shown at a position.
     */
    private int[] rowAt(int position) {
        // Each group takes one header position, then its numbers only if expanded. With A expanded
        // with 2 numbers and B collapsed, position 2 drops to 1 after A's header, 1 < 2 gives {0,
        // 1}, and position 3 gives {1, -1}.
        for (int g = 0; g < groups.size(); g++) {
            if (position == 0) return new int[]{g, -1};
            position--;
            int shown = groups.get(g).isExpanded() ? groups.get(g).getItems().size() : 0;
            if (position < shown) return new int[]{g, position};
            position -= shown;
        }
        // Reached only for a position at or past getItemCount, which counts rows by the same rule.
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (ContactGroup group : groups) {
            count += 1 + (group.isExpanded() ? group.getItems().size() : 0);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return rowAt(position)[1] < 0 ? TYPE_GROUP : TYPE_NUMBER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The casts in onBindViewHolder expect the group layout's root to be a TextView and the
        // number layout's root to be a CheckedTextView.
        int layout = viewType == TYPE_GROUP ? R.layout.item_contact_group : R.layout.item_contact_number;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        // ViewHolder is abstract, so an empty subclass is made; the row view itself is the text
        // view.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        int[] row = rowAt(position);
        final ContactGroup group = groups.get(row[0]);
        final int child = row[1];
        if (child < 0) {
            ((TextView) holder.itemView).setText(group.getTitle());
        } else {
            CheckedTextView numberView = (CheckedTextView) holder.itemView;
            numberView.setText(group.getItems().get(child));
            numberView.setChecked(group.isChildChecked(child));
        }
        // The listener captures this binding's group and index; notifyDataSetChanged rebinds the
        // rows, so they get listeners for the new positions.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (child < 0) {
                    group.setExpanded(!group.isExpanded());
                } else {
                    group.toggleChild(child);
                }
                notifyDataSetChanged();
            }
        });
    }
}
