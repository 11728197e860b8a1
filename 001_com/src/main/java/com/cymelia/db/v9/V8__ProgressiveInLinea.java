package com.cymelia.db.v9;

import com.cymelia.db.cambiProgressivaInLinea.CambiProgressivaDBConnector;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

public class V8__ProgressiveInLinea extends BaseJavaMigration {
  @Override
  public void migrate(Context context) {
    // A failure is logged and aborts the migration, so Flyway does not record this version as applied.
    if(!new CambiProgressivaDBConnector(context.getConnection()).rimuoviPuntiIntermedi()) {
      Logger.getLogger("mainLogger").log(Level.SEVERE, "Unable to remove intermediate points from lines");
      throw new IllegalStateException("Unable to remove intermediate points from lines");
    }
  }
}
