package ctrip.business.comm;

/** A built request: its head, its body and the whole frame to write (totelData). */
public class RequestDataBean {
    public RequestHead head;
    public byte[] body;
    public byte[] totelData;
    public long serialNumber;
}
