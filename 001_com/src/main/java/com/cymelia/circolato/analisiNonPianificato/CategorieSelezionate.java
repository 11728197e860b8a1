package com.cymelia.circolato.analisiNonPianificato;

import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The train categories a train set is restricted to; none means every category.
 */
public class CategorieSelezionate {

    private final List<IDatiCategoriaTreno> categorie;

    public CategorieSelezionate(Collection<IDatiCategoriaTreno> categorie) {
        // Null is taken as no categories, which means every category. The collection is copied, so
        // later changes to the caller's collection do not alter the selection.
        this.categorie = categorie == null ? new ArrayList<>() : new ArrayList<>(categorie);
    }

    /**
     * True means the train set is not restricted.
     */
    public boolean isEmpty() {
        return categorie.isEmpty();
    }

    public List<Integer> getIds() {
        // The ids come in the iteration order of the collection given to the constructor.
        return categorie.stream().map(IDatiCategoriaTreno::getID).collect(Collectors.toList());
    }

    /**
     * The descriptions in the given code type, comma separated.
     */
    public String toString(IDatiTipoCodice tipoCodice) {
        return categorie.stream().map(c -> c.getDescrizione(tipoCodice)).collect(Collectors.joining(", "));
    }
}
