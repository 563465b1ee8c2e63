/*
 * Holds one fixed integer constant named after the startup library.
 */
package app.startup;

public abstract class StartupResources {
  public static final int androidx_startup = 2131689538;
}
