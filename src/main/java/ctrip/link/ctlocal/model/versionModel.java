/*
 * Holds update details as public fields: five strings that start out empty, plus a boolean flag
 * that defaults to false.
 */
package ctrip.link.ctlocal.model;

public class versionModel {
    public String version = "";
    public String forceUpdateMaxVersion = "";
    public String description = "";
    public String displayImageUrl = "";
    public String updateUrl = "";
    public boolean force ;

}
