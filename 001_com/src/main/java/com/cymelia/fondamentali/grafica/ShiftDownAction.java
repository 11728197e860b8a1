package com.cymelia.fondamentali.grafica;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Key binding action that tells the panel Shift was pressed.
 */
class ShiftDownAction extends AbstractAction
{
    final LayerPanel layerPanel;

    ShiftDownAction(LayerPanel editor)
    {
      this.layerPanel = editor;
    }

    /**
     * Only forwards. What Shift does is decided in LayerPanel.shiftDown.
     */
    public void actionPerformed(ActionEvent e)
    {
      layerPanel.shiftDown();
    }
  }
