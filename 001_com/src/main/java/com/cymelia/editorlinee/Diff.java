/*
 * Package-private enum with two constants, RIMOSSA and AGGIUNTA.
 */
package com.cymelia.editorlinee;

enum Diff {
  RIMOSSA, AGGIUNTA;
}
