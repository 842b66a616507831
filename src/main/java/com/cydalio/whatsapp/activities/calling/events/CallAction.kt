/*
 * CallStart is the only action handled without a running session, because it creates one.
 * CallingService drops the others until the session exists.
 */
package com.cydalio.whatsapp.activities.calling.events

import android.view.SurfaceView
import com.cydalio.whatsapp.model.realms.CallRecord

/**
 * What the call screen asks of CallingService.
 */
sealed class CallAction {
    object Start : CallAction()
    object Stop : CallAction()
    object Answer : CallAction()
    object Reject : CallAction()
    object Hangup : CallAction()
    object Speaker : CallAction()
    object Mic : CallAction()
    object Video : CallAction()
    object FlipCamera : CallAction()
    object VolumeKey : CallAction()
    object Connected : CallAction()
    data class WindowFocus(val hasFocus: Boolean) : CallAction()
    data class CallStart(val callRecord: CallRecord, val isIncoming: Boolean) : CallAction()
    /**
     * CallingService stores the surface under uid so that showCall can post it again.
     */
    data class RemoteViewAdded(val uid: Int, val view: SurfaceView) : CallAction()
}
