/*
 * Sends messages straight to c0's eventHandler to pin when it replaces its t and s values. A t
 * from a what 0 message lands only once the count in o has been worked down to zero. An s from a
 * what 1 message lands only with arg1 0 while the count in r is at zero, and only when it differs
 * from the current one.
 */
package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaybackHandlerTest {
    final c0 core = new c0(Looper.getMainLooper());

    /**
     * handleMessage is called synchronously instead of being posted, so its effect shows right
     * after the call.
     */
    void handle(int what, int arg1, int arg2, Object obj) {
        core.eventHandler.handleMessage(Message.obtain(core.eventHandler, what, arg1, arg2, obj));
    }

    @Test
    public void aStateIsAppliedOnlyWhenNoAcknowledgementIsPending() {
        m0 initial = core.t;
        m0 ready = new m0(new m0.Timeline(1), "source", m0.TIME_UNSET, 7L, 0L, 3);
        // With o at 2, the first message leaves t untouched; the second brings o to 0 and only
        // then is t replaced.
        core.o = 2;
        handle(0, 1, -1, ready);
        assertSame(initial, core.t);

        handle(0, 1, -1, ready);
        assertEquals(0, core.o);
        assertEquals(3, core.t.e);
        // The applied t carries e 3 and d 7 from the message, with c_4 at 0.
        assertEquals(0L, core.t.c_4);
        assertEquals(7L, core.t.d);
    }

    @Test
    public void parametersAreAppliedOnlyWhenAcknowledgedAndChanged() {
        List<n0> told = new ArrayList<>();
        core.listeners.add(told::add);
        n0 initial = core.s;

        // With r at 2 the two arg1 1 messages leave s as it was; the later arg1 0 message with
        // n0(2f) replaces s and is told to each listener once.
        core.r = 2;
        handle(1, 1, 0, new n0(2f));
        assertSame(initial, core.s);
        handle(1, 1, 0, new n0(1f));
        assertSame(initial, core.s);
        handle(1, 0, 0, new n0(2f));
        assertEquals(new n0(2f), core.s);
        assertEquals(List.of(new n0(2f)), told);

        // A what of 2 is not handled and raises IllegalStateException.
        try {
            handle(2, 0, 0, null);
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}
