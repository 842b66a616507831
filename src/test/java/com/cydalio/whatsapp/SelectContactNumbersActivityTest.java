/*
 * Checks the screen for picking which numbers of shared contacts to send. Contacts arrive as a
 * parcelable list under "contactList", and the chosen ones return under the same key. One test
 * unchecks a number and reads the result; the other opens the screen without contacts and goes
 * back.
 */
package com.cydalio.whatsapp;

import static com.cydalio.whatsapp.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalio.whatsapp.activities.SelectContactNumbersActivity;

import ea.iamon.whatsapp.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import lib.shared.app.model.ContactNumber;

@RunWith(RobolectricTestRunner.class)
public class SelectContactNumbersActivityTest {

    @Test
    public void uncheckedNumbersAreLeftOutOfTheResult() {
        ArrayList<ContactNumber> contacts = new ArrayList<>(Arrays.asList(
            new ContactNumber("Ann", Arrays.asList("+1", "+2")),
            new ContactNumber("Bob", Arrays.asList("+3", "+4"))));
        Intent intent = new Intent().putParcelableArrayListExtra("contactList", contacts);
        SelectContactNumbersActivity activity =
            Robolectric.buildActivity(SelectContactNumbersActivity.class, intent).setup().get();
        assertEquals(activity.getString(R.string.select_numbers), activity.getSupportActionBar().getTitle());

        RecyclerView list = activity.findViewById(R.id.rv_numbers_for_contact_selector);
        // Two contacts with two numbers each give six rows, one per contact and one per number;
        // the result below shows that row 2 is Ann's "+2".
        assertEquals(6, list.getAdapter().getItemCount());
        row(list, 2).performClick();
        idle();
        // Numbers start checked, since one click leaves row 2 unchecked. idle lets the change
        // reach the list before row lays it out again.
        assertFalse(((CheckedTextView) row(list, 2)).isChecked());

        activity.findViewById(R.id.fab_send_contact_select).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<ContactNumber> chosen = shadowOf(activity).getResultIntent()
            .getParcelableArrayListExtra("contactList");
        assertEquals(2, chosen.size());
        // Ann keeps only "+1", while Bob, untouched, keeps both of his numbers.
        assertEquals(Arrays.asList("+1"), chosen.get(0).getNumbers());
        assertEquals("Bob", chosen.get(1).getName());
        assertEquals(Arrays.asList("+3", "+4"), chosen.get(1).getNumbers());
    }

    @Test
    public void withoutContactsTheListIsEmptyAndBackReturnsNothing() {
        ActivityController<SelectContactNumbersActivity> controller =
            Robolectric.buildActivity(SelectContactNumbersActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.rv_numbers_for_contact_selector);
        // With no contact list extra, the list gets no adapter at all.
        assertNull(list.getAdapter());
        controller.get().onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
        // Going back sends RESULT_CANCELED and no result intent.
        assertNull(shadowOf(controller.get()).getResultIntent());
    }
}
