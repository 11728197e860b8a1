/*
 * Draws one stacked bar per train, reaching 100%. Its segments are the shares of the train's runs
 * whose delay falls between consecutive thresholds of 60, 180, 300 and 900 s, plus a last segment
 * for every run beyond that. Both entry points pass the threshold map from soglie() to the base
 * class. updateDatasetAndRenderer rebuilds the dataset from the base-class fields listCircolato
 * and mapSoglie and colours each series.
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
 * Punctuality per train in percent: for each train, the share of runs within 1, 3, 5 and 15
 * minutes of delay and beyond, stacked to 100%.
 */
public class StatisticheStazionePanelControlloPuntualitaPercentuale extends StatisticheStazioneAbstractPanelGraficoPuntualita {

    /** Delay threshold (s) -> colour of the runs up to it; Integer.MAX_VALUE stands for beyond. */
    private static TreeMap<Integer, Color> soglie() {
        // A TreeMap iterates its keys in ascending order. The segment loop relies on that order to
        // take differences between cumulative shares, and the colour loop relies on it to match
        // series with colours.
        TreeMap<Integer, Color> soglie = new TreeMap<>();
        soglie.put(60, Color.GREEN.darker());
        soglie.put(180, Color.YELLOW.darker());
        soglie.put(300, Color.ORANGE);
        soglie.put(900, Color.RED);
        soglie.put(Integer.MAX_VALUE, Color.RED.darker().darker());
        return soglie;
    }

    public void initialize(TrenoBase trenoBase, InterfacciaOrario interfacciaOrario, InterfacciaFile interfacciaFile, ResourceBundle testi,
            List<DatoStatisticaStazione> listCircolato, String title, String dowSubtitle, String plannedDateSubtitle,
            String datesSubtitle, String trainsListSubtitle) {
        initialize(interfacciaOrario, interfacciaFile, testi, listCircolato, soglie(), title, dowSubtitle, plannedDateSubtitle,
                datesSubtitle, trainsListSubtitle);
    }

    void updateData(List<DatoStatisticaStazione> listCircolato, String title, String dowSubtitle, String plannedDateSubtitle,
            String datesSubtitle, String trainsListSubtitle) {
        updateData(listCircolato, soglie(), title, dowSubtitle, plannedDateSubtitle, datesSubtitle, trainsListSubtitle);
    }

    @Override
    protected void updateDatasetAndRenderer() {
        CategoryPlot plot = (CategoryPlot) jfreechart.getPlot();
        // The axis is fixed at 0 to 100 because every bar sums to 100; the dataset is cleared
        // before the null check, so a missing list leaves an empty chart.
        plot.getRangeAxis().setRange(0, 100);
        plot.getRangeAxis().setLabel("%");
        dataset.clear();
        if (listCircolato == null) {
            return;
        }
        for (DatoStatisticaStazione d : listCircolato) {
            String trainNumber = interfacciaFile != null ? interfacciaFile.getNumeroTreno(d.getIdTreno())
                    : interfacciaOrario.getTreni().getNumeroTreno(d.getIdTreno());
            double precedente = 0;
            Integer sogliaPrecedente = null;
            for (Integer soglia : mapSoglie.keySet()) {
                // getPercentileFinoARitardo is used as the cumulative share (0..1) of runs up to
                // soglia, and the open-ended last key takes 1.0 so the stack closes at 100.
                // Example: 0.40 at 60 s and 0.70 at 180 s give segments of 40 and 30.
                double quota = soglia == Integer.MAX_VALUE ? 1.0 : d.getPercentileFinoARitardo(soglia);
                // The open-ended series is named after the threshold before it, giving "> 900 s"
                // with the map from soglie().
                String serie = soglia == Integer.MAX_VALUE ? "> " + sogliaPrecedente + " s" : "\u2264 " + soglia + " s";
                dataset.addValue(100 * (quota - precedente), serie, trainNumber);
                precedente = quota;
                sogliaPrecedente = soglia;
            }
        }
        // Series indexes follow the order in which the series were first added, which is the
        // ascending threshold order, so the n-th colour of mapSoglie paints the n-th series.
        int serie = 0;
        for (Map.Entry<Integer, Color> soglia : mapSoglie.entrySet()) {
            plot.getRenderer().setSeriesPaint(serie++, soglia.getValue());
        }
    }
}
