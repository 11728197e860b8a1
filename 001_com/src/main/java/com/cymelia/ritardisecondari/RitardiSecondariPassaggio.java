/*
 * Splits a total delay at one position into a primary part and a secondary part explained by
 * recorded delays of other trains. Entries are filed under the position where they apply, and each
 * accepted entry triggers a recompute that stretches the secondary delay as far as overlapping
 * entries reach, capped at the total. Getters derive the primary delay, the entries within reach
 * per position, and the secondary train with the largest delay.
 */
package com.cymelia.ritardisecondari;

import com.cymelia.data.model.TrenoRiferimento;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class RitardiSecondariPassaggio
{

    /**
     * Starts with no secondary delay and no cause; only aggiornaRitardoSecondario raises them
     * later.
     */
    protected RitardiSecondariPassaggio(Integer inPosizione, Integer inRitardoTotale)
    {
        posizione = inPosizione;
        ritardoSecondario = 0;
        causaRitardoSecondario = null;
        ritardoTotale = inRitardoTotale;
        ritardiSecondari = new HashMap<>();
    }

    protected void aggiungiRitardoSecondario(TrenoRiferimento inIDTreno, int inGiorni, Integer inPosizioneSecondaria, Integer inRitardoSecondario, TrenoRiferimento inIDTrenoSecondario, int stazionePrecedente, TipoCausaRitardo CausaRitardo, boolean giroTreno)
    {
        RitardoSecondario rs = new RitardoSecondario(inIDTreno, inGiorni, inRitardoSecondario, inPosizioneSecondaria, inIDTrenoSecondario, stazionePrecedente, CausaRitardo, giroTreno);
        // An entry equal to one already at the same position returns early, so a repeat neither
        // adds nor triggers a recompute.
        if(!ritardiSecondari.containsKey(inPosizioneSecondaria))
            ritardiSecondari.put(inPosizioneSecondaria, new LinkedList<RitardoSecondario>());
        else
        if(ritardiSecondari.get(inPosizioneSecondaria).contains(rs))
            return;
        ritardiSecondari.get(inPosizioneSecondaria).add(rs);
        // Recomputing after each accepted entry keeps the secondary delay and its cause in step
        // with the map.
        aggiornaRitardoSecondario();
    }

    // Extends the secondary delay while a recorded delay still overlaps it, up to the total delay
    protected void aggiornaRitardoSecondario()
    {
        for(Iterator<Integer> i = ritardiSecondari.keySet().iterator(); i.hasNext();) {
            Integer key = i.next();
            for(RitardoSecondario rs : ritardiSecondari.get(key)) {
                // Example: posizione 10, ritardoTotale 8, entries 9 with 5 and 12 with 6; the
                // first lifts the secondary delay to min(8, 9+5-10)=4, reaching 14, then the
                // second gives 12+6-10=8 and the cap stops further passes.
                if(key <= posizione+ritardoSecondario && key+rs.ritardoSecondario >posizione+ritardoSecondario && ritardoSecondario < ritardoTotale) {
                    ritardoSecondario = Math.min(ritardoTotale, key+rs.ritardoSecondario-posizione);
                    causaRitardoSecondario = rs.causaRitardo;
                    // Restarting the scan lets entries that did not overlap before now apply; each
                    // pass strictly raises the value, so the recursion ends.
                    aggiornaRitardoSecondario();
                    return;
                }
            }
        }
    }

    public Integer getRitardoPrimario()
    {
        // The primary delay is the part the secondary delay does not cover, e.g. total 8 minus
        // secondary 4 gives 4.
        return Integer.valueOf(ritardoTotale.intValue() - getRitardoSecondario().intValue());
    }

    public Integer getRitardoSecondario()
    {
        return ritardoSecondario;
    }

    public TipoCausaRitardo getCausaRitardoSecondario()
    {
        return causaRitardoSecondario;
    }

    public Integer getPosizione()
    {
        return posizione;
    }

    public Map<Integer, List<RitardoSecondario>> getRitardiSecondari()
    {
        Map<Integer, List<RitardoSecondario>> filtrati = new HashMap<Integer, List<RitardoSecondario>>();
        // Only positions up to the end of the secondary delay are kept; later entries are left
        // out.
        Integer maxPosizione = posizione+ritardoSecondario;


        for(Iterator<Integer> itr = ritardiSecondari.keySet().iterator(); itr.hasNext();) {
            Integer tmp = itr.next();
            if(tmp <= maxPosizione)
                filtrati.put(tmp, ritardiSecondari.get(tmp));
        }
        // Per position, keep only the largest delay of each secondary train
        Map<Integer, List<RitardoSecondario>> filtrati2 = new HashMap<Integer, List<RitardoSecondario>>();
        for(Iterator<Integer> itr = filtrati.keySet().iterator(); itr.hasNext();) {
            Integer pos = itr.next();
            filtrati2.put(pos, new ArrayList<RitardoSecondario>());
            for(RitardoSecondario rs : filtrati.get(pos))
                if(ritardoDominante(rs, filtrati.get(pos)))
                    filtrati2.get(pos).add(rs);
        }
        return filtrati2;
    }

    private boolean ritardoDominante(RitardoSecondario rs, List<RitardoSecondario> rss)
    {
        // Since maxRitardo starts at 0, entries with zero or negative delay never dominate; among
        // equal delays only the first met is kept.
        int maxRitardo = 0;
        RitardoSecondario maxRS = null;
        for(RitardoSecondario r : rss)
            if(r.idTrenoSecondario.equals(rs.idTrenoSecondario) && r.ritardoSecondario > maxRitardo) {
                maxRitardo = r.ritardoSecondario;
                maxRS = r;
            }

        return Objects.equals(rs, maxRS);
    }

    public TrenoRiferimento getIDTrenoSecondario()
    {
        TrenoRiferimento inIDTrenoSecondario = null;
        Integer maxRitardoSecondario = null;
        // Scans every position with no reach filter; returns null when there are no entries, and
        // on ties keeps the first in HashMap order.
        for(Iterator<Integer> i = ritardiSecondari.keySet().iterator(); i.hasNext();) {
            Integer posizioneSecondaria = i.next();
            List<RitardoSecondario> lr = ritardiSecondari.get(posizioneSecondaria);
            for(RitardoSecondario r : lr)
                if(inIDTrenoSecondario == null) {
                    inIDTrenoSecondario = r.getIDTrenoSecondario();
                    maxRitardoSecondario = r.ritardoSecondario;
                } else
                if(r.ritardoSecondario > maxRitardoSecondario) {
                    inIDTrenoSecondario = r.getIDTrenoSecondario();
                    maxRitardoSecondario = r.ritardoSecondario;
                }

        }

        return inIDTrenoSecondario;
    }

    private Integer posizione;
    /**
     * Starts at 0, never decreases, and never exceeds ritardoTotale.
     */
    private Integer ritardoSecondario;
    private TipoCausaRitardo causaRitardoSecondario;
    private Map<Integer, List<RitardoSecondario>> ritardiSecondari;
    private Integer ritardoTotale;
}
