/*
 * Runs the interpolation calculation for a range of days, and optionally for one location, off the
 * Swing event thread. The constructor builds the headway calculator and loads the language texts;
 * doInBackground calls calcolaInterpolazioni, which updates the circulation data, interpolates the
 * stations and saves the results, and any exception is reported in an error dialog.
 */
package com.cymelia.circolato;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.circulation.ErrorCodeException;
import com.cymelia.fondamentali.circulation.HeadwayCalculator;
import com.cymelia.fondamentali.circulation.RailGraph;
import com.cymelia.fondamentali.circulation.SeparationTimes;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;

import java.util.HashSet;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.SwingWorker;

public class ThreadCalcoloInterpolazioni extends SwingWorker { //NOPMD
    
    private final TrenoBase tb;
    private RailGraph rete;
    private SeparationTimes pt;
    private HeadwayCalculator ct;
    private Integer idLocalita;
    private Integer giornataInizio;
    private Integer giornataFine;
    private InterfacciaOrario io;
    private ResourceBundle testi;
    
    private BaseFrame parent;
    
    /**
     * A null start or end day means every day of the scenario, and a null location means no
     * location filter. The process exits if the text bundle is missing or its version differs from
     * the program's.
     */
    public ThreadCalcoloInterpolazioni( BaseFrame parent, TrenoBase tb, InterfacciaOrario io,
                                        Integer idLocalita, 
                                        Integer giornataInizio, Integer giornataFine){
        this.parent = parent;
        this.tb = tb;
        this.io = io;
        this.idLocalita=idLocalita;
        this.giornataInizio = giornataInizio;
        this.giornataFine = giornataFine;
        
        this.pt = new SeparationTimes(io, tb);
        this.rete=pt.getGraph();
        this.ct=new HeadwayCalculator(io, tb, pt);
        //Necessario per renderizzare il testo in una lingua. Viene inoltre 
        //usato per controllare il numero della versione del programma.
        try{
        testi = ResourceBundle.getBundle("com.cymelia.circolato.export.testi", TrenoMain.lingua);//NOI18N
            //Controllo di versione sul file del linguaggio scelto rispetto al programma.
            if(!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)){//NOI18N
             System.exit(0);
            }
        }catch(MissingResourceException ex){
            System.exit(0);
        }
    }
    
    /**
     * Covers all days of the scenario and passes no location.
     */
    public ThreadCalcoloInterpolazioni( BaseFrame parent, TrenoBase tb, InterfacciaOrario io){
        this(parent, tb, io, null, null, null);
    }
    
    private void calcolaInterpolazioni() throws ErrorCodeException{
        Set<Integer> giornate;
        // Example: a scenario lasting 7 days gives the days 0 to 6.
        if (giornataInizio == null || giornataFine == null) {
            giornate = getInsiemeGiornate(0, tb.scenario.durata - 1);
        } else {
            giornate = getInsiemeGiornate(giornataInizio, giornataFine);
        }
        Set<Integer> localita=null;
        // When no location is chosen, a null set is passed on in its place.
        if(idLocalita!=null){
            localita = new HashSet<Integer>();
            localita.add(idLocalita);
        }
        ct.updateCirculation(giornate, io.getGestoreTreni().getTreni(), localita);
        ct.refreshPassageTimes();
        //(ri)Calcola le interpolazioni 
        ct.interpolateStations(idLocalita);
        // persistChanges runs only when there is no location filter; persistPending runs in both
        // cases, after it.
        if(localita==null){
            ct.persistChanges();
        }
        ct.persistPending();
        
    }
    
    /**
     * Days from start to end inclusive; an end before the start gives an empty set.
     */
    private Set<Integer> getInsiemeGiornate(Integer giornataInizio, Integer giornataFine) {
        Set<Integer> giornate = new HashSet<Integer>();
        for (int giorno = giornataInizio; giorno <= giornataFine; giorno++) {
            giornate.add(giorno);
        }
        return giornate;
    }

    /**
     * Failures become an error dialog with the exception message appended, so the worker ends
     * normally and returns null.
     */
    @Override
    protected Object doInBackground(){
        try{
            calcolaInterpolazioni();
        }catch (Exception ex){
            Dialogs.showMessageWithType(parent,
                testi.getString("CircolatoViewer.calcoloInterpolazioniFallito")
                + ex.getMessage(),//NOI18N
                testi.getString("CircolatoViewer.errore"), Dialogs.ERROR_MESSAGE_TYPE);
        }
        //Alla fine viene chiamato il metodo done
        return null;
    }
    
}
