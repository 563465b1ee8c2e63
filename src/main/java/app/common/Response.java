package app.common;

/**
 * What a server answered to a request built by RequestBuilder. Requests are sent without waiting
 * for an answer object, so RequestBuilder.getResponse gives null.
 */
public class Response {
}
