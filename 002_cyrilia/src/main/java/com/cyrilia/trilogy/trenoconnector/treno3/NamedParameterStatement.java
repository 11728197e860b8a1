/*
 * Wraps a JDBC prepared statement so that its parameters can be set by name. The constructor first
 * runs parse, which replaces each named parameter with a question mark and records its position,
 * and only then prepares the rewritten query. The setter looks up every recorded position of a
 * name and sets each one. The remaining methods pass straight through to the wrapped statement,
 * and close releases it.
 */
package com.cyrilia.trilogy.trenoconnector.treno3;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A prepared statement whose parameters are written in the query as <code>:name</code> and set by
 * name; a name may appear more than once. Quoted text ('...' and "...") is left untouched, and so
 * is a PostgreSQL cast (<code>::type</code>).
 */
public class NamedParameterStatement implements AutoCloseable {

    private final PreparedStatement statement;

    /**
     * The positions (from 1) of each name in the statement.
     */
    private final Map<String, List<Integer>> indexesByName = new HashMap<>();

    public NamedParameterStatement(Connection connection, String query) throws SQLException {
        statement = connection.prepareStatement(parse(query));
    }

    private String parse(String query) {
        StringBuilder parsed = new StringBuilder(query.length());
        char quote = 0;
        // Positions count up across the whole query, one per occurrence, starting at 1 as JDBC
        // parameter indexes do.
        int index = 1;
        int i = 0;
        while (i < query.length()) {
            char c = query.charAt(i);
            if (quote != 0) {
                // Inside quotes every character is copied as it is, and the same quote character
                // ends the quoted text. A doubled quote therefore simply closes the text and opens
                // it again.
                if (c == quote) {
                    quote = 0;
                }
                parsed.append(c);
                i++;
            } else if (c == '\'' || c == '"') {
                quote = c;
                parsed.append(c);
                i++;
            } else if (c == ':' && i + 1 < query.length() && query.charAt(i + 1) == ':') {
                parsed.append("::");
                i += 2;
            } else if (c == ':' && i + 1 < query.length() && Character.isJavaIdentifierStart(query.charAt(i + 1))) {
                // The name starts at i + 1 and ends before the first character that cannot be part
                // of a Java identifier. Example: in a = :id AND b = :id::int both occurrences
                // become ?, id maps to positions 1 and 2, and the cast stays, giving a = ? AND b =
                // ?::int.
                int end = i + 2;
                while (end < query.length() && Character.isJavaIdentifierPart(query.charAt(end))) {
                    end++;
                }
                indexesByName.computeIfAbsent(query.substring(i + 1, end), name -> new ArrayList<>()).add(index++);
                parsed.append('?');
                i = end;
            } else {
                // A colon followed by neither a name nor a second colon is also copied unchanged
                // here.
                parsed.append(c);
                i++;
            }
        }
        return parsed.toString();
    }

    private List<Integer> getIndexes(String name) {
        List<Integer> indexes = indexesByName.get(name);
        if (indexes == null) {
            // Setting a name that the query never mentions fails at once instead of being ignored.
            throw new IllegalArgumentException("Parameter not found: " + name);
        }
        return indexes;
    }

    public void setInt(String name, int value) throws SQLException {
        // Every occurrence gets the same value, so one call covers a name used several times.
        for (int index : getIndexes(name)) {
            statement.setInt(index, value);
        }
    }

    public void clearParameters() throws SQLException {
        statement.clearParameters();
    }

    public void addBatch() throws SQLException {
        statement.addBatch();
    }

    public int[] executeBatch() throws SQLException {
        return statement.executeBatch();
    }

    public boolean execute() throws SQLException {
        return statement.execute();
    }

    public ResultSet executeQuery() throws SQLException {
        return statement.executeQuery();
    }

    @Override
    public void close() throws SQLException {
        statement.close();
    }

    @Override
    public String toString() {
        return statement.toString();
    }
}
