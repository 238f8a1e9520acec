/**
 * Thrown by the DAO; its cause is the ConnectionException that fired first, if any.
 */
public class DatabaseException extends Exception {

    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }

}
