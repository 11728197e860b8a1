/*
 * Ant task that takes a parameter map from a reference and keeps only values that can be written
 * as plain text. It stores them in the same "param" XStream layout that the loader reads. Both
 * setters name the input reference.
 */
package com.cyrilia.trilogy.ant.scriptsim;

import com.google.common.primitives.Primitives;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.extended.NamedMapConverter;
import com.cyrilia.trilogy.ant.AbstractStoreReferenceTask;

import groovy.lang.GString;

import java.util.LinkedHashMap;
import java.util.Map;

public class StoreSimulationParametersTask extends AbstractStoreReferenceTask<Map<String, Object>> {

    public void setParamsReference(String paramsReference) {
        setInputReference(paramsReference);
    }

    public void setParams(String paramsReference) {
        setInputReference(paramsReference);
    }

    @Override
    protected Object transform(Map<String, Object> in) {
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> entry : in.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value == null) {
                continue;
            }
            Class valueType = value.getClass();
            if (value instanceof String || Primitives.isWrapperType(valueType)) {
                out.put(key, value);
            } else if (value instanceof GString) {
                out.put(key, value.toString());
            }
        }
        return out;
    }

    @Override
    protected Object getDefaultObject() {
        return new LinkedHashMap<String, Object>();
    }

    @Override
    protected XStream createXStream() {
        XStream xStream = new XStream();
        xStream.registerConverter(new NamedMapConverter(xStream.getMapper(), "param", "name", String.class, "value", Object.class));
        return xStream;
    }

}
