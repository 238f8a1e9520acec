/*
 * Tracks one lifecycle state for a simulated connection and enforces which transitions are legal.
 * Each changeState first checks that the current state is an allowed predecessor and then records
 * the new state. It then throws a simulated lost connection if the new state is listed in failAt.
 */
import java.util.Arrays;
import java.util.List;

public class StateEngine {
    public enum State {
        CONN_UNDEF, CONN_INIT, CONN_OPEN, STMT_INIT, STMT_EXECUTED,
        RSET_OPEN, RSET_CLOSED, STMT_CLOSED, CONN_CLOSED}

    static final State[] RSET_OPEN_SET = new State[]{State.RSET_OPEN};
    private State state = State.CONN_UNDEF;
    private final List<State> failAt;

    public StateEngine(State[] failAt) {
        this.failAt = Arrays.asList(failAt);
    }

    void changeState(State pre, State post) throws ConnectionException {
        changeState(new State[]{pre}, post);
    }

    // Entering a state listed in failAt simulates a lost connection.
    void changeState(State[] pre, State post) throws ConnectionException {
        checkState(pre);
        state = post;
        checkState(failAt,"Connection lost!",true);
    }

    void checkState(State[] pre) throws ConnectionException {
        checkState(Arrays.asList(pre),"Illegal state",false);
    }

    void checkState(List<State> pre, String message, boolean failIfContains) throws ConnectionException {
        // With failIfContains false this throws when the state is not listed, and with true when
        // it is; either way the exception records the current state.
        if (pre.contains(state) == failIfContains) {
            throw new ConnectionTestException(state, message);
        }
    }

    State getState() {
        return state;
    }
}
