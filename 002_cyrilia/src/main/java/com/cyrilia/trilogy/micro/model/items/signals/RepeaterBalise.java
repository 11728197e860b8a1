/*
 * A signal with the warning trait aimed at the next movement authority signal. Its related-object
 * traversal adds that next signal, found through the trait's applyToNextSignal, after the base
 * objects.
 */
package com.cyrilia.trilogy.micro.model.items.signals;

import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.items.Signal;
import com.cyrilia.trilogy.micro.model.items.Vertex;

import java.util.function.Consumer;

public class RepeaterBalise extends Signal implements WarningSignalTrait<MovementAuthoritySignal> {
   public RepeaterBalise(final MicroModel model, final Vertex vertex) {
      super(model, vertex);
   }

   @Override
   public Class<MovementAuthoritySignal> getNextSignalClass() {
      return MovementAuthoritySignal.class;
   }

   @Override
   public void applyToRelatedObjects(final Consumer<Object> c) {
      super.applyToRelatedObjects(c);
      applyToNextSignal(c);
   }
}
