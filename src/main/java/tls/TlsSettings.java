/*
 * Groups TLS configuration: an SSLContext, a socket factory, protocol names and a ClientAuth
 * level.
 */
package tls;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public interface TlsSettings {
    SSLSocketFactory getSocketFactory();

    ClientAuth getClientAuth();

    String[] getProtocols();

    SSLContext getSslContext();
}
