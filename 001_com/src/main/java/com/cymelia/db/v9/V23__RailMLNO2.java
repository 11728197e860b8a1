/*
 * Flyway Java migration that runs CreateParteComposizioneCodici.create() on the migration's
 * connection. A false result is logged and turned into an exception, so the version fails.
 */
package com.cymelia.db.v9;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V23__RailMLNO2 extends BaseJavaMigration {

  @Override
  public void migrate(Context context) throws Exception {
    if(!new CreateParteComposizioneCodici(context.getConnection()).create()) {
      Logger.getLogger("mainLogger").log(Level.SEVERE, "Unable to create station load factor data");
      throw new Exception("Migration failed");
    }
  }
}
