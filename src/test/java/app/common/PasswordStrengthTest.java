package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The strength the password fields of the encrypt and archive dialogs show while the user types.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordStrengthTest {

    @Test
    public void strengthGrowsWithLengthAndKindsOfCharacters() {
        assertEquals(PasswordStrength.WEAK, PasswordStrength.of("aB1!"));
        assertEquals(PasswordStrength.WEAK, PasswordStrength.of("password"));
        assertEquals(PasswordStrength.MEDIUM, PasswordStrength.of("abcD1234"));
        assertEquals(PasswordStrength.STRONG, PasswordStrength.of("abcD1234!"));
        assertEquals(PasswordStrength.VERY_STRONG, PasswordStrength.of("abcD1234!xyz"));
    }

    @Test
    public void levelsAreShownInDifferentColours() {
        assertNotEquals(PasswordStrength.WEAK.getColor(), PasswordStrength.VERY_STRONG.getColor());
        assertNotEquals(0, PasswordStrength.of("abcD1234").getColor());
    }
}
