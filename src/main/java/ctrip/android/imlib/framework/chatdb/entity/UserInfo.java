package ctrip.android.imlib.framework.chatdb.entity;

/**
 * Chat database row of table USER_INFO (greenDAO entity).
 */
public class UserInfo {

    private Long id;
    private String userID;
    private String nickName;
    private String avatar;
    private int gender;
    private String age;
    private String home;
    private String lcoation;
    private String bizType;
    private int bizID;
    private int userType;
    private String extend;

    public UserInfo() {
    }

    public UserInfo(Long id, String userID, String nickName, String avatar, int gender, String age, String home, String lcoation, String bizType, int bizID, int userType, String extend) {
        this.id = id;
        this.userID = userID;
        this.nickName = nickName;
        this.avatar = avatar;
        this.gender = gender;
        this.age = age;
        this.home = home;
        this.lcoation = lcoation;
        this.bizType = bizType;
        this.bizID = bizID;
        this.userType = userType;
        this.extend = extend;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getHome() {
        return home;
    }

    public void setHome(String home) {
        this.home = home;
    }

    public String getLcoation() {
        return lcoation;
    }

    public void setLcoation(String lcoation) {
        this.lcoation = lcoation;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public int getBizID() {
        return bizID;
    }

    public void setBizID(int bizID) {
        this.bizID = bizID;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

}
