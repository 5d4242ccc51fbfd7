/*
 * Configures the shared image loader and creates a .nomedia marker file in FileUtil.FOLDER.
 * initImageLoader combines a size-limited LRU memory cache, default display options and an
 * unlimited disk cache under the internal files directory. It also registers a callback that turns
 * each image download result into a metric logged through CtripActionLogUtil.
 */
package ctrip.base.logical.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.ctrip.android.asyncimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.ctrip.android.asyncimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.ctrip.android.asyncimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.ctrip.android.asyncimageloader.core.DisplayImageOptions;
import com.ctrip.android.asyncimageloader.core.ImageLoader;
import com.ctrip.android.asyncimageloader.core.ImageLoaderConfiguration;
import com.ctrip.android.asyncimageloader.core.assist.FailReason;
import com.ctrip.android.asyncimageloader.core.listener.ImageLoaderCallback;
import com.ctrip.android.asyncimageloader.utils.L;

import ctrip.sender.commonality.httpsender.system.CtripMobileConfigV2Manager;
import ctrip.business.R;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CtripApplicationInitUtil {

	public static void initImageLoader(Context context) {
		// 内存缓存取最大内存的1/8，最多16Mb
		int memoryCacheSize = (int) Math
				.min(Runtime.getRuntime().maxMemory() / 8L, 1024L * 1024L * 16L);
		// The memory cache gets an eighth of the heap limit, capped at 16 MB. For example, a 64 MB
		// heap gives 8 MB, while a 256 MB heap would give 32 MB and is capped to 16 MB.
		final LRULimitedMemoryCache memoryCache = new LRULimitedMemoryCache(
				memoryCacheSize);
		L.enableLogging();

		// 创建默认的ImageLoader配置参数
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.common_pic_loading_s) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.common_pic_loading_s) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.common_pic_loading_s) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 启用内存缓存
				.cacheOnDisc(true) // 启用外存缓存
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		CtripMobileConfigV2Manager.isWebPEnabled();

		ImageLoaderConfiguration.Builder configmanager = new ImageLoaderConfiguration.Builder(
				context).threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCache(memoryCache).defaultDisplayImageOptions(options) // 默认图片配置使用上面的默认配置
																				// 自己配置的话没有setImageForEmpytUri，setImageOnFai等
				.denyCacheImageMultipleSizesInMemory();

		File cacheDir = new File(context.getFilesDir().getAbsolutePath()
                + "/ddt_cache_file");
		// Disk files go to ddt_cache_file inside the internal files directory with no size limit,
		// and each file is named by an MD5 hash.
		configmanager.diskCache(new UnlimitedDiskCache(cacheDir)).discCacheFileNameGenerator(new Md5FileNameGenerator());

		configmanager.setImageLoaderCallback(new ImageLoaderCallback() {

			@Override
			public void onCallback(long consumeTime, boolean isWebp, String url,
					int file_size, boolean success, FailReason failReason,Map<String, String> ubtExtraData) {
				// Each callback reports one download as "o_pic_download" with its time in seconds,
				// so 1500 ms becomes 1.5. The metric is tagged with type, URL, size and result.
				Map<String, String> tags = new HashMap<>();
				tags.put("type", isWebp?"w":"c");
				tags.put("url", url);
				tags.put("size", String.valueOf(file_size));
				tags.put("success", success?"1":"0");
				tags.put("isNetwork", "1");
				// Error tags are added only for failures whose reason carries both a cause and a
				// type.
				if(!success && null != failReason && null != failReason.getCause() && null != failReason.getType()){
					tags.put("errorInfo", failReason.getCause().toString());
					tags.put("errorCode", failReason.getType().toString());
				}
				if(ubtExtraData!=null && !ubtExtraData.isEmpty()){
					// Extra data is copied last, so any key that matches a built-in tag such as
					// "url" replaces it.
					for (String ubtExtraDatum : ubtExtraData.keySet()) {
						tags.put(ubtExtraDatum,ubtExtraData.get(ubtExtraDatum));
					}
				}
				LogUtil.d("image_loader","download image");
				CtripActionLogUtil.logMetrics("o_pic_download",consumeTime / (double) 1000,tags);
			}
		});

		ImageLoader.getInstance().init(configmanager.build());
	}

	/**
	 * 创建.nomedia文件，避免系统媒体库扫描我们的图片
	 */
	public static void createNomediaFile(){
		// A failure to create the marker is only printed, and the method returns normally either
		// way.
		File f = new File(FileUtil.FOLDER,".nomedia");
		if(!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
}
