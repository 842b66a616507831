// Stand-in for the RTC engine's constants (the engine is a media server and device, not served).
package io.agora.rtc;

public class Constants {
    public static final int CONNECTION_STATE_DISCONNECTED = 1;
    public static final int CONNECTION_STATE_CONNECTED = 3;
}
