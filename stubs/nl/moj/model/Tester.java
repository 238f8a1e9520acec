/*
 * Stand-in for the outside host program that loads an assignment's test set through
 * Tester.Testable and runs it. It holds the interface and runs every test of the named class.
 */
package nl.moj.model;

public class Tester {

    public interface Testable {
        int getTestCount();
        String getTestName(int nr);
        String getTestDescription(int nr);
        boolean performTest(int nr) throws Throwable;
    }

    /**
     * args[0] is the test set's class name, for example ConnectionTester.
     */
    public static void main(String[] args) throws Exception {
        Testable testable = (Testable) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        int passed = 0;
        for (int nr = 0; nr < testable.getTestCount(); nr++) {
            String result = "FAILED";
            try {
                if (testable.performTest(nr)) {
                    result = "passed";
                    passed++;
                }
            } catch (Throwable tr) {
                result = "FAILED: " + tr;
            }
            System.out.println(testable.getTestName(nr));
            System.out.println("  " + testable.getTestDescription(nr));
            System.out.println("  " + result);
        }
        System.out.println(passed + " passed, " + (testable.getTestCount() - passed) + " failed");
    }
}
