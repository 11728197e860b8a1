/*
 * Marks a point where performance overrides end and carries no settings of its own. Its
 * related-object traversal walks backward and hands over the signal at the end of each path to a
 * previous override signal, mirroring the forward walk done from the override side.
 */
package com.cyrilia.trilogy.micro.model.items.signals;

import com.cyrilia.trilogy.common.traversal.Path;
import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.items.Edge;
import com.cyrilia.trilogy.micro.model.items.Vertex;

import java.util.function.Consumer;

public class PerformancesResetSignal extends PerformancesSignal {
   public PerformancesResetSignal(final MicroModel model, final Vertex vertex) {
      super(model, vertex);
   }

   @Override
   public void applyToRelatedObjects(final Consumer<Object> c) {
      super.applyToRelatedObjects(c);

      for (final Path<Vertex, Edge> path : getPathsToPreviousSignal(PerformancesOverrideSignal.class)) {
         c.accept(path.endNode().getSignal());
      }
   }
}
