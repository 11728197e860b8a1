package com.cyrilia.trilogy.macro;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.QNameMap;
import com.cyrilia.trilogy.ModelEntityMarshallingStrategy;
import com.cyrilia.trilogy.QNameMapConfigurer;
import com.cyrilia.trilogy.XStreamConfigurer;
import com.cyrilia.trilogy.macro.model.MacroModel;

import javax.xml.namespace.QName;

import org.openide.util.Lookup;

/**
 * Sets up XStream for macro XML. Reading goes through ModelEntityMarshallingStrategy and unknown
 * elements are skipped rather than failing. The element name macro maps to MacroImpl, while the
 * qualified macro element in the macro schema namespace maps to MacroModel.
 */
public class MacroXStreamConfigurer implements XStreamConfigurer, QNameMapConfigurer {

    @Override
    public void configure(XStream xStream, Lookup lookup) {
        xStream.setMarshallingStrategy(new ModelEntityMarshallingStrategy());
        xStream.ignoreUnknownElements();
        xStream.alias("macro", MacroImpl.class);
    }

    @Override
    public void registerQNames(QNameMap qmap, Lookup lookup) {
        qmap.registerMapping(new QName("http://cyrilia.com/schema/1/macro", "macro"), MacroModel.class);
    }
}
