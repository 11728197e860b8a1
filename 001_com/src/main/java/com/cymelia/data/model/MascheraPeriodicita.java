package com.cymelia.data.model;

import com.google.common.base.Preconditions;
import com.cymelia.periodicita.Service;
import com.cymelia.core.bitmask.PeriodicityCalculator;

/**
 * Rappresenta una maschera di periodicita`
 * 
 */
public class MascheraPeriodicita
{

    // ----------------------------------------------------
    // variabili di istanza
    public int codice;
    /**
     * Either giorni is given directly or it is derived later from regola and indiceRegola; one of
     * the two constructors fills each path.
     */
    private boolean[] giorni;
    // riferimento alla bitmask di modello
    private Service regola;
    private Integer indiceRegola;
    // indice di inizio
    public int inizio;

    // ----------------------------------------------------
    // costruttori
    public MascheraPeriodicita(int codice, int inizio, boolean[] giorni)
    {
        Preconditions.checkNotNull(giorni);
        this.codice = codice;
        this.inizio = inizio;
        this.giorni = giorni;
    }

    /**
     * Here giorni stays null until getGiorni first runs, so the rule's bitmask is read at that
     * time, not at construction.
     */
    public MascheraPeriodicita(int codice, int inizio, Service regola, int offset)
    {
        Preconditions.checkNotNull(regola);
        this.codice = codice;
        this.inizio = inizio;
        this.regola = regola;
        this.indiceRegola = offset;
    }

    // ----------------------------------------------------
    // getters
    /**
     * Ritorna la bitmask periodicita'. Lo fa calcolando la bitmask usando la
     * bitmask del modello ed il passo.
     */
    public boolean[] getGiorni()
    {
        // Computed once and cached; later changes to the rule bitmask do not reach an already
        // computed array.
        if (giorni == null) {
            giorni = PeriodicityCalculator.shiftDays(regola.getBitmask(), indiceRegola);
        }
        // Returns the internal array itself, so changes made by the caller alter this mask.
        return giorni;
    }

    public Service getRegola()
    {
        return regola;
    }

    public Integer getIndiceRegola()
    {
        return indiceRegola;
    }
}
