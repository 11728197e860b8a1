/*
 * Defines a named group of trains between two stations, with train numbers stored as one
 * comma-joined string per scenario index. execute resolves both stations once. For each scenario
 * it brackets its work with trainListStart and trainListDone, merges every train's deviation map
 * into one sorted total, optionally emits per-train values, and then emits the aggregate values of
 * each statistic.
 */
package com.cymelia.circolato.qualita;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiScenario;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class RunningTimeTrainList implements ITrainList
{
	/**
	 * A separator is one or more commas or newlines, possibly repeated with whitespace between
	 * them; spaces alone do not separate numbers.
	 */
	private static final String SPLIT_REGEX ="\\s*([\n,]+\\s+)*[\n,]+\\s*";
	/**
	 * A station may be written as "name#N" to select occurrence N of it; "X#2" yields "X" and
	 * occurrence 2.
	 */
	private static final Pattern PATTERN_LOCALITA_OCCORRENZA = Pattern.compile("(^.+)#([0-9]+)$");
	
	private String name;
	private String fromStation;
	private String toStation;
	/**
	 * When set, execute also emits each statistic for every train on its own, in addition to the
	 * aggregate.
	 */
	private boolean detailed;
	private boolean enabled = true;
	/**
	 * Index i holds the normalised train numbers for scenario i; a list shorter than the scenario
	 * list is allowed, and missing indices read as empty.
	 */
	private final List<String> trainNumbers = new ArrayList<>();
	
	public RunningTimeTrainList() {/* do nothing */}
	
	public RunningTimeTrainList(String name, String fromStation, String toStation)
	{
		this.name = name;
		this.fromStation = fromStation;
		this.toStation = toStation;
	}
	
	@Override
	public String getName()
	{
		return this.name;
	}
	
	public String getFromStation()
	{
		return this.fromStation;
	}
	
	public void setFromStation(String fromStation)
	{
		this.fromStation = fromStation;
	}
	
	public String getToStation()
	{
		return this.toStation;
	}
	
	public void setToStation(String toStation)
	{
		this.toStation = toStation;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	@Override
	public boolean isDetailed()
	{
		return this.detailed;
	}
	
	public void setDetailed(boolean detailed)
	{
		this.detailed = detailed;
	}
	
	public boolean isEnabled()
	{
		return this.enabled;
	}
	
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
	
	public String getStationInfo()
	{
		return fromStation + "-" + toStation;
	}
	
	@Override
	public Collection<String> getStationNames()
	{
		return Collections.singleton(getStationInfo());
	}
	
	public String getTrainNumbers(int scenarioIndex)
	{
		return scenarioIndex < trainNumbers.size() ? trainNumbers.get(scenarioIndex) : "";
	}
	
	/**
	 * Pads the list with empty strings so that any index can be written; writing index 2 into an
	 * empty list first creates entries 0 and 1.
	 */
	public void setTrainNumbers(int scenarioIndex, String trainNumbers)
	{
		while (scenarioIndex >= this.trainNumbers.size()) this.trainNumbers.add("");
		
		// Strips one leading and one trailing space or comma and then trims; splitting and
		// re-joining then normalises the separators, so " 101,\n 102 ," becomes "101,102".
		trainNumbers = trainNumbers.replaceAll("^[\\s,]","").replaceAll("[\\s,]$", "").trim();
		
		this.trainNumbers.set(scenarioIndex, String.join(",", trainNumbers.split(SPLIT_REGEX)));
	}
	
	@Override
	public void execute(
			InterfacciaOrario database,
			DatiScenario scenarioOrario,
			DBConnector dbc,
			List<AnalisiRitardiScenario> scenarios,
			List<AnalisiRitardiStatistic> statistics,
			Integer deviationThreshold, int idLingua1, ErrorSink errorSink, StatisticsSink statisticsSink)
	{
		
		// Station lookup runs before any scenario starts, so an empty or unknown station aborts
		// execute with IllegalArgumentException before any scenario receives trainListStart.
		final int idLocalitaA = getIdLocalita(database, fromStation, idLingua1);
		final int idLocalitaB = getIdLocalita(database, toStation, idLingua1);
		
		final int occorrenzaA = getOccorrenza(fromStation);
		final int occorrenzaB = getOccorrenza(toStation);
		
		String[] trains = new String[0];
		for (int i = 0; i < scenarios.size(); i++)
		{
			final AnalisiRitardiScenario scenario = scenarios.get(i);
			scenario.trainListStart();
			
			final ErrorSink errorSinkWrapper = (String message) -> errorSink.publishError(
					"Train list %s: %s between station %s and station %s on scenario %s",
					this.name, message, this.fromStation, this.toStation, scenario.getName()
			);
			
			if (i < trainNumbers.size())
			{
				String trainNumbers = this.trainNumbers.get(i);
				if (trainNumbers != null && !trainNumbers.isEmpty()) trains = this.trainNumbers.get(i).trim().split(SPLIT_REGEX);
			}
			
			// A TreeMap keeps the summed deviations in ascending key order, which
			// PercentileStatistic's cumulative search relies on.
			final Map<Integer, Integer> occorrenzeDeviazioneByDelta = new TreeMap<>();
			for (String train: trains)
			{
				
				Map<Integer, Integer> occorrenzeDeviazioneByDeviazione = scenario.getOccorrenzeDeviazione(
						database, scenarioOrario, dbc, train,
						idLocalitaA, occorrenzaA, idLocalitaB, occorrenzaB,
						errorSinkWrapper);
				
				for (Map.Entry<Integer, Integer> entry : occorrenzeDeviazioneByDeviazione.entrySet())
				{
					// The same deviation from several trains adds up; two trains with {3:2} each
					// give {3:4}.
					occorrenzeDeviazioneByDelta.merge(entry.getKey(), entry.getValue(), Integer::sum);
				}
				
				if (detailed)
				{
					
					// The per-train map is filtered only after it has been merged, so the
					// aggregate receives unfiltered counts here and is filtered separately below;
					// keys strictly above the threshold go, so with 30, key 31 is dropped and 30
					// is kept.
					if (deviationThreshold != null) occorrenzeDeviazioneByDeviazione.keySet().removeIf((d) -> d > deviationThreshold);
					
					final int daysCount = scenario.getDaysCount();
					
					for (AnalisiRitardiStatistic statistic : statistics)
					{
						ValueSink sink = statisticsSink.valueSinkFor(scenario, this, train, getStationInfo(), statistic);
						statistic.calculateValues(occorrenzeDeviazioneByDeviazione, daysCount, sink);
					}
				}
				
			}
			
			// remove occorrenze deviation above soglia
			if (deviationThreshold != null) occorrenzeDeviazioneByDelta.keySet().removeIf((d) -> d > deviationThreshold);
			
			final int daysCount = scenario.getDaysCount();
			
			for (AnalisiRitardiStatistic statistic : statistics)
			{
				// The aggregate values come from the four-argument valueSinkFor, so they carry a
				// null train number, unlike the per-train values above.
				ValueSink sink = statisticsSink.valueSinkFor(scenario, this, getStationInfo(), statistic);
				statistic.calculateValues(occorrenzeDeviazioneByDelta, daysCount, sink);
			}
			
			scenario.trainListDone();
		}
	}
		
	/**
	 * The match is exact against the description in the given language, and the first matching
	 * locality wins.
	 */
	private int getIdLocalita(InterfacciaOrario database, String descLocalita, int idLingua) throws IllegalArgumentException
	{
		if (descLocalita == null || descLocalita.isEmpty())
		{
			throw new IllegalArgumentException("station name cannot be null");
		}
		
		// handle occorrenza
		final Matcher matcher = PATTERN_LOCALITA_OCCORRENZA.matcher(descLocalita);
		if (matcher.matches()) descLocalita = matcher.group(1);
		
		for (DatiLocalita localita : database.getRete().getLocalita().values())
		{
			if (localita.mappaDescrizioni.containsKey(idLingua) && localita.mappaDescrizioni.get(idLingua).equals(descLocalita))
			{
				return localita.idLocalita;
			}
		}
		
		throw new IllegalArgumentException("Unknown station: '" + descLocalita + "'");
	}
	
	private int getOccorrenza(String descLocalita)
	{
		final Matcher matcher = PATTERN_LOCALITA_OCCORRENZA.matcher(descLocalita);
		return matcher.matches() ? Integer.parseInt(matcher.group(2)) : 1;
	}
	
	/**
	 * Removes the entry for one scenario index and shifts later entries down, so they stay aligned
	 * with a scenario list that drops the same index; indices out of range are ignored.
	 */
	void removeScenarioAt(int index)
	{
		if (trainNumbers.size() > index) trainNumbers.remove(index);
	}
	
}
