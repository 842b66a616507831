package com.cydalio.whatsapp.activities.calling.events

import android.view.SurfaceView
import com.cydalio.whatsapp.activities.calling.model.CallState

/**
 * What CallingService posts on EventBus for the call screen to show.
 */
sealed class CallViewState {
    object SpeakerOn : CallViewState()
    object SpeakerOff : CallViewState()
    object VoiceCallUi : CallViewState()
    object VideoCallUi : CallViewState()
    object LocalViewShown : CallViewState()
    object Ringing : CallViewState()
    object Finish : CallViewState()
    object Connected : CallViewState()
    object RemoteViewHidden : CallViewState()
    object Incoming : CallViewState()
    /** Seconds since the call was answered. */
    data class StatusText(val value: Long) : CallViewState()
    /** True while the microphone is muted. */
    data class MicState(val value: Boolean) : CallViewState()
    data class RemoteViewAdded(val value: Int) : CallViewState()
    data class RemoteViewRemoved(val value: Int) : CallViewState()
    data class RemoteViewUpdated(val uid: Int, val visible: Boolean) : CallViewState()
    data class StatusState(val value: CallState) : CallViewState()
    data class RemoteViewGrid(val uid: Int, val view: SurfaceView) : CallViewState()
}
