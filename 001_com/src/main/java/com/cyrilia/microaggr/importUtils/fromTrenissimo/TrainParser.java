/*
 * Builds the imported model of one train from its per-train CSV exports in one folder: TDS
 * occupations from lock, occupy, free and unlock events, the route itinerary, the timetable, route
 * reservations, macro edges from steps, and main signals. parseFiles runs the readers in a fixed
 * order because each later step uses state filled by earlier ones. Occupations are sorted and
 * chained before overlapping ones are split, head-out times are derived before timetable entries
 * are placed, and routes exist before occupations are attached to them. Every reader detects the
 * CSV separator from the file's header line and then skips that header. Results stay in the
 * instance's lists and map and are read through the getters, while isParseSuccessful tells whether
 * the whole sequence completed.
 */
package com.cyrilia.microaggr.importUtils.fromTrenissimo;

import com.opencsv.CSVParser;
import com.opencsv.CSVParserBuilder;
import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;
import com.opencsv.exceptions.CsvException;
import com.opencsv.exceptions.CsvValidationException;
import com.cyrilia.microaggr.model.MainSignal;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TrainParser
{
    final static Logger logger = LoggerFactory.getLogger(TrainParser.class.getName());

    /**
     * Folder holding the train's files; each path is this folder, the platform separator, then
     * trainId, a dot and the file kind.
     */
    private final String masterFolderId;
    final String trainId;
    /**
     * When true ".csv" is appended, e.g. folder "data", train "T1" and kind occupations give
     * data/T1.occupations.csv with a Unix separator.
     */
    private final boolean useCsvExt;


    /**
     * Routes in itinerary order, starting with the synthetic start route;
     * readRoutesAndAssignOccupations attaches occupations to them.
     */
    private List<ImportedRoute> importedRoutes = new ArrayList<>();
    /**
     * Occupations that were locked and then occupied, kept sorted by occupy then free time and
     * chained through prev/next links.
     */
    private List<ImportedOccupation> tdsOccupations = new ArrayList<>();
    /**
     * Locks released by an unlock event before any occupy event reached them.
     */
    private List<ImportedOccupation> overlaps = new ArrayList<>();
    private List<ImportedTimetableEntry> importedTimetable = new ArrayList<>();
    /**
     * Main signals keyed by sign name; rows of the distant type are never stored.
     */
    private Map<String, MainSignal> importedSignals = new HashMap<>();

    /**
     * Start signal id of the synthetic first route and prefix of its name; readSignals skips any
     * id containing it.
     */
    static final String START_ROUTE_CODE = "_START_";
    /**
     * Prefix for signal ids inferred from a route name when the itinerary leaves the signal column
     * empty; readSignals skips these too.
     */
    static final String FICT_SIGNAL_CODE = "_FICTSIGN_";
    /**
     * Type value in column 3 of .signals whose rows are ignored.
     */
    static final String DISTANT_SIGNAL_CODE = "Distant";
    /**
     * Set only after every step of parseFiles finishes without throwing.
     */
    private boolean parseSuccessful = false;

    /**
     * Event types recognised in column 1 of the .routes file; rows with any other type are
     * ignored.
     */
    private  static final String ROUTE_RESERVED = "route_reserved";
    private static final String TDS_LOCKED = "tds_locked";


    TrainParser(String masterFolderId, String trainId, boolean useCsvExt)
    {
        this.masterFolderId = masterFolderId;
        this.trainId = trainId;
        this.useCsvExt = useCsvExt;
    }


    void parseFiles()
    {
        try
        {
            // Order matters: occupations are read, sorted and chained first; the timetable must
            // precede inferHeadOutTimes, which uses its last arrival; splitting runs before
            // head-out times so the inserted pieces get them too; routes need both the itinerary
            // and the final occupations; timing points need head-out times.
            readOccupations();
            readItinerary();
            readTimetable();
            ribattutaACavallo();
            inferHeadOutTimes();
            readRoutesAndAssignOccupations();
            clearEmptyRoutes();
            readMacroEdgesFromSteps();
            readSignals();
            setTimingPointsToTdss();
            checkLockTimes();
            parseSuccessful = true;
        }
        catch (CsvException | IOException | TrenissimoParserException e)
        {
            // Only CSV, I/O and parser exceptions are caught here; they are logged with the train
            // id and leave parseSuccessful false, while whatever was already added stays in the
            // fields.
            logger.error("Impossible to parse train {} : {}", trainId, e.getMessage());
        }
    }

    /**
     * Drops routes whose isEmpty reports true, removing through the iterator so changing the list
     * during the walk raises no ConcurrentModificationException.
     */
    private void clearEmptyRoutes() {
        for(Iterator<ImportedRoute> iter = importedRoutes.iterator(); iter.hasNext(); )
        {
            ImportedRoute r = iter.next();
            if(r.isEmpty()) {
                iter.remove();
                logger.warn("{}: removed empty route {}", trainId, r.getRouteName());
            }

        }
    }


    /**
     * Reads only the first line, the header, to find the separator and closes the file; the CSV
     * reader later reopens it and skips that header.
     */
    private static char getCsvSepAsChar(String filePath) throws IOException
    {
        try (BufferedReader br = new BufferedReader(new FileReader(filePath)))
        {
            return getCsvSep(br.readLine()).charAt(0);
        }
    }

    private static String getCsvSep(String s) throws IOException
    {
        // Candidates are tried in CSV_SEPS order and the first present in the line wins, so a
        // header containing two candidates uses the earlier one.
        for (char sep : ImporterFromTrenissimo.CSV_SEPS)
            if (s.contains(String.valueOf(sep)))
                return String.valueOf(sep);

        // A header with no candidate makes the reader fail with an IOException, which parseFiles
        // catches.
        throw new IOException("Impossible to retrieve the csv separator from line " + s);
    }

    /**
     * The first data row yields the synthetic start route; each later row yields one route unless
     * its route name is empty.
     */
    private void readItinerary() throws TrenissimoParserExceptionForTrain, IOException, CsvValidationException
    {
        String fPath = masterFolderId + File.separator + String.join(".", this.trainId, "itinerary") +
                (useCsvExt ? ".csv" : "");
        char sep = getCsvSepAsChar(fPath);
        CSVParser parser = new CSVParserBuilder().withSeparator(sep).build();

        // withSkipLines(1) skips the header already used for separator detection.
        try (CSVReader r = new CSVReaderBuilder(new FileReader(fPath)).withCSVParser(parser).withSkipLines(1).build())
        {
            boolean firstLine = true;
            String[] itineraryLine;
            while ((itineraryLine = r.readNext()) != null)
            {
                if (firstLine)
                {
                    importedRoutes.add(getFirstRouteFromFirstRow(itineraryLine));
                    firstLine = false;
                }
                else
                {
                    getRouteFromRow(itineraryLine).ifPresent(occ -> importedRoutes.add(occ));
                }
            }
        }
    }

    /**
     * Returns the parts of a route name split on dashes, e.g. "R:S1-S2" gives ["S1","S2"]; the
     * "R:" prefix is stripped only when a dash is present, and a name without a dash yields empty.
     */
    private Optional<String[]> inferSignalNames(String routeName)
    {
        String toRemove = "R:";
        String sep = "-";
        if (routeName.contains(sep))
        {
            if (routeName.startsWith(toRemove))
                routeName = routeName.substring(toRemove.length());
        }
        else
            return Optional.empty();

        return Optional.of(routeName.split(sep));
    }

    /**
     * Columns are 0 time (decimal, truncated to int), 1 route name, 2 start signal, 3 end signal;
     * e.g. time "12.7" with end "S5" gives route "_START_-S5" at time 12 from _START_ to S5.
     */
    private ImportedRoute getFirstRouteFromFirstRow(String[] itineraryLine) throws TrenissimoParserExceptionForTrain
    {
        if (!itineraryLine[1].isEmpty())
            throw new TrenissimoParserExceptionForTrain(this, "First route name is expected to be VOID!" +
                    " " + itineraryLine[1] + " found");

        String startSignId = START_ROUTE_CODE;

        String endSignId = itineraryLine[3];
        // An empty end signal becomes "_FICTSIGN__END".
        if (endSignId.isEmpty())
            endSignId = FICT_SIGNAL_CODE + "_END";

        String routeName = START_ROUTE_CODE + '-' + endSignId;

        int time = (int) Double.parseDouble(itineraryLine[0]);

        return new ImportedRoute(this, time, routeName, startSignId, endSignId);
    }

    // generate route from row in .itinerary
    private Optional<ImportedRoute> getRouteFromRow(String[] itineraryRow)
    {
        // Empty signal columns fall back to names inferred from the route name: "R:A-B" with both
        // columns empty gives _FICTSIGN_A and _FICTSIGN_B, while a name without a dash leaves the
        // fallback null.
        String routeName = itineraryRow[1];
        if(routeName.isEmpty())
            return Optional.empty();

        String fictStartSignName = null;
        String fictEndSignName = null;
        Optional<String[]> optionalSignamesFromRoute = inferSignalNames(routeName);
        if (optionalSignamesFromRoute.isPresent())
        {
            fictStartSignName = FICT_SIGNAL_CODE + optionalSignamesFromRoute.get()[0];
            fictEndSignName = FICT_SIGNAL_CODE + optionalSignamesFromRoute.get()[1];
        }

        String startSignal = itineraryRow[2].isEmpty() ? fictStartSignName : itineraryRow[2];
        String endSignal = itineraryRow[3].isEmpty() ? fictEndSignName : itineraryRow[3];
        int time = (int) Double.parseDouble(itineraryRow[0]);
        return Optional.of(new ImportedRoute(this, time, routeName, startSignal, endSignal));
    }


    /**
     * Groups occupations by lock time, each list keeping tdsOccupations order.
     */
    private Map<Integer, List<ImportedOccupation>> mapForLockTime()
    {
        Map<Integer, List<ImportedOccupation>> occByLockTime = new HashMap<Integer, List<ImportedOccupation>>();
        for (ImportedOccupation occ : tdsOccupations)
        {
            occByLockTime.putIfAbsent(occ.getLockTime(), new ArrayList<>());
            occByLockTime.get(occ.getLockTime()).add(occ);
        }
        return occByLockTime;
    }

    void readRoutesAndAssignOccupations() throws TrenissimoParserExceptionForTrain, IOException, CsvValidationException
    {
        String fPath = masterFolderId + File.separator + String.join(".", this.trainId, "routes") +
                (useCsvExt ? ".csv" : "");
        char sep = getCsvSepAsChar(fPath);
        CSVParser parser = new CSVParserBuilder().withSeparator(sep).build();

        // Routes and occupation blocks are consumed in parallel; the first route is the start
        // route, present whenever the itinerary had a data row.
        Iterator<ImportedRoute> routesIter = importedRoutes.iterator();
        ListIterator<ImportedOccupation> occsListIter = tdsOccupations.listIterator();
        ImportedRoute currentRoute= routesIter.next();
        // SameReservationBlock.next takes occupations from the shared list iterator, and its
        // getLockTime is compared with each reservation time below.
        SameReservationBlock sameRB = SameReservationBlock.next(occsListIter);
        mapForLockTime();

        // TDS ids locked since the last route_reserved row; they belong to the route that was
        // current at that time.
        Set<String> currentlyLockedTds = new HashSet<>();

        try (CSVReader r = new CSVReaderBuilder(new FileReader(fPath)).withCSVParser(parser).withSkipLines(1).build())
        {
            String[] line;
            while ((line = r.readNext()) != null)
            {
                int newEventTime = (int) Double.parseDouble(line[0]);
                String eventType = line[1];
                if (eventType.equals(ROUTE_RESERVED))
                {
                    // add existing occs to current route
                    currentRoute.getOccupations().addAll(sameRB.pop(currentlyLockedTds));
                    // When the itinerary has no further route, reading stops and the remaining
                    // block goes to the last route after the loop.
                    if(!routesIter.hasNext())
                        break;
                    currentRoute = routesIter.next();
                    // Column 2 must name the next itinerary route, so reservations in .routes must
                    // follow the order of the non-empty itinerary rows.
                    if (!line[2].equals(currentRoute.getRouteName()))
                    {
                        throw new TrenissimoParserExceptionForTrain(this, "Route names mismatch!");
                    }
                    // A new block is taken only once the current one is exhausted; otherwise this
                    // reservation must occur at the block's lock time.
                    if(sameRB.isEmpty())
                        sameRB = SameReservationBlock.next(occsListIter);
                    else if(newEventTime != sameRB.getLockTime())
                        throw new TrenissimoParserExceptionForTrain(this, "Lock time mismatch between current SRB and route reservation from file .routes");

                    // Cleared so the tds_locked rows that follow are credited to the newly current
                    // route.
                    currentlyLockedTds.clear();
                }
                else if (eventType.equals(TDS_LOCKED))
                {
                    currentlyLockedTds.add(line[2]);
                }
            }
            // Runs both at end of file and after the break, attaching the final pop result to the
            // route current at that point.
            currentRoute.getOccupations().addAll(sameRB.pop(currentlyLockedTds));
        }
    }

    /**
     * Rebuilds occupations from the .occupations event log (column 0 time, 1 event name, 3 TDS
     * id): a lock opens a pending entry, an occupy promotes the newest pending one of that TDS, an
     * unlock of a still-pending one moves it to overlaps, and other events update the latest
     * occupation of that TDS.
     */
    private void readOccupations() throws TrenissimoParserException, IOException, CsvValidationException
    {
        String fPath = masterFolderId + File.separator + String.join(".", this.trainId, "occupations") +
                (useCsvExt ? ".csv" : "");
        char sep = getCsvSepAsChar(fPath);
        CSVParser parser = new CSVParserBuilder().withSeparator(sep).build();

        // Pending locks, newest first because push adds at the head.
        LinkedList<ImportedOccupation> lockedTemporarily = new LinkedList<>();

        try (CSVReader r = new CSVReaderBuilder(new FileReader(fPath)).withCSVParser(parser).withSkipLines(1).build())
        {
            String[] line;
            while ((line = r.readNext()) != null)
            {
                int time = (int) Double.parseDouble(line[0]);
                Event motivo = Event.parseEvent(line[1]);
                String tdsId = line[3];
                if (motivo == Event.lock)
                {
                    ImportedOccupation occ = new ImportedOccupation(this, tdsId);
                    occ.setEvent(motivo, time);
                    lockedTemporarily.push(occ);
                }
                else if (motivo == Event.occupy)
                {
                    // Every pending lock of this TDS is removed, but only the newest one becomes
                    // the occupation; e.g. locks of T at 5 and 8 followed by an occupy at 10 keep
                    // the lock from 8 and drop the other.
                    boolean existsLockedOldOcc = false;
                    Iterator<ImportedOccupation> it = lockedTemporarily.iterator();

                    while (it.hasNext())
                    {
                        ImportedOccupation lockedOld = it.next();
                        if (lockedOld.getTdsId().equals(tdsId))
                        {
                            it.remove();
                            if (!existsLockedOldOcc)
                            {
                                existsLockedOldOcc = true;
                                lockedOld.setEvent(motivo, time);
                                tdsOccupations.add(lockedOld);
                            }
                        }
                    }
                    // An occupy with no pending lock of the same TDS aborts parsing.
                    if (!existsLockedOldOcc)
                        throw new TrenissimoParserException("Impossible to retrieve tds " + tdsId + " in locked " +
                                "incumbents");
                }
                else
                {
                    boolean warningRilancio = false;
                    // An unlock of a TDS still pending since its lock records the newest such lock
                    // as an overlap and skips the search below.
                    if (motivo == Event.unlock)
                    {
                        for (Iterator<ImportedOccupation> i = lockedTemporarily.iterator(); i.hasNext(); )
                        {
                            ImportedOccupation occ = i.next();
                            if (occ.getTdsId().equals(tdsId))
                            {
                                i.remove();
                                occ.setEvent(motivo, time);
                                overlaps.add(occ);
                                warningRilancio = true;
                                break;
                            }
                        }
                    }
                    if (!warningRilancio)
                    {
                        boolean found = false;
                        // Searches from the end so the most recently promoted occupation of the
                        // TDS receives the event.
                        for (ListIterator<ImportedOccupation> li = tdsOccupations.listIterator(tdsOccupations.size());
                             li.hasPrevious(); )
                        {
                            ImportedOccupation occ = li.previous();
                            if (occ.getTdsId().equals(tdsId))
                            {
                                occ.setEvent(motivo, time);
                                found = true;
                                break;
                            }
                        }
                        // An event matching no occupation of its TDS aborts parsing with the train
                        // id.
                        if (!found)
                            throw new TrenissimoParserExceptionForTrain(this, "Tds " + tdsId + ": impossible to " +
                                    "set " + motivo.name() + " at time " + time);
                    }
                }
            }
        }

        for (ImportedOccupation o : this.tdsOccupations)
        {
            o.checkReadTimes();
        }
        //ordina secondo occupazioni
        tdsOccupations.sort(Comparator.comparing(ImportedOccupation::getOccupyTime).thenComparing(ImportedOccupation::getFreeTime));

        // Links each occupation to its neighbours in sorted order; the first has no previous and
        // the last no next, and ribattutaACavallo fails on a split that needs a missing next.
        for(int i=0; i<tdsOccupations.size(); ++i)
        {
            if(i>0)
                tdsOccupations.get(i).setPrevOccupation(tdsOccupations.get(i-1));
            if(i<tdsOccupations.size()-1)
                tdsOccupations.get(i).setNextOccupation(tdsOccupations.get(i+1));
        }
    }

    /**
     * Takes column 13 of .steps as macro edge id, keeps the time of its first row and sorts edges
     * by that time.
     */
    private void readMacroEdgesFromSteps() throws TrenissimoParserExceptionForTrain, IOException, CsvValidationException
    {
        String fPath = masterFolderId + File.separator + String.join(".", this.trainId, "steps") +
                (useCsvExt ? ".csv" : "");
        char sep = getCsvSepAsChar(fPath);
        CSVParser parser = new CSVParserBuilder().withSeparator(sep).build();

        Map<String, Integer> macroEdges = new HashMap<>();
        try (CSVReader r = new CSVReaderBuilder(new FileReader(fPath)).withCSVParser(parser).withSkipLines(1).build())
        {
            String[] line;
            while ((line = r.readNext()) != null)
            {
                int time = (int) Double.parseDouble(line[0]);
                macroEdges.putIfAbsent(line[13], time);
            }
        }

        List<Map.Entry<String, Integer>> macroEdgeList = new ArrayList<>(macroEdges.entrySet());
        macroEdgeList.sort(Map.Entry.comparingByValue());
        int i=0;
        // Walks occupations by occupy time while i moves forward at most one edge per occupation;
        // e.g. edges A@0, B@100, C@200 and occupations at 50, 120, 250 get A, B, C. Every entry of
        // tdsOccupations is assigned, including pieces added by ribattutaACavallo.
        for(ImportedOccupation occupation : tdsOccupations)
        {
            if((i<macroEdgeList.size()-1) && (occupation.getOccupyTime()>= macroEdgeList.get(i+1).getValue()))
                i++;
            occupation.setMacroEdgeUIDD(macroEdgeList.get(i).getKey());
        }
    }

    private void readTimetable() throws TrenissimoParserExceptionForTrain, IOException, CsvValidationException
    {
        String fPath = masterFolderId + File.separator + String.join(".", this.trainId, "timetable") +
                (useCsvExt ? ".csv" : "");
        char sep = getCsvSepAsChar(fPath);
        CSVParser parser = new CSVParserBuilder().withSeparator(sep).build();

        try (CSVReader r = new CSVReaderBuilder(new FileReader(fPath)).withCSVParser(parser).withSkipLines(1).build())
        {
            String[] line;
            while ((line = r.readNext()) != null)
            {
                ImportedTimetableEntry ste = new ImportedTimetableEntry(this, line);
                // When a row has the same time as the entry just stored, which may itself be
                // shifted, the result of shift(1) is stored instead.
                if (!importedTimetable.isEmpty() && ste.sameTime(importedTimetable.get(importedTimetable.size() - 1)))
                {
                    ste = ste.shift(1);
                }
                importedTimetable.add(ste);
            }
        }
    }

    private void readSignals() throws IOException, CsvValidationException
    {
        String fPath = masterFolderId + File.separator + String.join(".", this.trainId, "signals") +
                (useCsvExt ? ".csv" : "");

        char sep = getCsvSepAsChar(fPath);
        CSVParser parser = new CSVParserBuilder().withSeparator(sep).build();

        try (CSVReader r = new CSVReaderBuilder(new FileReader(fPath)).withCSVParser(parser).withSkipLines(1).build())
        {
            String[] line;
            // sign	sign_name	sign_km	type [main, distant]
            while ((line = r.readNext()) != null)
            {
                String signName = line[1];
                String signKm = line[2];
                String type = line[3];
                // A repeated sign name keeps its first non-distant row.
                if (!type.equals(DISTANT_SIGNAL_CODE))
                    importedSignals.putIfAbsent(signName, new MainSignal(signName, type, signKm));
            }
        }

        // verify signals in routes
        for (int i = 0; i < importedRoutes.size(); ++i)
        {
            ImportedRoute x = importedRoutes.get(i);
            for (String sname : Arrays.asList(x.startSignalId, x.endSignalId))
            {
                // Ids that are null, synthetic or the end signal of the last route are not
                // checked; a missing signal only logs a warning and parsing continues.
                if (sname != null && !sname.contains(START_ROUTE_CODE) && !sname.contains(FICT_SIGNAL_CODE) && !(i == importedRoutes.size() - 1 && sname.equals(x.endSignalId)))
                    if (!importedSignals.containsKey(sname))
                        logger.warn("Train {}: in file .signals, impossible to retrieve sign. {} used in route {}", trainId, sname, x.getRouteName());
            }
        }
    }


    /**
     * With tdsOccupations sorted by occupy time, a later y freed before an earlier x means x is
     * still held when y ends; each such x is split at the lock time of the occupation after y, and
     * the pieces returned by split are inserted right after y.
     */
    private void ribattutaACavallo() throws TrenissimoParserExceptionForTrain
    {
        Map<ImportedOccupation, List<ImportedOccupation>> ovOccs = new HashMap<>();
        for (int i = 0; i < tdsOccupations.size(); ++i)
        {
            ImportedOccupation x = tdsOccupations.get(i);
            // The scan stops at the first later occupation freed no earlier than x, so only a
            // contiguous run after x is collected; e.g. x occupied 10 and freed 50, y occupied 20
            // and freed 30, maps y to [x].
            for (int j = i + 1; j < tdsOccupations.size(); ++j)
            {
                ImportedOccupation y = tdsOccupations.get(j);
                if(y.getFreeTime() < x.getFreeTime())
                {
                    ovOccs.putIfAbsent(y, new ArrayList<>());
                    ovOccs.get(y).add(x);
                }
                else
                    break;
            }
        }

        Map<ImportedOccupation, LinkedList<ImportedOccupation>> splittedOccs = new HashMap<>();

        for (ImportedOccupation lockedOcc : ovOccs.keySet())
        {
            // y needs a successor, whose lock time is where the earlier occupations are split.
            if (lockedOcc.getNextOccupation() == null)
                throw new TrenissimoParserExceptionForTrain(this, "Tds " + lockedOcc.getTdsId() +
                        ": no following occupation to split overlapping occupations");
            // Split point: if y's successor locks at 25, every x recorded for y is split at 25.
            int lockTime = lockedOcc.getNextOccupation().getLockTime();
            LinkedList<ImportedOccupation> splittedOldOccs = new LinkedList<>();

            String macroEdge = lockedOcc.getNextOccupation() != null ? lockedOcc.getNextOccupation().getMacroEdgeUIDD()
            : lockedOcc.getMacroEdgeUIDD();

            for (ImportedOccupation occ : ovOccs.get(lockedOcc))
            {
                // push prepends, so pieces come out in reverse order of their originals: x1 then
                // x2 overlapping y give the piece of x2 first, then that of x1.
                splittedOldOccs.push(occ.split(lockTime, macroEdge));
            }
            splittedOccs.put(lockedOcc, splittedOldOccs);
        }

        if(!splittedOccs.isEmpty())
        {
            // ListIterator.add inserts behind the cursor, right after y, and later next calls do
            // not return the new pieces, so they are never re-examined.
            ListIterator<ImportedOccupation> oldLi = tdsOccupations.listIterator();
            while (oldLi.hasNext())
            {
                ImportedOccupation oldo = oldLi.next();
                if(splittedOccs.containsKey(oldo))
                {
                    ImportedOccupation o1 = oldo;
                    for(ImportedOccupation o2 : splittedOccs.get(oldo))
                    {
                        oldLi.add(o2);
                        o1.setNextOccupation(o2);
                        o2.setPrevOccupation(o1);
                        o1 = o2;
                    }
                    // The last piece is chained to the element that followed y, and previous()
                    // steps back so the loop still examines that element.
                    if(oldLi.hasNext())
                    {
                        ImportedOccupation occ = oldLi.next();
                        occ.setPrevOccupation(o1);
                        o1.setNextOccupation(occ);
                        oldLi.previous();
                    }
                }
            }
        }
    }


    /**
     * The head-out time of each occupation is the occupy time of the one after it in list order,
     * pieces included; the last takes the arrival of the last timetable entry. Each occupation is
     * then checked with checkConsecutionTemporum.
     */
    private void inferHeadOutTimes() throws TrenissimoParserExceptionForTrain
    {
        for(int i=0; i<tdsOccupations.size()-1; ++i)
            tdsOccupations.get(i).setEvent(Event.headOut, tdsOccupations.get(i+1).getOccupyTime());

        tdsOccupations.get(tdsOccupations.size()-1).setEvent(Event.headOut, importedTimetable.get(importedTimetable.size()-1).getArrivalTime());

        for(ImportedOccupation occ : tdsOccupations)
        {
            occ.checkConsecutionTemporum();
        }
    }

    /**
     * Returns the internal list itself, so callers see and change the parser's state.
     */
    List<ImportedRoute> getImportedRoutes()
    {
        return importedRoutes;
    }

    List<ImportedOccupation> getTdsOccupations()
    {
        return tdsOccupations;
    }

    public List<ImportedOccupation> getOverlaps()
    {
        return overlaps;
    }

    public Map<String, MainSignal> getImportedSignals()
    {
        return importedSignals;
    }

    public boolean isParseSuccessful()
    {
        return parseSuccessful;
    }

    /**
     * One forward pointer places timetable entries: consecutive entries whose
     * arrival-then-departure time lies within [occupy, head-out], both ends inclusive, go to the
     * current occupation. E.g. entries 100 and 200 with windows [90,150] and [150,260] give one to
     * each, and an entry at 150 would go to the earlier window. Success needs all entries placed
     * before occupations run out; an empty timetable succeeds at the first occupation.
     */
    private void setTimingPointsToTdss() throws TrenissimoParserExceptionForTrain
    {
        int i=0;
        boolean success = false;
        for(ImportedOccupation o: tdsOccupations)
        {
            while(i< importedTimetable.size() && o.getOccupyTime() <=
                    importedTimetable.get(i).getArrivalThenDeparture() && importedTimetable.get(i).getArrivalThenDeparture() <= o.getHeadOutTime())
            {
                o.addTimetableEntry(importedTimetable.get(i));
                i++;
            }
            if(i==importedTimetable.size())
            {
                success = true;
                break;
            }
        }
        if(!success)
            throw new TrenissimoParserExceptionForTrain(this,"Some timetable entries have not been assigned to a tds!");
    }


    public String getTrainId()
    {
        return trainId;
    }

    /**
     * Runs last, after routes received their occupations and empty routes were removed.
     */
    private void checkLockTimes() throws TrenissimoParserExceptionForTrain
    {
        for(ImportedRoute r : importedRoutes)
            r.checkLockTime();
    }

    /**
     * Event names as written in the .occupations file, matched exactly against these constants.
     */
    enum Event
    {
        lock,
        free,
        occupy,
        headOut,
        unlock;

        /**
         * Wraps the IllegalArgumentException that valueOf throws for an unknown name into a
         * TrenissimoParserException, which parseFiles catches and logs.
         */
        static Event parseEvent(String s) throws TrenissimoParserException
        {
            try
            {
                return Event.valueOf(s);
            }
            catch (IllegalArgumentException e)
            {
                throw new TrenissimoParserException(e.getMessage());
            }
        }
    }
}
