/*
 * Describes one value column of the assignment tables. It wraps either a station load factor,
 * which supplies its own ID and description, or a plain integer code with a label. The static
 * factories build the column sets: station load factors from the timetable's repository, the
 * on-peak/off-peak pair coded 0 and 1, and twelve driver-performance columns coded by
 * DriverPerformanceData indexes. equals and hashCode compare by load factor ID or by the integer
 * and ignore the label, so descriptors built separately can serve as the same map key, which
 * AssignValuesTableModel's inner maps depend on.
 */
package com.cymelia.micro.distribuzioni;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.IDatiStationLoadFactor;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.TreeMap;

class ColumnDescriptor {

    /**
     * Holds either an IDatiStationLoadFactor or an Integer code; the load-factor constructor
     * stores whatever it is given, including null.
     */
    private final Object value;
    /**
     * Label used only by integer-coded descriptors; it stays null for load factors.
     */
    private String desc;

    ColumnDescriptor(IDatiStationLoadFactor datiStationLoadFactor) {
        value = datiStationLoadFactor;
    }

    ColumnDescriptor(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    /**
     * Load factors report their own description; integer descriptors return the label given at
     * construction.
     */
    String getDescription(IDatiTipoCodice tipoCodice) {
        if (value instanceof IDatiStationLoadFactor)
            return ((IDatiStationLoadFactor)value).getDescrizione();
        else 
            return desc;
    }

    /**
     * A null value also counts as a station load factor here, even though getValue returns null
     * for it.
     */
    boolean isStationLoadFactor() {
        return value == null || value instanceof IDatiStationLoadFactor;

    }

    /**
     * Yields the load factor's ID or the integer code, and null when value is neither, for example
     * when it was built from a null load factor.
     */
    Integer getValue() {
        if (value instanceof IDatiStationLoadFactor)
            return ((IDatiStationLoadFactor)value).getID();
        else if (value instanceof Integer)
            return ((Integer)value);
        else
            return null;
    }

    /**
     * Collects every load factor from the timetable's repository, keyed by description in a
     * TreeMap so the columns come out in ascending string order. If two load factors share a
     * description, only the last one put is kept.
     */
    final static List<ColumnDescriptor> getListDescrittoriStationLoadFactor(InterfacciaOrario timetable) {

        List<ColumnDescriptor> listDescrittoriStationLoadFactor = new ArrayList<>();

        // Ordinati per descrizione
        TreeMap<String, ColumnDescriptor> stationLoadFactorColumnMap = new TreeMap<>();

        for(IDatiStationLoadFactor stationLoadFactor : timetable.getDataManager().getStationLoadFactorRepository().getAll()) {

            stationLoadFactorColumnMap.put(
                stationLoadFactor.getDescrizione(),
                new ColumnDescriptor(stationLoadFactor));
        }

        listDescrittoriStationLoadFactor.addAll(stationLoadFactorColumnMap.values());

        return listDescrittoriStationLoadFactor;
    }

    /**
     * On-peak is code 0 and off-peak code 1; the single-element lists below reuse the same codes,
     * so their descriptors equal these.
     */
    final static List<ColumnDescriptor> getListDescrittoriPeakOffPeak(ResourceBundle testi) {

        List<ColumnDescriptor> listDescrittoriPeakOffPeak = new ArrayList<>();

        listDescrittoriPeakOffPeak.add(new ColumnDescriptor(0, testi.getString("Distribuzioni.onPeak")));
        listDescrittoriPeakOffPeak.add(new ColumnDescriptor(1, testi.getString("Distribuzioni.offPeak")));

        return listDescrittoriPeakOffPeak;

    }

    final static List<ColumnDescriptor> getDescrittoreOnPeakAsList(ResourceBundle testi) {

        List<ColumnDescriptor> descrittoreOnPeakAsList = new ArrayList<>();

        descrittoreOnPeakAsList.add(new ColumnDescriptor(0, testi.getString("Distribuzioni.onPeak")));

        return descrittoreOnPeakAsList;
    }

    final static List<ColumnDescriptor> getDescrittoreOffPeakAsList(ResourceBundle testi) {

        List<ColumnDescriptor> descrittoreOnPeakAsList = new ArrayList<>();

        descrittoreOnPeakAsList.add(new ColumnDescriptor(1, testi.getString("Distribuzioni.offPeak")));

        return descrittoreOnPeakAsList;
    }

    /**
     * This order is the column order: acceleration, braking and cruising min/max, then delay
     * threshold and min/max delta, then early threshold and min/max delta.
     */
    final static List<ColumnDescriptor> getListDescrittoriPrestazioniDriver(ResourceBundle testi) {

        List<ColumnDescriptor> descrittoriPrestazioniDriver = new ArrayList<>();

        descrittoriPrestazioniDriver.add(getMinAccelerationDescriptor(testi));
        descrittoriPrestazioniDriver.add(getMaxAccelerationDescriptor(testi));

        descrittoriPrestazioniDriver.add(getMinBrakingDescriptor(testi));
        descrittoriPrestazioniDriver.add(getMaxBrakingDescriptor(testi));

        descrittoriPrestazioniDriver.add(getMinCruisingDescriptor(testi));
        descrittoriPrestazioniDriver.add(getMaxCruisingDescriptor(testi));

        descrittoriPrestazioniDriver.add(getDelayThreshold(testi));
        descrittoriPrestazioniDriver.add(getMinDelayDelta(testi));
        descrittoriPrestazioniDriver.add(getMaxDelayDelta(testi));

        descrittoriPrestazioniDriver.add(getEarlyThreshold(testi));
        descrittoriPrestazioniDriver.add(getMinEarlyDelta(testi));
        descrittoriPrestazioniDriver.add(getMaxEarlyDelta(testi));

        return descrittoriPrestazioniDriver;

    }

    /**
     * Each driver-performance descriptor is coded by the index DriverPerformanceData gives for its
     * constant and paired with a localized label.
     */
    final static ColumnDescriptor getMinAccelerationDescriptor(ResourceBundle testi) {

        ColumnDescriptor columnDescriptor = new ColumnDescriptor(
            DriverPerformanceData.getIndex(DriverPerformanceData.ONTIME_MIN_ACC),
            testi.getString("Distribuzioni.prestazioniAccelerazioneMin"));

        return columnDescriptor;
    }

    final static ColumnDescriptor getMaxAccelerationDescriptor(ResourceBundle testi) {

        ColumnDescriptor columnDescriptor = new ColumnDescriptor(
            DriverPerformanceData.getIndex(DriverPerformanceData.ONTIME_MAX_ACC),
            testi.getString("Distribuzioni.prestazioniAccelerazioneMax"));

        return columnDescriptor;
    }

    final static ColumnDescriptor getMinBrakingDescriptor(ResourceBundle testi) {

        ColumnDescriptor columnDescriptor = new ColumnDescriptor(
            DriverPerformanceData.getIndex(DriverPerformanceData.ONTIME_MIN_BRA),
            testi.getString("Distribuzioni.prestazioniFrenaturaMin"));

        return columnDescriptor;
    }

    final static ColumnDescriptor getMaxBrakingDescriptor(ResourceBundle testi) {

        ColumnDescriptor columnDescriptor = new ColumnDescriptor(
            DriverPerformanceData.getIndex(DriverPerformanceData.ONTIME_MAX_BRA),
            testi.getString("Distribuzioni.prestazioniFrenaturaMax"));

        return columnDescriptor;
    }

    final static ColumnDescriptor getMinCruisingDescriptor(ResourceBundle testi) {

        ColumnDescriptor columnDescriptor = new ColumnDescriptor(
            DriverPerformanceData.getIndex(DriverPerformanceData.ONTIME_MIN_CRU),
            testi.getString("Distribuzioni.prestazioniRegimeMin"));

        return columnDescriptor;
    }

    final static ColumnDescriptor getMaxCruisingDescriptor(ResourceBundle testi) {

        ColumnDescriptor columnDescriptor = new ColumnDescriptor(
            DriverPerformanceData.getIndex(DriverPerformanceData.ONTIME_MAX_CRU),
            testi.getString("Distribuzioni.prestazioniRegimeMax"));

        return columnDescriptor;
    }

    final static ColumnDescriptor getDelayThreshold(ResourceBundle testi) {

        ColumnDescriptor columnDescriptor = new ColumnDescriptor(
            DriverPerformanceData.getIndex(DriverPerformanceData.DELAY_THR),
            testi.getString("Distribuzioni.prestazioniSogliaRitardo"));

        return columnDescriptor;
    }

    final static ColumnDescriptor getMinDelayDelta(ResourceBundle testi) {

        ColumnDescriptor columnDescriptor = new ColumnDescriptor(
            DriverPerformanceData.getIndex(DriverPerformanceData.DELAY_MIN_INC),
            testi.getString("Distribuzioni.prestazioniDeltaRitardoMin"));

        return columnDescriptor;
    }

    final static ColumnDescriptor getMaxDelayDelta(ResourceBundle testi) {

        ColumnDescriptor columnDescriptor = new ColumnDescriptor(
            DriverPerformanceData.getIndex(DriverPerformanceData.DELAY_MAX_INC),
            testi.getString("Distribuzioni.prestazioniDeltaRitardoMax"));

        return columnDescriptor;
    }

    final static ColumnDescriptor getEarlyThreshold(ResourceBundle testi) {

        ColumnDescriptor columnDescriptor = new ColumnDescriptor(
            DriverPerformanceData.getIndex(DriverPerformanceData.EARLY_THR),
            testi.getString("Distribuzioni.prestazioniSogliaAnticipo"));

        return columnDescriptor;
    }

    final static ColumnDescriptor getMinEarlyDelta(ResourceBundle testi) {

        ColumnDescriptor columnDescriptor = new ColumnDescriptor(
            DriverPerformanceData.getIndex(DriverPerformanceData.EARLY_MIN_INC),
            testi.getString("Distribuzioni.prestazioniDeltaAnticipoMin"));

        return columnDescriptor;
    }

    final static ColumnDescriptor getMaxEarlyDelta(ResourceBundle testi) {

        ColumnDescriptor columnDescriptor = new ColumnDescriptor(
            DriverPerformanceData.getIndex(DriverPerformanceData.EARLY_MAX_INC),
            testi.getString("Distribuzioni.prestazioniDeltaAnticipoMax"));

        return columnDescriptor;
    }

    @Override
    public int hashCode() {
        int hash = 7;

        // Load factors hash by ID, which matches equals, so two wrappers around load factors with
        // the same ID land in the same bucket.
        if (value instanceof IDatiStationLoadFactor) {
            hash = 23 * hash + Objects.hashCode(((IDatiStationLoadFactor)value).getID());
        } else if (value instanceof String) {
            hash = 23 * hash + Objects.hashCode((String)value);
        } else {
            hash = 23 * hash + Objects.hashCode(value);
        }

        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (obj == null)
            return false;

        // The value classes must match as well, so an Integer-coded descriptor never equals a
        // load-factor one even if the numbers coincide.
        if (!this.getClass().equals(obj.getClass()))
            return false;

        if (!this.value.getClass().equals(((ColumnDescriptor)obj).value.getClass()))
            return false;

        ColumnDescriptor other = ((ColumnDescriptor)obj);

        // The label plays no part: new ColumnDescriptor(0, "a") equals new ColumnDescriptor(0,
        // "b").
        if (this.value instanceof IDatiStationLoadFactor)
            return ((IDatiStationLoadFactor)this.value).getID() == ((IDatiStationLoadFactor)((ColumnDescriptor)obj).value).getID();
        else
            return Objects.equals(this.value, other.value);
    }


}
