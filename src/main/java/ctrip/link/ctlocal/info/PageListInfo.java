package ctrip.link.ctlocal.info;

import java.io.Serializable;

/**
 * Element type of a list field; the screens read no member of it.
 */
public class PageListInfo implements Serializable {
}
