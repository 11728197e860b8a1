/*
 * Holds one row of the platform table: the train passages arriving and departing together, the
 * platform they share, and whether the row stands for a pass-through stop. PlatformTableModel
 * fills the two lists through addArrival and addDeparture and sets binario and transit directly.
 * The getters then turn a list into one comma-separated string with an entry per passage, in list
 * order, though train numbers skip null ones. Each getter resolves a passage by fetching the
 * train's route from the shared InterfacciaOrario, where the passage number is a 1-based position
 * in that route, and formats times with the row's own HourMinuteSecondFormat.
 */
package com.cymelia.editor;

import com.cymelia.format.HourMinuteSecondFormat;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TrenoPassaggioCorrispondenza;

import java.util.Iterator;
import java.util.LinkedList;

class PlatformRow {

    /**
     * Passages that arrive at the platform, in insertion order, which fixes the order of every
     * arrival string; PlatformTableModel reads the list directly to drop rows that hold no
     * passages.
     */
    public LinkedList<TrenoPassaggioCorrispondenza> arrivals;

    /**
     * Passages that leave from the platform, in insertion order, which fixes the order of every
     * departure string.
     */
    public LinkedList<TrenoPassaggioCorrispondenza> departures;

    /**
     * Platform used by the passages of the row, or null when none could be fixed; null gives an
     * empty description.
     */
    public DatiBinario binario;

    /**
     * Set to true by createRow for a stop that is neither a departure nor an arrival; such a row
     * carries the same passage in both lists.
     */
    public boolean transit = false;

    private InterfacciaOrario interfacciaOrario;

    private IDatiTipoCodice tipoCodice;

    /**
     * Turns the integer times stored in route entries into text.
     */
    private HourMinuteSecondFormat oraParser = new HourMinuteSecondFormat();

    public PlatformRow(InterfacciaOrario interfacciaOrario, IDatiTipoCodice tipoCodice) {
        this.arrivals = new LinkedList<>();
        this.departures = new LinkedList<>();
        this.interfacciaOrario = interfacciaOrario;
        this.tipoCodice = tipoCodice;
    }

    public boolean isEmpty() {
        return arrivals.isEmpty() && departures.isEmpty();
    }

    public String getBinarioDescription() {
        if (binario == null) {
            return "";
        }
        // Describes the platform in the code type the row was built with.
        return binario.getDescrizione(tipoCodice);
    }

    public void addArrival(TrenoPassaggioCorrispondenza tpc) {
        arrivals.add(tpc);
    }

    public void addDeparture(TrenoPassaggioCorrispondenza tpc) {
        departures.add(tpc);
    }

    /**
     * Lists the train numbers of arriving passages, asking for the number at the previous passage
     * (getPassaggio() - 1), whereas getDepartureTrainIds asks at the passage itself. A passage
     * whose number is null adds no text.
     */
    String getArrivalTrainIds() {
        StringBuilder output = new StringBuilder();
        Iterator<TrenoPassaggioCorrispondenza> itp = arrivals.iterator();
        while (itp.hasNext()) {
            TrenoPassaggioCorrispondenza i = itp.next();
            String idText = interfacciaOrario.getTrainData().getNumeroTrenoAPassaggio(i.getIDTreno(), i.getPassaggio() - 1);
            if (idText != null) {
                output.append(idText);
                if (itp.hasNext()) {
                    output.append(",");
                }
            }
        }
        return output.toString();
    }

    /**
     * Gives, for each arriving passage, which visit of its location it is within the train's
     * route. The location comes from the route entry at index passage - 1, and the count covers
     * route entries at that location whose passage number is not greater. Example: for passage 5
     * whose entry at index 4 is location 7, with route entries at location 7 numbered 2 and 5, the
     * count is 2. The passage must lie between 1 and the route size, or get throws
     * IndexOutOfBoundsException.
     */
    String getArrivalPositions() {
        StringBuilder output = new StringBuilder();
        Iterator<TrenoPassaggioCorrispondenza> itp = arrivals.iterator();
        while (itp.hasNext()) {
            TrenoPassaggioCorrispondenza i = itp.next();
            LinkedList<DatiPercorsoLocalita> docList = interfacciaOrario.getTrainData().getRoute(i.getIDTreno());
            int idLoc = docList.get(i.getPassaggio() - 1).idLocalita;
            int counter = 0;
            for (DatiPercorsoLocalita dpl2 : docList) {
                if (dpl2.idLocalita == idLoc && dpl2.passaggio <= i.getPassaggio()) {
                    counter++;
                }
            }
            output.append(counter);
            if (itp.hasNext()) {
                output.append(",");
            }
        }
        return output.toString();
    }

    /**
     * Same as getArrivalTrainIds, but asks for the number at the passage itself rather than the
     * one before; null numbers are again skipped.
     */
    String getDepartureTrainIds() {
        StringBuilder output = new StringBuilder();
        Iterator<TrenoPassaggioCorrispondenza> itp = departures.iterator();
        while (itp.hasNext()) {
            TrenoPassaggioCorrispondenza i = itp.next();
            String idText = interfacciaOrario.getTrainData().getNumeroTrenoAPassaggio(i.getIDTreno(), i.getPassaggio());
            if (idText != null) {
                output.append(idText);
                if (itp.hasNext()) {
                    output.append(",");
                }
            }
        }
        return output.toString();
    }

    /**
     * Same visit count as getArrivalPositions, computed for departing passages; the location again
     * comes from the entry at index passage - 1.
     */
    String getDeparturePositions() {
        StringBuilder output = new StringBuilder();
        Iterator<TrenoPassaggioCorrispondenza> itp = departures.iterator();
        while (itp.hasNext()) {
            TrenoPassaggioCorrispondenza i = itp.next();
            LinkedList<DatiPercorsoLocalita> docList = interfacciaOrario.getTrainData().getRoute(i.getIDTreno());
            int idLoc = docList.get(i.getPassaggio() - 1).idLocalita;
            int counter = 0;
            for (DatiPercorsoLocalita dpl2 : docList) {
                if (dpl2.idLocalita == idLoc && dpl2.passaggio <= i.getPassaggio()) {
                    counter++;
                }
            }
            output.append(counter);
            if (itp.hasNext()) {
                output.append(",");
            }
        }
        return output.toString();
    }

    /**
     * Arrival time at this location for each arriving passage, read from the route entry at index
     * passage - 1; a passage with no arrival time prints "-".
     */
    String getArrivalTimes() {
        StringBuilder output = new StringBuilder();
        Iterator<TrenoPassaggioCorrispondenza> itp = arrivals.iterator();
        while (itp.hasNext()) {
            TrenoPassaggioCorrispondenza i = itp.next();
            DatiPercorsoLocalita dpl = interfacciaOrario.getTrainData().getRoute(i.getIDTreno()).get(i.getPassaggio() - 1);
            output.append(dpl.oraArrivo == null ? "-" : oraParser.format(dpl.oraArrivo.intValue()));
            if (itp.hasNext()) {
                output.append(",");
            }
        }
        return output.toString();
    }

    /**
     * Departure time from the route entry at index passage - 1 for each departing passage; "-"
     * when that entry has none.
     */
    String getDepartureTimes() {
        StringBuilder output = new StringBuilder();
        Iterator<TrenoPassaggioCorrispondenza> itp = departures.iterator();
        while (itp.hasNext()) {
            TrenoPassaggioCorrispondenza i = itp.next();
            DatiPercorsoLocalita dpl = interfacciaOrario.getTrainData().getRoute(i.getIDTreno()).get(i.getPassaggio() - 1);
            output.append(dpl.oraPartenza == null ? "-" : oraParser.format(dpl.oraPartenza.intValue()));
            if (itp.hasNext()) {
                output.append(",");
            }
        }
        return output.toString();
    }

    /**
     * Origin of each arriving train: the location of the first route entry, described in the row's
     * code type. An empty route gives "-", so each passage still yields one entry.
     */
    public String getArrivalStationNames() {
        StringBuilder output = new StringBuilder();
        Iterator<TrenoPassaggioCorrispondenza> itp = arrivals.iterator();
        while (itp.hasNext()) {
            TrenoPassaggioCorrispondenza i = itp.next();
            LinkedList<DatiPercorsoLocalita> docList = interfacciaOrario.getTrainData().getRoute(i.getIDTreno());
            if (docList.isEmpty()) {
                output.append("-");
            } else {
                String stationName = interfacciaOrario.getRete().getDescrizioneLocalita(docList.getFirst().idLocalita, tipoCodice.getID());
                output.append(stationName);
            }
            if (itp.hasNext()) {
                output.append(",");
            }
        }
        return output.toString();
    }

    /**
     * Origin station for each departing train, built the same way as getArrivalStationNames.
     */
    public String getDepartureStationNames() {
        StringBuilder output = new StringBuilder();
        Iterator<TrenoPassaggioCorrispondenza> itp = departures.iterator();
        while (itp.hasNext()) {
            TrenoPassaggioCorrispondenza i = itp.next();
            LinkedList<DatiPercorsoLocalita> docList = interfacciaOrario.getTrainData().getRoute(i.getIDTreno());
            if (docList.isEmpty()) {
                output.append("-");
            } else {
                String stationName = interfacciaOrario.getRete().getDescrizioneLocalita(docList.getFirst().idLocalita, tipoCodice.getID());
                output.append(stationName);
            }
            if (itp.hasNext()) {
                output.append(",");
            }
        }
        return output.toString();
    }

    /**
     * Time each arriving train leaves its origin: oraPartenza of the first route entry, or "-"
     * when the route is empty or that time is missing.
     */
    public String getArrivalOriginDepartureTimes() {
        StringBuilder output = new StringBuilder();
        Iterator<TrenoPassaggioCorrispondenza> itp = arrivals.iterator();
        while (itp.hasNext()) {
            TrenoPassaggioCorrispondenza i = itp.next();
            LinkedList<DatiPercorsoLocalita> docList = interfacciaOrario.getTrainData().getRoute(i.getIDTreno());
            if (docList.isEmpty()) {
                output.append("-");
            } else {
                output.append(docList.getFirst().oraPartenza == null ? "-" : oraParser.format(docList.getFirst().oraPartenza.intValue()));
            }
            if (itp.hasNext()) {
                output.append(",");
            }
        }
        return output.toString();
    }

    /**
     * Origin departure time for each departing train, with the same "-" cases as
     * getArrivalOriginDepartureTimes.
     */
    public String getDepartureOriginDepartureTimes() {
        StringBuilder output = new StringBuilder();
        Iterator<TrenoPassaggioCorrispondenza> itp = departures.iterator();
        while (itp.hasNext()) {
            TrenoPassaggioCorrispondenza i = itp.next();
            LinkedList<DatiPercorsoLocalita> docList = interfacciaOrario.getTrainData().getRoute(i.getIDTreno());
            if (docList.isEmpty()) {
                output.append("-");
            } else {
                output.append(docList.getFirst().oraPartenza == null ? "-" : oraParser.format(docList.getFirst().oraPartenza.intValue()));
            }
            if (itp.hasNext()) {
                output.append(",");
            }
        }
        return output.toString();
    }

    /**
     * Terminus of each arriving train, taken from the last route entry; "-" for an empty route.
     */
    public String getArrivalDestinationStations() {
        StringBuilder output = new StringBuilder();
        Iterator<TrenoPassaggioCorrispondenza> itp = arrivals.iterator();
        while (itp.hasNext()) {
            TrenoPassaggioCorrispondenza i = itp.next();
            LinkedList<DatiPercorsoLocalita> docList = interfacciaOrario.getTrainData().getRoute(i.getIDTreno());
            if (docList.isEmpty()) {
                output.append("-");
            } else {
                String stationName = interfacciaOrario.getRete().getDescrizioneLocalita(docList.getLast().idLocalita, tipoCodice.getID());
                output.append(stationName);
            }
            if (itp.hasNext()) {
                output.append(",");
            }
        }
        return output.toString();
    }

    /**
     * Terminus of each departing train, built like getArrivalDestinationStations.
     */
    public String getDepartureDestinationStations() {
        StringBuilder output = new StringBuilder();
        Iterator<TrenoPassaggioCorrispondenza> itp = departures.iterator();
        while (itp.hasNext()) {
            TrenoPassaggioCorrispondenza i = itp.next();
            LinkedList<DatiPercorsoLocalita> docList = interfacciaOrario.getTrainData().getRoute(i.getIDTreno());
            if (docList.isEmpty()) {
                output.append("-");
            } else {
                String stationName = interfacciaOrario.getRete().getDescrizioneLocalita(docList.getLast().idLocalita, tipoCodice.getID());
                output.append(stationName);
            }
            if (itp.hasNext()) {
                output.append(",");
            }
        }
        return output.toString();
    }

    /**
     * Time each arriving train reaches its terminus: oraArrivo of the last route entry, or "-"
     * when the route is empty or that time is null.
     */
    public String getArrivalDestinationArrivalTimes() {
        StringBuilder output = new StringBuilder();
        Iterator<TrenoPassaggioCorrispondenza> itp = arrivals.iterator();
        while (itp.hasNext()) {
            TrenoPassaggioCorrispondenza i = itp.next();
            LinkedList<DatiPercorsoLocalita> docList = interfacciaOrario.getTrainData().getRoute(i.getIDTreno());
            if (docList.isEmpty()) {
                output.append("-");
            } else {
                output.append(docList.getLast().oraArrivo == null ? "-" : oraParser.format(docList.getLast().oraArrivo.intValue()));
            }
            if (itp.hasNext()) {
                output.append(",");
            }
        }
        return output.toString();
    }

    /**
     * Terminus arrival time for each departing train, with the same "-" cases as
     * getArrivalDestinationArrivalTimes.
     */
    public String getDepartureDestinationArrivalTimes() {
        StringBuilder output = new StringBuilder();
        Iterator<TrenoPassaggioCorrispondenza> itp = departures.iterator();
        while (itp.hasNext()) {
            TrenoPassaggioCorrispondenza i = itp.next();
            LinkedList<DatiPercorsoLocalita> docList = interfacciaOrario.getTrainData().getRoute(i.getIDTreno());
            if (docList.isEmpty()) {
                output.append("-");
            } else {
                output.append(docList.getLast().oraArrivo == null ? "-" : oraParser.format(docList.getLast().oraArrivo.intValue()));
            }
            if (itp.hasNext()) {
                output.append(",");
            }
        }
        return output.toString();
    }
}
