package com.cymelia.fondamentali.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards title-font button actions to the secondary editor panel, which owns the state.
 */
class PanelTitleFontListener
  implements ActionListener
{
  PanelTitleFontListener(SecondaryEditorPanel editorPanel)
  {
    panel = editorPanel;
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
    panel.chooseTitleFont(event);
  }

  final SecondaryEditorPanel panel;
}
