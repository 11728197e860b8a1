package com.cyrilia.trilogy.simulator;

@FunctionalInterface
public interface SimEventsSink extends AutoCloseable {

  /**
   * Posts the simulation event.
   * @param event event to be posted
   */
  public void post(Object event);

  /**
   * Posts the simulation event that carries feedback.
   * @param event event with feedback to be posted
   * @return result of the event after posting
   */
  public default <T> T post(EventWithFeedback<T> event) {
    // The cast selects the plain overload; without it this method would recurse forever.
    post((Object) event);
    // Handlers are expected to set the result synchronously during post.
    return event.getResult();
  }

  @Override
  default void close() {}
}
