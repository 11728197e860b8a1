/*
 * Sets how XStream writes the joint speed-change label to XML: its element name, and speed type,
 * edge direction and crossing direction as attributes. The property constants double as field
 * names here, so a renamed field must keep its constant in step. The two show flags keep XStream's
 * default element form.
 */
package com.cyrilia.trilogy.micro.model.items;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurer;

import org.openide.util.Lookup;

public class JointSpeedChangePropertyLabelXStreamConfigurer implements XStreamConfigurer {
	@Override
	public void configure(XStream xStream, Lookup lookup) {
		xStream.alias("speedChangePropertyLabel", JointSpeedChangePropertyLabel.class);
		xStream.useAttributeFor(JointSpeedChangePropertyLabel.class, JointSpeedChangePropertyLabel.PROP_SPEED_TYPE);
		xStream.useAttributeFor(JointSpeedChangePropertyLabel.class, JointSpeedChangePropertyLabel.PROP_EDGE_DIRECTION);
		xStream.useAttributeFor(JointSpeedChangePropertyLabel.class,
				JointSpeedChangePropertyLabel.PROP_CROSSING_DIRECTION);
	}
}
