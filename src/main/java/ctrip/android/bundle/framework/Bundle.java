/*
 * Contract for a bundle with an id, a location and a state, which can be updated from a stream and
 * fails with BundleException.
 */
package ctrip.android.bundle.framework;

import java.io.InputStream;

public interface Bundle {
	public long getBundleId() ;
	public String getLocation() ;
	public int getState() ;
	public void update(InputStream input) throws BundleException;
}
