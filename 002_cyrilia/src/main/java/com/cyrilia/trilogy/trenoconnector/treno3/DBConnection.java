/*
 * Runs PostgreSQL work over JDBC, using a URL built from the stored host and database name and a
 * fresh DriverManager connection for each call. withNewConnection and withNewTransaction open a
 * connection, pass it to a caller callback and close it afterwards, turning checked SQLExceptions
 * into RuntimeExceptions. withQuery and withNamedParametersQuery prepare a statement on a given
 * connection, wrap it in an executor and close it once the callback returns. Callers bind values
 * through params before calling one of the executor's result methods. The SqlConsumer, SqlFunction
 * and SqlBiConsumer interfaces let these callbacks throw SQLException.
 */
package com.cyrilia.trilogy.trenoconnector.treno3;

import com.google.common.io.CharStreams;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * DBConnection handles all kinds of operations that require connection to the DB
 *
 */
public class DBConnection {
    /**
     * Set once by the constructor and read by getConnection on every call, so every connection
     * this object opens uses the same credentials and target.
     */
    protected final String dbHost,
            dbUsername,
            dbPassword,
            dbName;

    public DBConnection(String dbHost, String dbUsername, String dbPassword, String dbName) {
        this.dbHost = dbHost;
        this.dbUsername = dbUsername;
        this.dbPassword = dbPassword;
        this.dbName = dbName;
    }

    public String getHost() {
        return dbHost;
    }

    public String getUsername() {
        return dbUsername;
    }

    public String getPassword() {
        return dbPassword;
    }

    public String getDatabase() {
        return dbName;
    }

    public Connection getConnection() throws SQLException {
        String dbUrl = String.format("jdbc:postgresql://%s/%s", dbHost, dbName);
        return DriverManager.getConnection(dbUrl, dbUsername, dbPassword);
    }

    /**
     * Opens a new connection to DB with the given host, username, password and database and executes the given {@link SqlFunction}.
     * The connection and the sql function are in the same try/catch block.
     */
    public <T> T withNewConnection(SqlFunction<Connection, T> work) {
        // try-with-resources closes the connection whether work returns or throws. An SQLException
        // from opening, from work or from closing is rethrown wrapped in an unchecked
        // RuntimeException.
        try (final Connection connection = getConnection()) {
            return work.apply(connection);
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Same as the function variant, but for work that produces no result.
     */
    public void withNewConnection(SqlConsumer<Connection> work) {
        try (final Connection connection = getConnection()) {
            work.accept(connection);
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    public <T> T withNewTransaction(SqlFunction<Connection, T> work) {
        try (final Connection connection = getConnection()) {
            // Turning auto-commit off groups every statement run by work into one transaction,
            // which becomes visible only at the commit below.
            connection.setAutoCommit(false);
            try {
                final T result = work.apply(connection);
                connection.commit();
                return result;
            } catch (SQLException ex) {
                connection.rollback();
                throw ex;
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    public void withNewTransaction(SqlConsumer<Connection> work) {
        try (final Connection connection = getConnection()) {
            // Same transaction handling as the function variant: auto-commit off, commit after
            // work, rollback on SQLException.
            connection.setAutoCommit(false);
            try {
                work.accept(connection);
                connection.commit();
            } catch (SQLException ex) {
                connection.rollback();
                throw ex;
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Bound to a statement that withQuery owns and closes, so an instance must not be used after
     * that callback returns. Each result method executes the query again and closes its own
     * ResultSet.
     */
    public class PreparedStatementExecutor {
        private final PreparedStatement preparedStatement;

        public PreparedStatementExecutor(PreparedStatement preparedStatement) {
            this.preparedStatement = preparedStatement;
        }

        /**
         * Hands the statement to the handler to bind placeholder values. This must run before any
         * query method when the SQL has parameters.
         */
        public void params(SqlConsumer<PreparedStatement> preparedStatementHandler) throws SQLException {
            preparedStatementHandler.accept(preparedStatement);
        }

        /**
         * Maps only the first row and ignores the rest. Any SQLException from executing or mapping
         * is rethrown with the statement's text in the message.
         */
        public <T> T firstResult(SqlFunction<ResultSet, T> rowHandler) throws SQLException {
            try (ResultSet resultSet = preparedStatement.executeQuery()) {
                if (resultSet.next()) {
                    return rowHandler.apply(resultSet);
                }
            } catch (SQLException ex) {
                throw new SQLException("Error executing query:\n" + preparedStatement.toString(), ex);
            }
            // Reached only when the query returned no rows.
            throw new IllegalArgumentException("Record not found");
        }

        /**
         * Adds one element per row in cursor order, so an empty result gives an empty list rather
         * than an exception.
         */
        public <T> List<T> results(SqlFunction<ResultSet, T> rowHandler) throws SQLException {
            List<T> results = new ArrayList<>();
            try (ResultSet resultSet = preparedStatement.executeQuery()) {
                while (resultSet.next()) {
                    results.add(rowHandler.apply(resultSet));
                }
            } catch (SQLException ex) {
                throw new SQLException("Error executing query:\n" + preparedStatement.toString(), ex);
            }
            return results;
        }

        /**
         * The loop advances the cursor before each call, so the handler reads the current row and
         * must not call next itself.
         */
        public void withResults(SqlConsumer<ResultSet> rowHandler) throws SQLException {
            try (ResultSet resultSet = preparedStatement.executeQuery()) {
                while (resultSet.next()) {
                    rowHandler.accept(resultSet);
                }
            } catch (SQLException ex) {
                throw new SQLException("Error executing query:\n" + preparedStatement.toString(), ex);
            }
        }

        /**
         * The handler receives the ResultSet before its first row and must call next itself.
         */
        public void withResultSet(SqlConsumer<ResultSet> resultSetHandler) throws SQLException {
            try (ResultSet resultSet = preparedStatement.executeQuery()) {
                resultSetHandler.accept(resultSet);
            } catch (SQLException ex) {
                throw new SQLException("Error executing query:\n" + preparedStatement.toString(), ex);
            }
        }
    }

    public void withQuery(Connection conn, String query, SqlConsumer<PreparedStatementExecutor> c) throws SQLException {
        // The statement is closed as soon as the callback returns, so the executor and any
        // ResultSet from it must not escape the callback.
        try (final PreparedStatement preparedStatement = conn.prepareStatement(query)) {
            final PreparedStatementExecutor executor = new PreparedStatementExecutor(preparedStatement);
            c.accept(executor);
        }
    }

    public <T> T withQuery(Connection conn, String query, SqlFunction<PreparedStatementExecutor, T> c) throws SQLException {
        try (final PreparedStatement preparedStatement = conn.prepareStatement(query)) {
            final PreparedStatementExecutor executor = new PreparedStatementExecutor(preparedStatement);
            return c.apply(executor);
        }
    }

    public void withQuery(Connection conn, InputStream query, SqlConsumer<PreparedStatementExecutor> c) throws SQLException {
        try {
            // Reads the whole stream into one String with the platform default charset, because no
            // charset is given to the reader.
            final String queryAsString = CharStreams.toString(new InputStreamReader(query));
            withQuery(conn, queryAsString, c);
        } catch (IOException ex) {
            // Only read failures are wrapped here. SQLExceptions from the delegated call pass
            // through unchanged.
            throw new RuntimeException(ex);
        }
    }

    public <T> T withQuery(Connection conn, InputStream query, SqlFunction<PreparedStatementExecutor, T> c) throws SQLException {
        try {
            final String queryAsString = CharStreams.toString(new InputStreamReader(query));
            return withQuery(conn, queryAsString, c);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * No-op binder for queries without placeholders, used as the handler argument of firstResult,
     * results, withResults or stream.
     */
    public static SqlConsumer<PreparedStatement> emptyStatement() {
        return t -> {};
    }

    /**
     * Row mapper that reads column 1 as a String, for example the single column of a "select name
     * from ..." query.
     */
    public static SqlFunction<ResultSet, String> singleString() {
        return t -> t.getString(1);
    }

    /**
     * Prepares, binds, executes and maps the first row in one call. Unlike the executor methods,
     * SQLExceptions are not rewrapped with the query text.
     */
    public <T> T firstResult(Connection con,
                             String query,
                             SqlConsumer<PreparedStatement> preparedStatementHandler,
                             SqlFunction<ResultSet, T> rowHandler) throws SQLException {
        try (final PreparedStatement preparedStatement = con.prepareStatement(query)) {
            preparedStatementHandler.accept(preparedStatement);
            try (ResultSet resultSet = preparedStatement.executeQuery()) {
                if (resultSet.next()) {
                    return rowHandler.apply(resultSet);
                }
            }
        }
        // Reached only when the result set had no rows. The statement and result set are already
        // closed here.
        throw new IllegalArgumentException("Record not found");
    }

    /**
     * Gives one element per row in order, and an empty list when nothing matches.
     */
    public <T> List<T> results(Connection con,
                               String query,
                               SqlConsumer<PreparedStatement> preparedStatementHandler,
                               SqlFunction<ResultSet, T> rowHandler) throws SQLException {
        final List<T> results = new ArrayList<>();
        try (final PreparedStatement preparedStatement = con.prepareStatement(query)) {
            preparedStatementHandler.accept(preparedStatement);
            try (ResultSet resultSet = preparedStatement.executeQuery()) {
                while (resultSet.next()) {
                    results.add(rowHandler.apply(resultSet));
                }
            }
        }
        return results;
    }

    /**
     * Calls rowHandler once per row after advancing the cursor, and produces no result of its own.
     */
    public void withResults(Connection con,
                            String query,
                            SqlConsumer<PreparedStatement> preparedStatementHandler,
                            SqlConsumer<ResultSet> rowHandler) throws SQLException {
        try (final PreparedStatement preparedStatement = con.prepareStatement(query)) {
            preparedStatementHandler.accept(preparedStatement);
            try (ResultSet resultSet = preparedStatement.executeQuery()) {
                while (resultSet.next()) {
                    rowHandler.accept(resultSet);
                }
            }
        }
    }

    public <T> Stream<T> stream(Connection con,
                                String query,
                                SqlConsumer<PreparedStatement> preparedStatementHandler,
                                SqlFunction<ResultSet, T> rowHandler) throws SQLException {
        // The statement and result set stay open while the stream is consumed. They are closed
        // when the returned stream is closed, or when the connection is closed.
        final PreparedStatement preparedStatement = con.prepareStatement(query);
        // If binding or executing fails, the statement is closed before rethrowing. Once the
        // stream is returned, closing becomes the job of its close handler.
        try {
            preparedStatementHandler.accept(preparedStatement);
            final ResultSet resultSet = preparedStatement.executeQuery();
            // hasNext advances the cursor itself, so each next must follow exactly one hasNext.
            // The Spliterators adapter used below calls them in that order.
            final Iterator<T> it = new Iterator<T>() {
                @Override
                public boolean hasNext() {
                    try {
                        return resultSet.next();
                    } catch (SQLException e) {
                        throw new RuntimeException();
                    }
                }

                @Override
                public T next() {
                    try {
                        return rowHandler.apply(resultSet);
                    } catch (SQLException e) {
                        throw new RuntimeException();
                    }
                }
            };
            // A sequential, ordered stream of unknown size. Rows are pulled lazily from the open
            // cursor as the stream is consumed.
            return StreamSupport.stream(Spliterators.spliteratorUnknownSize(it, Spliterator.ORDERED), false)
                    .onClose(() -> {
                        try {
                            // The result set is closed before the statement that produced it.
                            resultSet.close();
                            preparedStatement.close();
                        } catch (SQLException e) {
                            throw new RuntimeException(e);
                        }
                    });
        } catch (SQLException | RuntimeException ex) {
            preparedStatement.close();
            throw ex;
        }
    }

    /**
     * Same result methods as PreparedStatementExecutor, but over a NamedParameterStatement, plus
     * batch and plain execution. The owning withNamedParametersQuery or withNamedParametersBatch
     * call closes the statement.
     */
    public class NamedParameterStatementExecutor {

        private final NamedParameterStatement preparedStatement;

        public NamedParameterStatementExecutor(NamedParameterStatement preparedStatement) {
            this.preparedStatement = preparedStatement;
        }

        public void params(SqlConsumer<NamedParameterStatement> preparedStatementHandler) throws SQLException {
            preparedStatementHandler.accept(preparedStatement);
        }

        /**
         * After the handler binds one item's values, addBatch queues them. clearParameters then
         * stops those values from carrying over to the next item.
         */
        public void batchParams(SqlConsumer<NamedParameterStatement> preparedStatementHandler) throws SQLException {
            preparedStatementHandler.accept(preparedStatement);
            preparedStatement.addBatch();
            preparedStatement.clearParameters();
        }

        /**
         * Runs every queued entry and returns whatever array the wrapped statement produces.
         */
        public int[] executeBatch() throws SQLException {
            return preparedStatement.executeBatch();
        }

        /**
         * For statements run for their effect, such as updates. The return value is passed on from
         * the wrapped statement.
         */
        public boolean execute() throws SQLException {
            return preparedStatement.execute();
        }

        public <T> T firstResult(SqlFunction<ResultSet, T> rowHandler) throws SQLException {
            try (ResultSet resultSet = preparedStatement.executeQuery()) {
                if (resultSet.next()) {
                    return rowHandler.apply(resultSet);
                }
            } catch (SQLException ex) {
                throw new SQLException("Error executing query:\n" + preparedStatement.toString(), ex);
            }
            throw new IllegalArgumentException("Record not found");
        }

        public <T> List<T> results(SqlFunction<ResultSet, T> rowHandler) throws SQLException {
            List<T> results = new ArrayList<>();
            try (ResultSet resultSet = preparedStatement.executeQuery()) {
                while (resultSet.next()) {
                    results.add(rowHandler.apply(resultSet));
                }
            } catch (SQLException ex) {
                throw new SQLException("Error executing query:\n" + preparedStatement.toString(), ex);
            }
            return results;
        }

        public void withResults(SqlConsumer<ResultSet> rowHandler) throws SQLException {
            try (ResultSet resultSet = preparedStatement.executeQuery()) {
                while (resultSet.next()) {
                    rowHandler.accept(resultSet);
                }
            } catch (SQLException ex) {
                throw new SQLException("Error executing query:\n" + preparedStatement.toString(), ex);
            }
        }

        public void withResultSet(SqlConsumer<ResultSet> resultSetHandler) throws SQLException {
            try (ResultSet resultSet = preparedStatement.executeQuery()) {
                resultSetHandler.accept(resultSet);
            } catch (SQLException ex) {
                throw new SQLException("Error executing query:\n" + preparedStatement.toString(), ex);
            }
        }
    }

    /**
     * Creates a NamedParameterStatement on the connection and closes it once the callback returns.
     */
    public void withNamedParametersQuery(Connection con, String query, SqlConsumer<NamedParameterStatementExecutor> c) throws SQLException {
        try (final NamedParameterStatement preparedStatement = new NamedParameterStatement(con, query)) {
            final NamedParameterStatementExecutor executor = new NamedParameterStatementExecutor(preparedStatement);
            c.accept(executor);
        }
    }

    /**
     * Same as the consumer variant, but returns the callback's result after the statement is
     * closed.
     */
    public <T> T withNamedParametersQuery(Connection con, String query, SqlFunction<NamedParameterStatementExecutor, T> c) throws SQLException {
        try (final NamedParameterStatement preparedStatement = new NamedParameterStatement(con, query)) {
            final NamedParameterStatementExecutor executor = new NamedParameterStatementExecutor(preparedStatement);
            return c.apply(executor);
        }
    }

    /**
     * Queues one batch entry per item in iteration order, then calls executeBatch once. With three
     * items that is three addBatch calls and a single execution, and the update counts are
     * discarded.
     */
    public <T> void withNamedParametersBatch(Connection con, String query, Iterable<T> items, SqlBiConsumer<NamedParameterStatement, T> c) throws SQLException {
        try (final NamedParameterStatement preparedStatement = new NamedParameterStatement(con, query)) {
            final NamedParameterStatementExecutor executor = new NamedParameterStatementExecutor(preparedStatement);
            for (T item : items) {
                // The lambda captures the current item, and t is the same shared statement each
                // time.
                executor.batchParams(t -> c.accept(t, item));
            }
            executor.executeBatch();
        }
    }

    public void withNamedParametersQuery(Connection con, InputStream query, SqlConsumer<NamedParameterStatementExecutor> c) throws SQLException {
        try {
            // The SQL text is read with the platform default charset, as in withQuery.
            final String queryAsString = CharStreams.toString(new InputStreamReader(query));
            withNamedParametersQuery(con, queryAsString, c);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    public <T> T withNamedParametersQuery(Connection con, InputStream query, SqlFunction<NamedParameterStatementExecutor, T> c) throws SQLException {
        try {
            // Read failures become RuntimeExceptions, and SQLExceptions from the delegated call
            // pass through.
            final String queryAsString = CharStreams.toString(new InputStreamReader(query));
            return withNamedParametersQuery(con, queryAsString, c);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    public <T> void withNamedParametersBatch(Connection con, InputStream query, Iterable<T> items, SqlBiConsumer<NamedParameterStatement, T> c) throws SQLException {
        try {
            // Reads the SQL, then delegates to the String overload so every item is batched on one
            // statement.
            final String queryAsString = CharStreams.toString(new InputStreamReader(query));
            withNamedParametersBatch(con, queryAsString, items, c);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Like java.util.function.Consumer, but the body may throw SQLException, so lambdas can call
     * JDBC methods without catching it.
     */
    @FunctionalInterface
    public interface SqlConsumer<T> {
        void accept(T t) throws SQLException;
    }

    /**
     * Function counterpart of SqlConsumer, used for row mappers and callbacks that return a value.
     */
    @FunctionalInterface
    public interface SqlFunction<T, R> {
        R apply(T t) throws SQLException;
    }

    /**
     * Two-argument form used by the batch methods, taking the shared statement and the current
     * item.
     */
    @FunctionalInterface
    public interface SqlBiConsumer<T, U> {
        void accept(T t, U u) throws SQLException;
    }
}
