/*
 * Reports usage totals to a remote counter service after each successful simulation. On
 * SimFinishedEvent it sends one HTTP GET per counter to increase it by an amount: simulations by
 * 1, duration by the configured minutes, trains by the summary train count, and distance by the
 * summary total distance. The counter ids and endpoint can be set from the build script. Failed
 * simulations send nothing.
 */
package com.cyrilia.trilogy.ant.output;

import com.google.common.eventbus.Subscribe;
import com.cyrilia.trilogy.ant.GlobalOutputType;
import com.cyrilia.trilogy.simulation.settings.SimulationSettings;
import com.cyrilia.trilogy.simulator.SimEventsListenerRegistry;
import com.cyrilia.trilogy.simulator.events.SimFinishedEvent;

import java.io.IOException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.openide.util.Lookup;

public class NumeriXYZOutputType extends GlobalOutputType {

	private String simulationsCountUUID = "SIMULATIONS_COUNT_UUID";
	private String trainsCountUUID = "TRAINS_COUNT_UUID";
	private String durationUUID = "DURATION_UUID";
	private String distanceUUID = "DISTANCE_UUID";
	private String apiEndpoint = "https://counter.example/v1";

	public void setSimulationsCountUUID(String simulationsCountUUID) {
		this.simulationsCountUUID = simulationsCountUUID;
	}

	public void setTrainsCountUUID(String trainsCountUUID) {
		this.trainsCountUUID = trainsCountUUID;
	}

	public void setDurationUUID(String durationUUID) {
		this.durationUUID = durationUUID;
	}

	public void setDistanceUUID(String distanceUUID) {
		this.distanceUUID = distanceUUID;
	}

	public void setApiEndpoint(String apiEndpoint) {
		this.apiEndpoint = apiEndpoint.replaceAll("/$", "");
	}

	@Override
	public void registerListeners(SimEventsListenerRegistry registry, Lookup lookup) {
		registry.register(new NumeriXYZOutput());
	}

	/**
	 * This inner class reads the outer counter ids and endpoint at request time, so the values
	 * configured on the enclosing output are the ones used.
	 */
	private class NumeriXYZOutput {

		private final HttpClient client;

		public NumeriXYZOutput() {
			this.client = new HttpClient();
			// Connection and socket timeouts of 5000 ms cap how long an unreachable counter
			// service can delay the finished-simulation handler.
			this.client.getHttpConnectionManager().getParams().setConnectionTimeout(5000);
			this.client.getHttpConnectionManager().getParams().setSoTimeout(5000);
		}

		@Subscribe
		public void onSimFinished(SimFinishedEvent evt) {
			if (evt.isSuccessful()) {
				increment(simulationsCountUUID, 1);
				SimulationSettings simSettings = evt.getLookup().lookup(SimulationSettings.class);
				// toMinutes truncates, so a 90-second simulation adds 1 minute.
				increment(durationUUID, simSettings.getDuration().toMinutes());
				evt.getSummaryValue("trainsCount", Integer.class).ifPresent(trainsCount -> increment(trainsCountUUID, trainsCount));
				// The trains and distance counters are sent only when the summary holds those
				// values, and the distance is cut to a whole number, so 12.9 adds 12.
				evt.getSummaryValue("totalDistance", Double.class).ifPresent(distance -> increment(distanceUUID, distance.longValue()));
			}
		}

		/**
		 * An IOException is ignored, so a counter that cannot be reached does not stop the
		 * simulation or the remaining increments.
		 */
		private void increment(String uuid, long amount) {
			try {
				GetMethod method = new GetMethod(apiEndpoint + "/" + uuid + "/increase?by=" + amount);
				method.addRequestHeader("User-Agent", "curl/7.54.0");
				client.executeMethod(method);
			} catch (IOException ex) {
			}
		}
	}
}
