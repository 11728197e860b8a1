package com.cymelia.fondamentali.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards grid-paint button actions to the secondary editor panel, which applies the chosen
 * paint.
 */
class ChooseOutlineStrokeListener
  implements ActionListener
{
  ChooseOutlineStrokeListener(SecondaryEditorPanel editorPanel)
  {
    panel = editorPanel;
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
    panel.chooseOutlineStroke(event);
  }

  final SecondaryEditorPanel panel;
}
