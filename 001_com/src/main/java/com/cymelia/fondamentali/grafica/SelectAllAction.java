package com.cymelia.fondamentali.grafica;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Key binding action that tells the panel Ctrl+A was released, to select everything.
 */
class SelectAllAction extends AbstractAction
{
    final LayerPanel layerPanel;

    SelectAllAction(LayerPanel editor)
    {
      this.layerPanel = editor;
    }

    /**
     * Only forwards. What gets selected is decided by LayerPanel.selectAll.
     */
    public void actionPerformed(ActionEvent e)
    {
      layerPanel.selectAll();
    }
  }
