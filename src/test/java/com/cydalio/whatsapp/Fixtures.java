package com.cydalio.whatsapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalio.whatsapp.model.realms.User;
import com.cydalio.whatsapp.utils.DataManager;
import com.cydalio.whatsapp.utils.PreferenceUtils;

import org.robolectric.RuntimeEnvironment;

import backend.ChatServer;

/** What the tests set up, and what a screen started. */
final class Fixtures {
    static void prefs(boolean policyAccepted, String currentUid, boolean setupDone) {
        RuntimeEnvironment.getApplication().getSharedPreferences(PreferenceUtils.PREFS, 0).edit()
            .putBoolean(PreferenceUtils.POLICY_ACCEPTED, policyAccepted)
            .putString(PreferenceUtils.CURRENT_UID, currentUid)
            .putBoolean(PreferenceUtils.SETUP_DONE, setupDone).commit();
    }

    /** A user on the backend, and in the local store when local. */
    static User user(String uid, String name, String phone, boolean local) {
        User user = new User(uid, name, phone);
        ChatServer.putUser(user);
        if (local) DataManager.getInstance().saveUser(user);
        return user;
    }

    static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static String startedClass(Activity activity) {
        return started(activity).getComponent().getClassName();
    }

    /** The view of a list's row, once the list is laid out. */
    static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
