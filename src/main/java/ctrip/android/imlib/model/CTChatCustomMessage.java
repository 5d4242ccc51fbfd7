/*
 * Message content holding one free-form string, passed across process boundaries through Parcel.
 * writeToParcel and the Parcel constructor both move that single value through ParcelUtils, and
 * CREATOR rebuilds instances with that constructor. Any field added later must be written and read
 * in the same order in both places.
 */
package ctrip.android.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import ctrip.android.imlib.utils.ParcelUtils;

/***
 * 自己自定义的消息类型
 */
public class CTChatCustomMessage extends CTChatMessageContent {
	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public CTChatCustomMessage(){
		
	}
	
	private CTChatCustomMessage(String content){
		this.content  = content;
	}
	
	/**
	 * Static factory that sets content through the private constructor.
	 */
	public static CTChatCustomMessage obtain(String content){
		return new CTChatCustomMessage(content);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	
	/**
	 * Reads back the one value written by writeToParcel.
	 */
	public CTChatCustomMessage(Parcel in){
		this.setContent(ParcelUtils.readFromParcel(in));
	}
	@Override
	 public void writeToParcel(Parcel dest, int flags) {
		ParcelUtils.writeToParcel(dest, content);
	}
	
	  public static final Parcelable.Creator<CTChatCustomMessage> CREATOR = new Parcelable.Creator<CTChatCustomMessage>() {

	        @Override
	        public CTChatCustomMessage createFromParcel(Parcel source) {
	        	return new CTChatCustomMessage(source);
	        }

	        @Override
	        public CTChatCustomMessage[] newArray(int size) {
	            return new CTChatCustomMessage[size];
	        }
	    };
}
