// Stand-in for Agora RTC's Constants: the states and render modes the app reads.
package io.agora.rtc;

public class Constants {
    public static final int REMOTE_VIDEO_STATE_DECODING = 2;
    public static final int RENDER_MODE_HIDDEN = 1;
}
