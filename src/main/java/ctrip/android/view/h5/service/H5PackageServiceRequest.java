/*
 * Request bean for service code "95100304", which sends a data version, build id and original data
 * version as protobuf fields. H5PackageServiceResponse sets the same service code.
 */
package ctrip.android.view.h5.service;

public class H5PackageServiceRequest extends ctrip.business.CtripBusinessBean {
	
	public H5PackageServiceRequest() {
		// The code is set in the constructor, so every instance carries it without any caller
		// step.
		realServiceCode = "95100304";
	}

	@ctrip.business.handle.protobuf.ProtoBufferField(label = ctrip.business.handle.protobuf.ProtoBufferField.Label.OPTIONAL, tag = 1, type = ctrip.business.handle.protobuf.ProtoBufferField.Datatype.INT32)
	public int dataVersion;

	@ctrip.business.handle.protobuf.ProtoBufferField(label = ctrip.business.handle.protobuf.ProtoBufferField.Label.OPTIONAL, tag = 2, type = ctrip.business.handle.protobuf.ProtoBufferField.Datatype.STRING)
	public String buildId;

	@ctrip.business.handle.protobuf.ProtoBufferField(label = ctrip.business.handle.protobuf.ProtoBufferField.Label.OPTIONAL, tag = 3, type = ctrip.business.handle.protobuf.ProtoBufferField.Datatype.INT32)
	public int originalDataVersion;
}
