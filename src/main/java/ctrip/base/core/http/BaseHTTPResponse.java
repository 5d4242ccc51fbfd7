/*
 * Base for parsed responses; ResponseStatus carries the reply's acknowledgement.
 */
package ctrip.base.core.http;

public class BaseHTTPResponse {

  public ResponseStatus ResponseStatus;
}
