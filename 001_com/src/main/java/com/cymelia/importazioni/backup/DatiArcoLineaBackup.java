/*
 * Plain record of three package-private fields, progressivo, idArco and an IDatiArco.UsoArco
 * value, with no behaviour of its own.
 */
package com.cymelia.importazioni.backup;

import com.cymelia.strutture.IDatiArco;

class DatiArcoLineaBackup {

  int progressivo;
  int idArco;
  IDatiArco.UsoArco usoArco;

}
