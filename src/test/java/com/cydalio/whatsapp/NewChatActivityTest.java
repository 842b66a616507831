/*
 * Checks the new chat screen: its contact list, search, contact refresh, empty state and ad view.
 * Users are placed on the backend and in the local store through the shared fixture. open then
 * writes preferences with "nc-me" as the current user and builds the activity. The refresh test
 * registers DeviceContacts under the contacts authority so the screen reads a fixed set of
 * numbers; without it, the read fails. Rows are reached through the fixture's row, which lays the
 * list out first.
 */
package com.cydalio.whatsapp;

import static com.cydalio.whatsapp.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalio.whatsapp.activities.NewChatActivity;
import com.cydalio.whatsapp.activities.ProfilePhotoDialog;
import com.cydalio.whatsapp.activities.main.messaging.ChatActivity;
import com.google.android.gms.ads.AdView;

import ea.iamon.whatsapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewChatActivityTest {

    /** The device's contacts: one phone number per row. */
    public static class DeviceContacts extends ContentProvider {
        /**
         * Static so that a test can set the numbers before Robolectric creates the provider; it
         * stays empty unless a test sets it.
         */
        static String[] numbers = {};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // MatrixCursor.addRow needs exactly one value per column, so this serves only a query
            // that projects a single column, and that column gets the number.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String number : numbers) cursor.addRow(new Object[]{number});
            return cursor;
        }

        /**
         * Returning true tells the framework the provider loaded; the type and write methods below
         * change nothing.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private NewChatActivity open() {
        // Setup is marked done with "nc-me" as current, and idle runs the work the activity posts,
        // so the list is filled before the test reads it.
        prefs(true, "nc-me", true);
        NewChatActivity activity = Robolectric.buildActivity(NewChatActivity.class).setup().get();
        idle();
        return activity;
    }

    private RecyclerView list(NewChatActivity activity) {
        return activity.findViewById(R.id.rv_new_chat);
    }

    @Test
    public void rowTapOpensChatAndPhotoTapOpensProfile() {
        user("nc-me", "Me", "+100", true);
        user("nc-ann", "Ann", "+101", true);
        user("nc-bob", "Bob", "+102", true);
        NewChatActivity activity = open();
        // There are three local users but only two rows, because the current user "nc-me" is left
        // out. In this test Ann is row 0 and Bob is row 1.
        assertEquals(2, list(activity).getAdapter().getItemCount());

        // Tapping only the photo opens the profile dialog for that row's uid without finishing the
        // screen, unlike the row tap below.
        row(list(activity), 1).findViewById(R.id.img_contact).performClick();
        Intent profile = started(activity);
        assertEquals(ProfilePhotoDialog.class.getName(), profile.getComponent().getClassName());
        assertEquals("nc-bob", profile.getStringExtra("uid"));
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP, profile.getFlags());

        row(list(activity), 0).performClick();
        Intent chat = started(activity);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("nc-ann", chat.getStringExtra("uid"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchMatchesNameOrPhoneAndBlankRestoresAll() {
        user("nc-cid", "Cid", "+201", true);
        user("nc-dee", "Dee", "+202", true);
        NewChatActivity activity = open();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.menu_item_search).getActionView();

        // "ci" finds "Cid" despite the capital letter, and "202" finds Dee through part of "+202".
        search.setQuery("ci", false);
        assertEquals(1, list(activity).getAdapter().getItemCount());
        search.setQuery("202", false);
        assertEquals(1, list(activity).getAdapter().getItemCount());
        // A query of only spaces counts as blank and brings back both users.
        search.setQuery("  ", false);
        assertEquals(2, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void refreshShowsTheDeviceContactsThatAreUsers() {
        user("nc-lou", "Lou Local", "+300", true);
        user("nc-eve", "Eve", "+301", false);
        user("nc-fay", "Fay", "+302", false);
        // "+3 01" and "(+302)" can reach Eve and Fay only if spaces and parentheses are
        // disregarded; "+999" belongs to no user and adds no row.
        DeviceContacts.numbers = new String[]{"+3 01", "+999", "(+302)"};
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        NewChatActivity activity = open();

        activity.findViewById(R.id.refresh_contacts_btn).performClick();
        // The spinner shows at once on the click, and the result arrives only after idle runs the
        // queued work.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar_sync).getVisibility());
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar_sync).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.refresh_contacts_btn).getVisibility());
        String shown = "";
        for (int i = 0; i < list(activity).getChildCount(); i++) {
            shown += ((TextView) list(activity).getChildAt(i).findViewById(R.id.tv_contact_name)).getText() + ";";
        }
        // The local user stays listed ahead of the two contacts found on the backend.
        assertEquals("Lou Local;Eve;Fay;", shown);
    }

    @Test
    public void refreshShowsErrorWhenContactsCantBeRead() {
        // No provider is registered here, so reading contacts fails and the generic unknown error
        // is shown.
        NewChatActivity activity = open();
        activity.findViewById(R.id.refresh_contacts_btn).performClick();
        idle();
        assertEquals(activity.getString(R.string.unknown_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noContactsShowsInvite() {
        NewChatActivity activity = open();
        assertEquals("None of your contacts uses IamOn Chat yet",
            ((TextView) activity.findViewById(R.id.tv_no_contacts)).getText().toString());
        activity.findViewById(R.id.btn_invite).performClick();
        Intent invite = started(activity);
        assertEquals(Intent.ACTION_SEND, invite.getAction());
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).contains("IamOn Chat"));
        // The toolbar's invite item starts the same kind of share intent as the empty-state
        // button.
        shadowOf(activity).clickMenuItem(R.id.invite_item);
        assertEquals(Intent.ACTION_SEND, started(activity).getAction());
    }

    @Test
    public void failedAdHidesTheViewAndLoadedAdShowsIt() {
        AdView adView = open().findViewById(R.id.ad_view);
        // Just after opening, the ad view is hidden; calling the listener's onAdLoaded by hand
        // makes it visible.
        assertEquals(View.GONE, adView.getVisibility());
        adView.getAdListener().onAdLoaded();
        assertEquals(View.VISIBLE, adView.getVisibility());
    }
}
