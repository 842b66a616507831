package com.cydalio.whatsapp.utils;

import android.database.Cursor;
import android.provider.ContactsContract;

import com.cydalio.whatsapp.model.realms.User;

import java.util.ArrayList;
import java.util.List;

import backend.ChatServer;
import io.reactivex.Completable;
import lib.expandable.recycler.models.ContactGroup;
import lib.shared.app.model.ContactNumber;

public class ContactUtils {
    /**
     * Looks up every phone number of the device's contacts on the backend and saves the users
     * found. Fails when the contacts can't be read.
     */
    public static Completable syncContacts() {
        return Completable.fromAction(() -> {
            try (Cursor cursor = MyApp.context().getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null)) {
                if (cursor == null) throw new IllegalStateException("contacts can't be read");
                while (cursor.moveToNext()) {
                    User user = ChatServer.findUserByPhone(cursor.getString(0).replaceAll("[^+0-9]", ""));
                    if (user != null) DataManager.getInstance().saveUser(user);
                }
            }
        });
    }

    /**
     * Per contact, only its checked numbers; contacts with none checked are left out.
     */
    public static List<ContactNumber> getSelectedNumbers(List<ContactGroup> groups) {
        List<ContactNumber> selected = new ArrayList<>();
        for (ContactGroup group : groups) {
            List<String> numbers = new ArrayList<>();
            for (int i = 0; i < group.getItems().size(); i++) {
                if (group.isChildChecked(i)) numbers.add(group.getItems().get(i));
            }
            if (!numbers.isEmpty()) selected.add(new ContactNumber(group.getTitle(), numbers));
        }
        return selected;
    }
}
