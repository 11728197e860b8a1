package com.cymelia.reticolare2;

/**
 * Identifies which edge of a location a LatoLocalita handle controls.
 */
public enum LocalitaReticolare$Lato {

	Sopra, Sotto, Destra, Sinistra
}
