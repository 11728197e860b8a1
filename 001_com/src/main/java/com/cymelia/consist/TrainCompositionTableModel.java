/*
 * Shows a set of trains as a read-only four-column table: train number, departure time at the
 * first route entry, composition changes, and vehicles. setTrains stores the set and rebuilds
 * three pieces of shared state: a number-to-train map, a case-insensitively sorted list of numbers
 * that fixes row order, and a per-train list of composition changes. Columns 0 and 2 read only
 * that cached state. Columns 1 and 3 query the timetable on every call, so they can reflect edits
 * made after the last setTrains.
 */
package com.cymelia.consist;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.format.HourMinuteFormat;
import com.cymelia.format.TimeFormat;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiCambioComposizioneTreno;
import com.cymelia.strutture.IDatiRotabiliTreno;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringJoiner;

import javax.swing.table.AbstractTableModel;

// ---------------------------------------------------------------------------
// TrainCompositionTableModel — composizioni dei treni della famiglia
// ---------------------------------------------------------------------------
class TrainCompositionTableModel extends AbstractTableModel {

    private final ResourceBundle testi;
    private final InterfacciaOrario interfacciaOrario;
    private final IDatiTipoCodice tipoCodice;
    private Set<TrenoRiferimento> treniFamiglia;
    /**
     * Keyed by train number, so two trains that share a number collapse into one entry. The later
     * one in set iteration wins, and a single row then stands for both.
     */
    private final Map<String, TrenoRiferimento> mapTreni;
    private final LinkedList<String> numeriTreni;
    private final Map<TrenoRiferimento, List<IDatiCambioComposizioneTreno>> mapComposizioni;
    /**
     * Used for column 1, so a departure time shows with seconds, for example 08:05:30.
     */
    private final TimeFormat oraMinutiSecondiParser = new HourMinuteFormat("HH:mm:ss");

    public TrainCompositionTableModel(InterfacciaOrario interfaccia, ResourceBundle testi, IDatiTipoCodice tipoCodice) {
        this.interfacciaOrario = interfaccia;
        this.testi = testi;
        this.tipoCodice = tipoCodice;
        this.mapTreni = new HashMap<>();
        this.mapComposizioni = new HashMap<>();
        this.numeriTreni = new LinkedList<>();
    }

    public void setTrains(Set<TrenoRiferimento> trains) {
        this.treniFamiglia = trains;
        rebuildRows();
    }

    private void rebuildRows() {
        mapComposizioni.clear();
        mapTreni.clear();
        numeriTreni.clear();
        if (this.treniFamiglia == null) {
            return;
        }
        for (TrenoRiferimento train : this.treniFamiglia) {
            mapTreni.put(interfacciaOrario.getTrains().getNumeroTreno(train), train);
            List<IDatiCambioComposizioneTreno> composizioni =
                interfacciaOrario.getTrains().getCompositionChanges(train, false);
            // Only trains with a non-empty change list enter mapComposizioni, which is what makes
            // column 2 show a dash for every other train.
            if (composizioni != null && !composizioni.isEmpty()) {
                mapComposizioni.put(train, composizioni);
            }
        }
        // le righe sono i numeri dei treni in ordine alfabetico senza distinzione di maiuscole
        numeriTreni.addAll(mapTreni.keySet());
        Collections.sort(numeriTreni, String.CASE_INSENSITIVE_ORDER);
        fireTableDataChanged();
    }

    @Override
    public int getRowCount() {
        return numeriTreni.size();
    }

    @Override
    public int getColumnCount() {
        return 4;
    }

    /**
     * Returns the train whose number sits at this position of the sorted list; an out-of-range row
     * throws from the list lookup.
     */
    public TrenoRiferimento getTrainAt(int rowIndex) {
        String trainNumber = numeriTreni.get(rowIndex);
        return mapTreni.get(trainNumber);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        String trainNumber = numeriTreni.get(rowIndex);
        if (columnIndex == 0) {
            return trainNumber;
        }
        TrenoRiferimento train = mapTreni.get(trainNumber);
        if (columnIndex == 1) {
            try {
                List<?> lista =
                    this.interfacciaOrario.getTrains().getTrainRoute(train);
                // Departure is taken from the first route entry; an empty route or an entry of
                // another type lands in the catch and shows a dash.
                DatiPercorsoLocalita dpl = (DatiPercorsoLocalita) lista.get(0);
                return oraMinutiSecondiParser.format(dpl.oraPartenza);
            } catch (Exception e) {
                return "-";
            }
        } else if (columnIndex == 2) {
            // No cached list means no changes. A single change shows bare, and several are joined
            // inside angle brackets, so changes A and B give <A, B>.
            List<IDatiCambioComposizioneTreno> composizioni = mapComposizioni.get(train);
            if (composizioni == null) {
                return "-";
            } else if (composizioni.size() == 1) {
                return describeComposition(composizioni.get(0));
            }
            StringJoiner sj = new StringJoiner(", ", "<", ">");
            for (IDatiCambioComposizioneTreno cct : composizioni) {
                sj.add(describeComposition(cct));
            }
            return sj.toString();
        } else if (columnIndex == 3) {
            String rotabili = "";
            for (IDatiRotabiliTreno rotabileTreno :
                    interfacciaOrario.getTrains().getComposizioneTreno(train, 1).getRotabili()) {
                if (!rotabili.isEmpty()) {
                    rotabili += "+";
                }
                rotabili += rotabileTreno.getRotabile().getDescrizione();
            }
            if (rotabili.isEmpty()) {
                rotabili = "-";
            }
            return rotabili;
        }
        // Reached only for a column index outside 0 to 3.
        return "error";
    }

    @Override
    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return testi.getString("ComposizioniTreniTableModel.corsa");
            case 1:
                return testi.getString("ComposizioniTreniTableModel.oraPartenza");
            case 2:
                return testi.getString("ComposizioniTreniTableModel.trainset");
            case 3:
                return testi.getString("ComposizioniTreniTableModel.vehicles");
            default:
                return "";
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    /**
     * Builds the composition name followed by its set values in parentheses, adding each optional
     * value only when it is non-null. If none is set, setEmptyValue makes the result the bare name
     * rather than "name ()". For example, name E with total length 200 and maximum speed 160 gives
     * E (200 m total, 160 km/h max speed). A change without a composition yields an empty string.
     */
    private String describeComposition(final IDatiCambioComposizioneTreno cct) {
        if (cct.getComposizione() == null) {
            return "";
        } else {
            final String compositionName = cct.getComposizione().getDescrizione(tipoCodice);
            final StringJoiner sj = new StringJoiner(", ", compositionName + " (", ")");
            sj.setEmptyValue(compositionName);
            if (cct.getLunghezzaTrailer() != null) {
                sj.add(cct.getLunghezzaTrailer() + " m trailer");
            }
            if (cct.getPesoTrailer() != null) {
                sj.add(cct.getPesoTrailer() + " t trailer");
            }
            if (cct.getLunghezzaTotale() != null) {
                sj.add(cct.getLunghezzaTotale() + " m total");
            }
            if (cct.getPesoTotale() != null) {
                sj.add(cct.getPesoTotale() + " t total");
            }
            if (cct.getVelocitaMassima() != null) {
                sj.add(cct.getVelocitaMassima() + " km/h max speed");
            }
            if (cct.getRango() != null) {
                sj.add(cct.getRango().getDescrizione(tipoCodice));
            }
            return sj.toString();
        }
    }
}
