/*
 * Builds a model from a folder of per-train files. It lists the file names that end with known
 * suffixes and derives train ids from them. Each train is read by its own TrainParser, and failed
 * parsers are dropped. The signals, routes and Tds found by the remaining parsers are merged into
 * one infrastructure, and each parser is then turned into a Train through TrainProcessor. Each
 * call to parse adds new parsers to the list held by the instance. On a parse error, parse logs it
 * and still returns the model, which may then have no trains or infrastructure set.
 */
package com.cyrilia.microaggr.importUtils.fromTrenissimo;

import com.cyrilia.microaggr.model.MAInfrastructure;
import com.cyrilia.microaggr.model.MAModel;
import com.cyrilia.microaggr.model.MainSignal;
import com.cyrilia.microaggr.model.MicroAggrModelException;
import com.cyrilia.microaggr.model.Route;
import com.cyrilia.microaggr.model.Tds;
import com.cyrilia.microaggr.model.Train;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImporterFromTrenissimo {
	private static final Logger logger = LoggerFactory.getLogger(ImporterFromTrenissimo.class.getName());
	
	private final String masterFolderName;
	/**
	 * When not null, keeps only the train ids in this collection; null imports every train found.
	 */
	private final Collection<String> onlyTrains;

    final static char[] CSV_SEPS = new char[] { ';', '\t', ',' };

	final static String TIMETABLE = "timetable";
	final static String OCCUPATIONS = "occupations";
	final static String ITINERARY = "itinerary";
	final static String ROUTES = "routes";
	final static String STEPS = "steps";
    final static String SIGNALS = "signals";

	private final List<TrainParser> parsers = new LinkedList<>();
	
	/**
	 * Produces ".timetable", ".occupations", ".itinerary", ".steps" and ".signals"; ROUTES has no
	 * suffix in this list.
	 */
	final static List<String> extensions = Arrays
			.asList(TIMETABLE, OCCUPATIONS, ITINERARY, STEPS, SIGNALS)
			.stream()
			.map(ext -> "." + ext)
			.collect(Collectors.toList());
	
	/**
	 * Set by parseTrainIds from the first listed name and passed to every TrainParser, so it must
	 * be set before the parsers are created.
	 */
	private boolean useCsvExt = false;
	
	/**
	 * Produces ".timetable.csv", ".occupations.csv" and so on, one for each entry in extensions.
	 */
	final static List<String> csvExtensions = extensions
			.stream()
			.map(ext -> ext + ".csv")
			.collect(Collectors.toList());
	
	private ImporterFromTrenissimo(String masterFolderName, Collection<String> onlyTrains) {
		this.masterFolderName = masterFolderName;
		this.onlyTrains = onlyTrains;
	}
	
	public ImporterFromTrenissimo(File masterFolder) {
		this(masterFolder.getAbsolutePath());
	}
	
	public ImporterFromTrenissimo(String masterFolderName) {
		this(masterFolderName, null);
	}
	
	/**
	 * Returns a new importer and leaves this one unchanged.
	 */
	public ImporterFromTrenissimo onlyTrains(Collection<String> onlyTrains) {
		return new ImporterFromTrenissimo(this.masterFolderName, onlyTrains);
	}
	
	private List<String> parseTrainIds() {
		// File.list returns null when the folder is missing or unreadable.
		String[] listedNames =
			new File(masterFolderName).list(
					new FilenameFilter() { 
						public boolean accept(File dir, String name) { 
							// Any name that contains "trains" is left out, even if its suffix
							// matches, for example "trains.steps" or "x_trains.timetable.csv".
							return (extensions.stream().anyMatch(ext -> name.endsWith(ext)) || 
  									csvExtensions.stream().anyMatch(ext -> name.endsWith(ext)) ) 
									&& !(name.contains("trains"));
						} 
					}
				);
		if (listedNames == null) {
			logger.error("Cannot list master folder {}.", masterFolderName);
			return Collections.emptyList();
		}
		List<String> trainFileNames = Arrays.asList(listedNames);

		if (trainFileNames.isEmpty()) {
			logger.info("No train files found to import.");
			return Collections.emptyList();
		}
		
		// The first listed name decides the mode for every file, and File.list gives no fixed
		// order. In a mixed folder, names of the other kind add no ids: in plain mode
		// "A.steps.csv" does not end with ".steps".
		useCsvExt = trainFileNames.get(0).endsWith(".csv");
		
		// A set, because each train has several files that all give the same id.
		Set<String> trainIds = new HashSet<>();
		trainFileNames.forEach(trainFileName -> {
			(useCsvExt ? csvExtensions : extensions).forEach(ext -> {
				if (trainFileName.endsWith(ext)) {
					// Cuts at the first occurrence of the suffix: "T42.steps.csv" gives "T42".
					trainIds.add(trainFileName.substring(0, trainFileName.indexOf(ext)));
				}
			});
		});

		if (Objects.nonNull(onlyTrains))
			trainIds.retainAll(onlyTrains);
		
		// Comes from a HashSet, so the train order is unspecified.
		return new ArrayList<>(trainIds);
	}

	
	public MAModel parse() {
		MAModel model = new MAModel();
		
		try {
			readTrains();
			MAInfrastructure infrastructure = fetchInfrastructure();
			List<Train> trains = getTrains(infrastructure);
			model.setTrains(trains);
			model.setInfrastructure(infrastructure);
			logger.info("Parse concluded. {} trains imported.", trains.size());
		} catch (TrenissimoParserException | MicroAggrModelException e) {
			logger.error(e.getMessage());
			e.printStackTrace();
		}
		
		return model;
	}
	
	private void readTrains() {
		for (String trainId : parseTrainIds()) {
			parsers.add(new TrainParser(masterFolderName, trainId, this.useCsvExt));
		}
		
		// Removes failed parsers, so the infrastructure and the trains are built only from parsers
		// whose files were read.
		for (Iterator<TrainParser> iterator = this.parsers.iterator(); iterator.hasNext();) {
			TrainParser tp = iterator.next();
			tp.parseFiles();
			if (!tp.isParseSuccessful()) {
				iterator.remove();
			}
		}
	}
	
	private MAInfrastructure fetchInfrastructure() throws TrenissimoParserException {
		Map<String, Route> routes = new HashMap<>();
		Map<String, Tds> tdss = new HashMap<>();
		Map<String, MainSignal> signals = new HashMap<>();
		
		for (TrainParser tp : parsers) {
			tp.getImportedSignals().entrySet().forEach( e -> {
				// The first parser to report a signal id wins, and later entries with that id are
				// ignored.
				MainSignal updatedMainSignal = signals.putIfAbsent(e.getKey(), e.getValue());
			});
			for (ImportedRoute r: tp.getImportedRoutes()) {
				// The first route seen for an id is kept. A route without a start signal gets
				// MainSignal.None(), and end signals are looked up among the signals merged so
				// far.
				routes.putIfAbsent(r.getRouteUniqueId(), new Route(
						r.getRouteUniqueId(), 
						(r.hasStartSignal() ? signals.get(r.getStartSignalId()) : MainSignal.None()), 
						signals.get(r.getEndSignalId())
					));
				// Each occupation makes sure a Tds exists for its id, adds the macro edge and the
				// station ids of its timetable entries to it, and appends that shared Tds to the
				// route's list.
				for (ImportedOccupation occ : r.getOccupations()) {
					tdss.putIfAbsent(occ.getTdsId(), new Tds(occ.getTdsId()));
					tdss.get(occ.getTdsId()).addMacroEdgeUUID(occ.getMacroEdgeUIDD());
					tdss.get(occ.getTdsId()).getLocationIds().addAll( occ.getTimetableEntries().stream().map( e -> e.getStationId()).collect(Collectors.toList()) );
					routes.get(r.getRouteUniqueId()).getTdss().add(tdss.get(occ.getTdsId()));
				}
			}		
		}

		return new MAInfrastructure(signals, tdss, routes);
	}
	
	private List<Train> getTrains(MAInfrastructure infrastructure) throws TrenissimoParserException, MicroAggrModelException {
		List<Train> trains = new ArrayList<>();
		
		// Trains are added in parser order, one for each parser that parsed successfully.
		for (TrainParser tp : parsers) {
			if (tp.isParseSuccessful()) {
				TrainProcessor tProc = TrainProcessor.fromTrainParser(tp, infrastructure);
				trains.add(tProc.getTrain());
			}
		}
		
		return trains;
	}
}
