/*
 * Drives the launch screens under Robolectric and checks where each one sends the user. Each
 * splash test writes the shared preferences through prefs, builds a fresh SplashActivity through
 * setup so its routing runs, and then reads the next started screen or the last permission
 * request. Permissions are granted on the application shadow. The update screen tests click its
 * button and read the started intent or the latest toast, and the exit test posts on the default
 * EventBus while the screen is resumed.
 */
package com.cydalio.whatsapp;

import static com.cydalio.whatsapp.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;

import com.cydalio.whatsapp.activities.AgreePrivacyPolicyActivity;
import com.cydalio.whatsapp.activities.SplashActivity;
import com.cydalio.whatsapp.activities.UpdateActivity;
import com.cydalio.whatsapp.activities.authentication.AuthenticationActivity;
import com.cydalio.whatsapp.activities.main.MainActivity;
import com.cydalio.whatsapp.activities.setup.SetupUserActivity;
import com.cydalio.whatsapp.utils.PermissionUtils;

import ea.iamon.whatsapp.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import lib.shared.app.events.ExitEvent;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup runs create, start and resume, so whatever the splash decides in those callbacks has
     * already happened when it is returned.
     */
    private SplashActivity splash() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void splashRoutesPolicyThenLoginThenPermissionsThenSetupOrMain() {
        // Nothing is written to preferences yet, so the policy screen comes first.
        assertEquals(AgreePrivacyPolicyActivity.class.getName(), startedClass(splash()));
        prefs(true, null, false);
        assertEquals(AuthenticationActivity.class.getName(), startedClass(splash()));

        // With a uid but no granted permissions, the splash asks for them with request code 451
        // instead of starting a screen.
        prefs(true, "me", false);
        assertEquals(451, shadowOf(splash()).getLastRequestedPermission().requestCode);

        // Once the permissions are granted, the setup flag alone picks between the setup screen
        // and the main screen.
        shadowOf(app).grantPermissions(PermissionUtils.PERMISSIONS);
        assertEquals(SetupUserActivity.class.getName(), startedClass(splash()));
        prefs(true, "me", true);
        assertEquals(MainActivity.class.getName(), startedClass(splash()));
    }

    @Test
    public void permissionResultRoutesOnOrAsksAgainOrCloses() {
        prefs(true, "me", false);
        SplashActivity activity = splash();
        // Zero is PERMISSION_GRANTED, so an all-granted result goes on to setup, just as a start
        // with permissions already granted does.
        activity.onRequestPermissionsResult(451, PermissionUtils.PERMISSIONS, new int[]{0, 0, 0});
        assertEquals(SetupUserActivity.class.getName(), startedClass(activity));

        int[] denied = {0, PackageManager.PERMISSION_DENIED, 0};
        activity = splash();
        // The splash already made one request during setup, so a different object afterwards
        // proves that the positive button asked again.
        Object firstRequest = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(451, PermissionUtils.PERMISSIONS, denied);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNotSame(firstRequest, shadowOf(activity).getLastRequestedPermission());

        // An empty result array also brings up the dialog, and its negative button finishes the
        // splash.
        activity.onRequestPermissionsResult(451, PermissionUtils.PERMISSIONS, new int[0]);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    private UpdateActivity clickUpdate() {
        UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        activity.findViewById(R.id.btn_update).performClick();
        return activity;
    }

    @Test
    public void updateButtonOpensStoreListing() {
        clickUpdate();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=ea.iamon.whatsapp", intent.getDataString());
    }

    @Test
    public void updateButtonShowsErrorWhenNothingOpensTheUrl() {
        // With activity checking on, Robolectric throws ActivityNotFoundException for an intent
        // that nothing resolves, so the error toast shows the failure was caught.
        shadowOf(app).checkActivities(true);
        clickUpdate();
        assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitEventWhileResumedOpensMain() {
        ActivityController<UpdateActivity> controller = Robolectric.buildActivity(UpdateActivity.class).setup();
        EventBus.getDefault().post(new ExitEvent());
        Intent intent = started(controller.get());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // assertEquals on the whole flag set means no other flag may be added.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
        assertTrue(controller.get().isFinishing());
        // The default EventBus is one process-wide instance, so the activity is taken out of the
        // resumed state before the test ends.
        controller.pause();
    }
}
