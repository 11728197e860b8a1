/*
 * Holds named time sets in four groups: service periods and service hours, each split into inbound
 * and outbound and keyed by name. Each add method finds the set with that name in its group, or
 * creates one with the matching direction flag. It then appends the start-end period and stores
 * the set back, so repeated calls with one name add up periods. Getters return null for a name
 * never added.
 */
package com.cymelia.compliancycheck.Toronto;

import java.util.HashMap;
import java.util.Map;

public class TorontoTimeData {

	private Map<String, TorontoTimeSet> inboundServicePeriods;
	private Map<String, TorontoTimeSet> outboundServicePeriods;

	private Map<String, TorontoTimeSet> inboundServiceHours;
	private Map<String, TorontoTimeSet> outboundServiceHours;

	public TorontoTimeData() {
		this.inboundServicePeriods = new HashMap<>();
		this.outboundServicePeriods = new HashMap<>();
		this.inboundServiceHours = new HashMap<>();
		this.outboundServiceHours = new HashMap<>();
	}

	public void addInboundServicePeriod(String name, int start, int end) {
		// getOrDefault builds a new TorontoTimeSet on every call, but only an absent name keeps
		// it. For an existing name, put just stores the same set again.
		TorontoTimeSet timeSet = this.inboundServicePeriods.getOrDefault(name, new TorontoTimeSet(name, true));
		timeSet.addTimePeriod(start, end);
		this.inboundServicePeriods.put(name, timeSet);
	}

	public void addOutboundServicePeriod(String name, int start, int end) {
		TorontoTimeSet timeSet = this.outboundServicePeriods.getOrDefault(name, new TorontoTimeSet(name, false));
		timeSet.addTimePeriod(start, end);
		this.outboundServicePeriods.put(name, timeSet);
	}

	public void addInboundServiceHour(String name, int start, int end) {
		TorontoTimeSet timeSet = this.inboundServiceHours.getOrDefault(name, new TorontoTimeSet(name, true));
		timeSet.addTimePeriod(start, end);
		this.inboundServiceHours.put(name, timeSet);
	}

	public void addOutboundServiceHour(String name, int start, int end) {
		TorontoTimeSet timeSet = this.outboundServiceHours.getOrDefault(name, new TorontoTimeSet(name, false));
		timeSet.addTimePeriod(start, end);
		this.outboundServiceHours.put(name, timeSet);
	}

	public TorontoTimeSet getInboundServicePeriodByName(String name) {
		return this.inboundServicePeriods.get(name);
	}

	public TorontoTimeSet getOutboundServicePeriodByName(String name) {
		return this.outboundServicePeriods.get(name);
	}

	public TorontoTimeSet getInboundServiceHourByName(String name) {
		return this.inboundServiceHours.get(name);
	}

	public TorontoTimeSet getOutboundServiceHourByName(String name) {
		return this.outboundServiceHours.get(name);
	}

}
