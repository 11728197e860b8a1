/*
 * Provides a LayoutStyle that ignores components, placement and direction and returns a fixed
 * 2-pixel gap for every preferred gap and every container gap.
 */
package com.cymelia.fondamentali.grafica.laf;

import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.LayoutStyle;

public class TrenoLayoutStyle extends LayoutStyle {
	
	public TrenoLayoutStyle() {
	}

	@Override
	public int getPreferredGap(JComponent c1, JComponent c2, ComponentPlacement type, int position, Container parent) {
		return 2;
	}

	@Override
	public int getContainerGap(JComponent c, int position, Container parent) {
		return 2;
	}

}
