package com.cymelia.fondamentali.grafica;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Key binding action that tells the panel Ctrl was pressed.
 */
class CtrlDownAction extends AbstractAction
{
    final LayerPanel layerPanel;

    CtrlDownAction(LayerPanel editor)
    {
      this.layerPanel = editor;
    }

    /**
     * Only forwards. What Ctrl does is decided in LayerPanel.ctrlDown.
     */
    public void actionPerformed(ActionEvent e)
    {
      layerPanel.ctrlDown();
    }
  }
