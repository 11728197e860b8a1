package com.cyrilia.trilogy.ant;

import ch.qos.logback.classic.ClassicConstants;

import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.ObjectUtils;
import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.XStreamConfigurationSupport;
import com.cyrilia.trilogy.macro.Macro;
import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.micro.Micro;
import com.cyrilia.trilogy.regulations.model.Regulations;
import com.cyrilia.trilogy.rollingstock.RollingStock;
import com.cyrilia.trilogy.simulation.MacroActualTrainCourse;
import com.cyrilia.trilogy.simulation.settings.SimulationOptions;
import com.cyrilia.trilogy.simulation.settings.StarvationGuardSimulationOption;
import com.cyrilia.trilogy.simulator.SimulationContextProvider;
import com.cyrilia.trilogy.simulator.Simulator;
import com.cyrilia.trilogy.simulator.StandardSimulator;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.PropertyHelper;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.Resource;
import org.openide.util.lookup.Lookups;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * Ant task that loads one train from an XML resource, validates it and simulates its run on the
 * referenced infrastructure. It fails the run if the train does not arrive.
 */
public class RunningTimeCalculatorTask extends Task {
    private Resource trainResource;
    private double integrationInterval = 1;
    private String regulationsReference;
    private String macroReference;
    private String microReference;
    private String rollingStockReference;
    private String errorProperty;
    private boolean failFast;
    private String logFile;

    /**
     * Providers are kept in the order they were added, and that order decides the order of the
     * combined simulation context.
     */
    private final List<SimulationContextProvider> contextProviders = new ArrayList<>();

    public void add(SimulationContextProvider contextProvider) {
        contextProviders.add(contextProvider);
    }

    public void setTrainResource(Resource trainResource) {
        this.trainResource = trainResource;
    }

    public void setRegulationsReference(String regulationsReference) {
        this.regulationsReference = regulationsReference;
    }

    public void setMacroReference(String macroReference) {
        this.macroReference = macroReference;
    }

    public void setMicroReference(String microReference) { this.microReference = microReference; }

    public void setRollingStockReference(String rollingStockReference) {
        this.rollingStockReference = rollingStockReference;
    }


    public void setIntegrationInterval(double integrationInterval) {
        this.integrationInterval = integrationInterval;
    }

    public void setLogFile(String logFile) {
        this.logFile = logFile;
    }

    public void setErrorProperty(String errorProperty) {
        this.errorProperty = errorProperty;
    }

    public void setFailFast(boolean failFast) {
        this.failFast = failFast;
    }

    /**
     * Merges every provider's context into one insertion-ordered set, so an object given by two
     * providers appears only once.
     */
    protected Set<Object> createSimulationContext() {
        Set<Object> simulatorContext = new LinkedHashSet<>();
        for (SimulationContextProvider contextProvider : contextProviders) {
            simulatorContext.addAll(contextProvider.getContext());
        }
        return simulatorContext;
    }

    /**
     * Only the starvation guard option is enabled on top of a fully disabled option set.
     */
    private Simulator createSimulator(Micro micro) {
        return new StandardSimulator(
                SimulationOptions.allOptionsDisabled()
                .withOption(StarvationGuardSimulationOption.INSTANCE),
                micro,
                "RunningTimeCalculator",
                createSimulationContext()
        );
    }

    @Override
    public void execute() {
        // The four referenced objects are looked up by id from the project before any stream is
        // opened. An unset or unknown reference yields null here rather than failing at this
        // point.
        final Regulations regulations = (Regulations) getProject().getReference(regulationsReference);
        final RollingStock trainsets = (RollingStock) getProject().getReference(rollingStockReference);
        final Macro macro = (Macro) getProject().getReference(macroReference);
        final Micro micro = (Micro) getProject().getReference(microReference);
        try {
            try (final InputStream in = trainResource.getInputStream()) {
                // The deserializer resolves train content against the macro model, regulations and
                // rolling stock, so all three must be loaded before the train is read.
                final XStream trainSerializer = XStreamConfigurationSupport
                        .create(
                            Lookups.fixed(
                                    macro,
                                    regulations,
                                    trainsets
                            ),
                            getClass().getClassLoader(),
                            MacroTrain.MIME_TYPES
                        );
                final MacroTrain train = (MacroTrain) trainSerializer.fromXML(in);

                // The train number is appended to the task name so that log lines from parallel or
                // repeated runs can be told apart.
                if (!Strings.isNullOrEmpty(train.getTrainNumber())) {
                    setTaskName(getTaskName() + " " + train.getTrainNumber());
                }

                // The MDC key selects the per-train log file. It is always removed in the finally
                // block, so it never leaks to later tasks on the same thread.
                MDC.put("logFileName", logFile);

                final ValidationResults validationResults = train.validate();

                if (!validationResults.isValid()) {
                    throw new BuildException(validationResults.toString());
                }

                // The simulator is closeable and is released even when the arrival check throws.
                try (final Simulator simulator = createSimulator(micro)) {
                    final MacroActualTrainCourse actual = simulator.simulate(train);

                    if (!actual.isArrived()) {
                        throw new BuildException("Train " + actual.getTrainNumber() + " not arrived at destination!");
                    }
                }
            }
        } catch (Exception ex) {
            final Throwable rootCause = Throwables.getRootCause(ex);
            // When the root cause has no message, the top stack frame is used instead, so the
            // logged and stored text is never null.
            final String message = ObjectUtils.coalesce(rootCause.getMessage(), "Internal error at " + rootCause.getStackTrace()[0].toString());
            log(message, ex, Project.MSG_ERR);
            if (errorProperty != null) {
                final PropertyHelper ph = PropertyHelper.getPropertyHelper(getProject());
                // The error text is stored in the named property so that later build steps can
                // react to it.
                ph.setProperty(errorProperty, message, true);
            }
            if (failFast) {
                throw new BuildException(ex);
            }
        } finally {
            // The finalize-session marker tells logback to close the current per-train log file
            // before the MDC key is dropped.
            LoggerFactory
                .getLogger(RunningTimeCalculatorTask.class)
                .trace(ClassicConstants.FINALIZE_SESSION_MARKER, "Resetting log files");
            MDC.remove("logFileName");
        }
    }

}
