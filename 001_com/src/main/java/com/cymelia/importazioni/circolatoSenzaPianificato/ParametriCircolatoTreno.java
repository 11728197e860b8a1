package com.cymelia.importazioni.circolatoSenzaPianificato;

import com.cymelia.format.TimeFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Import settings filled in by the form; boxed Integer fields can be null where the form leaves
 * that option unset.
 */
class ParametriCircolatoTreno {

    //DataFormat
    SimpleDateFormat formatoDate;
    //Espressione Temporale (TimeFormatter)
    TimeFormatter formatoOre;
    //Colonna separatore
    String separatore;
    //Larghezza celle
    Integer larghezzaCelle;
    //Skip righe iniziali
    int skipRighe;
    //Tipo codice selezionato
    Integer idTipoCodice;
    //charset
    String charset;
    //Data fissa
    Date dataFissa;
    //Colonne data
    Integer colonnaData;
    //ora arrivo e partenza
    boolean oraArrivoOraPartenza;
    //colonna arrivo sosta
    boolean oraArrivoSosta;

    //Colonna ora arrivo
    Integer colonnaOraArrivo;
    //Colonna ora partenza
    Integer colonnaOraPartenza;
    //Colonna transito
    Integer colonnaTransito;
    //Colonna sosta
    Integer colonnaSosta;
    //Formato sosta
    boolean sostaFormattata;
    //sosta in secondi
    boolean sostaInSecondi;
    //Righe in ordine temporale
    boolean righeInOrdineTemporale;
    //Colonna località
    int colonnaLocalita;
    //Numero treno Fissa
    String numeroTrenoFisso;
    //Colonna Numero Treno
    Integer colonnaNumeroTreno;
    /**
     * Category is taken either from this fixed id or from the column below.
     */
    Integer idCategoriaFissa;
    Integer colonnaCategoria;

    public ParametriCircolatoTreno() {
    }

}
