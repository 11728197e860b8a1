/*
 * Ant task that cancels a shared CancellationFlag found under a project reference, logging the
 * reason at error level first; the reason comes from the reason attribute or nested text and
 * defaults to "Cancelled".
 */
package com.cyrilia.trilogy.ant;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

public class AbortSimulationTask extends Task {
	private String flagReference;
	private String reason = "Cancelled";

	public void setFlagReference(final String flagReference) {
		this.flagReference = flagReference;
	}

	public void setReason(final String reason) {
		this.reason = reason;
	}

	/**
	 * Blank or whitespace-only nested text keeps the current reason; other text has its ${...}
	 * project properties expanded before use.
	 */
	public void addText(final String reason) {
		if (reason != null && !reason.trim().isEmpty())
			this.reason = getProject().replaceProperties(reason);
	}

	@Override
	public void execute() throws BuildException {
		final Object maybeCancellationFlag = getProject().getReference(flagReference);

		// A missing reference or one of another type makes the task do nothing, without logging.
		if (maybeCancellationFlag instanceof CancellationFlag) {
			final CancellationFlag cancellationFlag = (CancellationFlag) maybeCancellationFlag;
			log("Simulation aborted: " + reason, Project.MSG_ERR);
			cancellationFlag.cancel(reason);
		}
	}
}
