/*
 * Routes each action event, unchanged, to chooseBackgroundColor on the SecondaryEditorPanel given
 * at construction; the listener keeps no other state.
 */
package com.cymelia.fondamentali.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelBackgroundPaintListener
  implements ActionListener
{
  PanelBackgroundPaintListener(SecondaryEditorPanel editorPanel)
  {
    panel = editorPanel;
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
    panel.chooseBackgroundColor(event);
  }

  final SecondaryEditorPanel panel;
}
