package com.cymelia.importazioni.queenslandrail;

import com.cymelia.strutture.DatiPercorsoLocalita;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class QRPercorsoVarianteTreno {
    private List<QRDatiPercorsoLocalita> percorso;
    private boolean isPercorsoValido;

    public QRPercorsoVarianteTreno() {
        percorso= new ArrayList<>();
        isPercorsoValido=false;
    }

    public QRPercorsoVarianteTreno(List<QRDatiPercorsoLocalita> percorso) {
        setPercorso(percorso);
    }

    public List<QRDatiPercorsoLocalita> getPercorso() {
        return percorso;
    }

    public void setPercorso(List<QRDatiPercorsoLocalita> percorso) {
        this.percorso = percorso;
        // A route needs at least two stops to be valid.
        isPercorsoValido=percorso!=null && percorso.size()>1;
    }

    public boolean isPercorsoValido() {
        return isPercorsoValido;
    }

    //True se almeno una localita ha lo stesso numero di sequenza e tutte quelle in comune sono quasi uguali
    public boolean isPercorsoCompatibile(QRPercorsoVarianteTreno o) {
        boolean elementoAggiunto=false;
        for(QRDatiPercorsoLocalita el:percorso) {
            QRDatiPercorsoLocalita dpl=o.getDatiPercorsoLocalitaDaSequenza(el.getSequenceNumber());
            if (dpl==null) continue;
            elementoAggiunto=true;
            if(!el.almostEquals(dpl)) return false;
        }
        return elementoAggiunto;
    }

    //Aggiunge gli elementi inesistenti di una variante
    public void mergeWith(QRPercorsoVarianteTreno o) {
        for(QRDatiPercorsoLocalita el:o.percorso) {
            if(getDatiPercorsoLocalitaDaSequenza(el.getSequenceNumber())==null) {
                percorso.add(getPosizioneInserimento(el), el);
            }
        }
    }

    //Restituisce la posizione di una localita_percorso che dovrò inserire, ordinata per numero di sequenza
    private int getPosizioneInserimento(QRDatiPercorsoLocalita el) {
        int pos=0;
        while(percorso.size()>pos && el.getSequenceNumber()>percorso.get(pos).getSequenceNumber()) pos++;
        return pos;
    }

    //Calcola un indicatore di dissimilitudine (0 se sono uguali), composto da tre parti: numero, localita e arrivi/partenze
    public int getSimilitudinePercorso(List<DatiPercorsoLocalita> listaPercorso) {
        int offset=0;
        List<DatiPercorsoLocalita> percUguali= new LinkedList<>();
        for(int i=0; i<percorso.size(); i++) { //VERIFICO GLI ELEMENTI COMUNI
            QRDatiPercorsoLocalita dpl=percorso.get(i);

            if(listaPercorso.size()<=i+offset) break;

            DatiPercorsoLocalita temp=listaPercorso.get(i+offset);
            // Advances along listaPercorso until the same place is found; offset only grows, so
            // the match keeps the order of both routes.
            while(temp.idLocalita!=dpl.getLocalita().getID()) {
                offset++;
                if(listaPercorso.size()<=i+offset) break;
                temp=listaPercorso.get(i+offset);
            }
            if(listaPercorso.size()<=i+offset) break;
            percUguali.add(temp);
        }
        //VERIFICA LA SIMILITUDINE:
        if(percorso.size()!=percUguali.size()) //non tutti gli elementi sono uguali
            return (Math.abs(percorso.size()-listaPercorso.size())+percorso.size()-percUguali.size())*100000; //la differenza nel numero degli elementi pesa molto più della differenza oraria
        //valuto la minima distanza
        int gap=0;
        for(int i=0; i<percorso.size(); i++) {
            QRDatiPercorsoLocalita dpl=percorso.get(i);
            DatiPercorsoLocalita dplb=percUguali.get(i);

            if(dpl.getLocalita().getID()!=dplb.idLocalita) { //localita diverse
                gap=gap+1000;
                continue;
            }
            // Time differences in seconds are summed only where both sides have that time.
            if (dpl.getOraArrivo()!=null && dplb.oraArrivo!=null) gap=gap+Math.abs(dpl.getOraArrivo()-dplb.oraArrivo);
            if (dpl.getOraPartenza()!=null && dplb.oraPartenza!=null) gap=gap+Math.abs(dpl.getOraPartenza()-dplb.oraPartenza);
        }
        return gap;
    }

    QRDatiPercorsoLocalita getDatiPercorsoLocalitaDaSequenza(int sequenza) {
        for(QRDatiPercorsoLocalita el:percorso) {
            if(el.getSequenceNumber()==sequenza) return el;
        }
        return null;
    }

    private QRDatiPercorsoLocalita getDatiPercorsoLocalitaDaLocalita(int idLocalita) {
        for(QRDatiPercorsoLocalita el:percorso) {
            if(el.getLocalita().getID()==idLocalita) return el;
        }
        return null;
    }
}
