package com.cymelia.graforete;

import java.util.Comparator;

/**
 * Compares values by their text as numbers: numbers sort before non-numbers, and two non-numbers
 * compare case-insensitively.
 */
public class DoubleComparator<E> implements Comparator<E> {

    private boolean italiano;
 
    public DoubleComparator(boolean italiano) {
        this.italiano = italiano;
    }
 
    /**
     * @param o il primo valore, confrontato tramite la sua rappresentazione testuale
     * @param o1 il secondo valore, confrontato tramite la sua rappresentazione testuale
     * @return o < o1 restituisce <0 se o=o1 restituisce 0 se o>o1 restituisce >0
     */
    @Override
    public int compare(Object o, Object o1) {
        String valore1 = null;
        String valore2 = null;
        // Italian format drops the thousands dots and turns the decimal comma into a dot, so
        // "1.234,5" becomes "1234.5"; otherwise only the commas are removed, so "1,234.5" becomes
        // "1234.5".
        if (this.italiano) {
            valore1 = o.toString().replace(".", "").replace(",", ".");
            valore2 = o1.toString().replace(".", "").replace(",", ".");
        } else {
            valore1 = o.toString().replace(",", "");
            valore2 = o1.toString().replace(",", "");
        }
        double d1 = 0;
        double d2 = 0;
        try {
            d1 = Double.parseDouble(valore1);
        } catch (NumberFormatException ne) {
            try {
                d2 = Double.parseDouble(valore2);
                // Solo il secondo è un numero: ritorno +1 perché in testa i numeri e dopo i caratteri.
                return 1;
            } catch (NumberFormatException ne1) {
                // Nessuno dei due è un numero, li confronto come stringhe.
                return String.CASE_INSENSITIVE_ORDER.compare(valore1, valore2);
            }
        }
        // Reached only when the first value parsed; the first value is parsed again here, so a
        // failure can only come from the second one.
        try {
            d1 = Double.parseDouble(valore1);
            d2 = Double.parseDouble(valore2);
        } catch (NumberFormatException ne) {
            // Solo il primo è un numero: ritorno -1 perché i numeri vanno prima dei caratteri.
            return  -1;
        }
        if (d1 < d2) {
            return -1;
        } else if (d1 > d2) {
            return 1;
        } else {
            return 0;
        }
    }
}
