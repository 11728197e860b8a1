package com.cymelia.fondamentali.tasks;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingWorker;

/**
 * A worker thread (SwingWorker) that supports fine granularity progress and
 * callbacks using the EDT dispatch thread (onProgress, onDone). Currently uses
 * the {@code progress} property to enable setting the main progress bar and
 * both an integral progress (int) and another object can be dispatched as parts
 * of the progress to include.
 */
public abstract class ProgressWorker<T> extends SwingWorker<T, Object> {

    private final Map<Class, Method> processMethods = new HashMap<>();
    private final int stagesCount;
    private final int[] stagesRelativeWeights;
    private ProgressUpdater progressUpdater;
    private boolean interruptible = true;

    public ProgressWorker() {
        this(1, 1);
    }

    public ProgressWorker(int stagesCount, int... stagesRelativeWeights) {
        this.stagesCount = stagesCount;
        this.stagesRelativeWeights = stagesRelativeWeights;
        progressUpdater = new WorkerProgressUpdater(this, stagesCount, stagesRelativeWeights);
        // Routes the SwingWorker "progress" property to the single-argument onProgress.
        addPropertyChangeListener(new PropertyProgressListener(this));
        // index events handler methods to avoid searching them at every onEvent
        for (Method method : getClass().getDeclaredMethods()) {
            // Only methods declared in the concrete class are indexed, so handlers in superclasses
            // are not found.
            if (method.isAnnotationPresent(OnEvent.class) && method.getParameterCount() == 1) {
                try {
                    if (!method.isAccessible()) {
                        method.setAccessible(true);
                    }
                    // A second handler taking the same parameter type replaces the first.
                    processMethods.put(method.getParameters()[0].getType(), method);
                } catch (SecurityException ex) {
                }
            }
        }
    }

    /**
     * While interruptible is false this refuses to cancel and returns false, so critical sections
     * are not interrupted.
     */
    public boolean cancel() {
        if (interruptible) {
            return super.cancel(true);
        }
        return false;
    }

    /**
     * Execute this worker doing all the work in a new thread and using the EDT
     * thread to run #done, #onProgress and #onError.
     */
    public final void executeInNewThread() {
        // Runs the worker on a dedicated thread named after the class instead of the SwingWorker
        // executor.
        Thread t = new Thread(this);
        t.setName(getClass().getName());
        t.start();
    }

    /**
     * Gets the {@code ProgressUpdater} instance associated with this worker and
     * used to report progresses.
     *
     * @return the updater for this worker
     */
    protected ProgressUpdater getProgressUpdater() {
        return progressUpdater;
    }

    public void setInterruptible(boolean interruptible) {
        if (this.interruptible != interruptible) {
            this.interruptible = interruptible;
            onInterruptibleChanged(interruptible);
        }
    }

    @Override
    protected final void done() {
        try {
            // get() rethrows what doInBackground threw, so each failure is sorted into onCancelled
            // or onError below.
            onDone(get());
        } catch (CancellationException ex) {
            onCancelled();
            return;
        } catch (ExecutionException ex) {
            Throwable cause = ex.getCause();
            // CancelledException is thrown from the updater when the worker has been cancelled, so
            // it counts as a cancel, not an error.
            if (cause instanceof CancelledException) {
                onCancelled();
                return;
            }
            if (cause instanceof RuntimeException) {
                onError((RuntimeException) cause);
                return;
            }
            // A checked exception is wrapped so onError always receives a RuntimeException; an
            // Error cause reaches neither callback.
            if (cause instanceof Exception) {
                // wrap the exception in RuntimeException
                onError(new RuntimeException(cause.getMessage(), cause));
            }
        } catch (InterruptedException ex) {
            // this should never happen since this method is called only when the job is done
            Logger.getLogger(ProgressWorker.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            // A fresh updater means a later run starts again at stage -1 with no completed weight.
            progressUpdater = new WorkerProgressUpdater(this, stagesCount, stagesRelativeWeights);
        }
    }

    @Override
    protected final void process(List<Object> progresses) {
        for (Object progress : progresses) {
            processChunk(progress);
        }
    }

    private void processChunk(Object chunk) {
        // Chunks still queued after a cancel are dropped.
        if (isCancelled()) {
            return;
        }
        if (chunk instanceof ProgressChunk) {
            ProgressChunk progressChunk = (ProgressChunk) chunk;
            onProgress(progressChunk.getPercent(), progressChunk.getStagePercent(), progressChunk.isIndeterminate(),
                    progressChunk.getStageIndex(), progressChunk.getStageText(), progressChunk.getMessage());
            return;
        }
        // Any non-ProgressChunk object passed to publish needs an @OnEvent handler, otherwise an
        // exception is thrown on the EDT.
        Method onEventMethod = findOnEventMethod(chunk.getClass());
        if (onEventMethod != null) {
            try {
                onEventMethod.invoke(this, chunk);
            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
                // just log them
                Logger.getLogger(ProgressWorker.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            throw new IllegalStateException("No 'onEvent' method found for class " + chunk.getClass().getName() + " or the method is not public and java security manager prevented setting the accessible flag");
        }
    }

    /**
     * Searches the class, then its superclasses, then its interfaces, and caches the result under
     * the queried class; a miss is not cached.
     */
    private Method findOnEventMethod(Class clazz) {
        if (clazz == null) {
            return null;
        }
        if (processMethods.containsKey(clazz)) {
            return processMethods.get(clazz);
        }
        Method method = findOnEventMethod(clazz.getSuperclass());
        if (method != null) {
            processMethods.put(clazz, method);
            return method;
        }
        for (Class currentInterface : clazz.getInterfaces()) {
            method = findOnEventMethod(currentInterface);
            if (method != null) {
                processMethods.put(clazz, method);
                return method;
            }
        }
        return null;
    }

    /**
     * Invoked in the EDT thread whenever progress event occurs.
     *
     * @param progressPercent the progress percent
     */
    protected void onProgress(int progressPercent) {
    }

    /**
     * Invoked in the EDT thread whenever progress event occurs.
     *
     * @param totalProgressPercent percent of the entire progress
     * @param currentStageProgressPercent percent of the current stage
     * @param indeterminateProgress if the progress is indeterminate
     * @param currentStageIndex the current stage index, from 0 to n-1
     * @param currentStageName the current stage name
     * @param message the message, if any
     */
    protected void onProgress(int totalProgressPercent,
            int currentStageProgressPercent, boolean indeterminateProgress,
            int currentStageIndex, String currentStageName, String message) {
    }

    /**
     * Invoked in the EDT thread whenever this worker has finished and the
     * result transmitted from the thread itself.
     *
     * @param result the result of this worker thread
     */
    protected abstract void onDone(T result);

    /**
     * Invoked in the EDT thread whenever this worker has an error.
     *
     * @param ex the runtime exception the worker goes in error
     */
    protected abstract void onError(RuntimeException ex);

    /**
     * Invoked in the EDT thread whenever this worker is cancelled.
     */
    protected abstract void onCancelled();

    /**
     * Called when {@code setInterruptible} modifies the current interruptible
     * flag. This hook method can be used to add or remove cancel operations in
     * a critical section or to signal the user the cancellation is disabled.
     *
     * The default implementation does nothing.
     *
     * @param interruptible the current interruptible flag
     */
    protected void onInterruptibleChanged(boolean interruptible) {
    }

    /**
     * Attaches a progress updater to a swing worker task
     */
    static class WorkerProgressUpdater extends WeightedProgressUpdater {

        final ProgressWorker worker;

        public WorkerProgressUpdater(ProgressWorker worker, int stagesCount, int... stagesWeights) {
            super(stagesCount, stagesWeights);
            this.worker = worker;
        }

        @Override
        protected void onProgressChanged(int percent, int stagePercent, boolean indeterminate,
                int stageIndex, String stageText, String message) {
            // setProgress drives the "progress" property listener, while publish carries the full
            // detail to process on the EDT.
            worker.setProgress(percent);
            worker.publish(new ProgressChunk(percent, stagePercent, indeterminate,
                    stageIndex, stageText, message));
            // Throwing here stops doInBackground at its next progress call, since cancel alone
            // only interrupts the thread.
            if (worker.isCancelled()) {
                // abort the work of the worker thread
                throw new CancelledException();
            }
        }

        @Override
        public void setInterruptible(boolean interruptible) {
            worker.setInterruptible(interruptible);
        }

    }
}
