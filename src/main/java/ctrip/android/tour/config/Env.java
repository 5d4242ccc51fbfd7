/*
 * Holds three environment-specific strings, one each for fat, uat and prd.
 */
package ctrip.android.tour.config;

public class Env {
    public String fat;
    public String uat;
    public String prd;

    public Env(String fat, String uat, String prd) {
        this.fat = fat;
        this.uat = uat;
        this.prd = prd;
    }
}
