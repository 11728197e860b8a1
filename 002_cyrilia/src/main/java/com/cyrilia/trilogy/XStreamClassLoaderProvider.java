/*
 * Supplies a ClassLoader on request; with one abstract method it can be a lambda.
 */
package com.cyrilia.trilogy;

@FunctionalInterface
public interface XStreamClassLoaderProvider {

    ClassLoader getClassLoader();
}
