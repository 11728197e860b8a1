/*
 * Shows a macro line track in a property sheet by its track description; the value cannot be
 * edited.
 */
package com.cyrilia.trilogy.micro.model.items;

import com.cyrilia.trilogy.macro.model.MacroLineTrack;

import java.beans.PropertyEditorSupport;

public class MacroLineTrackPropertyEditor extends PropertyEditorSupport {

	@Override
	public String getAsText() {
		MacroLineTrack macroLineTrack = (MacroLineTrack) getValue();
		return macroLineTrack == null ? "" : macroLineTrack.getTrackDescription();
	}

	@Override
	public void setAsText(String text) {
		// Any text edit is refused with UnsupportedOperationException.
		throw new UnsupportedOperationException("Read only");
	}

}
