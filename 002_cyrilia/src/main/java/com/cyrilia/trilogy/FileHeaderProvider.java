/*
 * Supplies a header string, taken from the provider registered in the NetBeans default lookup, or
 * null when none is registered.
 */
package com.cyrilia.trilogy;

import org.openide.util.Lookup;

@FunctionalInterface
public interface FileHeaderProvider {
    
    public String getHeader();
    
    public static FileHeaderProvider getDefault() {
        FileHeaderProvider provider = Lookup.getDefault().lookup(FileHeaderProvider.class);
        if (provider != null) {
            return provider;
        } else {
            return () -> null;
        }
    }
}
