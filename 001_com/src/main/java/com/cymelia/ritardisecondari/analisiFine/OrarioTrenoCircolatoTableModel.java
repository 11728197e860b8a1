/*
 * Table model behind the train-run frame: one row per passage of the train's planned route, with
 * sixteen columns that mix timetable data with the recorded run. Row r stands for passage r+1.
 * getValueAt, getDatiARiga and isRigaInterpolata all find the recorded record at list index
 * passage minus the first record's passage, so the list is expected to be ordered and contiguous
 * by passage number. Where a passage has no record, timetable values fill station, line, passage
 * type, track and times, while delay columns are null. Column headers and passage-type labels come
 * from the resource bundle.
 */
package com.cymelia.ritardisecondari.analisiFine;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.format.TimeFormatter;
import com.cymelia.strutture.DatiPercorsoArco;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TipoPassaggio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

public class OrarioTrenoCircolatoTableModel extends AbstractTableModel {
    
    private InterfacciaOrario interfacciaOrario;
    
    private ResourceBundle testi;
    
    private IDatiTipoCodice tipoCodiceTreno;
    
    private TrenoRiferimento idTreno;
    
    private int giornata;
    
    /**
     * Recorded records for this train and day. They may cover only part of the route, and null
     * means no run was recorded.
     */
    private List<CircolatoFineRecordGrezzo> dati;
    
    /**
     * Formats the second-of-day times shown in columns 6 and 11.
     */
    private TimeFormatter tf=new TimeFormatter("HH:mm:ss");

    private static final String vuoto="";
    
    public OrarioTrenoCircolatoTableModel(InterfacciaOrario interfacciaOrario, ResourceBundle testi, IDatiTipoCodice tipoCodiceTreno, TrenoRiferimento idTreno, int giornata, List<CircolatoFineRecordGrezzo> dati) {
        this.interfacciaOrario=interfacciaOrario;
        this.testi=testi;
        this.tipoCodiceTreno=tipoCodiceTreno;
        this.idTreno=idTreno;
        this.giornata=giornata;
        this.dati=dati;
    }
    
    public int getRowCount() {
        // With records present, the row count is the full planned route length, not the number of
        // records. With no records, the table is empty.
        return dati==null?0:interfacciaOrario.getDatiTreni().getPercorso(idTreno).size();
    }

    public int getColumnCount() {
        return 16;
    }
    
    @Override
    public String getColumnName(int column) {
        switch (column) {
            case 0: return testi.getString("OrarioTrenoCircolatoTableModel.posizione");
            case 1: return testi.getString("OrarioTrenoCircolatoTableModel.numeroTreno");
            case 2: return testi.getString("OrarioTrenoCircolatoTableModel.stazione");
            case 3: return testi.getString("OrarioTrenoCircolatoTableModel.linea");
            case 4: return testi.getString("OrarioTrenoCircolatoTableModel.tipoPassaggio");
            case 5: return testi.getString("OrarioTrenoCircolatoTableModel.binario");
            case 6: return testi.getString("OrarioTrenoCircolatoTableModel.arrivoCircolato");
            case 7: return testi.getString("OrarioTrenoCircolatoTableModel.ritardoArrivo");
            case 8: return testi.getString("OrarioTrenoCircolatoTableModel.ritardoArrivoPrimario");
            case 9: return testi.getString("OrarioTrenoCircolatoTableModel.ritardoArrivoSecondario");
            case 10: return testi.getString("OrarioTrenoCircolatoTableModel.treniCausaRitardoSecondarioArrivo");
            case 11: return testi.getString("OrarioTrenoCircolatoTableModel.partenzaCircolata");
            case 12: return testi.getString("OrarioTrenoCircolatoTableModel.ritardoPartenza");
            case 13: return testi.getString("OrarioTrenoCircolatoTableModel.ritardoPartenzaPrimario");
            case 14: return testi.getString("OrarioTrenoCircolatoTableModel.ritardoPartenzaSecondario");
            case 15: return testi.getString("OrarioTrenoCircolatoTableModel.treniCausaRitardoSecondarioPartenza");
            default: return vuoto;
        }
        
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        int numeroPassaggio=rowIndex+1;

        CircolatoFineRecordGrezzo rigaCircolato=null;
        // The range check picks the record for this passage. For example, if the records cover
        // passages 3 to 7, row 4 is passage 5 and maps to list index 5-3=2, while row 0 (passage
        // 1) gets no record.
        if (dati!=null && dati.get(0).getPassaggio()<=numeroPassaggio && dati.get(dati.size()-1).getPassaggio()>=numeroPassaggio) {
            rigaCircolato=dati.get(numeroPassaggio-dati.get(0).getPassaggio());
        }

        switch (columnIndex) {
            case 0:
                return numeroPassaggio;

            case 1:
                return interfacciaOrario.getDatiTreni().getNumeroTrenoAPassaggio(idTreno, numeroPassaggio);

            case 2:
                // The station comes from the planned route entry, described according to the
                // train's code type.
                return interfacciaOrario.getDatiInfrastruttura().getDescrizioneLocalita(interfacciaOrario.getDatiTreni().getPercorso(idTreno).get(numeroPassaggio-1).idLocalita, tipoCodiceTreno.getID());

            case 3:
                DatiPercorsoArco dpa=interfacciaOrario.getDatiTreni().getPercorso(idTreno).get(numeroPassaggio-1).datiPercorsoArco;
                if (dpa==null) return vuoto;
                // The line is found through the route entry's arc. A passage with no arc, or an
                // arc without a line, shows an empty cell.
                Integer idLinea=interfacciaOrario.getDatiInfrastruttura().getArchi().get(dpa.idArco).idLinea;
                if (idLinea==null) return vuoto;
                return interfacciaOrario.getDatiInfrastruttura().getLineaById(idLinea).getDescrizione(tipoCodiceTreno);

            case 4:
                String descTipoPassaggio=null;
                // The recorded passage type wins over the planned one. An unmapped type falls
                // through to the timetable, then to an empty cell.
                if (rigaCircolato!=null) {
                    descTipoPassaggio=getDescrizioneTipoPassaggio(rigaCircolato.getTipoPassaggio());
                    if (descTipoPassaggio!=null) return descTipoPassaggio;
                }

                descTipoPassaggio=getDescrizioneTipoPassaggio(interfacciaOrario.getDatiTreni().getPercorso(idTreno).get(numeroPassaggio-1).tipoPassaggio);
                if (descTipoPassaggio!=null) return descTipoPassaggio;

                return vuoto;

            case 5:
                DatiPercorsoLocalita dpl=interfacciaOrario.getDatiTreni().getPercorso(idTreno).get(numeroPassaggio-1);
                // The recorded station track wins over the planned track. Both are looked up among
                // the tracks of the passage's station.
                if (rigaCircolato!=null && rigaCircolato.getIdBinarioStazione()!=null) {
                    return interfacciaOrario.getDatiInfrastruttura().getBinari(dpl.idLocalita).get(rigaCircolato.getIdBinarioStazione()).getDescrizione(tipoCodiceTreno);
                }
                if (dpl.idBinarioPiazzamento!=null) {
                    return interfacciaOrario.getDatiInfrastruttura().getBinari(dpl.idLocalita).get(dpl.idBinarioPiazzamento).getDescrizione(tipoCodiceTreno);
                }
                return vuoto;

            case 6:
                Integer orarioArrivo=null;

                // With a record, only its time is used, even if it is null. The timetable time
                // appears only for passages with no record.
                if (rigaCircolato!=null) {
                    orarioArrivo=rigaCircolato.getOraArrivo();
                } else {
                    orarioArrivo=interfacciaOrario.getDatiTreni().getPercorso(idTreno).get(numeroPassaggio-1).oraArrivo;
                }
                if (orarioArrivo==null) return vuoto;

                return tf.formatSecondOfDay(orarioArrivo);

            case 7:
                return rigaCircolato==null?null:rigaCircolato.getDifferenzaArrivo();

            case 8:
                if (rigaCircolato==null) return null;
                // The primary part is the total delay minus its secondary share, floored at 0. For
                // example, 600 s of delay with 180 s secondary gives 420, and 300 s with 420 s
                // secondary gives 0.
                return rigaCircolato.getDifferenzaArrivo()==null?0:Math.max(0, rigaCircolato.getDifferenzaArrivo()-rigaCircolato.getTotaleRitardoSecondarioArrivo());

            case 9:
                if (rigaCircolato==null) return null;
                // The secondary part is capped by the total delay and is 0 when the train was
                // early or the delay is unknown. For example, 300 s of delay with 420 s secondary
                // gives 300, and -60 s gives 0.
                if (rigaCircolato.getDifferenzaArrivo()!=null && rigaCircolato.getDifferenzaArrivo()<0) return 0;
                return Math.min(rigaCircolato.getTotaleRitardoSecondarioArrivo(), rigaCircolato.getDifferenzaArrivo()==null?0:rigaCircolato.getDifferenzaArrivo());

            case 10:
                if (rigaCircolato==null) return vuoto;
                return getNumeriTrenoFromIDTrenoList(rigaCircolato.getTreniCausaRitardoSecondarioArrivo());

            case 11:
                Integer orarioPartenza=null;

                if (rigaCircolato!=null) {
                    orarioPartenza=rigaCircolato.getOraPartenza();
                } else {
                    orarioPartenza=interfacciaOrario.getDatiTreni().getPercorso(idTreno).get(numeroPassaggio-1).oraPartenza;
                }
                if (orarioPartenza==null) return null;

                return tf.formatSecondOfDay(orarioPartenza);

            case 12:
                return rigaCircolato==null?null:rigaCircolato.getDifferenzaPartenza();

            case 13:
                if (rigaCircolato==null) return null;
                // The same primary split as column 8, applied to the departure figures.
                return rigaCircolato.getDifferenzaPartenza()==null?0:Math.max(0, rigaCircolato.getDifferenzaPartenza()-rigaCircolato.getTotaleRitardoSecondarioPartenza());

            case 14:
                if (rigaCircolato==null) return null;
                // The same secondary split as column 9, applied to the departure figures.
                if (rigaCircolato.getDifferenzaPartenza()!=null && rigaCircolato.getDifferenzaPartenza()<0) return 0;
                return Math.min(rigaCircolato.getTotaleRitardoSecondarioPartenza(), rigaCircolato.getDifferenzaPartenza()==null?0:rigaCircolato.getDifferenzaPartenza());

            case 15:
                if (rigaCircolato==null) return vuoto;
                return getNumeriTrenoFromIDTrenoList(rigaCircolato.getTreniCausaRitardoSecondarioPartenza());
        }

        return vuoto;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Class getColumnClass(int columnIndex) {
        // Passage numbers and delay columns report Integer so that the row sorter orders them
        // numerically instead of as text.
        if (columnIndex==0 || (columnIndex>=7 && columnIndex<=9) || (columnIndex>=12 && columnIndex<=14)) return Integer.class;
        return String.class;
    }

    /**
     * Turns train references into their numbers, sorted case-insensitively and joined with commas.
     * For example, references numbered b12 and A7 give "A7,b12", and a null or empty list gives an
     * empty string.
     */
    private String getNumeriTrenoFromIDTrenoList(List<TrenoRiferimento> l) {
        String numeroTreni=null;
        if (l==null || l.isEmpty()) return vuoto;

        List<String> ln=new ArrayList<String>();
        for (TrenoRiferimento idt : l) {
            ln.add(interfacciaOrario.getDatiTreni().getNumeroTreno(idt));
        }
        Collections.sort(ln, String.CASE_INSENSITIVE_ORDER);
        for (String numero : ln) {
            // The first number gets no leading comma; each later one is appended after a comma.
            numeroTreni=(numeroTreni==null?vuoto:(numeroTreni+","))+numero;
        }

        return numeroTreni;
    }

    private String getDescrizioneTipoPassaggio(TipoPassaggio tipoPassaggio) {
        // Returns null for a null or unlisted type, so column 4 can fall back to the next source.
        if (tipoPassaggio==null) return null;

        switch (tipoPassaggio) {
            case PARTENZA: return testi.getString("OrarioTrenoCircolatoTableModel.partenza");
            case TRANSITO: return testi.getString("OrarioTrenoCircolatoTableModel.transito");
            case ARRIVO: return testi.getString("OrarioTrenoCircolatoTableModel.arrivo");
            case FERMATA: return testi.getString("OrarioTrenoCircolatoTableModel.fermata");
            case FERMATA_SERVIZIO: return testi.getString("OrarioTrenoCircolatoTableModel.fermataServizio");
            case FERMATA_SALITA: return testi.getString("OrarioTrenoCircolatoTableModel.fermataSalita");
            case FERMATA_DISCESA: return testi.getString("OrarioTrenoCircolatoTableModel.fermataDiscesa");
            case FERMATA_SENZA_ORARIO: return testi.getString("OrarioTrenoCircolatoTableModel.fermataSenzaOrario");
        }

        return null;
    }

    boolean isRigaInterpolata(int row) {
        // The same passage-to-index mapping as getValueAt. Rows without a record count as not
        // interpolated.
        return isRigaCircolatoDefinita(row) && dati.get((row+1)-dati.get(0).getPassaggio()).isInterpolato();
    }

    /**
     * True only when records exist and passage row+1 lies between the first and last recorded
     * passages.
     */
    boolean isRigaCircolatoDefinita(int row) {
        int numeroPassaggio=row+1;
        return dati!=null && dati.get(0).getPassaggio()<=numeroPassaggio && dati.get(dati.size()-1).getPassaggio()>=numeroPassaggio;
    }

    /**
     * Gives the frame the record behind a model row on double-click, or null where no record
     * covers that passage.
     */
    CircolatoFineRecordGrezzo getDatiARiga(int row) {
        if (!isRigaCircolatoDefinita(row)) return null;
        return dati.get((row+1)-dati.get(0).getPassaggio());
    }
    
}
