/**
 * Connection error carrying the engine state that was just entered when it was thrown, for tests
 * to compare.
 */
public class ConnectionTestException extends ConnectionException {
    private final StateEngine.State failState;

    public ConnectionTestException(StateEngine.State failState, String message) {
        super(message);
        this.failState = failState;
    }

    public StateEngine.State getFailState() {
        return failState;
    }

}
