/*
 * Flyway Java migration that hands the migration's connection to CreateStationLoadFactor. A false
 * result is logged as SEVERE and turned into an exception, so the migration fails.
 */
package com.cymelia.db.v9;

import com.cymelia.db.CreateStationLoadFactor;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V12__StationLoadFactor extends BaseJavaMigration {

  @Override
  public void migrate(Context context) throws Exception {
    if(!new CreateStationLoadFactor(context.getConnection()).create()) {
      Logger.getLogger("mainLogger").log(Level.SEVERE, "Unable to create station load factor data");
      throw new Exception("Migration failed");
    }
  }
}
