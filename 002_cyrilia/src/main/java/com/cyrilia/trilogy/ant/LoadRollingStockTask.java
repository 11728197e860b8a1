/*
 * Loads rolling stock through AbstractLoaderTask, mapping the rolling-stock file and reference
 * attributes onto the base input file and output reference, with Regulations as the XStream
 * context.
 */
package com.cyrilia.trilogy.ant;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurationSupport;
import com.cyrilia.trilogy.regulations.model.Regulations;
import com.cyrilia.trilogy.rollingstock.RollingStock;

import java.io.File;

import org.openide.util.lookup.Lookups;

public class LoadRollingStockTask extends AbstractLoaderTask {
    private String regulationsReference;

    public void setRollingStockFile(File rollingStockFile) {
        super.setInputFile(rollingStockFile);
    }

    public void setRegulationsReference(String regulationsReference) {
        this.regulationsReference = regulationsReference;
    }

    public void setRollingStockReference(String rollingStockReference) {
        this.setOutputReference(rollingStockReference);
    }

    @Override
    protected XStream createXStream() {
        // The regulations reference is read when createXStream runs, so it must already be in the
        // project by then. A reference holding another type fails the cast.
        Regulations regulations = (Regulations) getProject().getReference(regulationsReference);
        return XStreamConfigurationSupport.create(
                Lookups.fixed(regulations),
                getClass().getClassLoader(),
                RollingStock.getMimeTypes());
    }
}
