package com.cymelia.fondamentali.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the range axis tick font button of the secondary editor panel to it.
 */
class ChooseRangeTickFontListener
  implements ActionListener
{
  ChooseRangeTickFontListener(SecondaryEditorPanel editorPanel)
  {
    panel = editorPanel;
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
    panel.chooseRangeTickFont(event);
  }

  final SecondaryEditorPanel panel;
}
