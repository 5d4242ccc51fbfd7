package ctrip.business.comm;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.CtripBusinessBean;
import ctrip.business.ServerExceptionDefine;
import ctrip.business.handle.protobuf.ProtoBufferCodec;
import ctrip.business.model.ClientIDRequest;
import ctrip.business.model.ClientIDResponse;
import ctrip.business.util.CommEncodingType;
import ctrip.business.util.CtripException;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

/**
 * Sends one business request over the socket and returns its response entity: the bean is encoded
 * (protocol-buffer fields, or its JSON body for the JSON encodings), framed (ProcoltolHandle), written
 * to the address SocketFactory picks, and the answer decoded into the response bean class.
 * Failures are retried once on the next address when the entity allows it.
 */
public class Executors {
    private static final String TAG = "CommExecutors";
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final long CLIENT_ID_RETRY_INTERVAL = 60 * 1000;
    private static long lastClientIDRequest = 0;

    /**
     * Without a valid (new-format) client id, asks the server for one (service 95000501) and saves it
     * through the config source. Tried at most once a minute.
     */
    public static void refreshClientIDIfNeed() {
        CommConfig.ICommConfigSource source = CommConfig.getInstance().getCommConfigSource();
        if (source == null || source.isCurrentNewClientID()) {
            return;
        }
        synchronized (Executors.class) {
            long now = System.currentTimeMillis();
            if (now - lastClientIDRequest < CLIENT_ID_RETRY_INTERVAL || source.isCurrentNewClientID()) {
                return;
            }
            lastClientIDRequest = now;
        }
        BusinessRequestEntity request = BusinessRequestEntity.getInstance();
        ClientIDRequest bean = new ClientIDRequest();
        bean.deviceID = source.getDeviceID();
        request.setRequestBean(bean);
        request.setProtocolBuffer(true);
        request.setToken("refreshClientID_" + now());
        BusinessResponseEntity response = doService(request, ClientIDResponse.class);
        if (BusinessResponseEntity.RESPONSE_SUCCES.equals(response.getResponseState())
                && response.getResponseBean() instanceof ClientIDResponse) {
            String clientID = ((ClientIDResponse) response.getResponseBean()).clientID;
            if (!StringUtil.emptyOrNull(clientID)) {
                source.saveClientID(clientID);
            }
        }
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    public static BusinessResponseEntity doService(BusinessRequestEntity requestEntity, Class<?> businessBeanClass) {
        Task task = new Task(requestEntity);
        long start = now();
        byte[] body;
        try {
            body = encodeBody(requestEntity);
        } catch (Exception e) {
            task.setFailType(TaskFailEnum.SERIALIZE_REQUEST_FAIL);
            task.setException(e);
            return failResponse(task, 90006);
        }
        task.setSerializationTime(now() - start);
        task.buildRequest(body);
        if (!task.isSuccess()) {
            return failResponse(task, 90006);
        }
        ArrayList<Object[]> addresses = SocketFactory.getInstance().getServerAddresses(task.getBusinessCode(),
                requestEntity.isShortConn());
        if (addresses.isEmpty()) {
            task.setFailType(TaskFailEnum.GET_IP_FAIL);
            return failResponse(task, 90001);
        }
        boolean repeated = false;
        int attempt = 0;
        while (true) {
            Object[] address = addresses.get(attempt % addresses.size());
            execute(task, (String) address[0], (Integer) address[1]);
            if (task.isCanceled()) {
                throw new CtripException(1, "Thread of token:" + task.getToken() + " has canceled");
            }
            if (task.isSuccess() && task.shouldRepeat() && !repeated) {
                repeated = true;
                task.resetResult();
                task.reBuildRequest();
                continue;
            }
            if (!task.isSuccess() && task.shouldRetry() && attempt < 1) {
                attempt++;
                task.setRetried(true);
                task.resetResult();
                continue;
            }
            break;
        }
        if (!task.isSuccess()) {
            return failResponse(task, failCode(task.getFailType()));
        }
        ResponseDataBean responseData = task.getResponseDataBean();
        if (responseData.head != null) {
            CookieManager.getInstance().saveCookie(responseData.head.cookie);
        }
        if (task.shouldAntiBot()) {
            CommConfig.ICommConfigSource source = CommConfig.getInstance().getCommConfigSource();
            if (source != null) {
                source.antiBot();
            }
        }
        BusinessResponseEntity responseEntity = BusinessResponseEntity.getInstance();
        if (responseData.getResponseCode() != ResponseHead.CODE_SUCCESS) {
            responseEntity.setResponseState(BusinessResponseEntity.RESPONSE_FAIL);
            responseEntity.setErrorCode(responseData.getErrorCode());
            responseEntity.setErrorInfo(StringUtil.emptyOrNull(responseData.getErrorInfo())
                    ? ServerExceptionDefine.getExceptionMsg(responseData.getErrorCode()) : responseData.getErrorInfo());
            return responseEntity;
        }
        long decodeStart = now();
        try {
            responseEntity.setResponseBean(decodeBody(requestEntity, responseData.getBody(), businessBeanClass));
        } catch (Exception e) {
            task.setFailType(TaskFailEnum.SERIALIZE_RESPONSE_FAIL);
            task.setException(e);
            return failResponse(task, 90006);
        }
        task.setDeserializationTime(now() - decodeStart);
        responseEntity.setResponseState(BusinessResponseEntity.RESPONSE_SUCCES);
        LogUtil.d(TAG, "service " + task.getBusinessCode() + " ok from " + task.getIpForLog() + ":" + task.getPortForLog()
                + " in " + (now() - start) + "ms");
        return responseEntity;
    }

    /** One attempt on one address; the outcome is recorded in the task. */
    private static void execute(Task task, String ip, int port) {
        BusinessRequestEntity entity = task.getRequestEntity();
        task.setIpForLog(ip);
        task.setPortForLog(port);
        task.setRequestCount(task.getRequestCount() + 1);
        boolean shortConn = entity.isShortConn();
        AbstractConnection conn = shortConn ? new ShortConnection(ip, port)
                : KeepAliveManager.getInstance().getConnectionPool().getConnection(ip, port);
        task.setConnection(conn);
        boolean reusable = false;
        try {
            long t = now();
            try {
                conn.connect(CONNECT_TIMEOUT);
            } catch (IOException e) {
                task.setFailType(TaskFailEnum.CONNECTION_FAIL);
                task.setException(e);
                return;
            }
            task.setConnectionTime(now() - t);
            t = now();
            try {
                conn.send(task.getRequestData());
            } catch (IOException e) {
                task.setFailType(TaskFailEnum.SEND_DATA_FAIL);
                task.setException(e);
                return;
            }
            task.setSendTime(now() - t);
            t = now();
            byte[] content;
            try {
                content = conn.receive(entity.getTimeoutInterval());
            } catch (SocketTimeoutException e) {
                task.setFailType(TaskFailEnum.RECEIVE_LENGTH_FAIL);
                task.setException(e);
                return;
            } catch (IOException e) {
                task.setFailType(TaskFailEnum.RECEIVE_BODY_FAIL);
                task.setException(e);
                return;
            }
            task.setReceiveTime(now() - t);
            task.setResponseData(content);
            task.setResponseLength(content.length);
            task.setResponseFromShortConn(shortConn);
            task.buildResponse();
            ResponseDataBean response = task.getResponseDataBean();
            if (response != null && response.head != null
                    && response.head.serialNumber != Long.parseLong(task.getSerialNumberString())) {
                task.setFailType(TaskFailEnum.BUILD_RESPONSE_DATA_FAIL);
                task.setException(new IOException("serial number mismatch"));
                return;
            }
            reusable = task.isSuccess();
        } finally {
            if (conn instanceof KeepAliveConnection) {
                KeepAliveManager.getInstance().getConnectionPool().returnConnection((KeepAliveConnection) conn,
                        reusable ? ConnectionStatus.normal : ConnectionStatus.remove);
            } else {
                conn.close();
            }
            task.setConnection(null);
        }
    }

    private static boolean isJson(CommEncodingType type) {
        return type == CommEncodingType.Json || type == CommEncodingType.JsonPB || type == CommEncodingType.PBJson
                || type == CommEncodingType.SotpJson;
    }

    static byte[] encodeBody(BusinessRequestEntity entity) {
        CtripBusinessBean bean = entity.getRequestBean();
        if (isJson(entity.getCommEncodingType())) {
            String json = StringUtil.emptyOrNull(bean.getJsonBody()) ? JSON.toJSONString(bean) : bean.getJsonBody();
            return json.getBytes(Charset.forName(CommConfig.getCharsetByRequestEntity(entity)));
        }
        return ProtoBufferCodec.encode(bean);
    }

    static CtripBusinessBean decodeBody(BusinessRequestEntity entity, byte[] body, Class<?> beanClass) {
        if (isJson(entity.getCommEncodingType()) || beanClass == CtripBusinessBean.class) {
            String json = new String(body, Charset.forName(CommConfig.getCharsetByRequestEntity(entity)));
            CtripBusinessBean bean;
            if (beanClass == CtripBusinessBean.class) {
                bean = new CtripBusinessBean();
            } else {
                bean = (CtripBusinessBean) JSON.parseObject(json, beanClass);
            }
            bean.setJsonBody(json);
            bean.setRealServiceCode(entity.getRequestBean().getRealServiceCode());
            return bean;
        }
        return (CtripBusinessBean) ProtoBufferCodec.decode(body, beanClass);
    }

    private static int failCode(TaskFailEnum type) {
        switch (type) {
            case GET_IP_FAIL:
            case GET_CONNECTION_FAIL:
            case CONNECTION_FAIL:
                return 90001;
            case SEND_DATA_FAIL:
                return 90002;
            case RECEIVE_LENGTH_FAIL:
            case RECEIVE_BODY_FAIL:
                return 90003;
            default:
                return 90006;
        }
    }

    private static BusinessResponseEntity failResponse(Task task, int errorCode) {
        LogUtil.d(TAG, "service " + task.getBusinessCode() + " failed " + task.getFailTypeCode() + " at "
                + task.getIpForLog() + ":" + task.getPortForLog() + (task.getException() == null ? "" : " " + task.getException()));
        BusinessResponseEntity response = BusinessResponseEntity.getInstance();
        response.setResponseState(BusinessResponseEntity.RESPONSE_FAIL);
        response.setErrorCode(errorCode);
        response.setErrorInfo(ServerExceptionDefine.getExceptionMsg(errorCode) + task.getFailTypeCode());
        return response;
    }
}
