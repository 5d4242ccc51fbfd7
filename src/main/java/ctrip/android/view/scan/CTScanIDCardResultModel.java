/*
 * Adds ID-card fields to the shared scan result: the recognized number, a birthday, a second
 * number kept through setOriginalIDCardNo, and the file name for the number crop image.
 */
package ctrip.android.view.scan;

/**
 * 身份证识别结果
 *
 */
public class CTScanIDCardResultModel extends CTScanResultModel{
	//身份证
	public final static String LOCAL_IMAGE_NAME_IDCARD_NO = "idcard_no.jpg";
    
	//身份证号码
	private String idCardNo;
	//出生日期
	private String birthday;
    private  String  originalIDCardNo;
    
	public void setIdCardNo(String idCardNo) {
		this.idCardNo = idCardNo;
	}
	
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	
	public String getBirthday() {
		return birthday;
	}
	
	public String getIdCardNo() {
		return idCardNo;
	}
    /**
     * Writes only originalIDCardNo, despite the parameter name; idCardNo stays unchanged.
     */
    public void setOriginalIDCardNo(String idCardNo) {
        this.originalIDCardNo = idCardNo;
    }

    public String getOriginalIDCardNo() {
        return originalIDCardNo;
    }

}
