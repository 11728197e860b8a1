/*
 * Creates SignallingRoutePrototype instances, choosing the factory from a Lookup and falling back
 * to StandardSignallingRoutePrototypeFactory when none is registered. createPrototype resolves a
 * factory with forLookup and passes it the route path and the same lookup. Both built-in
 * prototypes report every optional setting as unset by returning null or false or by throwing.
 * They differ only in where the braking system comes from: the signalling system given directly,
 * or the one reached through the route path.
 */
package com.cyrilia.trilogy.regulations.signalling;

import com.cyrilia.trilogy.regulations.braking.BrakingSystem;

import org.openide.util.Lookup;

public abstract class SignallingRoutePrototypeFactory {
  
  public static SignallingRoutePrototype createPrototype(SignallingRoutePath routePath, Lookup lookup) {
    return forLookup(lookup).doCreatePrototype(routePath, lookup);
  }
  
  public static SignallingRoutePrototype createDefaultPrototype(SignallingSystem signallingSystem) {
    return new DefaultSignallingRoutePrototype(signallingSystem);
  }
  
  public static SignallingRoutePrototypeFactory forLookup(Lookup lookup) {
    // Only the first factory in lookupAll's iteration order is used, because the loop returns at
    // once. A factory registered in the given lookup takes priority over one in the global default
    // lookup.
    for (SignallingRoutePrototypeFactory factory : lookup.lookupAll(SignallingRoutePrototypeFactory.class)) {
      return factory;
    }
    
    for (SignallingRoutePrototypeFactory factory : Lookup.getDefault().lookupAll(SignallingRoutePrototypeFactory.class)) {
      return factory;
    }
    
    // Reached when neither lookup holds a factory. A new instance is created on each such call and
    // is not cached.
    return new StandardSignallingRoutePrototypeFactory();
  }
  
  /**
   * Resolves a factory the same way as forLookup, but consults only the global default lookup.
   */
  public static SignallingRoutePrototypeFactory getDefault() {
    for (SignallingRoutePrototypeFactory factory : Lookup.getDefault().lookupAll(SignallingRoutePrototypeFactory.class)) {
      return factory;
    }
    
    return new StandardSignallingRoutePrototypeFactory();
  }
  
  /**
   * Receives the same lookup that was used to choose the factory.
   */
  protected abstract SignallingRoutePrototype doCreatePrototype(SignallingRoutePath routePath, Lookup lookup);
  
  public static class StandardSignallingRoutePrototypeFactory extends SignallingRoutePrototypeFactory {

    @Override
    public SignallingRoutePrototype doCreatePrototype(SignallingRoutePath routePath, Lookup lookup) {
      // Ignores the lookup; the adapter keeps only the route path.
      return new SignallingRoutePrototypeAdapter(routePath);
    }
  }
  
  /**
   * Prototype built for a signalling system alone, without a route path, and returned by
   * createDefaultPrototype.
   */
  private static class DefaultSignallingRoutePrototype implements SignallingRoutePrototype {
    
    protected final SignallingSystem signallingSystem;
    
    public DefaultSignallingRoutePrototype(SignallingSystem signallingSystem) {
      this.signallingSystem = signallingSystem;
    }

    @Override
    public SignalAspectSequence getProceedAspectSequence() {
      return null;
    }

    @Override
    public Double getProceedAspectSequenceSpeed() {
      return null;
    }

    @Override
    public SignalAspectSequence getApproachAspectSequence() {
      return null;
    }

    @Override
    public boolean isReserveWithNextRoute() {
      return false;
    }

    @Override
    public boolean isRequireNextRoute() {
      return false;
    }

    @Override
    public boolean isMaximumAllowedTrainsetLengthSet() {
      return false;
    }

    @Override
    public double getMaximumAllowedTrainsetLength() {
      // Throws because isMaximumAllowedTrainsetLengthSet is false. Callers must check the matching
      // isXSet method before calling this or any of the other throwing getters below.
      throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public boolean isReservationDepthSet() {
      return false;
    }

    @Override
    public Integer getReservationDepth() {
      throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public Integer getReserveTime() {
      // Unlike the throwing getters, reserve and release times answer null and have no isXSet
      // check.
      return null;
    }

    @Override
    public Integer getReleaseTime() {
      return null;
    }

    @Override
    public boolean isAllowFleeting() {
      return false;
    }

    @Override
    public boolean isApproachZoneSet() {
      return false;
    }

    @Override
    public ApproachZone getApproachZone() {
      throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public boolean isAtpApproachZoneSet() {
      return false;
    }

    @Override
    public AtpApproachZone getAtpApproachZone() {
      throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public boolean isStopPointDistanceSet() {
      return false;
    }

    @Override
    public Double getStopPointDistance() {
      throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public BrakingSystem getBrakingSystem() {
      // Reads the stored signalling system on every call, so a null system gives
      // NullPointerException here.
      return signallingSystem.getDefaultBrakingSystem();
    }
  }
  
  /**
   * Has the same unset settings as DefaultSignallingRoutePrototype but is built around a route
   * path. It is public, so subclasses can override selected settings and inherit the rest.
   */
  public static class SignallingRoutePrototypeAdapter implements SignallingRoutePrototype {

    protected final SignallingRoutePath routePath;

    public SignallingRoutePrototypeAdapter(SignallingRoutePath routePath) {
      this.routePath = routePath;
    }

    @Override
    public SignalAspectSequence getProceedAspectSequence() {
      return null;
    }

    @Override
    public Double getProceedAspectSequenceSpeed() {
      return null;
    }

    @Override
    public SignalAspectSequence getApproachAspectSequence() {
      return null;
    }

    @Override
    public boolean isReserveWithNextRoute() {
      return false;
    }

    @Override
    public boolean isRequireNextRoute() {
      return false;
    }

    @Override
    public boolean isMaximumAllowedTrainsetLengthSet() {
      return false;
    }

    @Override
    public double getMaximumAllowedTrainsetLength() {
      throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public boolean isReservationDepthSet() {
      return false;
    }

    @Override
    public Integer getReservationDepth() {
      throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public Integer getReserveTime() {
      return null;
    }

    @Override
    public Integer getReleaseTime() {
      return null;
    }

    @Override
    public boolean isAllowFleeting() {
      return false;
    }

    @Override
    public boolean isApproachZoneSet() {
      return false;
    }

    @Override
    public ApproachZone getApproachZone() {
      throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public boolean isAtpApproachZoneSet() {
      return false;
    }

    @Override
    public AtpApproachZone getAtpApproachZone() {
      throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public boolean isStopPointDistanceSet() {
      return false;
    }

    @Override
    public Double getStopPointDistance() {
      throw new UnsupportedOperationException("Not supported.");
    }

    @Override
    public BrakingSystem getBrakingSystem() {
      // Looks up the braking system through the route path on each call rather than caching it.
      return routePath.getSignallingSystem().getDefaultBrakingSystem();
    }
  }
}
