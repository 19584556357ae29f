/*
 * Tests three cache helpers. ObjectKey equality, hash and disk-key digest must follow the wrapped
 * object. FactoryPools must create, reuse and reset items. ExceptionCatchingInputStream must keep
 * an IOException from the wrapped stream instead of throwing it, and go back to a shared pool on
 * recycle.
 */
package app.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import androidx.core.util.Pools;

import app.cache.key.ObjectKey;
import app.cache.pool.FactoryPools;
import app.cache.stream.ExceptionCatchingInputStream;

import c.b.a.t.k.d_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {

    /**
     * Feeds the key into a fresh SHA-256 digest, so two keys can be compared by the bytes they add
     * to a disk cache key.
     */
    static byte[] digest(ObjectKey key) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        key.updateDiskCacheKey(digest);
        return digest.digest();
    }

    @Test
    public void objectKeysFollowTheirObjects() throws Exception {
        ObjectKey key = new ObjectKey("photo-1");
        // new String makes a separate instance, so equality has to come from the wrapped value and
        // not from identity.
        assertEquals(key, new ObjectKey(new String("photo-1")));
        assertEquals(key.hashCode(), new ObjectKey("photo-1").hashCode());
        assertArrayEquals(digest(key), digest(new ObjectKey("photo-1")));
        // The digest matches SHA-256 of the UTF-8 bytes of "photo-1", so for a string the key
        // writes just those bytes into the digest.
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest("photo-1".getBytes(StandardCharsets.UTF_8)),
                digest(key));
        assertNotEquals(key, new ObjectKey("photo-2"));
        // A key never equals the raw object it wraps.
        assertNotEquals(key, "photo-1");

        try {
            new ObjectKey(null);
            fail();
        } catch (NullPointerException expected) {
            assertEquals("Argument must not be null", expected.getMessage());
        }
    }

    static final class Pooled implements FactoryPools.Poolable {
        final d_2.b_2 state = new d_2.b_2();

        @Override
        public d_2 getPoolState() {
            return state;
        }
    }

    @Test
    public void factoryPoolsCreateAndReuse() {
        // A pool of two items with Pooled::new as factory; acquiring from the empty pool has to
        // create a new item, whose state.a is false.
        Pools.Pool<Pooled> pool = FactoryPools.create(2, Pooled::new);
        Pooled first = pool.acquire();
        assertFalse(first.state.a);
        // release returns true when the item fits and sets state.a, which the next acquire clears
        // again; the same instance comes back instead of a new one.
        assertTrue(pool.release(first));
        assertTrue(first.state.a);
        assertSame(first, pool.acquire());
        assertFalse(first.state.a);

        List<Pooled> reset = new ArrayList<>();
        // Built directly on a one-slot SimplePool with a reset callback, so release must pass the
        // item to the callback, which records it in reset.
        Pools.Pool<Pooled> resetting = new FactoryPools.FactoryPool<>(new Pools.SimplePool<>(1), Pooled::new, reset::add);
        Pooled item = resetting.acquire();
        resetting.release(item);
        assertEquals(List.of(item), reset);
    }

    @Test
    public void exceptionCatchingStreamKeepsFailuresAndRecycles() {
        IOException failure = new IOException("broken");
        ExceptionCatchingInputStream stream = new ExceptionCatchingInputStream();
        // read() and skip() both throw the same IOException, so each wrapper path can be shown to
        // catch it; the array read goes through InputStream's default, which calls read().
        stream.inputStream = new InputStream() {
            @Override
            public int read() throws IOException {
                throw failure;
            }

            @Override
            public long skip(long n) throws IOException {
                throw failure;
            }
        };
        // A failed read returns -1, as at end of stream, and keeps the exception for the caller to
        // check.
        assertEquals(-1, stream.read());
        assertSame(failure, stream.exception);
        // The exception is cleared between checks so each assertSame proves the next call set it
        // again.
        stream.exception = null;
        assertEquals(-1, stream.read(new byte[4], 0, 4));
        assertSame(failure, stream.exception);
        stream.exception = null;
        // A failed skip reports 0 bytes skipped.
        assertEquals(0, stream.skip(10));
        assertSame(failure, stream.exception);

        // recycle drops both the wrapped stream and the stored exception, then puts the wrapper
        // into the static pool.
        stream.recycle();
        assertNull(stream.inputStream);
        assertNull(stream.exception);
        assertTrue(ExceptionCatchingInputStream.pool.contains(stream));
    }
}
