package app.common;

import android.content.Context;

import app.files2.StringIds;

/**
 * Strength of a password as the password fields show it: a label and the colour it is drawn in.
 * A password scores one point for each kind of character it uses (lower case, upper case, digits,
 * others) and one point each for reaching 8 and 12 characters; anything shorter than 6 characters
 * is weak. For example "abc123" is weak, "abcD1234" medium, "abcD1234!" strong and
 * "abcD1234!xyz" very strong.
 */
public enum PasswordStrength {
    WEAK(StringIds.weak, 0xFFE53935),
    MEDIUM(StringIds.medium, 0xFFFB8C00),
    STRONG(StringIds.strong, 0xFF7CB342),
    VERY_STRONG(StringIds.very_strong, 0xFF2E7D32);

    public int label;
    public int color;

    PasswordStrength(int label, int color) {
        this.label = label;
        this.color = color;
    }

    public static PasswordStrength of(String password) {
        if (password == null || password.length() < 6) {
            return WEAK;
        }
        boolean lower = false, upper = false, digit = false, other = false;
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            if (Character.isLowerCase(c)) {
                lower = true;
            } else if (Character.isUpperCase(c)) {
                upper = true;
            } else if (Character.isDigit(c)) {
                digit = true;
            } else {
                other = true;
            }
        }
        int score = (lower ? 1 : 0) + (upper ? 1 : 0) + (digit ? 1 : 0) + (other ? 1 : 0);
        if (password.length() >= 8) score++;
        if (password.length() >= 12) score++;
        if (score <= 2) return WEAK;
        if (score <= 4) return MEDIUM;
        if (score == 5) return STRONG;
        return VERY_STRONG;
    }

    public String getLabel(Context context) {
        return context.getString(label);
    }

    /**
     * An ARGB colour, for TextView.setTextColor.
     */
    public int getColor() {
        return color;
    }
}
