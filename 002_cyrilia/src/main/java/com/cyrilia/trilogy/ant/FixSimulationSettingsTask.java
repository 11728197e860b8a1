/*
 * Clears disabled-train entries in a simulation settings XML file when their trains no longer
 * appear in a timetable, and keeps the file's modification time. The macro and timetable come from
 * project references. The settings are read with the macro as context. Keys of the timetable's
 * enabled and disabled courses are removed from a copy of the disabled set. Whatever remains is
 * marked not disabled, and the settings are written back in UTF-8.
 */
package com.cyrilia.trilogy.ant;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurationSupport;
import com.cyrilia.trilogy.macro.Macro;
import com.cyrilia.trilogy.macro.train.MacroTrainCourse;
import com.cyrilia.trilogy.simulation.SimulationTimetable;
import com.cyrilia.trilogy.simulation.settings.SimulationSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

public class FixSimulationSettingsTask extends Task {

    private File settingsFile;
    private String macroReference;
    private String timetableReference;

    public void setSettingsFile(File settingsFile) {
        this.settingsFile = settingsFile;
    }

    public void setTimetableReference(String timetableReference) {
        this.timetableReference = timetableReference;
    }

    public void setMacroReference(String macroReference) {
        this.macroReference = macroReference;
    }


    @Override
    public void execute() {
        Macro macro = (Macro) getProject().getReference(this.macroReference);
        SimulationTimetable timetable = (SimulationTimetable) getProject().getReference(this.timetableReference);

        // Captured before the rewrite so the finally block can restore it.
        long lastModified = this.settingsFile.lastModified();

        XStream simulationSettingsSerializer = XStreamConfigurationSupport.builder()
            .withIndent(true)
            .withContext(macro)
            .withCaller(this)
            .withMimeType("text/sim-settings+xml")
            .build();

        SimulationSettings settings = (SimulationSettings) simulationSettingsSerializer.fromXML(this.settingsFile);

        // Working on a copy keeps the loop below independent of any change setDisabledTrain makes
        // to the settings. Example: disabled {"101", "205"} with course 101 in the timetable
        // leaves {"205"}, so only 205 is re-enabled.
        final Set<String> disabledTrainNumbers = new HashSet<>(settings.getDisabledTrains());
        for (MacroTrainCourse enabledCourse : timetable.getCourses()) {
            disabledTrainNumbers.remove(enabledCourse.getKey());
        }
        for (MacroTrainCourse disabledCourse : timetable.getDisabledCourses()) {
            disabledTrainNumbers.remove(disabledCourse.getKey());
        }

        // Remaining numbers belong to neither enabled nor disabled courses of the timetable.
        for (String disabledTrainNumber : disabledTrainNumbers) {
            settings.setDisabledTrain(disabledTrainNumber, false);
        }


        try (Writer writer = new OutputStreamWriter(new FileOutputStream(this.settingsFile), StandardCharsets.UTF_8)) {
            simulationSettingsSerializer.toXML(settings, writer);
            log("Settings file saved");
        } catch (IOException ex) {
            log(ex, Project.MSG_ERR);
            throw new BuildException(ex);
        } finally {
            // Runs even when writing fails, so the original timestamp is restored in every case.
            this.settingsFile.setLastModified(lastModified);
        }
    }
}
