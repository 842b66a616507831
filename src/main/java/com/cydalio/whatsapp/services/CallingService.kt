/*
 * Binder actions go straight to handle, while engine callbacks are first reposted to the
 * main-thread handler; both change the CallSession kept in MyApp and post each change. CallStart
 * must come first, because it creates the session and engine, and any other action is dropped
 * while either is missing. Outgoing calls join the channel at once, and incoming ones wait for
 * Answer. Answering starts a one-second ticker, which endCall stops before clearing the session
 * and engine.
 */
package com.cydalio.whatsapp.services

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock
import com.cydalio.whatsapp.activities.calling.events.CallAction
import com.cydalio.whatsapp.activities.calling.events.CallViewState
import com.cydalio.whatsapp.activities.calling.model.CallSession
import com.cydalio.whatsapp.activities.calling.model.CallState
import com.cydalio.whatsapp.activities.calling.model.CallType
import com.cydalio.whatsapp.model.realms.CallRecord
import com.cydalio.whatsapp.utils.DataManager
import com.cydalio.whatsapp.utils.MyApp
import ea.iamon.whatsapp.R
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import org.greenrobot.eventbus.EventBus
import kotlin.random.Random

/**
 * Runs one call at a time: the session in MyApp, the RTC channel, the call record and the
 * duration ticks. The call screen sends CallActions through LocalBinder and is shown the call
 * through the CallViewStates posted on EventBus.
 */
class CallingService : Service() {

    inner class LocalBinder : Binder() {
        /**
         * Runs handle synchronously on whichever thread calls it; engine callbacks reach the same
         * state only through handler.
         */
        fun sendAction(action: CallAction) = handle(action)
    }

    private val binder = LocalBinder()
    private val handler = Handler(Looper.getMainLooper())
    private val app: MyApp
        get() = application as MyApp

    private val ticker = object : Runnable {
        override fun run() {
            // Without a session the ticker returns without rescheduling itself.
            val session = app.callSession ?: return
            // Time since answeredAt in whole seconds: answered at 10000 ms and now 73500 ms gives
            // 63.
            post(CallViewState.StatusText((SystemClock.elapsedRealtime() - session.answeredAt) / 1000))
            handler.postDelayed(this, 1000)
        }
    }

    // The engine reports on its own thread; the call is changed on the main thread only.
    private val engineEvents = object : IRtcEngineEventHandler() {
        override fun onJoinChannelSuccess(channel: String, uid: Int, elapsed: Int) {
            handler.post {
                val session = app.callSession ?: return@post
                // An incoming call joins only after Answer, so a successful join means it is
                // answered. An outgoing call joined at once and now waits for the other side.
                if (session.isIncoming) {
                    answered(session)
                } else {
                    setState(session, CallState.CONNECTED)
                    post(CallViewState.Ringing)
                }
            }
        }

        override fun onUserJoined(uid: Int, elapsed: Int) {
            handler.post {
                val session = app.callSession ?: return@post
                // Recorded with no surface yet; CallAction.RemoteViewAdded fills it in later.
                session.remoteViews[uid] = null
                // If the call isn't answered yet, the first remote join answers it. Later joins
                // leave answeredAt and the ticker alone.
                if (session.state != CallState.ANSWERED) answered(session)
                if (session.isVideo) post(CallViewState.RemoteViewAdded(uid))
            }
        }

        override fun onUserOffline(uid: Int, reason: Int) {
            handler.post {
                val session = app.callSession ?: return@post
                session.remoteViews.remove(uid)
                post(CallViewState.RemoteViewRemoved(uid))
                // a one-to-one call ends when the other side leaves
                val isGroup = CallType.fromValue(session.callRecord.callType).isGroup
                if (session.remoteViews.isEmpty() && !isGroup) endCall()
            }
        }
    }

    override fun onBind(intent: Intent): IBinder = binder

    private fun post(state: CallViewState) = EventBus.getDefault().post(state)

    private fun handle(action: CallAction) {
        // CallStart is checked before the session, because it is what creates the session.
        if (action is CallAction.CallStart) return startCall(action.callRecord, action.isIncoming)
        val session = app.callSession ?: return
        val engine = app.rtcEngine ?: return
        when (action) {
            CallAction.Start -> showCall(session)
            CallAction.Answer ->
                if (session.isIncoming && session.state != CallState.ANSWERED) join(session, engine)
            CallAction.Reject, CallAction.Hangup -> endCall()
            CallAction.Speaker -> {
                session.isSpeakerOn = !session.isSpeakerOn
                engine.setEnableSpeakerphone(session.isSpeakerOn)
                post(if (session.isSpeakerOn) CallViewState.SpeakerOn else CallViewState.SpeakerOff)
            }
            CallAction.Mic -> {
                session.isMicMuted = !session.isMicMuted
                engine.muteLocalAudioStream(session.isMicMuted)
                post(CallViewState.MicState(session.isMicMuted))
            }
            CallAction.Video -> {
                session.isVideo = !session.isVideo
                engine.enableLocalVideo(session.isVideo)
                // Turning video off switches to the voice layout rather than hiding one view.
                post(if (session.isVideo) CallViewState.LocalViewShown else CallViewState.VoiceCallUi)
            }
            CallAction.FlipCamera -> engine.switchCamera()
            CallAction.Connected -> if (session.state == CallState.ANSWERED) post(CallViewState.Connected)
            is CallAction.RemoteViewAdded -> session.remoteViews[action.uid] = action.view
            else -> {} // Stop, WindowFocus and VolumeKey change nothing in the call
        }
    }

    private fun startCall(record: CallRecord, incoming: Boolean) {
        // A CallStart while a session exists is ignored, so at most one call runs at a time.
        if (app.callSession != null) return
        // The local uid is random, from 1 to Int.MAX_VALUE - 1, and never 0.
        val session = CallSession(record, incoming, Random.nextInt(1, Int.MAX_VALUE))
        val engine = RtcEngine.create(this, getString(R.string.rtc_app_id), engineEvents)
        app.callSession = session
        app.rtcEngine = engine
        // The record is stored before any joining, so it is kept even if the call never connects.
        DataManager.getInstance().saveCallRecord(record)
        if (session.isVideo) post(CallViewState.LocalViewShown)
        if (incoming) {
            setState(session, CallState.CONNECTING)
            post(CallViewState.Incoming)
        } else {
            join(session, engine)
        }
    }

    private fun join(session: CallSession, engine: RtcEngine) {
        // An outgoing call posts INITIATING, the state it starts in. An incoming call stays
        // CONNECTING until answered.
        if (!session.isIncoming) setState(session, CallState.INITIATING)
        // The record's callId names the channel, and localUid identifies this side in it.
        engine.joinChannel(null, session.callRecord.callId, null, session.localUid)
    }

    private fun answered(session: CallSession) {
        session.answeredAt = SystemClock.elapsedRealtime()
        setState(session, CallState.ANSWERED)
        post(CallViewState.Connected)
        handler.postDelayed(ticker, 1000)
    }

    private fun setState(session: CallSession, state: CallState) {
        session.state = state
        post(CallViewState.StatusState(state))
    }

    /**
     * The screen may have missed states while it was stopped, so it is shown the call as it is.
     */
    private fun showCall(session: CallSession) {
        // Posted in the order live updates arrive: state, then Connected, then the layout, then
        // each remote surface.
        post(CallViewState.StatusState(session.state))
        if (session.state == CallState.ANSWERED) post(CallViewState.Connected)
        post(if (session.isVideo) CallViewState.VideoCallUi else CallViewState.VoiceCallUi)
        // Remote users whose surface has not arrived yet are skipped.
        session.remoteViews.forEach { (uid, view) -> view?.let { post(CallViewState.RemoteViewGrid(uid, it)) } }
    }

    private fun endCall() {
        val session = app.callSession ?: return
        // Removed first so that no tick is posted after Finish.
        handler.removeCallbacks(ticker)
        if (session.state == CallState.ANSWERED) {
            // Whole seconds from answer to hang-up: 125400 ms gives 125. An unanswered call keeps
            // its duration unchanged.
            session.callRecord.duration = ((SystemClock.elapsedRealtime() - session.answeredAt) / 1000).toInt()
        }
        // the screen stops its preview on Finish, while the engine is still there
        post(CallViewState.Finish)
        app.rtcEngine?.leaveChannel()
        // With the session gone, later actions, engine events and ticks all return early.
        app.callSession = null
        app.rtcEngine = null
        stopSelf()
    }
}
