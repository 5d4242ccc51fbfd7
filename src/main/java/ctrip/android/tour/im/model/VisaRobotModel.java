package ctrip.android.tour.im.model;

public class VisaRobotModel {
    private String Answer;
    private String Aid;
    private String StdQuestion;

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

    public String getStdQuestion() {
        return StdQuestion;
    }

    public void setStdQuestion(String stdQuestion) {
        StdQuestion = stdQuestion;
    }
}
