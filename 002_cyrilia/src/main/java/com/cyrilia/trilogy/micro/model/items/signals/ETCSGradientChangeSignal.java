/*
 * Models a signal that carries a track gradient value for ETCS. The gradient starts at 0, and each
 * change is reported as a property change event under PROP_GRADIENT.
 */
package com.cyrilia.trilogy.micro.model.items.signals;

import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.items.Signal;
import com.cyrilia.trilogy.micro.model.items.Vertex;

public class ETCSGradientChangeSignal extends Signal{

	public ETCSGradientChangeSignal(MicroModel model, Vertex vertex) {
		super(model, vertex);
		gradient = 0;
	}

	private double gradient;
	public double getGradient() {
		return gradient;
	}
	 public static final String PROP_GRADIENT = "gradient";
	 
	public void setGradient(double gradient) {
		double oldGradient = this.gradient; 
		this.gradient = gradient;
		
		// Unlike the other signal setters shown, this passes no setter reference along with the
		// event.
		propertyChangeSupport.firePropertyChange(PROP_GRADIENT, oldGradient, gradient);
	}
}
