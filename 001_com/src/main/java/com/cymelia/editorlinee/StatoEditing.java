/*
 * Package-private enum with four constants: CREAZIONE, CANCELLAZIONE, AGGIUNTA and READONLY.
 */
package com.cymelia.editorlinee;

enum StatoEditing {
  CREAZIONE, CANCELLAZIONE, AGGIUNTA, READONLY;
}
