/*
 * Adapts the generic file loader to timetables. The timetable file and output reference are passed
 * on to AbstractLoaderTask, and createXStream builds a deserializer that sees the macro,
 * regulations and rolling stock held in project references.
 */
package com.cyrilia.trilogy.ant;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurationSupport;
import com.cyrilia.trilogy.macro.Macro;
import com.cyrilia.trilogy.regulations.model.Regulations;
import com.cyrilia.trilogy.rollingstock.RollingStock;
import com.cyrilia.trilogy.timetable.Timetable;

import java.io.File;

import org.openide.util.lookup.Lookups;

public class LoadTimetableTask extends AbstractLoaderTask {

    private String regulationsReference;
    private String macroReference;
    private String rollingStockReference;

    /**
     * Stores the file as the base loader's input, which the base class reads.
     */
    public void setTimetableFile(File timetableFile) {
        super.setInputFile(timetableFile);
    }

    public void setRegulationsReference(String regulationsReference) {
        this.regulationsReference = regulationsReference;
    }

    public void setMacroReference(String macroReference) {
        this.macroReference = macroReference;
    }

    public void setRollingStockReference(String rollingStockReference) {
        this.rollingStockReference = rollingStockReference;
    }

    /**
     * The loaded timetable is registered by the base class under this name.
     */
    public void setTimetableReference(String timetableReference) {
        super.setOutputReference(timetableReference);
    }

    @Override
    protected XStream createXStream() {
        // The references are resolved when the XStream is created, so earlier tasks must already
        // have registered all three by then.
        Regulations regulations = (Regulations) getProject().getReference(this.regulationsReference);
        RollingStock rollingStock = (RollingStock) getProject().getReference(this.rollingStockReference);
        Macro macro = (Macro) getProject().getReference(this.macroReference);
        return XStreamConfigurationSupport.create(
                Lookups.fixed(macro, regulations, rollingStock),
                this.getClass().getClassLoader(),
                Timetable.getMimeTypes());
    }
}
