/*
 * Holds one user's id, name, password characters and login count, and compares users by value so
 * they can be matched in collections and tests.
 */
import java.util.Arrays;
import java.util.Objects;

/**
 * Two users are equal when all four values are, the password by its characters.
 */
public class User {
    private int userId;
    private char[] passWord;
    private String name;
    private int loginCount;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public char[] getPassWord() {
        return passWord;
    }

    public void setPassWord(char[] passWord) {
        this.passWord = passWord;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLoginCount() {
        return loginCount;
    }

    public void setLoginCount(int loginCount) {
        this.loginCount = loginCount;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false without a cast.
        if (!(o instanceof User)) {
            return false;
        }
        User other = (User) o;
        return userId == other.userId && loginCount == other.loginCount
                && Objects.equals(name, other.name) && Arrays.equals(passWord, other.passWord);
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode hashes the password by its content, matching Arrays.equals in equals,
        // and gives 0 for a null password.
        return 31 * Objects.hash(userId, name, loginCount) + Arrays.hashCode(passWord);
    }
}
