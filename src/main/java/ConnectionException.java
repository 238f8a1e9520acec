/**
 * Thrown by the connection, statement and result set when a call fails.
 */
public class ConnectionException extends Exception {

    public ConnectionException(String message) {
        super(message);
    }

}
