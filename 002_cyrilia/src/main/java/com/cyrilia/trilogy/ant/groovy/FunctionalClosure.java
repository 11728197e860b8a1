/*
 * Adapts a java.util.function.Function into a one-argument Groovy closure whose doCall applies it.
 */
package com.cyrilia.trilogy.ant.groovy;

import groovy.lang.Closure;

import java.util.function.Function;

public class FunctionalClosure<T, U> extends Closure<U> {

  private final Function<T, U> fun;

  public FunctionalClosure(Function<T, U> fun) {
    super(null);
    this.fun = fun;
  }

  public U doCall(T in) {
    return fun.apply(in);
  }
}
