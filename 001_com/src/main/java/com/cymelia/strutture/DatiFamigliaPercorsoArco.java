package com.cymelia.strutture;

import java.io.Serializable;

/**
 * Contiene i dati forniti da un passaggio di un FamigliaTreno su un
 * PercorsoArco
 */
public class DatiFamigliaPercorsoArco implements Serializable {

    /**
     * idFamiglia
     */
    public int idFamiglia;

    /**
     * passaggio
     */
    public int passaggio;

    /**
     * idArco
     */
    public int idArco;

    /**
     * idArcoInverso
     */
    public int idArcoInverso;

    /**
     * tempoPercorrenzaMinimo
     */
    public Integer tempoPercorrenzaMinimo;

    /**
     * tempoPercorrenzaAddizionale
     */
    public Integer tempoPercorrenzaAddizionale;

    /**
     * tempoPercorrenzaSupplementare
     */
    public Integer tempoPercorrenzaSupplementare;

    /**
     * tempoPercorrenzaUlteriore
     */
    public Integer tempoPercorrenzaUlteriore;

    /**
     * velocitaImpostazione
     */
    private Integer velocitaImpostazione;

    /**
     * velocitaImpostazioneInversa
     */
    private Integer velocitaImpostazioneInversa;

    /**
     * velocitaMassima
     */
    private Integer velocitaMassima;

    /**
     * velocitaMassimaInversa
     */
    private Integer velocitaMassimaInversa;

    /**
     * serviceCode
     */
    private String serviceCode;

    /**
     * serviceCodeInverso
     */
    private String serviceCodeInverso;

    /**
     * Costruttore vuoto
     */
    public DatiFamigliaPercorsoArco() {
    }

    /**
     * Costruttore per copia
     *
     * @param doveCopiare oggetto da copiare
     */
    public DatiFamigliaPercorsoArco(DatiFamigliaPercorsoArco doveCopiare) {
        // Every field is copied by value. The Integer and String fields are immutable, so the copy
        // shares nothing it can change.
        idFamiglia = doveCopiare.idFamiglia;
        passaggio = doveCopiare.passaggio;
        idArco = doveCopiare.idArco;
        idArcoInverso = doveCopiare.idArcoInverso;
        tempoPercorrenzaMinimo = doveCopiare.tempoPercorrenzaMinimo;
        tempoPercorrenzaAddizionale = doveCopiare.tempoPercorrenzaAddizionale;
        tempoPercorrenzaSupplementare = doveCopiare.tempoPercorrenzaSupplementare;
        tempoPercorrenzaUlteriore = doveCopiare.tempoPercorrenzaUlteriore;
        velocitaImpostazione = doveCopiare.velocitaImpostazione;
        velocitaImpostazioneInversa = doveCopiare.velocitaImpostazioneInversa;
        velocitaMassima = doveCopiare.velocitaMassima;
        velocitaMassimaInversa = doveCopiare.velocitaMassimaInversa;
        serviceCode = doveCopiare.serviceCode;
        serviceCodeInverso = doveCopiare.serviceCodeInverso;
    }

    /**
     * Ritorna idArco
     *
     * @return idArco
     */
    public int getIDArco() {
        return idArco;
    }

    /**
     * Ritorna idArcoInverso
     *
     * @return idArcoInverso
     */
    public int getIDArcoInverso() {
        // The ID of the arc in the opposite direction. Each speed and service code below likewise
        // has an "Inversa"/"Inverso" twin for that direction.
        return idArcoInverso;
    }

    /**
     * Ritorna velocitaImpostazione
     *
     * @return velocitaImpostazione
     */
    public Integer getVelocitaImpostazione() {
        // A null value is allowed and returned as is. No setter here checks its argument.
        return velocitaImpostazione;
    }

    /**
     * Imposta velocitaImpostazione
     *
     * @param velocitaImpostazione velocitaImpostazione
     */
    public void setVelocitaImpostazione(Integer velocitaImpostazione) {
        this.velocitaImpostazione = velocitaImpostazione;
    }

    /**
     * Ritorna velocitaImpostazioneInversa
     *
     * @return velocitaImpostazioneInversa
     */
    public Integer getVelocitaImpostazioneInversa() {
        return velocitaImpostazioneInversa;
    }

    /**
     * Imposta velocitaImpostazioneInversa
     *
     * @param velocitaImpostazioneInversa velocitaImpostazioneInversa
     */
    public void setVelocitaImpostazioneInversa(Integer velocitaImpostazioneInversa) {
        this.velocitaImpostazioneInversa = velocitaImpostazioneInversa;
    }

    /**
     * Ritorna velocitaMassima
     *
     * @return velocitaMassima
     */
    public Integer getVelocitaMassima() {
        return velocitaMassima;
    }

    /**
     * Imposta velocitaMassima
     *
     * @param velocitaMassima velocitaMassima
     */
    public void setVelocitaMassima(Integer velocitaMassima) {
        this.velocitaMassima = velocitaMassima;
    }

    /**
     * Ritorna velocitaMassimaInversa
     *
     * @return velocitaMassimaInversa
     */
    public Integer getVelocitaMassimaInversa() {
        return velocitaMassimaInversa;
    }

    /**
     * Imposta velocitaMassimaInversa
     *
     * @param velocitaMassima velocitaMassimaInversa
     */
    public void setVelocitaMassimaInversa(Integer velocitaMassima) {
        // The parameter is named velocitaMassima, but only the inverse field is written.
        // velocitaMassima itself is left unchanged.
        velocitaMassimaInversa = velocitaMassima;
    }

    /**
     * Ritorna serviceCode
     *
     * @return serviceCode
     */
    public String getServiceCode() {
        return serviceCode;
    }

    /**
     * Imposta serviceCode
     *
     * @param serviceCode serviceCode
     */
    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    /**
     * Ritorna serviceCodeInverso
     *
     * @return serviceCodeInverso
     */
    public String getServiceCodeInverso() {
        return serviceCodeInverso;
    }

    /**
     * Imposta serviceCodeInverso
     *
     * @param serviceCode serviceCodeInverso
     */
    public void setServiceCodeInverso(String serviceCode) {
        // Same as above: despite the parameter name, only serviceCodeInverso is written.
        serviceCodeInverso = serviceCode;
    }

}
