/*
 * Holds the values of one imported row for the rest of the import to read. It only stores what its
 * setters are given and checks nothing: no trimming, no null or range checks. Each column of the
 * template has its own field, except the speed type columns, which are gathered into one map per
 * direction.
 */
package com.cymelia.editorlinee;

import java.util.Map;

/**
 * One row of the micro sheet of a line imported from Excel: a point of the line at a km point,
 * with its station, edge and signal data.
 */
class RigaImportMicro {

    private String station;
    private String stationGroup;
    /**
     * Boxed, so it stays null until set, which is distinct from 0; the same holds for
     * kmPointChange and every Double field.
     */
    private Integer kmPoint;
    private Integer kmPointChange;
    private String edgeType;
    /**
     * A primitive, so a row whose flag is never set reads as false.
     */
    private boolean exists;
    private String infrastructureManager;
    private Double latitude;
    private Double longitude;
    private Double gradientDown;
    private Double curveRadius;
    private Double tunnelResistance;
    /**
     * One map per direction, keyed by speed type name. The setters keep the caller's map itself,
     * so later changes to it show here too; it is null until set.
     */
    private Map<String, Integer> mapSpeedTypesDown;
    private Map<String, Integer> mapSpeedTypesUp;
    /**
     * Signal and info texts are stored as given, without any check against a list of names.
     */
    private String signalDown;
    private String signalUp;
    private String signalDownName;
    private String signalUpName;
    private String infoDown;
    private String infoUp;

    void setStation(String station) {
        this.station = station;
    }

    String getStation() {
        return station;
    }

    void setStationGroup(String stationGroup) {
        this.stationGroup = stationGroup;
    }

    String getStationGroup() {
        return stationGroup;
    }

    /**
     * Any Integer, null included, is accepted.
     */
    void setKmPoint(Integer kmPoint) {
        this.kmPoint = kmPoint;
    }

    Integer getKmPoint() {
        return kmPoint;
    }

    void setKmPointChange(Integer kmPointChange) {
        this.kmPointChange = kmPointChange;
    }

    Integer getKmPointChange() {
        return kmPointChange;
    }

    void setEdgeType(String edgeType) {
        this.edgeType = edgeType;
    }

    String getEdgeType() {
        return edgeType;
    }

    void setExists(boolean exists) {
        this.exists = exists;
    }

    boolean isExists() {
        return exists;
    }

    void setInfrastructureManager(String infrastructureManager) {
        this.infrastructureManager = infrastructureManager;
    }

    String getInfrastructureManager() {
        return infrastructureManager;
    }

    void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    Double getLatitude() {
        return latitude;
    }

    void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    Double getLongitude() {
        return longitude;
    }

    void setGradientDown(Double gradientDown) {
        this.gradientDown = gradientDown;
    }

    void setCurveRadius(Double curveRadius) {
        this.curveRadius = curveRadius;
    }

    void setTunnelResistance(Double tunnelResistance) {
        this.tunnelResistance = tunnelResistance;
    }

    void setMapSpeedTypesDown(Map<String, Integer> mapSpeedTypesDown) {
        this.mapSpeedTypesDown = mapSpeedTypesDown;
    }

    void setMapSpeedTypesUp(Map<String, Integer> mapSpeedTypesUp) {
        this.mapSpeedTypesUp = mapSpeedTypesUp;
    }

    void setSignalDown(String signalDown) {
        this.signalDown = signalDown;
    }

    void setSignalUp(String signalUp) {
        this.signalUp = signalUp;
    }

    void setSignalDownName(String signalDownName) {
        this.signalDownName = signalDownName;
    }

    void setSignalUpName(String signalUpName) {
        this.signalUpName = signalUpName;
    }

    void setInfoDown(String infoDown) {
        this.infoDown = infoDown;
    }

    void setInfoUp(String infoUp) {
        this.infoUp = infoUp;
    }
}
