/*
 * Lets the user choose which phone numbers to send from a list of contacts passed as the
 * "contactList" parcelable extra. Each contact becomes an expandable group of numbers. All groups
 * are expanded and every number starts checked. The send button returns the numbers still checked
 * under the same "contactList" key with RESULT_OK and closes the screen. Without the extra, the
 * screen shows an empty list and the button has no listener.
 */
package com.cydalio.whatsapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ea.iamon.whatsapp.R;

import java.util.ArrayList;
import java.util.List;

import com.cydalio.whatsapp.utils.ContactUtils;
import lib.shared.app.adapters.ContactNumbersAdapter;
import lib.shared.app.model.ContactNumber;
import lib.expandable.recycler.models.ContactGroup;

public class SelectContactNumbersActivity extends AppCompatActivity {

    private RecyclerView numbersRecycler;
    private FloatingActionButton sendFab;


    /**
     * Checks every child of every group, so the user only has to uncheck the numbers they do not
     * want.
     */
    private void selectDefaultNumbers(ContactNumbersAdapter contactNumbersAdapter) {
        for (int i = 0; i < contactNumbersAdapter.getGroups().size(); i++) {
            ContactGroup numberGroup = contactNumbersAdapter.getGroups().get(i);
            for (int j = 0; j < numberGroup.getItems().size(); j++) {
                numberGroup.checkChild(j);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contact_numbers);

        numbersRecycler = findViewById(R.id.rv_numbers_for_contact_selector);
        sendFab = findViewById(R.id.fab_send_contact_select);

        // Returning here skips the title, the adapter and the send listener.
        if (!getIntent().hasExtra("contactList")) return;

        getSupportActionBar().setTitle(R.string.select_numbers);

        ArrayList<ContactNumber> contactNumbers = getIntent()
            .getParcelableArrayListExtra("contactList");
        final ContactNumbersAdapter numbersAdapter = new ContactNumbersAdapter(contactNumbers);
        numbersAdapter.expandAllGroups();
        // Runs on the new adapter before it is attached, so the first drawn list already shows
        // every number checked.
        selectDefaultNumbers(numbersAdapter);
        numbersRecycler.setLayoutManager(new LinearLayoutManager(this));
        numbersRecycler.setAdapter(numbersAdapter);

        sendFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<ContactNumber> contactNumbers = ContactUtils
                    .getSelectedNumbers(numbersAdapter.getGroups());
                Intent intent = new Intent();
                // The cast requires getSelectedNumbers to return an ArrayList; any other List type
                // throws ClassCastException here.
                intent.putParcelableArrayListExtra("contactList",
                    (ArrayList<? extends Parcelable>) contactNumbers);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
