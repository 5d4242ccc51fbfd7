/*
 * Response message for the detail page: one product, a list of product ids with a total count, the
 * ids before and after the current one, and extra key/value pairs.
 */
package ctrip.link.ctlocal.tcp.detailpagemodel;

import ctrip.business.handle.protobuf.ProtoBufferField;
import ctrip.link.ctlocal.tcp.base.LocalToneResponseBean;
import ctrip.link.ctlocal.tcp.commonmodel.KeyValueInfo;
import ctrip.link.ctlocal.tcp.commonmodel.ProductInfo;

import java.util.ArrayList;

public class DetailPageResponseModel extends LocalToneResponseBean {

    /**
     * The only OPTIONAL field here, yet it starts as an empty ProductInfo rather than null.
     */
    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, tag = 1, type = ProtoBufferField.Datatype.MESSAGE)
    public ProductInfo product = new ProductInfo();
    @ProtoBufferField(label = ProtoBufferField.Label.REPEATED, tag = 2, type = ProtoBufferField.Datatype.INT64)
    public ArrayList<Long> productIds = new ArrayList<>();
    @ProtoBufferField(label = ProtoBufferField.Label.REQUIRED, tag = 3, type = ProtoBufferField.Datatype.INT32)
    public int totalCount = 0;
    /**
     * Both neighbour ids default to 0 when no value is filled in.
     */
    @ProtoBufferField(label = ProtoBufferField.Label.REQUIRED, tag = 4, type = ProtoBufferField.Datatype.INT64)
    public long previousProductId = 0l;
    @ProtoBufferField(label = ProtoBufferField.Label.REQUIRED, tag = 5, type = ProtoBufferField.Datatype.INT64)
    public long nextProductId = 0l;
    @ProtoBufferField(label = ProtoBufferField.Label.REPEATED, tag = 6, type = ProtoBufferField.Datatype.MESSAGE)
    public ArrayList<KeyValueInfo> keyValueInfos = new ArrayList<>();

}
