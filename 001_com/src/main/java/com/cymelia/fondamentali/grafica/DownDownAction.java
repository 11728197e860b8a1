/*
 * Swing action that passes every event, whatever its content, to the downDown method of the
 * LayerPanel given at construction.
 */
package com.cymelia.fondamentali.grafica;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class DownDownAction extends AbstractAction
{
    final LayerPanel layerPanel;

    DownDownAction(LayerPanel editor)
    {
      this.layerPanel = editor;
    }

    public void actionPerformed(ActionEvent e)
    {
      layerPanel.downDown();
    }
  }
