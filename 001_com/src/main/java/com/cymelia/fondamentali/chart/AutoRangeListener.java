package com.cymelia.fondamentali.chart;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Forwards the range auto-range checkbox button of the secondary editor panel to it.
 */
class AutoRangeListener
  implements ItemListener
{
  AutoRangeListener(SecondaryEditorPanel editorPanel)
  {
    panel = editorPanel;
  }

  @Override
  public void itemStateChanged(ItemEvent event)
  {
    panel.onAutoRangeChanged(event);
  }

  final SecondaryEditorPanel panel;
}
