/*
 * Holds an editable copy of one service's periodicity: short name, description, an optional day
 * range, an ordered list of periodicity codes and a list of special periodicities, plus a lazily
 * computed day mask derived from them. Each mutator validates first and returns false without
 * touching anything when the input is rejected; true also covers "already equal". When it does
 * change something, it joins the editor's open action group or opens and closes its own, registers
 * the service with that group, applies the change and adds the service id to
 * timetable.deletedPeriodicityIds. The day-range and list mutators also drop the cached mask. The
 * list getters return read-only views, so changes must go through the add/set methods to keep the
 * mask and the bookkeeping in step.
 */
package com.cymelia.strutture;

import com.cymelia.core.bitmask.PeriodicityCalculator;
import com.cymelia.database.TimetableEditor;
import com.cymelia.periodicita.PeriodicityCode;
import com.cymelia.periodicita.Service;
import com.cymelia.periodicita.SpecialPeriodicity;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * Struttura dati con la periodicita' di un servizio: codici di periodicita'
 * e periodicita' speciali
 */
public class DatiPeriodicitaServizio implements Service {

    /**
     * Set by the constructors (copied from the source service in the copying one) and cleared only
     * by setNonNuovo.
     */
    private boolean nuovo;
    
    /**
     * Supplies the action group, the other services for the uniqueness checks, the scenario
     * duration and the holidays for the mask. It may be null: the list mutators and getBitmask
     * check for that, but the name, description and day setters use it directly and so need a
     * non-null editor.
     */
    private TimetableEditor timetable;

    public int idServizio;

    public String nomeBreve;

    public String descrizione;

    /**
     * Both ends are either null together (no range) or inside 0..durata-1. The setters keep
     * daGiorno <= aGiorno whenever both are set.
     */
    public Integer daGiorno;

    public Integer aGiorno;

    public LinkedList<DatiPeriodicitaCodice> periodicitaCodici = new LinkedList<>();

    public LinkedList<DatiPeriodicitaSpeciale> periodicitaSpeciali = new LinkedList<>();

    /**
     * Cached result of getBitmask; null means it must be recomputed.
     */
    private boolean[] bitmask = null;

    public DatiPeriodicitaServizio(boolean nuovo, TimetableEditor timetable) {
        this.timetable = timetable;
        this.nuovo = nuovo;
    }

    /**
     * Each code and special periodicity is wrapped in a new object owned by this instance;
     * specials keep the sequence number of the source. The mask is not copied and is rebuilt on
     * first use.
     */
    public DatiPeriodicitaServizio(Service s, TimetableEditor timetable) {
        this.timetable = timetable;
        this.idServizio = s.getId();
        this.nomeBreve = s.getNomeBreve();
        this.descrizione = s.getDescrizione();
        this.daGiorno = s.getDaGiorno();
        this.aGiorno = s.getAGiorno();
        for (PeriodicityCode periodicita : s.getPeriodicitaCodici()) {
            periodicitaCodici.add(new DatiPeriodicitaCodice(this, periodicita));
        }
        for (SpecialPeriodicity periodicita : s.getPeriodicitaSpeciale()) {
            periodicitaSpeciali.add(new DatiPeriodicitaSpeciale(this, periodicita));
        }
        this.nuovo = s.isNuovo();
    }

    @Override
    public int getId() {
        return idServizio;
    }

    @Override
    public String getNomeCompleto() {
        // For example, description "Winter" and short name "W" give "Winter - W".
        return descrizione + " - " + nomeBreve;
    }

    @Override
    public String getNomeBreve() {
        return nomeBreve;
    }

    @Override
    public boolean setNomeBreve(String nomeBreve) {
        if (nomeBreve == null) {
            return false;
        }
        // An unchanged name returns true without recording anything. The current name must be
        // non-null here.
        if (this.nomeBreve.equals(nomeBreve)) {
            return true;
        }
        // The name must be unique among all services in the editor other than this one; a clash
        // rejects the change.
        for (DatiPeriodicitaServizio s : timetable.serviceperiodicities.values()) {
            if (s.idServizio != this.idServizio) {
                if (s.nomeBreve.equals(nomeBreve)) {
                    return false;
                }
            }
        }
        // When a caller already holds a group open, the change joins it. Otherwise it is wrapped
        // in a group of its own, which is closed below.
        boolean locked = timetable.actionGroup.isGroupOpen();
        if (! locked) timetable.actionGroup.beginGroup();
        // The service is registered with the group before its field is assigned.
        timetable.actionGroup.recordServicePeriodicity(idServizio);
        this.nomeBreve = nomeBreve;
        timetable.deletedPeriodicityIds.add(idServizio);
        if (! locked) timetable.actionGroup.endGroup();
        return true;
    }

    @Override
    public String getDescrizione() {
        return descrizione;
    }

    @Override
    public boolean setDescrizione(String descrizione) {
        if (descrizione == null) {
            return false;
        }
        if (this.descrizione.equals(descrizione)) {
            return true;
        }
        for (DatiPeriodicitaServizio s : timetable.serviceperiodicities.values()) {
            if (s.idServizio != this.idServizio) {
                if (s.descrizione.equals(descrizione)) {
                    return false;
                }
            }
        }
        boolean locked = timetable.actionGroup.isGroupOpen();
        if (! locked) timetable.actionGroup.beginGroup();
        timetable.actionGroup.recordServicePeriodicity(idServizio);
        this.descrizione = descrizione;
        timetable.deletedPeriodicityIds.add(idServizio);
        if (! locked) timetable.actionGroup.endGroup();
        return true;
    }

    @Override
    public Integer getDaGiorno() {
        return daGiorno;
    }

    @Override
    public boolean setDaGiorno(Integer daGiorno) {
        // With a duration of 365, values 0..364 are accepted, while -1 and 365 are rejected; null
        // is accepted and clears the range.
        if (daGiorno != null && (daGiorno < 0 || daGiorno >= timetable.getScenario().durata)) return false;
        if (Objects.equals(daGiorno, this.daGiorno)) return true;
        boolean locked = timetable.actionGroup.isGroupOpen();
        if (! locked) timetable.actionGroup.beginGroup();
        timetable.actionGroup.recordServicePeriodicity(idServizio);
        // Clearing one end clears both, so a half-open range never exists.
        if (daGiorno == null) {
            this.daGiorno = null;
            this.aGiorno = null;
        } else {
            this.daGiorno = daGiorno;
            // Example: range 5..10, then setDaGiorno(15) moves aGiorno up as well, giving 15..15.
            if (this.aGiorno != null && daGiorno > this.aGiorno) this.aGiorno = daGiorno;
        }
        this.bitmask = null;
        timetable.deletedPeriodicityIds.add(idServizio);
        if (! locked) timetable.actionGroup.endGroup();
        return true;
    }

    @Override
    public Integer getAGiorno() {
        return aGiorno;
    }

    @Override
    public boolean setAGiorno(Integer aGiorno) {
        if (aGiorno != null && (aGiorno < 0 || aGiorno >= timetable.getScenario().durata)) return false;
        if (Objects.equals(aGiorno, this.aGiorno)) return true;
        boolean locked = timetable.actionGroup.isGroupOpen();
        if (! locked) timetable.actionGroup.beginGroup();
        timetable.actionGroup.recordServicePeriodicity(idServizio);
        if (aGiorno == null) {
            this.daGiorno = null;
            this.aGiorno = null;
        } else {
            this.aGiorno = aGiorno;
            // Example: range 20..30, then setAGiorno(5) moves daGiorno down as well, giving 5..5.
            if (this.daGiorno != null && aGiorno < this.daGiorno) this.daGiorno = aGiorno;
        }
        this.bitmask = null;
        timetable.deletedPeriodicityIds.add(idServizio);
        if (! locked) timetable.actionGroup.endGroup();
        return true;
    }

    /**
     * Overload, not an override of Object.equals. It compares id, names and both lists element by
     * element through the wrappers' equals; the day range and the mask are not compared.
     */
    public boolean equals(DatiPeriodicitaServizio s) {

        if (this.idServizio != s.idServizio) {
            return false;
        }
        
        if (! this.nomeBreve.equals(s.nomeBreve)) {
            return false;
        }
        
        if (! this.descrizione.equals(s.descrizione)) {
            return false;
        }
        
        if (! this.periodicitaCodici.equals(s.periodicitaCodici)) {
            return false;
        }
        
        if (! this.periodicitaSpeciali.equals(s.periodicitaSpeciali)) {
            return false;
        }
        
        return true;

    }

    @Override
    public List<PeriodicityCode> getPeriodicitaCodici() {
        // The view is backed by the live list, so it reflects later changes but rejects writes.
        return Collections.unmodifiableList(periodicitaCodici);
    }

    @Override
    public List<SpecialPeriodicity> getPeriodicitaSpeciale() {
        return Collections.unmodifiableList(periodicitaSpeciali);
    }

    /**
     * Adds a code, or replaces the existing code that has the same offset. The set is seeded with
     * the new offset, so an existing code whose offset is already in the set is taken as the
     * duplicate; a null offset is matched as well, because HashSet accepts null.
     */
    @Override
    public boolean addPeriodicitaCodici(PeriodicityCode p) {
        
        // un codice con lo stesso offset di uno esistente lo sostituisce
        
        HashSet<Object> s = new HashSet<>();
        s.add(p.getOffsetPeriodicita());
        PeriodicityCode duplicate = null;
        for (PeriodicityCode pc : periodicitaCodici) {
            if (! s.add(pc.getOffsetPeriodicita())) {
                duplicate = pc;
            }
        }
        
        boolean locked = false;
        // The empty-list check runs before any group is opened, so a rejected first code (for
        // example one with offset 3) leaves no trace in the action group.
        if (duplicate == null) {
            // il primo codice inserito deve avere offset nullo
            if (periodicitaCodici.isEmpty() && p.getOffsetPeriodicita() != null) {
                return false;
            }
            // timetable may be null when a constructor was given none, so locking and
            // bookkeeping are skipped then.
            if (timetable != null) {
                locked = timetable.actionGroup.isGroupOpen();
                if (! locked) timetable.actionGroup.beginGroup();
                timetable.actionGroup.recordServicePeriodicity(idServizio);
            }
            periodicitaCodici.add(new DatiPeriodicitaCodice(this, p));
        } else {
            if (timetable != null) {
                locked = timetable.actionGroup.isGroupOpen();
                if (! locked) timetable.actionGroup.beginGroup();
                timetable.actionGroup.recordServicePeriodicity(idServizio);
            }
            // The replacement goes at the same index, so the order of the codes is kept. For
            // example, with offsets [null, 2, 5], a new code with offset 2 replaces the entry at
            // index 1.
            int idx = periodicitaCodici.indexOf(duplicate);
            periodicitaCodici.set(idx, new DatiPeriodicitaCodice(this, p));
        }
        this.bitmask = null;
        if (timetable != null) {
            timetable.deletedPeriodicityIds.add(idServizio);
            if (! locked) timetable.actionGroup.endGroup();
        }
        return true;
        
    }

    /**
     * Rejects the list when any offset repeats; two nulls count as a repeat. When a null offset is
     * present, it must be the first element. For example, [null, 2] passes, [2, null] fails and
     * [2, 5] passes. An empty list passes and clears all codes.
     */
    @Override
    public boolean setPeriodicitaCodici(List<PeriodicityCode> list) {
        
        HashSet<Object> s = new HashSet<>();
        for (PeriodicityCode p : list) {
            if (! s.add(p.getOffsetPeriodicita())) {
                return false;
            }
        }
        
        if (! list.isEmpty()) {
            if (s.contains(null) && list.get(0).getOffsetPeriodicita() != null) {
                return false;
            }
        }
        
        boolean locked = false;
        if (timetable != null) {
            locked = timetable.actionGroup.isGroupOpen();
            if (! locked) timetable.actionGroup.beginGroup();
            timetable.actionGroup.recordServicePeriodicity(idServizio);
        }
        // The whole list is rebuilt with new wrappers owned by this service.
        periodicitaCodici.clear();
        for (PeriodicityCode p : list) {
            periodicitaCodici.add(new DatiPeriodicitaCodice(this, p));
        }
        this.bitmask = null;
        if (timetable != null) {
            timetable.deletedPeriodicityIds.add(idServizio);
            if (! locked) timetable.actionGroup.endGroup();
        }
        return true;
    }

    @Override
    public boolean addPeriodicitaSpeciale(SpecialPeriodicity p) {
        boolean locked = false;
        if (timetable != null) {
            locked = timetable.actionGroup.isGroupOpen();
            if (! locked) timetable.actionGroup.beginGroup();
            timetable.actionGroup.recordServicePeriodicity(idServizio);
        }
        // The appended entry takes the next 0-based position; for example, with three existing
        // entries it gets 3. The sequence carried by p is ignored.
        int seq = this.periodicitaSpeciali.size();
        periodicitaSpeciali.add(new DatiPeriodicitaSpeciale(this, p, seq));
        this.bitmask = null;
        if (timetable != null) {
            timetable.deletedPeriodicityIds.add(idServizio);
            if (! locked) timetable.actionGroup.endGroup();
        }
        return true;
    }

    @Override
    public boolean setPeriodicitaSpeciale(List<SpecialPeriodicity> list) {
        boolean locked = false;
        if (timetable != null) {
            locked = timetable.actionGroup.isGroupOpen();
            if (! locked) timetable.actionGroup.beginGroup();
            timetable.actionGroup.recordServicePeriodicity(idServizio);
        }
        periodicitaSpeciali.clear();
        // Entries are renumbered from 0 in list order, whatever sequences the inputs carry.
        int seq = 0;
        for (SpecialPeriodicity p : list) {
            periodicitaSpeciali.add(new DatiPeriodicitaSpeciale(this, p, seq++));
        }
        this.bitmask = null;
        if (timetable != null) {
            timetable.deletedPeriodicityIds.add(idServizio);
            // Only this mutator also calls the train cache's invalidateTrainOrFamily, with both
            // arguments null.
            timetable.trainCache.invalidateTrainOrFamily(null, null);
            if (! locked) timetable.actionGroup.endGroup();
        }
        return true;
    }

    @Override
    public boolean isNuovo() {
        return nuovo;
    }

    public void setNonNuovo() {
        nuovo = false;
    }

    @Override
    public boolean[] getBitmask() {
        // The mask is computed from this service, the scenario and the holidays, and returns null
        // while no editor is set. Changes made outside this object, such as to holidays, show up
        // only after invalidaBitmask.
        if (bitmask == null && timetable != null) {
            bitmask = PeriodicityCalculator.computeDays(this, timetable.getScenario(), timetable.holidays.values());
        }
        return bitmask;
    }

    public void invalidaBitmask() {
        bitmask = null;
    }

}
