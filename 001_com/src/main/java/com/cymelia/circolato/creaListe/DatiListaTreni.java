/*
 * Mutable holder for one set of list options: a selection flag, the strings cartella and nome,
 * lists of ids and service codes, riferimento values with their any flags, origin and destination
 * lists, and three Tipo settings. It has no logic: each setter stores the reference it is given
 * and each getter returns the stored one, so callers share the lists instead of receiving copies.
 * Nothing checks consistency between fields, such as a riferimento value set while its any flag
 * stays true.
 */
package com.cymelia.circolato.creaListe;

import java.util.ArrayList;
import java.util.List;

public class DatiListaTreni {
    /**
     * A new instance starts selected; only setIsSelected clears it.
     */
    private boolean isSelected = true;
    private String cartella = null;
    private String nome = null;
    
    /**
     * giornate is the only list that starts as an empty list; every other list field starts null,
     * so readers should expect null there until a setter runs.
     */
    private List<Integer> giornate = new ArrayList<Integer>();
    private List<Integer> categorie = null;
    private List<String> serviceCodes = null;
    private List<Integer> gestori = null;
    private List<Integer> linee = null;
    private boolean isModalitaLineeAnd = false;
    
    private Integer riferimentoOrigine = null;
    private Integer riferimentoDestinazione = null;
    /**
     * Both any flags start true while the matching riferimento values start null.
     */
    private boolean anyRiferimentoOrigine = true;
    private boolean anyRiferimentoDestinazione = true;
    private List<Integer> viaStazioni = null;

    private Integer riferimentoInizio = null;
    private Integer riferimentoFine = null;
    
    /**
     * origini and destinazioni are separate from riferimentoOrigine and riferimentoDestinazione;
     * setting one never changes the other.
     */
    private List<Integer> origini = null;
    private List<Integer> destinazioni = null;

    /**
     * The three Tipo fields start null and change only through their setters.
     */
    private TipoPunti tipoPunti = null;
    private TipoOrdinamento tipoOrdinamento = null;
    private TipoRequisitoFermate tipoRequisitoFermate = null;
    
    public boolean isSelected() {
        return isSelected;
    }
    
    public String getCartella() {
        return cartella;
    }
    
    /**
     * Returns the field nome; getBundle and setBundle are its only accessors.
     */
    public String getBundle() {
        return nome;
    }
    
    public List<Integer> getGiornate() {
        return giornate;
    }

    public List<Integer> getCategorie() {
        return categorie;
    }

    public List<String> getServiceCodes() {
        return serviceCodes;
    }

    public List<Integer> getGestori() {
        return gestori;
    }

    public List<Integer> getLinee() {
        return linee;
    }

    public boolean isModalitaLineeAnd() {
        return isModalitaLineeAnd;
    }
    
    public Integer getRiferimentoOrigine() {
        return riferimentoOrigine;
    }

    public Integer getRiferimentoDestinazione() {
        return riferimentoDestinazione;
    }
    
    public boolean isAnyRiferimentoOrigine() {
        return anyRiferimentoOrigine;
    }

    public boolean isAnyRiferimentoDestinazione() {
        return anyRiferimentoDestinazione;
    }

    public Integer getRiferimentoInizio() {
        return riferimentoInizio;
    }
    
    public Integer getRiferimentoFine() {
        return riferimentoFine;
    }

    public List<Integer> getOrigini() {
        return origini;
    }

    public List<Integer> getDestinazioni() {
        return destinazioni;
    }

    public TipoPunti getTipoPunti() {
        return tipoPunti;
    }

    public TipoOrdinamento getTipoOrdinamento() {
        return tipoOrdinamento;
    }

    public TipoRequisitoFermate getTipoRequisitoFermate() {
        return tipoRequisitoFermate;
    }

    /**
     * Singular name, but returns the whole viaStazioni list stored by setViaStazioni.
     */
    public List<Integer> getViaStazione() {
        return viaStazioni;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
    
    public void setCartella(String cartella) {
        this.cartella = cartella;
    }
    
    public void setBundle(String nome) {
        this.nome = nome;
    }
    
    /**
     * Accepts null, after which getGiornate returns null instead of the initial empty list.
     */
    public void setGiornate(List<Integer> giornate) {
        this.giornate = giornate;
    }

    public void setCategorie(List<Integer> categorie) {
        this.categorie = categorie;
    }

    public void setServiceCodes(List<String> serviceCodes) {
        this.serviceCodes = serviceCodes;
    }

    public void setGestori(List<Integer> gestori) {
        this.gestori = gestori;
    }

    public void setLinee(List<Integer> linee) {
        this.linee = linee;
    }

    public void setModalitaLineeAnd(boolean isModalitaLineeAnd) {
        this.isModalitaLineeAnd = isModalitaLineeAnd;
    }
    
    public void setRiferimentoOrigine(Integer riferimentoOrigine) {
        this.riferimentoOrigine = riferimentoOrigine;
    }

    public void setRiferimentoDestinazione(Integer riferimentoDestinazione) {
        this.riferimentoDestinazione = riferimentoDestinazione;
    }

    public void setAnyRiferimentoOrigine(boolean anyRiferimentoOrigine) {
        this.anyRiferimentoOrigine = anyRiferimentoOrigine;
    }

    public void setAnyRiferimentoDestinazione(boolean anyRiferimentoDestinazione) {
        this.anyRiferimentoDestinazione = anyRiferimentoDestinazione;
    }

    public void setViaStazioni(List<Integer> viaStazioni) {
        this.viaStazioni = viaStazioni;
    }

    public void setRiferimentoInizio(Integer riferimentoInizio) {
        this.riferimentoInizio = riferimentoInizio;
    }        

    public void setRiferimentoFine(Integer riferimentoFine) {
        this.riferimentoFine = riferimentoFine;
    }
    
    public void setOrigini(List<Integer> origini) {
        this.origini = origini;
    }
    
    public void setDestinazioni(List<Integer> destinazioni) {
        this.destinazioni = destinazioni;
    }

    public void setTipoPunti(TipoPunti tipoPunti) {
        this.tipoPunti = tipoPunti;
    }

    public void setTipoOrdinamento(TipoOrdinamento tipoOrdinamento) {
        this.tipoOrdinamento = tipoOrdinamento;
    }

    /**
     * Writes tipoRequisitoFermate, the field read by getTipoRequisitoFermate.
     */
    public void setRequisitoFermate(TipoRequisitoFermate requisitoFermate) {
        this.tipoRequisitoFermate = requisitoFermate;
    }

}
