/*
 * Reads a line-based report specification and turns it into a ReportInputModel. parse walks the
 * lines, takes the one-letter tag before the first separator and hands the rest to the matching
 * parse method for weekdays, excluded or included dates, train sets, measures or statistics; each
 * result is added to the model. Station and category names are resolved through lookup maps built
 * once in the constructor from the timetable, while train keys are resolved on demand through
 * getTrenoPianificato. A runtime failure on a line becomes a message for the error sink, and
 * parsing goes on with the next line.
 */
package com.cymelia.circolato.analisiNonPianificato;

import com.cymelia.circolato.DatiCircolatoTrenoArco;
import com.cymelia.circolato.analisiNonPianificato.ReportStatistic.ParamReportStatisticImpl;
import com.cymelia.circolato.analisiNonPianificato.ReportStatistic.ReportStatisticImpl;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiTipoCodice;

import java.io.BufferedReader;
import java.io.IOException;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

public class ReportInputParser {

    /**
     * Any single comma, semicolon or tab separates fields, so mixed separators work on one line
     * and two separators in a row yield an empty field.
     */
    private static final String FIELD_SEPARATOR_REGEX = "[,;\\t]";

    private final InterfacciaOrario interfacciaOrario;
    private final IDatiTipoCodice tipoCodice;
    private final DateTimeFormatter dateFormatter;
    private final DateTimeFormatter durationFormatter;
    /**
     * Keyed by each station's description for the given code type; when two stations share a
     * description, the one met later while iterating values() replaces the earlier.
     */
    private final Map<String, DatiLocalita> localitaByName;
    /**
     * Built like localitaByName, from category descriptions; a shared description keeps only the
     * last category met.
     */
    private final Map<String, IDatiCategoriaTreno> categoriaByName;
    /**
     * Receives one message per rejected line; the no-op sink below drops them.
     */
    private final Consumer<String> errorSink;

    private static final Consumer<String> NOOP_ERROR_SINK = s -> {};

    /**
     * Tries the full English name first and then the short form, so both "Monday" and "Mon" parse;
     * matching is case-sensitive, which is why parseDayOfWeek normalises case first.
     */
    private static final DateTimeFormatter DAY_OF_WEEK_FORMATTER = new DateTimeFormatterBuilder()
            .appendOptional(DateTimeFormatter.ofPattern("EEEE"))
            .appendOptional(DateTimeFormatter.ofPattern("E"))
            .toFormatter(Locale.ENGLISH);

    /**
     * The pattern strings are compiled here with DateTimeFormatter.ofPattern, so a malformed
     * pattern fails when the parser is built, not when a line is read; error messages are
     * discarded.
     */
    public ReportInputParser(
            InterfacciaOrario interfacciaOrario,
            IDatiTipoCodice tipoCodice,
            String dateFormatter,
            String durationFormatter
    ) {
        this(
                interfacciaOrario,
                tipoCodice,
                DateTimeFormatter.ofPattern(dateFormatter),
                DateTimeFormatter.ofPattern(durationFormatter),
                NOOP_ERROR_SINK
        );
    }

    public ReportInputParser(
            InterfacciaOrario interfacciaOrario,
            IDatiTipoCodice tipoCodice,
            String dateFormatter,
            String durationFormatter,
            Consumer<String> errorSink
    ) {
        this(
                interfacciaOrario,
                tipoCodice,
                DateTimeFormatter.ofPattern(dateFormatter),
                DateTimeFormatter.ofPattern(durationFormatter),
                errorSink
        );
    }

    public ReportInputParser(
            InterfacciaOrario interfacciaOrario,
            IDatiTipoCodice tipoCodice,
            DateTimeFormatter dateFormatter,
            DateTimeFormatter durationFormatter
    ) {
        this(interfacciaOrario, tipoCodice, dateFormatter, durationFormatter, NOOP_ERROR_SINK);
    }

    /**
     * The two name maps are a snapshot taken now: stations or categories added to the timetable
     * afterwards are not found by parseTrainSet.
     */
    public ReportInputParser(
            InterfacciaOrario interfacciaOrario,
            IDatiTipoCodice tipoCodice,
            DateTimeFormatter dateFormatter,
            DateTimeFormatter durationFormatter,
            Consumer<String> errorSink
    ) {
        this.interfacciaOrario = interfacciaOrario;
        this.tipoCodice = tipoCodice;
        this.dateFormatter = dateFormatter;
        this.durationFormatter = durationFormatter;
        this.localitaByName = new HashMap<>();
        for (DatiLocalita l : interfacciaOrario.getLocalitaManager().getLocalita().values()) {
            localitaByName.put(l.getDescrizione(tipoCodice), l);
        }
        this.categoriaByName = new HashMap<>();
        for (IDatiCategoriaTreno c : interfacciaOrario.getAnagrafiche().getCategorieTreno().getAll()) {
            categoriaByName.put(c.getDescrizione(tipoCodice), c);
        }
        this.errorSink = errorSink;
    }

    /**
     * Blank lines and lines starting with # are skipped. The tag is compared exactly, with no
     * trimming, and tags other than W, E, I, R, M and S are ignored without a message. Only
     * IOException from the reader escapes; otherwise the model comes back holding every line that
     * parsed.
     */
    public ReportInputModel parse(BufferedReader reader) throws IOException {
        ReportInputModel reportInputModel = new ReportInputModel();
        String row = reader.readLine();
        while (row != null) {
            if (!row.isEmpty() && !row.startsWith("#")) {
                // Limit 2 keeps the remainder whole, e.g. "R;Peak;..." gives tag "R" and the full
                // train-set text, which parseTrainSet splits further.
                String[] split = row.split(FIELD_SEPARATOR_REGEX, 2);
                // A line with no separator at all, such as "W", lands here.
                if (split.length < 2) {
                    errorSink.accept("Invalid line: " + row);
                } else {
                    try {
                        switch (split[0]) {
                            case "W":
                                reportInputModel.addDayOfWeek(parseDayOfWeek(split[1]));
                                break;
                            case "E":
                                reportInputModel.addExcludedDate(parseLocalDate(split[1]));
                                break;
                            case "I":
                                reportInputModel.addIncludedDate(parseLocalDate(split[1]));
                                break;
                            case "R":
                                reportInputModel.addTrainSet(parseTrainSet(split[1]));
                                break;
                            case "M":
                                reportInputModel.addMeasure(parseMeasure(split[1]));
                                break;
                            case "S":
                                reportInputModel.addStatistic(parseStatistic(split[1]));
                                break;
                        }
                    } catch (RuntimeException e) {
                        errorSink.accept(e.getMessage());
                    }
                }
            }
            row = reader.readLine();
        }
        return reportInputModel;
    }

    /**
     * Only the first field counts. It gets a capital first letter and a lower-case rest, so
     * "MONDAY" becomes "Monday" and "tue" becomes "Tue" before the formatter sees it; an empty
     * field makes substring throw, which parse reports.
     */
    public DayOfWeek parseDayOfWeek(String text) {
        String[] split = text.split(FIELD_SEPARATOR_REGEX);
        String dowText = split[0].substring(0, 1).toUpperCase() + split[0].substring(1).toLowerCase();
        TemporalAccessor parsedDowLong = DAY_OF_WEEK_FORMATTER.parse(dowText);
        return DayOfWeek.from(parsedDowLong);
    }

    /**
     * Only the first field is parsed, with the constructor's date pattern; extra fields on the
     * line are ignored.
     */
    public LocalDate parseLocalDate(String text) {
        String[] split = text.split(FIELD_SEPARATOR_REGEX);
        return LocalDate.parse(split[0], dateFormatter);
    }

    /**
     * The trimmed first field selects the statistic and any further fields are its parameters.
     * Each result pairs a display name with a DescriptiveStatistics getter, so the number itself
     * is computed later over whatever values the measures fed in.
     */
    public ReportStatistic parseStatistic(String text) {
        String[] split = text.split(FIELD_SEPARATOR_REGEX, 2);
        String statistic = split[0].trim();
        String[] parms = split.length == 1 ? new String[0] : (split[1] == null ? new String[0] : split[1].split(FIELD_SEPARATOR_REGEX));
        switch (statistic) {
            case "MEAN":
            case "M":
                return new ReportStatisticImpl("Mean", DescriptiveStatistics::getMean);
            case "GEOMETRIC_MEAN":
                return new ReportStatisticImpl("Geometric Mean", DescriptiveStatistics::getGeometricMean);
            case "VARIANCE":
            case "V":
                return new ReportStatisticImpl("Variance", DescriptiveStatistics::getVariance);
            case "STANDARD_DEVIATION":
                return new ReportStatisticImpl("Standard Deviation", DescriptiveStatistics::getStandardDeviation);
            case "QUADRATIC_MEAN":
                return new ReportStatisticImpl("Quadratic Mean", DescriptiveStatistics::getQuadraticMean);
            case "SKEWNESS":
                return new ReportStatisticImpl("Skewness", DescriptiveStatistics::getSkewness);
            case "KURTOSIS":
                return new ReportStatisticImpl("Kurtosis", DescriptiveStatistics::getKurtosis);
            case "MAX":
                return new ReportStatisticImpl("Max", DescriptiveStatistics::getMax);
            case "MIN":
                return new ReportStatisticImpl("Min", DescriptiveStatistics::getMin);
            case "COUNT":
            case "N":
                return new ReportStatisticImpl("Count", DescriptiveStatistics::getN);
            case "SUM":
                return new ReportStatisticImpl("Sum", DescriptiveStatistics::getSum);
            case "SUM_SQUARE":
                return new ReportStatisticImpl("Sum Square", DescriptiveStatistics::getSumsq);
            case "PERCENTILE":
            case "P":
                // Only the percentile takes a parameter: "P,95" yields value 95 and the name "95th
                // percentile". The parameter is not trimmed, so "P, 95" makes parseInt throw and
                // the line is reported.
                if (parms.length < 1) throw new IllegalArgumentException("Missing mandatory parameter");
                int value = Integer.parseInt(parms[0]);
                return new ParamReportStatisticImpl(value + "th percentile", value, DescriptiveStatistics::getPercentile);
            default:
                throw new IllegalArgumentException("Unknown statistic: '" + statistic + "'");
        }
    }

    /**
     * The trimmed first field picks a measure. Each one is an anonymous ReportMeasure whose
     * addMeasures pushes zero or more numbers for one train set into the consumer. Times are the
     * integer fields of DatiCircolatoTrenoArco, treated as seconds, as the 3600 bounds below show.
     */
    public ReportMeasure parseMeasure(String text) {
        String[] split = text.split(FIELD_SEPARATOR_REGEX, 2);
        String measure = split[0].trim();
        switch (measure) {
            case "TRAINS_PER_DAY":
                return new ReportMeasure() {
                    @Override
                    public String getName() {
                        return "Trains per day";
                    }

                    @Override
                    public void addMeasures(Collection<DatiCircolatoTrenoArco> trainSet, DoubleConsumer meterConsumer) {
                        // One value per call, the number of trains in the set, whatever their
                        // times.
                        meterConsumer.accept(trainSet.size());
                    }
                };
            case "STOP_TIME_ORIGIN":
            case "STOP_TIME_ORIG":
                return new ReportMeasure() {
                    @Override
                    public String getName() {
                        return "Stop time at origin";
                    }

                    @Override
                    public void addMeasures(Collection<DatiCircolatoTrenoArco> trainSet, DoubleConsumer meterConsumer) {
                        // Trains whose departure equals their arrival at origin add nothing, so
                        // zero dwell times are left out of the statistic; arrival 1000 and
                        // departure 1120 give 120.
                        for (DatiCircolatoTrenoArco arco : trainSet) {
                            if (arco.oraPartenzaOrigine != arco.oraArrivoOrigine)
                                meterConsumer.accept(arco.oraPartenzaOrigine - arco.oraArrivoOrigine);
                        }
                    }
                };
            case "STOP_TIME_DESTINATION":
            case "STOP_TIME_DEST":
                return new ReportMeasure() {
                    @Override
                    public String getName() {
                        return "Stop time at destination";
                    }

                    @Override
                    public void addMeasures(Collection<DatiCircolatoTrenoArco> trainSet, DoubleConsumer meterConsumer) {
                        for (DatiCircolatoTrenoArco arco : trainSet) {
                            // As at origin: only trains that actually dwell at the destination
                            // contribute.
                            if (arco.oraPartenzaDestinazione != arco.oraArrivoDestinazione)
                                meterConsumer.accept(arco.oraPartenzaDestinazione - arco.oraArrivoDestinazione);
                        }
                    }
                };
            case "RUNNING_TIME":
                return new ReportMeasure() {
                    @Override
                    public String getName() {
                        return "Running time";
                    }

                    @Override
                    public void addMeasures(Collection<DatiCircolatoTrenoArco> trainSet, DoubleConsumer meterConsumer) {
                        // Every train contributes one value: departure 3600 and arrival 5400 give
                        // 1800.
                        for (DatiCircolatoTrenoArco arco : trainSet) {
                            meterConsumer.accept(arco.oraArrivoDestinazione - arco.oraPartenzaOrigine);
                        }
                    }
                };
            case "HEADWAY_AT_ORIGIN":
                return new ReportMeasure() {
                    @Override
                    public String getName() {
                        return "Headway at origin";
                    }

                    @Override
                    public void addMeasures(Collection<DatiCircolatoTrenoArco> trainSet, DoubleConsumer meterConsumer) {
                        // Sorting by departure and then reducing turns the set into gaps between
                        // consecutive trains; each step returns y, so the next pair starts from
                        // the later train, and sequential() keeps this left-to-right pairing. Gaps
                        // of zero or of an hour or more are dropped: departures 100, 400, 400,
                        // 5000 yield 300 only.
                        trainSet.stream()
                                .sorted(Comparator.comparing(DatiCircolatoTrenoArco::getOraPartenzaOrigine))
                                .sequential()
                                .reduce((x, y) -> {
                                    int headway = y.oraPartenzaOrigine - x.oraPartenzaOrigine;
                                    if (headway != 0 && headway < 3600)
                                        meterConsumer.accept(headway);
                                    return y;
                                });
                    }
                };
            case "HEADWAY_AT_DESTINATION":
                return new ReportMeasure() {
                    @Override
                    public String getName() {
                        return "Headway at destination";
                    }

                    @Override
                    public void addMeasures(Collection<DatiCircolatoTrenoArco> trainSet, DoubleConsumer meterConsumer) {
                        // Same pairing as at origin, on arrival times at destination.
                        trainSet.stream()
                                .sorted(Comparator.comparingInt(arco -> arco.oraArrivoDestinazione))
                                .sequential()
                                .reduce((x, y) -> {
                                    int headway = y.oraArrivoDestinazione - x.oraArrivoDestinazione;
                                    if (headway != 0 && headway < 3600)
                                        meterConsumer.accept(headway);
                                    return y;
                                });
                    }
                };
            case "TRAINS_PER_HOUR":
                return new ReportMeasure() {
                    @Override
                    public String getName() {
                        return "Trains per hour";
                    }

                    @Override
                    public void addMeasures(Collection<DatiCircolatoTrenoArco> trainSet, DoubleConsumer meterConsumer) {
                        // With fewer than two trains there is no span between departures, so
                        // nothing is recorded.
                        if (trainSet.size() < 2) return;
                        List<DatiCircolatoTrenoArco> trains = new ArrayList<>(trainSet);
                        trains.sort(Comparator.comparing(DatiCircolatoTrenoArco::getOraPartenzaOrigine));
                        int trainsCount = trainSet.size();
                        // After sorting, the span runs from the earliest to the latest departure
                        // at origin, and trainsCount - 1 intervals fit in it.
                        int firstTime = trains.get(0).getOraPartenzaOrigine();
                        int lastTime = trains.get(trainSet.size() - 1).getOraPartenzaOrigine();
                        int frequencySeconds = lastTime - firstTime;
                        // Integer division truncates: 5 trains over 1800 s gives 3600*4/1800 = 8;
                        // 4 trains over 2000 s gives 5.4, which becomes 5. If all departures are
                        // equal there is no span to divide by, so no value is contributed.
                        if (frequencySeconds == 0) return;
                        int frequencyHours = 3600 * (trainsCount - 1) / frequencySeconds;
                        meterConsumer.accept(frequencyHours);
                    }
                };
            default:
                throw new IllegalArgumentException("Unknown measure: '" + measure + "'");
        }
    }

    /**
     * Loads the train by key and builds a TrenoPianificato carrying its number and category, then
     * adds one passage per stop on its path, in path order, with that stop's arrival and departure
     * times. Points the train only passes through are left out.
     */
    public TrenoPianificato getTrenoPianificato(String trainKey) {
        TrenoRiferimento trenoRiferimento = interfacciaOrario.getTreniManager().getTrainByNumber(trainKey);
        String numeroTreno = interfacciaOrario.getTreniManager().getNumeroTreno(trenoRiferimento);
        int idImpresa = interfacciaOrario.getTreniManager().getCategoriaTreno(trenoRiferimento);
        IDatiCategoriaTreno impresa = interfacciaOrario.getAnagrafiche().getCategorieTreno().getById(idImpresa);
        TrenoPianificato trenoPianificato = new TrenoPianificato(trenoRiferimento, numeroTreno, impresa);
        List<DatiPercorsoLocalita> percorso = interfacciaOrario.getTreniManager().getPercorso(trenoRiferimento);
        for (DatiPercorsoLocalita stazione : percorso) {
            if (!stazione.tipoPassaggio.isTransito()) {
                DatiLocalita localita = interfacciaOrario.getLocalitaManager().getLocalita().get(stazione.idLocalita);
                TrenoPianificatoPassaggio passaggio = new TrenoPianificatoPassaggio(
                        localita,
                        stazione.passaggio,
                        stazione.oraArrivo,
                        stazione.oraPartenza
                );
                trenoPianificato.add(passaggio);
            }
        }
        return trenoPianificato;
    }

    /**
     * Expects eight fields: name, start date, end date, origin, destination, first train, then
     * either a time span or a last train, and finally the categories. With limit 8 the last field
     * keeps any further separators and is split again into category names; fewer than eight fields
     * make the array access throw, which parse reports. The reference train is looked up before
     * the dates are checked.
     */
    public ReportInputTrainSet parseTrainSet(String text) {
        String[] split = text.split(FIELD_SEPARATOR_REGEX, 8);
        String itemName = split[0];
        String startDateText = split[1];
        String endDateText = split[2];
        String fromText = split[3];
        String toText = split[4];
        String trainText1 = split[5];
        String trainText2 = split[6];
        String categoriesText = split[7];

        TrenoPianificato referenceTrain = getTrenoPianificato(trainText1);
        LocalDate startDate = LocalDate.parse(startDateText, dateFormatter);
        LocalDate endDate = LocalDate.parse(endDateText, dateFormatter);
        // Station names must equal a stored description exactly; no trimming is done.
        DatiLocalita from = localitaByName.get(fromText);
        if (from == null) throw new RuntimeException("Station not found for '" + fromText + "'");
        DatiLocalita to = localitaByName.get(toText);
        if (to == null) throw new RuntimeException("Station not found for '" + toText + "'");
        // The seventh field is either a time span or the key of the last train of the set
        Duration duration;
        // With a pattern such as HH:mm, "02:30" parses and becomes a span of 2h30m counted from
        // midnight, so a span given this way is always under a day.
        try {
            duration = Duration.between(LocalTime.MIDNIGHT, LocalTime.parse(trainText2, durationFormatter));
        } catch (DateTimeParseException e) {
            TrenoPianificato referenceTrain2 = getTrenoPianificato(trainText2);
            int referenceTime1 = referenceTrain.getPassaggioAt(to).getArrivalTime();
            int referenceTime2 = referenceTrain2.getPassaggioAt(to).getArrivalTime();
            int s = referenceTime2 - referenceTime1;
            if (s < 0)
                throw new RuntimeException("Last train '" + trainText2 + "' before first train '" + trainText1 + "'");
            duration = Duration.of(s, ChronoUnit.SECONDS);
        }
        Set<IDatiCategoriaTreno> categories = new HashSet<>();
        // Each name must be a known category description; repeated names collapse into one entry
        // in the set.
        for (String name : categoriesText.split(FIELD_SEPARATOR_REGEX)) {
            if (!categoriaByName.containsKey(name))
                throw new RuntimeException("Category not found for '" + name + "'");
            categories.add(categoriaByName.get(name));
        }
        return new ReportInputTrainSet(itemName, startDate, endDate, from, to, referenceTrain, duration, categories);
    }

}
