package com.cymelia.fondamentali.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the X axis label colour button to the chart properties panel.
 */
class DetailXColorListener
  implements ActionListener
{
  DetailXColorListener(ChartPropertiesPanel panel)
  {
    detail = panel;
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
    detail.chooseXColor(event);
  }

  final ChartPropertiesPanel detail;
}
