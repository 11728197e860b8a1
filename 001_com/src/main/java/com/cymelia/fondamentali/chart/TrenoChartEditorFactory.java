/*
 * Builds one ChartEditorPanel when the factory is constructed. Each createEditor call loads the
 * given chart into that same panel and returns it, so every editor from one factory is a single
 * shared object.
 */
package com.cymelia.fondamentali.chart;

import com.cymelia.main.TrenoMain;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.editor.ChartEditor;
import org.jfree.chart.editor.ChartEditorFactory;

public class TrenoChartEditorFactory
  implements ChartEditorFactory
{
  public TrenoChartEditorFactory(TrenoMain trenoMain)
  {
    editor = new ChartEditorPanel(trenoMain);
  }

  @Override
  public ChartEditor createEditor(JFreeChart chart)
  {
    editor.loadChart(chart);
    return editor;
  }

  private ChartEditorPanel editor;
}
