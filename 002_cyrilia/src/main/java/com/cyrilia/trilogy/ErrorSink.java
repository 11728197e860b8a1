/*
 * Routes error reports about model entities to a sink held per thread, so code deep in a call
 * chain can report errors without being handed a sink. Callers install a sink with setCurrent, or
 * scope one to a single task with wrap. The static sendError methods then forward to whichever
 * sink the calling thread holds. A thread with none gets a sink that discards every report, and
 * plain BiConsumers are accepted by wrapping them in an adapter.
 */
package com.cyrilia.trilogy;

import java.util.function.BiConsumer;
import java.util.function.Supplier;

/*
 * Thread-local sink through which errors concerning model entities
 * are reported.
 */
public abstract class ErrorSink {
    
    /**
     * withInitial gives each thread a discarding sink on first use, so sendError never finds the
     * slot empty.
     */
    private static final ThreadLocal<ErrorSink> CURRENT_ERROR_SINK
            = ThreadLocal.withInitial(() -> new VoidErrorSink());
    
    public static void sendError(String errorMessage) {
        CURRENT_ERROR_SINK.get().doSendError(errorMessage);
    }

    public static void sendError(ModelEntity modelEntity, String errorMessage) {
        CURRENT_ERROR_SINK.get().doSendError(modelEntity, errorMessage);
    }

    public static void setCurrent(ErrorSink errorSink) {
        CURRENT_ERROR_SINK.set(errorSink);
    }
    
    public static void setCurrent(BiConsumer<ModelEntity, String> c) {
        setCurrent(adapter(c));
    }

    public static <T> T wrap(ErrorSink errorSink, Supplier<T> s) {
        CURRENT_ERROR_SINK.set(errorSink);
        try {
            return s.get();
        } finally {
            // The sink is removed here rather than an earlier one restored, so after wrap returns
            // the thread falls back to the discarding default.
            CURRENT_ERROR_SINK.remove();
        }
    }

    public static <T> T wrap(BiConsumer<ModelEntity, String> c, Supplier<T> s) {
        return wrap(adapter(c), s);
    }

    public static void wrap(ErrorSink errorSink, Runnable s) {
        CURRENT_ERROR_SINK.set(errorSink);
        try {
            s.run();
        } finally {
            CURRENT_ERROR_SINK.remove();
        }
    }

    public static void wrap(BiConsumer<ModelEntity, String> c, Runnable s) {
        wrap(adapter(c), s);
    }

    public static void clearCurrent() {
        CURRENT_ERROR_SINK.remove();
    }

    public static ErrorSink adapter(BiConsumer<ModelEntity, String> c) {
        return new ErrorSinkAdapter(c);
    }

    protected final void doSendError(String errorMessage) {
        doSendError(null, errorMessage);
    }

    protected abstract void doSendError(ModelEntity modelEntity, String errorMessage);
    
    private static class VoidErrorSink extends ErrorSink {

        @Override
        protected void doSendError(ModelEntity modelEntity, String errorMessage) {
        }

    }

    private static class ErrorSinkAdapter extends ErrorSink {

        private final BiConsumer<ModelEntity, String> consumer;

        public ErrorSinkAdapter(BiConsumer<ModelEntity, String> consumer) {
            this.consumer = consumer;
        }

        @Override
        protected void doSendError(ModelEntity modelEntity, String errorMessage) {
            consumer.accept(modelEntity, errorMessage);
        }
        
    }
}
