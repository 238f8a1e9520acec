/**
 * Order of use: open, createStatement with a query, then close.
 */
public interface Connection {
    void open() throws ConnectionException;
    void close() throws ConnectionException;
    Statement createStatement(String sql) throws ConnectionException;
}
