/*
 * Table model for a timetable grid. Row 0 holds train numbers, optional rows 1 and 2 hold each
 * train's origin and destination, and each further row is one locality's arrival or departure
 * line, shown bottom-up when the direction is reversed. Columns 0 and 1 hold the locality name and
 * an arrival or departure label, and each column c from 2 on shows train indexTreni.get(c - 2).
 * setData supplies rows, stops and train order, and getValueAt computes every cell from them on
 * demand.
 */
package com.cymelia.orarioTabellare;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.localita.StationStop;
import com.cymelia.format.HourMinuteFormat;
import com.cymelia.format.TimeFormat;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

public class OrarioTabellareTM extends AbstractTableModel {
    private ResourceBundle testi;
    private InterfacciaOrario interfacciaOrario;

    /**
     * Body rows in top-to-bottom order for the normal direction; each gives a locality ID and
     * whether the row shows arrivals or departures.
     */
    private LinkedList<LocalitaDato> righeTabella;
    private HashMap<TrenoRiferimento, LinkedList<StationStop>> mapVisualizzazioni;
    /**
     * Column order of trains; it should have one entry per key of mapVisualizzazioni, since
     * columns are counted from the map but looked up here.
     */
    private LinkedList<TrenoRiferimento> indexTreni;
    private Map<Integer, DatiLocalita> mapLocalita;
    private int idTipoCodice;
    private boolean direzioneNormale;
    private boolean mostraOrigineDestinazione = true;
    private boolean mostraSecondi = true;

    // Utilities
    private TimeFormat oraMinutiParser = new HourMinuteFormat();
    private TimeFormat oraMinutiSecondiParser = new HourMinuteFormat("HH:mm:ss");

    public OrarioTabellareTM(ResourceBundle testi, InterfacciaOrario interfacciaOrario) {
        this.testi = testi;
        this.interfacciaOrario = interfacciaOrario;
    }

    /* Metodi chiamati da JTable */
    @Override
    public int getRowCount() {
        if (righeTabella == null) {
            return 0;
        } else {
            // Header rows plus body: with 4 body rows this gives 7 when origin and destination are
            // shown and 5 otherwise.
            return (righeTabella.size() + (mostraOrigineDestinazione ? 3 : 1));
        }
    }

    @Override
    public int getColumnCount() {
        if (mapVisualizzazioni == null) {
            return 0;
        } else {
            return mapVisualizzazioni.size() + 2;
        }
    }

    /**
     * Ritorna una rappresentazione CSV della tabella, una stringa per riga
     * @param separator separatore aggiunto dopo ogni cella
     */
    public List<String> getAsCSV(String separator) {
        LinkedList<String> res = new LinkedList<String>();

        // The separator follows every cell, including the last, so cells a and b with ";" give
        // "a;b;"; a null cell is written as the text null.
        for (int r = 0; r < this.getRowCount(); r++) {
            StringBuffer str = new StringBuffer("");

            for (int c = 0; c < this.getColumnCount(); c++) {
                str.append(this.getValueAt(r, c) + separator);
            }

            res.add(str.toString());
        }

        return res;
    }

    @Override
    public Object getValueAt(int xRow, int xColumn) {
        // LA PRIMA RIGA mostra i codici dei treni (ovviamente!)
        if ((xRow == 0)) {
            // Numero treno

            int indexTreno = xColumn - 2;
            // Columns 0 and 1 of the number row, and any column past the trains, are blank.
            if (indexTreno < 0 || indexTreno >= indexTreni.size()) {
                return "";
            }

            TrenoRiferimento idTreno = indexTreni.get(indexTreno);
            return interfacciaOrario.getTreni().getNumeroTreno(idTreno);
        } else if (mostraOrigineDestinazione) {
            // LA SECONDA RIGA mostra da/a
            if (xRow == 1) {
                if (xColumn == 1) {
                    return testi.getString("OrarioTabellare.da");
                } else if (xColumn >= 2) {
                    // Origin and destination come from the first and last entries of getPercorso
                    // for the train, not from its stops in mapVisualizzazioni.
                    TrenoRiferimento idt = indexTreni.get(xColumn - 2);

                    DatiPercorsoLocalita dpl = interfacciaOrario.getTreni().getPercorso(idt).getFirst();
                    return mapLocalita.get(dpl.idLocalita).mappaDescrizioni.get(idTipoCodice);
                }
            } else if (xRow == 2) {
                if (xColumn == 1) {
                    return testi.getString("OrarioTabellare.a");
                } else if (xColumn >= 2) {
                    TrenoRiferimento idt = indexTreni.get(xColumn - 2);

                    DatiPercorsoLocalita dpl = interfacciaOrario.getTreni().getPercorso(idt).getLast();

                    return mapLocalita.get(dpl.idLocalita).mappaDescrizioni.get(idTipoCodice);
                }
            }
            // Altrimenti rinormalizzo per le altre righe del modello
            xRow -= 2;
        }

        // Se è al contrario e la prima riga, allora le stazioni sono sotto
        if (!direzioneNormale) {
            // Maps the body row back to front once the header rows are removed: with 5 body rows,
            // row 1 becomes 5 (index 4) and row 5 becomes 1 (index 0).
            xRow = (righeTabella.size() - xRow) + 1;
        }

        // Localita' / Arr-part
        if (xColumn < 2) {
            // Column 0 of rows 1 and 2 falls through to here with xRow at -1 or 0 (size + 2 or
            // size + 1 when reversed), and this check turns it into a blank cell.
            if ((xRow - 1) < 0 || (xRow - 1) >= righeTabella.size()) {
                return "";
            }

            LocalitaDato ld = righeTabella.get(xRow - 1);

            if (xColumn == 0) {
                DatiLocalita dl = mapLocalita.get(ld.idLocalita);
                if (dl != null) {
                    String descr = dl.mappaDescrizioni.get(idTipoCodice);
                    if (descr != null) {
                        return descr;
                    }
                }

                return "";
            } else if (xColumn == 1) {
                if (ld.arrivo) {
                    return testi.getString("OrarioTabellare.arrivo");
                } else {
                    return testi.getString("OrarioTabellare.partenza");
                }
            }

            return ("");
        }

        int indexTreno = xColumn - 2;
        int indexStazione = xRow - 1;

        // A train cell with no matching train or row shows the text error instead of throwing.
        if (indexTreno < 0 || indexTreno >= indexTreni.size() || indexStazione < 0 || indexStazione >= righeTabella.size()) {
            return ("error");
        }

        TrenoRiferimento curTreno = indexTreni.get(indexTreno);
        LocalitaDato curStazione = righeTabella.get(indexStazione);

        // The first stop at the row's locality decides the cell: a transit shows |, a
        // departure-type stop on an arrival row or an arrival-type stop on a departure row is
        // blank, and any other stop shows its time. A train with no stop there shows a blank.
        for (StationStop dp : mapVisualizzazioni.get(curTreno)) {
            if (dp.station == curStazione.idLocalita) {
                // Ecco il passaggio in cui devo decidere il tipo di carattere da usare
                if (curStazione.arrivo) {
                    if (dp.passageType.isTransito()) {
                        return "|";
                    } else if (dp.passageType.isPartenza()) {
                        return "";
                    } else {
                        // Altrimenti è un Arrivo
                        return formatTime(dp.absoluteArrival);
                    }
                } else { // Se sono partenze
                    if (dp.passageType.isTransito()) {
                        return "|";
                    } else if (dp.passageType.isArrivo()) {
                        return "";
                    } else {
                        // Altrimenti è una partenza
                        return formatTime(dp.absoluteDeparture);
                    }
                }
            }
        }

        return "";
    }


    /**
     * Uses the HH:mm:ss format when mostraSecondi is set, otherwise the default pattern of
     * HourMinuteFormat.
     */
    private String formatTime(int absoluteDeparture) {
        if (mostraSecondi) {
            return oraMinutiSecondiParser.format(absoluteDeparture);
        } else {
            return oraMinutiParser.format(absoluteDeparture);
        }
    }


    /** Metodi per l'inizializzazione del modello */
    void setData(LinkedList<LocalitaDato> righeTabella, HashMap<TrenoRiferimento, LinkedList<StationStop>> mapVisualizzazioni, LinkedList<TrenoRiferimento> indexTreni, Map<Integer, DatiLocalita> mapLocalita, boolean direzioneNormale) {
        // Replaces all the data at once and fires a structure change, since the row and column
        // counts may change with it.
        this.righeTabella = righeTabella;
        this.mapVisualizzazioni = mapVisualizzazioni;
        this.indexTreni = indexTreni;
        this.mapLocalita = mapLocalita;
        this.direzioneNormale = direzioneNormale;

        fireTableStructureChanged();
    }


    /**
     * Neither of these setters fires a table event, so callers that need the table redrawn must
     * trigger that themselves.
     */
    public void setMostraOrigineDestinazione(boolean yes) {
        mostraOrigineDestinazione = yes;
    }

    public void setMostraSecondi(boolean yes) {
        mostraSecondi = yes;
    }

    /**
     * Fires a structure change because locality descriptions are looked up by this code type.
     */
    void setTipoCodice(int tipoCodice) {
        idTipoCodice = tipoCodice;
        fireTableStructureChanged();
    }


    /* Le colonne non hanno intestazione */
    @Override
    public String getColumnName(int column) {
        return "";
    }

    /**
     * Returns false before setData has been called.
     */
    boolean containsIDTreno(TrenoRiferimento idt) {
        if (mapVisualizzazioni != null) {
            return mapVisualizzazioni.containsKey(idt);
        }

        return false;
    }


    /**
     * Returns the model's own map, so changes made to it alter what the table shows.
     */
    HashMap<TrenoRiferimento, LinkedList<StationStop>> getVisualizzazioni() {
        return mapVisualizzazioni;
    }
}
