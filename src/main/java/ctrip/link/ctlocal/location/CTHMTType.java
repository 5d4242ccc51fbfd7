/*
 * Tags a region as none, Hong Kong, Macau or Taiwan, each carrying an English name, a Chinese
 * display label and an integer code from 0 to 3.
 */
package ctrip.link.ctlocal.location;

public enum CTHMTType {
    NONE("None","非港澳台",0), HONGKONG("HongKong","香港", 1), MACAU("Macau", "澳门",2), TAIWAN("TaiWan","台湾",3);

    CTHMTType(String name, String dis ,int value){
        this.name=name;
        this.dis=dis;
        this.value=value;
    }

    private String name;
    private String dis;
    private int value;

    public String getName() {
        return name;
    }

    /**
     * Setters change the single shared constant for every user in the process.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getDis() {
        return dis;
    }

    public void setDis(String dis) {
        this.dis = dis;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
