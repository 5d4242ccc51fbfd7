/*
 * Unchecked exception that carries an integer code along with the usual message and cause. The
 * code defaults to 0 and can be changed through its setter, so a catcher may read a different code
 * from the one passed at construction.
 */
package ctrip.business.util;

public class CtripException extends RuntimeException {

  private static final long serialVersionUID = 1L;
  private int exceptionCode = 0;

  public CtripException(int exceptionCode, String message, Throwable cause) {
    super(message, cause);
    this.exceptionCode = exceptionCode;
  }
  
  public CtripException(int exceptionCode, Throwable cause) {
    super(cause);
    this.exceptionCode = exceptionCode;
  }
  
  public CtripException(int exceptionCode, String message) {
    super(message);
    this.exceptionCode = exceptionCode;
  }
   
  public CtripException(int exceptionCode) {
    this.exceptionCode = exceptionCode;
  }
  
  public int getExceptionCode() {
    return exceptionCode;
  }
  
  public void setExceptionCode(int exceptionCode) {
    this.exceptionCode = exceptionCode;
  }  
  
}
