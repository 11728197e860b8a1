/*
 * Computes the result for one line section by running compression stages one after another and
 * then choosing among their results. Each pass compresses a new copy of the working model against
 * the planned model. All passes share one set of visited train ids, which grows after each stage.
 * The loop ends at the first stage that turns out empty. The two factories differ only in whether
 * the planned model also serves as the working model.
 */
package com.cyrilia.microaggr.UIC406;

import com.cyrilia.microaggr.model.MAModel;
import com.cyrilia.microaggr.model.MicroAggrModelException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UIC406LineSectionCalculator {
	private static final Logger logger = LoggerFactory.getLogger(UIC406LineSectionCalculator.class.getName());
	private final MAModel workingModel;
	private final MAModel plannedModel;
	private final LineSection lineSection;
	private final UIC406Configuration config;
	/**
	 * Gets one message for each stage that threw; its size is reported as the number of tries when
	 * no stage is feasible.
	 */
	private final List<String> errorsLog = new ArrayList<>();
	
	public static UIC406LineSectionCalculator forSimulatedModel(
			MAModel workingModel, MAModel plannedModel, LineSection lineSection, UIC406Configuration config) {
		return new UIC406LineSectionCalculator(workingModel, plannedModel, lineSection, config);
	}

	public static UIC406LineSectionCalculator forPlannedModel(MAModel model, LineSection lineSection, UIC406Configuration config) {
		return new UIC406LineSectionCalculator(model, model, lineSection, config);
	}
	
	private UIC406LineSectionCalculator(
			MAModel workingModel, MAModel plannedModel, LineSection lineSection, UIC406Configuration config) {
		this.workingModel = workingModel;
		this.plannedModel = plannedModel;
		this.lineSection = lineSection;
		this.config = config;
	}
	
	public LineSectionResults run() {
		if (this.lineSection.isEmpty()) 
			return LineSectionResults.empty(this.config, this.lineSection);
		
		LinkedList<LineSectionResults> resultsList = new LinkedList<>();
		Set<String> visitedTrainIds = new HashSet<>();
		
		while (true) {
			// A new copy is made on every pass, so each stage works on its own model object.
			MAModel workingModelCopy = workingModel.copy();
			CompressionStage compressionStage = 
					new CompressionStage(workingModelCopy, plannedModel, lineSection, config, visitedTrainIds);
			
			// A stage that throws is not dropped: it is still checked for emptiness, and if it is
			// not empty its results are collected below.
			try {
				compressionStage.compress();
			} catch (MicroAggrModelException e) {
				errorsLog.add(e.getMessage());
				logger.error("{} Compression stage skipped.", e.getMessage());
			}
			
			// An empty stage ends the search. With no earlier results the section is reported as
			// empty. If every earlier result is unfeasible, the last one added is returned.
			if (compressionStage.isEmpty()) {
				if (!resultsList.isEmpty()) {
					List<LineSectionResults> feasibleResults = resultsList.stream()
							.filter(r -> !r.isUnfeasible()).collect(Collectors.toList());
					if (feasibleResults.isEmpty()) {
						logger.warn(this.lineSection.getLineSectionId() + ": No compression stage is feasible, over " + errorsLog.size() + " tries");
						return resultsList.getLast();
					}
					// The feasible result with the lowest occupancy time rate is returned.
					feasibleResults.sort(Comparator.comparing(LineSectionResults::getOccupancyTimeRate));
					// The sort is stable, so on a tie the earlier stage wins: rates 0.6, 0.4, 0.4
					// return the second stage.
					return feasibleResults.get(0);
				} else {
					logger.warn(this.lineSection.getLineSectionId() + ": No trains to compress");
					return LineSectionResults.empty(this.config, this.lineSection);
				}
			}
			
			LineSectionResults compressionStageResults = compressionStage.getResults();
			resultsList.add(compressionStageResults);
			// The next stage gets this same set, now also holding this stage's visited trains.
			visitedTrainIds.addAll(compressionStage.getVisitedTrains());
		}
	}
	
}
