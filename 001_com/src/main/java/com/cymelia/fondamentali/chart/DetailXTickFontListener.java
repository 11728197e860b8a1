/*
 * Routes each action event, unchanged, to chooseXTickFont on the ChartPropertiesPanel given at
 * construction; the listener keeps no other state.
 */
package com.cymelia.fondamentali.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DetailXTickFontListener
  implements ActionListener
{
  DetailXTickFontListener(ChartPropertiesPanel panel)
  {
    detail = panel;
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
    detail.chooseXTickFont(event);
  }

  final ChartPropertiesPanel detail;
}
