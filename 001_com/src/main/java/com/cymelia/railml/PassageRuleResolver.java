package com.cymelia.railml;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editor.TrenoBase;
import com.cymelia.strutture.IDatiTipoCodice;

import java.io.File;
import java.util.Collection;
import java.util.Set;

public class PassageRuleResolver {


    /**
     * Permette di individuare un passaggio tramite le regole configurate.
     * Gli elementi vengono provati sia nell'ordine dato sia scambiati.
     * @param level ambito del passaggio
     * @param first primo elemento del passaggio
     * @param second secondo elemento del passaggio
     * @return il risultato della prima regola applicabile, altrimenti il risultato predefinito
     */
    public PassageResult findPassage(final String level, final String first, final String second) {
        // Rules are tried in iteration order, and the first match wins, so a broad rule placed
        // early hides later ones.
        for (PassageRule rule : this.rules) {
            // The third value says which order matched: 1 for the order given, 2 for the swapped
            // order.
            if (rule.matches(level, first, second)) {
                return new PassageResult(rule.getOrigin(), rule.getDestination(), 1);
            }
            // The direct order is checked before the swap for each rule, before moving on to the
            // next rule.
            if (rule.matches(level, second, first)) {
                return new PassageResult(rule.getOrigin(), rule.getDestination(), 2);
            }
        }
        // Used when no rule matches, or when rules is empty; it may be null if never set.
        return this.defaultResult;
    }

    Collection<PassageRule> rules;
    PassageResult defaultResult;

    //---------------------------------------
    // Resto

    TrenoBase trenoBase;
    Set<TrenoRiferimento> keys;
    File file;
    RailMLExportDialog settings;

    IDatiTipoCodice mainCodeType;
    IDatiTipoCodice nameCodeType;
    IDatiTipoCodice numberCodeType;
    boolean exportExtensions;
    boolean exportTracks;
    boolean exportFormationLength;
    boolean skipLineNames;
    boolean soapEnvelope;
    boolean useVirtualTracks;
    boolean includeStops;

}
