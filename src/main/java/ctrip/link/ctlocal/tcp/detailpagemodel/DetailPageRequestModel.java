/*
 * Request message for the detail page, sending client info, a search parameter, a product id and a
 * request option under tags 1 to 4, all marked REQUIRED for the protobuf serializer.
 */
package ctrip.link.ctlocal.tcp.detailpagemodel;

import ctrip.business.handle.protobuf.ProtoBufferField;
import ctrip.link.ctlocal.tcp.base.LocalToneRequestBean;
import ctrip.link.ctlocal.tcp.commonmodel.ClientInfo;
import ctrip.link.ctlocal.tcp.commonmodel.SearchParameter;

public class DetailPageRequestModel extends LocalToneRequestBean {
    @ProtoBufferField(label = ProtoBufferField.Label.REQUIRED, tag = 1, type = ProtoBufferField.Datatype.MESSAGE)
    public ClientInfo clientInfo = new ClientInfo();
    @ProtoBufferField(label = ProtoBufferField.Label.REQUIRED, tag = 2, type = ProtoBufferField.Datatype.MESSAGE)
    public SearchParameter searchParameter = new SearchParameter();
    @ProtoBufferField(label = ProtoBufferField.Label.REQUIRED, tag = 3, type = ProtoBufferField.Datatype.INT64)
    public long productId = -2;
    @ProtoBufferField(label = ProtoBufferField.Label.REQUIRED, tag = 4, type = ProtoBufferField.Datatype.INT32)
    public int requestOption = 0;

    public DetailPageRequestModel() {
        // Each new instance sets the inherited service code to this page's own value.
        realServiceCode = "40080012";
    }

}
