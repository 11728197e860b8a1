/*
 * Keeps the sorted set of reroute rules and moves it to and from semicolon-separated text files.
 * importRules reads one directive per line, finds or creates the named rule ignoring case, and
 * resolves station, line and track names through their descriptions for the given type code. Every
 * problem is collected as a RulePair, and at the end each rule with a problem is dropped from the
 * registry. exportRules writes the same directive layout back for rules that reach their end, and
 * findEdge turns a station pair plus a line name into the arc id that reroute directives store.
 */
package com.cymelia.bulkreroute;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiTipoCodice;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class RuleRegistry {
    /**
     * A TreeSet, so Rule has to be comparable; iteration order, and therefore export order,
     * follows that ordering, and add and remove decide equality through it.
     */
    private final Set<Rule> rules = new TreeSet<>(); // all defined rules

    /**
     * Returns the live set, not a copy, so changes a caller makes to it change the registry.
     */
    public Set<Rule> getRules() {
        return rules;
    }

    void clearRules() {
        rules.clear();
    }

    /**
     * Linear scan comparing lowercased names; returns the first match in set order, or null when
     * no rule has that name in any letter case.
     */
    private Rule findRule(String name) {
        for (Rule r : rules) {
            if (r.getName().toLowerCase().equals(name.toLowerCase()))
                return r;
        }
        return null;
    }

    /**
     * Applies every directive in the file to the registry and returns the problems found; an empty
     * list means each directive was applied. A file line has the form name;directive;arguments,
     * and the directive is matched ignoring case. Station and line names are looked up in maps
     * that are built once before reading, while track names are looked up per station as each
     * directive needs them.
     */
    public List<RulePair> importRules(
            InterfacciaOrario dataSource, IDatiTipoCodice ruleTypeCode, File f)
            throws RerouteException {
        List<RulePair> wrongRules = new ArrayList<>();
        // Keys are lowercased descriptions. When two stations share a description the one iterated
        // later replaces the earlier, so a name in the file can reach only one of them.
        Map<String, DatiLocalita> stationNames = new HashMap<>();
        for (DatiLocalita s : dataSource.getData().getStations().values())
            stationNames.put(s.getDescrizione(ruleTypeCode).toLowerCase(), s);
        // Built the same way as the station map: lowercased descriptions as keys, and the later
        // line wins on a duplicate description.
        Map<String, DatiLinea> lineNames = new HashMap<>();
        for (DatiLinea s : dataSource.getData().getLines().values())
            lineNames.put(s.getDescrizione(ruleTypeCode).toLowerCase(), s);

        // Holds only the rules created by this import, so the rollback on failure and the final
        // reachability check leave pre-existing rules alone.
        Set<Rule> rulesAdded = new HashSet<>();
        String l = null;
        // An IO failure is rethrown as RerouteException, after removing the rules added so far
        // from the registry.
        try (BufferedReader br = new BufferedReader(new FileReader(f))) {
            while ((l = br.readLine()) != null) {
                // Only a '#' in the very first column marks a comment; an indented '#' line is
                // parsed as a directive.
                if (l.startsWith("#"))
                    continue;

                // split drops trailing empty strings. So "R;From;A;;" yields three fields and is
                // reported as a wrong-argument from rule, while an empty line yields one field and
                // aborts the import below.
                String[] arr = l.split(";");
                // A line with fewer than two fields aborts the whole import instead of being
                // recorded as a wrong rule; rules created by this import are removed first.
                if (arr.length < 2) {
                    rules.removeAll(rulesAdded);
                    throw new RerouteException("Not enough arguments: " + l);
                }
                // All directives naming the same rule, in any letter case, build up one Rule
                // object, even when that rule was already in the registry before this import.
                String ruleName = arr[0];
                Rule r = findRule(ruleName);
                if (r == null) {
                    r = new Rule(ruleName);
                    rules.add(r);
                    rulesAdded.add(r);
                }
                // The directive is lowercased but not trimmed, so " From" or "From " falls through
                // to the default case and is reported as an invalid identifier.
                switch (arr[1].toLowerCase()) {
                    case "from":
                        // from needs name, directive, station and stop type, which is four fields.
                        // So three or fewer fields are reported and nothing is changed for this
                        // line.
                        if (arr.length <= 3) {
                            wrongRules.add(new RulePair(r,
                                    "Wrong argument number for from rule: " + l));
                            break;
                        }
                        // The station field is lowercased but not trimmed, so spaces around a name
                        // stop it from matching.
                        DatiLocalita sfrom = stationNames.get(arr[2].toLowerCase());
                        if (sfrom == null) {
                            wrongRules.add(new RulePair(r, "Station name not found: " + arr[2]));
                            break;
                        }
                        StopType st = StopType.fromText(arr[3]);
                        if (st == null) {
                            wrongRules.add(new RulePair(r, "Invalid stop type: " + arr[3]));
                            break;
                        }
                        // A later From line for the same rule replaces the start node with a fresh
                        // one that has no reroute link and starts with anyTrack.
                        RoutingStop rs = new RoutingStop(sfrom.idLocalita, st, TrackChoice.anyTrack());
                        r.setStartNode(rs);
                        // Fields from index 4 on name allowed start tracks. Each unknown name is
                        // reported on its own while known ones are still added; for example
                        // "R;From;A;<type>;1;9" at a station whose only track is 1 adds track 1
                        // and reports 9.
                        if (arr.length >= 5) {
                            Map<String, Integer> trackNames = new HashMap<>();
                            // A station without a track map leaves trackNames empty, so every
                            // listed track is reported as not found there.
                            if (
                                    dataSource.getData().getTracks(sfrom.idLocalita) != null)
                                for (DatiBinario db : dataSource.getData()
                                        .getTracks(sfrom.idLocalita).values())
                                    trackNames.put(
                                            db.getDescrizione(ruleTypeCode).toLowerCase(),
                                            db.idBinario);
                            for (int i = 4; i < arr.length; i++)
                                if (trackNames.containsKey(arr[i].toLowerCase()))
                                    r.addStartTrack(trackNames.get(arr[i].toLowerCase()));
                                else
                                    wrongRules.add(
                                            new RulePair(r,
                                                    "Track " + arr[i] + " not found at station " + arr[2]));
                        }
                        break;
                    // Mirrors from, using nested else branches instead of break, and sets the end
                    // node and end tracks. The same four-field minimum and optional track fields
                    // apply.
                    case "to":
                        if (arr.length <= 3) {
                            wrongRules.add(
                                    new RulePair(r, "Wrong argument number for to rule: " + l));
                            break;
                        }
                        DatiLocalita sto = stationNames.get(arr[2].toLowerCase());
                        if (sto == null) {
                            wrongRules.add(new RulePair(r, "Station name not found: " + arr[2]));
                        } else {
                            st = StopType.fromText(arr[3]);
                            if (st == null) {
                                wrongRules.add(new RulePair(r, "Invalid stop type: " + arr[3]));
                            } else {
                                rs = new RoutingStop(sto.idLocalita, st, TrackChoice.anyTrack());
                                r.setEndNode(rs);
                                if (arr.length >= 5) {
                                    Map<String, Integer> trackNames = new HashMap<>();
                                    if (dataSource.getData().getTracks(sto.idLocalita) != null)
                                        for (DatiBinario db : dataSource.getData()
                                                .getTracks(sto.idLocalita).values())
                                            trackNames.put(
                                                    db.getDescrizione(ruleTypeCode).toLowerCase(),
                                                    db.idBinario);
                                    for (int i = 4; i < arr.length; i++)
                                        if (trackNames.containsKey(arr[i].toLowerCase()))
                                            r.addEndTrack(trackNames.get(arr[i].toLowerCase()));
                                        else
                                            wrongRules.add(
                                                    new RulePair(r,
                                                            "Track " + arr[i] + " not found at station " + arr[2]));
                                }
                            }
                        }
                        break;
                    // Needs at least one track name. The names are resolved against the station of
                    // the rule's current start node, so this line has to come after a valid From
                    // line for the same rule.
                    case "from tracks":
                        if (arr.length < 3) {
                            wrongRules.add(new RulePair(r,
                                    "Wrong argument number for from tracks rule: " + l));
                            break;
                        }
                        // A missing start node counts the same as a start node whose id is absent
                        // from the station map: both give the before-a-valid-station message.
                        DatiLocalita st2 = (r.getStartNode() == null) ?
                                null :
                                dataSource.getData()
                                        .getStations()
                                        .get(r.getStartNode().getIndex());
                        if (st2 == null) {
                            wrongRules.add(new RulePair(r,
                                    "From tracks specified before specifying a valid from station for rule: "
                                            + l));
                        } else {
                            Map<String, Integer> trackNames = new HashMap<>();
                            if (dataSource.getData().getTracks(st2.idLocalita) != null)
                                for (DatiBinario db : dataSource.getData()
                                        .getTracks(st2.idLocalita).values())
                                    trackNames.put(
                                            db.getDescrizione(ruleTypeCode).toLowerCase(),
                                            db.idBinario);
                            for (int i = 2; i < arr.length; i++)
                                if (trackNames.containsKey(arr[i].toLowerCase()))
                                    r.addStartTrack(trackNames.get(arr[i].toLowerCase()));
                                else
                                    wrongRules.add(
                                            new RulePair(r,
                                                    "Track " + arr[i] + " not found at station " + st2.getDescrizione(
                                                            ruleTypeCode)));
                        }
                        break;
                    case "to tracks":
                        if (arr.length < 3) {
                            wrongRules.add(new RulePair(r,
                                    "Wrong argument number for to tracks rule: " + l));
                            break;
                        }
                        // Same resolution as from tracks but against the end node, so it must
                        // follow a valid To line for the rule.
                        st2 = (r.getEndNode() == null) ?
                                null :
                                dataSource.getData().getStations().get(r.getEndNode().getIndex());
                        if (st2 == null) {
                            wrongRules.add(new RulePair(r,
                                    "To tracks specified before specifying a valid to station for rule: " + l));
                        } else {
                            Map<String, Integer> trackNames = new HashMap<>();
                            if (dataSource.getData().getTracks(st2.idLocalita) != null)
                                for (DatiBinario db : dataSource.getData()
                                        .getTracks(st2.idLocalita).values())
                                    trackNames.put(
                                            db.getDescrizione(ruleTypeCode).toLowerCase(),
                                            db.idBinario);
                            for (int i = 2; i < arr.length; i++)
                                if (trackNames.containsKey(arr[i].toLowerCase()))
                                    r.addEndTrack(trackNames.get(arr[i].toLowerCase()));
                                else
                                    wrongRules.add(
                                            new RulePair(r,
                                                    "Track " + arr[i] + " not found at station " + st2.getDescrizione(
                                                            ruleTypeCode)));
                        }
                        break;
                    // Line names are resolved against all lines, not per station. Each found line
                    // id is added and each unknown name is reported, and any extra fields are
                    // handled the same way.
                    case "from lines":
                        if (arr.length < 3) {
                            wrongRules.add(new RulePair(r,
                                    "Wrong argument number for from lines rule: " + l));
                            break;
                        }
                        for (int i = 2; i < arr.length; i++)
                            if (lineNames.containsKey(arr[i].toLowerCase()))
                                r.addStartLine(lineNames.get(arr[i].toLowerCase()).getID());
                            else
                                wrongRules.add(new RulePair(r, "Line " + arr[i] + " not found"));
                        break;
                    case "to lines":
                        if (arr.length < 3) {
                            wrongRules.add(new RulePair(r,
                                    "Wrong argument number for to lines rule: " + l));
                            break;
                        }
                        for (int i = 2; i < arr.length; i++)
                            if (lineNames.containsKey(arr[i].toLowerCase()))
                                r.addEndLine(lineNames.get(arr[i].toLowerCase()).getID());
                            else
                                wrongRules.add(new RulePair(r, "Line " + arr[i] + " not found"));
                        break;
                    // Needs no arguments; extra fields after the directive are ignored.
                    case "strict match":
                        r.setStrictMatch(true);
                        break;
                    // Needs station and stop type. An optional fifth field gives a track name or
                    // "any", a sixth a line name or "any", and a seventh an interpolation label.
                    // For example "R;Via;B;<type>" adds B with any track, no line filter and ANY
                    // interpolation.
                    case "via":
                        if (arr.length < 4) {
                            wrongRules.add(
                                    new RulePair(r, "Wrong argument number for via rule: " + l));
                            break;
                        }
                        sfrom = stationNames.get(arr[2].toLowerCase());
                        if (sfrom == null) {
                            wrongRules.add(new RulePair(r, "Station name not found: " + arr[2]));
                            break;
                        }
                        st = StopType.fromText(arr[3]);
                        if (st == null) {
                            wrongRules.add(new RulePair(r, "Invalid stop type: " + arr[3]));
                            break;
                        }
                        // Defaults used when the optional fields are absent: any track, a null
                        // line meaning no line filter, and ANY interpolation.
                        TrackChoice vta = TrackChoice.anyTrack();
                        DatiLinea vline = null;
                        InterpolationType vinterpolation = InterpolationType.ANY;
                        if (arr.length >= 5) {
                            if (arr[4].trim().toLowerCase().equals("any"))
                                vta = TrackChoice.anyTrack();
                            else {
                                // stays null when no track of the via station matches
                                vta = null;
                                // A via station without a track map matches no track; when several
                                // tracks share a name the last one wins.
                                if (dataSource.getData().getTracks(sfrom.idLocalita) != null)
                                for (DatiBinario db : dataSource.getData()
                                        .getTracks(sfrom.idLocalita).values()) {
                                    // Both sides are lowercased, but only the file value is
                                    // trimmed before the comparison.
                                    if (db.getDescrizione(ruleTypeCode).toLowerCase().equals(
                                            arr[4].trim().toLowerCase())) {
                                        vta = TrackChoice.ofBinario(db);
                                    }
                                }
                            }

                            // An unmatched track name reports the problem and skips this via
                            // entirely, so no partial via is added.
                            if (vta == null) {
                                wrongRules.add(
                                        new RulePair(r,
                                                "Track " + arr[4] + " not existing at via station " + sfrom.getDescrizione(
                                                        ruleTypeCode)));
                                break;
                            }
                            // If several lines share the description, the one iterated last is
                            // kept. A value of "any" leaves vline null.
                            if (arr.length >= 6) {
                                boolean lineFound = false;
                                if (arr[5].trim().toLowerCase().equals("any"))
                                    lineFound = true;
                                else {
                                    for (DatiLinea ln : dataSource.getData()
                                            .getLines()
                                            .values())
                                        if (ln.getDescrizione(ruleTypeCode)
                                                .toLowerCase()
                                                .equals
                                                        (
                                                                arr[5].trim().toLowerCase()))
                                        {
                                            vline = ln;
                                            lineFound = true;
                                        }
                                }
                                if (!lineFound) {
                                    wrongRules.add(new RulePair(r, "Line " + arr[5] + " not found"));
                                    break;
                                }
                            }

                            // An unknown label does not produce a problem here, because fromString
                            // turns it into ANY.
                            if (arr.length >= 7)
                                vinterpolation = InterpolationType.fromString(arr[6].trim());
                            else
                                vinterpolation = InterpolationType.ANY;
                        }

                        // Reached only when every optional field that was supplied has resolved,
                        // since each failure breaks out before this point.
                        r.addVia(sfrom.idLocalita, st, vta, vline, vinterpolation);
                        break;
                    // Extends the rule's route by one edge. arr[2] names the line, arr[3] the
                    // station reached, and an optional arr[4] the track to use there.
                    case "reroute":
                        if (arr.length < 4) {
                            wrongRules.add(new RulePair(r,
                                    "Wrong argument number for reroute rule: " + l));
                            break;
                        }
                        // Each new edge starts at the stop returned here. When that is null the
                        // line is reported, so reroute lines must follow a stop the rule already
                        // knows.
                        RoutingStop rts = r.findChainEnd();
                        if (rts == null) {
                            wrongRules.add(new RulePair(r,
                                    "Cannot reroute on line " + arr[2]
                                            + " without knowing any prior station"));
                            break;
                        }
                        DatiLinea line = null;
                        Integer sto2;
                        // Not trimmed, like the other station names, and the line name passed to
                        // findEdge is not trimmed either.
                        DatiLocalita sto3 = stationNames.get(arr[3].toLowerCase());
                        if (sto3 == null) {
                            wrongRules.add(new RulePair(r, "Unknown station " + arr[3]));
                            break;
                        } else
                            sto2 = sto3.idLocalita;
                        // Direction matters: the arc must lead from the chain end's station to the
                        // named station, on a line whose description equals arr[2] ignoring case.
                        Integer arc = findEdge(dataSource, rts.getIndex(), sto2, arr[2], ruleTypeCode);
                        if (arc == null) {
                            wrongRules.add(new RulePair(r, "Edge connecting stations "+ dataSource.getData()
                                    .getStations()
                                    .get(rts.getIndex())
                                    .getDescrizione(ruleTypeCode)+" and "+ dataSource.getData()
                                    .getStations()
                                    .get(sto2)
                                    .getDescrizione(ruleTypeCode) + " on line " + arr[2] + " not found"
                                    ));
                            break;
                        } else {
                            // The edge is linked before the optional track is checked, so a track
                            // error on this line still leaves the edge in place. The rule is then
                            // in wrongRules and is removed at the end.
                            RerouteEdge re = new RerouteEdge(arc);
                            rts.setNextReroute(re);
                            // The target stop starts with StopType.ANY and keepTrack, which a
                            // fifth field can override.
                            re.setTrack(new RoutingStop(sto2, StopType.ANY, TrackChoice.keepTrack()));
                            // For example "R;Reroute;L;C" keeps the track at C, while
                            // "R;Reroute;L;C;" has its trailing empty field dropped by split and
                            // behaves the same way.
                            if (arr.length >= 5) {
                                DatiBinario track = null;
                                String tName = arr[4].trim().toLowerCase();
                                TrackChoice tc;
                                // An empty value or the keepTrack text keeps the track, and the
                                // defaultTrack text selects the default track. The anyTrack text
                                // is rejected, and any other text is looked up among the target
                                // station's tracks. The comparison runs against describe output as
                                // returned, while tName is lowercased.
                                if ((tName.equals(TrackChoice.keepTrack().describe(
                                        ruleTypeCode))) || tName.isEmpty())
                                    tc = TrackChoice.keepTrack();
                                else if (tName.equals(
                                        TrackChoice.defaultTrack()
                                                .describe(ruleTypeCode)))
                                    tc = TrackChoice.defaultTrack();
                                else if (tName.equals(
                                        TrackChoice.anyTrack()
                                                .describe(ruleTypeCode))) {
                                    wrongRules.add(new RulePair(r,
                                            "Rerouting track cannot have value \"any\""));
                                    break;
                                } else {
                                    Map<String, DatiBinario> tnm =
                                            getTrackMap(dataSource, ruleTypeCode,
                                                    sto2);
                                    // A target station without a track map gives the same
                                    // edge-not-found message as a missing arc.
                                    if (tnm == null) {
                                        wrongRules.add(new RulePair(r, "Edge connecting stations "+ dataSource.getData()
                                                .getStations()
                                                .get(rts.getIndex())
                                                .getDescrizione(ruleTypeCode)+" and "+ dataSource.getData()
                                                .getStations()
                                                .get(sto2)
                                                .getDescrizione(ruleTypeCode) + " on line " + arr[2] + " not found"
                                        ));
                                        break;
                                    }
                                    // The keys of tnm are lowercased descriptions and tName is
                                    // lowercased and trimmed, so this lookup ignores case and
                                    // surrounding spaces.
                                    track = tnm.get(tName);
                                    if (track != null)
                                        tc = TrackChoice.ofBinario(track);
                                    else {
                                        wrongRules.add(new RulePair(r,
                                                "Track " + arr[4] + " not found at rerouting station "
                                                        + dataSource.getData()
                                                        .getStations()
                                                        .get(sto2)
                                                        .getDescrizione(ruleTypeCode)));
                                        break;
                                    }
                                }
                                re.getTrack().setTrack(tc);
                            }
                        }
                        break;
                    default:
                        wrongRules.add(new RulePair(r, "Invalid identifier " + arr[1]));
                        break;
                }
            }
        } catch (IOException e) {
            rules.removeAll(rulesAdded);
            throw new RerouteException("Exception: " + e.getMessage());
        }
        // Only rules created by this import are checked for reachability. A pre-existing rule
        // changed by this file is not rechecked here.
        for (Rule r : rulesAdded) {
            if (!r.reachesEnd(dataSource)) {
                wrongRules.add(new RulePair(r, "Rule specifies an invalid reroute path and was not imported"));
            }
        }

        // Every rule that has at least one problem is removed, including a pre-existing rule that
        // a line in this file named. Removing a rule a second time has no effect.
        for (RulePair rp : wrongRules)
            rules.remove(rp.getRule());

        // Each entry pairs a rule with its message. A rule can appear several times, once per
        // problem.
        return wrongRules;
    }

    /**
     * Returns null, not an empty map, when the station has no track map, so callers can tell that
     * case apart from a name that is missing. Tracks that share a description keep the last one.
     */
    private Map<String, DatiBinario> getTrackMap(InterfacciaOrario dataSource,
                                                 IDatiTipoCodice ruleTypeCode, int idLocalita) {
        Map<String, DatiBinario> tnm = null;
        if (dataSource.getData()
                .getTracks(idLocalita) != null) {
            tnm = new HashMap<>();
            for (DatiBinario binarioItem : dataSource.getData()
                    .getTracks(
                            idLocalita)
                    .values())
                tnm.put(binarioItem.getDescrizione(ruleTypeCode).toLowerCase(), binarioItem);
        }
        return tnm;
    }

    /**
     * Writes rules in set order and skips every rule that fails reachesEnd. The line layout
     * matches what importRules parses: From, From tracks, From lines, To, To tracks, To lines,
     * Strict match, each Via, then one Reroute per edge. The capitalised directive words read back
     * because import lowercases them.
     */
    void exportRules(InterfacciaOrario dataSource, IDatiTipoCodice ruleTypeCode,
                     File out) throws IOException {
        // Opening with FileWriter replaces any existing content of the file.
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(out))) {
            for (Rule r : rules) {
                if (r.reachesEnd(dataSource)) {
                    bw.write(
                            r.getName() + ";From;" +
                                    dataSource.getData().getStations().get(r.getStartNode().getIndex())
                                            .getDescrizione(ruleTypeCode)
                                    + ";" + r.getStartNode().getStopType().toText() + "\n");
                    // Track ids are written as descriptions looked up at the start station, so
                    // they resolve again through the From tracks directive on import.
                    if (r.getStartTracks() != null && !r.getStartTracks().isEmpty()) {
                        bw.write(r.getName() + ";From tracks");
                        for (int idx : r.getStartTracks())
                            bw.write(";" + dataSource.getData()
                                    .getTracks(
                                            r.getStartNode().getIndex())
                                    .get(idx)
                                    .getDescrizione(ruleTypeCode));
                        bw.write("\n");
                    }
                    if (r.getStartLines() != null && !r.getStartLines().isEmpty()) {
                        bw.write(r.getName() + ";From lines");
                        for (int idx : r.getStartLines())
                            bw.write(";" + dataSource.getData().getLines().get(idx).getDescrizione(ruleTypeCode));
                        bw.write("\n");
                    }

                    // The To line follows the start lines, so an end node exists before any To
                    // tracks line when the file is read back.
                    bw.write(
                            r.getName() + ";To;" +
                                    dataSource.getData().getStations().get(r.getEndNode().getIndex())
                                            .getDescrizione(ruleTypeCode)
                                    + ";" + r.getEndNode().getStopType().toText() + "\n");
                    if (r.getEndTracks() != null && !r.getEndTracks().isEmpty()) {
                        bw.write(r.getName() + ";To tracks");
                        for (int idx : r.getEndTracks())
                            bw.write(";" + dataSource.getData()
                                    .getTracks(r.getEndNode().getIndex())
                                    .get(idx)
                                    .getDescrizione(ruleTypeCode));
                        bw.write("\n");
                    }
                    if (r.getEndLines() != null && !r.getEndLines().isEmpty()) {
                        bw.write(r.getName() + ";To lines");
                        for (int idx : r.getEndLines())
                            bw.write(";" + dataSource.getData().getLines().get(idx).getDescrizione(ruleTypeCode));
                        bw.write("\n");
                    }
                    if (r.isStrictMatch()) {
                        bw.write(r.getName() + ";Strict match\n");
                    }
                    // Each via line always writes all three optional fields, with "any" for a null
                    // line, so a re-import takes the full via branch.
                    for (ViaStation vs : r.getVia()) {
                        bw.write(r.getName() + ";Via;" +
                                dataSource.getData().getStations().get(vs.getStationId()).getDescrizione(ruleTypeCode)
                                + ";" + vs.getStopType().toText());
                        bw.write(";" + vs.getTrack().describe(ruleTypeCode));
                        bw.write(";" + ((vs.getLine() == null) ? "any" : vs.getLine().getDescrizione(ruleTypeCode)));
                        bw.write(";" + vs.getInterpolation().getLabel());
                        bw.write("\n");
                    }
                    // Walks the chain from the start node. Each edge's target stop provides the
                    // next edge, and the walk stops at a null edge or an edge without a target
                    // stop.
                    RerouteEdge re2 = r.getStartNode().getNextReroute();

                    while (re2 != null && re2.getTrack() != null) {
                        // The line comes from the arc's idLinea and the station from the edge's
                        // target stop, matching the arr[2] and arr[3] fields that import reads.
                        bw.write(r.getName() + ";Reroute;" +
                                dataSource.getData().getLines().get(
                                        dataSource.getData().getArcs().get(re2.getArcIndex()).idLinea).getDescrizione(
                                        ruleTypeCode));
                        bw.write(";" + dataSource.getData().getStations()
                                .get(re2.getTrack().getIndex()).getDescrizione(ruleTypeCode));
                        TrackChoice tnr = re2.getTrack().getTrack();
                        // A keep choice is left out, which reads back as keep because import gives
                        // the target stop keepTrack by default.
                        if (!tnr.isKeep()) {
                            bw.write(";" + tnr.describe(ruleTypeCode));
                        }
                        bw.write("\n");

                        re2 = re2.getTrack().getNextReroute();
                    }
                }
            }
        }
    }

    /**
     * Scans every arc for one leading from fromstId to tostId that has a line, and returns the
     * first match in map iteration order, or null when none matches. The line is looked up through
     * getMappaLinee here, while the rest of the class uses getLines.
     */
    Integer findEdge(InterfacciaOrario dataSource, int fromstId, int tostId, String line,
                             IDatiTipoCodice ruleTypeCode) {
        for (DatiArco ar : dataSource.getData().getArcs().values()) {
            if (ar.idLocalitaProvenienza == fromstId &&
                    ar.idLocalitaDestinazione == tostId && ar.idLinea != null) {
                // Both sides are lowercased without trimming, so a line name with surrounding
                // spaces in the file won't match.
                DatiLinea ln = dataSource.getData().getMappaLinee().get(ar.idLinea);
                if (ln.getDescrizione(ruleTypeCode).toLowerCase().equals(line.toLowerCase()))
                    return ar.idArco;
            }
        }

        return null;
    }

    /**
     * Removes each listed rule; rules that are not in the set are ignored.
     */
    void removeRules(List<Rule> l) {
        for (Rule r : l)
            rules.remove(r);
    }

    /**
     * Adds an empty rule only when no rule has that name in any letter case, so an existing name
     * is skipped without notice.
     */
    void addRule(String n) {
        if (findRule(n) == null)
            rules.add(new Rule(n));
    }

    void setRuleName(Rule r, String name) {
        r.setName(name);
    }
}
