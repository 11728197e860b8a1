/*
 * Ant task that deserializes a simulation settings file with an XStream that has the Macro from
 * the macro reference as context. It validates the result and stores it under the settings
 * reference only when validation passes. Invalid settings fail the build, with the validation
 * results in the message, and nothing is stored.
 */
package com.cyrilia.trilogy.ant;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.XStreamConfigurationSupport;
import com.cyrilia.trilogy.macro.Macro;
import com.cyrilia.trilogy.simulation.settings.SimulationSettings;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.openide.util.lookup.Lookups;

public class LoadSimulationSettingsTask extends Task {
    private File settingsFile;
    private String settingsReference;
    private String macroReference;

    public void setSettingsFile(File settingsFile) {
        this.settingsFile = settingsFile;
    }

    public void setSettingsReference(String settingsReference) {
        this.settingsReference = settingsReference;
    }

    public void setMacroReference(String macroReference) {
        this.macroReference = macroReference;
    }

    @Override
    public void execute() throws BuildException {
        Macro macro = (Macro) getProject().getReference(macroReference);
        // The extra true argument selects the four-argument variant of
        // XStreamConfigurationSupport.create, which no other loader here uses.
        XStream simulationSettingsSerializer = XStreamConfigurationSupport.create(
                Lookups.fixed(macro),
                getClass().getClassLoader(),
                true,
                new String[]{"text/sim-settings+xml"}
        );
        // The file is passed straight to XStream, without the gzip decompression used by the
        // incident and policy readers. Read or parse errors propagate as thrown, not wrapped in a
        // BuildException.
        SimulationSettings settings = (SimulationSettings) simulationSettingsSerializer.fromXML(settingsFile);
        ValidationResults validationResults = settings.validate();
        if (validationResults.isValid()) {
            getProject().addReference(settingsReference, settings);
        } else {
            throw new BuildException(
                    "Error reading simulation settings: " + validationResults.toString()
            );
        }
    }
}
