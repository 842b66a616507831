/*
 * Tests the profile photo dialog and the full-screen photo screen, including editing a photo
 * through the crop flow. Images are real PNG files written to the app cache so the screens can
 * decode them. Because images load off the main thread, waitFor keeps idling the main looper until
 * a condition holds. The editing tests click the edit menu item to get the crop request, build a
 * crop result with cropped and hand it back through receiveResult. They then check the backend
 * photos, the user record, the stored messages and the latest toast.
 */
package com.cydalio.whatsapp;

import static com.cydalio.whatsapp.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.cydalio.whatsapp.activities.ProfilePhotoActivity;
import com.cydalio.whatsapp.activities.ProfilePhotoDialog;
import com.cydalio.whatsapp.activities.UserDetailsActivity;
import com.cydalio.whatsapp.activities.main.messaging.ChatActivity;
import com.cydalio.whatsapp.model.realms.Group;
import com.cydalio.whatsapp.model.realms.Message;
import com.cydalio.whatsapp.model.realms.User;
import com.cydalio.whatsapp.utils.DataManager;
import com.theartofdev.edmodo.cropper.CropImage;

import ea.iamon.whatsapp.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.ChatServer;
import lib.shared.app.model.ProfilePhotos;

@RunWith(RobolectricTestRunner.class)
public class ProfilePhotoTest {

    /**
     * ImageIO writes a black RGB image of the given size. Reusing a name overwrites the file, and
     * the returned path is what the user and backend records hold.
     */
    private static String png(String name, int width, int height) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getPath();
    }

    /**
     * Tries up to 100 times, idling the main looper and sleeping 20 ms each round, so it waits
     * about two seconds at most before the final assertion fails.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static <T extends Activity> T open(Class<T> type, String uid) {
        // Every screen here reads the user id from the "uid" extra.
        return Robolectric.buildActivity(type, new Intent().putExtra("uid", uid)).setup().get();
    }

    @Test
    public void dialogShowsNameAndReplacesThumbnailWithBackendPhoto() throws Exception {
        User user = user("pp-ann", "Ann", "+501", true);
        user.setThumbImg(png("thumb", 8, 8));
        // The thumbnail is 8 by 8 and the backend photo is 16 by 8.
        ChatServer.setPhotos("pp-ann", new ProfilePhotos(png("photo", 16, 8), user.getThumbImg()));
        ProfilePhotoDialog dialog = open(ProfilePhotoDialog.class, "pp-ann");
        assertEquals("Ann", ((TextView) dialog.findViewById(R.id.tv_username_dialog)).getText().toString());
        ImageView photo = dialog.findViewById(R.id.image_view_user_profile_dialog);
        // A drawable twice as wide as it is tall can only be the 16 by 8 backend photo, so this
        // waits until that photo has replaced the square thumbnail.
        waitFor(() -> photo.getDrawable() != null
            && photo.getDrawable().getIntrinsicWidth() == 2 * photo.getDrawable().getIntrinsicHeight());
    }

    @Test
    public void dialogActionsOpenTheirScreenAndClose() {
        user("pp-bob", "Bob", "+502", true);
        Class<?>[] targets = {ProfilePhotoActivity.class, UserDetailsActivity.class, ChatActivity.class};
        int[] buttons = {R.id.image_view_user_profile_dialog, R.id.button_info_dialog, R.id.button_message_dialog};
        for (int i = 0; i < buttons.length; i++) {
            // Each click finishes the dialog, so each button gets a fresh one.
            ProfilePhotoDialog dialog = open(ProfilePhotoDialog.class, "pp-bob");
            dialog.findViewById(buttons[i]).performClick();
            Intent intent = started(dialog);
            assertEquals(targets[i].getName(), intent.getComponent().getClassName());
            assertEquals("pp-bob", intent.getStringExtra("uid"));
            assertTrue(dialog.isFinishing());
        }
    }

    @Test
    public void callIsHiddenForGroupsBroadcastsAndBlockedUsers() {
        // The group and broadcast users have no phone number.
        user("pp-grp", "Team", null, true).setGroup(new Group());
        User broadcast = user("pp-bc", "News", null, true);
        broadcast.setBroadcastBool(true);
        user("pp-blk", "Blocked", "+503", true).setBlocked(true);
        ProfilePhotoDialog group = open(ProfilePhotoDialog.class, "pp-grp");
        assertEquals(View.GONE, group.findViewById(R.id.button_call_dialog).getVisibility());
        assertEquals(View.VISIBLE, group.findViewById(R.id.button_message_dialog).getVisibility());
        ProfilePhotoDialog news = open(ProfilePhotoDialog.class, "pp-bc");
        assertEquals(View.GONE, news.findViewById(R.id.button_call_dialog).getVisibility());
        ImageView photo = news.findViewById(R.id.image_view_user_profile_dialog);
        // The broadcast user shows a GradientDrawable rather than a loaded image.
        assertTrue(photo.getDrawable() instanceof GradientDrawable);
        ProfilePhotoDialog blocked = open(ProfilePhotoDialog.class, "pp-blk");
        assertEquals(View.GONE, blocked.findViewById(R.id.button_call_dialog).getVisibility());
        // Blocking hides the message button too, while a group keeps its message button.
        assertEquals(View.GONE, blocked.findViewById(R.id.button_message_dialog).getVisibility());
    }

    @Test
    public void callAsksForPermissionThenDialsTheTrimmedNumber() {
        user("pp-cal", "Cal", " +1 555 01 ", true);
        ProfilePhotoDialog dialog = open(ProfilePhotoDialog.class, "pp-cal");
        dialog.findViewById(R.id.button_call_dialog).performClick();
        // The first click only requests CALL_PHONE with code 100 and leaves the dialog open.
        assertEquals(100, shadowOf(dialog).getLastRequestedPermission().requestCode);
        assertFalse(dialog.isFinishing());
        // Drains anything started so far, so that the next started intent read is the call.
        started(dialog);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        dialog.onRequestPermissionsResult(100, new String[]{Manifest.permission.CALL_PHONE}, new int[]{0});
        Intent call = started(dialog);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // " +1 555 01 " becomes "+155501": every space is removed, not only those at the ends.
        assertEquals("tel:+155501", call.getDataString());

        user("pp-empty", "Empty", "  ", true);
        open(ProfilePhotoDialog.class, "pp-empty").findViewById(R.id.button_call_dialog).performClick();
        // A number of only spaces is rejected with a toast instead of a call.
        assertEquals("Invalid Number", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photoScreenDownloadsAMissingLocalPhoto() throws Exception {
        User user = user("pp-dan", "Dan", "+504", true);
        // The backend has a photo but no thumbnail, and the local user has no local photo yet.
        ChatServer.setPhotos("pp-dan", new ProfilePhotos(png("dan", 6, 6), null));
        ProfilePhotoActivity activity = open(ProfilePhotoActivity.class, "pp-dan");
        assertEquals("Dan", activity.getSupportActionBar().getTitle());
        // By the time setup returns, the downloaded photo has already been written to a non-empty
        // local file.
        assertTrue(new File(user.getUserLocalPhoto()).length() > 0);
        ImageView photo = activity.findViewById(R.id.profile_full_screen);
        waitFor(() -> photo.getDrawable() != null);
        assertTrue(photo.getDrawable().getIntrinsicWidth() > 0);
    }

    /**
     * Checks that the edit item is visible, clicks it and returns the crop request, which uses
     * request code 203.
     */
    private ShadowActivity.IntentForResult edit(ProfilePhotoActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar_profile);
        assertTrue(toolbar.getMenu().findItem(R.id.edit_profile_item).isVisible());
        shadowOf(activity).clickMenuItem(R.id.edit_profile_item);
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        return crop;
    }

    private Intent cropped(String path) {
        // Wraps the file in a CropImage.ActivityResult under the extra key used here for a crop
        // result.
        return new Intent().putExtra("CROP_IMAGE_EXTRA_RESULT", new CropImage.ActivityResult(Uri.fromFile(new File(path))));
    }

    @Test
    public void ownPhotoIsCroppedCompressedAndUploaded() throws Exception {
        prefs(true, "pp-me", true);
        User me = user("pp-me", "Me", "+505", true);
        // Placeholder values on the backend make it visible below that the upload replaced both
        // entries.
        ChatServer.setPhotos("pp-me", new ProfilePhotos("old", "old-thumb"));
        Intent intent = new Intent().putExtra("extra_profile_path", png("mine", 4, 4));
        ProfilePhotoActivity activity = Robolectric.buildActivity(ProfilePhotoActivity.class, intent).setup().get();
        // For one's own photo the title is the generic profile photo string, not the user's name.
        assertEquals(activity.getString(R.string.profile_photo), activity.getSupportActionBar().getTitle());
        ShadowActivity.IntentForResult crop = edit(activity);

        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, cropped(png("new", 16, 16)));
        // One uploaded URL serves as both photo and thumbnail, on the backend and in the user
        // record alike.
        String url = ChatServer.getPhotos("pp-me").getPhotoUrl();
        assertEquals(url, me.getPhoto());
        assertEquals(url, me.getThumbImg());
        assertEquals(url, ChatServer.getPhotos("pp-me").getThumbUrl());
        assertEquals(activity.getString(R.string.image_changed), ShadowToast.getTextOfLatestToast());

        // The crop library's error code with no data brings up the could-not-get-image toast.
        shadowOf(activity).receiveResult(crop.intent, CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, null);
        assertEquals(activity.getString(R.string.could_not_get_this_image), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void groupPhotoIsEditedByAdminsAndRecordedAsAGroupEventOrFails() throws Exception {
        prefs(true, "pp-admin", true);
        User group = user("pp-team", "Team", null, true);
        group.setGroup(new Group());
        // Making the current user an admin is what lets the edit item appear for a group.
        group.getGroup().getAdminsUids().add("pp-admin");
        ProfilePhotoActivity activity = open(ProfilePhotoActivity.class, "pp-team");
        shadowOf(activity).receiveResult(edit(activity).intent, Activity.RESULT_OK, cropped(png("team", 8, 8)));
        assertTrue(new File(ChatServer.getPhotos("pp-team").getPhotoUrl()).exists());
        // The change is recorded as the group's first message: a group event of type 5, sent by
        // the admin.
        Message event = DataManager.getInstance().getMessages("pp-team").get(0);
        assertEquals(5, event.getGroupEvent().getEventType());
        assertEquals("pp-admin", event.getFromId());
        assertEquals(activity.getString(R.string.image_changed), ShadowToast.getTextOfLatestToast());

        prefs(true, "pp-member", true);
        activity = open(ProfilePhotoActivity.class, "pp-team");
        Toolbar toolbar = activity.findViewById(R.id.toolbar_profile);
        // A member who is not in the admin list gets no edit item.
        assertFalse(toolbar.getMenu().findItem(R.id.edit_profile_item).isVisible());

        // a group the backend no longer has can't take the photo
        group = new User("pp-gone", "Gone", null);
        group.setGroup(new Group());
        // This group is saved only locally, so the backend has no record of it.
        DataManager.getInstance().saveUser(group);
        activity = open(ProfilePhotoActivity.class, "pp-gone");
        // Delivers the crop result straight to onActivityResult with the same code 203 that the
        // edit item requests.
        activity.onActivityResult(203, Activity.RESULT_OK, cropped(png("gone", 8, 8)));
        assertEquals(activity.getString(R.string.error), ShadowToast.getTextOfLatestToast());
    }
}
