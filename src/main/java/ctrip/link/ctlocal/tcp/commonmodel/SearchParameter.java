/*
 * Bundles the fields of a search request as a protobuf message. The defaults mean an unfilled
 * object still carries searchType 1, searchKey "1", sortType 0, no tag ids and an empty
 * PageSetting.
 */
package ctrip.link.ctlocal.tcp.commonmodel;

import ctrip.business.handle.protobuf.ProtoBufferField;
import ctrip.link.ctlocal.tcp.base.LocalToneBusinessBean;

import java.util.ArrayList;

/**
 * 查询条件
 */
public class SearchParameter extends LocalToneBusinessBean {

    @ProtoBufferField(label = ProtoBufferField.Label.REQUIRED, type = ProtoBufferField.Datatype.INT32, tag = 1)
    public int searchType = 1;

    @ProtoBufferField(label = ProtoBufferField.Label.REQUIRED, type = ProtoBufferField.Datatype.STRING, tag = 2)
    public String searchKey = "1";

    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.INT32, tag = 3)
    public int sortType = 0;

    /**
     * Holds repeated INT64 values as boxed Long; an empty list means the request carries no tag
     * ids.
     */
    @ProtoBufferField(label = ProtoBufferField.Label.REPEATED, type = ProtoBufferField.Datatype.INT64, tag = 4)
    public ArrayList<Long> tagIds = new ArrayList<>();

    @ProtoBufferField(label = ProtoBufferField.Label.OPTIONAL, type = ProtoBufferField.Datatype.MESSAGE, tag = 5)
    public PageSetting pageSetting = new PageSetting();
}
