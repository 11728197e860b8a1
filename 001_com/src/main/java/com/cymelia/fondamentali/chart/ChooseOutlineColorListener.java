package com.cymelia.fondamentali.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the outline colour button of the secondary editor panel to it.
 */
class ChooseOutlineColorListener
  implements ActionListener
{
  ChooseOutlineColorListener(SecondaryEditorPanel editorPanel)
  {
    panel = editorPanel;
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
    panel.chooseOutlineColor(event);
  }

  final SecondaryEditorPanel panel;
}
