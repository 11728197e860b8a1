/*
 * Ant task that reads a timetable and a transformations object from project references, applies
 * the transformations and registers the result under outputReference. The transformations are
 * first bound through forContext to a fixed Lookup holding whichever of the regulations, rolling
 * stock and macro references are set. applyTransformations then runs on the input timetable.
 * Unlike TimetableFilteringLoaderTask, no settings or train templates enter the context, and there
 * is no fallback to a no-op transformations object.
 */
package com.cyrilia.trilogy.ant;

import com.cyrilia.trilogy.macro.Macro;
import com.cyrilia.trilogy.regulations.model.Regulations;
import com.cyrilia.trilogy.rollingstock.RollingStock;
import com.cyrilia.trilogy.timetable.Timetable;
import com.cyrilia.trilogy.timetable.transform.TimetableTransformations;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.openide.util.lookup.Lookups;

import java.util.Objects;
import java.util.stream.Stream;

public class TransformTimetableTask extends Task {

    /**
     * Required names: execute uses them without a default or a presence check.
     */
    private String inputReference;
    private String transformationsReference;
    private String outputReference;
    
    private String rollingStockReference;
    private String regulationsReference;
    private String macroReference;

    public void setInputReference(String inputReference) {
        this.inputReference = inputReference;
    }

    public void setTransformationsReference(String transformationsReference) {
        this.transformationsReference = transformationsReference;
    }

    public void setOutputReference(String outputReference) {
        this.outputReference = outputReference;
    }

    public void setRollingStockReference(String rollingStockReference) {
        this.rollingStockReference = rollingStockReference;
    }

    public void setRegulationsReference(String regulationsReference) {
        this.regulationsReference = regulationsReference;
    }

    public void setMacroReference(String macroReference) {
        this.macroReference = macroReference;
    }

    /**
     * The value is discarded; the setter exists only so Ant accepts a settingsReference attribute,
     * which it would otherwise reject as unsupported.
     */
    @Deprecated
    public void setSettingsReference(String settingsReference) {}

    @Override
    public void execute() throws BuildException {
        Timetable timetable = getProject().getReference(inputReference);
        Regulations regulations = regulationsReference == null ? null : (Regulations) getProject().getReference(regulationsReference);
        RollingStock rollingStock = rollingStockReference == null ? null : (RollingStock) getProject().getReference(rollingStockReference);
        Macro macro = macroReference == null ? null : (Macro) getProject().getReference(macroReference);

        // No references are checked here: an unknown transformations name gives a
        // NullPointerException, and missing regulations, rolling stock or macro are left out of
        // the context.
        TimetableTransformations transformations = 
                ((TimetableTransformations) getProject().getReference(transformationsReference))
                        .forContext(Lookups.fixed(Stream.of(regulations, rollingStock, macro)
                                .filter(Objects::nonNull).toArray()));
        
        // Giving outputReference the same name as inputReference replaces the input reference with
        // the transformed timetable.
        Timetable transformedTimetable = timetable.applyTransformations(transformations);
        getProject().addReference(outputReference, transformedTimetable);
    }

}
