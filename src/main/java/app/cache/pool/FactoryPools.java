package app.cache.pool;

import android.util.Log;

import androidx.core.util.Pools;

/**
 * Utility classes for creating pools and objects that can be pooled.
 */
public final class FactoryPools {

  public static final Resetter<Object> EMPTY_RESETTER = new Resetter<Object>() {
    @Override
    public void reset(Object object) {
      // Do nothing.
    }
  };

  /**
   * Creates a pool of the given size that uses the factory when it has no instance to hand out.
   */
  @SuppressWarnings({"WeakerAccess", "unchecked"})
  public static <T extends Poolable> Pools.Pool<T> create(
      int size, Factory<T> factory) {
    Pools.SynchronizedPool<T> pool = new Pools.SynchronizedPool<>(size);
    // One shared resetter that does nothing serves every type. The cast is unchecked but harmless,
    // because reset never touches its argument.
    Resetter<T> resetter = (Resetter<T>) (Resetter<?>) EMPTY_RESETTER;
    return new FactoryPool<>(pool, factory, resetter);
  }

  /**
   * Implemented by pooled objects whose state records whether they are in the pool.
   */
  @SuppressWarnings("WeakerAccess") public interface Poolable {
    /**
     * Returns the state object of this {@link Poolable}.
     */
      c.b.a.t.k.d_2 getPoolState();
  }

  /**
   * Creates instances for a pool.
   */
  @SuppressWarnings("WeakerAccess") public interface Factory<T> {
    /**
     * Returns a new instance of the class.
     */
    T newInstance();
  }

  /**
   * Called on each instance before it is put back into the pool.
   */
  @SuppressWarnings("WeakerAccess") public interface Resetter<T> {
    /**
     * Resets the given instance.
     */
    void reset(T object);
  }

  /**
   * Wraps a pool: when it is empty, a new instance comes from the factory, and the resetter runs
   * on each instance as it goes back.
   */
  public static final class FactoryPool<T> implements Pools.Pool<T> {
    public final Factory<T> factory;
    public final Resetter<T> resetter;
    public final Pools.Pool<T> pool;

    public FactoryPool(Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
      this.pool = pool;
      this.factory = factory;
      this.resetter = resetter;
    }

    @Override
    public T acquire() {
      T result = pool.acquire();
      // An empty inner pool yields a new instance. Creation is logged only when verbose logging is
      // on for the FactoryPools tag.
      if (result == null) {
        result = factory.newInstance();
        if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
          Log.v("FactoryPools", "Created new " + result.getClass());
        }
      }
      // The state flag is set to false on acquire and to true on release, so the two calls stay
      // paired.
      if (result instanceof Poolable) {
        ((c.b.a.t.k.d_2.b_2) ((Poolable) result).getPoolState()).a = false;
      }
      return result;
    }

    @Override
    public boolean release(T instance) {
      // The flag is set and the resetter run before the instance reaches the inner pool; the inner
      // pool's own result is returned unchanged.
      if (instance instanceof Poolable) {
        ((c.b.a.t.k.d_2.b_2) ((Poolable) instance).getPoolState()).a = true;
      }
      resetter.reset(instance);
      return pool.release(instance);
    }
  }

}
