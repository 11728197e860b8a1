/*
 * Swing action that passes every event to the delete method of the LayerPanel it was built with.
 */
package com.cymelia.fondamentali.grafica;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class DeleteAction extends AbstractAction
{
    final LayerPanel layerPanel;

    DeleteAction(LayerPanel editor)
    {
      this.layerPanel = editor;
    }

    public void actionPerformed(ActionEvent e)
    {
      layerPanel.delete();
    }
  }
