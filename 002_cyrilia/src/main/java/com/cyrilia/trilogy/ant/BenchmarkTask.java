/*
 * Times repeated runs of the nested tasks and prints summary statistics. A set number of untimed
 * warmup runs happens first. Timed runs then continue until both the iteration count and the total
 * measured time are reached. An interrupt ends the task quietly, without printing statistics.
 */
package com.cyrilia.trilogy.ant;

import java.time.Duration;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.taskdefs.Sequential;

public class BenchmarkTask extends Sequential {

    private int warmup = 2;
    private int iterations = 0;
    private long time = 0;

    public void setWarmup(int warmup) {
        this.warmup = warmup;
    }

    public void setIterations(int iterations) {
        this.iterations = iterations;
    }

    /**
     * Minutes and seconds both overwrite the same nanosecond limit, so the last one applied wins.
     */
    public void setMinutes(int minutes) {
        this.time = Duration.ofMinutes(minutes).toNanos();
    }

    public void setSeconds(int seconds) {
        this.time = Duration.ofSeconds(seconds).toNanos();
    }

    @Override
    public void execute() throws BuildException {
        // At least one stop condition is required, otherwise the timed loop would never run or
        // never stop.
        if (iterations == 0 && time == 0) {
            throw new BuildException("Please set at least 1 iteration or a positive time");
        }

        try {

            for (int i = 0; i < warmup; i++) {
                System.err.println("Running warmup #" + (i + 1));
                super.execute();
            }

            DescriptiveStatistics statistics = new DescriptiveStatistics();

            int completed = 0;
            long totalTime = 0;
            // Continues while either target is unmet. With iterations=3, seconds=10 and 2 s per
            // run, three runs total only 6 s, so the loop goes on to five runs (10 s).
            while (completed < iterations || totalTime < time) {
                System.err.println("Running test #" + (completed + 1));
                long start = System.nanoTime();
                super.execute();
                long end = System.nanoTime();
                long runTime = end - start;
                // Stored in milliseconds: nanoseconds divided by 1,000,000.
                statistics.addValue(runTime / 1000000.);
                totalTime += runTime;
                completed++;
                // The pauses and garbage collection between runs fall outside start and end, so
                // they count toward neither the statistics nor totalTime.
                Thread.sleep(1000);
                System.gc();
                Thread.sleep(1000);
            }

            System.out.println(statistics.toString());
        } catch (InterruptedException ie) {
            return;
        }
    }

}
