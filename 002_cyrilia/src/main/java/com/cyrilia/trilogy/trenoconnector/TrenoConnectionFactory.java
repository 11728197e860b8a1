package com.cyrilia.trilogy.trenoconnector;

/**
 * A {@code TrenoConnectionFactory} must be defined as a {@code ServiceProvider}
 * for {@link TrenoConnectionFactory}, so that it is automatically detected by
 * {@link org.openide.util.Lookup} and used by {@link TrenoConnection#createConnection(com.cyrilia.trilogy.trenoconnector.TrenoConnectionParameters)}.
 * 
 * The last method to be called should be {@link TrenoConnectionFactory#createConnection(com.cyrilia.trilogy.trenoconnector.TrenoConnectionParameters)}.
 * If this method receives an invalid value for any connection parameter,
 * then an exception should be generated.
 */
public interface TrenoConnectionFactory {
    
    /**
     * Returns whether the given database URL is supported by this connection factory.
     *
     * @param url Url of the database connection.
     *
     * @return {@code true} if the given database URL is supported, {@code false}, otherwise.
     */
    boolean isUrlSupported(String url);
    
    /**
     * Creates a connection to the Treno database.
     *
     * @param trenoConnectionParameters Connection parameters.
     * 
     * @return Treno connection.
     */
    TrenoConnection createConnection(TrenoConnectionParameters trenoConnectionParameters);
    
}
