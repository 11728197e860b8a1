/*
 * Loads train templates from the input files through the multi-loader base and merges them into
 * one MacroTrainTemplatesImpl, or into the shared empty instance when none are loaded. The
 * deserializer sees the macro, regulations and rolling stock taken from project references, so
 * those references must be registered before the task runs.
 */
package com.cyrilia.trilogy.ant;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurationSupport;
import com.cyrilia.trilogy.macro.Macro;
import com.cyrilia.trilogy.macro.train.MacroTrainTemplate;
import com.cyrilia.trilogy.regulations.model.Regulations;
import com.cyrilia.trilogy.rollingstock.RollingStock;
import com.cyrilia.trilogy.timetable.EmptyMacroTrainTemplates;
import com.cyrilia.trilogy.timetable.MacroTrainTemplatesImpl;

import java.util.List;

import org.openide.util.lookup.Lookups;

public class LoadTrainTemplatesTask extends AbstractMultiLoaderTask<MacroTrainTemplate> {

    private String regulationsReference;
    private String macroReference;
    private String rollingStockReference;

    public void setRegulationsReference(String regulationsReference) {
        this.regulationsReference = regulationsReference;
    }

    public void setMacroReference(String macroReference) {
        this.macroReference = macroReference;
    }

    public void setRollingStockReference(String rollingStockReference) {
        this.rollingStockReference = rollingStockReference;
    }

    @Override
    protected XStream createXStream() {
        // The references are resolved when the XStream is created, which is before any input file
        // is read.
        Regulations regulations = (Regulations) getProject().getReference(this.regulationsReference);
        RollingStock rollingStock = (RollingStock) getProject().getReference(this.rollingStockReference);
        Macro macro = (Macro) getProject().getReference(this.macroReference);
        return XStreamConfigurationSupport.create(
                Lookups.fixed(macro, regulations, rollingStock),
                this.getClass().getClassLoader(),
                MacroTrainTemplate.MIME_TYPES);
    }

    @Override
    protected Object transform(List<MacroTrainTemplate> trainTemplates) {
        // With no templates, the shared empty instance is returned instead of an empty
        // MacroTrainTemplatesImpl.
        if (trainTemplates.isEmpty()) {
            return EmptyMacroTrainTemplates.getInstance();
        } else {
            MacroTrainTemplatesImpl templates = new MacroTrainTemplatesImpl();
            // Templates are added in the order the base class loaded them; addTrainTemplate
            // decides what happens with duplicates.
            for (MacroTrainTemplate trainTemplate: trainTemplates) {
                templates.addTrainTemplate(trainTemplate);
            }
            return templates ;
        }
    }
}
