package app.netbios;

/**
 * A connection that a name lookup may leave open to the host it asked; the LAN scan closes it
 * after each probed host.
 */
public interface SmbSession {
    void close();
}
