/*
 * Keeps the local record of offline H5 packages in two tables. h5_packages holds the pending list,
 * where isDownloaded stays 0 until a package is marked done, and h5_history holds packages already
 * fetched together with their local file names. A new server list goes through
 * saveToDownloadHybridPackageModelList, which reads h5_history first so that already fetched URLs
 * are not queued again, and getToDownloadHybridPackageModelList then yields the download order.
 * Finished packages are written to history, flagged in h5_packages by product name, and later have
 * their file name switched from the download name to the in-use name.
 */
package ctrip.android.view.h5.pkg;

import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import ctrip.android.view.h5.service.H5PackageModel;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.orm.DB;
import ctrip.business.orm.DbManage;
import ctrip.business.orm.SqliteException;
import ctrip.foundation.util.StringUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class H5DBUtil {

	/**
	 * Runs one statement through DbManage's doInOneTx on the common database. It returns false for
	 * a null or empty statement and for any exception thrown while running it, and true otherwise.
	 */
	private static boolean executeSqlWithBooleanResult(final String sql) {
		boolean result = true;

		if (StringUtil.emptyOrNull(sql)) {
			result = false;

		} else {
			// The statement runs inside this callback, on the database handle that doInOneTx
			// passes in, so all of its work goes through DbManage.
			DB.IDoInTx dointx = new DB.IDoInTx() {
				public void doInTx(SQLiteDatabase db) throws SqliteException {
					DbManage.getInstance(DbManage.DBType.DB_Common)
							.excuteBySql(db, sql);
				}

			};
			try {
				DbManage.getInstance(DbManage.DBType.DB_Common).doInOneTx(
						dointx);
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
		}
		return result;
	}

	/**
	 * 把HybridPackageModel数组存入DB. 如果存入的都是已经存在的，replace sql会清空之前的isDownloaded标志位，重新下载.
	 * 所以这里会先从数据里面获取已经下载的举例，如果要存的在已经下载之列，就不写了.
	 * 
	 * @param responseList
	 * @return
	 */
	public static boolean saveToDownloadHybridPackageModelList(
			final ArrayList<H5PackageModel> responseList) {
		// A null or empty list writes nothing and reports false, so callers cannot tell it apart
		// from a database failure.
		if (responseList == null || responseList.size() == 0) {
			return false;
		}

		boolean ret = true;

		// 先从数据库里面，把之前已经下载过的拿出来对比，不要重复存入
		final ArrayList<H5DownloadedPackageModel> downloadModels = getAllDownloadedHistoryModelList();

		DB.IDoInTx dointx = new DB.IDoInTx() {
			public void doInTx(SQLiteDatabase db) throws SqliteException {
				int len = responseList.size();
				for (int i = 0; i < len; i++) {
					H5PackageModel model = responseList.get(i);

					if (StringUtil.emptyOrNull(model.signCode)) {
						// 签名是空，认为是非法数据,先忽略
						continue;
					}

					if (downloadModels != null && downloadModels.size() > 0) {
						boolean isDownloaded = false;
						for (H5DownloadedPackageModel dModel : downloadModels) {
							if (dModel.pkgURL
									.equalsIgnoreCase(model.pkgURL)) {
								isDownloaded = true;
								break;
							}
						}
						if (isDownloaded) {
							// 此文件已经下载过，不要再写入数据库
							continue;
						}
					}

					// Each row is written with isDownloaded set to 0. isForce is written as 0 only
					// when it is Boolean.FALSE, so a null isForce is stored as 1.
					String sql = "replace into h5_packages(" + "productId"
							+ ", " + "productName" + ", " + "productNameCN" + ", "
							+ "pkgURL" + "," + "priorityLevel" + ","
							+ "pkgDataVersion" + "," + "pkgId" + ","
							+ "pkgSize" + "," + "pkgType" + ","
							+ "signCode" + "," + "isForce" + ","
							+ "pkgDescription" + "," + "increFlag" + ","
							+ "isDownloaded" + ") " + "values('"
							+ model.productId + "','" + StringUtil.escapeSql(model.productName)
							+ "','" + StringUtil.escapeSql(model.productNameCN)
							+ "','" + StringUtil.escapeSql(model.pkgURL) + "', "
							+ model.priorityLevel + ","
							+ model.pkgDataVersion + ",'" + model.getPkgId()
							+ "'," + model.pkgSize + ",'" + StringUtil.escapeSql(model.pkgType)
							+ "','" + StringUtil.escapeSql(model.signCode) + "',"
							+ (Boolean.FALSE.equals(model.isForce) ? "0" : "1") + ",'"
							+ StringUtil.escapeSql(model.pkgDescription) + "',"
							+ model.increFlag + ",0)";

					DbManage.getInstance(DbManage.DBType.DB_Common)
							.excuteBySql(db, sql);
				}
			}
		};
		try {
			DbManage.getInstance(DbManage.DBType.DB_Common).doInOneTx(dointx);
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}

		return ret;
	}

	/**
	 * 获取所有需要下载的增量包.
	 * 
	 * @return
	 */
	public static ArrayList<H5PackageModel> getToDownloadHybridPackageModelList() {
		// Only rows not yet downloaded are read, in ascending priorityLevel. increFlag is selected
		// here but not in the single-product query further down.
		String sql = "select " + "productId" + ", " + "productName" + ", "
				+ "productNameCN" + ", " + "pkgURL" + "," + "priorityLevel"
				+ "," + "pkgDataVersion" + "," + "pkgId" + "," + "pkgSize"
				+ "," + "pkgType" + "," + "signCode" + "," + "isForce" + ","
				+ "pkgDescription" + " ," + "increFlag"
				+ " from  h5_packages where isDownloaded=0 ORDER BY priorityLevel asc;";

		ArrayList<H5PackageModel> toDownloadList = new ArrayList<H5PackageModel>();
		try {
			ArrayList<HashMap> list = DbManage.getInstance(
					DbManage.DBType.DB_Common).queryBySql(sql);
			if (list != null) {
				ArrayList<H5PackageModel> pkgModelList = new ArrayList<H5PackageModel>();
		        ArrayList<H5PackageModel> hotfixModelList = new ArrayList<H5PackageModel>();
		        // Rows are split by pkgType, ignoring case. Hotfix rows go to their own list,
		        // Plugin rows are dropped, and every other type keeps its priorityLevel order.
		        for (HashMap<String,String> item : list) {
		        	H5PackageModel model = new H5PackageModel(item);
		            if ("Hotfix".equalsIgnoreCase(model.pkgType)) {
		                hotfixModelList.add(model);
		            } else if ("Plugin".equalsIgnoreCase(model.pkgType)) {
		                // 已废弃
		            } else {
		            	pkgModelList.add(model);
		            }
		        }
                
		        if (hotfixModelList.size() > 1) {
		        	// Sorts the hotfixes by ascending pkgDataVersion, so older hotfix versions
		        	// download first.
		        	Collections.sort(hotfixModelList, new Comparator() {
		        		@Override
						public int compare(Object lhs, Object rhs) {
							H5PackageModel lhs1 = (H5PackageModel) lhs;
							H5PackageModel rhs1 = (H5PackageModel) rhs;
							int v1 = lhs1.pkgDataVersion,
								v2 = rhs1.pkgDataVersion;
							return v1 > v2 ? 1 : (v1 == v2 ? 0 : -1);
						}
		        	});
		        }
		        // Hotfixes come before all other packages. For example, hotfix versions 3 and 1
		        // plus package A give [hotfix 1, hotfix 3, A].
		        hotfixModelList.addAll(pkgModelList);				
				toDownloadList = hotfixModelList;
			}
		} catch (SqliteException e) {
			e.printStackTrace();
		} catch (SQLiteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any query failure leaves the empty list from above, so callers never get null.
		return toDownloadList;
	}

	/**
	 * 根据产品名称，把对应的增量包的isDownloaded设为1.
	 * 
	 * @param model
	 * @return
	 */
	public static boolean updateHybridPackageModelIsDownloadStatusByProductName(
			final H5PackageModel model) {
		if (model == null) {
			return false;
		}

		// Marks every h5_packages row with this productName as downloaded, whatever its URL or
		// version.
		String sql = "update h5_packages set isDownloaded=1 where productName = '"
				+ StringUtil.escapeSql(model.productName) + "';";
		return executeSqlWithBooleanResult(sql);
	}

	/**
	 * 通过产品名称查询一个插件对象
	 * 
	 * @param productName
	 * @return
	 */
	public static H5PackageModel getPluginHybridPackageModelByProductName(
			String productName) {
		if (StringUtil.emptyOrNull(productName)) {
			return null;
		}

		H5PackageModel retModel = null;
		// Only rows not yet downloaded match. When several match, the first row returned is used,
		// and the query sets no order.
		String sql = "select " + "productId" + ", " + "productName" + ", "
				+ "productNameCN" + ", " + "pkgURL" + "," + "priorityLevel"
				+ "," + "pkgDataVersion" + "," + "pkgId" + "," + "pkgSize"
				+ "," + "pkgType" + "," + "signCode" + "," + "isForce" + ","
				+ "pkgDescription" + " from  h5_packages where productName='"
				+ StringUtil.escapeSql(productName) + "' and isDownloaded=0;";
		try {
			ArrayList<HashMap> list = DbManage.getInstance(
					DbManage.DBType.DB_Common).queryBySql(sql);
			if (list != null && list.size() >= 1) {
				HashMap<String, String> item = list.get(0);
				retModel = new H5PackageModel(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retModel;
	}

	/**
	 * 把下载完成的增量包写入本地历史记录表.
	 * 
	 * @param model
	 * @return
	 */
	public static boolean saveDownloadedHybridPackageModel(
			H5DownloadedPackageModel model) {

		if (model == null) {
			return false;
		}

		// pkgDataVersion is written unquoted as a number, while the other values are written as
		// quoted strings.
		String sql = "replace into " + "h5_history" + "(" + "productName" + ", "
				+ "pkgURL" + ", " + "localFileName" + ", " + "pkgDataVersion"
				+ ", " + "pkgId" + ") values('" + StringUtil.escapeSql(model.productName) + "','"
				+ StringUtil.escapeSql(model.pkgURL) + "','" + StringUtil.escapeSql(model.localFileName) + "',"
				+ model.pkgDataVersion + ",'" + model.pkgId + "')";
		return executeSqlWithBooleanResult(sql);
	}

	/**
	 * 把下载状态的本地文件名更新为使用中的本地文件名
	 * 
	 * @param productName
	 * @return
	 */
	public static boolean updateDownloadedHybridPackageStatusToInUse(
			String productName) {

		boolean result = false;
		if (StringUtil.emptyOrNull(productName)) {
			return result;
		}

		String inUseLocalFileName = H5DownloadedPackageModel
				.localFileNameForInUse(productName);
		String downloadLocalFileName = H5DownloadedPackageModel
				.localFileNameForDownload(productName);
		// The match is on localFileName alone, so every history row holding the download name for
		// this product is moved to the in-use name.
		String sql = "update  " + "h5_history" + " set " + "localFileName"
				+ " = '" + StringUtil.escapeSql(inUseLocalFileName)
				+ "' where " + "localFileName" + " = '"
				+ StringUtil.escapeSql(downloadLocalFileName) + "'";
		result = executeSqlWithBooleanResult(sql);

		return result;
	}

	/**
	 * 获取所有历史已下载的离线增量包.
	 * 
	 * @return
	 */
	public static ArrayList<H5DownloadedPackageModel> getAllDownloadedHistoryModelList() {

		// All history rows are returned with no filter or order.
		String sql = "select " + "pkgURL" + "," + "productName" + ","
				+ "localFileName" + "," + "pkgDataVersion" + ", " + "pkgId"
				+ " from " + "h5_history";
		ArrayList<H5DownloadedPackageModel> resultList = new ArrayList<H5DownloadedPackageModel>();
		try {
			ArrayList<HashMap> modelList = DbManage.getInstance(
					DbManage.DBType.DB_Common).queryBySql(sql);
			if (modelList != null) {
				for (HashMap<String,String> item : modelList) {
					H5DownloadedPackageModel model = new H5DownloadedPackageModel(item);
					resultList.add(model);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultList;
	}

	public static H5DownloadedPackageModel getInUsedDownloadedRNPackageModelForFlight(
			String productName) {
		H5DownloadedPackageModel model = null;
		if (StringUtil.emptyOrNull(productName)) {
			return null;
		}
		// Unlike the in-use lookup below, this ignores localFileName and simply takes the row with
		// the highest pkgDataVersion for the product.
		String sql = "select " + "pkgURL" + ", "
				+ "localFileName" + ","
				+ "pkgDataVersion" + ", " + "pkgId" + " from " + "h5_history"
				+ " where productName='" + StringUtil.escapeSql(productName)
				+ "' order by pkgDataVersion desc";
		try {
			ArrayList<HashMap> modelList = DbManage.getInstance(
					DbManage.DBType.DB_Common).queryBySql(sql);
			if (modelList != null && modelList.size() > 0) {
				for (HashMap<String,String> item : modelList) {
					model = new H5DownloadedPackageModel(item);
					// productName is not in the select list, so it is filled in from the argument.
					model.productName = productName;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			model = null;
		}

		return model;
	}

	/**
	 * 获取某个模块已经安装好的增量包.
	 * @param productName
	 * @return
	 */
	public static H5DownloadedPackageModel getInUsedDownloadedHybridPackageModel(
			String productName) {
		H5DownloadedPackageModel model = null;
		if (StringUtil.emptyOrNull(productName)) {
			return null;
		}

		String inUseLocalFileName = H5DownloadedPackageModel
				.localFileNameForInUse(productName);
		// Rows count only when their localFileName equals the in-use name built for the product.
		// When several match, the highest pkgDataVersion wins.
		String sql = "select " + "pkgURL" + ", "
				+ "localFileName" + ","
				+ "pkgDataVersion" + ", " + "pkgId" + " from " + "h5_history"
				+ " where productName='" + StringUtil.escapeSql(productName)
				+ "' and localFileName='"
				+ StringUtil.escapeSql(inUseLocalFileName)
				+ "' order by pkgDataVersion desc";
		try {
			ArrayList<HashMap> modelList = DbManage.getInstance(
					DbManage.DBType.DB_Common).queryBySql(sql);
			if (modelList != null) {
				for (HashMap<String,String> item : modelList) {
					model = new H5DownloadedPackageModel(item);
					model.productName = productName;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			model = null;
		}

		return model;
	}

	/**
	 * Caches the parsed asset after the first successful read, and is shared by all callers.
	 */
	private static JSONObject versionConfigJSONObj = null;
	
	public static JSONObject getVersionConfigJSONFromAPK() {
		if (versionConfigJSONObj != null) {
			return versionConfigJSONObj;	
		}
		
		AssetManager assetManager = CtripBaseApplication.getInstance().getAssets();
		InputStream inputStream;
		try {
			inputStream = assetManager.open("webapp/version.config");
			InputStreamReader is = new InputStreamReader(inputStream);
			StringBuilder sb = new StringBuilder();
			BufferedReader br = new BufferedReader(is);
			// Lines are joined without their line breaks before parsing, so the JSON must not rely
			// on newlines inside its strings.
			String ret = br.readLine();
			while (ret != null) {
				sb.append(ret);
				ret = br.readLine();
			}
			String versionConfig = new String(sb.toString());
			versionConfigJSONObj = JSON.parseObject(versionConfig);
			
			inputStream.close();
			is.close();
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stays null when the asset is missing or fails to parse, so the next call tries the read
		// again.
		return versionConfigJSONObj;
	}

}
