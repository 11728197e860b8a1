/*
 * Routes each action event, unchanged, to chooseTitleColor on the ChartEditorPanel given at
 * construction; the listener keeps no other state.
 */
package com.cymelia.fondamentali.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ChartEditorTitleColorListener
  implements ActionListener
{
  ChartEditorTitleColorListener(ChartEditorPanel editorPanel)
  {
    editor = editorPanel;
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
    editor.chooseTitleColor(event);
  }

  final ChartEditorPanel editor;
}
