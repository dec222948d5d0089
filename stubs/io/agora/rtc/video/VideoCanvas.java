// Stand-in for Agora RTC's VideoCanvas: the view a local or remote video is shown in (no media flows).
package io.agora.rtc.video;

import android.view.View;

public class VideoCanvas {
    public static final int RENDER_MODE_HIDDEN = 1;
    public static final int RENDER_MODE_FIT = 2;

    public VideoCanvas(View view, int renderMode, int uid) {
    }
}
