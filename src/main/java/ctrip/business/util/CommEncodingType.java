package ctrip.business.util;

/**
 * How a socket request body is encoded. None means "choose from the entity's flags" (see comm.Task).
 * Normal/UTF8/PB carry the annotated bean in the binary field encoding; Json, JsonPB, PBJson and
 * SotpJson carry the bean's JSON body.
 */
public enum CommEncodingType {
    None, Normal, UTF8, PB, Json, JsonPB, PBJson, SotpJson
}
