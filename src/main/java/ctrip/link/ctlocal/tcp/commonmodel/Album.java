/*
 * Protobuf album message with ProtoBufferField tags 1 to 4: a required id, name and type, plus a
 * repeated list of ProductInfo messages.
 */
package ctrip.link.ctlocal.tcp.commonmodel;

import ctrip.business.handle.protobuf.ProtoBufferField;
import ctrip.link.ctlocal.tcp.base.LocalToneBusinessBean;

import java.util.ArrayList;

public class Album extends LocalToneBusinessBean {

    @ProtoBufferField(tag = 1, type = ProtoBufferField.Datatype.INT64, label = ProtoBufferField.Label.REQUIRED)
    public long albumId;

    /**
     * Starts empty, not null, so a missing name reads as "".
     */
    @ProtoBufferField(tag = 2, type = ProtoBufferField.Datatype.STRING, label = ProtoBufferField.Label.REQUIRED)
    public String albumName = "";

    @ProtoBufferField(tag = 3, type = ProtoBufferField.Datatype.INT32, label = ProtoBufferField.Label.REQUIRED)
    public int type;

    /**
     * Starts as an empty list, and LocalToneBusinessBean.clone gives each copy its own list.
     */
    @ProtoBufferField(tag = 4, type = ProtoBufferField.Datatype.MESSAGE, label = ProtoBufferField.Label.REPEATED)
    public ArrayList<ProductInfo> products = new ArrayList<>();

    public long getAlbumId() {
        return albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns the live list, not a copy, so changes made by callers show in the album.
     */
    public ArrayList<ProductInfo> getProducts() {
        return products;
    }
}
