package com.cymelia.fondamentali.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the domain axis label colour button of the secondary editor panel to it.
 */
class ChooseDomainColorListener
  implements ActionListener
{
  ChooseDomainColorListener(SecondaryEditorPanel editorPanel)
  {
    panel = editorPanel;
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
panel.chooseDomainColor(event);
  }

  final SecondaryEditorPanel panel;
}
