package com.cymelia.fondamentali.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards label-font button actions to the secondary editor panel, which owns the state.
 */
class PanelLabelFontListener
  implements ActionListener
{
  PanelLabelFontListener(SecondaryEditorPanel editorPanel)
  {
    panel = editorPanel;
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
    panel.chooseLabelFont(event);
  }

  final SecondaryEditorPanel panel;
}
