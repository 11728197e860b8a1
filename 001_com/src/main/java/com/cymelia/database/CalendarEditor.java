package com.cymelia.database;

import com.cymelia.periodicita.Service;
import com.cymelia.strutture.DatiFestivitaNazionali;
import com.cymelia.strutture.DatiPeriodicitaCodice;
import com.cymelia.strutture.DatiPeriodicitaFamiglia;
import com.cymelia.strutture.DatiPeriodicitaServizio;
import com.cymelia.strutture.DatiPeriodicitaTreno;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

/**
 * API for managing holidays and periodicities of the current scenario.
 */
public class CalendarEditor {
    private TimetableEditor editor;

    protected CalendarEditor(TimetableEditor editor){
        this.editor = editor;
    }

    /**
     *
     * @return a collection of all the holidays
     */
    public Collection<DatiFestivitaNazionali> getHolidays(){
        return editor.holidays.values();
    }

    public Collection<DatiFestivitaNazionali> getElenco(){
        return getHolidays();
    }

    public void aggiungiFestivita(DatiFestivitaNazionali holiday){
        addHoliday(holiday);
    }

    /**
     * Adds a new holiday.
     * A holiday with the same key ({@link DatiFestivitaNazionali#data}) is replaced.
     *
     * @param holiday holiday to be added
     */
    public void addHoliday(DatiFestivitaNazionali holiday){
        // Takes the lock only if this thread does not already hold it, so the method works both on
        // its own and inside a larger locked edit. The matching unlock below runs only in the
        // first case.
        boolean l = editor.actionGroup.isGroupOpen();
        if(!l)
            editor.actionGroup.beginGroup();
        editor.holidays.put(holiday.data, holiday);
        editor.deletedHolidayIds.add(holiday.data);
        //invalida bitfield
        for(DatiPeriodicitaServizio i: editor.serviceperiodicities.values())
            i.invalidaBitmask();
        // Service bitmasks and the train cache are both derived from the holiday set. So every
        // bitmask and the whole cache are dropped after any holiday change.
        editor.trainCache.invalidateTrainOrFamily(null, null);
        if(!l)
            editor.actionGroup.endGroup();
    }

    /**
     * Deletes an holiday
     *
     * @param id id of the holiday ({@link DatiFestivitaNazionali#data})
     */
    public void removeHoliday(int id){
        // Returns before locking when the id is unknown, so a missing holiday causes no lock and
        // no invalidation.
        if(!editor.holidays.containsKey(id))
            return;
        boolean l = editor.actionGroup.isGroupOpen();
        if(!l)
            editor.actionGroup.beginGroup();
        if(editor.holidays.remove(id)!=null)
            editor.deletedHolidayIds.add(id);
        //invalida bitfield
        for(DatiPeriodicitaServizio i: editor.serviceperiodicities.values())
            i.invalidaBitmask();
        editor.trainCache.invalidateTrainOrFamily(null, null);
        if(!l)
            editor.actionGroup.endGroup();
    }

    /**
     * @param id service id
     * @return the service, or null if it does not exist
     */
    public DatiPeriodicitaServizio getService(int id){
        return editor.serviceperiodicities.get(id);
    }

    public DatiPeriodicitaServizio getServizio(int id){
        return getService(id);
    }

    public DatiPeriodicitaServizio getPeriodo(Integer id){ return getService(id); }
    public Map<String, Integer> getPeriodi(){ return getDescriptionIds(); }
    public Collection<DatiPeriodicitaServizio> getServizi(){ return editor.serviceperiodicities.values(); }
    public Collection<DatiFestivitaNazionali> getTutti(){ return getHolidays(); }

    /** The same maps of service ids under the names the windows use. */
    public Map<String, Integer> getMappaNomi(){ return getFullNameIds(); }
    public Map<String, Integer> getIdsByShortName(){ return getShortNameIds(); }
    public Map<String, Integer> getServiceMap(){ return getDescriptionIds(); }
    public Map<String, Integer> getServiceIds(){ return getDescriptionIds(); }
    public Map<String, Integer> getMappaDescrizioni(){ return getDescriptionIds(); }
    public Map<String, Integer> getMapDescrizioni(){ return getDescriptionIds(); }
    public Map<String, Integer> getServiziByDescrizione(){ return getDescriptionIds(); }
    public Map<String, Integer> getMappaIdServizi(){ return getDescriptionIds(); }
    public Map<String, Integer> getMapServizi(){ return getDescriptionIds(); }
    public Map<String, Integer> getServiziByNomeBreve(){ return getShortNameIds(); }
    /** The services by full name, the groups an export lists. */
    public Map<String, Integer> getCodiciGruppi(){ return getFullNameIds(); }
    /** The services by short name, the weekly codes an export lists. */
    public Map<String, Integer> getCodiciSettimanali(){ return getShortNameIds(); }

    public Map<String, Integer> getFullNameIds(){
        // Keys are case-insensitive, so full names that differ only in case collapse to one entry.
        // The service iterated last wins.
        Map<String, Integer> result = new TreeMap(String.CASE_INSENSITIVE_ORDER);
        for(DatiPeriodicitaServizio d: editor.serviceperiodicities.values())
            result.put(d.getNomeCompleto(), d.idServizio);
        return result;
    }

    public Map<String, Integer> getDescriptionIds(){
        // Duplicate descriptions keep only the id of the service iterated last.
        Map<String, Integer> result = new HashMap<>();
        for(DatiPeriodicitaServizio d: editor.serviceperiodicities.values())
            result.put(d.getDescrizione(), d.idServizio);
        return result;
    }

    public Map<String, Integer> getShortNameIds(){
        Map<String, Integer> result = new HashMap<>();
        for(DatiPeriodicitaServizio d: editor.serviceperiodicities.values())
            result.put(d.getNomeBreve(), d.idServizio);
        return result;
    }

    /**
     * If the service has no codes, it creates a default code
     * @param id service id
     * @return the service, or null if it does not exist
     */
    public Service ensureDefaultCode(int id){
        DatiPeriodicitaServizio s = editor.serviceperiodicities.get(id);
        if(s==null)
            return null;
        // Only an empty code list is filled; existing codes are left untouched. Repeated calls
        // therefore add at most one code.
        if(s.periodicitaCodici.isEmpty()){
            DatiPeriodicitaCodice cod = new DatiPeriodicitaCodice(s);
            cod.offsetPeriodicita = null;
            cod.progressivo = 0;
            s.periodicitaCodici.add(cod);
        }
        return s;
    }

    /**
     * shortcut for {@link #createService(String, String, Integer, Integer)} with daGiorno and aGiorno as null
     */
    public Service createService(String description, String shortCode){
        return createService(description, shortCode, null, null);
    }

    /**
     * Creates a new service
     * @param daGiorno null if you don't want to specify
     * @return null if fails, the object if succeeds
     */
    public Service createService(String description, String shortCode, Integer daGiorno, Integer aGiorno){
        if(description==null || shortCode==null)
            return null;
        // Descriptions must be unique among services; short codes are not checked for duplicates.
        if(getDescriptionIds().containsKey(description))
            return null;
        if(daGiorno!=null && aGiorno!=null){
            // The day range is inclusive and must fit the scenario duration. With durata 365,
            // 0..364 is accepted and 0..365 is rejected. The check and the assignment below apply
            // only when both bounds are given; if either is null, both are ignored.
            if(daGiorno<0 || daGiorno>aGiorno || aGiorno>=editor.getScenario().durata)
                return null;
        }
        DatiPeriodicitaServizio s;
        boolean l = editor.actionGroup.isGroupOpen();
        if(!l)
            editor.actionGroup.beginGroup();
        int id = editor.nextId();
        editor.actionGroup.recordServicePeriodicity(id);
        s = new DatiPeriodicitaServizio(true, editor);
        s.idServizio = id;
        s.descrizione = description;
        s.nomeBreve = shortCode;
        if(daGiorno!=null && aGiorno!=null){
            s.daGiorno = daGiorno;
            s.aGiorno = aGiorno;
        }
        // Every new service starts with one default code, the same code that ensureDefaultCode
        // creates.
        DatiPeriodicitaCodice cod = new DatiPeriodicitaCodice(s);
        cod.offsetPeriodicita = null;
        cod.progressivo = 0;
        s.periodicitaCodici.add(cod);
        editor.serviceperiodicities.put(s.idServizio, s);
        editor.deletedPeriodicityIds.add(s.idServizio);
        if(!l)
            editor.actionGroup.endGroup();
        return s;
    }

    /**
     * Deletes a service if possible
     * @return -1 if the service is assigned to a train or a family, 0 if not exists, 1 if deleted
     */
    public int removeService(int id){
        return deleteService(id);
    }

    public int deleteService(int id){
        if(!editor.serviceperiodicities.containsKey(id))
            return 0;
        // Deletion is refused while any train or family periodicity references the service. These
        // scans run before the lock is taken. Train ids may be null; family ids are compared
        // directly.
        for(LinkedList<DatiPeriodicitaTreno> tl: editor.trainPeriodicities.values())
            for(DatiPeriodicitaTreno t: tl)
                if(t.idServizio!=null && t.idServizio==id)
                    return -1;
        for(LinkedList <DatiPeriodicitaFamiglia> fl: editor.familyPeriodicities.values())
            for(DatiPeriodicitaFamiglia t: fl)
                if(t.idServizio==id)
                    return -1;
        boolean l = editor.actionGroup.isGroupOpen();
        if(!l)
            editor.actionGroup.beginGroup();
        editor.actionGroup.recordServicePeriodicity(id);
        editor.serviceperiodicities.remove(id);
        editor.deletedPeriodicityIds.add(id);
        if(!l)
            editor.actionGroup.endGroup();
        return 1;
    }
}
