/*
 * Runs each ConnectionTester case by number and fails, labelled with the case's name, when one
 * returns false.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ConnectionTesterTest {

    @Test
    public void everyCasePassesAsTheHostRunsIt() throws Throwable {
        ConnectionTester tester = new ConnectionTester();
        for (int nr = 0; nr < tester.getTestCount(); nr++) {
            assertTrue(tester.getTestName(nr), tester.performTest(nr));
        }
    }
}
