package com.cydalio.whatsapp.activities.calling.model

enum class CallType(val value: Int, val isGroup: Boolean) {
    VOICE(1, false),
    VIDEO(2, false),
    CONFERENCE_VOICE(3, true),
    CONFERENCE_VIDEO(4, true);

    companion object {
        /** An unknown value is taken as a voice call. */
        @JvmStatic
        fun fromValue(value: Int): CallType = values().firstOrNull { it.value == value } ?: VOICE
    }
}
