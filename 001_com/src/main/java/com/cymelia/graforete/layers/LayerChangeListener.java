package com.cymelia.graforete.layers;

/**
 * Told when the contents of a map layer have changed (for example a tile has arrived) and the
 * layer must be drawn again.
 */
public interface LayerChangeListener {

	/**
	 * Takes no arguments, so a listener cannot tell what changed and must redraw the whole layer.
	 */
	void layerChanged();
}
