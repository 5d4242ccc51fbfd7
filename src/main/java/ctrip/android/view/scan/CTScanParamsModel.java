/*
 * Options a caller sets before a scan: business code, image path, default card type, UI variant
 * and two display flags. CTScanner reads them to choose the scan activity and copies them into
 * intent extras, the card type as its int value and the UI as its constant name.
 */
package ctrip.android.view.scan;

/**
 * 调用参数
 *
 */
public class CTScanParamsModel {
    //业务码
    private String bizCode = "";
    private String imagePath;
    /**
     * Each constant pairs a lookup name with the int sent in the intent extra.
     */
    public enum CTScanCardType {
        IDCARD("idCard", 0),
        PASSPORT("passport", 1);

        private String name = "";
        private int value = 0;

        CTScanCardType(String _name, int _value) {
            this.name = _name;
            this.value = _value;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        /**
         * Exact, case-sensitive match on the lookup name; an unknown or null name falls back to
         * PASSPORT, so "idcard" returns PASSPORT.
         */
        public static CTScanCardType getShareTypeByName(String name) {
            for (CTScanCardType c : CTScanCardType.values()) {
                if (c.getName().equals(name)) {
                    return c;
                }
            }
            return PASSPORT;
        }
    }

    //默认证件类型
    private CTScanCardType defaultCardType = CTScanCardType.PASSPORT;

    //UI类型
    public enum CTScannerUI {
        DEFAULT("default", 0),
        PASSPORT_ONLY("passportOnly", 1),
        FOR_CRUISE("forCruise", 2); //for cruise

        private String name = "";
        private int value = 0;

        CTScannerUI(String _name, int _value) {
            this.name = _name;
            this.value = _value;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        /**
         * Matches getName() values such as "forCruise", not constant names; "FOR_CRUISE" falls
         * back to DEFAULT.
         */
        public static CTScannerUI getShareTypeByName(String name) {
            for (CTScannerUI c : CTScannerUI.values()) {
                if (c.getName().equals(name)) {
                    return c;
                }
            }
            return DEFAULT;
        }
    }

    public void setBizCode(String bizCode) {
        this.bizCode = bizCode;
    }

    /**
     * The value must not be null when the model reaches scanFromCamera, which calls getValue() on
     * it.
     */
    public void setDefaultCardType(CTScanCardType cardType) {
        this.defaultCardType = cardType;
    }

    public String getBizCode() {
        return bizCode;
    }

    public CTScanCardType getDefaultCardType() {
        return defaultCardType;
    }

    //使用的UI
    private CTScannerUI scannerUI = CTScannerUI.DEFAULT;

    public CTScannerUI getScannerUI() {
        return scannerUI;
    }

    public void setScannerUI(CTScannerUI ui) {
        this.scannerUI = ui;
    }

    //确认页是否只显示1张资料
    private boolean isShowSingleCard = false;

    public boolean isShowSingleCard() {
        return isShowSingleCard;
    }

    public void setIsShowSingleCard(boolean value) {
        isShowSingleCard = value;
    }


    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImagePath() {
        return imagePath;
    }

    //是否需要选择证件类型
    private boolean isNeedImgSelect = true;

    public boolean isNeedImgSelect() {
        return isNeedImgSelect;
    }

    public void setIsNeedImgSelect(boolean value) {
        isNeedImgSelect = value;
    }
}
