/*
 * Loads every row of the users table into User objects: getAll opens the data source's connection,
 * runs one query, copies four columns per row, then closes the statement and the connection. Any
 * ConnectionException becomes a DatabaseException, with the first one raised kept as its cause.
 */
import java.util.ArrayList;
import java.util.Collection;

/**
 * Reads all users through the DataSource's connection, and always closes what it opened.
 */
public class UserDao {
    /**
     * Columns are read by position in this order: 1 id, 2 name, 3 password, 4 login count.
     */
    private static final String QUERY = "get userid, name, password, logincount from users";

    private DataSource dataSource;

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public Collection<User> getAll() throws DatabaseException {
        Connection connection = dataSource.getConnection();
        // With no connection nothing has been opened, so this fails before the try and there is
        // nothing to close.
        if (connection == null) {
            throw new DatabaseException("The data source has no connection.");
        }
        Collection<User> users = new ArrayList<User>();
        // The first failure is the cause; one while closing after it must not hide it.
        ConnectionException failure = null;
        // Stays null if createStatement is never reached, so the finally block skips closing a
        // statement that does not exist.
        Statement statement = null;
        try {
            connection.open();
            statement = connection.createStatement(QUERY);
            ResultSet resultSet = statement.execute();
            while (resultSet.hasNext()) {
                resultSet.next();
                User user = new User();
                user.setUserId(resultSet.getInt(1));
                user.setName(resultSet.getString(2));
                user.setPassWord(resultSet.getString(3).toCharArray());
                user.setLoginCount(resultSet.getInt(4));
                users.add(user);
            }
        } catch (ConnectionException ex) {
            failure = ex;
        } finally {
            if (statement != null) {
                try {
                    statement.closeStatement();
                } catch (ConnectionException ex) {
                    if (failure == null) {
                        failure = ex;
                    }
                }
            }
            try {
                connection.close();
            } catch (ConnectionException ex) {
                if (failure == null) {
                    failure = ex;
                }
            }
        }
        if (failure != null) {
            throw new DatabaseException("Reading the users failed.", failure);
        }
        return users;
    }
}
