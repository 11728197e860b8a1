package com.cymelia.fondamentali.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the domain axis label font button of the secondary editor panel to it.
 */
class ChooseDomainFontListener
  implements ActionListener
{
  ChooseDomainFontListener(SecondaryEditorPanel editorPanel)
  {
    panel = editorPanel;
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
    panel.chooseDomainFont(event);
  }

  final SecondaryEditorPanel panel;
}
