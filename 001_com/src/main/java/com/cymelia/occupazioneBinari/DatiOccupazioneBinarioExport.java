/*
 * Builds one text row of a track-occupation export, with columns for station, arriving trains,
 * origins, arrival times, track, departure times, destinations and departing trains. The arrival
 * columns read datiOccupazioneBinario.descrittoreArrivo and the departure columns read
 * descrittorePartenza. Descriptors with a null trenoPassaggio are skipped, and the remaining
 * entries are joined with ", ". Names and descriptions are resolved through circolato's
 * interfacciaOrario, using the code type currently selected in tipoCodiceModel. getDescrizione
 * reads the data, station and separator fields, which only the four-argument constructor assigns.
 */
package com.cymelia.occupazioneBinari;

import com.cymelia.strutture.IDatiTipoCodice;

class DatiOccupazioneBinarioExport {

    /**
     * Source of the arrival and departure descriptor lists and of the assigned track id.
     */
    private DatiOccupazioneBinario datiOccupazioneBinario;
    /**
     * Station id, used both for the station description and to pick that station's track list in
     * getDescrBinario.
     */
    private int idLocalita;
    /**
     * Appended after every column, including the last one.
     */
    private String separatore;
    final OccupazioneBinariCircolato circolato;

    /**
     * Leaves the data and separator fields null and idLocalita at 0, so only getHeader does not
     * depend on them.
     */
    DatiOccupazioneBinarioExport(OccupazioneBinariCircolato circolato) {
        this.circolato = circolato;
    }

    DatiOccupazioneBinarioExport(OccupazioneBinariCircolato circolato, DatiOccupazioneBinario datiOccupazioneBinario, int idLocalita, String separatore) {
        this.circolato = circolato;
        this.datiOccupazioneBinario = datiOccupazioneBinario;
        this.idLocalita = idLocalita;
        this.separatore = separatore;
    }

    /**
     * Restituisce l'header delle colonne del file di export
     */
    final String getHeader() {
        // The header always uses ";", whatever separatore holds, and it ends with a trailing ";"
        // just as each row ends with a trailing separator.
        return "Station;Trains;Origins;Arrival times;Track;Departure times;Destinations;Corresponding trains" + ";";
    }

    final String getDescrizione() {
        // Column order must match getHeader. With separatore ";", a row looks like "Station;101,
        // 205;Origins;times;Track;times;Destinations;trains;".
        return getDescrLocalita() + separatore +
                getDescrTreniArrivo() + separatore +
                getDescrLocalitaOrigine() + separatore +
                getDescrOraArrivo() + separatore +
                getDescrBinario() + separatore +
                getDescrOraPartenza() + separatore +
                getDescrLocalitaDestinazione() + separatore +
                getDescrTreniPartenza() + separatore;
    }

    private String getDescrLocalita() {
        // Description is in the code type selected in the model at the moment of the call, so rows
        // written after a change of selection use the new type.
        return circolato.interfacciaOrario.getInfrastruttura().getLocalita().get(idLocalita).getDescrizione(circolato.tipoCodiceModel.getSelectedItem());
    }

    private String getDescrTreniArrivo() {
        StringBuilder dti = new StringBuilder();
        boolean condizione = true;
        // Example: descriptors for trains 101, a null passage, and 205 give "101, 205". Every
        // arrival column uses this same skip rule, so entries line up position by position.
        for (DescrittoreTreno descr : datiOccupazioneBinario.descrittoreArrivo) {
           
            if (descr.trenoPassaggio == null) {
                continue;
            }
            if (!condizione) {
                dti.append(", ");
            }
            // Cleared after the first appended entry, so ", " goes before every entry except the
            // first; an empty or all-null list yields "".
            condizione = false;
            dti.append(circolato.interfacciaOrario.getTreni().getNumeroTreno(descr.trenoPassaggio.idTreno));
        }
        return dti.toString();
    }

    private String getDescrTreniPartenza() {
        StringBuilder dti = new StringBuilder();
        boolean condizione = true;
        // Same filtering as the arrival version, so this column lines up with the departure times
        // and destinations.
        for (DescrittoreTreno descr : datiOccupazioneBinario.descrittorePartenza) {
            
            if (descr.trenoPassaggio == null) {
                continue;
            }
            if (!condizione) {
                dti.append( ", ");
            }
            condizione = false;
            dti.append(circolato.interfacciaOrario.getTreni().getNumeroTreno(descr.trenoPassaggio.idTreno));
        }
        return dti.toString();
    }

    private String getDescrOraArrivo() {
        StringBuilder dti = new StringBuilder();
        boolean condizione = true;
        // The same null skip as getDescrTreniArrivo keeps each time aligned with its train number.
        for (DescrittoreTreno descr : datiOccupazioneBinario.descrittoreArrivo) {
            
            if (descr.trenoPassaggio == null) {
                continue;
            }
            if (!condizione) {
                dti.append(", ");
            }
            condizione = false;
            // The descriptor's own time is formatted through circolato.op.
            dti.append(circolato.op.formattaOra(descr.ora));
        }
        return dti.toString();
    }

    private String getDescrOraPartenza() {
        StringBuilder dti = new StringBuilder();
        boolean condizione = true;
        // Mirrors getDescrOraArrivo on the departure list.
        for (DescrittoreTreno descr : datiOccupazioneBinario.descrittorePartenza) {
            
            if (descr.trenoPassaggio == null) {
                continue;
            }
            if (!condizione) {
                dti.append(", ");
            }
            condizione = false;
            dti.append(circolato.op.formattaOra(descr.ora));
        }
        return dti.toString();
    }

    private String getDescrBinario() {
        // An unassigned track (null id) gives an empty column; otherwise the track is looked up
        // among the tracks of idLocalita, not a global list.
        return datiOccupazioneBinario.idBinarioPiazzamento == null ? "" : circolato.interfacciaOrario.getInfrastruttura().getBinari(idLocalita).get(datiOccupazioneBinario.idBinarioPiazzamento).getDescrizione(circolato.tipoCodiceModel.getSelectedItem());
    }

    private String getDescrLocalitaOrigine() {
        StringBuilder localita = new StringBuilder();
        boolean condizione = true;
        for (DescrittoreTreno descr : datiOccupazioneBinario.descrittoreArrivo) {
           
            if (descr.trenoPassaggio == null) {
                continue;
            }
            if (!condizione) {
                localita.append(", ");
            }
            condizione = false;
            // Origin is the station of the first point on the train's route.
            int idLoc = circolato.interfacciaOrario.getTreni().getPercorso(descr.trenoPassaggio.idTreno).getFirst().idLocalita;
            localita.append(circolato.interfacciaOrario.getInfrastruttura().getLocalita().get(idLoc).getDescrizione(circolato.tipoCodiceModel.getSelectedItem()));
        }
        return localita.toString();
    }

    private String getDescrLocalitaDestinazione() {
        StringBuilder localita = new StringBuilder();
        boolean condizione = true;
        for (DescrittoreTreno descr : datiOccupazioneBinario.descrittorePartenza) {
           
            if (descr.trenoPassaggio == null) {
                continue;
            }
            if (!condizione) {
                localita.append(", ");
            }
            condizione = false;
            // Destination is the station of the last point on the train's route.
            int idLoc = circolato.interfacciaOrario.getTreni().getPercorso(descr.trenoPassaggio.idTreno).getLast().idLocalita;
            localita.append(circolato.interfacciaOrario.getInfrastruttura().getLocalita().get(idLoc).getDescrizione(circolato.tipoCodiceModel.getSelectedItem()));
        }
        return localita.toString();
    }

}
