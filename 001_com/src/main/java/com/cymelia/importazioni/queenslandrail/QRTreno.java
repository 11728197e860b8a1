package com.cymelia.importazioni.queenslandrail;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.IDatiCategoriaTreno;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Servizio letto dal file QueenslandRail: numero, categoria, collezione e le varianti di percorso
 * con i giorni in cui circolano.
 */
class QRTreno {

    private final String trainNumber;
    private final IDatiCategoriaTreno categoria;
    private final DatiCollezione collezione;
    private final List<QRVarianteTreno> varianti = new ArrayList<>();

    QRTreno(String trainNumber, IDatiCategoriaTreno categoria, DatiCollezione collezione) {
        this.trainNumber = trainNumber;
        this.categoria = categoria;
        this.collezione = collezione;
    }

    String getTrainNumber() {
        return trainNumber;
    }

    IDatiCategoriaTreno getCategoria() {
        return categoria;
    }

    DatiCollezione getCollezione() {
        return collezione;
    }

    /**
     * Returns the live list, so changes made by the caller change this train's variants.
     */
    List<QRVarianteTreno> getVarianti() {
        return varianti;
    }

    /**
     * Aggiunge la variante di un giorno: scartata se il percorso ha meno di due localita',
     * unita a una variante con lo stesso percorso, altrimenti aggiunta come nuova.
     */
    void addVariante(QRVarianteTreno variante) {
        // A route with fewer than two locations is dropped, and so are its days.
        if (!variante.getPercorso().isPercorsoValido()) {
            return;
        }
        for (QRVarianteTreno v : varianti) {
            // Identical routes (list equality, so order and element equality matter) share one
            // variant, and the day set absorbs duplicate days.
            if (v.getPercorso().getPercorso().equals(variante.getPercorso().getPercorso())) {
                v.addGiornate(variante.getGiornate());
                return;
            }
        }
        varianti.add(variante);
    }

    /**
     * Unisce le varianti con percorsi compatibili (localita' comuni con orari quasi uguali):
     * la prima acquisisce le localita' mancanti e i giorni dell'altra.
     */
    void compattaVarianti() {
        // A grows as it absorbs variants, so the variants after it are checked against the merged
        // route.
        for (int i = 0; i < varianti.size(); i++) {
            QRVarianteTreno a = varianti.get(i);
            for (int j = i + 1; j < varianti.size(); j++) {
                QRVarianteTreno b = varianti.get(j);
                if (a.getPercorso().isPercorsoCompatibile(b.getPercorso())) {
                    a.getPercorso().mergeWith(b.getPercorso());
                    a.addGiornate(b.getGiornate());
                    // The j-- after the removal makes the loop look again at the variant that
                    // shifted into place j.
                    varianti.remove(j--);
                }
            }
        }
    }

    /**
     * Treni dello scenario con lo stesso numero, anche come variante ("numero#n").
     */
    List<TrenoRiferimento> getGlobMultiploTreniCompatibili(InterfacciaOrario io) {
        // The LinkedHashSet drops trains matching both patterns and keeps first-seen order: exact
        // numbers first, then the "#" variants.
        Set<TrenoRiferimento> treni = new LinkedHashSet<>(io.getGestoreTreni().getIDTrenoDaNumeroGlobMultiplo(trainNumber));
        treni.addAll(io.getGestoreTreni().getIDTrenoDaNumeroGlobMultiplo(trainNumber + "#*"));
        return new ArrayList<>(treni);
    }
}
