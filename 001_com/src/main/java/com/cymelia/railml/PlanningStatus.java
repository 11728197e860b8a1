/*
 * Constant names are lowercase, so name() yields planned, actual or calculated.
 */
package com.cymelia.railml;

public enum PlanningStatus
{
	planned,
	actual,
	calculated
}
