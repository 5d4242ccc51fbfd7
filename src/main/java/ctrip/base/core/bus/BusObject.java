package ctrip.base.core.bus;

import android.content.Context;

/**
 * 提供Bus中的接口
 * 建议所有模块定义的对象继承此类，分packagename前缀表示其所在的模块相对路径
 */
public abstract class BusObject {
	
	/**
	 * A listener may be handed any number of results, so callers must agree with each module on
	 * their order and types.
	 */
	public interface AsyncCallResultListener
	{
		/**
		 * 根据业务的需求，列出返回的参数，与module相对应
		 * */
		public void asyncCallResult(String methodName, Object ... results) ;
		
	}
	
	private String prefixAndHost;
	
	/**
	 * 设定前缀和主机名
	 * */
	public BusObject(String prefixAndHost)
	{
		this.prefixAndHost = prefixAndHost;
	}
	
	/**
	 * Returns the full prefixAndHost string exactly as passed to the constructor, not only the
	 * host part.
	 */
	public String getHost()
	{
		return prefixAndHost;
	}
	
	/**
	 * 处理数据Job， 区分同步任务的类型
	 * @param bizName 比如AccountBO中的login
	 */
	public abstract Object doDataJob(Context context, String bizName, Object ... param);

	
	/**
	 * 提供处理的数据Job接口，处理任务阻塞与IO，网络时需要单独使用线程处理，等到返回时才有回调
	 * @param params 需要从外部传入的参数
	 * @param resultListener callback返回
	 */
	public abstract void doAsyncDataJob(Context context, String bizName, AsyncCallResultListener resultListener, Object ...params);


	
	/**
	 * 处理URL Job， 解析tab，go等URL封装，用户触发同步Job
	 * @param context 上下文Context，globe参数，需要传
	 * @param url bizName，通过URL的host可寻找相应的列
	 */
	public abstract Object doURLJob(Context context, String url);
	/**
	 * 提供处理的URL Job接口，异步URL处理，有回调
	 * @param url bizName，通过URL的host可寻找相应的列
	 */
	public abstract void doAsyncURLJob(Context context, String url, AsyncCallResultListener resultListener);

}
