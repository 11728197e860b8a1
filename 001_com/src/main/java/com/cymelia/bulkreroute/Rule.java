package com.cymelia.bulkreroute;

import com.google.common.base.Preconditions;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.PlatformLookup;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A reroute rule: a start node with optional track and line filters, an end node with its own
 * filters, an ordered list of via stations and a chain of StationNodes linked by RerouteEdges from
 * the start node. Rules sort by name.
 */
public class Rule implements Comparable {
    private String name;

    private RoutingStop startNode;
    private final List<Integer> startTracks;
    private final List<Integer> startLines;

    private RoutingStop endNode;
    /**
     * Unlike the start lists, the end track and line lists can be null after clearEndTracks() or
     * clearEndLines(). Every reader must treat null the same as empty, meaning any value matches.
     */
    private List<Integer> endTracks;
    private List<Integer> endLines;

    private boolean strictMatch;
    private final List<ViaStation> via;

    public Rule(String name){
        this.name = name;
        this.startNode = null;
        this.startTracks = new ArrayList<>();
        this.startLines = new ArrayList<>();
        this.endNode = null;
        this.endTracks = new ArrayList<>();
        this.endLines = new ArrayList<>();
        this.strictMatch = false;
        this.via = new ArrayList<>();
    }

    public String getName(){
        return this.name;
    }

    public RoutingStop getStartNode(){
        return this.startNode;
    }

    public List<Integer> getStartTracks(){
        return this.startTracks;
    }

    public List<Integer> getStartLines(){
        return this.startLines;
    }

    public RoutingStop getEndNode(){
        return this.endNode;
    }

    public List<Integer> getEndTracks(){
        return this.endTracks;
    }

    public List<Integer> getEndLines(){
        return this.endLines;
    }

    public boolean isStrictMatch(){
        return this.strictMatch;
    }

    public List<ViaStation> getVia(){
        return this.via;
    }

    public void setStartNode(RoutingStop startNode){
        this.startNode = startNode;
    }

    public void setEndNode(RoutingStop endNode){
        this.endNode = endNode;
    }

    public void clearStartTracks(){
        this.startTracks.clear();
    }

    /**
     * This sets the list to null instead of emptying it. addEndTrack() creates it again, and the
     * match and describe methods accept null.
     */
    public void clearEndTracks(){
        this.endTracks = null;
    }

    public void clearStartLines(){
        this.startLines.clear();
    }

    /**
     * Same null convention as clearEndTracks().
     */
    public void clearEndLines(){
        this.endLines = null;
    }

    /**
     * Duplicate ids are ignored, so each id appears at most once and one remove() takes it out
     * completely.
     */
    public void addStartTrack(int id){
        if(!this.startTracks.contains(id))
            this.startTracks.add(id);
    }

    public void addStartLine(int id){
        if(!this.startLines.contains(id))
            this.startLines.add(id);
    }

    /**
     * Creates the list again if clearEndTracks() left it null.
     */
    public void addEndTrack(int id){
        if(this.endTracks == null)
            this.endTracks = new ArrayList<>();
        if(!this.endTracks.contains(id))
            this.endTracks.add(id);
    }

    public void addEndLine(int id){
        if(this.endLines == null)
            this.endLines = new ArrayList<>();
        if(!this.endLines.contains(id))
            this.endLines.add(id);
    }

    public void setStrictMatch(boolean strict){
        this.strictMatch = strict;
    }

    public void clearVia(){
        this.via.clear();
    }

    /**
     * Only one via per locality is kept. A second call for a locality already present is ignored,
     * even when its other settings differ.
     */
    public void addVia(int locality, StopType type, TrackChoice track, DatiLinea line, InterpolationType interpolation){
        Preconditions.checkNotNull(interpolation);
        for(ViaStation vs : this.via)
            if(vs.getLocalityId() == locality)
                return;
        this.via.add(new ViaStation(locality, type, track, line, interpolation));
    }

    /**
     *  Returns whether the path of this reroute rule reaches its end node.
     *
     *  @param datiTreno timetable (not used)
     *  @return true if the end node is matched, false otherwise
     */
    public boolean reachesEnd(InterfacciaOrario datiTreno){
        // Index -1 marks an unassigned node. The end is reached only when the last node of the
        // edge chain has the same valid index as the end node.
        RoutingStop end = this.findChainEnd();
        return this.endNode != null && this.endNode.getIndex() != -1 &&
                end != null && end.getIndex() != -1 && end.getIndex() == this.endNode.getIndex();
    }

    /**
     *  Whether the current rule allows the train to stop on the specified track at the start node.
     *
     *  @param track id of the track to check for
     *  @return true if rule allows the train to stop on the track, false otherwise
     */
    public boolean matchesStartTrack(Integer track){
        // An empty filter accepts any track, including a null track. A non-empty filter rejects
        // null.
        return this.startTracks.isEmpty() || (track != null && this.startTracks.contains(track));
    }

    /**
     *  Whether the current rule allows the train to stop on the specified track at the end node.
     *
     *  @param track id of the track to check for
     *  @return true if rule allows the train to stop on the track, false otherwise
     */
    public boolean matchesEndTrack(Integer track){
        // A null or empty end-track list accepts any track.
        return this.endTracks == null || this.endTracks.isEmpty()
                || (track != null && this.endTracks.contains(track));
    }

    /**
     *  Whether the current rule allows the train to pass on the specified line at the start node.
     *
     *  @param line id of the line to check for
     *  @return true if rule allows the train to pass on the line, false otherwise
     */
    public boolean matchesStartLine(Integer line){
        return this.startLines.isEmpty() || (line != null && this.startLines.contains(line));
    }

    /**
     *  Whether the current rule allows the train to pass on the specified line at the end node.
     *
     *  @param line id of the line to check for
     *  @return true if rule allows the train to pass on the line, false otherwise
     */
    public boolean matchesEndLine(Integer line){
        return this.endLines == null || this.endLines.isEmpty()
                || (line != null && this.endLines.contains(line));
    }

    /**
     *  Returns whether the rule has a valid start node.
     *
     *  @return true if has a valid start node, false otherwise
     */
    public boolean hasStartNode(){
        return this.startNode != null && this.startNode.getIndex() != -1;
    }

    /**
     *  Returns whether the rule has a valid end node.
     *
     *  @return true if has a valid end node, false otherwise
     */
    public boolean hasEndNode(){
        return this.endNode != null && this.endNode.getIndex() != -1;
    }

    /**
     *  Builds the complete reroute path followed by a train according to this reroute rule.
     *  The resulting list can have any number (including zero) of entries.
     *
     *  @param datiTreno timetable used to lookup
     *  @param trainId id of the train to process
     *  @return (ordered) list of reroute outcomes
     */
    public List<IdRerouteOutcome> buildPath(InterfacciaOrario datiTreno, Integer trainId){
        // Each segment begins its search at the previous segment's end offset. The end stop can
        // therefore be the start of the next segment, but segments never overlap further than
        // that. Offsets are 1-based.
        List<IdRerouteOutcome> result = new ArrayList<>();
        IdRerouteOutcome partialSolution;
        int offset = 1;
        while((partialSolution = this.findNextSegment(datiTreno, trainId, offset)) != null){
            result.add(partialSolution);
            offset = partialSolution.getEndOffset();
        }
        return result;
    }

    /**
     *  Helper for buildPath(). Should not be called outside of buildPath().
     *  Returns the next reroute segment in the specified train's path according to the current reroute rule.
     *  The segment is located in a specified offset to avoid overlapping sections.
     *
     *  @param datiTreno timetable to use for lookup
     *  @param trainId id of the train to check
     *  @param offset minimum offset (1-based) to consider
     *  @return reroute segment or {@code null} if none found
     */
    private IdRerouteOutcome findNextSegment(InterfacciaOrario datiTreno, Integer trainId, int offset){
        IdRerouteOutcome result = null;
        Integer startOffset = null;
        Set<ViaStation> viaStations = new HashSet<>();
        // loop over the stops of the train
        for(DatiFamigliaPercorsoLocalita path : datiTreno.getFamiglie().getPercorso(trainId)){
            // A stop exactly at the offset is kept, so the end stop of the previous segment can
            // start a new one.
            if(path.passaggio < offset) // skip stops that are before the offset
                continue;
            Integer line = path.datiFamigliaPercorsoArco == null ? null : datiTreno.getNetwork().getArcs()
                    .get(path.datiFamigliaPercorsoArco.idArco).idLinea;
            // The start check further down runs after this block on the same stop. A stop that is
            // both start and end first closes the open segment, and only if it does not close one
            // does it restart the search.
            if(startOffset != null){ // match via and end only if we've begun
                if(path.idLocalita == this.endNode.getIndex() && this.endNode.matchesPassage(path.tipoPassaggio)){
                    if(this.matchesEndTrack(findPlatform(datiTreno, trainId, path.passaggio)) && this.matchesEndLine(line)){
                        // Every via must have matched since the last start. In strict mode the
                        // stops in between must be exactly the vias. For example, start at 3 and
                        // end at 6 leaves 2 stops between them, so exactly 2 vias are needed.
                        if(viaStations.size() == this.via.size() && (!this.strictMatch ||
                                this.via.size() == path.passaggio - startOffset - 1))
                            return new IdRerouteOutcome(trainId, startOffset, path.passaggio);
                    }
                } else { // check if it might be a via stop
                    for(ViaStation vs : this.via){
                        if(vs.getLocalityId() == path.idLocalita && vs.matchesPassage(path.tipoPassaggio) &&
                                vs.matchesTrack(datiTreno, path) &&
                                vs.matchesLine(path.datiFamigliaPercorsoArco == null ? null :
                                        datiTreno.getNetwork().getArcs().get(path.datiFamigliaPercorsoArco.idArco).idLinea) &&
                                vs.matchesInterpolation(path.orarioInterpolato))
                            viaStations.add(vs);
                    }
                }
            }
            // check if it's a new start
            if(path.idLocalita == this.startNode.getIndex() && this.startNode.matchesPassage(path.tipoPassaggio) &&
                    this.matchesStartTrack(findPlatform(datiTreno, trainId, path.passaggio)) &&
                    this.matchesStartLine(line)){
                // A later matching start stop replaces an earlier one. The segment therefore runs
                // from the last start before the end.
                startOffset = path.passaggio;
                viaStations.clear(); // reset the found via stops
            }
        }
        // result is never assigned, so this always returns null when no segment is found.
        return result;
    }

    /**
     *  Returns the platform id considered when processing a locality offset
     *  from one arc to the next at the specified position.
     *
     *  @param datiTreno timetable in use
     *  @param trainId id of the train to consider when searching for platform
     *  @param offset train position in path to consider
     *  @return platform id of at most one platform or null if not available or none found
     */
    static Integer findPlatform(InterfacciaOrario datiTreno, Integer trainId, int offset){
        // offset is 1-based, so stop n is read at list index n-1. A null train or an offset past
        // the last stop gives null.
        if(trainId == null || datiTreno.getFamiglie().getPercorso(trainId).size() < offset)
            return null;

        DatiFamigliaPercorsoLocalita offsetPath = datiTreno.getFamiglie().getPercorso(trainId).get(offset - 1);

        // A platform stored on the stop comes first, then the second stored platform. Only when
        // neither is set is the platform derived from the network.
        if(offsetPath.getPiazzamento1() != null)
            return offsetPath.getPiazzamento1();
        if(offsetPath.getPiazzamento2() != null)
            return offsetPath.getPiazzamento2();

        // The arc entering this stop belongs to the previous stop. At offset 1 there is no
        // previous stop, so the incoming arc is null.
        DatiFamigliaPercorsoLocalita currentOffset = offset == 1 ? null :
                datiTreno.getFamiglie().getPercorso(trainId).get(offset - 2);
        Integer prevArc = currentOffset != null && currentOffset.datiFamigliaPercorsoArco != null ?
                currentOffset.datiFamigliaPercorsoArco.idArco : null;
        Integer nextArc = offsetPath.datiFamigliaPercorsoArco == null ? null :
                offsetPath.datiFamigliaPercorsoArco.idArco;

        PlatformLookup lookup = datiTreno.getNetwork().getPlatformLookup(offsetPath.idLocalita);
        if(lookup == null)
            return null;
        List<Integer> platforms = lookup.findPlatforms(
                prevArc, nextArc, offsetPath.tipoPassaggio, false);
        // When the lookup finds several platforms, only the first one is reported.
        return platforms == null || platforms.isEmpty() ? null : platforms.get(0);
    }

    /**
     *  Builds the complete reroute path followed by a course according to this reroute rule.
     *  The resulting list can have any number (including zero) of entries.
     *
     *  @param datiTreno timetable used to lookup
     *  @param course reference of the course to process
     *  @return (ordered) list of reroute segments
     */
    public List<RerouteSegment> buildCoursePath(InterfacciaOrario datiTreno, TrenoRiferimento course){
        List<RerouteSegment> result = new ArrayList<>();
        RerouteSegment partialSolution;
        int offset = 1;
        while((partialSolution = this.findNextCourseSegment(datiTreno, course, offset)) != null){
            result.add(partialSolution);
            offset = partialSolution.getEndIndex();
        }
        return result;
    }

    /**
     *  Helper for buildCoursePath(). Should not be called outside of buildCoursePath().
     *  Returns the next reroute segment in the specified course's path according to the current reroute rule.
     *  The segment is located in a specified offset to avoid overlapping sections.
     *
     *  @param datiTreno timetable to use for lookup
     *  @param course reference to the course to check
     *  @param offset minimum offset (1-based) to consider
     *  @return reroute segment or {@code null} if none found
     */
    private RerouteSegment findNextCourseSegment(InterfacciaOrario datiTreno, TrenoRiferimento course, int offset){
        RerouteSegment result = null;
        Integer startOffset = null;
        Set<ViaStation> viaStations = new HashSet<>();
        // loop over the stops of the course
        for(DatiPercorsoLocalita path : datiTreno.getTreni().getPercorsoTreno(course)){
            if(path.passaggio < offset) // skip stops that are before the offset
                continue;
            Integer line = path.datiPercorsoArco == null ? null :
                    datiTreno.getNetwork().getArcs().get(path.datiPercorsoArco.idArco).idLinea;
            if(startOffset != null){ // match via and end only if we've begun
                // Same matching rules as findNextSegment(), but for course stops.
                if(path.idLocalita == this.endNode.getIndex() && this.endNode.matchesPassage(path.tipoPassaggio)){
                    if(this.matchesEndTrack(findCoursePlatform(datiTreno, course, path.passaggio)) && this.matchesEndLine(line)){
                        if(viaStations.size() == this.via.size() && (!this.strictMatch ||
                                this.via.size() == path.passaggio - startOffset - 1)){
                            return new RerouteSegment(course, startOffset, path.passaggio);
                        }
                    }
                } else { // check if it might be a via stop
                    for(ViaStation vs : this.via){
                        if(vs.getLocalityId() == path.idLocalita && vs.matchesPassage(path.tipoPassaggio) &&
                                vs.matchesTrack(datiTreno, path) &&
                                vs.matchesLine(path.datiPercorsoArco == null ? null :
                                        datiTreno.getNetwork().getArcs().get(path.datiPercorsoArco.idArco).idLinea) &&
                                vs.matchesInterpolation(path.orarioInterpolato))
                            viaStations.add(vs);
                    }
                }
            }
            // check if it's a new start
            if(path.idLocalita == this.startNode.getIndex() &&  this.startNode.matchesPassage(path.tipoPassaggio) &&
                    this.matchesStartTrack(findCoursePlatform(datiTreno, course, path.passaggio)) &&
                    this.matchesStartLine(line)){
                startOffset = path.passaggio;
                viaStations.clear(); // reset the found via stops
            }
        }
        return result;
    }

    /**
     *  Returns the platform id considered when processing a locality offset
     *  from one arc to the next at the specified position.
     *
     *  @param datiTreno timetable in use
     *  @param course reference of the course to consider when searching for platform
     *  @param offset train position in path to consider
     *  @return platform id of at most one platform or null if not available or none found
     */
    static Integer findCoursePlatform(InterfacciaOrario datiTreno, TrenoRiferimento course, int offset) {
        if(course == null || datiTreno.getTreni().getPercorsoTreno(course).size() < offset)
            return null;

        DatiPercorsoLocalita offsetPath = datiTreno.getTreni().getPercorsoTreno(course).get(offset - 1);

        // A course stop has a single stored platform. If it is missing, the platform is derived
        // from the arcs around the stop.
        if(offsetPath.idBinarioPiazzamento != null)
            return offsetPath.idBinarioPiazzamento;

        DatiPercorsoLocalita currentOffset = offset == 1 ? null :
                datiTreno.getTreni().getPercorsoTreno(course).get(offset - 2);
        Integer prevArc = currentOffset != null && currentOffset.datiPercorsoArco != null ?
                currentOffset.datiPercorsoArco.idArco : null;
        Integer nextArc = offsetPath.datiPercorsoArco == null ? null :
                offsetPath.datiPercorsoArco.idArco;

        PlatformLookup lookup = datiTreno.getNetwork().getPlatformLookup(offsetPath.idLocalita);
        if(lookup == null)
            return null;
        List<Integer> platforms = lookup.findPlatforms(
                prevArc, nextArc, offsetPath.tipoPassaggio, false);
        return platforms == null || platforms.isEmpty() ? null : platforms.get(0);
    }

    /**
     *  Internal use but package-private.
     *  Returns the last RoutingStop of the chain starting at the start node.
     *
     *  @return last RoutingStop found or null if there is no start node
     */
    RoutingStop findChainEnd() {
        if(this.startNode == null)
            return null;

        RoutingStop currentStation = this.startNode;
        // Follows the edges until one has no edge or its edge has no target node. A chain with
        // only the start node returns the start node.
        while(currentStation.getNextReroute() != null && currentStation.getNextReroute().getTrack() != null){
            currentStation = currentStation.getNextReroute().getTrack();
        }

        return currentStation;
    }

    /**
     *  Describes this reroute rule in human readable form.
     *
     *  @param datiTreno timetable used for lookups
     *  @param tipoCodice code type used for the descriptions
     *  @return string containing the description
     */
    public String describe(InterfacciaOrario datiTreno, IDatiTipoCodice tipoCodice){
        // describe this rule
        String result = "Rule: " + this.name + "\n";
        // describe source
        result += "From: ";
        // Builds the text by repeated string concatenation.
        if(this.startNode == null || this.startNode.isUnassigned())
            result += "NOT DEFINED";
        else {
            // describe source locality
            result += datiTreno.getNetwork().getLocalities().get(this.startNode.getIndex()).getDescrizione(tipoCodice);
            // describe starting tracks
            if(!this.startTracks.isEmpty()){
                result += " tracks=[";
                for(int cnt = 0; cnt < this.startTracks.size(); cnt++){
                    if(cnt > 0)
                        result += ", ";
                    result += datiTreno.getNetwork().describeTrack(this.startNode.getIndex(),
                            this.startTracks.get(cnt), tipoCodice.getID());
                }
                result += "]";
            }
            // describe starting lines
            if(!this.startLines.isEmpty()){
                result += " lines=[";
                for(int cnt = 0; cnt < this.startLines.size(); cnt++){
                    if(cnt > 0)
                        result += ", ";
                    result += datiTreno.getNetwork().getLines().get(this.startLines.get(cnt)).getDescrizione(tipoCodice);
                }
                result += "]";
            }
        }
        result += "\nTo: ";
        // describe destination
        if(this.endNode == null || this.endNode.isUnassigned())
            result += "NOT DEFINED";
        else {
            // describe destination locality
            result += datiTreno.getNetwork().getLocalities().get(this.endNode.getIndex()).getDescrizione(tipoCodice);
            // describe ending tracks
            if(this.endTracks != null && !this.endTracks.isEmpty()){
                result += " tracks=[";
                for(int cnt = 0; cnt < this.endTracks.size(); cnt++){
                    if(cnt > 0)
                        result += ", ";
                    result += datiTreno.getNetwork().describeTrack(this.endNode.getIndex(),
                            this.endTracks.get(cnt), tipoCodice.getID());
                }
                result += "]";
            }
            // describe ending lines
            if(this.endLines != null && !this.endLines.isEmpty()){
                result += " lines=[";
                for(int cnt = 0; cnt < this.endLines.size(); cnt++){
                    if(cnt > 0)
                        result += ", ";
                    result += datiTreno.getNetwork().getLines().get(this.endLines.get(cnt)).getDescrizione(tipoCodice);
                }
                result += "]";
            }
        }
        // describe vias
        result += "\nVia " + (this.strictMatch ? "(strictly matching) " : "");
        // Each via is followed by ", ", so the line ends with a trailing separator.
        for(ViaStation vs : this.via)
            result += vs.getStopType() + " @ " + datiTreno.getNetwork().getLocalities()
                    .get(vs.getLocalityId()).getDescrizione(tipoCodice) + ", ";
        result += "\n";
        // describe intermediate nodes
        result += "Along path: ";
        if(this.startNode == null || this.startNode.isUnassigned() ||
                this.endNode == null || this.endNode.isUnassigned())
            result += "UNDEFINED";
        else {
            boolean isStart = true;
            RoutingStop currentStation = this.startNode;
            // Every node is printed, then the line of its outgoing edge, until the chain ends.
            while(currentStation != null){
                if(!isStart)
                    result += "-> ";
                else
                    isStart = false;
                result += datiTreno.getNetwork().getLocalities()
                        .get(currentStation.getIndex()).getDescrizione(tipoCodice);
                if(currentStation.getNextReroute() != null){
                    DatiArco edge = datiTreno.getNetwork().getArcs()
                            .get(currentStation.getNextReroute().getArcIndex());
                    result += " -> (" + datiTreno.getNetwork().getLines()
                            .get(edge.idLinea).getDescrizione(tipoCodice) + ") ";
                    currentStation = currentStation.getNextReroute().getTrack();
                } else {
                    currentStation = null;
                }
            }
            RoutingStop finalStation = this.findChainEnd();
            // When the chain stops before the end locality, the gap is shown as missing stations.
            if(finalStation.getIndex() != this.endNode.getIndex())
                result += "-> ... (MISSING STATIONS) ... -> " + datiTreno.getNetwork().getLocalities()
                        .get(this.endNode.getIndex()).getDescrizione(tipoCodice);
        }
        return result;
    }


    public String toString(){
        return this.name;
    }

    void setName(String name) {
        this.name = name;
    }

    /**
     * Changing the start locality clears the start track and line filters, because those ids
     * belong to the old locality.
     */
    void setStartLocality(int id) {
        if(this.startNode == null){
            this.startNode = new RoutingStop(
                    id, StopType.ANY, TrackChoice.keepTrack());
        } else {
            this.startNode.setStationId(id);
        }
        this.startTracks.clear();
        this.startLines.clear();
    }

    void setStartDirection(StopType type) {
        if(this.startNode != null)
            this.startNode.setStopType(type);
    }

    void setEndLocality(int id){
        if(this.endNode == null){
            this.endNode = new RoutingStop(
                    id, StopType.ANY, TrackChoice.keepTrack());
        } else {
            this.endNode.setStationId(id);
        }
        // clearEndTracks() or clearEndLines() may have set the lists to null, which already means
        // empty.
        if(this.endTracks != null)
            this.endTracks.clear();
        if(this.endLines != null)
            this.endLines.clear();
    }

    void setEndDirection(StopType type){
        if(this.endNode != null)
            this.endNode.setStopType(type);
    }

    void removeStartTrack(int trackId){
        // The cast to Integer selects remove(Object), which removes by value. remove(int) would
        // remove by position instead.
        this.startTracks.remove((Integer) trackId);
    }

    void removeEndTrack(int trackId){
        if(this.endTracks != null)
            this.endTracks.remove((Integer) trackId);
    }

    void removeStartLine(int lineId){
        this.startLines.remove((Integer) lineId);
    }

    void removeEndLine(int lineId){
        if(this.endLines != null)
            this.endLines.remove((Integer) lineId);
    }

    void removeVia(ViaStation via){
        if(this.via != null)
            this.via.remove(via);
    }

    /**
     *  Appends a copy of the specified edge to the end of the path of this rule,
     *  followed by a new RoutingStop at the destination of the edge.
     *
     *  @param ref timetable used for lookups
     *  @param edge edge to add to the path
     *  @throws IllegalArgumentException if the edge does not start at the last node of the path
     */
    void appendEdge(InterfacciaOrario ref, RerouteEdge edge){
        RoutingStop endStation = this.findChainEnd();
        DatiArco arco = ref.getNetwork().getArcs().get(edge.getArcIndex());
        // Only an arc leaving the current last node can be added. Any other arc throws an
        // exception.
        if(endStation == null || endStation.getIndex() != arco.idLocalitaProvenienza)
            throw new IllegalArgumentException("Not continuous edge");
        // The stored edge is a copy, so later changes to the caller's edge do not reach the rule.
        // The new end node accepts any stop type and keeps its track.
        endStation.setNextReroute(new RerouteEdge(edge));
        endStation.getNextReroute().setTrack(new RoutingStop(
                arco.idLocalitaDestinazione, StopType.ANY, TrackChoice.keepTrack()));
    }

    /**
     *  Cuts the path of this rule: if a node is found at the specified
     *  position, its RerouteEdge will be deleted.
     *
     *  @param elements number of intermediate StationNodes to distance between this.startNode
     *                     and the RoutingStop at which the edge that has to be deleted is
     */
    void truncatePath(int elements){
        if(this.startNode == null)
            return;

        RoutingStop currentStation = this.startNode;
        // Takes `elements` steps along the chain. With 0 the edge of the start node is removed. If
        // the chain is shorter, nothing changes.
        for(int cnt = 0; cnt < elements; cnt++){
            if(currentStation == null || currentStation.getNextReroute() == null)
                return;
            currentStation = currentStation.getNextReroute().getTrack();
        }
        if(currentStation == null)
            return;

        // Removing this edge drops every node after it.
        currentStation.setNextReroute((RerouteEdge) null);
    }

    void clearStartEdge(){
        if(this.startNode != null)
            this.startNode.setNextReroute((RerouteEdge) null);
    }

    /**
     *  Compares this rule's name with the name of the specified rule.
     *  The comparison is case sensitive.
     *
     *  @param rule rule to compare this one against
     *  @return <code>-1</code> if this rule has no name, {@code 1} if {@code rule} or its
     *  name is null, otherwise the result of comparing the two names
     */
    public int compareNames(Rule rule){
        // A rule without a name sorts first. This is checked before the other rule, so two unnamed
        // rules each report -1 against the other.
        if(this.name == null)
            return -1;
        if(rule == null || rule.getName() == null)
            return 1;

        return this.name.compareTo(rule.getName());
    }

    public int compareTo(Object other){
        // Throws ClassCastException when other is not a Rule.
        return this.compareNames((Rule) other);
    }
}
