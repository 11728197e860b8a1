/*
 * Swing action that passes every event to the escape method of the LayerPanel it was built with.
 */
package com.cymelia.fondamentali.grafica;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class EscapeAction extends AbstractAction
{
    final LayerPanel layerPanel;

    EscapeAction(LayerPanel editor)
    {
      this.layerPanel = editor;
    }

    public void actionPerformed(ActionEvent e)
    {
      layerPanel.escape();
    }
  }
