/*
 * Routes each action event, unchanged, to chooseTickLabelFont on the SecondaryEditorPanel given at
 * construction; the listener keeps no other state.
 */
package com.cymelia.fondamentali.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelTickLabelFontListener
  implements ActionListener
{
  PanelTickLabelFontListener(SecondaryEditorPanel editorPanel)
  {
    panel = editorPanel;
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
    panel.chooseTickLabelFont(event);
  }

  final SecondaryEditorPanel panel;
}
