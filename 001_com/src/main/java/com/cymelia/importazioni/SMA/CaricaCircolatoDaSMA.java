package com.cymelia.importazioni.SMA;

import com.cymelia.editor.TrenoBase;
import com.cymelia.importazioni.SMAch.ImportazioneCircolatoSNCFSMA;

/**
 * Caricamento del circolato dai file SMA: il formato e' quello letto da
 * ImportazioneCircolatoSNCFSMA, di cui questa finestra e' la voce di menu del circolato SMA.
 */
public class CaricaCircolatoDaSMA extends ImportazioneCircolatoSNCFSMA {

    /**
     * Adds no behaviour: reading the SMA files is all done by ImportazioneCircolatoSNCFSMA on this
     * TrenoBase.
     */
    public CaricaCircolatoDaSMA(TrenoBase trenoBase) {
        super(trenoBase);
    }
}
