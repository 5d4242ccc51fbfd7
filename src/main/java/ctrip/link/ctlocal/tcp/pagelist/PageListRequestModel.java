/*
 * Request message for the list page, sending client info and a search parameter under tags 1 and
 * 2, both REQUIRED.
 */
package ctrip.link.ctlocal.tcp.pagelist;

import ctrip.business.handle.protobuf.ProtoBufferField;
import ctrip.link.ctlocal.tcp.base.LocalToneRequestBean;
import ctrip.link.ctlocal.tcp.commonmodel.ClientInfo;
import ctrip.link.ctlocal.tcp.commonmodel.SearchParameter;

public class PageListRequestModel extends LocalToneRequestBean {
    @ProtoBufferField(label = ProtoBufferField.Label.REQUIRED, tag = 1, type = ProtoBufferField.Datatype.MESSAGE)
    public ClientInfo clientInfo = new ClientInfo();
    @ProtoBufferField(label = ProtoBufferField.Label.REQUIRED, tag = 2, type = ProtoBufferField.Datatype.MESSAGE)
    public SearchParameter searchParameter = new SearchParameter();

    public PageListRequestModel() {
        // Sets the inherited service code to this page's own value, distinct from the home and
        // detail requests.
        realServiceCode = "40080011";
    }
}
