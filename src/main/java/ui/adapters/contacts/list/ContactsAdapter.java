/*
 * Binds each user of a Realm result set to a contact row, showing the proper user name and loading
 * the thumbnail with Glide only when one is set. Rows read straight from the live results by
 * position, and the click listeners are made at bind time for the user at that position.
 */
package ui.adapters.contacts.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cydalio.whatsapp.model.realms.User;

import ea.iamon.whatsapp.R;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

/**
 * One row per user: a tap on the row or on its photo is passed to the listener. With autoUpdate, the
 * rows follow the users' changes while the adapter is attached to its list.
 */
public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ContactHolder> {

    public interface OnContactClickListener {
        void onContactClicked(User user);

        void showProfilePhoto(User user);
    }

    private final RealmResults<User> users;
    private final boolean autoUpdate;
    private final OnContactClickListener listener;
    /**
     * Kept in a field so the same object reaches both addChangeListener and removeChangeListener;
     * a new lambda at each call would not match the registered one and would never be removed.
     */
    private final RealmChangeListener<RealmResults<User>> redraw = results -> notifyDataSetChanged();

    public ContactsAdapter(RealmResults<User> users, boolean autoUpdate, OnContactClickListener listener) {
        this.users = users;
        this.autoUpdate = autoUpdate;
        this.listener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Without autoUpdate, rows change only when the adapter is notified by its owner.
        if (autoUpdate) users.addChangeListener(redraw);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        if (autoUpdate) users.removeChangeListener(redraw);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @NonNull
    @Override
    public ContactHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ContactHolder(LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_contact, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ContactHolder holder, int position) {
        // Read anew at each bind, so after a redraw the row shows the user now at that position.
        final User user = users.get(position);
        holder.name.setText(user.getProperUserName());
        if (user.getThumbImg() != null) {
            Glide.with(holder.photo).load(user.getThumbImg()).into(holder.photo);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onContactClicked(user);
            }
        });
        holder.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.showProfilePhoto(user);
            }
        });
    }

    /**
     * Looks up the photo and name views once per inflated row rather than on each bind.
     */
    static class ContactHolder extends RecyclerView.ViewHolder {
        final ImageView photo;
        final TextView name;

        ContactHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.img_contact);
            name = itemView.findViewById(R.id.tv_contact_name);
        }
    }
}
