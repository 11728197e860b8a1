package com.cymelia.editor;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.Pair;

import java.util.List;
import java.util.Map;

public interface TrainBundlesListener {

    /**
     * Refresh the train bundles list.
     *
     * @param trains list of train riferimenti, used as key in the bundle map
     * @param bundleRefs map (train -> bundle informations)
     */
    void updateTrainBundlesList(
            final List<TrenoRiferimento> trains,
            final Map<TrenoRiferimento, Pair<String, String>> bundleRefs);
}
