/*
 * Routes each action event, unchanged, to chooseOutlineColor on the SecondaryEditorPanel given at
 * construction; the listener keeps no other state.
 */
package com.cymelia.fondamentali.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelOutlinePaintListener
  implements ActionListener
{
  PanelOutlinePaintListener(SecondaryEditorPanel editorPanel)
  {
    panel = editorPanel;
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
    panel.chooseOutlineColor(event);
  }

  final SecondaryEditorPanel panel;
}
