/*
 * Fetches the app's customer-service home data and caches it on the device. It also stores one
 * guide-layout display flag. A POST reply is parsed into small Serializable models, and the result
 * is written with Java serialization to a file in the app's files directory. The guide flag goes
 * to a second file beside it. Callers use the single instance from getInstance. Every read and
 * write of either file runs under the instance lock, so calls through this class never interleave
 * on a file. The fetch is asynchronous, so getLocalCustomerServiceInfo returns whatever the last
 * completed fetch saved, or null before any save.
 */
package ctrip.business.customservice;

import android.content.Context;
import android.content.SharedPreferences;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import ctrip.base.core.http.commhttpclient.CtripHTTPCallback;
import ctrip.base.core.http.commhttpclient.CtripHTTPClient;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.controller.BusinessCommonParameter;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CtripConfig;
import ctrip.foundation.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客服功能管理类
 */
public class CtripCustomerServiceManager {
	/**
	 * Created lazily by getInstance; the second null check inside the lock stops two threads that
	 * both saw null from each creating an instance.
	 */
	private static CtripCustomerServiceManager mCtripCustomerServiceManager = null;
	/**
	 * Field initializers run during construction, so the base application must already be
	 * available on the first getInstance call, or the getFilesDir() calls below fail.
	 */
	private Context mContext = CtripBaseApplication.getInstance();
	/**
	 * Held only in memory, so every new process starts with it back at true.
	 */
	private boolean mLoginFlag = true;//默认为已登录
	private final String CUSTOMER_SERVICE_LOCAL = mContext.getFilesDir() + "/customer_service_local.serl";//本地信息序列文件
	private final String CUSTOMER_SERVICE_CONFIG_LOCAL = mContext.getFilesDir() + "/customer_service_config_local.serl";//本地配置信息序列文件
	
	private CtripCustomerServiceManager(){
		
	}
	
	/**获得单例
	 * 
	 * @return
	 */
	public static CtripCustomerServiceManager getInstance(){
		if(mCtripCustomerServiceManager == null){
			synchronized(CtripCustomerServiceManager.class){
				if(mCtripCustomerServiceManager == null){
					mCtripCustomerServiceManager = new CtripCustomerServiceManager();
				}
			}
		}
		
		return mCtripCustomerServiceManager;
	}
	
	/**获取登录信息
	 * 
	 * @return
	 */
	public boolean getLoginFlag(){
		return mLoginFlag;
	}
	
	/**设置登录信息
	 * 
	 * @param flag 登录信息
	 */
	public void setLoginFlag(boolean flag){
		this.mLoginFlag = flag;
	}
	
	
	
	/**发送请求获取客服中心数据，并保存到本地
	 * 
	 */
	public void sendGetCustomerServiceInfo() {
		String url = "";
    	if(CtripConfig.isTestEnv()) {
    		//获得当前的环境类型 FAT UAT
    		SharedPreferences preferences = BusinessController.getApplication().
    				getSharedPreferences("ConfigSetting", Context.MODE_PRIVATE);
			// Defaults to UAT when the preference was never written, so test builds use the UAT
			// endpoint unless FAT was chosen.
			String envType = preferences.getString("envType", "UAT");
    		if(envType.equals("FAT")) {
    			url = "http://ws.fat.test.example/appkefuhomeservice/json/GetAppHomeData";
    		}
    		else if(envType.equals("UAT")) {
    			url = "http://ws.uat.test.example/appkefuhomeservice/json/GetAppHomeData";
    		}
    	}
    	else {
    		url = "http://m.service.example/restapi/soa2/11083/GetAppHomeData.json";
    	}
    	JSONObject bodyJson = new JSONObject();
		// If either put fails, the exception is only printed and the partly built body is still
		// posted.
		try {
			bodyJson.put("head", CtripHTTPClient.buildRequestHead(null));
			bodyJson.put("version", BusinessCommonParameter.VERSION);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
    	CtripHTTPClient clinet = CtripHTTPClient.getNewClient();
    	// The reply is handled later on the client's callback, so this method returns before
    	// anything is saved.
    	clinet.asyncPost(url, bodyJson.toString(), new CtripHTTPCallback() {

			@Override
			public void onFailure(Request request, IOException e) {

			}

			@Override
			public void onResponse(Response response) throws IOException {
				ResponseBody b = response.body();
				// Reads the whole body into memory and decodes it as UTF-8.
				String businessJsonString = new String(b.bytes(), "utf-8");
				try {
					CtripCustomerServiceModel customerService = new CtripCustomerServiceModel();
					
					JSONObject jsonObject = new JSONObject(businessJsonString);
					// getJSONObject throws when data, chatService or phoneService is absent, which
					// jumps to the catch and skips saving.
					JSONObject dataJSON = jsonObject.getJSONObject("data");
					JSONObject chatServiceJson = dataJSON.getJSONObject("chatService");
					// optString and optBoolean give "" or false for absent keys, so these fields
					// never block the save.
					customerService.chatServiceUrl = chatServiceJson.optString("Url");
					
					JSONObject phoneServiceJson = dataJSON.getJSONObject("phoneService");
					customerService.isBosUser = phoneServiceJson.optBoolean("IsBosUser");
					customerService.bosUserPhone = phoneServiceJson.optString("BosUserPhone");
					customerService.noneBosUserUrl = phoneServiceJson.optString("NoneBosUserUrl");
					
					// 缺少列表时抛出异常，不保存本地数据
					JSONArray buListJsonArray = dataJSON.optJSONArray("buList");
					int buSize = buListJsonArray.length();
					List<CustomerBuModel> buDataList = new ArrayList<CustomerBuModel>(buSize);
					// Entries map one-to-one onto models in array order; a non-object entry makes
					// getJSONObject throw and nothing is saved.
					for(int i=0; i<buSize; i++) {
						JSONObject temJSonObject = buListJsonArray.getJSONObject(i);
						CustomerBuModel buModel = new CustomerBuModel();
						buModel.buCode = temJSonObject.optString("BUCode");
						buModel.name = temJSonObject.optString("Name");
						buModel.imageUrl = temJSonObject.optString("ImageUrl");
						buModel.url = temJSonObject.optString("Url");
						buModel.urltype = temJSonObject.optString("UrlType");
						buDataList.add(buModel);
					}
					
					customerService.buList = buDataList;
					
					// Same rule as buList: if hotQuestionList is absent, length() throws and the
					// save is skipped.
					JSONArray questionJsonArray = dataJSON.optJSONArray("hotQuestionList");
					int questionSize = questionJsonArray.length();
					List<CustomerHotQuestionModel> questionLsit = new ArrayList<CustomerHotQuestionModel>(questionSize);
					for(int i=0; i<questionSize; i++) {
						JSONObject temJSonObject = questionJsonArray.getJSONObject(i);
						CustomerHotQuestionModel questionModel = new CustomerHotQuestionModel();
						questionModel.content = temJSonObject.optString("Content");
						questionModel.url = temJSonObject.optString("Url");
						questionLsit.add(questionModel);
					}
					
					customerService.questionList = questionLsit;
					
					//存储到本地
					saveLocalCustomerServiceInfo(customerService);
					
				} catch (Exception e) {
					// Parse failures are only printed; the earlier cached file stays as it was.
					e.printStackTrace();
				}
			}
    	});
	}
	
	/**初始化搜索界面引导相关的参数
	 * 
	 */
	public void initGuideLayoutArgs() {
		// Gives "" when no config file exists or it cannot be read.
		String showConfig = getLocalCustomerServiceConfigInfoForGuideLayout();
		// Seeds the flag "1" only when nothing is stored and the version string equals exactly
		// this value; any other version leaves the file absent.
		if(showConfig.equals("") && BusinessCommonParameter.VERSION.equals("614.000")) {
			CtripCustomerServiceConfigModel configModel = new CtripCustomerServiceConfigModel();
			configModel.isShowGuideLayout = "1";
			setLocalCustomerServiceConfigInfoForGuideLayout(configModel);
		}
	}
	
	/**保存客服信息到本地
	 * 
	 * @param customerService
	 */
	private void saveLocalCustomerServiceInfo(CtripCustomerServiceModel customerService) {
		if(customerService == null) return;
			
		synchronized(this) {
			// Overwrites the whole file; the boolean result of serialize is not checked here.
			serialize(customerService, CUSTOMER_SERVICE_LOCAL);
		}
	}
	
	/**获取本地客服信息
	 * 
	 * @return
	 */
	public CtripCustomerServiceModel getLocalCustomerServiceInfo() {
		synchronized(this) {
			// Gives null when the file is missing or unreadable. If the stored class no longer
			// matches, deSerialize also deletes the file first.
			CtripCustomerServiceModel customerSerVice = 
					(CtripCustomerServiceModel) deSerialize(CUSTOMER_SERVICE_LOCAL);
			return customerSerVice;
		}
	}
	
	/**存储新手引导相关的信息
	 * 
	 * @param value
	 */
	public void setLocalCustomerServiceConfigInfoForGuideLayout(String value) {
		CtripCustomerServiceConfigModel configModel = new CtripCustomerServiceConfigModel();
		configModel.isShowGuideLayout = value;
		setLocalCustomerServiceConfigInfoForGuideLayout(configModel);
	}
	
	/**保存是否显示新手引导的配置
	 * 
	 */
	private void setLocalCustomerServiceConfigInfoForGuideLayout(CtripCustomerServiceConfigModel  configModel) {
		if(configModel == null) return;
		
		synchronized(this) {
			serialize(configModel, CUSTOMER_SERVICE_CONFIG_LOCAL);
		}
	}
	
	/**获得本地保存的客服配置信息
	 * 
	 * @return
	 */
	public String getLocalCustomerServiceConfigInfoForGuideLayout() {
		String configString = "";
		try {
			CtripCustomerServiceConfigModel configModel = null;
			synchronized(this) {
				configModel = (CtripCustomerServiceConfigModel) deSerialize(CUSTOMER_SERVICE_CONFIG_LOCAL);
			}
			
			// When nothing is stored, deSerialize returns null and this dereference throws; the
			// catch turns that into the "" default.
			configString = configModel.isShowGuideLayout;
		} catch(Exception e) {
			LogUtil.e("CSCustomerService 访问遮罩本地数据异常", e.getMessage());
		}
		
		return configString;
	}
	
	/**客服信息实体
	 */
    public static class CtripCustomerServiceModel implements  Serializable {

		/**
		 * Kept at 1 so saved files stay readable. A different value makes reads fail with
		 * InvalidClassException, and the cached file is then deleted.
		 */
		private static final long serialVersionUID = 1L;

		public List<CustomerBuModel> buList;
		
		public List<CustomerHotQuestionModel> questionList;
		
		public String chatServiceUrl;
		
		public boolean isBosUser;
		
		public String bosUserPhone;
		
		public String noneBosUserUrl;
    }
    
	/**
	 * One business-unit entry, filled from the BUCode, Name, ImageUrl, Url and UrlType keys of a
	 * buList element.
	 */
	public static class CustomerBuModel implements  Serializable {

		private static final long serialVersionUID = 1L;

		public String buCode;

		public String name;

		public String urltype;

		public String imageUrl;
		
		/**
		 * Not set by the parser here, so fetched entries hold 0.
		 */
		public int imageId;
		
		public String url;
    }
    
	/**
	 * One hot-question entry, filled from the Content and Url keys.
	 */
	public static class CustomerHotQuestionModel implements  Serializable {

		private static final long serialVersionUID = 1L;

		public String content;
		
		public String url;
	}
    
	/**
	 * Wraps only the guide-layout flag string, kept in its own file apart from the service data.
	 */
	public static class CtripCustomerServiceConfigModel implements  Serializable {

		private static final long serialVersionUID = 1L;
		
		public String isShowGuideLayout;
		
	}
	
    /**将序列化对象保存到本地文件
     * 
     * @param obj
     * @param filePath
     * @return
     */
    private boolean serialize(Serializable obj, String filePath) {
		boolean ret = false;
		ObjectOutput out = null;
		try {
			// FileOutputStream truncates any existing file at filePath before writing.
			out = new ObjectOutputStream(new FileOutputStream(filePath));
			out.writeObject(obj);
			out.flush();
			// Becomes true only after both write and flush succeed; errors while closing are
			// ignored.
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if(out != null) out.close();
			} catch (IOException e) {
				
			}
		}
		return ret;
	}
	
    /**从本地文件中读取序列化对象
     * 
     * @param filePath
     * @return
     */
	private Serializable deSerialize(String filePath) {
		Serializable ret = null;
		ObjectInput in = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(filePath);
			in = new ObjectInputStream(fis);
			// Reads back exactly one object, the single object that serialize writes.
			ret = (Serializable) in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			// InvalidClassException arises when the stored class no longer matches, for example a
			// changed serialVersionUID. Deleting the file makes later reads return null at once
			// instead of failing the same way every time.
			if(e instanceof InvalidClassException){
				File file = new File(filePath);
				file.delete();
			}
		} finally {
			try {
				// Closing the ObjectInputStream also closes the wrapped file stream, so fis is
				// closed directly only when the object stream was never built.
				if(in != null) in.close();
				else if(fis != null) fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return ret;
	}
}
