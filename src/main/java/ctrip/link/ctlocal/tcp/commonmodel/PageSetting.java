/*
 * Protobuf paging message with a required page index and page size, both zero until set.
 */
package ctrip.link.ctlocal.tcp.commonmodel;

import ctrip.business.handle.protobuf.ProtoBufferField;
import ctrip.link.ctlocal.tcp.base.LocalToneBusinessBean;

public class PageSetting extends LocalToneBusinessBean {

    @ProtoBufferField(tag = 1, type = ProtoBufferField.Datatype.INT32, label = ProtoBufferField.Label.REQUIRED)
    public int pageIndex;
    @ProtoBufferField(tag = 2, type = ProtoBufferField.Datatype.INT32, label = ProtoBufferField.Label.REQUIRED)
    public int pageSize;
}
