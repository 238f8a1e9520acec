/**
 * Row cursor over query results: advance with next(), test with hasNext(), read columns by 1-based
 * index.
 */
public interface ResultSet {
    void next() throws ConnectionException;
    boolean hasNext() throws ConnectionException;
    int getInt(int index) throws ConnectionException;
    String getString(int index) throws ConnectionException;
    Object getObject(int index) throws ConnectionException;
}
