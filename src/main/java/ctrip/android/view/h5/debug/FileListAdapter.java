/*
 * Binds a list of File objects to list rows, showing each entry's name, its last-modified date and
 * time, a readable size and a folder or file icon. getView reuses a recycled row when one is
 * given, otherwise it inflates the layout id passed to the constructor, then fills four views
 * found in that row. The two static helpers do the formatting and can be called without an
 * adapter.
 */
package ctrip.android.view.h5.debug;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ctrip.business.R;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * 文件列表适配器类
 * 
 */
public class FileListAdapter extends ArrayAdapter<File> {
	
	/**
	 * Created once from the constructor's context so each getView call can inflate rows without
	 * looking the inflater up again.
	 */
	private LayoutInflater mInflater = null;
	
	private Context mContext = null;
	
	/**
	 * Layout used for new rows; it must contain file_name, modified_time, file_size and file_image
	 * views, or the casts and calls in getView fail.
	 */
	private int resId;

	public FileListAdapter(Context context, int resId, List<File> list) {
		super(context, resId, list);
		
		mInflater = LayoutInflater.from(context);
		mContext = context;
		this.resId = resId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		File file = getItem(position);
		View listItem = null;
		
		if(convertView != null) {
			listItem = convertView;
		} else {
			// Passing parent with attachToRoot false gives the row layout params from the list
			// while leaving attachment to the adapter view.
			listItem = mInflater.inflate(this.resId, parent, false);
		}
		
		// Tagging the row with its File lets a click handler get the entry back from the view
		// alone.
		listItem.setTag(file);
		
		TextView lFileName = (TextView) listItem.findViewById(R.id.file_name);
		TextView lModifiedTime = (TextView) listItem.findViewById(R.id.modified_time);
		TextView lFileSize = (TextView) listItem.findViewById(R.id.file_size);
		ImageView lFileImage = (ImageView) listItem.findViewById(R.id.file_image);
		
		lFileName.setText(file.getName());
		lModifiedTime.setText(formatDateString(mContext, file.lastModified()));
		// Directories get an empty size, since File.length does not give a content total for them.
		lFileSize.setText(file.isDirectory() ? "" : convertStorage(file.length()));
		
		if(file.isDirectory()) {
			lFileImage.setImageResource(R.drawable.common_folder);
		} else {
			lFileImage.setImageResource(R.drawable.common_file_icon_default);
		}
		
		return listItem;
	}
	
	/**
	 * Both parts follow the device's locale and 12/24-hour setting, joined by one space.
	 */
	public static String formatDateString(Context context, long timeInMillis) {
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        Date date = new Date(timeInMillis);
        return dateFormat.format(date) + " " + timeFormat.format(date);
    }
	
	/**
	 * Thresholds are powers of 1024: 1536 bytes gives 1.5 and prints "1.5 KB"; 150 MiB gives f =
	 * 150 > 100 and prints "150 MB". Under 1024 the raw count prints, e.g. "512 B"; String.format
	 * uses the default locale, so the decimal mark follows it.
	 */
	public static String convertStorage(long size) {
		String sRet;
        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;
        if (size >= gb) {
            sRet = String.format("%.1f GB", (float) size / gb);
        } else if (size >= mb) {
            float f = (float) size / mb;
            sRet = String.format(f > 100 ? "%.0f MB" : "%.1f MB", f);
        } else if (size >= kb) {
            float f = (float) size / kb;
            sRet = String.format(f > 100 ? "%.0f KB" : "%.1f KB", f);
        } else {
            sRet = String.format("%d B", size);
        }
        return sRet;
    }

}
