/*
 * Holds the conditions a passage at one station must meet, each checked by its own matches method:
 * stop type, track, exit line and interpolation. The criteria stay changeable through setters.
 * Several getter and setter pairs under two names read or write the same field.
 */
package com.cymelia.bulkreroute;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.TipoPassaggio;

/**
 * A station a rule's path must pass between its start and end, with the stop type, track, exit
 * line and interpolation a passage there must have.
 */
public class ViaStation {
    /**
     * Also returned by getLocalityId.
     */
    private final int stationId;
    private StopType stopType;
    private TrackChoice track;
    /**
     * Null means no line condition; getLine, setExitLine and setLinea all use this same field.
     */
    private DatiLinea exitLine;
    /**
     * Read by both getInterpolato and getInterpolation.
     */
    private InterpolationType interpolato;

    public ViaStation(int stationId, StopType stopType, TrackChoice track, DatiLinea exitLine, InterpolationType interpolato) {
        this.stationId = stationId;
        this.stopType = stopType;
        this.track = track;
        this.exitLine = exitLine;
        this.interpolato = interpolato;
    }

    public int getStationId() {
        return stationId;
    }

    public int getLocalityId() {
        return stationId;
    }

    public StopType getStopType() {
        return stopType;
    }

    public void setStopType(StopType stopType) {
        this.stopType = stopType;
    }

    public TrackChoice getTrack() {
        return track;
    }

    public void setTrack(TrackChoice track) {
        this.track = track;
    }

    public DatiLinea getExitLine() {
        return exitLine;
    }

    public DatiLinea getLine() {
        return exitLine;
    }

    public void setExitLine(DatiLinea exitLine) {
        this.exitLine = exitLine;
    }

    public void setLinea(DatiLinea linea) {
        this.exitLine = linea;
    }

    public InterpolationType getInterpolato() {
        return interpolato;
    }

    public InterpolationType getInterpolation() {
        return interpolato;
    }

    public void setInterpolato(InterpolationType interpolato) {
        this.interpolato = interpolato;
    }

    /**
     * ANY accepts every passage. PASS accepts only TRANSITO, and STOP accepts every passage except
     * TRANSITO. Any other stop type value matches nothing.
     */
    boolean matchesPassage(TipoPassaggio passage) {
        switch (stopType) {
            case ANY:
                return true;
            case PASS:
                return passage == TipoPassaggio.TRANSITO;
            case STOP:
                return passage != TipoPassaggio.TRANSITO;
            default:
                return false;
        }
    }

    /**
     * Only a concrete track restricts the match; keep, default and any accept every passage.
     */
    boolean matchesTrack(InterfacciaOrario timetable, DatiFamigliaPercorsoLocalita path) {
        // The first platform is used when present, otherwise the second; if both are null, only a
        // non-restricting track choice can match.
        Integer platform = path.getPiazzamento1() != null ? path.getPiazzamento1() : path.getPiazzamento2();
        return matchesPlatform(platform);
    }

    /**
     * Same rule for a plain path, using its single platform id.
     */
    boolean matchesTrack(InterfacciaOrario timetable, DatiPercorsoLocalita path) {
        return matchesPlatform(path.idBinarioPiazzamento);
    }

    private boolean matchesPlatform(Integer platform) {
        if (track == null || track.isAny() || track.isKeep() || track.isDefault() || track.getBinario() == null)
            return true;
        // A concrete track needs a known platform equal to its track id; a passage with no
        // platform fails.
        return platform != null && platform == track.getBinario().idBinario;
    }

    /**
     * No exit line accepts any line, including none.
     */
    boolean matchesLine(Integer line) {
        return exitLine == null || (line != null && line == exitLine.getID());
    }

    /**
     * INTERPOLATO requires an interpolated passage and NON_INTERPOLATO a non-interpolated one; any
     * other value accepts both.
     */
    boolean matchesInterpolation(boolean interpolated) {
        switch (interpolato) {
            case INTERPOLATO:
                return interpolated;
            case NON_INTERPOLATO:
                return !interpolated;
            default:
                return true;
        }
    }
}
