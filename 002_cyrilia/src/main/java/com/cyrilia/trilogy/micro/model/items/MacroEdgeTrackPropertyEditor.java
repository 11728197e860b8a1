/*
 * Shows a macro edge track in a property sheet by its code; the value cannot be edited.
 */
package com.cyrilia.trilogy.micro.model.items;

import com.cyrilia.trilogy.macro.model.MacroEdgeTrack;

import java.beans.PropertyEditorSupport;

public class MacroEdgeTrackPropertyEditor extends PropertyEditorSupport {

	@Override
	public String getAsText() {
		MacroEdgeTrack macroEdgeTrack = (MacroEdgeTrack) getValue();
		return macroEdgeTrack == null ? "" : macroEdgeTrack.getCode();
	}

	@Override
	public void setAsText(String text) {
		// Any text edit is refused with UnsupportedOperationException.
		throw new UnsupportedOperationException("Read only");
	}

}
