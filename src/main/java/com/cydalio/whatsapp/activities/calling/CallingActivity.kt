/*
 * Shows one voice, video or conference call screen over the lock screen and forwards button
 * presses, volume keys and lifecycle events to a bound CallingService as CallAction values, while
 * the service posts CallViewState events back over EventBus that updateState turns into view
 * changes. onCreate reads the call's extras, fills in the caller's name and photo, and starts and
 * binds the service; onServiceConnected then sends the opening action chosen by the
 * call-action-type extra. The activity also owns the video views: a draggable local preview in
 * localViewGroup and a map of remote renderers shown in a CallingGridLayout, all drawn by the
 * app-wide RtcEngine. sendCallAction goes through a nullable binder, so actions sent before the
 * service connects or after it disconnects are dropped.
 */
package com.cydalio.whatsapp.activities.calling

import android.annotation.SuppressLint
import android.app.KeyguardManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.OneShotPreDrawListener
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import com.bumptech.glide.Glide
import com.cydalio.whatsapp.activities.BaseActivity
import com.cydalio.whatsapp.activities.calling.events.CallAction
import com.cydalio.whatsapp.activities.calling.events.CallViewState
import com.cydalio.whatsapp.activities.calling.model.CallSession
import com.cydalio.whatsapp.activities.calling.model.CallState
import com.cydalio.whatsapp.activities.calling.model.CallType
import com.cydalio.whatsapp.extensions.closeActivity
import com.cydalio.whatsapp.model.realms.CallRecord
import com.cydalio.whatsapp.model.realms.User
import com.cydalio.whatsapp.services.CallingService
import com.cydalio.whatsapp.utils.AppUtils
import com.cydalio.whatsapp.utils.CallConstants
import com.cydalio.whatsapp.utils.DataManager
import com.cydalio.whatsapp.utils.MyApp
import com.cydalio.whatsapp.utils.network.GroupManager
import com.cydalio.whatsapp.utils.network.UserUtils
import com.cydalio.whatsapp.views.CallingGridLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import ea.iamon.whatsapp.R
import io.agora.rtc.Constants
import io.agora.rtc.RtcEngine
import io.agora.rtc.video.VideoCanvas
import shared.app.core.util.service.ServiceBinding
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.UUID

class CallingActivity : BaseActivity(), ServiceConnection  {

    /**
     * Starts as VOICE and is replaced in onCreate from the call-type extra; it decides every
     * video/voice branch through isVideoCall.
     */
    private  var callType = CallType.VOICE
    /**
     * 1 makes the screen open with only the hangup button; -1 when the extra is missing, which
     * shows answer and reject.
     */
    private var callDirection = 0
    private var uid: String? = null
    private var phone: String? = null
    private var remoteUser: User? = null
    private lateinit var tvCallType: TextView
    private lateinit var btnAnswer: FloatingActionButton
    private lateinit var btnReject: FloatingActionButton
    private lateinit var btnHangup: FloatingActionButton
    private lateinit var constraint: ConstraintLayout
    private lateinit var tvUsername: TextView
    private lateinit var tvStatus: TextView
    private lateinit var btnSpeaker: ImageButton
    private lateinit var btnMic: ImageButton
    private lateinit var btnVideo: ImageButton
    private lateinit var btnFlipCamera: ImageButton
    lateinit var localViewGroup: FrameLayout
    private lateinit var bottomHolder: ImageView
    private lateinit var imgUser: ImageView
    /**
     * Offset from the finger's raw position to the preview's top-left corner, taken on ACTION_DOWN
     * so the preview keeps its grip point instead of jumping under the finger.
     */
    private var dX: Float = 0f
    private var dY: Float = 0f
    /**
     * Measured once, just before the first draw, by setupLayoutListeners; until then they stay 0,
     * so both drag ranges collapse to 0..0.
     */
    private var viewWidth: Int = 0
    private var viewHeight: Int = 0
    private var layoutWidth = 0
    private var layoutHeight = 0
    /**
     * Last position where the preview was dropped, reapplied after each ConstraintSet swap; a
     * value of 0 is read as never set and is not restored.
     */
    private var xSave: Float = 0f
    private var ySave: Float = 0f
    /**
     * Null until onServiceConnected and again after onServiceDisconnected.
     */
    private var callService: CallingService.LocalBinder? = null
    private var receiver: BroadcastReceiver? = null
    private var mLocalVideoView: SurfaceView? = null
    /**
     * Remote uid mapped to its renderer view and a shown flag; addRemoteView stores the flag as
     * false even though it also puts the view in the grid.
     */
    private val remoteViews = HashMap<Int, Pair<SurfaceView, Boolean>>()

    /**
     * Chooses the opening action in onServiceConnected; the same constants are read again from new
     * intents in onNewIntent.
     */
    private var activityType: Int = CallConstants.NONE
    private var callId: String? = null

    private val myApp: MyApp
        get() = application as MyApp

    /**
     * Read through MyApp on every access, so it reflects the current session and is null when
     * there is none.
     */
    private val callSession: CallSession?
        get() = myApp.callSession

    private val rtcEngine: RtcEngine?
        get() = myApp.rtcEngine

    /**
     * VIDEO and the two conference types get their own templates; VOICE and any other type fall to
     * the voice template, each formatted with the app name.
     */
    private val callTypeLabel: String
        get() = when (callType) {
            CallType.VIDEO ->
                String.format(
                    getString(R.string.fireapp_video_call),
                    getString(R.string.app_name)
                )
            CallType.CONFERENCE_VIDEO ->
                String.format(
                    getString(R.string.fireapp_conference_video_call),
                    getString(R.string.app_name)
                )
            CallType.CONFERENCE_VOICE ->
                String.format(
                    getString(R.string.fireapp_conference_voice_call),
                    getString(R.string.app_name)
                )
            else ->
                String.format(
                    getString(R.string.fireapp_voice_call),
                    getString(R.string.app_name)
                )
        }

    private val groupManager = GroupManager()

    /**
     * Window flags are set before setContentView so the screen can appear over the lock screen and
     * stay on for the whole call.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.apply {
            // API 27 and up uses the Activity methods; older versions fall back to the combined
            // deprecated window flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                setShowWhenLocked(true)
                setTurnScreenOn(true)
                val keyguardManager = getSystemService(KEYGUARD_SERVICE) as KeyguardManager
                keyguardManager.requestDismissKeyguard(this@CallingActivity, null)
                addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            } else {
                @Suppress("DEPRECATION")
                addFlags(
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                )
            }
        }
        setContentView(R.layout.activity_phone_call)
        // bindViews must run before any lateinit view is touched below. The service is bound
        // before the extras are read, but onServiceConnected is delivered later on the main
        // thread, so activityType and callType are already set when it runs.
        bindViews()
        bindCallService()
        uid = intent.getStringExtra("uid")
        phone = intent.getStringExtra("phone")
        callType = CallType.fromValue(intent.getIntExtra("call-type", CallType.VOICE.value))
        callDirection = intent.getIntExtra("call-direction", -1)
        callId = intent.getStringExtra("call-id")
        activityType = intent.getIntExtra("call-action-type", CallConstants.NONE)

        tvCallType.text = callTypeLabel

        // A locally stored user fills name, status and photo at once; otherwise the phone number
        // is shown and the group or user is fetched by uid, the shown name updating only on
        // success, with errors ignored.
        remoteUser = DataManager.getInstance().getUser(uid)
        remoteUser?.let { user ->
            tvUsername.text = user.properUserName
            tvStatus.setText(R.string.connecting)

            val photoRequest =
                if (user.userLocalPhoto != null) {
                    Glide.with(this).load(user.userLocalPhoto)
                } else {
                    Glide.with(this)
                        .load(user.thumbImg)
                }
            photoRequest.into(imgUser)
        } ?: let {
            phone?.let { tvUsername.text = it }
            uid?.let { userUid ->
                val disposable = if (callType.isGroup) {
                    // Conference call types treat uid as a group id; the call id is stored against
                    // the uid only once the fetch returns a non-null result.
                    groupManager.fetchAndCreate(userUid)
                        .subscribe({ group ->
                            group?.let {
                                DataManager.getInstance().updateCallId(userUid, callId)
                                tvUsername.text = it.properUserName
                            }
                        }, {})
                } else {
                    UserUtils.fetchUserByUid(userUid)
                        .subscribe({ newUser ->
                            newUser?.let {
                                DataManager.getInstance().updateCallId(userUid, callId)
                                tvUsername.text = it.properUserName
                            }
                        }, {})
                }
                disposables.add(disposable)
            }
        }

        // Example: an extra of 1 hides answer and reject and shows hangup; 0 or the -1 default
        // shows answer and reject.
        setAnswerButtonsVisible(callDirection == 1)

        btnAnswer.setOnClickListener { sendCallAction(CallAction.Answer) }
        btnReject.setOnClickListener { sendCallAction(CallAction.Reject) }
        btnHangup.setOnClickListener { sendCallAction(CallAction.Hangup) }
        btnSpeaker.setOnClickListener { sendCallAction(CallAction.Speaker) }
        btnMic.setOnClickListener { sendCallAction(CallAction.Mic) }
        btnFlipCamera.setOnClickListener { sendCallAction(CallAction.FlipCamera) }
        btnVideo.setOnClickListener { sendCallAction(CallAction.Video) }

        // A tap on the background toggles between the two control layouts only during a connected
        // video call; voice calls and unconnected states ignore it.
        constraint.setOnClickListener {
            if (rtcEngine != null && rtcEngine!!.connectionState == Constants.CONNECTION_STATE_CONNECTED) {
                if (isVideoCall()) {
                    updateLayoutForState(bottomHolder.visibility == View.VISIBLE)
                }
            }
        }

        // Replaces the photo loaded above once a profile photo URL arrives; a null result leaves
        // the earlier image.
        remoteUser?.let {
            val disposable = UserUtils.loadProfilePhotos(it)
                .subscribe({ profilePhotos ->
                    profilePhotos?.photoUrl?.let { url ->
                        Glide.with(this)
                            .load(url)
                            .into(imgUser)
                    }
                }, {})
            disposables.add(disposable)
        }
        localViewGroup.visibility = if (isVideoCall()) View.VISIBLE else View.GONE
        updateButtonsForCallType()
        // Must run after bindViews so the drag bounds read the real sizes of constraint and
        // localViewGroup.
        setupLayoutListeners()

        localViewGroup.setOnTouchListener { view, event ->
            handleLocalViewDrag(event, view)
        }

        // Lets other parts of the app end this screen with the local broadcast
        // finish_calling_activity; it is unregistered in onDestroy.
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                finishCall()
            }
        }
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(receiver!!, IntentFilter("finish_calling_activity"))
    }

    override fun shouldSkipLock(): Boolean = false

    /**
     * Every button and lifecycle event funnels through here; with no binder the action is silently
     * dropped.
     */
    private fun sendCallAction(action: CallAction) {
        callService?.sendAction(action)
    }

    override fun onDestroy() {
        // Only stops the preview; the id argument matters only when enabling.
        setLocalPreview(false, null, callSession?.localUid ?: 0)
        ServiceBinding.unbind(applicationContext, this)
        receiver?.let { LocalBroadcastManager.getInstance(this).unregisterReceiver(it) }
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            // Volume keys are reported to the service and false is returned, so the event is not
            // reported as consumed.
            KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP -> {
                sendCallAction(CallAction.VolumeKey)
                false
            }
            else -> super.onKeyDown(keyCode, event)
        }
    }

    /**
     * Only HANGUP and INCOMING are acted on; missing extras give null and match nothing, and
     * INCOMING does nothing unless a call record is stored for callId.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let { newIntent ->
            when (newIntent.extras?.getInt("call-action-type")) {
                CallConstants.HANGUP -> sendCallAction(CallAction.Hangup)
                CallConstants.INCOMING -> {
                    DataManager.getInstance().getCallRecord(callId)?.let { callRecord ->
                        sendCallAction(CallAction.CallStart(callRecord, true))
                    }
                }
            }
        }
    }

    override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
        // The activity itself is the ServiceConnection, so the class name check keeps it to
        // CallingService.
        if (CallingService::class.java.name != componentName.className) return

        callService = iBinder as CallingService.LocalBinder

        when (activityType) {
            CallConstants.OUTGOING -> {
                // An outgoing call builds a fresh record from the current user, the remote user
                // (which may be null), the phone or an empty string, the video flag and type, with
                // a random UUID so each outgoing call gets its own id.
                val callRecord = CallRecord(
                    UserUtils.currentUser(),
                    remoteUser,
                    1,
                    System.currentTimeMillis(),
                    phone ?: "",
                    isVideoCall(),
                    callType.value,
                    UUID.randomUUID().toString()
                )
                sendCallAction(CallAction.CallStart(callRecord, false))
            }
            // ANSWERED and CANCELLED both send Connected.
            CallConstants.ANSWERED, CallConstants.CANCELLED ->
                sendCallAction(CallAction.Connected)
            CallConstants.HANGUP ->
                sendCallAction(CallAction.Hangup)
            CallConstants.INCOMING -> {
                DataManager.getInstance().getCallRecord(callId)?.let { callRecord ->
                    sendCallAction(CallAction.CallStart(callRecord, true))
                }
            }
        }
    }

    override fun onServiceDisconnected(componentName: ComponentName) {
        if (CallingService::class.java.name == componentName.className) {
            callService = null
        }
    }

    override fun onStart() {
        super.onStart()
        // Registering before Start lets updateState receive the events posted in reply; onStop
        // sends Stop before unregistering for the same reason.
        EventBus.getDefault().register(this)
        sendCallAction(CallAction.Start)
    }

    override fun onStop() {
        super.onStop()
        sendCallAction(CallAction.Stop)
        EventBus.getDefault().unregister(this)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        sendCallAction(CallAction.WindowFocus(hasFocus))
    }

    private fun bindCallService() {
        val serviceIntent = Intent(this, CallingService::class.java)
        // Starting the service as well as binding keeps it running after unbind; binding through
        // applicationContext ties the connection to the application, and onDestroy passes the same
        // context when unbinding.
        startService(serviceIntent)
        applicationContext.bindService(serviceIntent, this, Context.BIND_AUTO_CREATE)
    }

    private fun bindViews() {
        imgUser = findViewById(R.id.img_user)
        tvUsername = findViewById(R.id.tv_username)
        tvStatus = findViewById(R.id.tv_status)
        btnHangup = findViewById(R.id.btn_hangup_in_call)
        btnSpeaker = findViewById(R.id.btn_speaker)
        btnMic = findViewById(R.id.btn_mic)
        btnVideo = findViewById(R.id.btn_video)
        btnAnswer = findViewById(R.id.btn_answer)
        btnReject = findViewById(R.id.btn_reject)
        constraint = findViewById(R.id.constraint)
        tvCallType = findViewById(R.id.tv_call_type)
        btnFlipCamera = findViewById(R.id.btn_flip_camera)
        bottomHolder = findViewById(R.id.bottom_holder)
        localViewGroup = findViewById(R.id.local_view)
    }

    private fun setupLayoutListeners() {
        // Each listener removes itself after the first pre-draw, so later resizes or rotations do
        // not update the stored sizes.
        OneShotPreDrawListener.add(constraint) {
            layoutWidth = constraint.width
            layoutHeight = constraint.height
        }
        OneShotPreDrawListener.add(localViewGroup) {
            viewWidth = localViewGroup.width
            viewHeight = localViewGroup.height
        }
    }

    /**
     * Always returns true so the later MOVE and UP events of the gesture come back here. Example:
     * with layoutWidth 1080, viewWidth 300, layoutHeight 1920 and viewHeight 400, a move to x 800,
     * y 500 is outside 0..780 on x but inside 0..1520 on y, so only y moves; a move outside both
     * ranges is ignored.
     */
    private fun handleLocalViewDrag(event: MotionEvent, view: View): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                dX = view.x - event.rawX
                dY = view.y - event.rawY
            }
            MotionEvent.ACTION_UP -> {
                xSave = view.x
                ySave = view.y
            }
            MotionEvent.ACTION_MOVE -> {
                // rawX and rawY are screen coordinates; adding the stored offset gives the
                // preview's new top-left in its parent.
                val nextX = event.rawX + dX
                val nextY = event.rawY + dY

                // keep the local preview inside the constraint layout bounds
                val animator = if (nextX in 0f..((layoutWidth - viewWidth).toFloat())) {
                    // X is in range but y is not, so only x is moved and the preview slides along
                    // the edge.
                    if (nextY < 0 || nextY > layoutHeight - viewHeight) {
                        if (nextX >= 0 && nextX <= layoutWidth - viewWidth) {
                            view.animate().x(nextX)
                        } else {
                            return true
                        }
                    } else {
                        view.animate().x(nextX).y(nextY)
                    }
                } else if (nextY >= 0 && nextY < layoutHeight - viewHeight) {
                    view.animate().y(nextY)
                } else {
                    return true
                }
                // Zero duration makes the move immediate while still going through the view
                // animator.
                animator.setDuration(0).start()
            }
        }
        return true
    }

    @SuppressLint("RestrictedApi")
    private fun setAnswerButtonsVisible(showHangupOnly: Boolean) {
        if (showHangupOnly) {
            btnReject.visibility = View.GONE
            btnAnswer.visibility = View.GONE
            btnHangup.visibility = View.VISIBLE
        } else {
            btnReject.visibility = View.VISIBLE
            btnAnswer.visibility = View.VISIBLE
            btnHangup.visibility = View.GONE
        }
    }

    /**
     * The argument is whether the bottom holder is currently visible: visible switches to the alt
     * layout, hidden restores the base layout, animated over 200 ms. applyTo resets the preview to
     * its layout position, so the dropped position is put back afterwards.
     */
    private fun updateLayoutForState(isBottomVisible: Boolean) {
        val initialSet = ConstraintSet().apply { clone(this@CallingActivity, R.layout.activity_phone_call) }
        val finalSet = ConstraintSet().apply { clone(this@CallingActivity, R.layout.activity_phone_call_alt) }

        TransitionManager.beginDelayedTransition(constraint, AutoTransition().apply { duration = 200 })

        (if (isBottomVisible) finalSet else initialSet).applyTo(constraint)
        if (xSave != 0f) localViewGroup.x = xSave
        if (ySave != 0f) localViewGroup.y = ySave

        // Returning to the base layout re-runs the button rules and makes hangup visible again.
        if (!isBottomVisible) {
            updateButtonsForCallType()
            btnHangup.visibility = View.VISIBLE
        }
    }

    private fun isVideoCall(): Boolean =
        callType == CallType.VIDEO || callType == CallType.CONFERENCE_VIDEO

    /**
     * Runs on the main thread and only between onStart and onStop. Ringing and Connected both
     * switch to hangup-only and route volume keys to the voice-call stream; Incoming brings answer
     * and reject back; unlisted states are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateState(callingViewState: CallViewState) {
        when (callingViewState) {
            is CallViewState.SpeakerOff -> turnSpeakerOff()
            is CallViewState.SpeakerOn -> turnSpeakerOn()
            is CallViewState.StatusText -> tvStatus.text = AppUtils.statusText(callingViewState.value.toInt())
            is CallViewState.VoiceCallUi -> showVoiceCallUi()
            is CallViewState.VideoCallUi -> showVideoCallUi()
            is CallViewState.MicState -> setButtonHighlight(btnMic, callingViewState.value)
            is CallViewState.RemoteViewAdded -> addRemoteView(callingViewState.value)
            is CallViewState.RemoteViewRemoved -> removeRemoteView(callingViewState.value)
            is CallViewState.RemoteViewUpdated ->
                updateRemoteView(callingViewState.uid, callingViewState.visible)
            is CallViewState.LocalViewShown -> showLocalVideo()
            is CallViewState.StatusState -> setStatusText(callingViewState.value)
            is CallViewState.Ringing -> {
                setVolumeControlStream(AudioManager.STREAM_VOICE_CALL)
                setAnswerButtonsVisible(true)
                updateButtonsForCallType()
            }
            is CallViewState.Finish -> finishCall()
            is CallViewState.Connected -> {
                setVolumeControlStream(AudioManager.STREAM_VOICE_CALL)
                setAnswerButtonsVisible(true)
                if (isVideoCall()) setupVideoCallType()
                updateButtonsForCallType()
            }
            is CallViewState.RemoteViewHidden ->
                findViewById<CallingGridLayout>(R.id.remote_view_grid).visibility = View.GONE
            is CallViewState.Incoming -> setAnswerButtonsVisible(false)
            is CallViewState.RemoteViewGrid ->
                showRemoteView(callingViewState.uid, callingViewState.view)
            else -> {}
        }
    }

    /**
     * Unknown uids are ignored; a known one has its flag updated and is removed from or added back
     * to the grid under the same uid.
     */
    private fun updateRemoteView(uid: Int, visible: Boolean) {
        val pair = remoteViews[uid] ?: return
        remoteViews[uid] = pair.copy(second = visible)
        val gridLayout = findViewById<CallingGridLayout>(R.id.remote_view_grid)
        if (!visible) {
            gridLayout.removeView(uid)
        } else {
            gridLayout.addView(uid, pair.first)
        }
    }

    private fun showVideoCallUi() {
        setButtonHighlight(btnVideo, true)
        localViewGroup.visibility = View.VISIBLE
        // Re-attaches the existing preview after clearLocalView detached it; with no preview
        // created yet only the buttons change.
        if (mLocalVideoView != null && mLocalVideoView?.parent == null) {
            localViewGroup.addView(mLocalVideoView)
        }
        btnSpeaker.visibility = View.INVISIBLE
        btnFlipCamera.visibility = View.VISIBLE
    }

    private fun showVoiceCallUi() {
        setButtonHighlight(btnVideo, false)
        clearLocalView()
        btnFlipCamera.visibility = View.GONE
        btnSpeaker.visibility = View.VISIBLE
    }

    /**
     * Does nothing when there is no engine. Enabling binds the given surface and id, turns local
     * video on and starts the preview; disabling only stops the preview.
     */
    private fun setLocalPreview(
        isPreviewEnabled: Boolean,
        localVideoView: SurfaceView?,
        id: Int
    ) {
        rtcEngine?.run {
            if (isPreviewEnabled) {
                setupLocalVideo(VideoCanvas(localVideoView, VideoCanvas.RENDER_MODE_HIDDEN, id))
                enableLocalVideo(true)
                startPreview()
            } else {
                stopPreview()
            }
        }
    }

    private fun clearLocalView() {
        localViewGroup.removeAllViews()
        localViewGroup.visibility = View.GONE
    }

    /**
     * The grid hides itself once the last remote view is removed.
     */
    private fun removeRemoteView(value: Int) {
        remoteViews.remove(value)
        val gridLayout = findViewById<CallingGridLayout>(R.id.remote_view_grid)
        gridLayout.removeView(value)
        if (remoteViews.isEmpty()) {
            gridLayout.visibility = View.GONE
        }
    }

    /**
     * Duplicate uids are ignored. The renderer is bound to the engine and reported to the service
     * before it is recorded and added to the grid, and the grid is made visible.
     */
    private fun addRemoteView(value: Int) {
        if (remoteViews.containsKey(value)) return
        val surfaceView = RtcEngine.CreateRendererView(applicationContext).apply {
            // Both z-order calls place the SurfaceView above the activity's other content.
            setZOrderOnTop(true)
            setZOrderMediaOverlay(true)
        }
        rtcEngine?.setupRemoteVideo(VideoCanvas(surfaceView, 4, value))
        sendCallAction(CallAction.RemoteViewAdded(value, surfaceView))
        remoteViews[value] = Pair(surfaceView, false)
        showRemoteView(value, surfaceView)
        findViewById<CallingGridLayout>(R.id.remote_view_grid).visibility = View.VISIBLE
    }

    /**
     * Also used directly for RemoteViewGrid events, which add views to the grid without recording
     * them in remoteViews.
     */
    private fun showRemoteView(value: Int, surfaceView: SurfaceView) {
        findViewById<CallingGridLayout>(R.id.remote_view_grid).addView(value, surfaceView)
        btnVideo.visibility = View.VISIBLE
        btnFlipCamera.visibility = View.VISIBLE
    }

    private fun showLocalVideo() {
        // A new renderer is created on each call and replaces the earlier reference; the preview
        // is bound with uid 0.
        mLocalVideoView = RtcEngine.CreateRendererView(baseContext)
        setLocalPreview(true, mLocalVideoView, 0)
        if (mLocalVideoView?.parent == null) {
            mLocalVideoView?.setZOrderMediaOverlay(true)
            mLocalVideoView?.setZOrderOnTop(true)
            localViewGroup.addView(mLocalVideoView)
        }
        setButtonHighlight(btnVideo, true)
        localViewGroup.visibility = View.VISIBLE
        btnFlipCamera.visibility = View.VISIBLE
        btnVideo.visibility = View.VISIBLE
        btnSpeaker.visibility = View.INVISIBLE
    }

    /**
     * true sets the active background; false clears it to null.
     */
    private fun setButtonHighlight(btn: View, highlight: Boolean) {
        btn.background = if (highlight) {
            ContextCompat.getDrawable(this, R.drawable.active_icon_bg)
        } else null
    }

    /**
     * CONNECTED shows the waiting-for-answer text; INITIATING also switches to hangup-only; any
     * other state empties the status line.
     */
    private fun setStatusText(callState: CallState) {
        when (callState) {
            CallState.INITIATING -> {
                setAnswerButtonsVisible(true)
                tvStatus.setText(R.string.initiating)
            }
            CallState.CONNECTING -> tvStatus.setText(R.string.connecting)
            CallState.CONNECTED -> tvStatus.setText(R.string.waiting_for_answer)
            CallState.FAILED -> tvStatus.setText(R.string.failed)
            CallState.RECONNECTING -> tvStatus.setText(R.string.reconnecting)
            CallState.ANSWERED -> tvStatus.setText(R.string.answered)
            else -> tvStatus.text = ""
        }
    }

    private fun turnSpeakerOn() = setButtonHighlight(btnSpeaker, true)

    private fun turnSpeakerOff() = setButtonHighlight(btnSpeaker, false)

    /**
     * Sets the call type label and button state for a connected call from isVideoCall; the video
     * branch highlights speaker and video while hiding the speaker button.
     */
    private fun setupVideoCallType() {
        if (!isVideoCall()) {
            btnVideo.visibility = View.GONE
            btnFlipCamera.visibility = View.GONE
            tvCallType.text = String.format(
                getString(R.string.fireapp_voice_call),
                getString(R.string.app_name)
            )
        } else {
            turnSpeakerOn()
            btnSpeaker.visibility = View.INVISIBLE
            tvCallType.text = String.format(
                getString(R.string.fireapp_video_call),
                getString(R.string.app_name)
            )
            setButtonHighlight(btnVideo, true)
        }
    }

    /**
     * INVISIBLE keeps the speaker's slot in video calls so the other buttons don't shift; a voice
     * call removes the video button with GONE.
     */
    private fun updateButtonsForCallType() {
        if (isVideoCall()) {
            btnSpeaker.visibility = View.INVISIBLE
            btnFlipCamera.visibility = View.VISIBLE
            btnVideo.visibility = View.VISIBLE
        } else {
            btnSpeaker.visibility = View.VISIBLE
            btnFlipCamera.visibility = View.INVISIBLE
            btnVideo.visibility = View.GONE
        }
    }
    /**
     * Reached from the Finish event and from the local broadcast: restores system-stream volume
     * keys and stops the preview before closing.
     */
    private fun finishCall() {
        setVolumeControlStream(AudioManager.STREAM_SYSTEM)
        setLocalPreview(false, null, callSession?.localUid ?: 0)
        closeActivity()
    }
}
