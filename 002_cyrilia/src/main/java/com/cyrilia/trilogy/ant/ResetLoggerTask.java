/*
 * Ant task exposing an integer delay attribute and an execute method, both with empty bodies.
 */
package com.cyrilia.trilogy.ant;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class ResetLoggerTask extends Task {

	public void setDelay(int delay) {
	}

	@Override
	public void execute() throws BuildException {
	}
	
}
