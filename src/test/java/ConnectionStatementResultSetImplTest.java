/*
 * Tests the combined connection, statement and result set over one stored user (7, Ann, pw, 3). It
 * covers column order, type and index errors, query parsing errors and a call made out of order,
 * each checked by its exact message.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;

public class ConnectionStatementResultSetImplTest {

    /**
     * Builds the object over that single user with an empty state array and opens it, so each test
     * starts from an opened connection.
     */
    private static ConnectionStatementResultSetImpl opened() throws ConnectionException {
        User user = new User();
        user.setUserId(7);
        user.setName("Ann");
        user.setPassWord("pw".toCharArray());
        user.setLoginCount(3);
        ConnectionStatementResultSetImpl connection = new ConnectionStatementResultSetImpl(
                Collections.singletonList(user), new StateEngine.State[0]);
        connection.open();
        return connection;
    }

    /**
     * Runs the query on a fresh connection and moves onto its one row, first asserting that a row
     * exists.
     */
    private static ResultSet firstRow(String query) throws ConnectionException {
        ResultSet resultSet = opened().createStatement(query).execute();
        assertTrue(resultSet.hasNext());
        resultSet.next();
        return resultSet;
    }

    private static void assertFails(String message, ThrowingRunnable call) {
        assertEquals(message, assertThrows(ConnectionException.class, call).getMessage());
    }

    @Test
    public void gettersReadTheColumnsInTheOrderTheQueryNamesThem() throws ConnectionException {
        // Indexes are 1-based and follow the query's field list, so index 3 here is userid, not
        // the table's own order.
        ResultSet resultSet = firstRow("get name, password, userid from users");
        assertEquals("Ann", resultSet.getString(1));
        assertEquals("pw", resultSet.getString(2));
        assertEquals(7, resultSet.getInt(3));
    }

    @Test
    public void gettersRejectATextColumnAsIntAndAnIndexThatNamesNoColumn() throws ConnectionException {
        ResultSet resultSet = firstRow("get name from users");
        assertFails("Cannot convert to int.", () -> resultSet.getInt(1));
        assertFails("Index out of bounds.", () -> resultSet.getString(2));
    }

    @Test
    public void createStatementRejectsBadQueries() {
        assertFails("Error parsing query.", () -> opened().createStatement("select name from users"));
        assertFails("Table does not exist.", () -> opened().createStatement("get name from people"));
        assertFails("Field does not exist.", () -> opened().createStatement("get age from users"));
    }

    @Test
    public void callsOutOfOrderAreRejected() throws ConnectionException {
        ConnectionStatementResultSetImpl connection = opened();
        // execute is called on the opened connection before any createStatement, and that call is
        // rejected.
        assertFails("Illegal state", () -> connection.execute());
    }
}
