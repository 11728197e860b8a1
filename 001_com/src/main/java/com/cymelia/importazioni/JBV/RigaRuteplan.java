package com.cymelia.importazioni.JBV;

import java.util.Date;
import java.util.Map;
import java.util.Objects;

/**
 * Natural ordering is by date, then times; it is not consistent with equals, since rows at
 * different localities can compare as 0.
 */
public class RigaRuteplan implements Comparable<RigaRuteplan>{
    /**
     * Il numero del treno
     */
    public String numeroTreno=null;
    
    /**
     * Il numero della localita'
     */
    public Integer idLocalita=null;
    
    /**
     * La data per cui il percorso deve essere considerato
     */
    public Date data=null;
    
    /**
     * L'ora di arrivo
     */
    public Integer oraArrivo=null;
    
    /**
     * L'ora di partenza
     */
    public Integer oraPartenza=null;
    
    public Integer oraArrivoActual=null;
    public Integer oraPartenzaActual=null;
    
    /**
     * L'id del binario in cui il treno e' transitato in questa localita'
     */
    public Integer idBinario=null;

    public RigaRuteplan() {
    }
    
    /**
     * Copies field references; the Date is shared with the source row, not cloned.
     */
    public RigaRuteplan(RigaRuteplan riga) {
        this.numeroTreno=riga.numeroTreno;
        this.idLocalita=riga.idLocalita;
        this.data=riga.data;
        this.oraArrivo=riga.oraArrivo;
        this.oraPartenza=riga.oraPartenza;
        this.oraArrivoActual=riga.oraArrivoActual;
        this.oraPartenzaActual=riga.oraPartenzaActual;
        this.idBinario=riga.idBinario;
    }

    /**
     * True when arrival equals departure, including when both are null.
     */
    public boolean isPass(){
        return Objects.equals(oraArrivo, oraPartenza);
    }
    
    /**
     * Test if this riga is used as origin of journey in Togfile mapping
     * @param mappaToginfo Togfile mapping (map[data][numeroTreno])
     * @return TRUE if this riga is the origin location of the train in Togfile mapping,
     * FALSE otherwise
     */
    public boolean isRuteplanTogfileOrigin(Map<Date, Map<String, RigaToginfo>> mappaToginfo){
        // A null data key is looked up as is; mappaToginfo must not be null.
        if(idLocalita==null) return false;
        if(mappaToginfo.containsKey(data)){
            RigaToginfo riga=mappaToginfo.get(data).get(numeroTreno);
            // Returns false if the train is absent for that date, or the origin differs.
            if(riga!=null) return (idLocalita.equals(riga.idLocalitaOrigine));
        }
        return false;
    }
    
    /**
     * Test if this riga is used as destination of journey in Togfile mapping
     * @param mappaToginfo Togfile mapping (map[data][numeroTreno])
     * @return TRUE if this riga is the destination location of the train in Togfile mapping,
     * FALSE otherwise
     */
    public boolean isRuteplanTogfileDestination(Map<Date, Map<String, RigaToginfo>> mappaToginfo){
        if(idLocalita==null) return false;
        if(mappaToginfo.containsKey(data)){
            RigaToginfo riga=mappaToginfo.get(data).get(numeroTreno);
            if(riga!=null) return (idLocalita.equals(riga.idLocalitaDestinazione));
        }
        return false;
    }

    @Override
    public int compareTo(RigaRuteplan o) {
        // Dates are compared only when both are present; a null date on either side falls through
        // to the time comparison.
        if(data!=null && o.data!=null && (data.compareTo(o.data))!=0) return data.compareTo(o.data);
        // Arrival takes priority over departure when both rows have one.
        if(oraArrivo!=null && o.oraArrivo!=null) return oraArrivo.compareTo(o.oraArrivo);
        if(oraPartenza!=null && o.oraPartenza!=null) return oraPartenza.compareTo(o.oraPartenza);
        // Mixed case: this row has only an arrival usable against the other's departure. Example:
        // arrival 600 against departure 600 on a non-pass row gives -1, placing the arrival first.
        if(oraArrivo!=null && o.oraPartenza!=null){
            if(!Objects.equals(oraArrivo, oraPartenza))
                if(oraArrivo<=o.oraPartenza) return -1;
                else return 1;
            else return oraArrivo.compareTo(o.oraPartenza);
        }
        // Mirror of the previous case with the roles swapped, so the result has the opposite sign.
        if(o.oraArrivo!=null && oraPartenza!=null){
            if(!Objects.equals(o.oraArrivo, o.oraPartenza))
                if(o.oraArrivo<=oraPartenza) return 1;
                else return -1;
            else return o.oraArrivo.compareTo(oraPartenza);
        }
        // Rows with no comparable fields count as equal for sorting.
        return 0;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        hash = 29 * hash + Objects.hashCode(this.numeroTreno);
        hash = 29 * hash + Objects.hashCode(this.idLocalita);
        // Includes data, unlike the subclass, whose hash skips it.
        hash = 29 * hash + Objects.hashCode(this.data);
        hash = 29 * hash + Objects.hashCode(this.oraArrivo);
        hash = 29 * hash + Objects.hashCode(this.oraPartenza);
        hash = 29 * hash + Objects.hashCode(this.idBinario);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class match keeps base rows and RigaRutePlanForVariant rows from ever comparing
        // equal, so equals stays symmetric.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final RigaRuteplan other = (RigaRuteplan) obj;
        if (!Objects.equals(this.numeroTreno, other.numeroTreno)) {
            return false;
        }
        if (!Objects.equals(this.idLocalita, other.idLocalita)) {
            return false;
        }
        if (!Objects.equals(this.data, other.data)) {
            return false;
        }
        if (!Objects.equals(this.oraArrivo, other.oraArrivo)) {
            return false;
        }
        if (!Objects.equals(this.oraPartenza, other.oraPartenza)) {
            return false;
        }
        if (!Objects.equals(this.idBinario, other.idBinario)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "RigaRuteplan{" + "numeroTreno=" + numeroTreno + ", idLocalita=" + idLocalita + ", data=" + data + ", oraArrivo=" + oraArrivo + ", oraPartenza=" + oraPartenza + ", oraArrivoActual=" + oraArrivoActual + ", oraPartenzaActual=" + oraPartenzaActual + ", idBinario=" + idBinario + '}';
    }
    
    
}
