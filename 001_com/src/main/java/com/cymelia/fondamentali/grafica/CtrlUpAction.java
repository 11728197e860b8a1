/*
 * Swing action that passes every event, whatever its content, to the ctrlUp method of the
 * LayerPanel given at construction.
 */
package com.cymelia.fondamentali.grafica;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CtrlUpAction extends AbstractAction
{
    final LayerPanel layerPanel;

    CtrlUpAction(LayerPanel editor)
    {
      this.layerPanel = editor;
    }

    public void actionPerformed(ActionEvent e)
    {
      layerPanel.ctrlUp();
    }
  }
