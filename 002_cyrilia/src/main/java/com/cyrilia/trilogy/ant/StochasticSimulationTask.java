/*
 * An Ant task that runs a body of tasks once per simulated run, either sequentially or on a fixed
 * thread pool. execute reads the shared configurations registered under configurationReference,
 * then builds one Callable per selected run with a formatted run key, a global run index and a
 * random id. Each callable calls every shared configuration's initializer and then the task's own;
 * on failure it calls the catchers, and it always calls the finalizers. Progress events go to a
 * SimulationStateSender and per-run timings go to a semicolon-separated log. The shared
 * configuration list is cleared at the end, so registrations serve a single simulation.
 */
package com.cyrilia.trilogy.ant;

import com.google.common.base.Charsets;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.google.common.io.CharStreams;
import com.cyrilia.trilogy.ObjectUtils;
import com.cyrilia.trilogy.SecondsAsTime;
import com.cyrilia.trilogy.simulation.stochastic.StochasticSimulationBeginEvent;
import com.cyrilia.trilogy.simulation.stochastic.StochasticSimulationEndEvent;
import com.cyrilia.trilogy.simulation.stochastic.StochasticSimulationRunDoneEvent;
import com.cyrilia.trilogy.simulation.stochastic.StochasticSimulationRunStartingEvent;
import com.cyrilia.trilogy.simulator.state.SimulationStateSender;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.math.NumberUtils;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.property.LocalProperties;
import org.slf4j.MDC;

public class StochasticSimulationTask extends Task {

	/**
	 * Holds this task's own hooks, which run after the shared configurations' hooks at every
	 * stage.
	 */
	private final StochasticSimulationConfiguration ownConfiguration = new StochasticSimulationConfiguration();
	private String stateSenderReference;
	private String cancellationflagReference;
	/**
	 * threadCount and threadCountPerProcessor only take effect when this is true.
	 */
	private boolean parallel = false;
	private int threadCount = 0;
	private double threadCountPerProcessor = 0;
	/**
	 * Must be at least 2 or execute throws. This is also the divisor width used when offsetting
	 * run indexes by set.
	 */
	private int runsCount = 1;
	private String runKeyPrefix = "";
	/**
	 * The minimum width of the zero-padded run number in each run key.
	 */
	private int runKeyPaddingDigits = 3;
	/**
	 * A null value means every run from 1 to runsCount. Otherwise only the listed run numbers,
	 * which start at 1, are executed.
	 */
	private Set<Integer> selectedRuns = null;
	private String setKey = "";
	private File logFile;

	protected String configurationReference = StochasticSimulationConfiguration.DEFAULT_REFERENCE;

	public void setStateSenderReference(String stateSenderReference) {
		this.stateSenderReference = stateSenderReference;
	}

	public void setCancellationflagReference(String cancellationflagReference) {
		this.cancellationflagReference = cancellationflagReference;
	}

	public void setParallel(boolean parallel) {
		this.parallel = parallel;
	}

	public void setThreadCount(int threadCount) {
		if (threadCount < 0) {
			throw new BuildException("Illegal value for threadCount " + threadCount + " it should be >= 0");
		}
		this.threadCount = threadCount;
	}

	public void setThreadCountPerProcessor(double threadCountPerProcessor) {
		if (threadCountPerProcessor < 0) {
			throw new BuildException("Illegal value for threadCountPerProcessor " + threadCountPerProcessor + " it should be >= 0");
		}
		this.threadCountPerProcessor = threadCountPerProcessor;
	}

	public void setRunKeyParam(final String runKeyParam) {
		ownConfiguration.setRunKeyParam(runKeyParam);
	}

	public void setRunIndexParam(final String runIndexParam) {
		ownConfiguration.setRunIndexParam(runIndexParam);
	}

	public void setRunSimulationIdParam(final String runSimulationIdParam) {
		ownConfiguration.setRunSimulationIdParam(runSimulationIdParam);
	}

	public void setConfigurationReferenceParam(final String configurationReferenceParam) {
		ownConfiguration.setConfigurationReferenceParam(configurationReferenceParam);
	}
	
	/**
	 * createSequential, createBody and createInitializer each rebuild the same initializer macro,
	 * so only the last of these nested elements is kept.
	 */
	public Object createSequential() {
		return createInitializer();
	}

	public Object createBody() {
		return createInitializer();
	}

	public Object createInitializer() {
		return ownConfiguration.createInitializer(getProject());
	}

	public Object createFinalizer() {
		return ownConfiguration.createFinalizer(getProject());
	}

	public Object createCatcher() {
		return ownConfiguration.createCatcher(getProject());
	}

	public void setRunsCount(int runscount) {
		this.runsCount = runscount;
	}

	public void setRunKeyPrefix(String runKeyPrefix) {
		// For example, "  A " becomes "A ", giving run keys such as "A 001", while a blank value
		// leaves no prefix.
		runKeyPrefix = runKeyPrefix.trim();
		if (runKeyPrefix.isEmpty()) {
			this.runKeyPrefix = "";
		} else {
			this.runKeyPrefix = runKeyPrefix + " ";
		}
	}

	public void setRunKeyPaddingDigits(int runKeyPaddingDigits) {
		this.runKeyPaddingDigits = runKeyPaddingDigits;
	}

	public void setSingleRun(int singleRun) {
		// A zero or negative value is ignored and leaves any earlier selection in place.
		if (singleRun > 0) {
			this.selectedRuns = Collections.singleton(singleRun);
		}
	}

	public void setSelectedRuns(String selectedRuns) {
		if (!Strings.isNullOrEmpty(selectedRuns)) {
			// Tokens are split on commas, semicolons and spaces, so "1, 3;5" gives {1, 3, 5}.
			// Duplicates collapse, a non-numeric token throws NumberFormatException, and each call
			// replaces the previous selection.
			this.selectedRuns = Stream.of(selectedRuns.split("[,; ]+"))
					.map(String::trim)
					.filter(Predicates.not(String::isEmpty))
					.map(Integer::parseInt)
					.collect(Collectors.toSet());
		}
	}

	public void setSetKey(String setKey) {
		this.setKey = setKey;
	}

	public void setLogFile(File logFile) {
		this.logFile = logFile;
	}

	public void setConfigurationReference(String configurationReference) {
		this.configurationReference = configurationReference;
	}

	private String getFormatString() {
		// The width is the number of digits in runsCount - 1. For runsCount 1000,
		// floor(log10(999)) + 1 = 3, and with the default padding of 3 the format is "%03d",
		// giving "001". execute checks runsCount first, so log10(0) is never reached.
		final int minimumPaddingDigits = (int) (Math.floor(Math.log10(runsCount - 1)) + 1);
		return this.runKeyPrefix + "%0" + Math.max(runKeyPaddingDigits, minimumPaddingDigits) + "d";
	}

	/**
	 * threadCount wins over threadCountPerProcessor; e.g. 8 processors times 0.5 gives 4 threads.
	 * A small product is raised to 1.
	 */
	private int calculateThreadsCount() {
		if (parallel) {
			if (threadCount == 0 && threadCountPerProcessor == 0) {
				throw new BuildException("When parallel mode is enabled, "
						+ "threadCount or threadCountPerProcessor properties"
						+ " must be set to a value greater than 0");
			}
			if (threadCount > 0) {
				return threadCount;
			}
			if (threadCountPerProcessor > 0) {
				// The product is truncated toward zero; for example, 3 processors times 0.5 gives
				// 1.5, which becomes 1.
				return Math.max(1, (int) (Runtime.getRuntime().availableProcessors() * threadCountPerProcessor));
			}
		}
		// Without parallel mode, the thread settings are ignored and one thread is used.
		return 1;
	}

	private PrintWriter getPrintWriter() {
		try {
			if (logFile != null) {
				// The log file is overwritten, and with autoflush each printf reaches the file as
				// soon as it is written.
				return new PrintWriter(new BufferedWriter(
						new OutputStreamWriter(new FileOutputStream(logFile), Charsets.UTF_8)),
						true);
			} else {
				return new PrintWriter(CharStreams.nullWriter());
			}
		} catch (IOException ex) {
			// When there is no log file, or the file cannot be opened, log lines are silently
			// discarded.
			return new PrintWriter(CharStreams.nullWriter());
		}
	}

	@Override
	public void execute() {
		// This lookup happens before the try, so if it fails, the clearing in the outer finally is
		// skipped.
		final List<StochasticSimulationConfiguration> configurations
				= StochasticSimulationConfiguration.provideConfigurationsList(this.getProject(),
						configurationReference);
		try {
			final SimulationStateSender sender = getStateSender();
			final int effectiveThreadCount = calculateThreadsCount();
			// A count of 1, which includes every non-parallel case, uses a single-thread executor.
			final ExecutorService executorService = effectiveThreadCount == 1
					? Executors.newSingleThreadExecutor()
					: Executors.newFixedThreadPool(effectiveThreadCount);
			if (runsCount <= 1) {
				throw new BuildException("You must configure at least 2 runs");
			}
			// The flag is published under the given reference while the simulation runs and
			// removed in the finally block.
			final CancellationFlag cancellationFlag = new CancellationFlag();
			if (cancellationflagReference != null && !cancellationflagReference.isEmpty()) {
				getProject().addReference(cancellationflagReference, cancellationFlag);
			}
			final PrintWriter logger = getPrintWriter();
			logger.printf("%s;%s;%s;%s;%s;%s;%s%n",
					"index", "set", "run", "wallTimeMS", "wallTime", "successful", "error");
			final AtomicInteger successfulRuns = new AtomicInteger();
			final AtomicInteger failedRuns = new AtomicInteger();
			// For example, with setKey "3" and runsCount 10 the start is 20, so the runs get
			// indexes 21 to 30. A non-numeric or non-positive set key leaves the indexes at 1 to
			// 10.
			int runIndexStart = 0;
			if (NumberUtils.isParsable(setKey)) {
				final int setIndex = Integer.parseInt(setKey);
				if (setIndex > 0) {
					runIndexStart = runsCount * (setIndex - 1);
				}
			}
			final String fs = getFormatString();
			final List<Callable<Void>> tasks = new ArrayList<>(runsCount);
			for (int i = 1; i < runsCount + 1; i++) {
				// Key and index are derived from i even when runs are skipped; for example, with
				// selectedRuns {2} the single run is still keyed "002".
				if (selectedRuns == null || selectedRuns.contains(i)) {
					final String runKey = String.format(fs, i);
					final String runIndex = Integer.toString(runIndexStart + i);
					// Computed on the submitting thread before any run starts, so each run gets
					// its own fixed id.
					final String runSimulationId = UUID.randomUUID().toString();
					// Hooks receive "stoch-" plus the run key, for example "stoch-001", as their
					// configuration reference.
					final String deterministicConfigurationReference = "stoch-" + runKey;
					tasks.add(() -> {
						final long initialWallTime = System.currentTimeMillis();
						try {
							sender.send(System.currentTimeMillis(),
									new StochasticSimulationRunStartingEvent(runKey, runSimulationId));
							// Replaces this thread's Ant local-property stack with a copy before
							// any hooks run on it.
							LocalProperties.get(getProject()).copy();
							// MDC is thread-local, so log output from this run's hooks carries its
							// run key and set key.
							MDC.put("runKey", runKey);
							MDC.put("setKey", setKey);
							for (final StochasticSimulationConfiguration configuration : configurations) {
								configuration.callInitializer(getProject(), getOwningTarget(), runKey, runIndex, runSimulationId, deterministicConfigurationReference);
							}
							ownConfiguration.callInitializer(getProject(), getOwningTarget(), runKey, runIndex, runSimulationId, deterministicConfigurationReference);
							// The recorded wall time covers only the initializers, not the
							// finalizers.
							final long finalWallTime = System.currentTimeMillis();
							final long elapsedWallTime = finalWallTime - initialWallTime;
							successfulRuns.incrementAndGet();
							logger.printf("%s;%s;%s;%d;%s;true;%n",
									runIndex, setKey, runKey, elapsedWallTime,
									SecondsAsTime.toString(elapsedWallTime / 1000));
							sender.send(System.currentTimeMillis(),
									StochasticSimulationRunDoneEvent.success(runKey));
						} catch (Exception ex) {
							// After cancellation, a failing run is neither counted, logged nor
							// passed to catchers; its finalizers still run through the finally
							// block.
							if (cancellationFlag.get()) {
								return null;
							}
							log(ex.getMessage(), ex, Project.MSG_VERBOSE);
							final long finalWallTime = System.currentTimeMillis();
							final long elapsedWallTime = finalWallTime - initialWallTime;
							failedRuns.incrementAndGet();
							// The message given to the log and to the catchers comes from the
							// innermost cause of the exception.
							String failureMessage = ObjectUtils.coalesce(
									Throwables.getRootCause(ex).getMessage(),
									"Internal error");
							logger.printf("%s;%s;%s;%d;%s;false;%s%n",
									runIndex, setKey, runKey, elapsedWallTime,
									SecondsAsTime.toString(elapsedWallTime / 1000),
									failureMessage);
							sender.send(System.currentTimeMillis(),
									StochasticSimulationRunDoneEvent.failure(runKey, ex));
							for (final StochasticSimulationConfiguration configuration : configurations) {
								configuration.callCatcher(getProject(), getOwningTarget(), runKey, runIndex, runSimulationId, deterministicConfigurationReference, failureMessage);
							}
							ownConfiguration.callCatcher(getProject(), getOwningTarget(), runKey, runIndex, runSimulationId, deterministicConfigurationReference, failureMessage);
						} finally {
							for (final StochasticSimulationConfiguration configuration : configurations) {
								configuration.callFinalizer(getProject(), getOwningTarget(), runKey, runIndex, runSimulationId, deterministicConfigurationReference);
							}
							ownConfiguration.callFinalizer(getProject(), getOwningTarget(), runKey, runIndex, runSimulationId, deterministicConfigurationReference);
						}
						return null;
					});
				}
			}
			// The sender is initialised only after all callables are built, and the begin event
			// reports runsCount rather than the number of selected runs.
			sender.init(System.currentTimeMillis());
			sender.send(System.currentTimeMillis(), new StochasticSimulationBeginEvent(runsCount));
			final long initialWallTime = System.currentTimeMillis();
			try {
				// Blocks until every callable finishes. The returned futures are not inspected.
				executorService.invokeAll(tasks);
				sender.send(System.currentTimeMillis(), StochasticSimulationEndEvent.success());
				executorService.shutdown();
			} catch (InterruptedException ex) {
				// An interrupt raises the cancellation flag so that failing runs end quietly,
				// waits up to 15 seconds for running work, then reports the simulation as aborted.
				cancellationFlag.cancel();
				executorService.shutdown();
				try {
					executorService.awaitTermination(15, TimeUnit.SECONDS);
				} catch (InterruptedException ex1) {
					log(ex1.getMessage(), ex1, Project.MSG_ERR);
				}
				sender.send(System.currentTimeMillis(), StochasticSimulationEndEvent.aborted());
			} finally {
				final long finalWallTime = System.currentTimeMillis();
				final long elapsedWallTime = finalWallTime - initialWallTime;
				// The total line covers the whole invokeAll phase and is always marked true.
				logger.printf("%s;%s;%s;%d;%s;true;%n",
						"", setKey, "total", elapsedWallTime,
						SecondsAsTime.toString(elapsedWallTime / 1000));
				if (cancellationflagReference != null && !cancellationflagReference.isEmpty()) {
					getProject().getReferences().remove(cancellationflagReference);
				}
				sender.close();
				logger.close();
				// Runs skipped after cancellation count as neither successful nor failed.
				System.out.printf("Stochastic simulation completed, %d successful runs, %d failed runs.%n",
						successfulRuns.get(), failedRuns.get());
			}
		} finally {
			// Consumes the shared configurations, so the next simulation under the same reference
			// starts empty unless the configuration tasks run again.
			StochasticSimulationConfiguration.clearConfigurations(getProject(), configurationReference);
		}
	}

	private SimulationStateSender getStateSender() {
		if (stateSenderReference != null && !stateSenderReference.isEmpty()) {
			// A missing reference, or one of another type, falls back to the default sender
			// without any message.
			final Object maybeSender = getProject().getReference(stateSenderReference);
			if (maybeSender instanceof SimulationStateSender) {
				return (SimulationStateSender) getProject().getReference(stateSenderReference);
			}
		}
		return SimulationStateSender.getDefault();
	}
}
