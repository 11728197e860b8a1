package com.cymelia.orarioGrafico;

import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.LinkedList;

import javax.swing.JCheckBox;

/**Listener dedicato alle categorie.
 *
 */
class ControlloOrarioGraficoClosure49 implements ItemListener
{
    final ControlloOrarioGrafico grafico;
    final LinkedList jcbCategorie;

    /**
     * The list must hold only JCheckBox items, because the loop below casts it without checking.
     */
    ControlloOrarioGraficoClosure49(ControlloOrarioGrafico g, LinkedList c)
    {
    	grafico=g;
        jcbCategorie=c;
    }

    /**
     * Every checkbox is matched again on each change, so the allowed set always follows the
     * current checkbox states, not just the one that fired.
     */
    public void itemStateChanged(ItemEvent e)
    {
        //Cicla la lista delle checkbox categorie
        for (JCheckBox jcb : (LinkedList<JCheckBox>) jcbCategorie)
        {
            //Cicla le categorie treno dell'orario
            for (IDatiCategoriaTreno dct : grafico.interfacciaOrario.getAnagrafica().getCategorieTreno().getElenco())
            {
                //Preleva la descrizione della categoria per il tipo codice selezionato
                String sigla = dct.getDescrizione(grafico.tipoCodiceModel.getSelectedItem());

                //Verifica se il testo della checkbox corrisponde alla categoria rintracciata
                if (jcb.getText()!=null && jcb.getText().equals(sigla))
                {
                    //Se la checkbox e' selezionata
                    if (jcb.isSelected())
                    {
                        //La categoria rintracciata viene aggiunta alla lista delle categorie permesse
                        grafico.categoriePermesse.add(dct.getID());
                    }
                    else
                    {
                        //Altrimenti la categoria rintracciata viene rimossa dalla lista delle
                        //categorie permesse
                        grafico.categoriePermesse.remove(dct.getID());
                    }
                }
            }

        }
		//Aggiorna le categorie permesse sugli orari grafici base
    	//e invalida gli orari grafici di base
        grafico.aggiornaCategoriePermesseOrariGraficiBase();
        grafico.invalidaOrariGraficiBase();
    }
}
