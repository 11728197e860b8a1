/*
 * Wraps a mutable set of integers, either a new empty HashSet or one the caller supplies, which
 * add and addAll change in place.
 */
package com.cymelia.fondamentali.circulation;

import java.util.HashSet;
import java.util.Set;

class IntegerSetWrapper {

    private Set<Integer> values;

    protected IntegerSetWrapper() {

        values = new HashSet<Integer>();
    }

    protected IntegerSetWrapper( Set<Integer> values ) {

        // The given set is kept by reference, so additions also change the caller's set.
        this.values = values;
    }

    protected Set<Integer> getValues()
    {
        return values;
    }

    protected void add( Integer value ) {

        values.add( value ) ;
    }

    protected void addAll( Set<Integer> other )
    {
        values.addAll( other );
    }
}
