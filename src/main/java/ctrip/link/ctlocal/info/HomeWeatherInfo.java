/*
 * Holds six text values as fields, each with its own getter and setter. Nothing is parsed or
 * checked, so every value comes back exactly as the setter stored it.
 */
package ctrip.link.ctlocal.info;

import java.io.Serializable;

public class HomeWeatherInfo implements Serializable {
    /**
     * Each field starts as an empty string, not null, so a getter called before its setter returns
     * "".
     */
    String DTem = "";//白天温度
    String NTem = "";//夜间温度
    String OneDDTem = "";//明日白天
    String OneDNTem = "";//明日夜间
    String WNo = "";
    String OneDNo = "";

    public String getDTem() {
        return DTem;
    }

    public void setDTem(String DTem) {
        this.DTem = DTem;
    }

    public String getNTem() {
        return NTem;
    }

    public void setNTem(String NTem) {
        this.NTem = NTem;
    }

    public String getOneDDTem() {
        return OneDDTem;
    }

    /**
     * Assigns without "this." because the parameter's case differs from the field's, so the names
     * do not clash.
     */
    public void setOneDDTem(String oneDDTem) {
        OneDDTem = oneDDTem;
    }

    public String getOneDNTem() {
        return OneDNTem;
    }

    public void setOneDNTem(String oneDNTem) {
        OneDNTem = oneDNTem;
    }

    public String getWNo() {
        return WNo;
    }

    public void setWNo(String WNo) {
        this.WNo = WNo;
    }

    public String getOneDNo() {
        return OneDNo;
    }

    public void setOneDNo(String oneDNo) {
        OneDNo = oneDNo;
    }
}
