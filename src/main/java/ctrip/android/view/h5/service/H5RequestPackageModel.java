/*
 * One entry of H5PackageServiceRequestV2.requestList, which sends a product name and two package
 * info ids as protobuf fields.
 */
package ctrip.android.view.h5.service;

import ctrip.business.CtripBusinessBean;
import ctrip.business.handle.protobuf.ProtoBufferField;

public class H5RequestPackageModel extends CtripBusinessBean
{
    /**
     * This id is an int here, while H5PackageModel keeps packageInfoID as a string.
     */
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, tag = 1, type = ProtoBufferField.Datatype.INT32)
    public int packageInfoID;

    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, tag = 2, type = ProtoBufferField.Datatype.STRING)
    public String productName;

    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, tag = 3, type = ProtoBufferField.Datatype.INT32)
    public int newestPackageInfoID;
}
