// Stand-in for the RTC engine: the media server and the device's camera and microphone can't be
// had here. Joining a channel connects at once; peerJoined and peerLeft are where a remote peer
// would act, reported through the engine's event callbacks.
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;

public class RtcEngine {
    private final IRtcEngineEventHandler handler;
    private int connectionState = Constants.CONNECTION_STATE_DISCONNECTED;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        return new RtcEngine(handler);
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int getConnectionState() {
        return connectionState;
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int uid) {
        connectionState = Constants.CONNECTION_STATE_CONNECTED;
        handler.onJoinChannelSuccess(channelName, uid, 0);
        return 0;
    }

    public int leaveChannel() {
        connectionState = Constants.CONNECTION_STATE_DISCONNECTED;
        return 0;
    }

    public void peerJoined(int uid) {
        if (connectionState == Constants.CONNECTION_STATE_CONNECTED) handler.onUserJoined(uid, 0);
    }

    public void peerLeft(int uid) {
        if (connectionState == Constants.CONNECTION_STATE_CONNECTED) handler.onUserOffline(uid, 0);
    }

    public int setEnableSpeakerphone(boolean enabled) {
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        return 0;
    }

    public int enableLocalVideo(boolean enabled) {
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        return 0;
    }

    public int startPreview() {
        return 0;
    }

    public int stopPreview() {
        return 0;
    }

    public int switchCamera() {
        return 0;
    }
}
