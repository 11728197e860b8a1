/*
 * Loads values lazily per key into a WeakHashMap, so an entry can vanish once its key is no longer
 * strongly reachable. Pool instead interns objects: it returns the first live instance equal to
 * the one passed.
 */
package com.cyrilia.trilogy;

import com.google.common.base.Functions;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;

public class SimpleCache<K, V> {
    
    private final Function<K, V> loader;
    private final Map<K, V> cache;

    public SimpleCache(Function<K, V> loader) {
        this.loader = loader;
        cache = new WeakHashMap<>(100, 0.75f);
    }
    
    public V get(K key) {
        return cache.computeIfAbsent(key, loader);
    }

    public static class Pool<T> extends SimpleCache<T, T> {

        private final Map<T, WeakReference<T>> pool = new WeakHashMap<>(100, 0.75f);

        public Pool() {
            super(Functions.<T>identity());
        }

        @Override
        public T get(T key) {
            WeakReference<T> ref = pool.get(key);
            T value = ref == null ? null : ref.get();
            if (value == null) {
                value = key;
                // The pooled value is the key itself, so it is held through a WeakReference; a
                // strong value would keep its own key reachable and the entry would never clear.
                pool.put(key, new WeakReference<>(value));
            }
            return value;
        }
    }
}
