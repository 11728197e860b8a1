package com.cymelia.bulkreroute;

import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.IDatiTipoCodice;

import javax.swing.JCheckBox;

/**
 * CheckBox per selezionare una linea di partenza o di arrivo di una regola.
 */
public class LineCheckBox extends JCheckBox implements Comparable {

    private final DatiLinea dataLine;
    private final Rule parentRule;
    private final boolean isDeparture;
    private IDatiTipoCodice tipoCodice;

    /**
     * Calls the overridden setSelected, so building the box already adds or removes the line in
     * the parent rule.
     */
    public LineCheckBox(Rule parentRule, boolean isDeparture, DatiLinea dataLine, IDatiTipoCodice tipoCodice, boolean sel) {
        super();
        this.parentRule = parentRule;
        this.isDeparture = isDeparture;
        this.dataLine = dataLine;
        this.tipoCodice = tipoCodice;
        setSelected(sel);
    }

    /**
     * Imposta il tipo codice utilizzato per la descrizione della checkbox e l'ordinamento
     * @param tipoCodice
     */
    public void setTipoCodice(IDatiTipoCodice tipoCodice) {
        this.tipoCodice = tipoCodice;
    }

    /**
     * Legge la data linea su cui si basa la checkbox
     *
     * @return La data linea su cui si basa la checkbox
     */
    public DatiLinea getDataLine() {
        return dataLine;
    }

    @Override
    public void setSelected(boolean b) {
        super.setSelected(b);
        if (isDeparture) {
            if (b) {
                parentRule.addStartLine(dataLine.getID());
            } else {
                parentRule.removeStartLine(dataLine.getID());
            }
        } else {
            if (b) {
                parentRule.addEndLine(dataLine.getID());
            } else {
                parentRule.removeEndLine(dataLine.getID());
            }
        }
    }

    @Override
    public String getText() {
        // Guards null because Swing may ask for the text during super() construction, before
        // dataLine is assigned.
        return dataLine == null ? "" : dataLine.getDescrizione(tipoCodice);
    }

    @Override
    public String toString() {
        // Unlike getText, this has no null guard and is what sorting compares.
        return dataLine.getDescrizione(tipoCodice);
    }

    /**
     * Confronta due checkbox per l'ordinamento alfabetico, senza distinzione tra maiuscole e minuscole
     *
     * @param lineCheckBox la checkbox da confrontare con l'attuale
     * @return 1 se la checkbox data è null, altrimenti il risultato del confronto dei testi
     */

    public int compareByText(LineCheckBox lineCheckBox) {
        // A null argument sorts before this box, so the result is 1.
        if (lineCheckBox == null) {
            return 1;
        } else {
            return toString().compareToIgnoreCase(lineCheckBox.toString());
        }
    }

    @Override
    public int compareTo(Object o) {
        return compareByText((LineCheckBox) o);
    }
}
