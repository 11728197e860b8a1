/*
 * Resolves classes and resources through the parent first and then through a list of extra loaders
 * that is open to additions. ClassLoader.loadClass asks the parent and calls findClass only when
 * the parent fails; findClass then tries each added loader in the order it was added. Resources
 * follow the same order: findResource returns the first hit, and findResources merges every
 * loader's hits. The list is copy-on-write, so a loop already under way keeps the snapshot it
 * started with while loaders are added.
 */
package com.cyrilia.trilogy.ant.classloaders;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Class loader that looks in its parent first and then, in the order they were added, in further
 * class loaders (e.g. those of the modules a script needs).
 */
public class ProxyClassLoader extends ClassLoader {

    private final List<ClassLoader> loaders = new CopyOnWriteArrayList<>();

    public ProxyClassLoader(ClassLoader parent) {
        super(parent);
    }

    public void addLoader(ClassLoader loader) {
        // Null and the parent are skipped, since the parent is already asked before findClass
        // runs. Duplicates are skipped, so each loader is asked once.
        if (loader != null && loader != getParent() && !loaders.contains(loader)) {
            loaders.add(loader);
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        for (ClassLoader loader : loaders) {
            try {
                // The added loader delegates to its own parent first, so the class may come from
                // there.
                return loader.loadClass(name);
            } catch (ClassNotFoundException ex) {
                // try the next one
            }
        }
        // Also reached when no loaders have been added.
        throw new ClassNotFoundException(name);
    }

    @Override
    protected URL findResource(String name) {
        for (ClassLoader loader : loaders) {
            URL url = loader.getResource(name);
            if (url != null) {
                return url;
            }
        }
        return null;
    }

    @Override
    protected java.util.Enumeration<URL> findResources(String name) throws IOException {
        // A URL found through several loaders, for example two loaders sharing a parent, is kept
        // once, where it first appeared.
        Set<URL> urls = new LinkedHashSet<>();
        for (ClassLoader loader : loaders) {
            urls.addAll(Collections.list(loader.getResources(name)));
        }
        return Collections.enumeration(new ArrayList<>(urls));
    }

}
