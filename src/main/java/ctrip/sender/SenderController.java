/*
 * Routes the outcome of a request to the listener registered under its business code and to the
 * queue the ThreadPool keeps under the same code, then drops the listener so it is told only once.
 * One lazily created instance holds two maps: listeners by business code, and Sender objects by
 * class path, filled by putSender and read by getSender. A listener must be registered before its
 * result arrives; reciverSuccess or reciverError then looks it up, calls it, queues a
 * ResponseModel and unregisters it.
 */
package ctrip.sender;

import ctrip.business.BusinessResponseEntity;
import ctrip.business.util.ThreadPool;
import ctrip.business.viewmodel.ResponseModel;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * @ClassName: SenderController
 * @Description: 基类控制器
 */
public class SenderController {

    /** @Fields senderController : 实例对象 [基类控制器] */
    private static SenderController senderController;
    
    /**
     * Listeners keyed by business code; an entry lasts from registration until a result or an
     * unregister call removes it, and registering a code again replaces the earlier listener.
     */
    private HashMap<String, SenderResultListener> hashMap;
    
	/**
	 * Sender objects cached by class path; putSender is what adds to it.
	 */
	private HashMap<String,Sender> senderMap;
	
    //单例模式
    private SenderController()
    {
    	hashMap = new HashMap<String,SenderController.SenderResultListener>();
    	senderMap = new HashMap<String, Sender>();
    }
    
    public static SenderController getInstance() 
    { 
        if (senderController == null) 
        { 
        	senderController = new SenderController(); 
        }
        return senderController; 
    }
    
    /**
     * 业务注册
     * @param businessCode
     * @param resultListener
     */
    public void registerBusinessListener(String businessCode , SenderResultListener resultListener)
    {  
    	hashMap.put(businessCode, resultListener);
    }
    
    /**
     * 业务解注册
     * @param businessCode
     */
    public void unregisterBusinessListener(String businessCode)
    { 
    	if(hashMap.containsKey(businessCode))
    	hashMap.remove(businessCode);
    }
    
    /**
     * 收到返回数据
     * @param businessCode		通过businessCode获取响应数据事件监听类
     * @param businessResponseEntity		返回数据
     */
    public void reciverSuccess(String businessCode,BusinessResponseEntity businessResponseEntity)
    {
         //处理业务完毕以后，通知业务事件监听类，
         //通知业务开始具体处理
    	
    	if(senderController != null && hashMap.containsKey(businessCode))
    	{
    		// A code registered with a null listener skips the callback but still queues the
    		// result and is removed.
    		if(hashMap.get(businessCode) != null)
    			hashMap.get(businessCode).senderSuccess(businessResponseEntity);
    		// The queue comes from the ThreadPool's map of running names under the same code; when
    		// none is found only the listener is told.
    		ArrayBlockingQueue<ResponseModel> arrayBlockingQueue = ThreadPool.getInstance().getNowExeNames().get(businessCode);
    		if(arrayBlockingQueue != null)
    		{
    			ResponseModel responseModel = new ResponseModel();
    			responseModel.setSuccess(true);
    			if (!StringUtil.emptyOrNull(businessResponseEntity.getAddInfo()))
    			{
    				responseModel.setAddInfo(businessResponseEntity.getAddInfo());
    			}
    			try 
    			{
					// put waits until the queue has room; if the thread is interrupted the result
					// is logged and never queued.
					arrayBlockingQueue.put(responseModel);
				} catch (InterruptedException e) 
				{
					LogUtil.d("Exception", e);
				}
    		}
    		// After removal a second result for the same code finds no entry and is only logged.
    		senderController.unregisterBusinessListener(businessCode);
    	}else
    	{
    		LogUtil.e("Can't Find businessCode");
    	}
    }
    
    /**
     * 收到错误信息
     * @param businessCode		通过businessCode获取响应数据事件监听类
     * @param businessResponseEntity		返回数据
     */
    public void reciverError(String businessCode,BusinessResponseEntity businessResponseEntity)
    { 
         //处理业务完毕以后，通知业务事件监听类，
         //通知业务开始具体处理
    	if(senderController != null && hashMap.containsKey(businessCode))
    	{
    		if(hashMap.get(businessCode) != null)
    			hashMap.get(businessCode).senderFail(businessResponseEntity.getErrorInfo());
    		// Failures are queued the same way as successes, with success false and the entity's
    		// errorInfo.
    		ArrayBlockingQueue<ResponseModel> arrayBlockingQueue = ThreadPool.getInstance().getNowExeNames().get(businessCode);
    		if(arrayBlockingQueue != null)
    		{
    			ResponseModel responseModel = new ResponseModel();
    			responseModel.setSuccess(false);
    			responseModel.setErrorInfo(businessResponseEntity.getErrorInfo());
    			try 
    			{
					arrayBlockingQueue.put(responseModel);
				} catch (InterruptedException e) 
				{
					LogUtil.d("Exception", e);
				}
    		}
    		senderController.unregisterBusinessListener(businessCode);
    	}else
    	{
    		LogUtil.e("Can't Find businessCode");
    	}
    }

    /*
     * Layer监听回调
     */
    public interface SenderResultListener
    {
        // 唤醒页面进行刷新
        public void excutePage();
        
        public void senderSuccess(BusinessResponseEntity businessResponseEntity);

        public void senderFail(String errorInfo);
    } 
    
    /**
     * A cached Sender is returned as is; otherwise a new instance is built by reflection from the
     * class path and returned without being cached, so each such call makes a fresh object until
     * putSender stores one. A missing, inaccessible or non-instantiable class is logged and gives
     * null.
     */
    public Sender getSender(String classPath)
    {
    	if(senderMap.containsKey(classPath))
    	{
    		return senderMap.get(classPath);
    	}else
    	{
    		try 
    		{
				Sender sender = (Sender)Class.forName(classPath).newInstance();
				return sender;
			} catch (IllegalAccessException e) 
			{
				LogUtil.d("Exception", e);
			} catch (InstantiationException e) 
			{
				LogUtil.d("Exception", e);
			} catch (ClassNotFoundException e) 
			{
				LogUtil.d("Exception", e);
			}
    	}
		return null;
    }
    
    public void putSender(String classPath,Sender sender)
    {
    	// The first Sender stored for a class path is kept; later puts for the same path are
    	// ignored.
    	if(!senderMap.containsKey(classPath))
    	{
    		senderMap.put(classPath, sender);
    	}
    }
}
