package com.cymelia.reticolare2;

import java.util.Comparator;

/**
 * Orders family ids by the order value the timetable interface gives for each.
 */
class LayerReticolare$FamigliaSorter
    implements Comparator<Integer>
{
    final LayerReticolare layerReticolare;

    LayerReticolare$FamigliaSorter(LayerReticolare reticolare)
    {
        this.layerReticolare = reticolare;
    }

    // confronta due famiglie secondo l'ordine fornito dall'orario
    @Override
    public int compare(Integer o1, Integer o2)
    {
        // Subtraction of the two order values; correct only while their difference fits in an int.
        // A null order value throws a NullPointerException.
        return (layerReticolare.interfacciaOrario.getFamiglie().getOrdine(o1.intValue()).intValue() - layerReticolare.interfacciaOrario.getFamiglie().getOrdine(o2.intValue()).intValue());
    }
}
