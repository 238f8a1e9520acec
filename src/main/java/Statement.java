/**
 * Query that can be executed for a result set and then closed.
 */
public interface Statement {
    ResultSet execute() throws ConnectionException;
    void closeStatement() throws ConnectionException;
}
