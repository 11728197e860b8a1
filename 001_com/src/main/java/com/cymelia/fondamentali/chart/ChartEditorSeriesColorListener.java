/*
 * Routes each action event, unchanged, to chooseSeriesColor on the ChartEditorPanel given at
 * construction; the listener keeps no other state.
 */
package com.cymelia.fondamentali.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ChartEditorSeriesColorListener
  implements ActionListener
{
  ChartEditorSeriesColorListener(ChartEditorPanel editorPanel)
  {
    editor = editorPanel;
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
    editor.chooseSeriesColor(event);
  }

  final ChartEditorPanel editor;
}
