package ctrip.link.ctlocal.config;

/**
 * 类描述：env
 *
 */
public class Env {
    /**
     * 构造方法
     *
     * @param fat fat
     * @param uat uat
     * @param prd prd
     */
    public Env(String fat, String uat, String prd) {
        // Holds one URL per environment; constructor arguments are ordered fat, uat, prd.
        this.fat = fat;
        this.uat = uat;
        this.prd = prd;
    }

    /**
     * fat
     */
    public String fat;
    /**
     * uat
     */
    public String uat;
    /**
     * prd
     */
    public String prd;

}
