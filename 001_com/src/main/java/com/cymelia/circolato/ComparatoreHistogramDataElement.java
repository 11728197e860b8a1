/*
 * Orders histogram elements by train number, then by giornata, then by value, with nulls first.
 * Train numbers come from interfacciaOrario when the comparator is built with it, otherwise from
 * interfacciaFile; each constructor sets only one of the two sources.
 */
package com.cymelia.circolato;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.fondamentali.TrainNumberComparator;
import com.cymelia.fondamentali.interfacciaFile.InterfacciaFile;

import java.util.Comparator;

public class ComparatoreHistogramDataElement implements Comparator<HistogramDataElement>{
    
    private InterfacciaOrario io;
    private InterfacciaFile iFile;
    
    public ComparatoreHistogramDataElement(InterfacciaOrario io){
        this.io = io;
    }
    
    public ComparatoreHistogramDataElement(InterfacciaFile iFile){
        this.iFile = iFile;
    }

    @Override
    public int compare(HistogramDataElement o1, HistogramDataElement o2) {
        // A null element sorts before any non-null one, and two nulls compare as equal.
        if (o1 == null && o2 == null) {
            return 0;
        }
        if (o1 == null) {
            return -1;
        }
        if (o2 == null) {
            return 1;
        }
        
        //Restituisce un confronto basato sul numero treno
        TrainNumberComparator c = new TrainNumberComparator<>();
        // For both elements the number is read from io when it was given, and from iFile
        // otherwise.
        int r = c.compareTrainNumbers(io != null ? 
                        io.getGestoreTreni().getNumeroTreno(o1.getIdTreno()) :
                        iFile.getNumeroTreno(o1.getIdTreno()), 
                    io != null ? 
                        io.getGestoreTreni().getNumeroTreno(o2.getIdTreno()) :
                        iFile.getNumeroTreno(o2.getIdTreno()));
        
        if (r != 0){
            return r;
        }

        // When the train numbers are equal, the lower giornata comes first: days 3 and 5 give 3 -
        // 5 = -2, so o1 precedes o2. After that, the lower value comes first.
        if (o1.getGiornata() != o2.getGiornata()){
            return o1.getGiornata() - o2.getGiornata();
        }
        
        return o1.getValue() - o2.getValue();
    }
    
    
}
