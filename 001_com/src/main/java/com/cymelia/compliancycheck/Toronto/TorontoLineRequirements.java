/*
 * Collects, for one line and direction, an ordered list of locations and the requirements of each
 * kind to check against them. Requirements come in through the overloaded addRequisito methods,
 * chosen by argument type. Frequency and passenger-level requirements are deduplicated by equals,
 * while the others may repeat. getRequisiti then packs the locations and the lists into a
 * Requisiti for one key station. The getters return the live lists, so callers see and can change
 * later contents.
 */
package com.cymelia.compliancycheck.Toronto;

import com.cymelia.compliancycheck.CallingStation;
import com.cymelia.compliancycheck.DurataMassima;
import com.cymelia.compliancycheck.FermataObbligatoria;
import com.cymelia.compliancycheck.FrequenzaServizio;
import com.cymelia.compliancycheck.LivelloPasseggeri;
import com.cymelia.compliancycheck.NumeroFermate;
import com.cymelia.compliancycheck.Requisiti;
import com.cymelia.compliancycheck.Stazione;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Classe utilizzata per salvare i requisiti di ogni linea
 * per TORONTO
 *
 */
class TorontoLineRequirements {

    private String lineName;
    private boolean isInbound;
    /**
     * The caller's own list is stored, not a copy, so removeLocalita also changes the list passed
     * to the constructor. Its order sets the order of the calling stations that getRequisiti
     * builds.
     */
    private List<DatiLocalita> listLocalita;
    private List<NumeroFermate> listRequisitiNumeroFermate;
    /**
     * A second stop-count list, filled only through addRequisitoGrezzo. getRequisiti and
     * isRequisitiDefiniti do not read it; only its getter exposes it.
     */
    private List<NumeroFermate> listRequisitiNumeroFermateGrezze;
    private List<DurataMassima> listRequisitiDurata;
    private List<FrequenzaServizio> listRequisitiFrequenza;
    private List<FermataObbligatoria> listRequisitiFermataObbligatoria;
    private List<LivelloPasseggeri> listRequisitiLivelliPasseggeri;

    public TorontoLineRequirements(String lineName, boolean isInbound, List<DatiLocalita> listLocalita) {
        this.lineName = lineName;
        this.isInbound = isInbound;
        this.listLocalita = listLocalita;
        this.listRequisitiNumeroFermate = new ArrayList<>();
        this.listRequisitiNumeroFermateGrezze = new ArrayList<>();
        this.listRequisitiDurata = new ArrayList<>();
        this.listRequisitiFrequenza = new ArrayList<>();
        this.listRequisitiFermataObbligatoria = new ArrayList<>();
        this.listRequisitiLivelliPasseggeri = new ArrayList<>();
    }

    void addRequisito(NumeroFermate numeroFermate) {
        this.listRequisitiNumeroFermate.add(numeroFermate);
    }

    void addRequisitoGrezzo(NumeroFermate numeroFermate) {
        this.listRequisitiNumeroFermateGrezze.add(numeroFermate);
    }

    void addRequisito(DurataMassima durataMassima) {
        this.listRequisitiDurata.add(durataMassima);
    }

    void addRequisito(FermataObbligatoria fermataObbligatoria) {
        this.listRequisitiFermataObbligatoria.add(fermataObbligatoria);
    }

    void addRequisito(FrequenzaServizio frequenzaServizio) {
        // contains relies on FrequenzaServizio.equals, so a requirement equal to one already
        // stored is dropped. LivelloPasseggeri is handled the same way below.
        if (!this.listRequisitiFrequenza.contains(frequenzaServizio)) {
            this.listRequisitiFrequenza.add(frequenzaServizio);
        }
    }

    void addRequisito(LivelloPasseggeri livelloPasseggeri) {
        if (!this.listRequisitiLivelliPasseggeri.contains(livelloPasseggeri)) {
            this.listRequisitiLivelliPasseggeri.add(livelloPasseggeri);
        }
    }

    public String getLineName() {
        return lineName;
    }

    public boolean isInbound() {
        return isInbound;
    }

    public List<DatiLocalita> getListLocalita() {
        return listLocalita;
    }

    public List<NumeroFermate> getListRequisitiNumeroFermate() {
        return listRequisitiNumeroFermate;
    }

    public List<NumeroFermate> getListRequisitiNumeroFermateGrezze() {
        return listRequisitiNumeroFermateGrezze;
    }

    public List<DurataMassima> getListRequisitiDurata() {
        return listRequisitiDurata;
    }

    public List<FermataObbligatoria> getListRequisitiFermataObbligatoria() {
        return listRequisitiFermataObbligatoria;
    }

    public List<FrequenzaServizio> getListRequisitiFrequenza() {
        return listRequisitiFrequenza;
    }

    public List<LivelloPasseggeri> getListRequisitiLivelloPasseggeri() {
        return listRequisitiLivelliPasseggeri;
    }

    /**
     * Metodo utilizzato per capire se è stato definito almeno un requisito di
     * durata o di numero fermate
     *
     * @return Esito
     */
    public boolean isRequisitiDefiniti() {
        // Only duration and stop-count requirements count here. A line that has only frequency,
        // mandatory-stop or passenger-level requirements returns false.
        return listRequisitiDurata.size() + listRequisitiNumeroFermate.size() > 0;
    }

    /**
     * Metodo utilizzato per recuperare oggetto requisiti contenente i requisiti
     * da utilizzare durante l'esecuzione della compliancy check
     *
     * @param datiLocalita Stazione chiave
     * @param tipoCodice Tipo di codice per la descrizione delle stazioni
     * @param isInbound Direzione della linea
     * @return Requisiti compilati
     */
    Requisiti getRequisiti(DatiLocalita datiLocalita, IDatiTipoCodice tipoCodice, boolean isInbound) {
        Requisiti requisiti = new Requisiti();

        // The key station is named by its description in the given code type, the same naming used
        // for the calling stations below.
        requisiti.setStazioneChiave(new Stazione(datiLocalita.getDescrizione(tipoCodice), false, false, false, true));

        List<CallingStation> callings = new ArrayList<>();

        // Builds one CallingStation per location, in list order, each with the negation of the
        // isInbound argument. The argument decides this, not this object's own isInbound field.
        for (DatiLocalita localita : listLocalita) {
            callings.add(new CallingStation(localita.getDescrizione(tipoCodice), !isInbound));
        }

        requisiti.setCallingStations(callings);
        // The raw stop-count list is the only one of this object's lists not passed on.
        requisiti.setFermate(this.listRequisitiFermataObbligatoria);
        requisiti.setNumeriFermate(this.listRequisitiNumeroFermate);
        requisiti.setDurateMassime(this.listRequisitiDurata);
        requisiti.setFasceOrarie(this.listRequisitiFrequenza);
        requisiti.setLivelliPasseggeri(this.listRequisitiLivelliPasseggeri);
        return requisiti;
    }

    /**
     * Removes the first location equal to datiLocalita from the shared list and does nothing if
     * none is present.
     */
    void removeLocalita(DatiLocalita datiLocalita) {
        this.listLocalita.remove(datiLocalita);
    }
}
