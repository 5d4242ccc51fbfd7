/*
 * Request bean for service code "95100307". It adds an app id, an environment code, a list of
 * per-package entries and a string metadata map to the fields of H5PackageServiceRequest.
 */
package ctrip.android.view.h5.service;

import java.util.ArrayList;
import java.util.HashMap;

public class H5PackageServiceRequestV2 extends ctrip.business.CtripBusinessBean {
	
	public H5PackageServiceRequestV2() {
		// This code differs from the "95100304" used by H5PackageServiceRequest and
		// H5PackageServiceResponse.
		realServiceCode = "95100307";
	}

	@ctrip.business.handle.protobuf.ProtoBufferField(label = ctrip.business.handle.protobuf.ProtoBufferField.Label.OPTIONAL, tag = 1, type = ctrip.business.handle.protobuf.ProtoBufferField.Datatype.STRING)
	public String appID;

	/**
	 * appID takes tag 1 here, so dataVersion, buildId and originalDataVersion sit at tags 2 to 4
	 * instead of 1 to 3 as in the first request bean. The two layouts are not interchangeable.
	 */
	@ctrip.business.handle.protobuf.ProtoBufferField(label = ctrip.business.handle.protobuf.ProtoBufferField.Label.OPTIONAL, tag = 2, type = ctrip.business.handle.protobuf.ProtoBufferField.Datatype.INT32)
	public int dataVersion;

	@ctrip.business.handle.protobuf.ProtoBufferField(label = ctrip.business.handle.protobuf.ProtoBufferField.Label.OPTIONAL, tag = 3, type = ctrip.business.handle.protobuf.ProtoBufferField.Datatype.STRING)
	public String buildId;

	@ctrip.business.handle.protobuf.ProtoBufferField(label = ctrip.business.handle.protobuf.ProtoBufferField.Label.OPTIONAL, tag = 4, type = ctrip.business.handle.protobuf.ProtoBufferField.Datatype.INT32)
	public int originalDataVersion;

	@ctrip.business.handle.protobuf.ProtoBufferField(label = ctrip.business.handle.protobuf.ProtoBufferField.Label.OPTIONAL, tag = 5, type = ctrip.business.handle.protobuf.ProtoBufferField.Datatype.STRING)
	public String envCode;

	/**
	 * Starts empty, so callers can add H5RequestPackageModel entries without a null check.
	 */
	@ctrip.business.handle.protobuf.ProtoBufferField(label = ctrip.business.handle.protobuf.ProtoBufferField.Label.REPEATED, tag = 6, type = ctrip.business.handle.protobuf.ProtoBufferField.Datatype.MESSAGE)
	public ArrayList<H5RequestPackageModel> requestList = new ArrayList<>();

	/**
	 * Unlike requestList, this map is null until a caller assigns one, even though it is tagged as
	 * a repeated message field.
	 */
	@ctrip.business.handle.protobuf.ProtoBufferField(label = ctrip.business.handle.protobuf.ProtoBufferField.Label.REPEATED, tag = 7, type = ctrip.business.handle.protobuf.ProtoBufferField.Datatype.MESSAGE)
	public HashMap<String, String> metaInfo;

}
