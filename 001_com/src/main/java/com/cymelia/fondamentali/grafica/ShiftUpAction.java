package com.cymelia.fondamentali.grafica;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Key binding action that tells the panel Shift was released.
 */
class ShiftUpAction extends AbstractAction
{
    final LayerPanel layerPanel;

    ShiftUpAction(LayerPanel editor)
    {
      this.layerPanel = editor;
    }

    /**
     * Only forwards. Handling of the released key lives in LayerPanel.shiftUp.
     */
    public void actionPerformed(ActionEvent e)
    {
      layerPanel.shiftUp();
    }
  }
