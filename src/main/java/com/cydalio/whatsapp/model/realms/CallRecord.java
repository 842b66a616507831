/*
 * A plain holder whose call details are fixed at construction. Only the linked user and the
 * duration can change.
 */
package com.cydalio.whatsapp.model.realms;

/**
 * One call in the call log. direction 1 is outgoing; duration is in seconds once answered.
 */
public class CallRecord {
    private final User fromUser;
    /**
     * Not final, because DataManager.updateCallId attaches the user later. That sets null when the
     * uid is unknown.
     */
    private User user;
    private final int direction;
    private final long timestamp;
    private final String phoneNumber;
    private final boolean isVideo;
    private final int callType;
    private final String callId;
    /**
     * Stays 0 unless CallingService.endCall sets it after an answered call. An answer 125 s before
     * hang-up gives 125.
     */
    private int duration;

    public CallRecord(User fromUser, User user, int direction, long timestamp, String phoneNumber,
                      boolean isVideo, int callType, String callId) {
        this.fromUser = fromUser;
        this.user = user;
        this.direction = direction;
        this.timestamp = timestamp;
        this.phoneNumber = phoneNumber;
        this.isVideo = isVideo;
        this.callType = callType;
        this.callId = callId;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public int getCallType() {
        return callType;
    }

    public String getCallId() {
        return callId;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
