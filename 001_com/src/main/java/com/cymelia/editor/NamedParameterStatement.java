package com.cymelia.editor;

import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Un {@link PreparedStatement} con parametri nominali.
 */
public class NamedParameterStatement implements AutoCloseable {

	/** The statement this object is wrapping. */
	private final PreparedStatement statement;

	/** Maps parameter names to arrays of ints which are the parameter indices. */
	private final Map parameterIndexes = new HashMap();

	/**
	 * Crea una nuova istanza di <CODE>NamedParameterStatement</CODE>.
	 *
	 * @param connection the connection
	 * @param sql        the parameterized SQL statement
	 */
	public NamedParameterStatement(Connection connection, String sql) throws SQLException {
		// The map is filled during the conversion, before the statement is prepared, so lookups
		// always match the positional SQL.
		statement = connection.prepareStatement(toPositionalSql(sql, parameterIndexes));
	}

	/**
	 * Crea una nuova istanza di <CODE>NamedParameterStatement</CODE>.
	 *
	 * @param connection the connection
	 * @param sql        the parameterized SQL statement
	 * @param type       the result set type
	 * @param arg        the result set concurrency
	 */
	public NamedParameterStatement(Connection connection, String sql, int type, int arg) throws SQLException {
		statement = connection.prepareStatement(toPositionalSql(sql, parameterIndexes), type, arg);
	}

	/**
	 * Clear parametri.
	 */
	public void clearParameters() throws SQLException {
		statement.clearParameters();
	}

	/**
	 * Converts a SQL statement with named parameters to a conventional positional SQL statement, filling a map of
	 * parameter names to arrays of parameter indexes. Each named parameter in a SQL statement of the following form
	 * is replaced with a {@code "?"}:
	 *
	 * <pre>
	 * {@code :parameterName}
	 * </pre>
	 *
	 * @param sql              the parameterized SQL statement
	 * @param parameterIndexes a map to populate with parameter names to arrays of parameter indexes
	 * @return a simple positional SQL statement
	 */
	@SuppressWarnings("unchecked")
	static final String toPositionalSql(String sql, Map parameterIndexes) {
		// Single pass copying the SQL, turning each :name outside quotes into ? and recording its
		// 1-based position.
		final int length = sql.length();
		final StringBuffer out = new StringBuffer(length);
		boolean inSingleQuote = false;
		boolean inDoubleQuote = false;
		int index = 1;
		for (int i = 0; i < length; i++) {
			char c = sql.charAt(i);
			if (inSingleQuote) {
				// Quoted text is copied unchanged, so a colon inside string literals or quoted
				// identifiers is not a parameter.
				if (c == '\'') {
					inSingleQuote = false;
				}
			} else if (inDoubleQuote) {
				if (c == '"') {
					inDoubleQuote = false;
				}
			} else {
				if (c == '\'') {
					inSingleQuote = true;
				} else if (c == '"') {
					inDoubleQuote = true;
				} else if (c == ':' && i + 1 < length && sql.charAt(i + 1) == ':') {
					// A "::" type cast is copied as it is: the type name after it is not a parameter.
					out.append(c);
					i++;
				} else if (c == ':' && i + 1 < length && Character.isJavaIdentifierStart(sql.charAt(i + 1))) {
					int j = i + 2;
					while (j < length && Character.isJavaIdentifierPart(sql.charAt(j))) {
						j++;
					}
					String name = sql.substring(i + 1, j);
					c = '?'; // replace the parameter with a question mark
					// Skips the name's characters; the loop's own increment then moves past the
					// last one. Example: ":id" at i=5 gives i=7, then 8.
					i += name.length(); // skip past the end of the parameter
					List indexList = (List) parameterIndexes.get(name);
					if (indexList == null) {
						indexList = new LinkedList();
						parameterIndexes.put(name, indexList);
					}
					// The same name may occur many times; each occurrence gets its own index.
					// Example: "a=:x or b=:x" maps x to [1,2].
					indexList.add(new Integer(index));
					index++;
				}
			}
			out.append(c);
		}
		// replace the lists of Integer objects with arrays of ints
		for (Iterator itr = parameterIndexes.entrySet().iterator(); itr.hasNext();) {
			Map.Entry entry = (Map.Entry) itr.next();
			List list = (List) entry.getValue();
			int[] indexes = new int[list.size()];
			int i = 0;
			for (Iterator itr2 = list.iterator(); itr2.hasNext();) {
				Integer x = (Integer) itr2.next();
				indexes[i++] = x.intValue();
			}
			// Lists become int arrays, so afterwards the map only holds int[] values, as
			// getParameterIndexes expects.
			entry.setValue(indexes);
		}
		return out.toString();
	}

	/**
	 * Returns the indexes for a parameter.
	 *
	 * @param name the parameter name
	 * @return the parameter indexes
	 * @throws IllegalArgumentException if the parameter does not exist
	 */
	private int[] getParameterIndexes(String name) {
		// Names are case-sensitive, matching exactly as written in the SQL.
		int[] indexes = ((int[]) (this.parameterIndexes.get(name)));
		if (indexes == null) {
			throw new IllegalArgumentException("Parameter not found: " + name);
		}
		return indexes;
	}

	/**
	 * Sets a parameter.
	 *
	 * @param name  parameter name
	 * @param value parameter value
	 * @throws SQLException             if an error occurred
	 * @throws IllegalArgumentException if the parameter does not exist
	 * @see PreparedStatement#setObject(int, java.lang.Object)
	 */
	public void setParameter(String name, Object value) throws SQLException {
		int[] indexes = getParameterIndexes(name);
		for (int i = 0; i < indexes.length; i++) {
			// Every occurrence of the name is bound to the same value.
			statement.setObject(indexes[i], value);
		}
	}

	/**
	 * Sets a parameter.
	 *
	 * @param name  parameter name
	 * @param value parameter value
	 * @throws SQLException             if an error occurred
	 * @throws IllegalArgumentException if the parameter does not exist
	 * @see PreparedStatement#setString(int, java.lang.String)
	 */
	public void setParameter(String name, String value) throws SQLException {
		int[] indexes = getParameterIndexes(name);
		for (int i = 0; i < indexes.length; i++) {
			statement.setString(indexes[i], value);
		}
	}

	/**
	 * Sets a parameter.
	 *
	 * @param name  parameter name
	 * @param value parameter value
	 * @throws SQLException             if an error occurred
	 * @throws IllegalArgumentException if the parameter does not exist
	 * @see PreparedStatement#setInt(int, int)
	 */
	public void setParameter(String name, int value) throws SQLException {
		int[] indexes = getParameterIndexes(name);
		for (int i = 0; i < indexes.length; i++) {
			statement.setInt(indexes[i], value);
		}
	}

	/**
	 * Sets a parameter.
	 *
	 * @param name  parameter name
	 * @param table the list set as array
	 * @throws SQLException             if an error occurred
	 * @throws IllegalArgumentException if the parameter does not exist
	 * @see PreparedStatement#setArray(int, java.sql.Array)
	 */
	public void setParameter(String name, Collection<Integer> table) throws SQLException {
		// Builds an SQL array of type "integer" from the collection on the statement's own
		// connection, then binds it to every occurrence of the name.
		Array y = statement.getConnection().createArrayOf("integer", table.toArray(new Integer[table.size()]));
		setParameter(name, y);
	}

	/**
	 * Sets a parameter.
	 *
	 * @param name  parameter name
	 * @param table the table
	 * @throws SQLException             if an error occurred
	 * @throws IllegalArgumentException if the parameter does not exist
	 * @see PreparedStatement#setArray(int, java.sql.Array)
	 */
	public void setParameter(String name, Array table) throws SQLException {
		int[] indexes = getParameterIndexes(name);
		for (int i = 0; i < indexes.length; i++) {
			statement.setArray(indexes[i], table);
		}
	}

	/**
	 * Sets a parameter.
	 *
	 * @param name  parameter name
	 * @param value parameter value
	 * @throws SQLException             if an error occurred
	 * @throws IllegalArgumentException if the parameter does not exist
	 * @see PreparedStatement#setLong(int, long)
	 */
	public void setParameter(String name, long value) throws SQLException {
		int[] indexes = getParameterIndexes(name);
		for (int i = 0; i < indexes.length; i++) {
			statement.setLong(indexes[i], value);
		}
	}

	/**
	 * Sets la timestamp parametro.
	 *
	 * @param name  nome
	 * @param value valore
	 * @throws SQLException             the sql exception
	 * @throws IllegalArgumentException the illegal argument exception
	 */
	public void setParameter(String name, Timestamp value) throws SQLException {
		// Binds the timestamp at every position of the name.
		int[] i = getParameterIndexes(name);
		for (int ia : i) {
			statement.setTimestamp(ia, value);
		}
	}

	/**
	 * Returns the underlying statement.
	 *
	 * @return the statement
	 */
	public PreparedStatement getStatement() {
		// Binding by position here bypasses the name map; positions follow toPositionalSql's
		// numbering from 1.
		return statement;
	}

	/**
	 * Executes the statement.
	 *
	 * @return true if the first result is a {@link ResultSet}
	 * @throws SQLException if an error occurred
	 * @see PreparedStatement#execute()
	 */
	public boolean execute() throws SQLException {
		return statement.execute();
	}

	/**
	 * Executes the statement, which must be a query.
	 *
	 * @return the query results
	 * @throws SQLException if an error occurred
	 * @see PreparedStatement#executeQuery()
	 */
	public ResultSet executeQuery() throws SQLException {
		return statement.executeQuery();
	}

	/**
	 * Executes the statement, which must be an SQL INSERT, UPDATE or DELETE statement; or an SQL statement that returns nothing, such as a DDL statement.
	 *
	 * @return number of rows affected
	 * @throws SQLException if an error occurred
	 * @see PreparedStatement#executeUpdate()
	 */
	public int executeUpdate() throws SQLException {
		return statement.executeUpdate();
	}

	/**
	 * Closes the statement.
	 *
	 * @throws SQLException if an error occurred
	 * @see java.sql.Statement#close()
	 */
	@Override
	public void close() throws SQLException {
		// Closing ends the wrapped statement; the object must not be reused after this.
		statement.close();
	}

	/**
	 * Adds the current set of parameters as a batch entry.
	 *
	 * @throws SQLException if something went wrong
	 */
	public void addBatch() throws SQLException {
		statement.addBatch();
	}

	/**
	 * Executes all of the batched statements.
	 *
	 * <p>
	 * See {@link java.sql.Statement#executeBatch()} for details.
	 * </p>
	 *
	 * @return update counts for each statement
	 * @throws SQLException if something went wrong
	 */
	public int[] executeBatch() throws SQLException {
		return statement.executeBatch();
	}

	/**
	 * Ottiene meta data.
	 *
	 * @return the meta data
	 * @throws SQLException the sql exception
	 */
	public ResultSetMetaData getMetaData() throws SQLException {
		return statement.getMetaData();
	}

	/**
	 * Execute large update.
	 *
	 * @return the long
	 * @throws SQLException the sql exception
	 */
	public long executeLargeUpdate() throws SQLException {
		return statement.executeLargeUpdate();
	}

	/**
	 * To string.
	 *
	 * @return the string
	 */
	@Override
	public String toString() {
		return statement.toString();
	}

}
