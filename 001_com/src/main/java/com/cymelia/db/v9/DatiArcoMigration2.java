package com.cymelia.db.v9;

//CHECKSTYLE.OFF: VisibilityModifier DesignForExtension
class DatiArcoMigration2 {

  int idArco;
  int idLocalitaProvenienza;
  int idLocalitaDestinazione;
  int idTipo;
  Integer idLinea;
  Integer progressiva;

  /**
   * @param migration un arco ipotetico
   * @return true se migration è l'arco inverso, sulla stessa linea, dell'arco rappresentato da questa istanza
   */
  public boolean isArcoInversoStessaLinea(DatiArcoMigration2 migration) {
    // Two arcs are inverse when their endpoints are swapped and both have the same non-null line.
    // A null line on either side never matches.
    if(migration.idLocalitaDestinazione != idLocalitaProvenienza) {
      return false;
    }
    if(migration.idLocalitaProvenienza != idLocalitaDestinazione) {
      return false;
    }
    if(idLinea == null || migration.idLinea == null || !idLinea.equals(migration.idLinea)) {
      return false;
    }
    return true;
  }
}
//CHECKSTYLE.ON: VisibilityModifier DesignForExtension
