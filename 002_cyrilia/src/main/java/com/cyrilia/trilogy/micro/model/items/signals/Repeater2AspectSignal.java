/*
 * A concrete repeater whose only addition is reporting the two-aspect repeater type; its second
 * constructor builds from an existing movement authority signal through the base constructor.
 */
package com.cyrilia.trilogy.micro.model.items.signals;

import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.items.Vertex;
import com.cyrilia.trilogy.regulations.signalling.SignalType;

public class Repeater2AspectSignal extends RepeaterSignal {
   public Repeater2AspectSignal(final MicroModel model, final Vertex vertex) {
      super(model, vertex);
   }

   public Repeater2AspectSignal(final MovementAuthoritySignal o) {
      super(o);
   }

   @Override
   public SignalType getType() {
      return SignalType.REPEATER_2_ASPECT;
   }
}
