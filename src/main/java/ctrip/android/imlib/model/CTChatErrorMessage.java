/*
 * Message content carrying a single error text. content is the only value written to a Parcel and
 * read back through ParcelUtils, and CREATOR rebuilds instances through the public Parcel
 * constructor.
 */
package ctrip.android.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import ctrip.android.imlib.utils.ParcelUtils;

public class CTChatErrorMessage extends CTChatMessageContent{

    private static final String TAG = "CTChatErrorMessage";


    /**
     * 消息内容，文本消息具体内容
     */
    private String content;

    protected CTChatErrorMessage() {
    }

    protected CTChatErrorMessage(String content) {
        setContent(content);
    }

    /**
     * Builds through the no-arg constructor and then the setter, which gives the same result as
     * the protected string constructor.
     */
    public static CTChatErrorMessage obtain(String content) {

        CTChatErrorMessage model = new CTChatErrorMessage();

        model.setContent(content);

        return model;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, content);
    }

    /**
     * Must read values in the order writeToParcel writes them, which is currently the single
     * content string.
     */
    public CTChatErrorMessage(Parcel in){
        this.setContent(ParcelUtils.readFromParcel(in));
    }

    public static final Parcelable.Creator<CTChatErrorMessage> CREATOR = new Parcelable.Creator<CTChatErrorMessage>() {

        @Override
        public CTChatErrorMessage createFromParcel(Parcel source) {
            return new CTChatErrorMessage(source);
        }

        @Override
        public CTChatErrorMessage[] newArray(int size) {
            return new CTChatErrorMessage[size];
        }
    };

}
