/*
 * Checked exception for bundle operations. It can carry a nested cause, held in a transient field,
 * which getNestedException returns, or null when none was given.
 */
package ctrip.android.bundle.framework;

public class BundleException extends Exception {
	private transient Throwable throwable;  
	  
	public BundleException(String msg, Throwable nested) {  
	super(msg);  
	this.throwable = nested;  
	}  
	  
	public BundleException(String msg) {  
	super(msg);  
	this.throwable = null;  
	}  
	  
	public Throwable getNestedException() {  
	return throwable;  
	}  
}
