/*
 * Runs a CalcoliRostering32 computation on its own thread and reports the outcome to the owning
 * ControlloRostering on the Swing event thread. The constructor fixes every input. Calling start
 * executes run, which computes and then posts the boolean result with invokeLater. calcola can
 * also be called directly to compute synchronously on the caller's thread.
 */
package com.cymelia.rostering;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.circulation.SeparationTimes;
import com.cymelia.strutture.IDatiComposizione;

import java.util.Set;

import javax.swing.SwingUtilities;

public class CalcoliRostering32Thread extends Thread {

    /**
     * Created in the constructor from the controller, the timetable interface and the separation
     * times; every calcola call uses it.
     */
    private CalcoliRostering32 calcoloRostering32;
    private ControlloRostering parentPanel;
    private Set<TrenoRiferimento> tSet;
    private Set<IDatiComposizione> setComposizioniSelezionate;
    private int tempoGiroMateriale;
    private int giornata;
    private int oraZero;

    public CalcoliRostering32Thread(MainWindowController mainWindowController, InterfacciaOrario timetableInterface, SeparationTimes separationTimes,
            ControlloRostering parentPanel, Set<TrenoRiferimento> tSet, Set<IDatiComposizione> setComposizioniSelezionate, int tempoGiroMateriale,
            int giornata, int oraZero) {
        calcoloRostering32 = new CalcoliRostering32(mainWindowController, timetableInterface, separationTimes);
        this.parentPanel = parentPanel;
        this.tSet = tSet;
        this.setComposizioniSelezionate = setComposizioniSelezionate;
        this.tempoGiroMateriale = tempoGiroMateriale;
        this.giornata = giornata;
        this.oraZero = oraZero;
    }

    public boolean calcola() {
        return calcoloRostering32.calcola(tSet, setComposizioniSelezionate, tempoGiroMateriale, giornata, oraZero);
    }

    @Override
    public void run() {
        boolean esitoCalcolo = calcola();
        // The completion handler is queued on the event dispatch thread rather than called from
        // this worker thread, as Swing requires for component updates.
        SwingUtilities.invokeLater(() -> parentPanel.calcoliRostering32ThreadCompleted(esitoCalcolo));
    }

}
