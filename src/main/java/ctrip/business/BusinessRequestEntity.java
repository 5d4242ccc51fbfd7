package ctrip.business;

import ctrip.android.classverify.ClassLoadVerifyPatch;
import ctrip.business.util.CommEncodingType;
import ctrip.foundation.util.EncodeUtil;

/**
 * Per-request options read by the send path. It is created only through getInstance, and each call
 * returns a fresh object holding the defaults below.
 */
@SuppressWarnings("unused")
public class BusinessRequestEntity {
	// /////// 基本信息
	// BUSINESS_ID
	private int businessID;
	// REQUEST_BEAN
	private CtripBusinessBean requestBean;
	// TOKEN
	private String token;
	/** 是否短连接 */
	private boolean isShortConn = false;
	/** 是否需要尝试重发 */
	private boolean needRetry = true;
	/** 是否需要加密 */
	private boolean needEncrypted = false;
	/** 是否以UTF8编码 */
	private boolean isUTF8Encoded = true;
	/** 是否以ProtocolBuffer编码 */
	private boolean isProtocolBuffer = false;
	/** 是否以JsonFormat编码 */
	private boolean isJsonFormat = false;
	/** 是否需要记录traceID */
	private boolean needLoggingTraceID = false;
	/** 向服务器发送的 traceID (String) */
	private String traceID = "";
	/** 读取超时间隔 */
	private int timeoutInterval = 30 * 1000;

	// 编码类型
	private CommEncodingType commEncodingType = CommEncodingType.None;
	/** 扩展接口 **/
	private boolean supportExtention = false;

	/** 通讯类型 **/
	public enum eCommEncodingType {
		;

		eCommEncodingType() {
			if (EncodeUtil.classVerify) {
				System.out.println(ClassLoadVerifyPatch.class);
			}
		}
	}

	/**
	 * Defaults: retry on and UTF-8 on; short connection, encryption, ProtocolBuffer, JSON and
	 * trace logging off; timeout 30 * 1000 = 30000 ms; encoding type None; empty trace ID.
	 */
	private BusinessRequestEntity() {
		if (EncodeUtil.classVerify) {
			System.out.println(ClassLoadVerifyPatch.class);
		}
	}

	public static BusinessRequestEntity getInstance() {
		BusinessRequestEntity request = new BusinessRequestEntity();
		return request;
	}

	/**
	 * @return the businessID
	 */
	public int getBusinessID() {
		return businessID;
	}

	/**
	 * @param businessID
	 *            the businessID to set
	 */
	public void setBusinessID(int businessID) {
		this.businessID = businessID;
	}

	/**
	 * The bean's real service code drives both dispatchers, so the bean must be set before the
	 * entity is executed.
	 */
	public void setRequestBean(CtripBusinessBean inputBean) {
		requestBean = inputBean;
	}

	public CtripBusinessBean getRequestBean() {
		return requestBean;
	}

	/**
	 * @return the token
	 */
	public String getToken() {
		return token;
	}

	/**
	 * @param token
	 *            the token to set
	 */
	public void setToken(String token) {
		// CtripBusiness.execCommand uses the token to check for cancellation before and after
		// dispatch, and marks it finished afterwards.
		this.token = token;
	}

	/**
	 * @return the isShortConn
	 */
	public boolean isShortConn() {
		return isShortConn;
	}

	/**
	 * @param isShortConn
	 *            the isShortConn to set
	 */
	public void setShortConn(boolean isShortConn) {
		this.isShortConn = isShortConn;
	}

	public boolean isNeedRetry() {
		return needRetry;
	}

	public void setNeedRetry(boolean needRetry) {
		this.needRetry = needRetry;
	}

	/**
	 * @return the needEncrypted
	 */
	public boolean isNeedEncrypted() {
		return needEncrypted;
	}

	/**
	 * @param needEncrypted
	 *            the needEncrypted to set
	 */
	public void setNeedEncrypted(boolean needEncrypted) {
		this.needEncrypted = needEncrypted;
	}

	/**
	 * @return the isUTF8Encoded
	 */
	public boolean isUTF8Encoded() {
		return isUTF8Encoded;
	}

	/**
	 * @param isUTF8Encoded
	 *            the isUTF8Encoded to set
	 */
	public void setUTF8Encoded(boolean isUTF8Encoded) {
		this.isUTF8Encoded = isUTF8Encoded;
	}

	/**
	 * @return the isProtocolBuffer
	 */
	public boolean isProtocolBuffer() {
		return isProtocolBuffer;
	}

	/**
	 * @param isProtocolBufferEncoded
	 *            the isProtocolBuffer to set
	 */
	public void setProtocolBuffer(boolean isProtocolBufferEncoded) {
		this.isProtocolBuffer = isProtocolBufferEncoded;
	}

	/**
	 * @return the isJsonFormatEncode
	 */
	public boolean isJsonFormatEncode() {
		return isJsonFormat;
	}

	/**
	 * @param isJsonFormatEncoded
	 *            the isJsonFormat to set
	 */
	public void setJsonFormat(boolean isJsonFormatEncoded) {
		this.isJsonFormat = isJsonFormatEncoded;
	}

	/**
	 * @return the needLoggingTraceID
	 */
	public boolean isNeedLoggingTraceID() {
		return needLoggingTraceID;
	}

	/**
	 * @param needLoggingTraceID
	 *            the needLoggingTraceID to set
	 */
	public void setNeedLoggingTraceID(boolean needLoggingTraceID) {
		this.needLoggingTraceID = needLoggingTraceID;
	}

	/**
	 * @return the traceID
	 */
	public String getTraceID() {
		return traceID;
	}

	/**
	 * @param traceID
	 *            the traceID to set
	 */
	public void setTraceID(String traceID) {
		this.traceID = traceID;
	}

	/**
	 * @return the timeoutInterval
	 */
	public int getTimeoutInterval() {
		return timeoutInterval;
	}

	/**
	 * @param readTimeoutInterval
	 *            the timeoutInterval to set
	 */
	public void setTimeoutInterval(int readTimeoutInterval) {
		// Zero or negative values are ignored, and the previous timeout stays in force (30000 ms
		// unless set earlier).
		if (readTimeoutInterval > 0) {
			timeoutInterval = readTimeoutInterval;
		}
	}

	/**
	 * PBJson, SotpJson and Json make CtripBusiness.execCommand send straight to the server and
	 * skip module routing.
	 */
	public void setCommEncodingType(CommEncodingType encodingType) {
		commEncodingType = encodingType;
	}

	public CommEncodingType getCommEncodingType() {
		return commEncodingType;
	}

	public boolean isSupportExtention() {
		return supportExtention;
	}

	public void setSupportExtention(boolean supportExtention) {
		this.supportExtention = supportExtention;
	}
}
