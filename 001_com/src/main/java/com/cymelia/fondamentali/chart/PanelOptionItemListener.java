package com.cymelia.fondamentali.chart;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Forwards checkbox or option toggles to the secondary editor panel with the ItemEvent intact.
 */
class PanelOptionItemListener
  implements ItemListener
{
  PanelOptionItemListener(SecondaryEditorPanel editorPanel)
  {
    panel = editorPanel;
  }

  @Override
  public void itemStateChanged(ItemEvent event)
  {
    panel.onOptionToggled(event);
  }

  final SecondaryEditorPanel panel;
}
