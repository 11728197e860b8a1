/*
 * Mouse listener on the scenario table that acts on double-clicks only. It looks up the selected
 * row's scenario in the shared configuration and copies its fields into the matching add-scenario
 * form: the simulated form for file scenarios, the collected form for database scenarios. It then
 * switches the add-scenario tab to that form and records the scenario as the one being edited. The
 * update button enabled here can then work on that scenario.
 */
package com.cymelia.circolato.qualita;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.time.DayOfWeek;
import java.util.Set;

/**
 * Double-clicking a row in the scenario table takes the user to the corresponding scenario editor. 
 */
class AnalisiRitardiClosure extends MouseAdapter {
	final AnalisiRitardi analisiRitardi;

	AnalisiRitardiClosure(AnalisiRitardi ritardi) {
		analisiRitardi = ritardi;
	}

	@Override
	public void mouseClicked(MouseEvent evt) {
		// The click count must be exactly 2, so single clicks only select a row and triple clicks
		// do nothing here.
		if (evt.getClickCount() == 2) {
			int selectedIndex = analisiRitardi.jTableScenarios.getSelectedRow();
			AnalisiRitardiScenario scenario = analisiRitardi.configuration.getScenarioAt(selectedIndex);
			// The view row index is passed straight to the configuration, so table rows must stay
			// in configuration order.
			if (scenario instanceof AnalisiRitardiScenarioFile) {
				AnalisiRitardiScenarioFile scenariofile = (AnalisiRitardiScenarioFile) scenario;

				analisiRitardi.jTextFieldSimulatedDataScenarioName.setText(scenariofile.getName());
				analisiRitardi.jTextFieldSimulatedDataFrom.setText(Integer.toString(scenariofile.getFrom()));
				analisiRitardi.jTextFieldSimulatedDataTo.setText(Integer.toString(scenariofile.getTo()));
				analisiRitardi.jTextFieldSimulatedDataFileName.setText(scenariofile.getFileName());
				// Split-by-day is cleared on every load, whatever the user had ticked before.
				analisiRitardi.jCheckBoxSplitByDaySimulated.setSelected(false);
				analisiRitardi.jButtonUpdateSimulatedScenario.setEnabled(true);

				// Tab 0 holds the simulated (file) form and tab 1 the collected (database) form.
				analisiRitardi.jTabbedPaneAddScenario.setSelectedIndex(0);
			} else if (scenario instanceof AnalisiRitardiScenarioDatabase) {
				AnalisiRitardiScenarioDatabase scenariodb = (AnalisiRitardiScenarioDatabase) scenario;

				analisiRitardi.jTextFieldCollectedDataScenarioName.setText(scenariodb.getName());
				// Each picker gets the scenario's own date plus the base scenario's start or end
				// date.
				analisiRitardi.setDatePickerValue(analisiRitardi.datePickerDataFrom, scenariodb.getFromDate(),
						analisiRitardi.trenoBase.scenario.dataInizio);
				analisiRitardi.setDatePickerValue(analisiRitardi.datePickerDataTo, scenariodb.getToDate(),
						analisiRitardi.trenoBase.scenario.dataFine);

				Set<DayOfWeek> days = scenariodb.getDaysOfWeek();
				// Each checkbox mirrors membership in the day set, e.g. a set of MONDAY and FRIDAY
				// ticks only Mon and Fri.
				analisiRitardi.jCheckBoxCollectedDataSun.setSelected(days.contains(DayOfWeek.SUNDAY));
				analisiRitardi.jCheckBoxCollectedDataMon.setSelected(days.contains(DayOfWeek.MONDAY));
				analisiRitardi.jCheckBoxCollectedDataTue.setSelected(days.contains(DayOfWeek.TUESDAY));
				analisiRitardi.jCheckBoxCollectedDataWed.setSelected(days.contains(DayOfWeek.WEDNESDAY));
				analisiRitardi.jCheckBoxCollectedDataThu.setSelected(days.contains(DayOfWeek.THURSDAY));
				analisiRitardi.jCheckBoxCollectedDataFri.setSelected(days.contains(DayOfWeek.FRIDAY));
				analisiRitardi.jCheckBoxCollectedDataSat.setSelected(days.contains(DayOfWeek.SATURDAY));

				analisiRitardi.jCheckBoxSplitByDayCollected.setSelected(false);
				analisiRitardi.jButtonUpdateCollectedScenario.setEnabled(true);

				analisiRitardi.jTabbedPaneAddScenario.setSelectedIndex(1);
			}
			// This is set after either branch, even for a scenario of neither type, so it always
			// follows the last double-clicked row.
			analisiRitardi.currentEditedScenario = scenario;
		}
	}
}
