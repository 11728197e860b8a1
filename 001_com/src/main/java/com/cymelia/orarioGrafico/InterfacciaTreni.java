/*
 * Declares train lookups keyed by TrenoRiferimento or by a train number string, which implementers
 * must supply; the only logic here is a default overload of the multiple-number search that
 * supplies a consumer discarding every message it receives.
 */
package com.cymelia.orarioGrafico;

import com.cymelia.modello.editor.ModalitaRicerca;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiCambioComposizioneTreno;

import java.awt.Color;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

public interface InterfacciaTreni {
    String getNumeroTreno(TrenoRiferimento idTreno);

    Integer getCategoriaTreno(TrenoRiferimento idTreno);

    int getCollezioneTreno(TrenoRiferimento idTreno);

    Color getColoreTreno(TrenoRiferimento idTreno);

    Color getColoreTreno(TrenoRiferimento idTreno, ModalitaRicerca modalita);

    TrenoRiferimento getIDTrenoDB(TrenoRiferimento idTreno);

    Collection<TrenoRiferimento> getIDTrenoDaNumeroGlob(String numTreno);

    IDatiCambioComposizioneTreno getComposizioneTreno(TrenoRiferimento idTrenoLivelloDB, int giornata);

    List<DatiPercorsoLocalita> getPercorso(TrenoRiferimento idTreno);

    Collection<TrenoRiferimento> getIDTrenoDaNumeroGlobMultiplo(
            String numTreno,
            Consumer<? super String> bus
    );

    /**
     * Convenience form for callers that don't need the String messages reported through the bus
     * consumer: it passes a no-op lambda, so implementations of the two-argument method always
     * receive a non-null consumer and can call it freely.
     */
    default Collection<TrenoRiferimento> getIDTrenoDaNumeroGlobMultiplo(String numTreno) {
        return getIDTrenoDaNumeroGlobMultiplo(
                numTreno,
                str -> {
                }
        );
    }
}
