/*
 * Loads a macro document through AbstractLoaderTask, mapping the macro file and macro reference
 * attributes onto the base input file and output reference, with Regulations as the
 * deserialization context.
 */
package com.cyrilia.trilogy.ant;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurationSupport;
import com.cyrilia.trilogy.macro.Macro;
import com.cyrilia.trilogy.regulations.model.Regulations;

import java.io.File;

import org.openide.util.lookup.Lookups;

public class LoadMacroTask extends AbstractLoaderTask {
    private String regulationsReference;

    public void setMacroFile(File macroFile) {
        setInputFile(macroFile);
    }

    public void setRegulationsReference(String regulationsReference) {
        this.regulationsReference = regulationsReference;
    }

    public void setMacroReference(String macroReference) {
        setOutputReference(macroReference);
    }

    @Override
    protected XStream createXStream() {
        // The regulations reference is read when createXStream runs, so it must already be in the
        // project by then. A reference of another type fails the cast.
        Regulations regulations = (Regulations) getProject().getReference(regulationsReference);
        return XStreamConfigurationSupport.create(
                Lookups.fixed(regulations),
                getClass().getClassLoader(),
                Macro.getMimeTypes());
    }
}
