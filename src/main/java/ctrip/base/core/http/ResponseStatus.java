/*
 * When Ack is "Failure", SOAHTTPHelper reports the reply as failed.
 */
package ctrip.base.core.http;

public class ResponseStatus {

  public String Ack;
  public String Timestamp;
}
