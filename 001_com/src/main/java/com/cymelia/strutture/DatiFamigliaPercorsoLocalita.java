package com.cymelia.strutture;

import java.io.Serializable;

/**
 * Contiene i dati forniti da un passaggio di un FamigliaTreno su una
 * Localita
 */
public class DatiFamigliaPercorsoLocalita implements Serializable {

    /**
     * Tipologia di piazzamento
     */
    public enum TipologiaPiazzamento {
        /**
         * Piazzamento default
         */
        DEFAULT,
        /**
         * Piazzamento statico
         */
        STATICO,
        /**
         * Piazzamento diverso dal precedente treno
         */
        PERTRENO
    }

    /**
     * idFamiglia
     */
    public int idFamiglia;

    /**
     * passaggio
     */
    public int passaggio;

    /**
     * TipoPassaggio
     */
    public TipoPassaggio tipoPassaggio;

    /**
     * idLocalita
     */
    public int idLocalita;

    /**
     * oraArrivo
     */
    public Integer oraArrivo;

    /**
     * oraPartenza
     */
    public Integer oraPartenza;

    /**
     * tempoDiSostaMinimo
     */
    public Integer tempoDiSostaMinimo;

    /**
     * tempoDiSostaAddizionale
     */
    public Integer tempoDiSostaAddizionale;

    /**
     * tempoDiSostaSupplementare
     */
    public Integer tempoDiSostaSupplementare;

    /**
     * tempoDiSostaMassimo
     */
    public Integer tempoDiSostaMassimo;

    /**
     * orarioInterpolato
     */
    public boolean orarioInterpolato;
    /**
     * tipologiaPiazzamento
     *
     *@see TipologiaPiazzamento
     */
    private TipologiaPiazzamento tipologiaPiazzamento1 = TipologiaPiazzamento.DEFAULT;
    /**
     * Each placement has a pair of fields: the type and the track ID. The setters below keep them
     * consistent in one direction only. A null ID means DEFAULT, and DEFAULT clears the ID.
     */
    private Integer idBinarioStazione1;
    /**
     * Both placement types start as DEFAULT, so the isPiazzamento methods never meet a null type
     * unless one is set to null explicitly.
     */
    private TipologiaPiazzamento tipologiaPiazzamento2 = TipologiaPiazzamento.DEFAULT;
    private Integer idBinarioStazione2;

    /**
     * Arrivo Pubblicato
     */
    public Integer arrivoPubblicato;

    /**
     * Partenza Pubblicata
     */
    public Integer partenzaPubblicata;

    /**
     * Assimmetria dell'evento arrivo
     */
    public int assimmetriaArrivo;

    /**
     * Assimmetria dell'evento partenza
     */
    public int assimmetriaPartenza;

    /**
     * datiFamigliaPercorsoArco
     */
    public DatiFamigliaPercorsoArco datiFamigliaPercorsoArco;

    /**
     * Costruttore vuoto
     */
    public DatiFamigliaPercorsoLocalita() {
    }

    /**
     * Costruttore per copia
     *
     * @param doveCopiare oggetto da copiare
     */
    public DatiFamigliaPercorsoLocalita(DatiFamigliaPercorsoLocalita doveCopiare) {
        idFamiglia = doveCopiare.idFamiglia;
        passaggio = doveCopiare.passaggio;
        tipoPassaggio = doveCopiare.tipoPassaggio;
        idLocalita = doveCopiare.idLocalita;
        oraArrivo = doveCopiare.oraArrivo;
        oraPartenza = doveCopiare.oraPartenza;
        tempoDiSostaMinimo = doveCopiare.tempoDiSostaMinimo;
        tempoDiSostaAddizionale = doveCopiare.tempoDiSostaAddizionale;
        tempoDiSostaSupplementare = doveCopiare.tempoDiSostaSupplementare;
        tempoDiSostaMassimo = doveCopiare.tempoDiSostaMassimo;
        tipologiaPiazzamento1 = doveCopiare.tipologiaPiazzamento1;
        idBinarioStazione1 = doveCopiare.idBinarioStazione1;
        tipologiaPiazzamento2 = doveCopiare.tipologiaPiazzamento2;
        idBinarioStazione2 = doveCopiare.idBinarioStazione2;
        arrivoPubblicato = doveCopiare.arrivoPubblicato;
        partenzaPubblicata = doveCopiare.partenzaPubblicata;
        assimmetriaArrivo = doveCopiare.assimmetriaArrivo;
        assimmetriaPartenza = doveCopiare.assimmetriaPartenza;
        orarioInterpolato = doveCopiare.orarioInterpolato;
        // The arc data is copied deeply, so changing the copy's arc leaves the source's arc
        // untouched. A null arc stays null.
        if (doveCopiare.datiFamigliaPercorsoArco != null) {
            datiFamigliaPercorsoArco = new DatiFamigliaPercorsoArco(doveCopiare.datiFamigliaPercorsoArco);
        }
    }

    /**
     * Ritorna passaggio
     *
     * @return passaggio
     */
    public int getPassaggio() {
        return passaggio;
    }

    /**
     * Ritorna datiFamigliaPercorsoArco
     *
     * @return datiFamigliaPercorsoArco
     */
    public DatiFamigliaPercorsoArco getDatiFamigliaPercorsoArco() {
        return datiFamigliaPercorsoArco;
    }

    /**
     * Ritorna idLocalita
     *
     * @return idLocalita
     */
    public int getIDLocalita() {
        return idLocalita;
    }

    /**
     * Ottiene il piazzamento se statico
     *
     * @return piazzamento statico, oppure null
     */
    public Integer getPiazzamento1() {
        // Returns the stored track ID whatever the placement type. With PERTRENO an ID set earlier
        // can still be returned.
        return idBinarioStazione1;
    }

    /**
     * Ottiene il piazzamento se statico
     *
     * @return piazzamento statico, oppure null
     */
    public Integer getPiazzamento2() {
        return idBinarioStazione2;
    }

    /**
     * Imposta il piazzamento 1
     *
     * @param p piazzamento 1
     */
    public void setPiazzamento1(Integer p) {
        // Setting an ID always forces STATICO, and null forces DEFAULT. A PERTRENO type is
        // overwritten either way.
        idBinarioStazione1 = p;
        if (p == null) {
            tipologiaPiazzamento1 = TipologiaPiazzamento.DEFAULT;
        } else {
            tipologiaPiazzamento1 = TipologiaPiazzamento.STATICO;
        }
    }

    /**
     * Imposta il piazzamento 2
     *
     * @param p piazzamento 2
     */
    public void setPiazzamento2(Integer p) {
        idBinarioStazione2 = p;
        if (p == null) {
            tipologiaPiazzamento2 = TipologiaPiazzamento.DEFAULT;
        } else {
            tipologiaPiazzamento2 = TipologiaPiazzamento.STATICO;
        }
    }

    /**
     * Ritorna tipologiaPiazzamento
     *
     * @return tipologiaPiazzamento
     */
    public TipologiaPiazzamento getTipologiaPiazzamento1() {
        return tipologiaPiazzamento1;
    }

    /**
     * Ritorna tipologiaPiazzamento
     *
     * @return tipologiaPiazzamento
     */
    public TipologiaPiazzamento getTipologiaPiazzamento2() {
        return tipologiaPiazzamento2;
    }

    /**
     * Imposta la tipologiaPiazzamento
     *
     * @param t tipologiaPiazzamento
     */
    public void setTipologiaPiazzamento1(TipologiaPiazzamento t) {
        // Only DEFAULT clears the track ID. STATICO can be set without an ID, and PERTRENO keeps
        // any existing ID. A null t throws NullPointerException after the field has already been
        // set.
        tipologiaPiazzamento1 = t;
        if (t.equals(TipologiaPiazzamento.DEFAULT)) {
            idBinarioStazione1 = null;
        }
    }

    /**
     * Imposta la tipologiaPiazzamento
     *
     * @param t tipologiaPiazzamento
     */
    public void setTipologiaPiazzamento2(TipologiaPiazzamento t) {
        // Same rules as setTipologiaPiazzamento1, applied to the second placement.
        tipologiaPiazzamento2 = t;
        if (t.equals(TipologiaPiazzamento.DEFAULT)) {
            idBinarioStazione2 = null;
        }
    }

    /**
     * Controlla se il piazzamento è statico
     * 
     * @return se il piazzamento1 è statico
     */
    public boolean isPiazzamentoStatico1() {
        // Checks the type only. It can be true while getPiazzamento1 returns null.
        return (tipologiaPiazzamento1.equals(TipologiaPiazzamento.STATICO));
    }

    /**
     * Controlla se il piazzamento è statico
     * 
     * @return se il piazzamento2 è statico
     */
    public boolean isPiazzamentoStatico2() {
        return (tipologiaPiazzamento2.equals(TipologiaPiazzamento.STATICO));
    }

    /**
     * Controlla se il piazzamento è default
     * 
     * @return se il piazzamento1 è default
     */
    public boolean isPiazzamentoDefault1() {
        return (tipologiaPiazzamento1.equals(TipologiaPiazzamento.DEFAULT));
    }
   
    /**
     * Controlla se il piazzamento è default
     * 
     * @return se il piazzamento2 è default
     */
    public boolean isPiazzamentoDefault2() {
        return (tipologiaPiazzamento2.equals(TipologiaPiazzamento.DEFAULT));
    }

    /**
     * Controlla se il piazzamento è diverso dal treno precedente
     * 
     * @return se il piazzamento1 è diverso da quello del treno precedente
     */
    public boolean isPiazzamentoDiverso1() {
        return (tipologiaPiazzamento1.equals(TipologiaPiazzamento.PERTRENO));
    }
    
    /**
     * Controlla se il piazzamento è diverso dal treno precedente
     * 
     * @return se il piazzamento2 è diverso da quello del treno precedente
     */
    public boolean isPiazzamentoDiverso2() {
        return (tipologiaPiazzamento2.equals(TipologiaPiazzamento.PERTRENO));
    }

    /**
     * Ritorna oraArrivo
     *
     * @return oraArrivo
     */
    public Integer getOraArrivo() {
        return oraArrivo;
    }

    /**
     * Ritorna oraPartenza
     *
     * @return oraPartenza
     */
    public Integer getOraPartenza() {
        return oraPartenza;
    }

}
