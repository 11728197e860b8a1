/*
 * Builds the hover text for one point of the station delay chart from the matching record: train
 * number, planned arrival and/or departure time and the formatted average delay, in a message
 * chosen by the stop's pass type. The record is found by series or item index in the shared list,
 * and when the pass type is null the message is chosen from which times are present.
 */
package com.cymelia.circolato;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.format.TimeFormatter;
import com.cymelia.fondamentali.interfacciaFile.InterfacciaFile;

import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;

import org.jfree.chart.labels.CustomXYToolTipGenerator;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeriesCollection;

public class StatisticheStazioneTooltip extends CustomXYToolTipGenerator{
    private InterfacciaOrario io;
    private InterfacciaFile iFile;
    private ResourceBundle testi;
    private XYSeriesCollection xySeriesCollection;
    private List<DatoStatisticaStazione> listCircolato;
    private TimeFormatter timeFormatter = new TimeFormatter("HH:mm:ss");
    
    /**
     * When true the series index selects the record, since each series holds one record; otherwise
     * the item index does.
     */
    private boolean isDataBySeries;
    public StatisticheStazioneTooltip( InterfacciaOrario io, InterfacciaFile iFile, ResourceBundle testi,
                                        XYSeriesCollection xySeriesCollection, List<DatoStatisticaStazione> listCircolato,
                                        boolean isDataBySeries){
        this.io = io;
        this.iFile=iFile;
        this.testi = testi;
        this.xySeriesCollection=xySeriesCollection;
        this.listCircolato=listCircolato;
        this.isDataBySeries=isDataBySeries;
    }
    
    @Override
    public String generateToolTip(XYDataset dataset, int series, int item){
                
        // An index past the end of the list yields no tooltip instead of an exception.
        if((isDataBySeries?series:item)>=listCircolato.size()){
            return null;
        }
        DatoStatisticaStazione element=listCircolato.get( (isDataBySeries?series:item));
        
        // The train number comes from the file interface when one was given, otherwise from the
        // schedule's train manager.
        String treno=iFile!=null?iFile.getNumeroTreno( element.getIdTreno() ) : io.getGestoreTreni().getNumeroTreno(element.getIdTreno());
        // Times are seconds of day shown as HH:mm:ss; a missing time stays null and is passed to
        // the message template as null.
        String partenza = element.getDatiPercorsoLocalita().oraPartenza!=null ?
                timeFormatter.formatSecondOfDay(element.getDatiPercorsoLocalita().oraPartenza):null;
        String arrivo = element.getDatiPercorsoLocalita().oraArrivo!=null ?
                timeFormatter.formatSecondOfDay(element.getDatiPercorsoLocalita().oraArrivo):null;
        double ritardo = element.getRitardoMedio();
        // NaN marks a record with no recorded circulation and gets its own text; otherwise the
        // delay is shown with one decimal, for example 75.25 becomes 75.3, using the default
        // locale's decimal separator.
        String ritardoFormattatato = Double.isNaN(ritardo)?testi.getString("StatisticheStazione.circolatoMancante"):
                MessageFormat.format(testi.getString("StatisticheStazione.valoreRitardo"), String.format("%.1f", ritardo) );
        
        // The if covers only the switch and every case returns, so the code below runs only when
        // the pass type is null. Stop variants pass both arrival and departure, while transit
        // passes only the arrival.
        if(element.getDatiPercorsoLocalita().tipoPassaggio!=null)
        switch(element.getDatiPercorsoLocalita().tipoPassaggio){
            case PARTENZA: 
                return MessageFormat.format(testi.getString("StatisticheStazione.descrizionePartenza"), 
                    treno, partenza, ritardoFormattatato);
            case ARRIVO: 
                return MessageFormat.format(testi.getString("StatisticheStazione.descrizioneArrivo"), 
                    treno, arrivo, ritardoFormattatato);
            case FERMATA: 
                return MessageFormat.format(testi.getString("StatisticheStazione.descrizioneFermata"), 
                    treno, arrivo, partenza, ritardoFormattatato);
            case FERMATA_DISCESA:
                return MessageFormat.format(testi.getString("StatisticheStazione.descrizioneFermataDiscesa"),
                    treno, arrivo, partenza, ritardoFormattatato);
            case FERMATA_SALITA:
                return MessageFormat.format(testi.getString("StatisticheStazione.descrizioneFermataSalita"),
                    treno, arrivo, partenza, ritardoFormattatato);
            case FERMATA_SENZA_ORARIO:
                return MessageFormat.format(testi.getString("StatisticheStazione.descrizioneFermataSenzaOrario"),
                    treno, arrivo, partenza, ritardoFormattatato);
            case FERMATA_SERVIZIO:
                return MessageFormat.format(testi.getString("StatisticheStazione.descrizioneFermataServizio"),
                    treno, arrivo, partenza, ritardoFormattatato);
            case TRANSITO:
                return MessageFormat.format(testi.getString("StatisticheStazione.descrizioneTransito"),
                    treno, arrivo, ritardoFormattatato);
            default: return null;
        }
        // Without a pass type the kind comes from the times: no arrival means departure, no
        // departure means arrival, different times mean a stop and equal ones a transit, so 36000
        // and 36060 give a stop.
        Integer iArrivo = element.getDatiPercorsoLocalita().oraArrivo;
        Integer iPartenza = element.getDatiPercorsoLocalita().oraPartenza;
        if( iArrivo == null){
            return MessageFormat.format(testi.getString("StatisticheStazione.descrizionePartenza"), 
                treno, partenza, ritardoFormattatato);
        }else if(iPartenza == null){
            return MessageFormat.format(testi.getString("StatisticheStazione.descrizioneArrivo"), 
                treno, arrivo, ritardoFormattatato);
        }else if(!iArrivo.equals(iPartenza)){
            return MessageFormat.format(testi.getString("StatisticheStazione.descrizioneFermata"),
                treno, arrivo, partenza, ritardoFormattatato);
        }else{
            return MessageFormat.format(testi.getString("StatisticheStazione.descrizioneTransito"),
                treno, arrivo, ritardoFormattatato);
        }
        
        
    }
    
}
