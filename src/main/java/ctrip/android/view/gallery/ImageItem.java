/*
 * Holds one image's name, small and large URLs, description and category, with conversion to and
 * from JSONObject and to and from an Android Parcel.
 */
package ctrip.android.view.gallery;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ImageItem implements Parcelable{

	public String name;
	public String smallUrl;
	public String largeUrl;
	public String description;
	public String category;
	
	public ImageItem(){
		
	}
	
	public ImageItem(JSONObject jsonObj){
		fromJson(jsonObj);
	}
	
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("name=").append(name).append("\n");
		sb.append("smallUrl=").append(smallUrl).append("\n");
		sb.append("largeUrl=").append(largeUrl).append("\n");
		sb.append("description=").append(description).append("\n");
		sb.append("category=").append(category).append("\n");
		return sb.toString();
	}
	
	public JSONObject toJSon(){
		JSONObject json = new JSONObject();
		try {
			json.put("name", name);
			json.put("smallUrl", smallUrl);
			json.put("largeUrl", largeUrl);
			json.put("description", description);
			json.put("category", category);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * optString turns missing keys into empty strings. Returns this so the call can be chained
	 * after construction.
	 */
	public ImageItem fromJson(JSONObject json){
		try {
			name = json.optString("name");
			smallUrl = json.optString("smallUrl");
			largeUrl = json.optString("largeUrl");
			description = json.optString("description");
			category = json.optString("category");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this;
	}
	
	public static final Parcelable.Creator<ImageItem> CREATOR = new Parcelable.Creator<ImageItem>(){

		@Override
		public ImageItem[] newArray(int size) {
			return new ImageItem[size];
		}

		// Fields are read in exactly the order writeToParcel writes them; changing either side
		// alone would shift every value.
		@Override
		public ImageItem createFromParcel(Parcel source) {
			ImageItem item = new ImageItem();
			item.name = source.readString();
			item.smallUrl = source.readString();
			item.largeUrl = source.readString();
			item.description = source.readString();
			item.category = source.readString();
			return item;
		}
		
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(smallUrl);
		dest.writeString(largeUrl);
		dest.writeString(description);
		dest.writeString(category);
	}
	
}
