/*
 * Coordinate systems a point can be expressed in, each with a name, a Chinese description and an
 * integer code. The setters change the shared enum constant for every user in the process.
 */
package ctrip.link.ctlocal.location;

public enum CTCoordinateType
{
    UNKNOWN("Unknown","未知",0),

    //国际 GPS  通用
    WGS84("WGS84","标准坐标系",1),

    //国测局坐标
    GCJ02("GCJ02","火星坐标系",2);

    private String name ;
    private String dis ;
    private int value ;

    private CTCoordinateType( String name , String dis , int value ){
        this.name = name ;
        this.dis = dis ;
        this.value = value ;
    }

    public String getName() {
        return this.name;
    }
    public void setName(String name){
        this.name = name;
    }

    public String getDis() {
        return this.dis;
    }
    public void setDis(String dis){
        this.dis = dis;
    }

    public int getValue() {
        return this.value;
    }
    public void setValue(int value){
        this.value = value;
    }
}
