/*
 * Draws one stacked bar of delays in seconds per train. The segments step from the delay reached
 * by 50% of the train's runs up to those reached by 80%, 90% and 95%, so the top of each bar is
 * the 95% delay. Both entry points hand the share map from quote() to the base class. There the
 * map sets both the order of the series and their colours, and updateDatasetAndRenderer rebuilds
 * the chart from listCircolato.
 */
package com.cymelia.circolato;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.interfacciaFile.InterfacciaFile;

import java.awt.Color;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;

import org.jfree.chart.plot.CategoryPlot;

/**
 * Punctuality per train in seconds: for each train, the delay not exceeded by 50%, 80%, 90% and
 * 95% of its runs, stacked so each bar segment is the step to the next share.
 */
public class StatisticheStazionePanelControlloPuntualitaSecondi extends StatisticheStazioneAbstractPanelGraficoPuntualita {

    /** Share of runs (percent) -> colour of its segment. */
    private static TreeMap<Integer, Color> quote() {
        // The keys are percentages, and their ascending TreeMap order is the order in which the
        // segments are stacked.
        TreeMap<Integer, Color> quote = new TreeMap<>();
        quote.put(50, Color.GREEN.darker());
        quote.put(80, Color.YELLOW.darker());
        quote.put(90, Color.ORANGE);
        quote.put(95, Color.RED.darker());
        return quote;
    }

    public void initialize(TrenoBase trenoBase, InterfacciaOrario interfacciaOrario, InterfacciaFile interfacciaFile, ResourceBundle testi,
            List<DatoStatisticaStazione> listCircolato, String title, String dowSubtitle, String plannedDateSubtitle,
            String datesSubtitle, String trainsListSubtitle) {
        initialize(interfacciaOrario, interfacciaFile, testi, listCircolato, quote(), title, dowSubtitle, plannedDateSubtitle,
                datesSubtitle, trainsListSubtitle);
    }

    void updateData(List<DatoStatisticaStazione> listCircolato, String title, String dowSubtitle, String plannedDateSubtitle,
            String datesSubtitle, String trainsListSubtitle) {
        updateData(listCircolato, quote(), title, dowSubtitle, plannedDateSubtitle, datesSubtitle, trainsListSubtitle);
    }

    @Override
    protected void updateDatasetAndRenderer() {
        CategoryPlot plot = (CategoryPlot) jfreechart.getPlot();
        // Unlike the percentage chart, the height of each bar depends on the delays, so the axis
        // ranges automatically and takes its label from the resource bundle testi.
        plot.getRangeAxis().setAutoRange(true);
        plot.getRangeAxis().setLabel(testi.getString("StatisticheStazionePanelGrafico.yAxis"));
        dataset.clear();
        if (listCircolato == null) {
            return;
        }
        for (DatoStatisticaStazione d : listCircolato) {
            String trainNumber = interfacciaFile != null ? interfacciaFile.getNumeroTreno(d.getIdTreno())
                    : interfacciaOrario.getTreni().getNumeroTreno(d.getIdTreno());
            int precedente = 0;
            for (Integer quota : mapSoglie.keySet()) {
                // The key is turned from a percentage into a 0..1 share. Each segment is the delay
                // at this share less the delay at the previous one. Example: 60 s at 50% and 150 s
                // at 80% stack 60 and then 90.
                int ritardo = d.getRitardoFinoAPercentuale(quota / 100.0);
                dataset.addValue(ritardo - precedente, quota + "%", trainNumber);
                precedente = ritardo;
            }
        }
        // The colours follow the order of the shares, matching the order in which the series were
        // first added above.
        int serie = 0;
        for (Map.Entry<Integer, Color> quota : mapSoglie.entrySet()) {
            plot.getRenderer().setSeriesPaint(serie++, quota.getValue());
        }
    }
}
