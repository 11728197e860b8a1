/*
 * Routes every item-state change to onSeriesSelected on the ChartEditorPanel given at
 * construction, without filtering selection events from deselection events.
 */
package com.cymelia.fondamentali.chart;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ChartEditorSeriesItemListener
  implements ItemListener
{
  ChartEditorSeriesItemListener(ChartEditorPanel editorPanel)
  {
    editor = editorPanel;
  }

  @Override
  public void itemStateChanged(ItemEvent event)
  {
    editor.onSeriesSelected(event);
  }

  final ChartEditorPanel editor;
}
