package com.cymelia.fondamentali.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the range axis label font button of the secondary editor panel to it.
 */
class ChooseRangeFontListener
  implements ActionListener
{
  ChooseRangeFontListener(SecondaryEditorPanel editorPanel)
  {
    panel = editorPanel;
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
    panel.chooseRangeFont(event);
  }

  final SecondaryEditorPanel panel;
}
