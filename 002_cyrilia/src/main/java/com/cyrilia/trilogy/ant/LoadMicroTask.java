/*
 * Loads a micro document through AbstractLoaderTask, mapping the micro file and micro reference
 * onto the base input file and output reference. The XStream context is built from the Macro and
 * Regulations held in two existing project references.
 */
package com.cyrilia.trilogy.ant;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurationSupport;
import com.cyrilia.trilogy.macro.Macro;
import com.cyrilia.trilogy.regulations.model.Regulations;

import java.io.File;

import org.openide.util.lookup.Lookups;

public class LoadMicroTask extends AbstractLoaderTask {
    private String regulationsReference;
    private String macroReference;

    public void setMicroFile(File microFile) {
        setInputFile(microFile);
    }

    public void setRegulationsReference(String regulationsReference) {
        this.regulationsReference = regulationsReference;
    }

    public void setMacroReference(String macroReference) {
        this.macroReference = macroReference;
    }

    public void setMicroReference(String microReference) {
        setOutputReference(microReference);
    }

    @Override
    protected XStream createXStream() {
        Regulations regulations = (Regulations) getProject().getReference(regulationsReference);
        // Both references are read only when createXStream runs, so the macro and regulations
        // loaders must have stored them by then. A reference of the wrong type fails its cast.
        Macro macro = (Macro) getProject().getReference(macroReference);
        return XStreamConfigurationSupport.create(Lookups.fixed(macro, regulations),
                getClass().getClassLoader(),
                new String[]{
                        "text/micro-index+xml",
                        "text/micro+xml",
                        "text/micro-dist+xml",
                        "text/micro-tags+xml",
                });
    }
}
