/*
 * Empty serializable base that model classes such as the local data holder extend.
 */
package ctrip.business.cheat.sh.model;

import java.io.Serializable;

public class BaseData implements Serializable {
	public BaseData() {

	}
}
