/*
 * Routes the user at start-up by checking, in order, whether the privacy policy was accepted,
 * whether the user is logged in and whether runtime permissions are held. The forward routes lead
 * to the policy screen, authentication, a permission request, or main or setup; each finishes the
 * splash. Permissions are requested together with code 451. A grant continues to authentication or
 * to main/setup; a denial shows a dialog that can ask again or close the app.
 */
package com.cydalio.whatsapp.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.cydalio.whatsapp.activities.authentication.AuthenticationActivity;
import com.cydalio.whatsapp.activities.main.MainActivity;
import com.cydalio.whatsapp.activities.setup.SetupUserActivity;
import com.cydalio.whatsapp.utils.DialogClickHandler;
import com.cydalio.whatsapp.utils.PermissionUtils;
import com.cydalio.whatsapp.utils.PreferenceUtils;
import com.cydalio.whatsapp.utils.network.UserUtils;

import ea.iamon.whatsapp.R;

/**
 * <p>
 * Routes to whatever appropriate activity being:
 * <ul>
 * <li>{@link AuthenticationActivity}
 * <li>{@link SetupUserActivity}
 * <li>{@link MainActivity}
 * <li>{@link AgreePrivacyPolicyActivity}
 * </ul>
 */

public class SplashActivity extends AppCompatActivity {


    /**
     * Requests every entry of PermissionUtils.PERMISSIONS at once; the result handler does not
     * check the code.
     */
    private void requestPermissions() {
        androidx.core.app.ActivityCompat.requestPermissions(this,
            PermissionUtils.PERMISSIONS,
            451);
    }

    /**
     * OK requests the permissions again, so the request and this dialog can repeat until the user
     * grants them or chooses to close. The negative button finishes the splash.
     */
    private void showPermissionDeniedDialog() {
        final DialogClickHandler okHandler = DialogClickHandler.wrap(
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestPermissions();
                }
            }
        );

        final DialogClickHandler noHandler = DialogClickHandler.wrap(
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }
        );

        final AlertDialog.Builder builder = new AlertDialog.Builder(this)
            .setTitle(R.string.missing_permissions)
            .setMessage(R.string.you_have_to_grant_permissions)
            .setPositiveButton(R.string.ok, okHandler)
            .setNegativeButton(R.string.no_close_the_app, noHandler);

        final Dialog dialog = builder.create();
        // The handlers get the dialog only after create, because it does not exist while the
        // builder is being set up.
        okHandler.setDialog(dialog);
        noHandler.setDialog(dialog);

        dialog.show();
    }

    private void openAuthentication() {
        Intent intent = new Intent(this, AuthenticationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Checks the policy again because the permission-result path reaches here without passing the
     * onCreate checks. An accepted policy with setup done opens MainActivity; otherwise
     * SetupUserActivity opens.
     */
    private void openMainOrSetup() {
        if (!PreferenceUtils.isPolicyAccepted()) {
            openPrivacyPolicy();
        } else {
            boolean isSetupDone = PreferenceUtils.isSetupDone();
            Intent intent;
            if (isSetupDone) {
                intent = new Intent(this, MainActivity.class);
            } else {
                intent = new Intent(this, SetupUserActivity.class);
            }

            startActivity(intent);
            finish();
        }

    }

    private void openPrivacyPolicy() {
        final Intent intent = new Intent(this, AgreePrivacyPolicyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    //
    // Activity lifecycle
    //
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);


        // Trace: policy not accepted goes to the policy screen; accepted but logged out goes to
        // authentication, with no permission request; logged in without permissions asks for them;
        // otherwise main or setup.
        if (!PreferenceUtils.isPolicyAccepted()) {
            openPrivacyPolicy();
        } else if (!UserUtils.isLoggedIn()) {
            openAuthentication();
        } else if (UserUtils.isLoggedIn() && !PermissionUtils.hasPermissions(this)) {
            requestPermissions();
        } else {
            openMainOrSetup();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both outcomes come from the grant results alone, whatever the request code.
        if (PermissionUtils.permissionsGranted(grantResults)) {
            if (!UserUtils.isLoggedIn()) {
                openAuthentication();
            } else {
                openMainOrSetup();
            }
        } else {
            showPermissionDeniedDialog();
        }
    }
}
