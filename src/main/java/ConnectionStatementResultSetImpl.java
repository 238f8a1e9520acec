/*
 * Simulates a tiny database holding only a users table, with one object serving as connection,
 * statement and result set at once. Each call moves the inherited state engine along a fixed path:
 * open, create statement, execute, read rows, close statement, close connection. A call made out
 * of order throws. A query of the form "get fields from users" is parsed into a column mapping,
 * and the getters use it to pick user fields from the current row.
 */
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConnectionStatementResultSetImpl extends StateEngine
        implements Connection, Statement, ResultSet {
    /**
     * Matches "get <fields> from <table>" in any letter case, with at least one space between
     * words and commas between field names; for "GET name, userid FROM Users" group 1 is "name,
     * userid" and group 2 is "Users".
     */
    private static final Pattern PATTERN =
            Pattern.compile("get +([a-z_0-9]+ *(?:, *[a-z_0-9]+)*) " +
                    "+from +([a-z_0-9]+)",Pattern.CASE_INSENSITIVE);
    /**
     * The order matters: a field's index here is the case number the getters switch on, from 0 for
     * userid to 3 for logincount.
     */
    private static final List<String> FIELDS = Arrays.asList(
            "userid", "name", "password", "logincount");
    private static final String TABLE_NAME = "users";

    /**
     * Slot i holds the position in FIELDS of the field named in column i + 1 of the query.
     */
    private int[] mapping = new int[0];
    /**
     * Rows served by the result set, read in the collection's own iteration order.
     */
    private final Collection<User> users;
    /**
     * Created lazily by getIterator, whose first call also opens the result set.
     */
    private Iterator<User> iterator = null;
    /**
     * The row that next() last moved to; the getters read from it and hasNext() clears it once
     * rows run out.
     */
    private User current = null;

    /**
     * failAt lists the states whose entry should throw a simulated lost connection; it is passed
     * straight to the state engine.
     */
    public ConnectionStatementResultSetImpl(Collection<User> users,
                                            State[] failAt) {
        super(failAt);
        this.users = users;
    }

    @Override
    public void open() throws ConnectionException {
        // Only legal from the starting state, so opening twice throws.
        changeState(State.CONN_UNDEF,State.CONN_OPEN);
    }

    @Override
    public void close() throws ConnectionException {
        // Allowed from any state after opening, so a connection can be closed after a failure
        // mid-query; closing before open or a second time throws.
        changeState(new State[]{State.CONN_OPEN, State.STMT_INIT, State.STMT_EXECUTED,
                State.STMT_CLOSED, State.RSET_OPEN, State.RSET_CLOSED},State.CONN_CLOSED);
    }

    @Override
    public Statement createStatement(String sql) throws ConnectionException {
        // The state moves to STMT_INIT before the query is parsed, so a bad query or table still
        // leaves the engine in STMT_INIT.
        changeState(State.CONN_OPEN, State.STMT_INIT);
        Matcher matcher = PATTERN.matcher(sql);
        if (matcher.matches()) {
            // groupCount() is 2 for this pattern, so this is the table name.
            String table = matcher.group(matcher.groupCount());
            if (!TABLE_NAME.equalsIgnoreCase(table)) {
                throw new ConnectionException("Table does not exist.");
            }
            initMapping(matcher.group(1));
        } else {
            throw new ConnectionException("Error parsing query.");
        }
        return this;
    }

    @Override
    public ResultSet execute() throws ConnectionException {
        // No rows are read here; the result set opens on the first next() or hasNext().
        changeState(State.STMT_INIT, State.STMT_EXECUTED);
        return this;
    }

    @Override
    public void closeStatement() throws ConnectionException {
        // Allowed from STMT_INIT onward, even before execute or with rows unread; a second close
        // throws because STMT_CLOSED is not listed.
        changeState(new State[]{State.STMT_INIT, State.STMT_EXECUTED,
                State.RSET_OPEN, State.RSET_CLOSED},State.STMT_CLOSED);
    }

    @Override
    public void next() throws ConnectionException {
        // STMT_EXECUTED is accepted so that next() may come first; getIterator then moves the
        // state to RSET_OPEN.
        checkState(new State[]{State.STMT_EXECUTED,State.RSET_OPEN});
        current = getIterator().next();
    }

    @Override
    public boolean hasNext() throws ConnectionException {
        // The iterator is fetched before the state check so a first hasNext() can open the result
        // set; after the last row the state becomes RSET_CLOSED, and a further hasNext() throws an
        // illegal state.
        boolean result = getIterator().hasNext();
        checkState(new State[]{State.RSET_OPEN});
        if (!result) {
            current = null;
            changeState(State.RSET_OPEN,State.RSET_CLOSED);
        }
        return result;
    }

    @Override
    public int getInt(int index) throws ConnectionException {
        this.checkState(RSET_OPEN_SET);
        int result = 0;
        // Only userid and logincount are numeric; the name and password columns throw instead.
        switch (getMappingFor(index)) {
            case 0: result = current.getUserId(); break;
            case 1:
            case 2: throw new ConnectionException("Cannot convert to int.");
            case 3: result = current.getLoginCount(); break;
            default: throw new ConnectionException("Index out of bounds.");
        }
        return result;
    }

    @Override
    public String getString(int index) throws ConnectionException {
        this.checkState(RSET_OPEN_SET);
        String result;
        // Every field converts, numbers through String.valueOf and the password by building a
        // String from its value.
        switch (getMappingFor(index)) {
            case 0: result = String.valueOf(current.getUserId()); break;
            case 1: result = current.getName(); break;
            case 2: result = new String(current.getPassWord()); break;
            case 3: result = String.valueOf(current.getLoginCount());break;
            default: throw new ConnectionException("Index out of bounds.");
        }
        return result;
    }

    @Override
    public Object getObject(int index) throws ConnectionException {
        this.checkState(RSET_OPEN_SET);
        Object result;
        // Returns each field as the user holds it, with the int fields boxed.
        switch (getMappingFor(index)) {
            case 0: result = current.getUserId(); break;
            case 1: result = current.getName(); break;
            case 2: result = current.getPassWord(); break;
            case 3: result = current.getLoginCount();break;
            default: throw new ConnectionException("Index out of bounds.");
        }
        return result;
    }

    // The first access to the result set opens it.
    private Iterator<User> getIterator() throws ConnectionException {
        if (iterator == null) {
            iterator = users.iterator();
            // Throws unless execute() has run; a scheduled RSET_OPEN failure fires here.
            changeState(State.STMT_EXECUTED,State.RSET_OPEN);
        }
        return iterator;
    }

    private void initMapping(String fields) throws ConnectionException {
        // Duplicate names are allowed and map the same field into several columns.
        String[] fieldArray = fields.split(",");
        mapping = new int[fieldArray.length];
        for (int i = 0; i < fieldArray.length; i++) {
            String field = fieldArray[i].trim().toLowerCase();
            if (FIELDS.contains(field)) {
                // For example, "get name, userid from users" sets mapping[0] = 1 and mapping[1] =
                // 0.
                mapping[i] = FIELDS.indexOf(field);
            } else {
                // The mapping stays partly filled when this throws, and createStatement passes the
                // error on to its caller.
                throw new ConnectionException("Field does not exist.");
            }
        }
    }

    private int getMappingFor(int index) {
        // Columns count from 1; an index that names no column gives -1, which the getters reject.
        return index >= 1 && index <= mapping.length ? mapping[index - 1] : -1;
    }

    @Override
    public String toString() {
        return "Current State: " + getState();
    }
}
