/*
 * Tests the screen that shows, copies, shares, revokes and sends a group's invite link. The group
 * helper stores a user with a group and a link, which may be null, and open starts the screen with
 * the group's id under "extra-group-id". Each test reads the shown link from the link text view.
 * It compares that link with GroupLinkUtils.formatLink of the group's stored link, or with what
 * was copied, shared or sent.
 */
package com.cydalio.whatsapp;

import static com.cydalio.whatsapp.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalio.whatsapp.activities.ForwardActivity;
import com.cydalio.whatsapp.activities.ShareGroupLinkActivity;
import com.cydalio.whatsapp.model.realms.Group;
import com.cydalio.whatsapp.model.realms.Message;
import com.cydalio.whatsapp.model.realms.User;
import com.cydalio.whatsapp.utils.DataManager;
import com.cydalio.whatsapp.utils.GroupLinkUtils;

import ea.iamon.whatsapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.ChatServer;

@RunWith(RobolectricTestRunner.class)
public class ShareGroupLinkActivityTest {

    private Group group(String uid, String link) {
        // A null link is allowed and stands for a group that has no link yet.
        User groupUser = user(uid, "Team", null, true);
        groupUser.setGroup(new Group());
        groupUser.getGroup().setGroupLink(link);
        return groupUser.getGroup();
    }

    private ShareGroupLinkActivity open(String groupId) {
        Intent intent = new Intent().putExtra("extra-group-id", groupId);
        return Robolectric.buildActivity(ShareGroupLinkActivity.class, intent).setup().get();
    }

    private String shownLink(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_group_link)).getText().toString();
    }

    @Test
    public void storedLinkShowsAndMissingLinkIsGenerated() {
        group("sg-stored", "abc");
        ShareGroupLinkActivity activity = open("sg-stored");
        assertEquals(GroupLinkUtils.formatLink("abc"), shownLink(activity));
        assertTrue(activity.findViewById(R.id.tv_copy_link).isEnabled());

        Group group = group("sg-new", null);
        activity = open("sg-new");
        // A missing link is fetched from the backend and written into the group, then shown
        // formatted just like a stored one.
        assertEquals(ChatServer.getGroupLink("sg-new"), group.getGroupLink());
        assertEquals(GroupLinkUtils.formatLink(group.getGroupLink()), shownLink(activity));
        assertTrue(activity.findViewById(R.id.tv_revoke_link).isEnabled());
    }

    @Test
    public void unknownGroupStaysLoading() {
        ShareGroupLinkActivity activity = open("sg-none");
        // With no such group, the progress bar stays up and sharing stays disabled.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar).getVisibility());
        assertFalse(activity.findViewById(R.id.tv_share_link).isEnabled());
    }

    @Test
    public void copyAndShareTheShownLink() {
        group("sg-copy", "xyz");
        ShareGroupLinkActivity activity = open("sg-copy");
        activity.findViewById(R.id.tv_copy_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(shownLink(activity), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.copied_to_clipboard), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.tv_share_link).performClick();
        // Both the share text and the whole share row start an intent that carries the shown link
        // as EXTRA_TEXT.
        assertEquals(shownLink(activity), started(activity).getStringExtra(Intent.EXTRA_TEXT));
        activity.findViewById(R.id.share_link_layout).performClick();
        assertEquals(shownLink(activity), started(activity).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void revokeShowsANewLink() {
        Group group = group("sg-revoke", "old");
        ShareGroupLinkActivity activity = open("sg-revoke");
        activity.findViewById(R.id.tv_revoke_link).performClick();
        // Revoking gives the group a new link, which replaces the shown one.
        assertNotEquals("old", group.getGroupLink());
        assertEquals(GroupLinkUtils.formatLink(group.getGroupLink()), shownLink(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.share_link_layout).getVisibility());
    }

    @Test
    public void sendViaAppSendsTheLinkToEachChosenContact() {
        prefs(true, "sg-me", true);
        group("sg-send", "lnk");
        user("sg-ann", "Ann", "+1", true);
        user("sg-bob", "Bob", "+2", true);
        ShareGroupLinkActivity activity = open("sg-send");
        activity.findViewById(R.id.tv_send_link_via_fireapp).performClick();
        ShadowActivity.IntentForResult forward = shadowOf(activity).getNextStartedActivityForResult();
        // Sending through the app opens ForwardActivity for a result with request code 23.
        assertEquals(23, forward.requestCode);
        assertEquals(ForwardActivity.class.getName(), forward.intent.getComponent().getClassName());

        // The picker is built from the very intent the screen started, so it gets whatever extras
        // the screen passed.
        ForwardActivity picker = Robolectric.buildActivity(ForwardActivity.class, forward.intent).setup().get();
        RecyclerView list = picker.findViewById(R.id.rv_forward);
        // The assertions below show that rows 0 and 1 are Ann and Bob here.
        row(list, 0).performClick();
        row(list, 1).performClick();
        picker.findViewById(R.id.fab_forward).performClick();
        // The picker's result code and intent are handed back to the share screen as if they had
        // been returned from the picker.
        shadowOf(activity).receiveResult(forward.intent, shadowOf(picker).getResultCode(),
            shadowOf(picker).getResultIntent());

        for (String uid : new String[]{"sg-ann", "sg-bob"}) {
            // Each picked contact's first stored message carries the shown link, is marked sent
            // and appears among the backend's delivered messages.
            Message message = DataManager.getInstance().getMessages(uid).get(0);
            assertEquals(shownLink(activity), message.getContent());
            assertEquals(Message.STATUS_SENT, message.getStatus());
            assertTrue(ChatServer.getDelivered().contains(message));
        }
        assertEquals(activity.getString(R.string.sending_messages), ShadowToast.getTextOfLatestToast());
    }
}
