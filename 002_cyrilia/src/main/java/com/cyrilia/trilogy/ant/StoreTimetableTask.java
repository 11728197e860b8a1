/*
 * Stores a timetable held under a project reference into a file, using an XStream setup for the
 * timetable MIME types. That setup receives the referenced macro, regulations and rolling stock in
 * one fixed lookup, so those three references must name objects of these types before the XStream
 * is created. The timetable and file setters forward to the base class input reference and output
 * file.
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

public class StoreTimetableTask extends AbstractStoreReferenceTask<Timetable> {

    private String regulationsReference;
    private String macroReference;
    private String rollingStockReference;

    public void setTimetableReference(String timetableReference) {
        super.setInputReference(timetableReference);
    }

    public void setTimetableFile(File timetableFile) {
        super.setOutputFile(timetableFile);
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

    @Override
    protected XStream createXStream() {
        // Each reference is cast directly, so a wrong type fails here with ClassCastException and
        // not later during serialization.
        Regulations regulations = (Regulations) getProject().getReference(regulationsReference);
        RollingStock trainsets = (RollingStock) getProject().getReference(rollingStockReference);
        Macro macro = (Macro) getProject().getReference(macroReference);
        
        return XStreamConfigurationSupport.create(Lookups.fixed(macro, regulations, trainsets),
                getClass().getClassLoader(), Timetable.getMimeTypes());
    }

}
