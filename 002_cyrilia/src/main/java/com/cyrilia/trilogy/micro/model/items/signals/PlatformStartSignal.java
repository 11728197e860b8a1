/*
 * A signal type that adds nothing to Signal beyond a constructor taking the model and vertex.
 */
package com.cyrilia.trilogy.micro.model.items.signals;

import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.items.Signal;
import com.cyrilia.trilogy.micro.model.items.Vertex;

public class PlatformStartSignal extends Signal {
   public PlatformStartSignal(final MicroModel model, final Vertex vertex) {
      super(model, vertex);
   }
}
