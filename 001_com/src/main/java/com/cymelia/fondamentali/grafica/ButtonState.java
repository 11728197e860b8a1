package com.cymelia.fondamentali.grafica;

/**
 * State of the panel's mouse cursor, which picks the cursor image.
 */
enum ButtonState {
    DEFAULT, MOUSEHOVER, PRESSED, MOUSEHOVER_PRESSED
}
