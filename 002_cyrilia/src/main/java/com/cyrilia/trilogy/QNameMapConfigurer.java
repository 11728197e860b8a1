/*
 * Callback that adds QName entries to an XStream QNameMap, with a Lookup at hand.
 */
package com.cyrilia.trilogy;

import com.thoughtworks.xstream.io.xml.QNameMap;

import org.openide.util.Lookup;

public interface QNameMapConfigurer {
    void registerQNames(QNameMap qNameMap, Lookup lookup);
}
