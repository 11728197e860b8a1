package com.cymelia.fondamentali.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the background colour button of the secondary editor panel to it.
 */
class ChooseBackgroundColorListener
  implements ActionListener
{
  ChooseBackgroundColorListener(SecondaryEditorPanel editorPanel)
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
