/*
 * Common base for the override and reset signals; it adds nothing to Signal beyond its
 * constructor.
 */
package com.cyrilia.trilogy.micro.model.items.signals;

import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.items.Signal;
import com.cyrilia.trilogy.micro.model.items.Vertex;

public class PerformancesSignal extends Signal {
   public PerformancesSignal(final MicroModel model, final Vertex vertex) {
      super(model, vertex);
   }
}
