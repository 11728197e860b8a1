package com.cymelia.fondamentali.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards title-paint button actions to the secondary editor panel, which owns the state.
 */
class PanelTitlePaintListener
  implements ActionListener
{
  PanelTitlePaintListener(SecondaryEditorPanel editorPanel)
  {
    panel = editorPanel;
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
    panel.chooseTitlePaint(event);
  }

  final SecondaryEditorPanel panel;
}
