/*
 * Binds incident templates to AvailablePowerIncidentConfiguration by passing that class to
 * IncidentTemplate. It also provides one concrete template whose display name and description come
 * from the package Bundle.
 */
package com.cyrilia.trilogy.simulation.incidents.templates.availablepower;

import com.cyrilia.trilogy.simulation.incidents.IncidentTemplate;

public abstract class AvailablePowerIncidentTemplate extends IncidentTemplate<AvailablePowerIncidentConfiguration> {
	protected AvailablePowerIncidentTemplate(String name, String displayName, String category, String description) {
		super(name, displayName, category, description, AvailablePowerIncidentConfiguration.class);
	}
	
	public static class GenericAvailablePowerTemplate extends AvailablePowerIncidentTemplate {
		/**
		 * Stable identifier passed as the template name; the display name and description are
		 * localized, while the category is a fixed string.
		 */
		public static final String NAME = "genericAvailablePower";
		public GenericAvailablePowerTemplate() {
			super(NAME, Bundle.GenericAvailablePowerTemplate_DN(), "Generic", Bundle.GenericAvailablePowerTemplate_SD() );
		}
	}
	
}
