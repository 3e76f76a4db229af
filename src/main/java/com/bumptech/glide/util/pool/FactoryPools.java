package com.bumptech.glide.util.pool;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility classes for creating and managing factory methods and instantiating and reusing their
 * return values.
 */
public final class FactoryPools {

  /**
   * Stateless and shared: one instance serves every type, which is why noOpResetter can cast it
   * unchecked.
   */
  private static final Resetter<Object> NO_OP_RESETTER =
          new Resetter<Object>() {
            @Override
            public void reset(@NonNull Object object) {
              // Do nothing.
            }
          };

  /**
   * A factory for producing arbitrary, resettable objects.
   *
   * @param <T> The type of object that will be produced.
   */
  public interface Factory<T> {
    T create();
  }

  /**
   * Interface for resetting objects before they are recycled.
   *
   * @param <T> The type of object that will be reset.
   */
  public interface Resetter<T> {
    void reset(@NonNull T object);
  }

  /**
   * Interface for pooled objects that provide a {@link StateVerifier}, which is told whether the
   * object is currently released to the pool.
   */
  public interface Poolable {

    @NonNull
    StateVerifier getStateVerifier();
  }

  /**
   * Wraps the given {@link Pools.Pool} with the given {@link Factory} and a {@link Resetter} that
   * does nothing.
   *
   * @param pool The pool to wrap.
   * @param factory Creates new objects when the pool is empty.
   * @param <T> The type of pooled object.
   */
  @NonNull
  private static <T extends Poolable> Pools.Pool<T> wrapWithDefaultResetter(
          @NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory) {
    // With the no-op resetter, a released object keeps its field values; only its StateVerifier is
    // flagged.
    return newResettingPool(pool, factory, FactoryPools.<T>noOpResetter());
  }

  @NonNull
  private static <T> Pools.Pool<T> newResettingPool(
          @NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory, @NonNull Resetter<T> resetter) {
    return new FactoryPools.ResettingPool<>(pool, factory, resetter);
  }

  /**
   * Returns a {@link Resetter} that does nothing.
   *
   * @param <T> The type of object that will be "reset" (i.e. not reset at all).
   */
  @NonNull
  private static <T> Resetter<T> noOpResetter() {

    //noinspection unchecked
    return (Resetter<T>) NO_OP_RESETTER;
  }

  /**
   * Returns a new thread safe {@link Pools.Pool} given the maximum pool size and {@link Factory}.
   *
   * @param size The maximum pool size.
   * @param factory Creates new objects when the pool is empty.
   * @param <T> The type of pooled object.
   */
  @NonNull
  public static <T extends Poolable> Pools.Pool<T> threadSafePool(
          int size, @NonNull Factory<T> factory) {
    return wrapWithDefaultResetter(
            new Pools.SynchronizedPool<T>(size), factory);
  }

  /**
   * Returns a new reusable thread safe {@link Pools.Pool} for {@link java.util.List}s.
   *
   * <p>The returned {@link Pools.Pool} will never throw when {@link Pools.Pool#acquire()} is
   * called.
   *
   * <p>Lists returned to this {@link Pools.Pool} will have {@link java.util.List#clear()} called
   * on them.
   *
   * @param <T> The type of the {@link java.util.List}.
   */
  @NonNull
  public static <T> Pools.Pool<List<T>> defaultListPool() {
    // Keeps at most 20 idle lists; more can still be created, the extras are just not kept.
    return listPool(20 /*size*/);
  }

  @NonNull
  public static <T> Pools.Pool<List<T>> listPool(int size) {
    // Lists are cleared on release, so every acquired list starts empty whether it is new or
    // reused.
    return newResettingPool(
        new Pools.SynchronizedPool<List<T>>(size),
        new Factory<List<T>>() {
          @NonNull
          @Override
          public List<T> create() {
            return new ArrayList<T>();
          }
        },
        new Resetter<List<T>>() {
          @Override
          public void reset(@NonNull List<T> object) {
            object.clear();
          }
        });
  }

  private FactoryPools() {}

  /**
   * Wraps pools with a {@link Resetter} that will be called with objects from the pool before they
   * are returned to the pool.
   *
   * @param <T> The type of the Object managed by the pool.
   */
  private static final class ResettingPool<T> implements Pools.Pool<T> {
    private final Pools.Pool<T> delegate;
    private final Factory<T> factory;
    private final Resetter<T> resetter;

    ResettingPool(
            @NonNull Pools.Pool<T> delegate, @NonNull Factory<T> factory, @NonNull Resetter<T> resetter) {
      this.delegate = delegate;
      this.factory = factory;
      this.resetter = resetter;
    }

    @Override
    public T acquire() {
      // The delegate returns null when empty; the factory then creates one, so acquire never
      // returns null unless create() does.
      T result = delegate.acquire();

      if (result == null) {
        result = factory.create();
        // The check skips building the message string unless verbose logging is on.
        if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
          Log.v("FactoryPools", "Created new " + result.getClass());
        }
      }

      // Marks the object live before handing it out, whether it is new or reused.
      if (result instanceof Poolable) {
        ((Poolable) result).getStateVerifier().setRecycled(false /*isReleased*/);
      }
      return (T) result;
    }

    @Override
    public boolean release(@NonNull T instance) {
      // Order is flag, reset, then store. If the delegate is full it returns false and the
      // instance is dropped, though already flagged and reset.
      if (instance instanceof Poolable) {
        ((Poolable) instance).getStateVerifier().setRecycled(true /*isReleased*/);
      }
      resetter.reset(instance);
      return delegate.release(instance);
    }
  }
}
