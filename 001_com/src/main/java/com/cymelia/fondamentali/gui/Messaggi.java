package com.cymelia.fondamentali.gui;

import com.cymelia.fondamentali.dialogs.Dialogs;

/**
 * The message dialogs, under the name the import threads call them by.
 */
public class Messaggi extends Dialogs {
}
