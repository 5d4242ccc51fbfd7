package ctrip.link.ctlocal.location;

/**
 * The address a coordinate resolves to; detailAddress is the line shown to the user.
 */
public class CTGeoAddress implements Cloneable {
    public String detailAddress = "";

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            CTGeoAddress copy = new CTGeoAddress();
            copy.detailAddress = detailAddress;
            return copy;
        }
    }

    @Override
    public String toString() {
        return "detailAddress:" + detailAddress;
    }
}
