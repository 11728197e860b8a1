/*
 * Holds one computed delay-analysis value together with the scenario, train list, train, station,
 * statistic and value name it belongs to, and getKey drops the value and unit so values can be
 * grouped by the cell they fill. Key compares scenario, train list and statistic by reference and
 * the three strings by content. Its hash uses identity hashes for the same three objects, so two
 * distinct scenario objects that look alike still give different keys.
 */
package com.cymelia.circolato.qualita;

import java.util.Objects;

/**
 * One computed value: scenario, train list, train (null for a whole list), station, statistic,
 * value name, unit and value.
 */
public class StatisticsValue {

    private final AnalisiRitardiScenario scenario;
    private final ITrainList trainList;
    private final String trainNumber;
    private final String stationName;
    private final AnalisiRitardiStatistic statistic;
    private final String valuename;
    private final String measureUnit;
    private final float value;

    public StatisticsValue(AnalisiRitardiScenario scenario, ITrainList trainList, String trainNumber, String stationName,
            AnalisiRitardiStatistic statistic, String valuename, String measureUnit, float value) {
        this.scenario = scenario;
        this.trainList = trainList;
        this.trainNumber = trainNumber;
        this.stationName = stationName;
        this.statistic = statistic;
        this.valuename = valuename;
        this.measureUnit = measureUnit;
        this.value = value;
    }

    public AnalisiRitardiScenario getScenario() {
        return scenario;
    }

    public ITrainList getTrainList() {
        return trainList;
    }

    public String getTrainNumber() {
        return trainNumber;
    }

    public String getStationName() {
        return stationName;
    }

    public AnalisiRitardiStatistic getStatistic() {
        return statistic;
    }

    public String getValuename() {
        return valuename;
    }

    public String getMeasureUnit() {
        return measureUnit;
    }

    public float getValue() {
        return value;
    }

    /**
     * Delegates to the scenario, so a value built with a null scenario throws a
     * NullPointerException here.
     */
    public String getNomeScenario() {
        return scenario.getName();
    }

    /**
     * The Table 2 and Table 3 exporters key their rows on this name rather than on the list
     * object, so two lists with the same name share rows there.
     */
    public String getNomeTrainList() {
        return trainList.getName();
    }

    /**
     * The unit is not part of the key, so two values that differ only in unit map to the same key.
     */
    public Key getKey() {
        return new Key(scenario, trainList, trainNumber, stationName, statistic, valuename);
    }

    /**
     * Everything but the value: the cell a value belongs to. Scenario, list and statistic are
     * compared by identity, as the exporters do.
     */
    public static class Key {

        private final AnalisiRitardiScenario scenario;
        private final ITrainList trainList;
        private final String trainNumber;
        private final String stationName;
        private final AnalisiRitardiStatistic statistic;
        private final String valueName;

        public Key(AnalisiRitardiScenario scenario, ITrainList trainList, String trainNumber, String stationName,
                AnalisiRitardiStatistic statistic, String valueName) {
            this.scenario = scenario;
            this.trainList = trainList;
            this.trainNumber = trainNumber;
            this.stationName = stationName;
            this.statistic = statistic;
            this.valueName = valueName;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Key)) {
                return false;
            }
            Key k = (Key) o;
            // Reference comparison for scenario, list and statistic; Objects.equals lets the train
            // number be null on both sides, as it is for whole-list values.
            return scenario == k.scenario && trainList == k.trainList && statistic == k.statistic
                    && Objects.equals(trainNumber, k.trainNumber) && Objects.equals(stationName, k.stationName)
                    && Objects.equals(valueName, k.valueName);
        }

        @Override
        public int hashCode() {
            // Identity hashes mirror the == tests in equals, so keys that are equal always hash
            // alike; keys sharing the same three objects and equal strings land in the same
            // bucket.
            return Objects.hash(System.identityHashCode(scenario), System.identityHashCode(trainList),
                    System.identityHashCode(statistic), trainNumber, stationName, valueName);
        }
    }
}
