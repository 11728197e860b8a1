/*
 * Loads regulations through AbstractLoaderTask, mapping the regulations file and regulations
 * reference attributes onto the base input file and output reference.
 */
package com.cyrilia.trilogy.ant;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurationSupport;
import com.cyrilia.trilogy.regulations.model.Regulations;

import java.io.File;

import org.openide.util.Lookup;

public class LoadRegulationsTask extends AbstractLoaderTask {
    public void setRegulationsFile(File regulationsFile) {
        setInputFile(regulationsFile);
    }

    public void setRegulationsReference(String regulationsReference) {
        setOutputReference(regulationsReference);
    }

    @Override
    protected XStream createXStream() {
        // An empty lookup is passed because regulations depend on no other loaded object, while
        // several other loaders take them as their context.
        return XStreamConfigurationSupport.create(Lookup.EMPTY, getClass().getClassLoader(), Regulations.getMimeTypes());
    }
}
