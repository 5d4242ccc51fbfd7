/*
 * Builds a SenderResultModel for a request, runs an optional caller check on it, and hands the
 * request entities to the shared ThreadPool as a SenderTask. Callers first get a model from
 * createSenderResult or checkValueAndGetSenderResul, then pass it to senderService. The token made
 * at creation becomes the task's key in the pool, and the canSender flag set by checkValue decides
 * whether anything is submitted at all.
 */
package ctrip.sender;

import ctrip.business.BusinessRequestEntity;
import ctrip.business.controller.CtripConfig;
import ctrip.business.util.SenderCallBack;
import ctrip.business.util.SenderPrepareCall;
import ctrip.business.util.SenderTask;
import ctrip.business.util.ThreadPool;

/**
 * @Description: 网络请求基类
 * <ul>
 *      <li> 1、创建SenderResultModel模型，用于传输请求所需要的参数实体</li>
 *      <li> 2、校验SenderResultModel模型对象参数</li>
 *      <li> 3、在回调中处理模型中的数据</li>
 *      <li> 4、请求</li>
 * </ul>
 */
public abstract class Sender {

    /**
     * 创建SenderResultModel模型
     *
     * @param method 网络请求的MethodName
     * @param taskType 请求任务类型
     * @return 传输数据的模型
     */
    public static SenderResultModel createSenderResult(String method, int taskType) {
        SenderResultModel sr = new SenderResultModel();
        // The token joins the method name and the current time in milliseconds, so method
        // "GetUser" at time 12345 gives "GetUser_12345".
        String token = method + "_" + System.currentTimeMillis();
        sr.setToken(token);
        sr.setTaskType(taskType);
        return sr;
    }

    /**
     * 调用者需要实现CheckValueInterface接口
     */
    public interface CheckValueInterface {
        /**
         * 对SenderResultModel中参数的验证
         *
         * @param token
         * @param errorInfo
         * @return
         */
        public boolean checkValue(String token, StringBuilder errorInfo);
    }

    /**
     * 校验用户填写数据并返回状态Bean
     *
     * @param sr
     * @param checkValueInterface
     */
    protected static void checkValue(SenderResultModel sr, CheckValueInterface checkValueInterface) {
        StringBuilder errorInfo = new StringBuilder();
        boolean check = true;
        // A null checker leaves check true, so the model can be sent.
        if (checkValueInterface != null) {
            check = checkValueInterface.checkValue(sr.getToken(), errorInfo);
        }
        // Only the test environment copies the check result and message into the model; elsewhere
        // a failed check still allows sending and errorInfo is not set.
        if (CtripConfig.isTestEnv()) {
            // 调试环境提示信息
            sr.setErrorInfo(errorInfo.toString());
            sr.setCanSender(check);
        } else {
            // 用户环境始终可以发送
            sr.setCanSender(true);
        }

    }

    /**
     * 校验用户填写数据并返回状态Bean <br>
     * 此方法主要用户Sender类中方法的调用
     *
     * @param checkValueInterface
     * @param method 网络请求的MethodName
     * @param taskType 任务类型如 1
     * @return
     */
    private static SenderResultModel checkValueAndGetSenderResul(CheckValueInterface checkValueInterface, String method,
            int taskType) {
        SenderResultModel sr = createSenderResult(method, taskType);
        // The checker receives the token of this freshly created model, so creation has to come
        // first.
        checkValue(sr, checkValueInterface);
        return sr;
    }

    /**
     * 校验用户填写数据并返回状态Bean <br>
     * 此方法主要用户Sender类中方法的调用
     *
     * @param checkValueInterface
     * @param method 网络请求的MethodName
     * @return
     */
    protected static SenderResultModel checkValueAndGetSenderResul(CheckValueInterface checkValueInterface, String method) {
        // 如果没有传递taskType，默认为1
        return checkValueAndGetSenderResul(checkValueInterface, method, 1);
    }

    /**
     * 发送信息
     *
     * @param sr 传递数据的模型
     * @param senderCallBack 回调接口
     * @param requestEntity 请求实体
     */
    public static void senderService(SenderResultModel sr,SenderCallBack senderCallBack, BusinessRequestEntity... requestEntity) {
    	// Sends without a prepare step by passing null for it.
    	senderServiceWithPrepare(sr, null, senderCallBack, requestEntity);
    }
    
    private static void senderServiceWithPrepare(SenderResultModel sr,SenderPrepareCall prepareCall,SenderCallBack senderCallBack, BusinessRequestEntity... requestEntity){
    	
    	
        // A model whose canSender is false submits nothing here and calls no callback.
        if (sr.isCanSender()) {
        	SenderTask sanderTask = new SenderTask(sr.isLocation(), null, sr.getToken(),prepareCall, senderCallBack, requestEntity);
            sanderTask.setTaskType(sr.getTaskType());
            boolean isBlock = true;
            // The token is the key under which the pool runs the task; isBlock is always true on
            // this path.
            ThreadPool.getInstance().executeSenderTask(sr.getToken(), sanderTask, isBlock);
        }
    }
    
}
