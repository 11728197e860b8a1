package com.cymelia.layoutStazione;

/**
 * An editor window showing the layout of a station or junction in a LayoutPanel.
 */
public interface LayoutStazioneBivio {
}
