/*
 * Holds a numeric code with an optional string override and reads the override as a boolean, int,
 * long or string. When no override is set, each typed getter returns its fallback. The numeric and
 * boolean constructors store their value as its string form.
 */
package app.browser;

public class ConfigValue {
    private final int code;
    private String override;

    public ConfigValue(int code, String override) {
        this.code = code;
        this.override = override;
    }

    public ConfigValue(int code, int override) {
        this(code, String.valueOf(override));
    }

    public ConfigValue(int code, long override) {
        this(code, String.valueOf(override));
    }

    public ConfigValue(int code, boolean override) {
        this(code, String.valueOf(override));
    }

    /**
     * Boolean.parseBoolean is true only for "true" in any case, so an override such as "yes" or
     * "1" yields false, not the fallback.
     */
    public boolean getBoolean(boolean fallback) {
        return Boolean.parseBoolean(getString(String.valueOf(fallback)));
    }

    public int getCode() {
        return code;
    }

    /**
     * A non-numeric override falls back. For example, override "abc" with fallback 5 returns 5,
     * while override "12" returns 12.
     */
    public int getInt(int fallback) {
        try {
            return Integer.parseInt(getString(String.valueOf(fallback)));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public long getLong(long fallback) {
        try {
            return Long.parseLong(getString(String.valueOf(fallback)));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public String getString(String fallback) {
        return override != null ? override : fallback;
    }
}
