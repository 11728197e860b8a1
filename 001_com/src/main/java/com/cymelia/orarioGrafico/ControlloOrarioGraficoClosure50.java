package com.cymelia.orarioGrafico;

import com.cymelia.strutture.DatiCollezione;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**Listener dedicato alle collezioni.
 *
 */
class ControlloOrarioGraficoClosure50 implements ItemListener
{
    final DatiCollezione dc;
    final ControlloOrarioGrafico grafico;

    /**
     * The first argument is the controller and the second the collection that this checkbox
     * toggles.
     */
    ControlloOrarioGraficoClosure50(ControlloOrarioGrafico c, DatiCollezione d)
    {
        grafico=c;
        dc = d;
    }

    public void itemStateChanged(ItemEvent e)
    {
        //Se la checkbox e' stata selezionata
        if (e.getStateChange()==ItemEvent.SELECTED)
        {
            //Aggiunge la collezione relativa
            grafico.collezioniPermesse.add(dc.idCollezione);

        }
        else
        {
            //altrimenti toglie la collezione relativa
            grafico.collezioniPermesse.remove(dc.idCollezione);
        }

		//Se non si sta gia' selezionando un gruppo di collezioni, imposta l'ID a -1 (nessun raggruppamento selezionato)
        //isSelectingGroupOfCollections impedisce agli altri listener di fare ulteriori azioni coinvolte nella selezione della combo
        if (!grafico.isSelectingGroupOfCollections) 
        {
        	// The flag is set only when it was not already set, so nested calls leave an outer
        	// group selection running.
        	grafico.isSelectingGroupOfCollections=true;
        	grafico.gruppoCollezioniModel.selectById(-1);
        	grafico.isSelectingGroupOfCollections=false;
        }
        
        //Aggiorna le collezioni permesse sugli orari grafici base
        //e invalida gli orari grafici di base
        grafico.aggiornaCollezioniPermesseOrariGraficiBase();
        grafico.invalidaOrariGraficiBase();
    }
}
