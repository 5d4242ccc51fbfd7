package ctrip.android.tour.im.model;

import java.io.Serializable;

public class VtmImChatSessionSourceGetInfo implements Serializable {
    private int SourceType;
    private String Title;
    private String Content;
    private String Url;
    private String Time;
    private String DepartureName;
    private String DestinationName;
    private boolean SameCity;
    private boolean SameStar;

    public int getSourceType() {
        return SourceType;
    }

    public void setSourceType(int sourceType) {
        SourceType = sourceType;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }

    public String getDepartureName() {
        return DepartureName;
    }

    public void setDepartureName(String departureName) {
        DepartureName = departureName;
    }

    public String getDestinationName() {
        return DestinationName;
    }

    public void setDestinationName(String destinationName) {
        DestinationName = destinationName;
    }

    public boolean isSameCity() {
        return SameCity;
    }

    public void setSameCity(boolean sameCity) {
        SameCity = sameCity;
    }

    public boolean isSameStar() {
        return SameStar;
    }

    public void setSameStar(boolean sameStar) {
        SameStar = sameStar;
    }
}
