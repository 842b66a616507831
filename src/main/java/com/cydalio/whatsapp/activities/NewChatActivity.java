/*
 * Lists the users from DataManager so one can be picked to start a chat, with search filtering, a
 * contact sync button, invite actions and an optional banner ad. onCreate binds views, loads the
 * contact RealmResults once into the contacts field, then builds the adapter and the empty state
 * from it, so the binding and loading steps must stay ahead of setupRecycler and updateEmptyState.
 * Search swaps in a new ContactsAdapter over search results or over contacts again. Refresh runs
 * ContactUtils.syncContacts; success and error both go through resetLoadingState, which restores
 * the button and re-checks the empty state.
 */
package com.cydalio.whatsapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalio.whatsapp.activities.main.messaging.ChatActivity;
import com.cydalio.whatsapp.model.realms.User;
import com.cydalio.whatsapp.utils.CallConstants;
import com.cydalio.whatsapp.utils.ContactUtils;
import com.cydalio.whatsapp.utils.DataManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import ea.iamon.whatsapp.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.realm.RealmResults;

import ui.adapters.contacts.list.ContactsAdapter;

public class NewChatActivity extends BaseActivity implements ContactsAdapter.OnContactClickListener {

    private Toolbar toolbar;
    private ProgressBar progressBar;
    private ImageButton refreshButton;

    private LinearLayout noContactsContainer;
    private LinearLayout recyclerContainer;
    private TextView noContactsText;
    private Button inviteButton;

    private RecyclerView recyclerView;
    /**
     * Full contact list loaded once in onCreate; search and search close fall back to it, and
     * updateEmptyState reads it.
     */
    RealmResults<User> contacts;
    /**
     * Replaced by a new instance on every search change or close rather than updated in place.
     */
    ContactsAdapter adapter;
    AdView adView;

    @Override
    public void onContactClicked(User user) {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("uid", user.getUid());
        startActivity(intent);
        // Finishing removes this picker from the back stack, so leaving the chat does not return
        // here.
        finish();
    }

    @Override
    public void showProfilePhoto(User user){
        Intent profileIntent = new Intent(this, ProfilePhotoDialog.class);
        profileIntent.putExtra("uid", user.getUid());
        // SINGLE_TOP with CLEAR_TOP reuses an instance of the target already in the task, clearing
        // any activities above it, instead of stacking a second copy.
        profileIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        profileIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(profileIntent);

    }
    @Override
    public boolean shouldShowNavigation() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_chat);
        // Views must be bound first: setSupportActionBar, setupRecycler, setupAds and
        // updateEmptyState all use fields that stay null until bindViews runs.
        bindViews();
        setSupportActionBar(toolbar);
        // Loaded before setupRecycler, which builds the first adapter over this list.
        contacts = loadContacts();
        setupRecycler();
        // getSupportActionBar only returns the toolbar after the setSupportActionBar call above.
        getSupportActionBar().setTitle(R.string.select_contact);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setupAds();
        // Chooses between the no-contacts message and the list before any sync has run.
        updateEmptyState();
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshContacts();
            }
        });
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(CallConstants.createInviteIntent(NewChatActivity.this));
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_new_chat, menu);

        final MenuItem searchItem = menu.findItem(R.id.menu_item_search);
        // The menu resource's search item must use the androidx SearchView as its action view, or
        // this cast fails.
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to SearchView's default handling; filtering
                // already happens on each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Trimming makes a whitespace-only query such as "  " count as empty, so the full
                // contact list is shown again.
                if (!query.trim().isEmpty()){
                    RealmResults<User> searchedContacts = DataManager.getInstance().searchForUser(query, false);
                    adapter = new ContactsAdapter(searchedContacts, true, NewChatActivity.this);
                } else {
                    adapter = new ContactsAdapter(contacts, true, NewChatActivity.this);
                }
                // A new adapter is set on each keystroke; the layout manager set in setupRecycler
                // stays.
                recyclerView.setAdapter(adapter);
                return false;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search restores the full list; returning false keeps SearchView's
                // default clearing and collapsing.
                adapter = new ContactsAdapter(contacts, true, NewChatActivity.this);
                recyclerView.setAdapter(adapter);
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.invite_item) {
            startActivity(CallConstants.createInviteIntent(this));
        }
        return super.onOptionsItemSelected(item);
    }

    private void refreshContacts() {
        // Progress is shown and the button hidden until resetLoadingState swaps them back on
        // either outcome.
        progressBar.setVisibility(View.VISIBLE);
        refreshButton.setVisibility(View.GONE);
        // Added to the activity's disposables so the sync subscription is held with the others;
        // observeOn moves both callbacks to the main thread, where the views they change must be
        // touched.
        getDisposables().add(
            ContactUtils.syncContacts()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSyncSuccess, this::onSyncError)
        );
    }

    private void updateEmptyState() {
        // With no contact list, neither container's visibility is changed.
        if (contacts == null) return;
        if (contacts.isEmpty()) {
            // The app name is inserted into the no_contacts string, which must contain a matching
            // format placeholder.
            String message = String.format(
                getString(R.string.no_contacts),
                getString(R.string.app_name)
            );
            noContactsText.setText(message);
            noContactsContainer.setVisibility(View.VISIBLE);
            recyclerContainer.setVisibility(View.GONE);
        } else {
            noContactsContainer.setVisibility(View.GONE);
            recyclerContainer.setVisibility(View.VISIBLE);
        }
    }

    private RealmResults<User> loadContacts(){
        return DataManager.getInstance().getUsers();
    }

    private void bindViews() {
        recyclerView = findViewById(R.id.rv_new_chat);
        toolbar = findViewById(R.id.toolbar);
        progressBar = findViewById(R.id.progress_bar_sync);
        adView = findViewById(R.id.ad_view);
        refreshButton = findViewById(R.id.refresh_contacts_btn);
        noContactsContainer = findViewById(R.id.no_contacts_container);
        recyclerContainer = findViewById(R.id.recycler_container);
        inviteButton = findViewById(R.id.btn_invite);
        noContactsText = findViewById(R.id.tv_no_contacts);
    }

    /**
     * A successful sync only resets the loading UI; updateEmptyState then re-checks the same
     * contacts list.
     */
    private void onSyncSuccess() {
        resetLoadingState();
    }

    /**
     * A failed sync resets the loading UI the same way and adds a short error toast.
     */
    private void onSyncError(Throwable throwable) {
        resetLoadingState();
        Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show();
    }
    /**
     * The ad view is hidden when loading fails and shown when onAdLoaded() fires. When the flag is off, no
     * request is made, so neither callback runs.
     */
    private void setupAds() {
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int code) {
                super.onAdFailedToLoad(code);
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });

        // The ad is requested only when this boolean resource is true; otherwise adView keeps its
        // layout visibility.
        if (getResources().getBoolean(R.bool.is_new_chat_ad_enabled)) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    private void setupRecycler() {
        // This activity is passed as the click listener, receiving onContactClicked and
        // showProfilePhoto.
        adapter = new ContactsAdapter(contacts, true, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

    }

    /**
     * Called after every sync outcome; ends the loading state and recomputes which container is
     * shown.
     */
    public void resetLoadingState() {
        progressBar.setVisibility(View.GONE);
        refreshButton.setVisibility(View.VISIBLE);
        updateEmptyState();
    }
}
