/**
 * Supplies the connection a DAO uses; the test version may return null.
 */
public interface DataSource {
    Connection getConnection();
}
