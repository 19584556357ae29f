package app.player;

/* Stand-in for the media player library (not served on Maven Central): a playback state: timeline a, period b,
 * start position c_4, content position d, buffered duration l and player state e
 * (1 idle, 2 buffering, 3 ready). */
public class m0 {
    public static final long TIME_UNSET = -9223372036854775807L;

    public final Timeline a;
    public final Object b;
    public final long c_4;
    public final long d;
    public final long l;
    public final int e;

    public m0(Timeline timeline, Object periodId, long startPositionUs, long contentPositionUs,
              long totalBufferedDurationUs, int playbackState) {
        this.a = timeline;
        this.b = periodId;
        this.c_4 = startPositionUs;
        this.d = contentPositionUs;
        this.l = totalBufferedDurationUs;
        this.e = playbackState;
    }

    /** A copy at a new position. */
    public m0 a(Object periodId, long positionUs, long contentPositionUs, long totalBufferedDurationUs) {
        return new m0(a, periodId, positionUs, contentPositionUs, totalBufferedDurationUs, e);
    }

    public static final class Timeline {
        public static final Timeline EMPTY = new Timeline(0);

        public final int windowCount;

        public Timeline(int windowCount) {
            this.windowCount = windowCount;
        }

        /** True when the timeline is empty. */
        public boolean p() {
            return windowCount == 0;
        }
    }
}
