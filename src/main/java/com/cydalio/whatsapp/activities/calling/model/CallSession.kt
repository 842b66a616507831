package com.cydalio.whatsapp.activities.calling.model

import android.view.SurfaceView
import com.cydalio.whatsapp.model.realms.CallRecord

/**
 * The call in progress, kept in MyApp while CallingService runs it.
 */
class CallSession(val callRecord: CallRecord, val isIncoming: Boolean, val localUid: Int) {
    var state = CallState.INITIATING
    var isVideo = callRecord.isVideo
    var isSpeakerOn = false
    var isMicMuted = false
    var answeredAt = 0L
    val remoteViews = LinkedHashMap<Int, SurfaceView?>()
}
