package com.cymelia.circolato.evoluzione;

import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiCorridoioArco;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiTipoCodice;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import org.jfree.chart.axis.AxisState;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTick;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.TextAnchor;

/**
 * Number axis whose ticks are location codes placed at cumulative corridor distance, not evenly
 * spaced numbers.
 */
class EvoluzioneRitardi$CorridorAxis extends NumberAxis {

    private final Deque<DatiCorridoioArco> archi;
    final double startDistance;
    final double endDistance;
    final EvoluzioneRitardi evoluzioneRitardi;

    public EvoluzioneRitardi$CorridorAxis(final EvoluzioneRitardi evoluzioneRitardi, final Deque<DatiCorridoioArco> archi,
                                          final double startDistance, final double endDistance) {
        this.evoluzioneRitardi = evoluzioneRitardi;
        this.archi = archi;
        this.startDistance = startDistance;
        this.endDistance = endDistance;
    }

    @Override
    public List refreshTicks(final Graphics2D g2, final AxisState state, final Rectangle2D dataArea,
                             final RectangleEdge edge) {
        // The combo box must have a selection, and archi must be non-empty; otherwise this throws
        // NullPointerException or NoSuchElementException.
        final DatiTipoCodice datiTipoCodice = (DatiTipoCodice) evoluzioneRitardi.tipiCodiceComboBoxModel.getSelectedItem();
        final int idTipoCodice = datiTipoCodice.idTipoCodice;
        final List list = new ArrayList();
        double distanzaTotale = 0.0;
        final Map<Integer, DatiArco> mapArchi = evoluzioneRitardi.interfacciaOrario.getInfrastruttura().getArchi();
        final DatiArco primoArco = mapArchi.get(archi.getFirst().idArco);
        // A location with no description for the chosen code type gets a null label.
        final String codiceLocalita = ((DatiLocalita) evoluzioneRitardi.interfacciaOrario.getInfrastruttura().getLocalita().get(primoArco.idLocalitaProvenienza)).mappaDescrizioni.get(idTipoCodice);
        if (evoluzioneRitardi.localitaVisualizzate.contains(primoArco.idLocalitaProvenienza)) {
            // The origin tick is fixed at 0 and, unlike later ticks, is not shifted by
            // startDistance.
            list.add(new NumberTick(0, codiceLocalita, TextAnchor.CENTER_LEFT, TextAnchor.CENTER_LEFT, getLabelAngle()));
        }
        for (final DatiCorridoioArco arco : archi) {
            final DatiArco arcoEffettivo = mapArchi.get(arco.idArco);
            final String et = ((DatiLocalita) evoluzioneRitardi.interfacciaOrario.getInfrastruttura().getLocalita().get(arcoEffettivo.idLocalitaDestinazione)).mappaDescrizioni.get(idTipoCodice);
            // Arc lengths are divided by 1000 to match the axis unit. For example, arcs of 1500
            // and 2500 with startDistance 1000 give ticks at 0.5 and 3.0.
            distanzaTotale += ((double) arcoEffettivo.lunghezza) / 1000;
            // Only locations in localitaVisualizzate get a tick, but hidden ones still add their
            // arc length to the distance.
            if (evoluzioneRitardi.localitaVisualizzate.contains(arcoEffettivo.idLocalitaDestinazione)) {
                list.add(new NumberTick(distanzaTotale - startDistance / 1000, et, TextAnchor.CENTER_LEFT,
                        TextAnchor.CENTER_LEFT, getLabelAngle()));
            }
        }
        return list;
    }

}
