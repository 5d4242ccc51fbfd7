/*
 * Request bean for service code 95000501, carrying one optional protobuf string, the device ID,
 * under tag 1.
 */
package ctrip.business.model;

import ctrip.android.classverify.ClassLoadVerifyPatch;
import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.protobuf.ProtoBufferField;
import ctrip.foundation.util.EncodeUtil;

public class ClientIDRequest extends CtripBusinessBean implements Cloneable {
	
	public ClientIDRequest() {
		realServiceCode = "95000501";
		if(EncodeUtil.classVerify){
			System.out.println(ClassLoadVerifyPatch.class);
		}
	}

	@ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, tag = 1, type = ProtoBufferField.Datatype.STRING)
	public String deviceID = "";	

	@Override
	public ClientIDRequest clone() {
		ClientIDRequest cloneObject = null;
		try {
			// Shallow copy of the bean.
			cloneObject = (ClientIDRequest) super.clone();
		} catch (Exception e) {

		}

		// Returns null if super.clone throws, because the exception is swallowed.
		return cloneObject;
	}
}
