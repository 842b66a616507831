/*
 * Phase of a call, posted to the screen as StatusState.
 */
package com.cydalio.whatsapp.activities.calling.model

enum class CallState {
    INITIATING,
    CONNECTING,
    CONNECTED,
    FAILED,
    RECONNECTING,
    ANSWERED
}
