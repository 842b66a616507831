/*
 * Fills a list with DataManager's contacts and lets the adapter report taps back through its
 * listener, which keeps the selection and the subtitle count in step. The floating button hands
 * the selection back and closes the screen.
 */
package com.cydalio.whatsapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalio.whatsapp.model.realms.User;
import com.cydalio.whatsapp.utils.DataManager;

import ea.iamon.whatsapp.R;

import java.util.ArrayList;

import ui.adapters.contacts.list.ContactsAdapter;

/**
 * Picks contacts: a tap selects or deselects one, and send returns the selected users under
 * "data" with RESULT_OK.
 */
public class ForwardActivity extends BaseActivity implements ContactsAdapter.OnContactClickListener {
    private final ArrayList<User> selected = new ArrayList<>();

    /**
     * With false, BaseActivity's onPostCreate never turns on the up button for this screen.
     */
    @Override
    public boolean isHomeButtonEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward);
        RecyclerView recyclerView = findViewById(R.id.rv_forward);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // getUsers yields contacts only: groups, broadcasts and the current user are left out.
        recyclerView.setAdapter(new ContactsAdapter(DataManager.getInstance().getUsers(), true, this));
        findViewById(R.id.fab_forward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("data", selected));
                finish();
            }
        });
    }

    @Override
    public void onContactClicked(User user) {
        // remove returns false when the user was not selected, so one call toggles: tapping A adds
        // A, and tapping A again empties the list. User does not override equals, so the match is
        // by reference.
        if (!selected.remove(user)) selected.add(user);
        getSupportActionBar().setSubtitle(getString(R.string.selected_count, selected.size()));
    }

    @Override
    public void showProfilePhoto(User user) {
        // A tap on the profile photo selects or deselects like a tap on the row.
        onContactClicked(user);
    }
}
