/*
 * Fills a category bar chart with the average delay of each train in listCircolato, one bar per
 * train number in the order of that list, all in a single dark red series. It reuses the chart,
 * dataset, texts and lists inherited from the superclass.
 */
package com.cymelia.circolato;

import java.awt.Color;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;

import org.jfree.chart.plot.CategoryPlot;

public class StatisticheStazionePanelGraficoRitardiMediOrdinati extends StatisticheStazioneAbstractPanelGraficoPuntualita  {

    @Override
    protected void updateDatasetAndRenderer() {
        CategoryPlot plot = (CategoryPlot) jfreechart.getPlot();
        plot.getRangeAxis().setAutoRange(true);
        plot.getRangeAxis().setLabel(testi.getString("StatisticheStazionePanelGrafico.yAxis"));  // NOI18N
        // Clearing first drops the bars of an earlier call, so repeated updates don't pile up.
        dataset.clear();
        for (DatoStatisticaStazione d: listCircolato) {
            String trainNumber;
            // The train number comes from the file interface when one is set, otherwise from the
            // timetable's train list.
            if(interfacciaFile!=null){
                trainNumber = interfacciaFile.getNumeroTreno(d.getIdTreno());
            }else{
                trainNumber = interfacciaOrario.getTreni().getNumeroTreno(d.getIdTreno());
            }
            // Every row uses the same series key, so all bars land in series 0, the one coloured
            // below.
            dataset.addValue(d.getRitardoMedio(), testi.getString("StatisticheStazioneGrafico.ritardo"), trainNumber);  // NOI18N 
        }
        // Settings for the single serie:
        plot.getRenderer().setSeriesPaint(0, Color.RED.darker());
    }

    private void initComponents() {

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGap(0, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGap(0, 300, Short.MAX_VALUE)
        );
    }
}
