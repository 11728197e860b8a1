/*
 * Routes each action event, unchanged, to chooseTickLabelPaint on the SecondaryEditorPanel given
 * at construction; the listener keeps no other state.
 */
package com.cymelia.fondamentali.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PanelTickLabelPaintListener
  implements ActionListener
{
  PanelTickLabelPaintListener(SecondaryEditorPanel editorPanel)
  {
    panel = editorPanel;
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
    panel.chooseTickLabelPaint(event);
  }

  final SecondaryEditorPanel panel;
}
