/*
 * Runs a fixed set of test cases against a UserDao, wiring each run to a fresh simulated
 * connection that serves a given user list and fails on entering chosen states. A runner asks for
 * the test count, names, descriptions and results by zero-based index through the Testable
 * methods. A case passes in one of two ways. Either no failure is scheduled and the DAO returns
 * exactly the served users, or a failure is scheduled and the DAO reports the first one as a
 * DatabaseException. Either way, any connection must end up closed.
 */
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import nl.moj.model.Tester.Testable;

public class ConnectionTester implements Testable {
    /**
     * The three users served by every case except the first.
     */
    private static final Collection<User> ALL = Arrays.asList(
            createUser(1,"jippie","John Simple",1),
            createUser(2,"johnnie","Johnny Be Good",100),
            createUser(3,"sandra","Sandra Dee",2)
    );

    /**
     * Each failAt array lists states in lifecycle order, so its first entry is the first failure
     * the simulated connection throws, which is the one performTest compares.
     */
    private final ConnectionTestCase[] CASES = new ConnectionTestCase[]{
            new ConnectionTestCase("1 - No Users Case",
                    "The table of users is empty, so an empty collection should" +
                            " be returned (as per the DAO description).",
                    Collections.emptySet(), new StateEngine.State[0]),
            new ConnectionTestCase("2 - Good Case",
                    "The table of users is not empty and no error occurs," +
                            " so an collection of users should be returned.",
                    ALL, new StateEngine.State[0]),

            new ConnectionTestCase("3 - Init Connection Fails",
                    "The initialization statement for the connection fails. " +
                    "DataSource returns a null value as connection!\n" +
                    "Hint: naturally we want to know why you threw an exception.",
                    ALL, new StateEngine.State[]{StateEngine.State.CONN_INIT}),
            new ConnectionTestCase("4 - Open Connection Fails",
                    "The open connection statement fails.",
                    ALL, new StateEngine.State[]{StateEngine.State.CONN_OPEN}),
            new ConnectionTestCase("5 - Init Statement Fails",
                    "Cannot create a statement.",
                    ALL, new StateEngine.State[]{StateEngine.State.STMT_INIT}),
            new ConnectionTestCase("6 - Execute Statement Fails",
                    "Cannot execute the statement.",
                    ALL, new StateEngine.State[]{StateEngine.State.STMT_EXECUTED}),
            new ConnectionTestCase("7 - Reading ResultSet Fails (1)",
                    "Cannot read from the returned ResultSet.",
                    ALL, new StateEngine.State[]{StateEngine.State.RSET_OPEN}),
            new ConnectionTestCase("8 - Reading ResultSet Fails (2)",
                    "Cannot read all records from the returned ResultSet.",
                    ALL, new StateEngine.State[]{StateEngine.State.RSET_CLOSED}),
            new ConnectionTestCase("9 - Closing Statement Fails",
                    "Closing the statement fails.",
                    ALL, new StateEngine.State[]{StateEngine.State.STMT_CLOSED}),
            new ConnectionTestCase("10 - Closing Connection Fails",
                    "Closing the connection fails.",
                    ALL, new StateEngine.State[]{StateEngine.State.CONN_CLOSED}),

            new ConnectionTestCase("11 - Multiple Failures (1)",
                    "Open and close connection fail together.",
                    ALL, new StateEngine.State[]{StateEngine.State.CONN_OPEN, StateEngine.State.CONN_CLOSED}),
            new ConnectionTestCase("12 - Multiple Failures (2)",
                    "Create and close statement fail together.",
                    ALL, new StateEngine.State[]{StateEngine.State.STMT_INIT, StateEngine.State.STMT_CLOSED}),
            new ConnectionTestCase("13 - Multiple Failures (3)",
                    "Execute and close statement fail together.",
                    ALL, new StateEngine.State[]{StateEngine.State.STMT_EXECUTED, StateEngine.State.STMT_CLOSED}),
            new ConnectionTestCase("14 - Multiple Failures (4)",
                    "ResultSet cannot be read and close statement " +
                            "fail together.", ALL,
                    new StateEngine.State[]{StateEngine.State.RSET_OPEN, StateEngine.State.STMT_CLOSED}),
            new ConnectionTestCase("15 - Everything Fails",
                    "During reading of records, the connection is lost.",
                    ALL, new StateEngine.State[]{StateEngine.State.RSET_CLOSED, StateEngine.State.STMT_CLOSED,
                    StateEngine.State.CONN_CLOSED}),
    };

    public int getTestCount() {
        return CASES.length;
    }

    public String getTestName(int nr) {
        return CASES[nr].getName();
    }

    public String getTestDescription(int nr) {
        return CASES[nr].getDescription();
    }

    /**
     * nr is a zero-based index into CASES; an index outside it throws
     * ArrayIndexOutOfBoundsException.
     */
    public boolean performTest(int nr) throws Throwable {
        return CASES[nr].performTest();
    }

    private class ConnectionTestCase {

        private String name;

        private String description;

        /**
         * Rows the simulated connection serves, which the DAO's result must equal.
         */
        Collection<User> users;

        /**
         * States whose entry throws; an empty array means the run should succeed, and a first
         * entry of CONN_INIT means no connection is handed out.
         */
        StateEngine.State[] failAt;

        public ConnectionTestCase(String name, String desc,
                                  Collection<User> users, StateEngine.State[] failAt) {
            this.name = name;
            this.description = desc;
            this.users = users;
            this.failAt = failAt;
        }

        boolean performTest() {
            boolean testOk = false;
            DataSourceImpl dataSource = null;
            try {
                // A new DAO and data source per run, so no connection state carries over between
                // cases.
                UserDao dao = new UserDao();
                dataSource = new DataSourceImpl();
                dao.setDataSource(dataSource);
                Collection<User> result = dao.getAll();
                // Mutual containsAll compares the results as sets, ignoring order; if any failure
                // was scheduled, a normal return fails the case.
                testOk = failAt.length == 0 && result != null
                        && result.containsAll(users)
                        && users.containsAll(result);
            } catch (DatabaseException ex) {
                // The DAO is expected to wrap the failing ConnectionException as the cause.
                Throwable cause = ex.getCause();
                if (failAt.length > 0 && cause instanceof ConnectionTestException) {
                    // Only the first scheduled failure is compared: in case 11, open() throws at
                    // CONN_OPEN, so the cause must carry CONN_OPEN even though closing fails
                    // later.
                    testOk = failAt[0].equals(
                            ((ConnectionTestException) cause).getFailState());
                } else if (failAt.length > 0 && cause == null) {
                    // With no cause, only the CONN_INIT case can pass; there the connection is
                    // null and the DAO must throw with a non-empty message of its own.
                    testOk = failAt[0] == StateEngine.State.CONN_INIT
                            && ex.getMessage() != null
                                && !"".equals(ex.getMessage());
                }
            } catch (Throwable tr) {
                // Any other exception, including one not wrapped in a DatabaseException, fails the
                // case.
                return false;
            }
            // The connection must always be closed afterwards.
            if (dataSource.connection != null
                    && !dataSource.connection.getState().equals(StateEngine.State.CONN_CLOSED)) {
                // changeState sets the state before the failAt check throws, so a failed close in
                // cases 10, 11 and 15 still reads CONN_CLOSED here; in case 3 the connection is
                // null and this check is skipped.
                testOk = false;
            }
            return testOk;
        }

        public String getDescription() {
            return description;
        }

        public String getName() {
            return name;
        }

        private class DataSourceImpl implements DataSource {

            /**
             * Kept in a field so performTest can read the connection's final state.
             */
            ConnectionStatementResultSetImpl connection;

            DataSourceImpl() {
                // open() moves from CONN_UNDEF straight to CONN_OPEN, so CONN_INIT serves only
                // here, to hand the DAO a null connection.
                connection = failAt.length > 0 && failAt[0].equals(StateEngine.State.CONN_INIT)
                        ? null : new ConnectionStatementResultSetImpl(users, failAt);
            }

            public Connection getConnection() {
                return connection;
            }
        }
    }

    private static User createUser(int id, String pw, String name, int count) {
        User user = new User();
        user.setUserId(id);
        user.setPassWord(pw.toCharArray());
        user.setName(name);
        user.setLoginCount(count);
        return user;
    }
}
