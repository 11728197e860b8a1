/*
 * Functional callback interfaces taking zero to four typed arguments. CallbackSupport wraps them
 * into Runnable, Consumer or BiConsumer values and supplies fired and bound values as their
 * arguments.
 */
package com.cyrilia.trilogy.simulator;

public interface Callbacks {

    @FunctionalInterface
    public interface Callback0 {
        void call();
    }

    @FunctionalInterface
    public interface Callback1<T> {
        void call(T data1);
    }

    @FunctionalInterface
    public interface Callback2<T, U> {
        void call(T data1, U data2);
    }

    @FunctionalInterface
    public interface Callback3<T, U, V> {
        void call(T data1, U data2, V data3);
    }

    @FunctionalInterface
    public interface Callback4<T, U, V, Z> {
        void call(T data1, U data2, V data3, Z data4);
    }
    
}
