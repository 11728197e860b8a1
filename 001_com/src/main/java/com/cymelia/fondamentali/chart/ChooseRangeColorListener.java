package com.cymelia.fondamentali.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the range axis label colour button of the secondary editor panel to it.
 */
class ChooseRangeColorListener
  implements ActionListener
{
  ChooseRangeColorListener(SecondaryEditorPanel editorPanel)
  {
    panel = editorPanel;
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
    panel.chooseRangeColor(event);
  }

  final SecondaryEditorPanel panel;
}
