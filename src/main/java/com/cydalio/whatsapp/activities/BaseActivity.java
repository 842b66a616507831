package com.cydalio.whatsapp.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cydalio.whatsapp.utils.network.UserUtils;

import io.reactivex.disposables.CompositeDisposable;

/**
 * The app's screens: subscriptions that end with the screen, and the user utils.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private CompositeDisposable disposables = new CompositeDisposable();
    private final UserUtils userUtils = new UserUtils();

    public CompositeDisposable getDisposables() {
        return disposables;
    }

    /**
     * A disposed set takes no more subscriptions, so it is replaced by a new one.
     */
    public void prepareDisposables() {
        if (disposables.isDisposed()) disposables = new CompositeDisposable();
    }

    public UserUtils getUserUtils() {
        return userUtils;
    }

    public boolean shouldShowNavigation() {
        return true;
    }

    public boolean isHomeButtonEnabled() {
        return true;
    }

    public boolean shouldSkipLock() {
        return true;
    }

    /**
     * Runs after onCreate, so an action bar set from a toolbar there gets the up button too.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (isHomeButtonEnabled() && getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }
}
