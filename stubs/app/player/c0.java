package app.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.CopyOnWriteArrayList;

/* Stand-in for the media player library (not served on Maven Central): the player core. Its playback side (f) runs
 * on the player's looper and answers a prepare (what 0, obj the source) through the event
 * handler, PlaybackHandler, with the ready state and one acknowledgement. */
public class c0 {
    public final PlaybackHandler eventHandler;
    public final Internal f;
    public final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    /** Pending acknowledgements of state (o) and parameter (r) operations. */
    public int o;
    public int r;
    public boolean p;
    public boolean q;
    public n0 s = new n0(1f);
    public m0 t = new m0(m0.Timeline.EMPTY, null, 0L, 0L, 0L, 1);
    public int u_2;
    public int v;
    public long w;

    public c0(Looper looper) {
        eventHandler = new PlaybackHandler(this, looper);
        f = new Internal(new Handler(looper) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == 0) {
                    m0 ready = new m0(new m0.Timeline(1), message.obj, m0.TIME_UNSET, 0L, 0L, 3);
                    eventHandler.obtainMessage(0, 1, -1, ready).sendToTarget();
                }
            }
        });
    }

    /** A state reset to the given player state. */
    public m0 b(boolean resetPosition, boolean resetState, boolean resetError, int playbackState) {
        m0.Timeline timeline = resetState ? m0.Timeline.EMPTY : t.a;
        Object periodId = resetState ? null : t.b;
        long position = resetPosition ? 0L : t.c_4;
        return new m0(timeline, periodId, position, position, 0L, playbackState);
    }

    public void o(m0 playbackInfo, boolean positionDiscontinuity, int discontinuityReason,
                  int timelineChangeReason, boolean seekProcessed) {
        t = playbackInfo;
    }

    public void j(ListenerInvocation invocation) {
        for (Listener listener : listeners) {
            invocation.invokeListener(listener);
        }
    }

    public static void d(n0 parameters, Listener listener) {
        listener.onPlaybackParametersChanged(parameters);
    }

    public interface Listener {
        void onPlaybackParametersChanged(n0 parameters);
    }

    public interface ListenerInvocation {
        void invokeListener(Listener listener);
    }

    public static final class Internal {
        public final HandlerWrapper h;

        Internal(Handler handler) {
            h = new HandlerWrapper(handler);
        }
    }

    public static final class HandlerWrapper {
        public final Handler a;

        HandlerWrapper(Handler handler) {
            a = handler;
        }
    }
}
