package com.cymelia.orarioGrafico;

import java.util.Iterator;

/**
 * Refreshes every open trace history window in the background, marking all as waiting before any
 * is recomputed.
 */
class ControlloStoricoTracce$ThreadAggiornamentoStoriciTracce extends Thread {

    ControlloStoricoTracce cst;
    final ControlloStoricoTracce controllo;

    public ControlloStoricoTracce$ThreadAggiornamentoStoriciTracce(ControlloStoricoTracce controllostoricotracce, ControlloStoricoTracce cst) {
        super();
        controllo = controllostoricotracce;
        this.cst = cst;
    }

    @Override
    public void run() {
        try {
            StoricoTracce storicotracce;
            // All windows are set to waiting before the first update so none shows stale content
            // while others load.
            for (Iterator iterator = controllo.finestreStoriciTracce.values().iterator(); iterator.hasNext(); ((FinestraStoricoTracce) iterator.next()).getStoricoTracce().setInAttesa(controllo.testi.getString("ControlloStoricoTracce.caricamento")));
            Iterator iterator1 = controllo.finestreStoriciTracce.values().iterator();
            // Stops as soon as one update returns false; the windows then stay waiting and are not
            // released.
            do {
                if (!iterator1.hasNext()) {
                    // all updated: release every window
                    for (Iterator iterator2 = controllo.finestreStoriciTracce.values().iterator(); iterator2.hasNext(); ((FinestraStoricoTracce) iterator2.next()).getStoricoTracce().sblocca());
                    return;
                }
                storicotracce = ((FinestraStoricoTracce) iterator1.next()).getStoricoTracce();
            } while (controllo.aggiornaContenutoStoricoTracce(storicotracce));
        } finally {
            // Cleared in finally so a new update can start even after an exception or an early
            // stop.
            controllo.threadAggiornamentoStoriciTracce = null;
        }
    }
}
