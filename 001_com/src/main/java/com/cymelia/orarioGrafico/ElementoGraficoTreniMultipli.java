/*
 * Contract for graphic elements that involve several trains at once, exposing the set of trains
 * each one covers.
 */
package com.cymelia.orarioGrafico;

import com.cymelia.data.model.TrenoRiferimento;

import java.util.Set;

public interface ElementoGraficoTreniMultipli {

    public Set<TrenoRiferimento> getSetIdTreno();
}
