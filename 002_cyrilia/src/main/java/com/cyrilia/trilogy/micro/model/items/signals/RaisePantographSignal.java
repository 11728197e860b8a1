/*
 * A signal whose related-object traversal, after the base objects, also hands over each signal
 * reached by walking back to a previous lower-pantograph signal, which links each raise to its
 * lower.
 */
package com.cyrilia.trilogy.micro.model.items.signals;

import com.cyrilia.trilogy.common.traversal.Path;
import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.items.Edge;
import com.cyrilia.trilogy.micro.model.items.Signal;
import com.cyrilia.trilogy.micro.model.items.Vertex;

import java.util.function.Consumer;

public class RaisePantographSignal extends Signal {
   public RaisePantographSignal(final MicroModel model, final Vertex vertex) {
      super(model, vertex);
   }

   @Override
   public void applyToRelatedObjects(final Consumer<Object> c) {
      super.applyToRelatedObjects(c);

      for (final Path<Vertex, Edge> path : getPathsToPreviousSignal(LowerPantographSignal.class)) {
         c.accept(path.endNode().getSignal());
      }
   }
}
