/*
 * Shows a small profile card for one contact, group or broadcast, looked up in DataManager by the
 * "uid" extra. onCreate fills in the name and a locally cached photo and hides buttons that do not
 * apply. It wires the photo, info and message buttons to ProfilePhotoActivity, UserDetailsActivity
 * and ChatActivity, each closing the card. The call button goes through makeCall, which may pause
 * for a CALL_PHONE prompt (request code 100) and resume from onRequestPermissionsResult using the
 * number kept in the phoneNumber field. While started, a remote profile-photo load that skips
 * broadcasts can replace the image; onStop cancels it.
 */
package com.cydalio.whatsapp.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;

import com.bumptech.glide.Glide;
import com.cydalio.whatsapp.activities.main.messaging.ChatActivity;
import com.cydalio.whatsapp.model.realms.User;
import com.cydalio.whatsapp.utils.AppUtils;
import com.cydalio.whatsapp.utils.DataManager;
import com.cydalio.whatsapp.utils.FileUtils;
import com.cydalio.whatsapp.utils.network.UserUtils;

import ea.iamon.whatsapp.R;

import io.reactivex.disposables.CompositeDisposable;
import lib.shared.app.model.ProfilePhotos;

public class ProfilePhotoDialog extends BaseActivity {

    /**
     * Copied from the user in onCreate and read by the button visibility rules and by onStart.
     */
    private boolean isBroadcast, isGroup, isBlocked;
    private User user;
    private TextView usernameTextView;

    private ImageView profileImageView;
    private ImageButton messageButton, callButton, infoButton;
    /**
     * Written by the call click handler and read by makeCall, including the second makeCall run
     * after a permission grant.
     */
    String phoneNumber;


    private void initViews() {

        profileImageView = findViewById(R.id.image_view_user_profile_dialog);
        usernameTextView = findViewById(R.id.tv_username_dialog);
        infoButton = findViewById(R.id.button_info_dialog);
        messageButton = findViewById(R.id.button_message_dialog);
        callButton = findViewById(R.id.button_call_dialog);
    }

    /**
     * Receives the remote result subscribed in onStart and prefers the full photo URL over the
     * thumbnail. If profilePhotos is null or both URLs are null, the image set by setProfilePhoto
     * stays as it is.
     */
    private void loadProfilePhoto(ProfilePhotos profilePhotos) {
        if (profilePhotos == null) return;
        String imageUrl = null;
        if (profilePhotos.getPhotoUrl() != null) {
            imageUrl = profilePhotos.getPhotoUrl();
        } else if (profilePhotos.getThumbUrl() != null) {
            imageUrl = profilePhotos.getThumbUrl();
        }
        if (imageUrl != null) {
            Glide.with(this).load(imageUrl).into(profileImageView);
        }
    }

    /**
     * Broadcasts always get the fixed broadcast icon. Otherwise the local photo wins only if its
     * path is set and the file still exists, so a deleted file falls back to the thumbnail URL.
     * With neither, the view keeps its layout default.
     */
    private void setProfilePhoto() {
        if (isBroadcast) {
            Drawable drawable = AppCompatResources.getDrawable(this, R.drawable.ic_broadcast_with_bg);
            profileImageView.setImageDrawable(drawable);
        } else {
            String visibleUrl;
            if (user.getUserLocalPhoto() != null && FileUtils.isFileExists(user.getUserLocalPhoto())) {
                visibleUrl = user.getUserLocalPhoto();
                Glide.with(this)
                    .load(visibleUrl).into(profileImageView);
            } else if (user.getThumbImg() != null) {
                visibleUrl = user.getThumbImg();
                Glide.with(this)
                    .load(visibleUrl).into(profileImageView);
            }
            else{
                return;
            }

        }
    }

    /**
     * Rejects only the exact empty string, with a toast. Any other value returns true, and so does
     * null, because the check needs a non-null value. For example, "  " becomes "" after the
     * caller trims and strips spaces, so it fails here.
     */
    private boolean isValidPhoneNumber(String phoneNumber) {
        try {
            if (phoneNumber != null && ("".equalsIgnoreCase(phoneNumber))) {
                Toast.makeText(this, "Invalid Number", Toast.LENGTH_SHORT).show();

                return false;
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean isHomeButtonEnabled() {
        return false;
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Phones are locked to portrait before super.onCreate; tablets may rotate.
        if (!AppUtils.isTablet()) setRequestedOrientation(
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_profile_photo_dialog);
        initViews();
        // populating extras
        String uid = getIntent().getStringExtra("uid");
        // The result is used without a null check, so the uid must match a user that DataManager
        // holds.
        user = DataManager.getInstance().getUser(uid);
        isBroadcast = user.isBroadcastBool();
        isGroup = user.isGroupBool();
        isBlocked = user.isBlocked();

        // loading data into views
        usernameTextView.setText(user.getProperUserName());
        // Local data only; the network load started in onStart may overwrite this image later.
        setProfilePhoto();

        profileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProfilePhotoDialog.this, ProfilePhotoActivity.class);
                intent.putExtra("uid", user.getUid());
                // Together with CLEAR_TOP, an existing ProfilePhotoActivity in the back stack is
                // reused and the activities above it are removed. finish then closes the card
                // either way.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();

            }
        });

        // Trace: group or broadcast gives GONE; a blocked contact gives GONE; an unblocked contact
        // gives VISIBLE.
        callButton.setVisibility(isBroadcast || isGroup ? View.GONE : isBlocked ? View.GONE : View.VISIBLE);
        // blocked users can't be messaged either
        if (!(isBroadcast || isGroup) && isBlocked) {
            messageButton.setVisibility(View.GONE);
        }

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProfilePhotoDialog.this, UserDetailsActivity.class);
                intent.putExtra("uid", user.getUid());
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();

            }
        });

        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProfilePhotoDialog.this, ChatActivity.class);
                intent.putExtra("uid", user.getUid());
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();

            }
        });

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getPhone must not be null here. The value is kept in a field so makeCall can
                // reuse it after a permission prompt. makeCall finishes the dialog once the call
                // is placed; an invalid number finishes it at once.
                phoneNumber = user.getPhone().trim().replace(" ", "");

                // A rejected number closes the card without dialing; a valid one leaves closing to
                // makeCall.
                if (isValidPhoneNumber(phoneNumber))
                    makeCall();
                else
                    finish();

            }
        });

    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                    @NonNull int[] grantResults) {

        // Handles only code 100, the code makeCall uses. A grant re-runs makeCall with the saved
        // phoneNumber. A denial only shows a toast and leaves the card open. super is not called,
        // which the lint suppression above allows.
        switch (requestCode) {
            case 100: {

                if (grantResults.length > 0 && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {
                    makeCall();

                } else {

                    Toast.makeText(this, "Please Accept Permission", Toast.LENGTH_SHORT)
                        .show();
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Broadcasts skip the remote load because setProfilePhoto shows a fixed icon for them.
        if (!isBroadcast) {
            CompositeDisposable disposables = getDisposables();
            prepareDisposables();
            // The error consumer ignores failures, so a failed load leaves the image from
            // setProfilePhoto in place.
            disposables.add(
                UserUtils
                    .loadProfilePhotos(user)
                    .subscribe(this::loadProfilePhoto,
                        throwable -> {
                        })

            );
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // clear disposes the subscription so a late photo result does not reach a stopped screen.
        // The container stays usable, so the next onStart can add a new load.
        getDisposables().clear();
    }


    /**
     * From M onward, a missing CALL_PHONE permission triggers a request and an early return, which
     * keeps the dialog open for the answer. The grant path in onRequestPermissionsResult calls this
     * method again. ACTION_CALL dials straight away, without a dialer confirmation.
     */
    public void makeCall() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //permission is automatically granted on sdk<23 upon installation
                if (androidx.core.content.ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {

                    androidx.core.app.ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CALL_PHONE},
                        100);

                    return;
                }

            }

            Intent callIntent = new Intent(Intent.ACTION_CALL);
            // Spaces were already stripped by the click handler, so the URI is "tel:" plus the
            // compact number.
            callIntent.setData(Uri.parse("tel:" + phoneNumber));

            startActivity(callIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the call starts or after a caught exception, but not on the permission early
        // return.
        finish();
    }


}
