/*
 * A marker signal with nothing beyond its constructor; the route fetcher evaluator prunes its
 * search where it finds one.
 */
package com.cyrilia.trilogy.micro.model.items.signals;

import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.items.Signal;
import com.cyrilia.trilogy.micro.model.items.Vertex;

public class RouteFetcherStopSignal extends Signal {
   public RouteFetcherStopSignal(final MicroModel model, final Vertex vertex) {
      super(model, vertex);
   }
}
