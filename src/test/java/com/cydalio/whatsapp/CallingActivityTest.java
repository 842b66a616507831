/*
 * Runs CallingActivity under Robolectric through whole calls: outgoing voice, incoming video,
 * rejected, group hang-up and broadcast-closed calls, plus dragging the local preview. Each test
 * prepares users with the Fixtures helper user(...) and any call record through DataManager. It
 * then starts the screen through call(), which binds it to a real CallingService. Each call is
 * driven by button clicks, by peerJoined and peerLeft on the app's RtcEngine, and by intents or
 * broadcasts. The checks cover the views, the call session on MyApp and the stored CallRecord.
 */
package com.cydalio.whatsapp;

import static com.cydalio.whatsapp.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cydalio.whatsapp.activities.calling.CallingActivity;
import com.cydalio.whatsapp.model.realms.CallRecord;
import com.cydalio.whatsapp.model.realms.Group;
import com.cydalio.whatsapp.services.CallingService;
import com.cydalio.whatsapp.utils.CallConstants;
import com.cydalio.whatsapp.utils.DataManager;
import com.cydalio.whatsapp.utils.MyApp;

import ea.iamon.whatsapp.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CallingActivityTest {
    private final MyApp app = (MyApp) RuntimeEnvironment.getApplication();

    /** The call screen bound, as on a device, to a running CallingService. */
    private ActivityController<CallingActivity> call(String uid, int type, int direction, int action) {
        // The keyguard is reported as locked, as when a call arrives on a locked phone.
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        Intent service = new Intent(app, CallingService.class);
        // Any bindService for the CallingService intent is answered with the binder of a service
        // set up here, so the activity talks to a real CallingService.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service,
            new ComponentName(app, CallingService.class),
            Robolectric.setupService(CallingService.class).onBind(service));
        // The call id matches the "cl-id" under which the tests save their call records.
        Intent intent = new Intent().putExtra("uid", uid).putExtra("call-type", type)
            .putExtra("call-direction", direction).putExtra("call-action-type", action).putExtra("call-id", "cl-id");
        ActivityController<CallingActivity> controller = Robolectric.buildActivity(CallingActivity.class, intent).setup();
        idle();
        idle();
        return controller;
    }

    private String text(CallingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Where each video in the grid ends, in halves of the grid's width. */
    private String cells(ViewGroup grid) {
        idle();
        String ends = "";
        // Integer division turns each child's right edge into halves of the grid. In a 1080-wide
        // grid, a cell ending at 540 gives 2*540/1080 = 1 and one ending at 1080 gives 2, so two
        // side-by-side videos read "12" and one full-width video reads "2".
        for (int i = 0; i < grid.getChildCount(); i++) ends += 2 * grid.getChildAt(i).getRight() / grid.getWidth();
        return ends;
    }

    @Test
    public void outgoingVoiceCallRunsFromStartToHangup() {
        user("cl-ann", "Ann", "+601", true);
        CallingActivity activity = call("cl-ann", 1, 1, CallConstants.OUTGOING).get();
        assertEquals("IamOn Chat voice call", text(activity, R.id.tv_call_type));
        assertEquals("Ann", text(activity, R.id.tv_username));
        // An outgoing call has nothing to answer.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_answer).getVisibility());
        assertEquals(activity.getString(R.string.waiting_for_answer), text(activity, R.id.tv_status));
        CallRecord record = app.getCallSession().getCallRecord();
        // The session's record is the one stored under its call id.
        assertEquals(record, DataManager.getInstance().getCallRecord(record.getCallId()));

        app.getRtcEngine().peerJoined(7);
        idle();
        assertEquals(activity.getString(R.string.answered), text(activity, R.id.tv_status));
        // 3500 ms on the clock shows as 3 whole seconds on the timer, which is also the duration
        // saved at hangup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals("00:03", text(activity, R.id.tv_status));

        activity.findViewById(R.id.btn_speaker).performClick();
        // The speaker and mic buttons show a background only while switched on.
        assertNotNull(activity.findViewById(R.id.btn_speaker).getBackground());
        activity.findViewById(R.id.btn_speaker).performClick();
        assertNull(activity.findViewById(R.id.btn_speaker).getBackground());
        activity.findViewById(R.id.btn_mic).performClick();
        assertNotNull(activity.findViewById(R.id.btn_mic).getBackground());

        activity.findViewById(R.id.btn_hangup_in_call).performClick();
        assertTrue(activity.isFinishing());
        assertNull(app.getCallSession());
        assertEquals(3, record.getDuration());
    }

    @Test
    public void incomingVideoCallIsAnsweredAndShowsTheRemotePeer() {
        // Stores a record under "cl-id" before the call starts.
        DataManager.getInstance().saveCallRecord(new CallRecord(null, user("cl-bob", "Bob", "+602", true),
            2, 0, "", true, 2, "cl-id"));
        ActivityController<CallingActivity> controller = call("cl-bob", 2, 2, CallConstants.INCOMING);
        CallingActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_reject).getVisibility());
        ViewGroup local = activity.findViewById(R.id.local_view);
        assertEquals(1, local.getChildCount());

        activity.findViewById(R.id.btn_answer).performClick();
        idle();
        assertEquals(activity.getString(R.string.answered), text(activity, R.id.tv_status));

        app.getRtcEngine().peerJoined(9);
        app.getRtcEngine().peerJoined(8);
        idle();
        ViewGroup grid = activity.findViewById(R.id.remote_view_grid);
        // Two remote peers share two columns, and stopping and starting the screen keeps that
        // layout.
        assertEquals("12", cells(grid));
        controller.stop().start();
        assertEquals("12", cells(grid));
        // a background tap hides the controls, a second one shows them
        for (int visibility : new int[]{View.GONE, View.VISIBLE}) {
            // A background tap only toggles the controls; the remote grid stays visible and the
            // answer button stays gone after answering.
            activity.findViewById(R.id.constraint).performClick();
            idle();
            assertEquals(visibility, activity.findViewById(R.id.bottom_holder).getVisibility());
            assertEquals(View.VISIBLE, grid.getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.btn_answer).getVisibility());
        }
        app.getRtcEngine().peerLeft(8);
        idle();
        // With one peer left, its video spans the grid's full width in a single column.
        assertEquals("2", cells(grid));
        activity.findViewById(R.id.btn_video).performClick();
        assertEquals(View.GONE, local.getVisibility());

        app.getRtcEngine().peerLeft(9);
        idle();
        // When the last remote peer leaves, the grid hides and the call screen closes.
        assertEquals(View.GONE, grid.getVisibility());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unknownCallersAreFetchedAndACallEndsByRejectIntentOrBroadcast() {
        user("cl-zed", "Zed", "+603", false);
        // The stored record has no user; the assertion below checks that the call links it to the
        // user stored under cl-zed.
        DataManager.getInstance().saveCallRecord(new CallRecord(null, null, 2, 0, "", false, 1, "cl-id"));
        CallingActivity rejected = call("cl-zed", 1, 2, CallConstants.INCOMING).get();
        assertEquals("Zed", text(rejected, R.id.tv_username));
        assertEquals(DataManager.getInstance().getUser("cl-zed"), DataManager.getInstance().getCallRecord("cl-id").getUser());
        rejected.findViewById(R.id.btn_reject).performClick();
        assertTrue(rejected.isFinishing());

        // A group call (type 3) to a user with no number that carries a Group.
        user("cl-crew", "Crew", null, false).setGroup(new Group());
        ActivityController<CallingActivity> hungUp = call("cl-crew", 3, 1, CallConstants.OUTGOING);
        assertEquals("Crew", text(hungUp.get(), R.id.tv_username));
        // A HANGUP action arriving as a new intent ends the running call.
        hungUp.newIntent(new Intent().putExtra("call-action-type", CallConstants.HANGUP));
        assertTrue(hungUp.get().isFinishing());

        CallingActivity closed = call("cl-zed", 1, 1, CallConstants.NONE).get();
        // Sent synchronously so the receiver has run before the assertion.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("finish_calling_activity"));
        assertTrue(closed.isFinishing());
    }

    @Test
    public void localPreviewIsDraggedWithinTheScreen() {
        user("cl-dee", "Dee", "+604", true);
        CallingActivity activity = call("cl-dee", 2, 1, CallConstants.OUTGOING).get();
        View local = activity.findViewById(R.id.local_view);
        float x = local.getX();
        // A down event at x=200 followed by a move to 190 drags the preview 10 px left.
        local.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 100, 0));
        local.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 190, 100, 0));
        idle();
        assertEquals(x - 10, local.getX(), 0.5);
        // A move 5000 px further left would put the preview off screen, so it stays where it was.
        local.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 190 - 5000, 100, 0));
        idle();
        assertEquals(x - 10, local.getX(), 0.5);
    }
}
