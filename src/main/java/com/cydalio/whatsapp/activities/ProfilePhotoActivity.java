/*
 * Shows a full-screen profile photo, either for a user, group or broadcast found by the "uid"
 * extra or for an image path given in "extra_profile_path", and lets the photo be replaced.
 * onCreate resolves the user and its isBroadcast, isGroup and localPhotoPath state; onStart loads
 * the photo through loadProfilePhoto, and onStop clears the disposables holding its downloads. The
 * edit menu item starts the cropper, and onActivityResult compresses the crop into a temporary
 * file, uploads it through GroupManager for groups or UserUtils.uploadMyPhoto otherwise, and shows
 * the new file once the upload completes.
 */
package com.cydalio.whatsapp.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.cydalio.whatsapp.model.realms.GroupEvent;
import com.cydalio.whatsapp.model.realms.User;
import com.cydalio.whatsapp.utils.DataManager;
import com.cydalio.whatsapp.utils.FileUtils;
import com.cydalio.whatsapp.utils.ImageCompressor;
import com.cydalio.whatsapp.utils.PhotoCropLauncher;
import com.cydalio.whatsapp.utils.PreferenceUtils;
import com.cydalio.whatsapp.utils.TempFiles;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cydalio.whatsapp.utils.network.GroupManager;
import com.cydalio.whatsapp.utils.network.UserUtils;
import com.theartofdev.edmodo.cropper.CropImage;

import ea.iamon.whatsapp.R;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.io.File;

import kotlin.Triple;
import kotlin.jvm.internal.Intrinsics;

public final class ProfilePhotoActivity extends BaseActivity {


    private Toolbar toolbar;
    private ImageView profileImage;
    /**
     * Passed as the third argument to ImageCompressor.compressImage for every cropped image.
     */
    private final int maxSize = 40;
    private User user;
    /**
     * Captured from the user in onCreate and read in each onStart; stays null when no user was
     * found.
     */
    private String localPhotoPath;
    private boolean isBroadcast;
    /**
     * Both flags are set only when a user is found, so isGroup being true means user is non-null.
     */
    private boolean isGroup;
    /**
     * Used only to upload new group photos in onActivityResult.
     */
    private final GroupManager photoSaver = new GroupManager();

    @Override
    public boolean shouldShowNavigation() {
        return false;
    }

    private void onEditClicked() {
        launchCropper();
    }

    private void loadProfilePhoto(String imagePath) {
        // No user means the path-extra case, whose image onCreate already loaded, or an unknown
        // uid; nothing is loaded.
        if (user == null) return;

        // Disk and memory caches are skipped so a photo downloaded to a path that held an older
        // image is read fresh.
        final Consumer<String> loader = new Consumer<String>() {
            @Override
            public final void accept(String path) {
                Glide.with(ProfilePhotoActivity.this)
                        .load(path)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(profileImage);
            }
        };
        // Download failures are discarded; the view keeps the thumbnail, if any, or stays empty.
        final Consumer<Throwable> errorConsumer = IgnoreErrorConsumer.INSTANCE;

        // Broadcasts always get the fixed drawable and never start a download.
        if (isBroadcast) {
            Drawable cover = AppCompatResources.getDrawable(ProfilePhotoActivity.this, R.drawable.ic_broadcast_with_bg);
            profileImage.setImageDrawable(cover);
            return;
        }

        if (imagePath != null) {
            // An existing local file is shown directly with no network request.
            if (FileUtils.isFileExists(imagePath)) {
                Glide.with(ProfilePhotoActivity.this)
                        .load(imagePath)
                        .into(profileImage);

            } else {

                // The stored path points at no file, so the photo is downloaded again using the
                // user's stored local photo path.
                getDisposables().add(
                        getUserUtils().downloadUserPhoto(user.getUid(), user.getUserLocalPhoto(), isGroup)
                                .subscribe(loader, errorConsumer)
                );
            }
        } else {
            // The thumbnail is shown as a placeholder while the full photo downloads.
            if (user.getThumbImg() != null) {

                Glide.with(this)
                        .load(user.getThumbImg())
                        .into(profileImage);
            }

            // With no stored path, the download always runs after the optional thumbnail.
            getDisposables().add(
                getUserUtils().downloadUserPhoto(user.getUid(), user.getUserLocalPhoto(), isGroup)
                        .subscribe(loader, errorConsumer)
            );
        }
    }

    private void launchCropper() {
        // The cropper returns through onActivityResult with
        // CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        PhotoCropLauncher.cropImage()
                .start(this);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result of the image cropper
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                // The compressed image is written to this new temporary file, which is both
                // uploaded and displayed.
                final File file = TempFiles.createFile();
                ImageCompressor.compressImage(resultUri.getPath(), file, maxSize);

                if (isGroup) {
                        // For a group, user holds the group, so its uid identifies which group
                        // photo to replace.
                        photoSaver
                                .updateGroupPhoto(file.getPath(), user.getUid())
                                .subscribe(new Action() {
                                    @Override
                                    public final void run() {
                                        // A Glide failure is only printed; the group event and the
                                        // success toast still follow.
                                        try {
                                            Glide.with(ProfilePhotoActivity.this)
                                                    .load(file)
                                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                                    .skipMemoryCache(true)
                                                    .into(profileImage);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // Records a group event from the current user with code 5
                                        // against the group returned by getProfileUser.
                                        new GroupEvent(PreferenceUtils.getCurrentUid(), 5, null).createGroupEvent(getProfileUser(), null);
                                        Toast.makeText(ProfilePhotoActivity.this, R.string.image_changed, Toast.LENGTH_SHORT).show();
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public final void accept(Throwable throwable) {
                                        Toast.makeText(ProfilePhotoActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                                    }
                                });

                } else {
                    // Own photo: on success the new file is shown. An upload error shows a
                    // message.
                    getUserUtils().uploadMyPhoto(file.getPath())
                            .subscribe(new Consumer<Triple<String, String, String>>() {
                                @Override
                                public final void accept(Triple<String, String, String> result) {
                                    // The Triple returned by the upload is not used; the local
                                    // compressed file is shown instead of a downloaded copy.
                                    try {
                                        Glide.with(ProfilePhotoActivity.this)
                                                .load(file)
                                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                                .skipMemoryCache(true)
                                                .into(profileImage);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Toast.makeText(ProfilePhotoActivity.this, R.string.image_changed, Toast.LENGTH_SHORT).show();
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public final void accept(Throwable throwable) {
                                    Toast.makeText(ProfilePhotoActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                                }
                            });

                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // the cropper failed to deliver the image
                Toast.makeText(ProfilePhotoActivity.this, R.string.could_not_get_this_image, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_photo);
        toolbar = findViewById(R.id.toolbar_profile);
        profileImage = findViewById(R.id.profile_full_screen);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // With a uid the photo is loaded later in onStart; the else branch shows the given path at
        // once.
        if (getIntent().hasExtra("uid")) {
            final String uid = getIntent().getStringExtra("uid");
            user = DataManager.getInstance().getUser(uid);
            // An unknown uid leaves the flags false and the title unset, so loadProfilePhoto later
            // returns without loading.
            if (user != null) {
                this.isBroadcast = user.isBroadcastBool();
                this.isGroup = user.isGroupBool();
                this.localPhotoPath = user.getUserLocalPhoto();

                getSupportActionBar().setTitle(user.getUserName());
            }
        } else {
            final String imgPath = getIntent().getStringExtra("extra_profile_path");
            getSupportActionBar().setTitle(R.string.profile_photo);
            // Caches are skipped so a file rewritten at the same path shows its current content.
            Glide.with(this)
                    .load(imgPath)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(profileImage);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_profile_photo, menu);
        // The edit item is made visible only for group admins and for screens opened without a
        // uid; otherwise it keeps its visibility from the menu resource.
        if (isGroup) {

            // user is non-null here because isGroup is only set after a user was found.
            if (UserUtils.Companion.isAdmin(user.getGroup().getAdminsUids())) {
                menu.findItem(R.id.edit_profile_item).setVisible(true);
            }

        } else {
            if (!getIntent().hasExtra("uid")) {
                menu.findItem(R.id.edit_profile_item).setVisible(true);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.edit_profile_item){
            // Editing goes straight to the cropper; the upload happens when its result arrives.
            onEditClicked();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The photo is reloaded every time the activity becomes visible, after onStop has called
     * getDisposables().clear().
     */
    @Override
    protected void onStart() {
        super.onStart();
        loadProfilePhoto(localPhotoPath);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disposes downloads still pending so their loader does not run on a stopped activity;
        // onStart starts a fresh load.
        getDisposables().clear();
    }

    /**
     * Returns the view field, or throws Kotlin's UninitializedPropertyAccessException naming
     * profileImage when it is still null.
     */
    public static final ImageView getProfileImageView(ProfilePhotoActivity activity) {
        ImageView imageView = activity.profileImage;
        if (imageView != null) {
            return imageView;
        }
        Intrinsics.throwUninitializedPropertyAccessException("profileImage");
        // Never reached, since the call above always throws; it only lets the method compile
        // without a return.
        throw null;
    }

    /**
     * Null when the activity was opened with a path extra or an unknown uid.
     */
    public final User getProfileUser() {
        return this.user;
    }
}
