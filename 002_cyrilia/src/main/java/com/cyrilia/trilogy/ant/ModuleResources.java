/*
 * Supplies Ant with every resource of the configured name found through the class loaders of the
 * enabled modules registered in the default lookup. The search runs lazily on the first iterator
 * or size call and its result is cached, so later changes to the modules or to the name are not
 * seen.
 */
package com.cyrilia.trilogy.ant;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.tools.ant.types.DataType;
import org.apache.tools.ant.types.Resource;
import org.apache.tools.ant.types.ResourceCollection;
import org.apache.tools.ant.types.resources.URLResource;
import org.openide.modules.ModuleInfo;
import org.openide.util.Lookup;

public class ModuleResources extends DataType implements ResourceCollection {

    private String name;
    private Set<Resource> resources;

    public void setName(String name) {
        checkAttributesAllowed();
        this.name = name;
    }

    @Override
    public Iterator<Resource> iterator() {
        if (resources == null) {
            resources = findResources();
        }

        return resources.iterator();
    }

    @Override
    public int size() {
        if (resources == null) {
            resources = findResources();
        }

        return resources.size();
    }

    private Set<Resource> findResources() {
        // A HashSet merges equal URL resources and does not keep module order.
        Set<Resource> foundResources = new HashSet<>();

        for (ModuleInfo module : Lookup.getDefault().lookupAll(ModuleInfo.class)) {
            if (module.isEnabled()) {
                // A module whose class loader throws IOException contributes nothing, and the
                // search continues with the next module.
                try {
                    Enumeration<URL> resourceEnumeration = module.getClassLoader().getResources(name);
                    while (resourceEnumeration.hasMoreElements()) {
                        foundResources.add(new URLResource(resourceEnumeration.nextElement()));
                    }
                } catch (IOException ex) {
                    // Silently ignore. Perhaps should be debug statement
                }
            }
        }

        return foundResources;
    }

    @Override
    public boolean isFilesystemOnly() {
        return false;
    }

}
