package com.cymelia.fondamentali.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the X axis label font button to the chart properties panel.
 */
class DetailXFontListener
  implements ActionListener
{
  DetailXFontListener(ChartPropertiesPanel panel)
  {
    detail = panel;
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
    detail.chooseXFont(event);
  }

  final ChartPropertiesPanel detail;
}
