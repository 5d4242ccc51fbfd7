/*
 * Response bean for service code "95100304", holding a repeated list of H5PackageModel entries.
 */
package ctrip.android.view.h5.service;

import java.util.ArrayList;

public class H5PackageServiceResponse extends ctrip.business.CtripBusinessBean {
	
	public H5PackageServiceResponse() {
		realServiceCode = "95100304";
	}
	

	/**
	 * Starts empty, so code reading it sees an empty list rather than null when no entries are
	 * filled in.
	 */
	@ctrip.business.handle.protobuf.ProtoBufferField(label = ctrip.business.handle.protobuf.ProtoBufferField.Label.REPEATED, tag = 1, type = ctrip.business.handle.protobuf.ProtoBufferField.Datatype.MESSAGE)
	public ArrayList<H5PackageModel> hybridPackageModels = new ArrayList<H5PackageModel>();
}
