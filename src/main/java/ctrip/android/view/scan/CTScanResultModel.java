/*
 * Base result shared by the ID-card and passport results: image file paths, the raw OCR string and
 * the card type. The paths can be turned into Base64 strings on demand.
 */
package ctrip.android.view.scan;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ctrip.base.core.util.BitmapUtil;

import java.util.ArrayList;

/**
 *
 * Scan结果
 */
public class CTScanResultModel {
	public final static String LOCAL_FOLDER = "CardScan";
	public final static String LOCAL_IMAGE_NAME_ORIGINAL = "original.jpg";
	public final static String LOCAL_IMAGE_NAME_SCAN_AREA = "scan_area.jpg";
	//返回的bitmaps，可能会有多张(原图 + 正确识别的图）
	private ArrayList<String> bmpPathList;
	//返回o_ocr字符
	private String scanResultStr;

	/**
	 * Left null unless setCardType is called.
	 */
	private CTScanParamsModel.CTScanCardType cardType;
	public void setBmpPathList(ArrayList<String> list) {
		this.bmpPathList = list;
	}
	
	public void setScanResultStr(String str) {
		this.scanResultStr = str;
	}
	
	public ArrayList<String> getBmpPathList(){
		return this.bmpPathList;
	}
	
	public String getScanResultStr() {
		return this.scanResultStr;
	}

	public CTScanParamsModel.CTScanCardType getCardType() {
		return this.cardType;
	}

	public void setCardType(CTScanParamsModel.CTScanCardType type) {
		this.cardType = type;
	}

	/**
	 * Decodes each path in order and skips files that fail to decode. Returns null when the list
	 * is null or empty, and a possibly empty list otherwise; two paths with one unreadable file
	 * give one string.
	 */
	public ArrayList<String> getBase64ArrFromPath() {
		ArrayList<String> base64ImageArr = null;
		if (bmpPathList != null && bmpPathList.size() > 0) {
			base64ImageArr = new ArrayList<>();
			for(String file:bmpPathList ){
				Bitmap bitmap = BitmapFactory.decodeFile(file);
				if (bitmap != null) {
					String base64Image = BitmapUtil.bitmapToBase64(bitmap);
					base64ImageArr.add(base64Image);
				}
			}
		}

		return base64ImageArr;
	}
}
