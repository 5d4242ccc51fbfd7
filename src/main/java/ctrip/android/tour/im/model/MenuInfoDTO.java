package ctrip.android.tour.im.model;

import java.io.Serializable;
import java.util.List;

public class MenuInfoDTO implements Serializable {
    private int Type;
    private long Time;
    private String Title;
    private String Question;
    private String Answer;
    private String Aid;
    private long MenuID;
    private int MenuLevel;
    private int ArtificialFlag;
    private List<MenuInfoDTO> SubMenuList;
    private boolean YouFlag;
    private boolean JudgeVisaPeopleService;

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public long getTime() {
        return Time;
    }

    public void setTime(long time) {
        Time = time;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getQuestion() {
        return Question;
    }

    public void setQuestion(String question) {
        Question = question;
    }

    public String getAnswer() {
        return Answer;
    }

    public void setAnswer(String answer) {
        Answer = answer;
    }

    public String getAid() {
        return Aid;
    }

    public void setAid(String aid) {
        Aid = aid;
    }

    public long getMenuID() {
        return MenuID;
    }

    public void setMenuID(long menuID) {
        MenuID = menuID;
    }

    public int getMenuLevel() {
        return MenuLevel;
    }

    public void setMenuLevel(int menuLevel) {
        MenuLevel = menuLevel;
    }

    public int getArtificialFlag() {
        return ArtificialFlag;
    }

    public void setArtificialFlag(int artificialFlag) {
        ArtificialFlag = artificialFlag;
    }

    public List<MenuInfoDTO> getSubMenuList() {
        return SubMenuList;
    }

    public void setSubMenuList(List<MenuInfoDTO> subMenuList) {
        SubMenuList = subMenuList;
    }

    public boolean isYouFlag() {
        return YouFlag;
    }

    public void setYouFlag(boolean youFlag) {
        YouFlag = youFlag;
    }

    public boolean isJudgeVisaPeopleService() {
        return JudgeVisaPeopleService;
    }

    public void setJudgeVisaPeopleService(boolean judgeVisaPeopleService) {
        JudgeVisaPeopleService = judgeVisaPeopleService;
    }
}
