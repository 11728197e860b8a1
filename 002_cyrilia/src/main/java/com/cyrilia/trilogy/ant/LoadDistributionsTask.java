/*
 * Loads a distributions document through the AbstractLoaderTask flow. The distributions file and
 * distributions reference setters feed the base class's input file and output reference, and this
 * class supplies only the XStream setup and a fallback value.
 */
package com.cyrilia.trilogy.ant;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurationSupport;
import com.cyrilia.trilogy.simulation.stochastic.distr.EmptyDistributions;

import java.io.File;

import org.openide.util.Lookup;

public class LoadDistributionsTask extends AbstractLoaderTask {

    public void setDistributionsFile(File distributionsFile) {
        setInputFile(distributionsFile);
    }

    public void setDistributionsReference(String distributionsReference) {
        setOutputReference(distributionsReference);
    }

    @Override
    protected XStream createXStream() {
        // No lookup context is passed, so the reader gets nothing from the project and is set up
        // only for the one distributions MIME type.
        return XStreamConfigurationSupport.create(
                Lookup.EMPTY,
                getClass().getClassLoader(),
                new String[]{"text/distributions+xml"});
    }

    @Override
    protected Object getDefaultValue() {
        return EmptyDistributions.getInstance();
    }
}
