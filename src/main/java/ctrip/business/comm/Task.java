/*
 * Carries one business request through a single network exchange and its retries. The constructor
 * fixes the entity's encoding type, buildRequest encodes the payload through ProcoltolHandle and
 * keeps the raw bytes so reBuildRequest can encode them again, callers fill in the connection,
 * timing and response fields, and buildResponse parses the response bytes. failType holds the
 * outcome: each build step writes it on error, and isSuccess, shouldRetry and getFailTypeCode read
 * it. Before a retry, resetResult archives the failed attempt in taskTraceList and clears the
 * result fields.
 */
package ctrip.business.comm;

import ctrip.android.classverify.ClassLoadVerifyPatch;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.ThreadStateManager;
import ctrip.business.util.CommEncodingType;
import ctrip.foundation.util.EncodeUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;

public class Task {

	/**
	 * Result of the last successful encode; replaced each time buildRequest or reBuildRequest
	 * succeeds.
	 */
	private RequestDataBean requestDataBean;
	/**
	 * Gets one entry per resetResult call, in call order, each describing an attempt that was
	 * reset before a retry.
	 */
	private ArrayList<TaskExpTraceModel> taskTraceList = new ArrayList<TaskExpTraceModel>();
	private String startTime = "";
	private String endTime = "";
	private long connectionTime = 0;
	private long serializationTime = 0;
	private long serviceTime = 0;
	private long sendTime = 0;
	private long receiveTime = 0;
	private long deserializationTime = 0;
	private String ipForLog = "";
	private int portForLog = 0;
	private String businessCode = "";
	private String token = "";
	private BusinessRequestEntity requestEntity;
	/**
	 * Encoded bytes to send: the totelData of the last built RequestDataBean, or whatever copy or
	 * setRequestData stored here.
	 */
	private byte[] requestData = null;
	/**
	 * Raw input of buildRequest, kept so reBuildRequest can encode it again; null until
	 * buildRequest runs.
	 */
	private byte[] requestDataForRebuild = null;
	private int responseLength = 0;
	private byte[] responseData = null;
	private ResponseDataBean responseDataBean = null;
    private Exception exception = null;
	/**
	 * Connection in use for this task; cancel closes it or hands it back to the pool.
	 */
	private AbstractConnection connection = null;
	private boolean isResponseFromShortConn = false;
	/**
	 * Taken from the built RequestDataBean; setSerialNumber can overwrite it from text.
	 */
	private long serialNumber = 0;
	private boolean needRetryPort = false;
	private int requestCount = 0;
	/**
	 * Outcome of the current attempt; NO_FAIL counts as success in isSuccess and is restored by
	 * resetResult.
	 */
	private TaskFailEnum failType = TaskFailEnum.NO_FAIL;
	private boolean retried = false;
	private boolean isOverseaSpeedUp = false;
	
	/**
	 * Snapshot of one failed attempt as stored by resetResult, with the port already turned into a
	 * string.
	 */
	public static class TaskExpTraceModel {
		public String ipForLog = "";
		public String portForLog = "";
		public String failTypeCode = "";
		public Exception exception = null;

		public TaskExpTraceModel() {
			if (EncodeUtil.classVerify) {
				System.out.println(ClassLoadVerifyPatch.class);
			}
		}
	}
	
	/**
	 * The entity must be non-null and carry a request bean. The field is assigned before
	 * rebuildCommEncodingType because that method writes through this.requestEntity. The token
	 * stored here is what isCanceled checks.
	 */
	public Task(BusinessRequestEntity requestEntity) {
		this.requestEntity = requestEntity;
		rebuildCommEncodingType(requestEntity);
		this.businessCode = requestEntity.getRequestBean().getRealServiceCode();
		this.token = requestEntity.getToken();
		if (EncodeUtil.classVerify) {
			System.out.println(ClassLoadVerifyPatch.class);
		}
	}
	
	/**
	 * Keeps an encoding type already set on the entity. Otherwise it first sets the UTF-8 flag
	 * from the entity's charset, then picks Json, PB and UTF8 in that order and falls back to
	 * Normal. For example, charset "utf-8" with neither JSON nor protocol buffer set gives UTF8,
	 * while any other charset in that case gives Normal.
	 */
	private void rebuildCommEncodingType(BusinessRequestEntity requestEntity) {
		CommEncodingType initEncodingType = requestEntity.getCommEncodingType();
		if(initEncodingType != CommEncodingType.None){
			this.requestEntity.setCommEncodingType(initEncodingType);
		}else{
			if(CommConfig.getCharsetByRequestEntity(requestEntity).equalsIgnoreCase("UTF-8")){
				requestEntity.setUTF8Encoded(true);
			} else {
				requestEntity.setUTF8Encoded(false);
			}
			if(requestEntity.isJsonFormatEncode()) {
				this.requestEntity.setCommEncodingType(CommEncodingType.Json);
			} else if(requestEntity.isProtocolBuffer()) {
				this.requestEntity.setCommEncodingType(CommEncodingType.PB);
			} else if(requestEntity.isUTF8Encoded()) {
				this.requestEntity.setCommEncodingType(CommEncodingType.UTF8);
			} 
			if(this.requestEntity.getCommEncodingType() == CommEncodingType.None){
				this.requestEntity.setCommEncodingType(CommEncodingType.Normal);
			}
		}
	}
	
	/**
	 * The new task shares this entity and the same encoded byte array. It has no raw bytes for
	 * reBuildRequest, a zero serial number, NO_FAIL and an empty trace list. The entity already
	 * has an encoding type, so the constructor keeps it.
	 */
	public Task copy() {
		Task newTask = new Task(this.requestEntity);
		newTask.setRequestData(this.requestData);
		return newTask;
	}
	
	/**
	 * Looks up cancellation by token in ThreadStateManager rather than in this object, so cancel
	 * does not change its result.
	 */
	public boolean isCanceled() {
		return ThreadStateManager.isThreadStateCancel(this.token);
	}
	
	/**
	 * Synchronized so concurrent cancels act on the connection one at a time. A keep-alive
	 * connection goes back to the pool with remove status instead of being closed directly; any
	 * other connection is closed. Errors are only printed, and failType is left unchanged.
	 */
	public synchronized void cancel() {
		try {
			if(connection != null) {
				if(connection instanceof KeepAliveConnection) {
					ConnectionPool connectionPool = KeepAliveManager.getInstance().getConnectionPool();
					connectionPool.returnConnection((KeepAliveConnection)connection, ConnectionStatus.remove);
				}else {
					connection.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The raw bytes are stored first, so reBuildRequest can still try them. On failure this
	 * records BUILD_REQUEST_DATA_FAIL and the exception and leaves requestData, requestDataBean
	 * and serialNumber as they were.
	 */
	public void buildRequest(byte[] requestData) {
		try {
			this.requestDataForRebuild = requestData;
			RequestDataBean dataBean = ProcoltolHandle.buileRequest(requestData, this.requestEntity);
			this.requestDataBean = dataBean;
			this.requestData = dataBean.totelData;
			this.serialNumber = dataBean.serialNumber;
		} catch (Exception e) {
			this.setFailType(TaskFailEnum.BUILD_REQUEST_DATA_FAIL);
			this.exception =  e;
		}
	}
	
	/**
	 * Encodes the bytes saved by buildRequest again with the entity's current settings, replacing
	 * the bean, the encoded data and the serial number. Before any buildRequest call it passes
	 * null to the encoder.
	 */
	public void reBuildRequest() {
		try {
			RequestDataBean dataBean = ProcoltolHandle.buileRequest(this.requestDataForRebuild, this.requestEntity);
			this.requestDataBean = dataBean;
			this.requestData = dataBean.totelData;
			this.serialNumber = dataBean.serialNumber;
		} catch (Exception e) {
			this.setFailType(TaskFailEnum.BUILD_REQUEST_DATA_FAIL);
			this.exception =  e;
		}
	}
	
	/**
	 * Parses responseData only when no failure is recorded and the token is not canceled;
	 * otherwise responseDataBean stays as it was. A parse error becomes BUILD_RESPONSE_DATA_FAIL.
	 */
	public void buildResponse() {
		if(this.isSuccess() && !this.isCanceled()) {
			try {
				this.responseDataBean = ProcoltolHandle.buileResponse(getResponseData());
			} catch (Exception e) {
				this.setFailType(TaskFailEnum.BUILD_RESPONSE_DATA_FAIL);
				this.exception = e;
			}
		}
	}
	
	/**
	 * Call this between attempts. The trace entry must be taken before failType and exception are
	 * cleared, or it would record "(-200)" and no exception. Request data, serial number,
	 * connection, timings and requestCount are kept.
	 */
	public void resetResult() {
		TaskExpTraceModel expTrace = new TaskExpTraceModel();
		expTrace.failTypeCode = this.getFailTypeCode();
		expTrace.exception = this.getException();
		expTrace.ipForLog = this.getIpForLog();
		expTrace.portForLog = this.getPortString();
		taskTraceList.add(expTrace);
		this.failType = TaskFailEnum.NO_FAIL;
		this.exception = null;
		this.responseLength = 0;
		this.responseData = null;
		this.responseDataBean = null;
		this.isResponseFromShortConn = false;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public long getConnectionTime() {
		return connectionTime;
	}

	public void setConnectionTime(long connectionTime) {
		this.connectionTime = connectionTime;
	}

	public long getSerializationTime() {
		return serializationTime;
	}

	public void setSerializationTime(long serializationTime) {
		this.serializationTime = serializationTime;
	}

	public long getServiceTime() {
		return serviceTime;
	}

	public void setServiceTime(long serviceTime) {
		this.serviceTime = serviceTime;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public long getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(long receiveTime) {
		this.receiveTime = receiveTime;
	}

	public long getDeserializationTime() {
		return deserializationTime;
	}

	public void setDeserializationTime(long deserializationTime) {
		this.deserializationTime = deserializationTime;
	}
	
	public ArrayList<TaskExpTraceModel> getTaskTraceList() {
		return taskTraceList;
	}

	public String getIpForLog() {
		return ipForLog;
	}

	public void setIpForLog(String ipForLog) {
		this.ipForLog = ipForLog;
	}

	public String getPortString() {
		return String.valueOf(portForLog);
	}
	
	public int getPortForLog() {
		return portForLog;
	}

	public void setPortForLog(int portForLog) {
		this.portForLog = portForLog;
	}

	public String getBusinessCode() {
		return businessCode;
	}

	public void setBusinessCode(String businessCode) {
		this.businessCode = businessCode;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public BusinessRequestEntity getRequestEntity() {
		return requestEntity;
	}

	public void setRequestEntity(BusinessRequestEntity requestEntity) {
		this.requestEntity = requestEntity;
	}

	public byte[] getRequestData() {
		return requestData;
	}

	public void setRequestData(byte[] requestData) {
		this.requestData = requestData;
	}

	public int getResponseLength() {
		return responseLength;
	}

	public void setResponseLength(int length) {
		this.responseLength = length;
	}
	
	public byte[] getResponseData() {
		return responseData;
	}

	public void setResponseData(byte[] responseData) {
		this.responseData = responseData;
	}

	public RequestDataBean getRequestDataBean() {
		return requestDataBean;
	}

	public ResponseDataBean getResponseDataBean() {
		return responseDataBean;
	}
	
	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}
	
	public AbstractConnection getConnection() {
		return connection;
	}
	
	public void setConnection(AbstractConnection conn) {
		connection = conn;
	}

	public boolean isResponseFromShortConn() {
		return isResponseFromShortConn;
	}

	public void setResponseFromShortConn(boolean isResponseFromShortConn) {
		this.isResponseFromShortConn = isResponseFromShortConn;
	}

	public String getSerialNumberString() {
		return String.valueOf(serialNumber);
	}

	public void setSerialNumber(String serialNumber) {
		try {
			this.serialNumber = Long.parseLong(serialNumber);
		} catch (NumberFormatException e) {
			// keep the current serial number when the value is not a number
		}
	}

	public boolean isNeedRetryPort() {
		return needRetryPort;
	}

	public void setNeedRetryPort(boolean needRetryPort) {
		this.needRetryPort = needRetryPort;
	}

	public int getRequestCount() {
		return requestCount;
	}

	public void setRequestCount(int requestCount) {
		this.requestCount = requestCount;
	}

	public TaskFailEnum getFailType() {
		return failType;
	}

	public void setFailType(TaskFailEnum netFailType) {
		this.failType = netFailType;
	}

	public boolean isRetried() {
		return retried;
	}

	public void setRetried(boolean retried) {
		this.retried = retried;
	}

	public boolean isOverseaSpeedUp() {
		return isOverseaSpeedUp;
	}

	public void setIsOverseaSpeedUp(boolean isOverseaSpeedUp) {
		this.isOverseaSpeedUp = isOverseaSpeedUp;
	}

	public boolean isSuccess() {
		return (failType == TaskFailEnum.NO_FAIL);
	}
	
	/**
	 * No retry when the attempt succeeded, failed receiving the body, failed building the response
	 * or failed with SERIALIZE_RESPONSE_FAIL. Every other failure type defers to the entity's
	 * isNeedRetry flag.
	 */
	public boolean shouldRetry() {
		if (failType == TaskFailEnum.NO_FAIL || failType == TaskFailEnum.RECEIVE_BODY_FAIL || failType == TaskFailEnum.BUILD_RESPONSE_DATA_FAIL || failType == TaskFailEnum.SERIALIZE_RESPONSE_FAIL) {
			return false;
		}
		return this.requestEntity.isNeedRetry();
	}
	
	/**
	 * True only for a parsed response whose response code is 2; false while responseDataBean is
	 * null.
	 */
	public boolean shouldRepeat() {
		return getResponseDataBean() != null && this.getResponseDataBean().getResponseCode() == 2;
	}
	
	/**
	 * Requires a parsed response with response code 1 and error code 90005; false while
	 * responseDataBean is null.
	 */
	public boolean shouldAntiBot() {
		return getResponseDataBean() != null && this.getResponseDataBean().getResponseCode() == 1
			&& this.getResponseDataBean().getErrorCode() == 90005;
	}
	
	/**
	 * Maps each listed failure type to a three-digit code and wraps it, so CONNECTION_FAIL gives
	 * "(-203)" and NO_FAIL gives "(-200)". An enum value without a case keeps the empty string and
	 * is returned unwrapped.
	 */
	public String getFailTypeCode() {
		String failCode = "";
		
		switch(failType) {
		case NO_FAIL:
			failCode = "200";
			break;
		case GET_CONNECTION_FAIL:
			failCode = "201";
			break;
		case GET_IP_FAIL:
			failCode = "202";
			break;
		case CONNECTION_FAIL:
			failCode = "203";
			break;
		case SEND_DATA_FAIL:
			failCode = "204";
			break;
		case RECEIVE_LENGTH_FAIL:
			failCode = "205";
			break;
		case RECEIVE_BODY_FAIL:
			failCode = "206";
			break;
		case BUILD_REQUEST_DATA_FAIL:
			failCode = "207";
			break;
		case BUILD_RESPONSE_DATA_FAIL:
			failCode = "208";
			break;
		case SERIALIZE_REQUEST_FAIL:
			failCode = "209";
			break;
		case SERIALIZE_RESPONSE_FAIL:
			failCode = "210";
			break;
		case RESPONSE_REPEAT_FAIL:
			failCode = "211";
		}
		
		if (!StringUtil.emptyOrNull(failCode)) {
			failCode = "(-" + failCode +")";
		}
		
		return failCode;
	}
}
