/*
 * A GraphicObject that sits on the same graphic layer as the LocalitaOrarioGrafico given to its
 * constructor.
 */
package com.cymelia.orarioGrafico;

import com.cymelia.fondamentali.grafica.LabelState;
import com.cymelia.fondamentali.grafica.GraphicObject;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.util.Collection;

public class BinarioOrarioGrafico extends GraphicObject {
   /**
    * The layer is read from locOrGr, so locOrGr must be non-null and already hold its layer when
    * this object is built.
    */
   public BinarioOrarioGrafico(final LocalitaOrarioGrafico locOrGr) {
      super(locOrGr.getLayerGrafico());
   }

   @Override
   public void disegna(final Graphics2D graphics, final LabelState labelState) {
      throw new UnsupportedOperationException("Not supported yet.");
   }

   @Override
   public Collection<Shape> getShapeContenitrici() {
      throw new UnsupportedOperationException("Not supported yet.");
   }
   
}
