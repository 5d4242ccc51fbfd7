/*
 * Serializable holder for sensitive-word filter settings: a version string, a role list and a word
 * list. Each is kept as one raw string with no parsing or checks here, and unset fields stay null.
 */
package ctrip.android.tour.im.model;

import java.io.Serializable;

/**
 * 敏感词过滤对象
 */
public class MessageSensitiveWords implements Serializable {
    private String version;
    private String filterRoleList;
    private String sensitiveWordsList;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getFilterRoleList() {
        return filterRoleList;
    }

    public void setFilterRoleList(String filterRoleList) {
        this.filterRoleList = filterRoleList;
    }

    public String getSensitiveWordsList() {
        return sensitiveWordsList;
    }

    public void setSensitiveWordsList(String sensitiveWordsList) {
        this.sensitiveWordsList = sensitiveWordsList;
    }
}
