/*
 * Presents several objects to Groovy as one. Property reads, property writes and method calls are
 * tried on each delegate in constructor order, and the first delegate that handles the name gives
 * the result. Only Groovy's missing-member exceptions move the search on to the next delegate. Any
 * other failure propagates at once, and if every delegate lacks the member, the exception from the
 * last one is thrown.
 */
package com.cyrilia.trilogy.ant.scriptsim.groovy.matrix;

import groovy.lang.GroovyObjectSupport;
import groovy.lang.GroovyRuntimeException;
import groovy.lang.MissingFieldException;
import groovy.lang.MissingMethodException;
import groovy.lang.MissingPropertyException;

import org.codehaus.groovy.runtime.InvokerHelper;

public class MultiDelegate extends GroovyObjectSupport {

    /**
     * Searched front to back, so an earlier delegate hides a same-named member of a later one.
     */
    private final Object[] delegates;

    public MultiDelegate(Object... delegates) {
        this.delegates = delegates;
    }

    @Override
    public void setProperty(String propertyName, Object newValue) {
        GroovyRuntimeException lastException = null;
        for (Object delegate : delegates) {
            try {
                // Delegate to the delegate to set the property
                InvokerHelper.setProperty(delegate, propertyName, newValue);
                // Stop at the first delegate that accepts the write, so later delegates with the
                // same property are left unchanged.
                return;
            } catch (MissingPropertyException | MissingFieldException ex) {
                lastException = ex;
            }
        }
        throw lastException;
    }

    @Override
    public Object getProperty(String propertyName) {
        GroovyRuntimeException lastException = null;
        for (Object delegate : delegates) {
            try {
                // Delegate to the delegate to get the property
                return InvokerHelper.getProperty(delegate, propertyName);
            } catch (MissingPropertyException | MissingFieldException ex) {
                lastException = ex;
            }
        }
        throw lastException;
    }

    @Override
    public Object invokeMethod(String name, Object args) {
        GroovyRuntimeException lastException = null;
        for (Object delegate : delegates) {
            try {
                // Delegate to the delegate to invoke the method
                return InvokerHelper.invokeMethod(delegate, name, args);
            } catch (MissingPropertyException | MissingFieldException | MissingMethodException ex) {
                lastException = ex;
            }
        }
        throw lastException;
    }

}
