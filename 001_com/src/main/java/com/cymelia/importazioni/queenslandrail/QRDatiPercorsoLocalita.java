/*
 * Holds one stop of a QueenslandRail train route: its sequence number, location, track id, planned
 * and actual arrival and departure times, and an optional line. equals and hashCode give exact
 * identity. almostEquals gives a looser match: it ignores sequence number, track and actual times,
 * and lets planned times differ by up to MAX_SECONDI_ALMOSTEQUALS. Every field except oraPartenza
 * is fixed at construction.
 */
package com.cymelia.importazioni.queenslandrail;

import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.IDatiLocalita;

import java.util.Objects;

class QRDatiPercorsoLocalita {
    private int sequenceNumber;
    private IDatiLocalita localita;
    private Integer idBinario;
    private Integer oraArrivo;
    private Integer oraPartenza;
    private Integer oraArrivoCircolato;
    private Integer oraPartenzaCircolato;
    private DatiLinea datiLinea; //linea di binario da cui partirà o proseguirà il treno, può essere null

    //costruttore
    public QRDatiPercorsoLocalita(int sequenceNumber, IDatiLocalita localita, Integer idBinario, Integer oraArrivo, Integer oraPartenza, Integer oraArrivoCircolato, Integer oraPartenzaCircolato, DatiLinea linea) {
        this.sequenceNumber=sequenceNumber;
        this.localita=localita;
        this.idBinario=idBinario;
        this.oraArrivo=oraArrivo;
        this.oraPartenza=oraPartenza;
        this.oraArrivoCircolato=oraArrivoCircolato;
        this.oraPartenzaCircolato=oraPartenzaCircolato;
        this.datiLinea=linea;
    }

    //getters
    public int getSequenceNumber() { return sequenceNumber; }
    public IDatiLocalita getLocalita() { return localita; }
    public Integer getIdBinario() { return idBinario; }
    public Integer getOraArrivo() {return oraArrivo;}
    public Integer getOraPartenza() {return oraPartenza;}
    public Integer getOraArrivoCircolato() {return oraArrivoCircolato;}
    public Integer getOraPartenzaCircolato() {return oraPartenzaCircolato;}
    public DatiLinea getLinea() {return datiLinea;}

    //setter
    void setOraPartenza(Integer ora) { oraPartenza=ora; }


    //tolleranza massima per essere considerati uguali
    public final static int MAX_SECONDI_ALMOSTEQUALS=5*60; //5 minuti

    //indica se due datiPercorsoLocalita sono |quasi| uguali: stessa localita, stessa linea e orari entro la tolleranza
    public boolean almostEquals(QRDatiPercorsoLocalita dpl) {
        // dpl must not be null. A location present on just one side fails the match; when both
        // sides have one, they must share getID.
        if((localita==null)^(dpl.localita==null)) return false;
        else if(localita!=null && dpl.localita!=null && localita.getID()!=dpl.localita.getID()) return false;

        if((oraArrivo==null)^(dpl.oraArrivo==null)) return false; //deve essere o da entrambi oppure da nessuno dei due
        if((oraPartenza==null)^(dpl.oraPartenza==null)) return false;

        if(!Objects.equals(datiLinea, dpl.datiLinea)) return false;

        // The presence checks above ensure that both sides are non-null here, so unboxing cannot
        // hit a null. Example: 36000 against 36250 differs by 250, which is within 300; against
        // 36400 it differs by 400, so the result is false.
        if(oraArrivo!=null && Math.abs(oraArrivo-dpl.oraArrivo)>MAX_SECONDI_ALMOSTEQUALS) return false;
        if(oraPartenza!=null && Math.abs(oraPartenza-dpl.oraPartenza)>MAX_SECONDI_ALMOSTEQUALS) return false;

        return true;
    }

    //indica se due datiPercorsoLocalita sono uguali
    @Override
    public boolean equals(Object o) {
        if(this==o) return true;
        if(o==null) return false;
        if(getClass()!=o.getClass()) return false;

        QRDatiPercorsoLocalita obj= (QRDatiPercorsoLocalita) o;
        if(this.sequenceNumber!=obj.sequenceNumber) return false;

        // Equality also needs the same sequence number and track. The actual times
        // oraArrivoCircolato and oraPartenzaCircolato are not compared.
        if((localita==null)^(obj.localita==null)) return false;
        if(!Objects.equals(idBinario,obj.idBinario)) return false;

        if(localita!=null && obj.localita!=null && localita.getID()!=obj.localita.getID()) return false;

        if(!Objects.equals(oraArrivo,obj.oraArrivo)) return false;
        if(!Objects.equals(oraPartenza,obj.oraPartenza)) return false;

        if(!Objects.equals(datiLinea,obj.datiLinea)) return false;

        return true;
    }

    //hash coerente con equals: usa solo campi confrontati da equals
    @Override
    public int hashCode() {
        // Only fields that equals compares are hashed, so equal objects always get equal hashes.
        // Location and line are left out, which only adds collisions.
        return Objects.hash(sequenceNumber, idBinario, oraArrivo, oraPartenza);
    }
}
