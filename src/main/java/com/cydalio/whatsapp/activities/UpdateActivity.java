/*
 * Shows an update screen whose button opens the app's Play Store page, built from the package
 * name. While resumed, it listens on the default EventBus for an ExitEvent, which brings
 * MainActivity forward and closes this screen. Views are found through a lazily created map from
 * id to view.
 */
package com.cydalio.whatsapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cydalio.whatsapp.activities.main.MainActivity;
import com.cydalio.whatsapp.utils.CallConstants;

import ea.iamon.whatsapp.R;

import java.util.HashMap;

import lib.shared.app.events.ExitEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class UpdateActivity extends AppCompatActivity {
    /**
     * Raw map from boxed view id to View; created on the first lookup.
     */
    private HashMap viewCache;

    /**
     * Delivered on the main thread, and only between onResume and onPause, when the screen is
     * registered.
     */
    @Subscribe(
        threadMode = ThreadMode.MAIN
    )
    public final void exitActivity(ExitEvent data) {
        Intent intent = new Intent(this, MainActivity.class);
        // With NEW_TASK, an existing MainActivity is brought forward and the activities above it
        // are cleared.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);
        this.finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_update);
        this.findCachedViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                try {
                    CallConstants.openUrl("https://play.google.com/store/apps/details?id=" + UpdateActivity.this.getPackageName());
                } catch (Exception error) {
                    Toast.makeText(UpdateActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    protected void onPause() {
        super.onPause();
        // Pairs with the register call in onResume, so the screen is never registered twice, which
        // EventBus rejects.
        EventBus.getDefault().unregister(this);
    }

    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    /**
     * A missing id stores null, which reads as a miss, so that id is looked up again on every
     * call.
     */
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }
}
