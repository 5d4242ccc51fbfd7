/*
 * Groups two enums: the country type of a located position, and the reason a locating request
 * failed, which listeners receive through onLocationFail.
 */
package ctrip.link.ctlocal.location;

public class CTLocation {
    public static enum CTLocationCountryType
    {
        CTLocationCountryTypeDomestic,
        CTLocationCountryTypeOversea,
        CTLocationCountryTypeUnknown,
    }

    public static enum CTLocationFailType
    {
        CTLocationFailTypeNotEnabled,
        CTLocationFailTypeCoordinate,
        CTLocationFailTypeTimeout,
        CTLocationFailTypeGeoAddress,
        CTLocationFailTypeCtripCity,
        CTLocationFailTypeKeyError,
    }
}
