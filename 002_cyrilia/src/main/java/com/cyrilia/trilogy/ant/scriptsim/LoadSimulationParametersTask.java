/*
 * Ant loader task whose XStream reads maps written as "param" entries, each with a String "name"
 * and an Object "value". Both setters name the reference that receives the result.
 */
package com.cyrilia.trilogy.ant.scriptsim;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.extended.NamedMapConverter;
import com.cyrilia.trilogy.ant.AbstractLoaderTask;

public class LoadSimulationParametersTask extends AbstractLoaderTask {

    public void setParamsReference(String paramsReference) {
        setOutputReference(paramsReference);
    }

    public void setParams(String paramsReference) {
        setOutputReference(paramsReference);
    }

    @Override
    protected XStream createXStream() {
        XStream xStream = new XStream();
        // This converter matches the one in StoreSimulationParametersTask, so files stored there
        // load back here.
        xStream.registerConverter(new NamedMapConverter(xStream.getMapper(), "param", "name", String.class, "value", Object.class));
        return xStream;
    }
}
