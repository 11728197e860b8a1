/*
 * Base for repeater signals. A repeater always reports distant info, a repeated next aspect,
 * automatic control and the repeater function, and it looks ahead to the next main signal through
 * the warning trait. It starts no routes of its own and reports only the routes passing its
 * vertex. Several of these methods are final, so subtypes mainly supply the signal type.
 */
package com.cyrilia.trilogy.micro.model.items.signals;

import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.items.Vertex;
import com.cyrilia.trilogy.regulations.signalling.SignalAspectSequence;
import com.cyrilia.trilogy.regulations.signalling.SignalControl;
import com.cyrilia.trilogy.regulations.signalling.SignalFunction;

import java.util.Collections;
import java.util.function.Consumer;

public abstract class RepeaterSignal extends MovementAuthoritySignal implements WarningSignalTrait<MainSignal> {
   public RepeaterSignal(final MicroModel model, final Vertex vertex) {
      super(model, vertex);
   }

   public RepeaterSignal(final MovementAuthoritySignal o) {
      super(o);
   }

   @Override
   public final boolean hasDistantInfo() {
      return true;
   }

   @Override
   public boolean isRepeatNextSignalAspect() {
      return true;
   }

   @Override
   public boolean isInnerSignal() {
      return false;
   }

   @Override
   public final SignalFunction getFunction() {
      return SignalFunction.REPEATER;
   }

   @Override
   public final SignalControl getControl() {
      return SignalControl.AUTOMATIC;
   }

   @Override
   public final SignalAspectSequence getStopAspectSequence() {
      // A repeater has no stop aspect, so a caller that asks for one gets an exception instead of
      // a sequence.
      throw new UnsupportedOperationException("STOP aspect not available");
   }

   @Override
   public final void applyToRelatedObjects(final Consumer<Object> c) {
      super.applyToRelatedObjects(c);
      applyToNextSignal(c);
   }

   @Override
   public final Class<MainSignal> getNextSignalClass() {
      return MainSignal.class;
   }

   @Override
   public Iterable<MicroRoute> doFindOutgoingMicroRoutes() {
      return Collections.emptySet();
   }

   @Override
   public Iterable<MicroRoute> doFindPassingMicroRoutes() {
      return vertex.findPassingRoutes();
   }
}
