package com.cymelia.fondamentali.grafica;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Key binding action that tells the panel the right arrow was pressed.
 */
class RightDownAction extends AbstractAction
{
    final LayerPanel layerPanel;

    RightDownAction(LayerPanel editor)
    {
      this.layerPanel = editor;
    }

    /**
     * Only forwards. What the pressed key does is decided in LayerPanel.rightDown.
     */
    public void actionPerformed(ActionEvent e)
    {
      layerPanel.rightDown();
    }
  }
