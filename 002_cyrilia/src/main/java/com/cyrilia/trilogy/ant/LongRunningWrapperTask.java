/*
 * Runs nested tasks on a separate worker thread while the calling thread waits in join, so an
 * interrupt of the waiting thread can cancel the work. Optional initializer targets run first on
 * the calling thread. Finalizer targets run after the worker ends, whether it succeeded, failed or
 * was cancelled. A CancellationFlag can be published under a reference for nested tasks to check,
 * and RuntimeExceptions from the worker are rethrown on the calling thread.
 */
package com.cyrilia.trilogy.ant;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.TaskContainer;
import org.apache.tools.ant.property.LocalProperties;

public class LongRunningWrapperTask extends Task implements TaskContainer  {
    private final List<Task> nestedTasks = new ArrayList<>();
    private String flagReference;
    private String name;
    /**
     * The worker's uncaught-exception handler writes this field, and execute reads it after join;
     * join makes the write visible to the reader.
     */
    private Throwable taskException;
    /**
     * Both target fields hold comma-separated target names.
     */
    private String initializerTargets;
    private String finalizerTargets;

    @Override
    public void addTask(Task nestedTask) {
        this.nestedTasks.add(nestedTask);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFlagReference(String flagReference) {
        this.flagReference = flagReference;
    }

    public void setInitializer(String targetName) {
        this.initializerTargets = targetName;
    }

    public void setFinalizer(String targetName) {
        this.finalizerTargets = targetName;
    }

    @Override
    public void execute() throws BuildException {
        CancellationFlag cancellationFlag = new CancellationFlag();
        // A new flag is created on every execute, but it is registered only when a reference name
        // is given.
        if (this.flagReference != null && !this.flagReference.isEmpty()) {
            this.getProject().addReference(this.flagReference, cancellationFlag);
        }
        Thread thread = new LongRunningTaskThread();
        // The handler is installed before start, so no exception from the worker is missed.
        thread.setUncaughtExceptionHandler((t, e) -> LongRunningWrapperTask.this.taskException = e);
        if (!Strings.isNullOrEmpty(this.initializerTargets)) {
            // "init , prepare" splits into "init" and "prepare", which run in that order. Because
            // this happens outside the try, a failing initializer skips both the worker and the
            // finalizers.
            for (String initializerTarget: this.initializerTargets.split("\\s*,\\s*")) {
                this.getProject().executeTarget(initializerTarget);
            }
        }
        thread.start();
        try {
            thread.join();
            // Only RuntimeException subclasses, BuildException among them, are rethrown here.
            if (this.taskException instanceof RuntimeException) {
                throw (RuntimeException) this.taskException;
            }
        } catch (InterruptedException ex) {
            // The no-op handler keeps exceptions raised while the worker shuts down from being
            // recorded. After signalling through the flag and an interrupt, the second join waits
            // for the worker, so finalizers never run alongside nested tasks.
            thread.setUncaughtExceptionHandler((t, e) -> {});
            cancellationFlag.cancel();
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException exInner) {
                // We're finishing anyway
            }
            throw new BuildException("Cancelled");
        } finally {
            // The finally block runs finalizers after success, after a rethrown exception and
            // after cancellation.
            if (!Strings.isNullOrEmpty(this.finalizerTargets)) {
                for (String finalizerTarget: this.finalizerTargets.split("\\s*,\\s*")) {
                    this.getProject().executeTarget(finalizerTarget);
                }
            }
        }
    }

    private final class LongRunningTaskThread extends Thread {

        @Override
        public void run() {
            if (LongRunningWrapperTask.this.name != null) {
                this.setName(LongRunningWrapperTask.this.name);
            }

            // The local-property scope is entered on the worker thread itself and exited in
            // finally, so local properties set by nested tasks stay within this run.
            LocalProperties localProperties = LocalProperties.get(LongRunningWrapperTask.this.getProject());
            localProperties.enterScope();
            try {
                for (Task nestedTask: LongRunningWrapperTask.this.nestedTasks) {
                    // Tasks run in order; the first exception stops the rest and reaches the
                    // uncaught-exception handler.
                    nestedTask.perform();
                }
            } finally {
                localProperties.exitScope();
            }

        }
    }
}
