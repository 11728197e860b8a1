package com.cymelia.fondamentali.dialogs;

/**
 * The message dialogs, under the name the statistics windows call them by.
 */
public class ConsoleFrame extends Dialogs {
}
