package ctrip.android.tour.im.touradd;

/**
 * Business type codes. All are plain values, GS included.
 */
public class BizType {

	/**
     * 极速玩家标记
     */
    public static final int GS = 0x0001;

    /**
     * 普通type
     */
    public static final int NORMAL = 0;

    /**
     * 酒店升舱
     */
    public static final int FightHOTEL = 1001;

    /**
     * 酒店升舱（聊天）
     */
    public static final int FightHOTELCHAT = 2;

    /**
     * 跟团游
     */
    public static final int TOUR = 3;

    /**
     * 随心游
     */
    public static final int MAIKOL = 5;
    

    /**
     * 假日产品
     */
    public static final int HOLIDAY = 4;
    

    /**
     * 非领队酒店升舱
     */
    public static final int NoLeaderFightHOTEL = 1002;

    /**
     * 不要领队团队群
     */
    public static final int GROUPNORMAL = 1000;
    
    /**
     * Description:是否为极速玩家
     * @param bizType 业务类型
     * @return true代表是极速玩家
     */
    public static boolean isGSUser(int bizType) {
        // GS is a value of its own, not a bit: TOUR (3), MAIKOL (5) and FightHOTEL (1001) are odd
        // but are not GS.
        if (bizType == GS) {
            return true;
        }
        return false;
    }
}
