/*
 * Read-only collection presenting two to four collections as one. Iteration runs through them in
 * argument order using Guava's Iterables.concat.
 */
package com.cyrilia.trilogy.micro.model;

import com.google.common.collect.Iterables;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

public class UnionCollection<T> extends AbstractCollection<T>
{
    private final Iterable<T> iterable;
    /**
     * Fixed at construction. If an underlying collection later grows or shrinks, size() no longer
     * matches the number of iterated elements. Duplicates across inputs are kept, so {1, 2} and
     * {2} give size 3.
     */
    private final int size;

    public UnionCollection(Collection<? extends T> a, Collection<? extends T> b)
    {
        this.size = a.size() + b.size();
        this.iterable = Iterables.concat(a, b);
    }

    public UnionCollection(Collection<? extends T> a, Collection<? extends T> b, Collection<? extends T> c)
    {
        this.size = a.size() + b.size() + c.size();
        this.iterable = Iterables.concat(a, b, c);
    }

    public UnionCollection(Collection<? extends T> a, Collection<? extends T> b, Collection<? extends T> c, Collection<? extends T> d)
    {
        this.size = a.size() + b.size() + c.size() + d.size();
        this.iterable = Iterables.concat(a, b, c, d);
    }

    @Override
    public Iterator<T> iterator()
    {
        return iterable.iterator();
    }

    @Override
    public int size()
    {
        return size;
    }
}
