package com.cyrilia.trilogy.simulator;

/**
 * {@code SimEntity} represents general entity subject to the simulation.
 *
 */
public interface SimEntity {

  /**
   * Checks if given object matches this entity.
   * @param someEntity object to be checked
   * @return {@code true} if the supplied object matches this entity. The default implementation
   * calls {@code this.equals(someEntity)}.
   */
  default boolean matches(Object someEntity) {
    // Subclasses that identify entities by reference or key override this.
    return this.equals(someEntity);
  }

  /**
   * Called when simulation for this entity is started. Should be used for an internal initialization of
   * the entity, before other components can interact with it.
   */
  default void initialize() {}
}
