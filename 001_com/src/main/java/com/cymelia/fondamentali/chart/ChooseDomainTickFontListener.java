package com.cymelia.fondamentali.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the domain axis tick font button of the secondary editor panel to it.
 */
class ChooseDomainTickFontListener
  implements ActionListener
{
  ChooseDomainTickFontListener(SecondaryEditorPanel editorPanel)
  {
    panel = editorPanel;
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
    panel.chooseDomainTickFont(event);
  }

  final SecondaryEditorPanel panel;
}
