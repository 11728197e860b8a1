/*
 * Holds the settings of the single-track station deadlock prevention algorithm on top of the
 * shared algorithm settings: a keep-order switch, a keep-order threshold and a
 * main-track-without-exit-signals flag. Each setter stores the value and then fires a change
 * carrying the old value, the new value and the setter itself as a method reference. readResolve
 * puts the defaults back into any of these fields left null after XStream loading, so the getters
 * can unbox without meeting null.
 */
package com.cyrilia.trilogy.micro.model.dispatching;

public class SingleTrackStationDeadlockPreventionAlgorithmConfiguration extends DispatchingAlgorithmConfiguration {
	private static final boolean DEFAULT_ENTRANCE_KEEP_ORDER_ENABLE = false;
	private static final int DEFAULT_ENTRANCE_KEEP_ORDER_THRESHOLD = 0;
	private static final boolean DEFAULT_MAIN_TRACK_WITHOUT_EXIT_SIGNALS = false;

	/**
	 * Boxed so that readResolve can tell a field that is absent from the stored XML, which is
	 * null, from a real false or zero.
	 */
	private Boolean entranceKeepOrderEnable = DEFAULT_ENTRANCE_KEEP_ORDER_ENABLE;
	private Integer entranceKeepOrderThreshold = DEFAULT_ENTRANCE_KEEP_ORDER_THRESHOLD;
	private Boolean mainTrackWithoutExitSignals = DEFAULT_MAIN_TRACK_WITHOUT_EXIT_SIGNALS;

	/**
	 * These strings equal the field names that the XStream configurer writes as attributes, so
	 * renaming a field means changing both places.
	 */
	public final static String PROP_ENTRANCE_KEEP_ORDER_ENABLE = "entranceKeepOrderEnable";
	public final static String PROP_ENTRANCE_KEEP_ORDER_THRESHOLD = "entranceKeepOrderThreshold";
	public final static String PROP_MAIN_TRACK_WITHOUT_EXIT_SIGNALS = "mainTrackWithoutExitSignals";

	public SingleTrackStationDeadlockPreventionAlgorithmConfiguration(String algorithmName) {
		super(algorithmName);
	}

	@Override
	public boolean isAlternateTrackAware() {
		return true;
	}

	public boolean isKeepOrderThresholdEnabled() {
		return this.entranceKeepOrderEnable;
	}

	public void setKeepOrderThresholdEnabled(boolean entranceKeepOrderEnable) {
		boolean oldEntranceKeepOrderEnable = this.entranceKeepOrderEnable;
		this.entranceKeepOrderEnable = entranceKeepOrderEnable;
		propertyChangeSupport.firePropertyChange(PROP_ENTRANCE_KEEP_ORDER_ENABLE, oldEntranceKeepOrderEnable,
				entranceKeepOrderEnable, this::setKeepOrderThresholdEnabled);
	}

	public int getKeepOrderThreshold() {
		return this.entranceKeepOrderThreshold;
	}

	public void setKeepOrderThreshold(int entranceKeepOrderThreshold) {
		int oldEntranceKeepOrderThreshold = this.entranceKeepOrderThreshold;
		this.entranceKeepOrderThreshold = entranceKeepOrderThreshold;
		propertyChangeSupport.firePropertyChange(PROP_ENTRANCE_KEEP_ORDER_THRESHOLD, oldEntranceKeepOrderThreshold,
				entranceKeepOrderThreshold, this::setKeepOrderThreshold);
	}

	public boolean isMainTrackWithoutExitSignals() {
		return this.mainTrackWithoutExitSignals;
	}

	public void setMainTrackWithoutExitSignals(boolean mainTrackWithoutExitSignals) {
		boolean oldMainTrackWithoutExitSignals = this.mainTrackWithoutExitSignals;
		this.mainTrackWithoutExitSignals = mainTrackWithoutExitSignals;
		propertyChangeSupport.firePropertyChange(PROP_MAIN_TRACK_WITHOUT_EXIT_SIGNALS, oldMainTrackWithoutExitSignals,
				mainTrackWithoutExitSignals, this::setMainTrackWithoutExitSignals);
	}

	@Override
	public Object readResolve() {
		// For example, a stored element without an entranceKeepOrderThreshold attribute can load
		// with null here and ends up at 0.
		if (entranceKeepOrderEnable == null)
			entranceKeepOrderEnable = DEFAULT_ENTRANCE_KEEP_ORDER_ENABLE;
		if (entranceKeepOrderThreshold == null)
			entranceKeepOrderThreshold = DEFAULT_ENTRANCE_KEEP_ORDER_THRESHOLD;
		if (mainTrackWithoutExitSignals == null)
			mainTrackWithoutExitSignals = DEFAULT_MAIN_TRACK_WITHOUT_EXIT_SIGNALS;
		return super.readResolve();
	}
}
