/*
 * Adapts a WheelAdapter to NumberPickerView. setAdapter reads every adapter item and turns it into
 * a NumberPickerItem whose value and label are both the item's display text, then passes the list
 * to the inherited refresh. Display text comes from a reflective getPickerViewText call, with
 * toString as the fallback. Selection changes are forwarded to an OnItemSelectedListener along
 * with the new value.
 */
package ctrip.android.view.wheel;

import android.content.Context;
import android.util.AttributeSet;

import ctrip.android.view.wheel.lib.WheelAdapter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class NumberPickerView2 extends NumberPickerView {

	public NumberPickerView2(final Context context) {
        super(context);
    }

    public NumberPickerView2(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberPickerView2(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

	private WheelAdapter mWheelAdapter;

	/**
	 * 返回当前View所显示的adapter
	 */
	public WheelAdapter getAdapter(){
		return mWheelAdapter;
	}

	/**
	 * 为当前View显示的内容设置adapter
	 */
	public void setAdapter(WheelAdapter wheelAdapter){
		this.mWheelAdapter = wheelAdapter;
		// 从adapter中更新数据
		if(mWheelAdapter != null){
			int size = mWheelAdapter.getItemsCount();
			ArrayList<NumberPickerItem> pickerItems = new ArrayList<>();
			if(size > 0){
				for(int i = 0; i < size ; i++){
					Object valueItem = mWheelAdapter.getItem(i);
					NumberPickerItem pickeritem = new NumberPickerItem();
					pickeritem.label = pickeritem.value = getContentText(valueItem);
					pickerItems.add(pickeritem);
				}
			}
			refreshByNewDisplayedValues(pickerItems);
		}
	}

	// 获取显示的对象的文本
	private String getContentText(Object item){
		// toString is the fallback. An item class exposing a public no-argument getPickerViewText,
		// such as WheelRowModel, overrides it. Any failure, including a null return from that
		// method, keeps the toString text.
		String contentText = item.toString();

		try {
			Class<?> clz = item.getClass();
			Method m = clz.getMethod("getPickerViewText");
			contentText = m.invoke(item).toString();
		} catch(NoSuchMethodException|InvocationTargetException|IllegalAccessException e){
		} catch(Exception e){
		}

		return contentText;
	}

	/**
	 * 获取当前选中项
	 */
	public int getCurrentItem(){
		return getValue();
	}

	/**
	 * 设置默认选中
	 */
	public void setCurrentItem(int cur){
		setValue(cur);
	}

	/**
	 * 获取选中的callback
	 */
	private OnItemSelectedListener mOnItemSelectedListener;

	public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener){
		this.mOnItemSelectedListener = onItemSelectedListener;
		// Each call installs a new value-change listener that forwards newVal. Passing null still
		// installs it, but it then does nothing.
		setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
				if(mOnItemSelectedListener != null){
					mOnItemSelectedListener.onItemSelected(NumberPickerView2.this, newVal);
				}
			}
		});
	}

	public interface OnItemSelectedListener {
		void onItemSelected(NumberPickerView2 picker, int newVal);
	}
}
