/*
 * Stores rolling stock held under a project reference into a file, using an XStream setup for the
 * rolling-stock MIME types. The referenced regulations are supplied to that setup through a fixed
 * lookup. The renamed setters forward to the base class input reference and output file, so build
 * files can use rolling-stock attribute names.
 */
package com.cyrilia.trilogy.ant;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurationSupport;
import com.cyrilia.trilogy.regulations.model.Regulations;
import com.cyrilia.trilogy.rollingstock.RollingStock;

import java.io.File;

import org.openide.util.lookup.Lookups;

public class StoreRollingStockTask extends AbstractStoreReferenceTask {

    private String regulationsReference;

    public void setRollingStockReference(String rollingStockReference) {
        super.setInputReference(rollingStockReference);
    }

    public void setRollingStockFile(File rollingStockFile) {
        super.setOutputFile(rollingStockFile);
    }

    public void setRegulationsReference(String regulationsReference) {
        this.regulationsReference = regulationsReference;
    }

    @Override
    protected XStream createXStream() {
        // Regulations are read only when the XStream is created, so the reference must exist in
        // the project by then.
        Regulations regulations = (Regulations) getProject().getReference(regulationsReference);
        return XStreamConfigurationSupport.create(Lookups.fixed(regulations),
                getClass().getClassLoader(), RollingStock.getMimeTypes());
    }

}
