/*
 * The HTTP verbs a Request reports through getMethod.
 */
package request.onedrive;

public enum HttpMethod {
    GET,
    POST,
    PATCH,
    DELETE,
    PUT
}
