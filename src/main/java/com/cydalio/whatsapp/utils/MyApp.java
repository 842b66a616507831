/*
 * Keeps the running Application in a static field once onCreate runs, so static helpers reach a
 * Context and the one DataManager without having one passed in. The call session and the RTC
 * engine live on the instance instead, so callers reach them through the Application object.
 */
package com.cydalio.whatsapp.utils;

import android.app.Application;
import android.content.Context;

import com.cydalio.whatsapp.activities.calling.model.CallSession;

import io.agora.rtc.RtcEngine;

/**
 * Holds the app context for the static utils, the local store and the call in progress.
 */
public class MyApp extends Application {
    private static MyApp app;
    private final DataManager dataManager = new DataManager();
    private CallSession callSession;
    private RtcEngine rtcEngine;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
    }

    public static Context context() {
        return app;
    }

    /**
     * Throws NullPointerException if called before onCreate has set app.
     */
    static DataManager dataManager() {
        return app.dataManager;
    }

    public CallSession getCallSession() {
        return callSession;
    }

    public void setCallSession(CallSession callSession) {
        this.callSession = callSession;
    }

    public RtcEngine getRtcEngine() {
        return rtcEngine;
    }

    public void setRtcEngine(RtcEngine rtcEngine) {
        this.rtcEngine = rtcEngine;
    }
}
