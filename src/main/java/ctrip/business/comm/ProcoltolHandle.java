package ctrip.business.comm;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicLong;

import ctrip.business.BusinessRequestEntity;
import ctrip.business.handle.protobuf.ProtoBufferCodec;
import ctrip.foundation.util.StringUtil;

/**
 * The socket frame format, used by the app and by the stand-in server alike.
 * <pre>
 * frame   = length(4, big-endian: bytes that follow) magic(2: 'C','T') headLength(4) head body
 * head    = RequestHead / ResponseHead in the protocol-buffer encoding (ProtoBufferCodec)
 * body    = the request/response bean, encoded as the head's encodingType says
 * </pre>
 */
public class ProcoltolHandle {
    public static final byte MAGIC_0 = 'C';
    public static final byte MAGIC_1 = 'T';
    /** Largest frame either side accepts. */
    public static final int MAX_FRAME = 16 * 1024 * 1024;

    private static final AtomicLong serial = new AtomicLong(System.currentTimeMillis() % 100000);

    /** Wraps an encoded request body into a frame with a fresh serial number and the app's identity. */
    public static RequestDataBean buileRequest(byte[] requestData, BusinessRequestEntity requestEntity) throws IOException {
        RequestHead head = new RequestHead();
        head.serviceCode = requestEntity.getRequestBean().getRealServiceCode();
        head.serialNumber = serial.incrementAndGet();
        head.encodingType = requestEntity.getCommEncodingType().ordinal();
        head.traceID = requestEntity.getTraceID();
        head.charset = CommConfig.getCharsetByRequestEntity(requestEntity);
        CommConfig.ICommConfigSource source = CommConfig.getInstance().getCommConfigSource();
        if (source != null) {
            head.clientID = nonNull(source.getClientID());
            head.systemCode = nonNull(source.getSystemCode());
            head.version = nonNull(source.getVersion());
            head.sourceID = nonNull(source.getSourceID());
            head.userID = nonNull(source.getUserID());
            head.loginTicket = nonNull(source.getLoginTikcet());
            head.language = nonNull(source.getLanguage());
            head.extSource = nonNull(source.getValidExtSourceStr());
            head.clientIDCreateByClient = nonNull(source.getClientIDCreateByClient());
            head.deviceID = nonNull(source.getDeviceID());
        }
        head.cookie = CookieManager.getInstance().getCookie();
        RequestDataBean bean = new RequestDataBean();
        bean.head = head;
        bean.body = requestData == null ? new byte[0] : requestData;
        bean.serialNumber = head.serialNumber;
        bean.totelData = frame(ProtoBufferCodec.encode(head), bean.body);
        return bean;
    }

    /** Reads a response frame's content (everything after the length). */
    public static ResponseDataBean buileResponse(byte[] responseData) throws IOException {
        byte[][] parts = split(responseData);
        ResponseDataBean bean = new ResponseDataBean();
        bean.head = ProtoBufferCodec.decode(parts[0], ResponseHead.class);
        bean.body = parts[1];
        return bean;
    }

    /** Server side: reads a request frame's content into head and body. */
    public static RequestDataBean parseRequest(byte[] content) throws IOException {
        byte[][] parts = split(content);
        RequestDataBean bean = new RequestDataBean();
        bean.head = ProtoBufferCodec.decode(parts[0], RequestHead.class);
        bean.body = parts[1];
        bean.serialNumber = bean.head.serialNumber;
        bean.totelData = content;
        return bean;
    }

    /** Server side: the whole response frame for a head and an encoded body. */
    public static byte[] buildResponseFrame(ResponseHead head, byte[] body) throws IOException {
        return frame(ProtoBufferCodec.encode(head), body == null ? new byte[0] : body);
    }

    /** Reads one frame from the stream and returns its content; EOFException at a clean end of stream. */
    public static byte[] readFrame(InputStream in) throws IOException {
        DataInputStream din = new DataInputStream(in);
        int length = din.readInt();
        if (length < 6 || length > MAX_FRAME) {
            throw new IOException("bad frame length " + length);
        }
        byte[] content = new byte[length];
        din.readFully(content);
        return content;
    }

    private static byte[] frame(byte[] head, byte[] body) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(10 + head.length + body.length);
        int length = 2 + 4 + head.length + body.length;
        writeInt(out, length);
        out.write(MAGIC_0);
        out.write(MAGIC_1);
        writeInt(out, head.length);
        out.write(head);
        out.write(body);
        return out.toByteArray();
    }

    private static byte[][] split(byte[] content) throws IOException {
        if (content == null || content.length < 6 || content[0] != MAGIC_0 || content[1] != MAGIC_1) {
            throw new IOException("not a frame");
        }
        int headLength = ((content[2] & 0xFF) << 24) | ((content[3] & 0xFF) << 16) | ((content[4] & 0xFF) << 8) | (content[5] & 0xFF);
        if (headLength < 0 || headLength > content.length - 6) {
            throw new EOFException("bad head length " + headLength);
        }
        byte[] head = new byte[headLength];
        System.arraycopy(content, 6, head, 0, headLength);
        byte[] body = new byte[content.length - 6 - headLength];
        System.arraycopy(content, 6 + headLength, body, 0, body.length);
        return new byte[][]{head, body};
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write((v >>> 24) & 0xFF);
        out.write((v >>> 16) & 0xFF);
        out.write((v >>> 8) & 0xFF);
        out.write(v & 0xFF);
    }

    private static String nonNull(String s) {
        return StringUtil.emptyOrNull(s) ? "" : s;
    }
}
