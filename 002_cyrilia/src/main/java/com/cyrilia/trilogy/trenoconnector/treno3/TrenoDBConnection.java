/*
 * Adds three descriptions to the DBConnection login details: a scenario and two code types. Each
 * is resolved to its numeric id by a parameterized query on a caller-supplied JDBC Connection.
 * Every lookup has the same shape: bind the description as the single parameter, read column 1 of
 * the result through firstResult, and turn any failure into a RuntimeException that names the
 * description.
 */
package com.cyrilia.trilogy.trenoconnector.treno3;

import java.sql.Connection;
import java.sql.SQLException;

public class TrenoDBConnection extends DBConnection
{
	protected final String scenario;
	protected final String codeTypeName;
	protected final String nameTypeName;

	public TrenoDBConnection(String dbHost, String dbUsername, String dbPassword, String dbName, String scenario, String codeTypeName, String nameTypeName)
	{
		super(dbHost, dbUsername, dbPassword, dbName);

		this.scenario = scenario;
		this.codeTypeName = codeTypeName;
		this.nameTypeName = nameTypeName;
	}

	public String getScenario() { return scenario; }
	public String getCodeTypeName() { return codeTypeName; }
	public String getNameTypeName() { return nameTypeName; }

	public int getScenarioId(Connection connection) throws SQLException
	{
		try
		{
			return firstResult(connection, "SELECT \"IDScenario\" FROM \"tblScenario\" WHERE \"Descrizione\" = ?", s -> s.setString(1, scenario), r -> r.getInt(1));
		}
		catch(Exception ex)
		{
			throw new RuntimeException("Cannot read Scenario " + scenario);
		}
	}

	public int getCodeTypeNameId(Connection connection) throws SQLException
	{
		try
		{
			return firstResult(connection, "SELECT \"IDTipoCodice\" FROM \"tblTipoCodice\" WHERE \"Descrizione\" = ?", s -> s.setString(1, codeTypeName), r -> r.getInt(1));
		}
		catch(Exception ex)
		{
			throw new RuntimeException("Cannot read TipoCodice " + codeTypeName);
		}
	}

	/**
	 * Queries the same tblTipoCodice table as getCodeTypeNameId, but keyed on nameTypeName; unlike
	 * the other lookups it is package-private and declares no checked exception.
	 */
	int getNameTypeNameId(Connection connection)
	{
		try
		{
			return firstResult(connection, "SELECT \"IDTipoCodice\" FROM \"tblTipoCodice\" WHERE \"Descrizione\" = ?", s -> s.setString(1, nameTypeName), r -> r.getInt(1));
		}
		catch(Exception ex)
		{
			throw new RuntimeException("Cannot read TipoCodice " + nameTypeName);
		}
	}
}
