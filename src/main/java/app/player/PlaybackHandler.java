/*
 * Applies messages posted to its looper to the c0 object it holds. Message 0 carries an m0 value
 * plus a count of acknowledged operations, and message 1 carries an n0 value plus an
 * acknowledgement flag. Each case lowers a pending counter on the target first. It applies the
 * update only when that counter reaches zero, so results that arrive while more operations are
 * pending are dropped.
 */
package app.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class PlaybackHandler extends Handler {
    public final c0 player;

    public PlaybackHandler(c0 player, Looper looper) {
        super(looper);
        this.player = player;
    }

    @Override
    public void handleMessage(Message message) {
        c0 target = player;
        switch (message.what) {
            case 0: {
                m0 result = (m0) message.obj;
                int operationAcks = message.arg1;
                boolean discontinuityReported = false;
                // An arg2 of -1 means no discontinuity; any other value sets the flag, and arg2 is
                // also passed on unchanged.
                if (message.arg2 != -1) {
                    discontinuityReported = true;
                }
                // For example, o=3 and arg1=2 leave 1, and nothing is applied until a later
                // message brings o to exactly zero.
                target.o -= operationAcks;
                if (target.o == 0) {
                    // An unset start position is replaced by zero
                    if (result.c_4 == -9223372036854775807L) {
                        result = result.a(result.b, 0L, result.d, result.l);
                    }
                    // When the current t.a.p() is false and the new value's a.p() is true, v, u_2
                    // and w are reset to zero.
                    if (!target.t.a.p() && result.a.p()) {
                        target.v = 0;
                        target.u_2 = 0;
                        target.w = 0L;
                    }
                    // Flag p selects reason 0, otherwise 2; p and q are cleared once read, so each
                    // affects only this one update.
                    int reason = target.p ? 0 : 2;
                    boolean pendingFlag = target.q;
                    target.p = false;
                    target.q = false;
                    target.o(result, discontinuityReported, message.arg2, reason, pendingFlag);
                }
            }
            break;
            case 1: {
                n0 parameters = (n0) message.obj;
                boolean acknowledged = message.arg1 != 0;
                target.r -= acknowledged ? 1 : 0;
                // Parameters are stored and sent to listeners only when no acknowledgements remain
                // and they differ from the current s.
                if (target.r == 0 && !target.s.equals(parameters)) {
                    target.s = parameters;
                    target.j(listener -> c0.d(parameters, listener));
                }
            }
            break;
            default:
                // Any other message code is rejected.
                throw new IllegalStateException();
        }
    }
}
