/*
 * Keeps two lists of registered callbacks, one called on every fire and one called on the next
 * fire only, and fires them through a caller-supplied action. The nested NoArguments, OneArgument
 * and TwoArguments classes fix the stored type to Runnable, Consumer or BiConsumer. Their
 * registerCallback overloads wrap a Callback0 to Callback4 so that fired values come first and
 * values given at registration follow. Each registration returns a Cancellable that removes that
 * exact wrapper. Overloads whose last callback parameter is a Cancellable give the callback its
 * own handle, so it can unregister itself while running.
 */
package com.cyrilia.trilogy.simulator;

import com.cyrilia.trilogy.simulator.Callbacks.Callback0;
import com.cyrilia.trilogy.simulator.Callbacks.Callback1;
import com.cyrilia.trilogy.simulator.Callbacks.Callback2;
import com.cyrilia.trilogy.simulator.Callbacks.Callback3;
import com.cyrilia.trilogy.simulator.Callbacks.Callback4;
import com.cyrilia.trilogy.simulator.scheduler.Cancellable;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public class CallbackSupport<I> {


    /**
     * callbacksForever holds callbacks kept until cancelled; callbacksOnce holds callbacks dropped
     * after the next fire.
     */
    private final List<I> callbacksForever = new ArrayList<>();
    private final List<I> callbacksOnce = new ArrayList<>();

    /**
     * Each call stores a new entry even if the item is already present. The returned Cancellable
     * removes one matching entry and reports through List.remove whether anything was removed, so
     * a second cancel returns false.
     */
    protected Cancellable add(I item) {
        this.callbacksForever.add(item);
        return () -> this.callbacksForever.remove(item);
    }

    /**
     * Same as add, but the entry is discarded by the next fire; cancelling after that fire finds
     * nothing and returns false.
     */
    protected Cancellable addOnce(I item) {
        this.callbacksOnce.add(item);
        return () -> this.callbacksOnce.remove(item);
    }

    /**
     * Runs every forever callback, then every once callback, each group in registration order.
     */
    protected void fire(Consumer<I> consumer) {

        // Iterates over a snapshot, so callbacks may register or cancel during the loop without
        // disturbing it. A callback cancelled mid-loop is still called in this round, and one
        // added mid-loop waits for the next fire.
        Object[] callbacks = new Object[this.callbacksForever.size()];
        this.callbacksForever.toArray(callbacks);
        for (Object i : callbacks) {
            consumer.accept((I) i);
        }

        callbacks = new Object[this.callbacksOnce.size()];
        this.callbacksOnce.toArray(callbacks);
        // Cleared before the calls, so one-shot callbacks added while this fire is running are
        // kept for the next fire.
        this.callbacksOnce.clear();
        for (Object i : callbacks) {
            consumer.accept((I) i);
        }
    }
    
    /**
     * True only when neither list holds a callback.
     */
    public boolean isEmpty() {
        return this.callbacksForever.isEmpty() && this.callbacksOnce.isEmpty();
    }

    /**
     * Stores Runnables; each overload binds its extra data values at registration and passes those
     * same values to the callback on every fire.
     */
    public static class NoArguments extends CallbackSupport<Runnable> {

        public void fireCallbacks() {
            fire(Runnable::run);
        }

        public Cancellable registerCallback(Callback0 callback) {
            return add(() -> callback.call());
        }

        public <T> Cancellable registerCallback(Callback1<T> callback, T data1) {
            return add(() -> callback.call(data1));
        }

        public <T, U> Cancellable registerCallback(Callback2<T, U> callback, T data1, U data2) {
            return add(() -> callback.call(data1, data2));
        }

        public <T, U, V> Cancellable registerCallback(Callback3<T, U, V> callback, T data1, U data2, V data3) {
            return add(() -> callback.call(data1, data2, data3));
        }

        public <T, U, V, Z> Cancellable registerCallback(Callback4<T, U, V, Z> callback, T data1, U data2, V data3, Z data4) {
            return add(() -> callback.call(data1, data2, data3, data4));
        }

        /**
         * The proxy exists before the Cancellable that add returns, so the wrapper can capture it.
         * setInner fills it in before this method returns, and the callback receives the proxy as
         * its last argument so it can cancel itself.
         */
        public Cancellable registerCallback(Callback1<Cancellable> callback) {
            CancellableProxy proxy = new CancellableProxy();
            Cancellable inner = add(() -> callback.call(proxy));
            proxy.setInner(inner);
            return inner;
        }

        public <T> Cancellable registerCallback(Callback2<T, Cancellable> callback, T data1) {
            CancellableProxy proxy = new CancellableProxy();
            Cancellable inner = add(() -> callback.call(data1, proxy));
            proxy.setInner(inner);
            return inner;
        }

        public <T, U> Cancellable registerCallback(Callback3<T, U, Cancellable> callback, T data1, U data2) {
            CancellableProxy proxy = new CancellableProxy();
            Cancellable inner = add(() -> callback.call(data1, data2, proxy));
            proxy.setInner(inner);
            return inner;
        }

        public <T, U, V> Cancellable registerCallback(Callback4<T, U, V, Cancellable> callback, T data1, U data2, V data3) {
            CancellableProxy proxy = new CancellableProxy();
            Cancellable inner = add(() -> callback.call(data1, data2, data3, proxy));
            proxy.setInner(inner);
            return inner;
        }

        /**
         * One-shot forms of the no-argument callbacks; the bound data is passed on the single fire
         * that runs them.
         */
        public Cancellable registerCallbackOnce(Callback0 callback) {
            return addOnce(() -> callback.call());
        }

        public <T> Cancellable registerCallbackOnce(Callback1<T> callback, T data1) {
            return addOnce(() -> callback.call(data1));
        }

        public <T, U> Cancellable registerCallbackOnce(Callback2<T, U> callback, T data1, U data2) {
            return addOnce(() -> callback.call(data1, data2));
        }

        public <T, U, V> Cancellable registerCallbackOnce(Callback3<T, U, V> callback, T data1, U data2, V data3) {
            return addOnce(() -> callback.call(data1, data2, data3));
        }

        public <T, U, V, Z> Cancellable registerCallbackOnce(Callback4<T, U, V, Z> callback, T data1, U data2, V data3, Z data4) {
            return addOnce(() -> callback.call(data1, data2, data3, data4));
        }

    }

    /**
     * Stores Consumers; the value given to fireCallbacks is passed as the callback's first
     * argument, followed by any values bound at registration.
     */
    public static class OneArgument<T> extends CallbackSupport<Consumer<T>> {

        public void fireCallbacks(T data1) {
            fire(i -> i.accept(data1));
        }

        public Cancellable registerCallback(Callback0 callback) {
            // A Callback0 ignores the fired value.
            return add(data1 -> callback.call());
        }

        public Cancellable registerCallback(Callback1<T> callback) {
            return add(data1 -> callback.call(data1));
        }

        public <U> Cancellable registerCallback(Callback2<T, U> callback, U data2) {
            return add(data1 -> callback.call(data1, data2));
        }

        public <U, V> Cancellable registerCallback(Callback3<T, U, V> callback, U data2, V data3) {
            return add(callSequence -> callback.call(callSequence, data2, data3));
        }

        public <U, V, Z> Cancellable registerCallback(Callback4<T, U, V, Z> callback, U data2, V data3, Z data4) {
            return add(callSequence -> callback.call(callSequence, data2, data3, data4));
        }

        /**
         * Self-cancelling form: the callback gets the fired value and then a handle that removes
         * it from the forever list.
         */
        public Cancellable registerCallback(Callback2<T, Cancellable> callback) {
            CancellableProxy proxy = new CancellableProxy();
            Cancellable inner = add(data1 -> callback.call(data1, proxy));
            proxy.setInner(inner);
            return inner;
        }

        public <U> Cancellable registerCallback(Callback3<T, U, Cancellable> callback, U data2) {
            CancellableProxy proxy = new CancellableProxy();
            Cancellable inner = add(data1 -> callback.call(data1, data2, proxy));
            proxy.setInner(inner);
            return inner;
        }

        public <U, V> Cancellable registerCallback(Callback4<T, U, V, Cancellable> callback, U data2, V data3) {
            CancellableProxy proxy = new CancellableProxy();
            Cancellable inner = add(data1 -> callback.call(data1, data2, data3, proxy));
            proxy.setInner(inner);
            return inner;
        }

        public Cancellable registerCallbackOnce(Callback0 callback) {
            return addOnce(data1 -> callback.call());
        }

        public Cancellable registerCallbackOnce(Callback1<T> callback) {
            return addOnce(data1 -> callback.call(data1));
        }

        public <U> Cancellable registerCallbackOnce(Callback2<T, U> callback, U data2) {
            return addOnce(data1 -> callback.call(data1, data2));
        }

        public <U, V> Cancellable registerCallbackOnce(Callback3<T, U, V> callback, U data2, V data3) {
            return addOnce(callSequence -> callback.call(callSequence, data2, data3));
        }

        public <U, V, Z> Cancellable registerCallbackOnce(Callback4<T, U, V, Z> callback, U data2, V data3, Z data4) {
            return addOnce(callSequence -> callback.call(callSequence, data2, data3, data4));
        }

    }

    /**
     * Stores BiConsumers; the two fired values come first, followed by values bound at
     * registration. For example, registering a Callback3 cb with x and then calling
     * fireCallbacks(a, b) calls cb.call(a, b, x).
     */
    public static class TwoArguments<T, U> extends CallbackSupport<BiConsumer<T, U>> {

        public void fireCallbacks(T data1, U data2) {
            fire(i -> i.accept(data1, data2));
        }

        public Cancellable registerCallback(Callback0 callback) {
            return add((data1, data2) -> callback.call());
        }

        public Cancellable registerCallback(Callback1<T> callback) {
            return add((data1, data2) -> callback.call(data1));
        }

        public Cancellable registerCallback(Callback2<T, U> callback) {
            return add((data1, data2) -> callback.call(data1, data2));
        }

        public <V> Cancellable registerCallback(Callback3<T, U, V> callback, V data3) {
            return add((data1, data2) -> callback.call(data1, data2, data3));
        }

        public <V, Z> Cancellable registerCallback(Callback4<T, U, V, Z> callback, V data3, Z data4) {
            return add((data1, data2) -> callback.call(data1, data2, data3, data4));
        }

        /**
         * Self-cancelling form, with both fired values ahead of the handle.
         */
        public Cancellable registerCallback(Callback3<T, U, Cancellable> callback) {
            CancellableProxy proxy = new CancellableProxy();
            Cancellable inner = add((data1, data2) -> callback.call(data1, data2, proxy));
            proxy.setInner(inner);
            return inner;
        }

        public <V> Cancellable registerCallback(Callback4<T, U, V, Cancellable> callback, V data3) {
            CancellableProxy proxy = new CancellableProxy();
            Cancellable inner = add((data1, data2) -> callback.call(data1, data2, data3, proxy));
            proxy.setInner(inner);
            return inner;
        }

        /**
         * One-shot forms: the wrapper sits in the once list and is dropped at the next fire.
         */
        public Cancellable registerCallbackOnce(Callback0 callback) {
            return addOnce((data1, data2) -> callback.call());
        }

        public Cancellable registerCallbackOnce(Callback1<T> callback) {
            return addOnce((data1, data2) -> callback.call(data1));
        }

        public Cancellable registerCallbackOnce(Callback2<T, U> callback) {
            return addOnce((data1, data2) -> callback.call(data1, data2));
        }

        public <V> Cancellable registerCallbackOnce(Callback3<T, U, V> callback, V data3) {
            return addOnce((data1, data2) -> callback.call(data1, data2, data3));
        }

        public <V, Z> Cancellable registerCallbackOnce(Callback4<T, U, V, Z> callback, V data3, Z data4) {
            return addOnce((data1, data2) -> callback.call(data1, data2, data3, data4));
        }

    }

    /**
     * Lets a wrapper hold a handle to its own registration, which only exists after add returns;
     * cancel delegates to the inner Cancellable set by setInner.
     */
    private static class CancellableProxy implements Cancellable {

        private Cancellable inner;

        public void setInner(Cancellable inner) {
            this.inner = inner;
        }

        @Override
        public boolean cancel() {
            // inner is set by the registering method before it returns, so a call made from a
            // fired callback finds it present.
            return this.inner.cancel();
        }

    }

}
