// Stand-in for Agora RTC's RtcEngine (a video engine, its servers and the camera): engines of this process
// that join the same channel name see each other: each is told of its own join, of the other's video reaching
// the decoding state (when that engine enabled video) and of the other going offline when it leaves. No media
// flows; renderer views are plain SurfaceViews. Events arrive later on the main looper, as from the SDK's own
// thread. As the SDK keeps one engine per process, the static destroy() ends every engine made here.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

public class RtcEngine {
    private static final int USER_OFFLINE_QUIT = 0;
    private static final int ERR_NOT_INITIALIZED = -7;
    private static final List<RtcEngine> engines = new ArrayList<>();
    private static final Map<String, List<RtcEngine>> channels = new HashMap<>();
    private static int lastUid = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final IRtcEngineEventHandler eventHandler;
    private boolean videoEnabled;
    private String channel;
    private String callId;
    private int uid;

    private RtcEngine(IRtcEngineEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        RtcEngine engine = new RtcEngine(handler);
        engines.add(engine);
        return engine;
    }

    public static void destroy() {
        for (RtcEngine engine : new ArrayList<>(engines)) {
            engine.leaveChannel();
        }
        engines.clear();
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int enableVideo() {
        videoEnabled = true;
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        return 0;
    }

    public int setupLocalVideo(VideoCanvas local) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas remote) {
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        return 0;
    }

    public int switchCamera() {
        return 0;
    }

    /** The id of the call in the joined channel, or null outside a channel. */
    public String getCallId() {
        return callId;
    }

    public int joinChannel(String token, final String channelName, String optionalInfo, int optionalUid) {
        if (!engines.contains(this)) {
            return ERR_NOT_INITIALIZED;
        }
        leaveChannel();
        channel = channelName;
        callId = UUID.randomUUID().toString();
        uid = optionalUid != 0 ? optionalUid : ++lastUid;
        List<RtcEngine> members = channels.get(channelName);
        if (members == null) {
            members = new ArrayList<>();
            channels.put(channelName, members);
        }
        final int myUid = uid;
        post(this, new Runnable() {
            @Override
            public void run() {
                eventHandler.onJoinChannelSuccess(channelName, myUid, 0);
            }
        });
        for (final RtcEngine other : members) {
            if (other.videoEnabled) {
                post(this, new Runnable() {
                    @Override
                    public void run() {
                        eventHandler.onRemoteVideoStateChanged(other.uid, Constants.REMOTE_VIDEO_STATE_DECODING, 0, 0);
                    }
                });
            }
            if (videoEnabled) {
                post(other, new Runnable() {
                    @Override
                    public void run() {
                        other.eventHandler.onRemoteVideoStateChanged(myUid, Constants.REMOTE_VIDEO_STATE_DECODING, 0, 0);
                    }
                });
            }
        }
        members.add(this);
        return 0;
    }

    public int leaveChannel() {
        if (channel == null) {
            return 0;
        }
        List<RtcEngine> members = channels.get(channel);
        members.remove(this);
        if (members.isEmpty()) {
            channels.remove(channel);
        }
        final int myUid = uid;
        for (final RtcEngine other : members) {
            post(other, new Runnable() {
                @Override
                public void run() {
                    other.eventHandler.onUserOffline(myUid, USER_OFFLINE_QUIT);
                }
            });
        }
        channel = null;
        callId = null;
        return 0;
    }

    /** Delivers an event to an engine later on the main looper, unless that engine has been destroyed by then. */
    private static void post(final RtcEngine to, final Runnable event) {
        to.handler.post(new Runnable() {
            @Override
            public void run() {
                if (engines.contains(to)) {
                    event.run();
                }
            }
        });
    }
}
