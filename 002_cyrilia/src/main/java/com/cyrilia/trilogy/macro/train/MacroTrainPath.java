package com.cyrilia.trilogy.macro.train;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.cyrilia.trilogy.Pair;
import com.cyrilia.trilogy.PairIterable;
import com.cyrilia.trilogy.TrainException;
import com.cyrilia.trilogy.ValidableTrait;
import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.macro.model.MacroStationTrack;
import com.cyrilia.trilogy.macro.model.OperationControlPoint;
import com.cyrilia.trilogy.rollingstock.model.Trainset;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ordered list of path entries with lazily built edges and segments. Both caches are transient and
 * rebuilt on first use after being cleared.
 */
public class MacroTrainPath extends AbstractMacroTrainPath<MacroTrainPathEntry> implements ValidableTrait {

	private static final Logger logger = LoggerFactory.getLogger(MacroTrainPath.class);

	/**
	 * Derived from the entries and reset to null by the addEntry overloads here so the next
	 * getEdges call rebuilds them.
	 */
	private transient List<MacroTrainPathEdge> edges;
	private transient List<MacroTrainPathSegment> segments;

	public MacroTrainPath() {
	}

	/**
	 * Copy constructor.
	 * 
	 * @param copyFrom Original path to be copied.
	 * @param f        Function that transforms the entries.
	 */
	protected MacroTrainPath(MacroTrainPath copyFrom, Function<MacroTrainPathEntry, ? extends MacroTrainPathEntry> f) {
		// Every copied entry goes through ensureNew so the new path never holds an entry taken
		// unchanged from the source.
		for (MacroTrainPathEntry entry : copyFrom.getAllEntries()) {
			addEntry(f.apply(entry).ensureNew());
		}
	}

	/**
	 * Transforming constructor.
	 * <p>
	 * This is a variation of the copy constructor that applies the function only to
	 * the entries from the first one matching the first predicate up to the last
	 * one matching the second predicate. The other entries are copied unchanged.
	 * If no such range exists, the path is copied without changes.
	 * </p>
	 * 
	 * @param copyFrom                  Original path to be copied.
	 * @param f                         Function that transforms the entries.
	 * @param firstTransformedEntryPredicate  Predicate to match the first entry to
	 *                                  apply the transformation.
	 * @param lastTransformedEntryPredicate Predicate to match the last entry to
	 *                                  apply the transformation.
	 */
	protected MacroTrainPath(MacroTrainPath copyFrom, Function<MacroTrainPathEntry, ? extends MacroTrainPathEntry> f,
			Predicate<MacroTrainPathEntry> firstTransformedEntryPredicate, Predicate<MacroTrainPathEntry> lastTransformedEntryPredicate) {

		// -1 means the predicate matched no entry.
		int firstIndex = -1, lastIndex = -1;

		for (MacroTrainPathEntry entry : copyFrom.getAllEntries()) {
			if (firstTransformedEntryPredicate.test(entry)) {
				firstIndex = entry.getIndex();
				break;
			}
		}

		// The end of the range is searched from the back, so it is the last matching entry even
		// when earlier ones also match.
		for (MacroTrainPathEntry entry : copyFrom.getAllEntriesReverse()) {
			if (lastTransformedEntryPredicate.test(entry)) {
				lastIndex = entry.getIndex();
				break;
			}
		}

		// An empty or inverted range copies the path unchanged instead of failing.
		if (firstIndex == -1 || lastIndex == -1 || firstIndex > lastIndex) {
			// Do not change the path
			for (MacroTrainPathEntry entry : copyFrom.getAllEntries()) {
				addEntry(entry.ensureNew());
			}
		} else {
			for (MacroTrainPathEntry entry : copyFrom.getAllEntries()) {
				if (entry.getIndex() >= firstIndex && entry.getIndex() <= lastIndex) {
					addEntry(f.apply(entry).ensureNew());
				} else {
					addEntry(entry.ensureNew());
				}
			}
		}
	}

	/**
	 * Entry replacement constructor.
	 *
	 * This is a variation of the copy constructor that searches the first
	 * station/junction entry that matches the station/junction in the first
	 * replacement entry from which to apply the replacement. Then it will search
	 * from there the next station/junction that matches the one in the last
	 * replacement entry and it will replace the entries from the original path with
	 * the one in the replacement list.
	 * 
	 * @param copyFrom            Path to be copied from.
	 * @param replacementEntries  Entries to replace the original ones in the path.
	 */
	protected MacroTrainPath(MacroTrainPath copyFrom, List<MacroTrainPathEntry> replacementEntries) {
		// Both ends must be stations or junctions that anchor the replacement, so the list needs
		// at least two entries.
		Preconditions.checkArgument(replacementEntries.size() >= 2, "At least 2 replacement entries are required");

		MacroTrainPathEntry firstReplacementEntry = replacementEntries.get(0),
				lastReplacementEntry = replacementEntries.get(replacementEntries.size() - 1);

		Preconditions.checkArgument(firstReplacementEntry.getStation().hasInterlocking(), "First replacement entry must be at a station or junction");
		Preconditions.checkArgument(lastReplacementEntry.getStation().hasInterlocking(), "Last replacement entry must be at a station or junction");

		Iterator<MacroTrainPathEntry> entriesIterator = copyFrom.getAllEntries().iterator();

		// The first and last entries of the source are never used as a section start or end, so
		// the origin and destination stay as they are.
		int firstEntryIndex = copyFrom.getFirstEntry().getIndex(),
				lastEntryIndex = copyFrom.getLastEntry().getIndex();

		while (entriesIterator.hasNext()) {
			MacroTrainPathEntry entry = entriesIterator.next();

			// Only the first section found is replaced. Later matches of the start station are
			// also tried, because the outer loop keeps going after a replacement.
			if (entry.getIndex() > firstEntryIndex && entry.getIndex() < lastEntryIndex
					&& entry.getStation().equals(firstReplacementEntry.getStation())) {
				// Search in the other entries to see if we actually have an entry matching the
				// last replacement entry's station

				List<MacroTrainPathEntry> sectionEntries = new ArrayList<>();
				// Add the first section entry
				sectionEntries.add(entry);

				boolean sectionEndFound = false;

				// This consumes entries from the shared iterator. When no end is found, the outer
				// loop has nothing left, and the entries collected so far are copied back
				// unchanged below.
				while (entriesIterator.hasNext()) {
					entry = entriesIterator.next();
					sectionEntries.add(entry);

					// The section must end before the last entry. A match at the last entry does
					// not count, so the section is copied as it is.
					if (entry.getStation().equals(lastReplacementEntry.getStation()) && entry.getIndex() < lastEntryIndex) {
						sectionEndFound = true;
						break;
					}
				}

				if (sectionEndFound) {
					MacroTrainPathEntry firstSectionEntry = sectionEntries.get(0),
							lastSectionEntry = sectionEntries.get(sectionEntries.size() - 1);

					// Found section, let's replace it
					addEntry(firstSectionEntry.withMutations(
							c -> c.withControlPoint(firstReplacementEntry.getControlPoint()).withOutboundTrack(firstReplacementEntry.getOutboundTrack())
									.withoutExitRoutes()));
					// The replacement entries between the two ends take the trainset and departure
					// time of the section start. Every original entry between the section's ends
					// is dropped.
					for (MacroTrainPathEntry intermediateReplacementEntry : replacementEntries.subList(1, replacementEntries.size() - 1)) {
						addEntry(intermediateReplacementEntry.withMutations(c -> c.withTrainset(firstSectionEntry.getOutboundTrainset())
								.withOffset(firstSectionEntry.getDepartureTime())));
					}

					// The section end keeps its timing and takes the replacement's control point.
					// Its entry routes are cleared for the same reason.
					addEntry(lastSectionEntry.withMutations(
							c -> c.withControlPoint(lastReplacementEntry.getControlPoint()).withoutEntryRoutes()));
				} else {
					for (MacroTrainPathEntry sectionEntry : sectionEntries) {
						addEntry(sectionEntry.ensureNew());
					}
				}

			} else {
				addEntry(entry.ensureNew());
			}

		}
	}

	public MacroTrainPath(List<? extends MacroTrainPathEntry> entries) {
		for (MacroTrainPathEntry entry : entries) {
			// Entries are cloned, so the caller's list and its entries are not shared with this
			// path.
			addEntry(entry.cloneEntry());
		}
	}

	/**
	 * Returns -1 when no entry matches.
	 */
	public final int indexOfEntry(Predicate<MacroTrainPathEntry> predicate) {
		return getEntries().stream()
				.filter(predicate)
				.findFirst()
				.map(MacroTrainPathEntry::getIndex)
				.orElse(-1);
	}

	/**
	 * Adds OCP entry
	 */
	public final synchronized void addEntry(OperationControlPoint ocp, PathEntryType type) {
		addEntry(new MacroTrainPathEntryBuilder().withControlPoint(ocp).withEntryType(type).build());
		this.edges = null;
		this.segments = null;
	}

	/**
	 * Adds OCP entry
	 */
	public final synchronized void addEntry(OperationControlPoint ocp, PathEntryType type, Consumer<MacroTrainPathEntryBuilder> c) {
		MacroTrainPathEntryBuilder builder = new MacroTrainPathEntryBuilder().withControlPoint(ocp).withEntryType(type);
		c.accept(builder);

		addEntry(builder.build());
		this.edges = null;
		this.segments = null;
	}

	public final synchronized void addEntry(OperationControlPoint ocp, PathEntryType type, Trainset trainset) {
		addEntry(new MacroTrainPathEntryBuilder().withControlPoint(ocp).withEntryType(type).withTrainset(trainset).build());
		this.edges = null;
		this.segments = null;
	}

	/**
	 * Returns all entries matching the given control point.
	 */
	public final List<MacroTrainPathEntry> getEntriesAt(OperationControlPoint controlPoint) {
		return getEntries()
				.stream()
				.filter(e -> controlPoint.matches(e.getControlPoint()))
				.collect(Collectors.toList());
	}

	/**
	 * Returns the first entry that matches the predicate, if any.
	 */
	public final Optional<MacroTrainPathEntry> findEntry(Predicate<? super MacroTrainPathEntry> predicate) {
		return getEntries()
				.stream()
				.filter(predicate)
				.findFirst();
	}

	/**
	 * Searches for the entry in this path matching the given one, using its index
	 * aligned either to the start or to the end of this path and comparing the
	 * stations.
	 * 
	 * @param referenceEntry Entry to search.
	 * @return Matching entry in this path, or empty if there isn't a matching entry
	 *         in this path.
	 */
	public Optional<MacroTrainPathEntry> tryGetMatchingEntry(MacroTrainPathEntry referenceEntry) {

		// Matching tries the same index from the start first. For example, with a reference path
		// of 5 entries, this path of 4 and a reference index of 3, it checks index 3 and then
		// index 4-5+3 = 2.
		int referencePathSize = referenceEntry.getOwner().getAllEntries().size();
		int thisPathSize = getAllEntries().size();
		int referenceEntryIndex = referenceEntry.getIndex();

		// Compare with the entry at the same index from the start
		if (referenceEntryIndex < thisPathSize) {
			MacroTrainPathEntry entry = getAllEntries().get(referenceEntryIndex);
			if (Objects.equals(entry.getStation(), referenceEntry.getStation())) {
				return Optional.of(entry);
			}
		}

		// Compare with the entry at the same distance from the end
		if (referenceEntryIndex >= referencePathSize - thisPathSize) {
			MacroTrainPathEntry entry = getAllEntries().get(thisPathSize - referencePathSize + referenceEntryIndex);
			if (Objects.equals(entry.getStation(), referenceEntry.getStation())) {
				return Optional.of(entry);
			}
		}

		// No matching entry found
		logger.trace("Matching entry not found for {}", referenceEntry);
		return Optional.empty();
	}

	public final List<MacroTrainPathEntry> getStationStopEntries() {
		return this.getEntries().stream()
				.filter(MacroTrainPathEntry::isStop)
				.filter(MacroTrainPathEntry::isAtStationTrack)
				.collect(Collectors.toList());
	}

	@Override
	public boolean validate(ValidationResults validationResults) {
		MacroTrainPathValidator.validate(this, validationResults);
		return validationResults.isValid();
	}

	/**
	 * Throws instead of returning an empty list. A path with fewer than two entries yields no
	 * edges.
	 */
	public final synchronized List<MacroTrainPathEdge> getEdges() {
		if (edges == null) {
			edges = edgesFromEntries(getEntries());
		}
		if (edges.isEmpty()) {
			throw new TrainException(owner, "Zero edges in the train path");
		}
		return edges;
	}

	public final synchronized List<MacroTrainPathSegment> getSegments() {
		if (segments == null) {
			// Segments depend on the edges, so an empty path fails here with the edge error first.
			segments = segmentsFromEdges(getEdges());
		}
		if (segments.isEmpty()) {
			throw new TrainException(owner, "Zero segments in the train path");
		}
		return this.segments;
	}

	public final MacroTrainPathSegment getFirstSegment() {
		return getSegments().get(0);
	}

	public static List<MacroTrainPathEdge> edgesFromEntries(Collection<? extends MacroTrainPathEntry> entries) {
		List<MacroTrainPathEdge> edges = new ArrayList<>(Math.max(0, entries.size() - 1));
		// Each consecutive pair of entries forms one edge. The edge uses the origin's outbound
		// track and index, so n entries give n-1 edges.
		for (Pair<? extends MacroTrainPathEntry> timetableEntryPair : new PairIterable<>(entries)) {
			MacroTrainPathEntry from = timetableEntryPair.getFirst();
			MacroTrainPathEntry to = timetableEntryPair.getSecond();
			edges.add(new MacroTrainPathEdge(from, to, from.getOutboundTrack(), from.getIndex()));
		}

		return edges;
	}

	public static MacroTrainPathSegment segmentFromEdges(Collection<? extends MacroTrainPathEdge> edges) {

		// Throws IndexOutOfBoundsException when there are no edges.
		return segmentsFromEdges(edges).get(0);
	}

	public static List<MacroTrainPathSegment> segmentsFromEdges(Collection<? extends MacroTrainPathEdge> edges) {

		List<MacroTrainPathSegment> segments = new ArrayList<>();
		MacroTrainPathSegment.Builder builder = new MacroTrainPathSegment.Builder();
		MacroTrainPathEdge prevEdge = null;

		for (MacroTrainPathEdge edge : edges) {
			// A boundary destination closes the current segment, and later edges go into the same
			// builder. This relies on build() leaving the builder empty, or segments would
			// overlap.
			if (edge.getDestinationEntry().isSegmentBoundary()) {
				builder.addEdge(edge);
				segments.add(builder.build());
			} else {
				builder.addEdge(edge);
			}
			prevEdge = edge;
		}

		// Trailing edges after the last boundary form a final segment.
		if (!builder.isEmpty()) {
			segments.add(builder.build());
		}

		return segments;
	}

	/*-------------------------------------
	|
	|      Helper Methods
	|
	--------------------------------------*/

	public final OperationControlPoint getDeparturePoint() {
		return this.getFirstEntry().getControlPoint();
	}

	public final MacroStation getDepartureStation() {
		return getDeparturePoint().getMacroStation();
	}

	public final MacroStationTrack getDepartureTrack() {
		OperationControlPoint departurePoint = getDeparturePoint();
		if (departurePoint instanceof MacroStationTrack) {
			return (MacroStationTrack) departurePoint;
		}
		// Null when the departure point is not a station track, such as a junction.
		return null;
	}

	public final Integer getDepartureTime() {
		return getFirstEntry().getDepartureTime();
	}

	public final OperationControlPoint getArrivalPoint() {
		return getLastEntry().getControlPoint();
	}

	public final MacroStation getArrivalStation() {
		return getArrivalPoint().getMacroStation();
	}

	public final MacroStationTrack getArrivalTrack() {
		OperationControlPoint arrivalPoint = getArrivalPoint();
		if (arrivalPoint instanceof MacroStationTrack) {
			return (MacroStationTrack) arrivalPoint;
		}
		return null;
	}

	public final Integer getArrivalTime() {
		return getLastEntry().getArrivalTime();
	}

	public Integer getRunningTime() {
		// Null if either time is missing. There is no wrap-around handling, so an arrival time
		// below the departure time gives a negative value.
		Integer departureTime = getDepartureTime(), arrivalTime = getArrivalTime();
		if (departureTime != null && arrivalTime != null) {
			return arrivalTime - departureTime;
		}
		return null;
	}

	public Set<MacroStation> getVisitedStations() {
		return this.getEntries().stream()
				.map(MacroTrainPathEntry::getControlPoint)
				.map(OperationControlPoint::getMacroStation)
				.collect(Collectors.toSet());
	}

	MacroTrainPath getOriginalTrainPath() {
		return this;
	}

	public final MacroTrainPath offsetDays(int daysOffset) {
		// One day is 86400 seconds. The int multiplication overflows beyond about 24855 days.
		return offset(daysOffset * 24 * 60 * 60);
	}

	public final MacroTrainPath offset(int secondsOffset) {
		return transform(t -> t.offset(secondsOffset));
	}

	public final MacroTrainPath shift(int secondsShift, Predicate<MacroTrainPathEntry> pivotEntryPredicate) {
		// The pivot entry itself moves only its departure, so its arrival stays put. Every entry
		// after it is fully offset, and entries before it are left unchanged.
		return transform(t -> pivotEntryPredicate.test(t) ? t.offsetDeparture(secondsShift) : t.offset(secondsShift),
				pivotEntryPredicate,
				Predicates.alwaysTrue());
	}

	public final MacroTrainPath clonePath() {
		return transform(Function.identity());
	}

	public MacroTrainPath transform(Function<MacroTrainPathEntry, ? extends MacroTrainPathEntry> f) {
		return new MacroTrainPath(this, f);
	}

	public MacroTrainPath transform(Function<MacroTrainPathEntry, ? extends MacroTrainPathEntry> f,
			Predicate<MacroTrainPathEntry> firstTransformedEntryPredicate,
			Predicate<MacroTrainPathEntry> lastTransformedEntryPredicate) {
		return new MacroTrainPath(this, f, firstTransformedEntryPredicate, lastTransformedEntryPredicate);
	}

	public MacroTrainPath reroute(List<MacroTrainPathEntry> replacementEntries) {
		return new MacroTrainPath(this, replacementEntries);
	}

	public MacroTrainPath reroute(MacroTrainPath replacementPath) {
		// Uses this path's replacement entries. The replacement path must have at least two
		// entries and start and end at interlocked stations.
		return new MacroTrainPath(this, replacementPath.getEntries());
	}

}
