package com.cymelia.fondamentali.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards label-paint button actions to the secondary editor panel, which owns the state.
 */
class PanelLabelPaintListener
  implements ActionListener
{
  PanelLabelPaintListener(SecondaryEditorPanel editorPanel)
  {
    panel = editorPanel;
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
panel.chooseLabelPaint(event);
  }

  final SecondaryEditorPanel panel;
}
