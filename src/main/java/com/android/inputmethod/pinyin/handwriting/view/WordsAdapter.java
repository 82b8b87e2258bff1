/*
 * Supplies candidate words to a list view from an array copied at construction. When showRoot is
 * set, each item carries Recognition.predictionRoot as read at construction: getItem joins root
 * and word in one string, and getView shows the root in its own TextView. getView inflates one of
 * two layouts depending on the mode, sizes the text from CallaViewInfo and caches the TextViews in
 * a ViewHolder tag.
 */
package com.android.inputmethod.pinyin.handwriting.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.inputmethod.pinyin.handwriting.data.Recognition;
import com.android.inputmethod.pinyin.R;

import java.util.List;

/**
 * @description list controller
 */
public class WordsAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private String[] mWordList;
	// 是否显示预设汉语
	private boolean mShowRoot;
	// 显示的预设汉字
	private String mRoot;

	/**
	 * 保存控件引用,提高查询速度
	 */
	static class ViewHolder {
		TextView text;
		TextView root;
	}

	/**
	 * 按指定顺序索引汉字
	 * 
	 * @param context
	 * @param words
	 *            链表
	 * @param showRoot
	 *            是否显示预设汉字
	 */
	public WordsAdapter(Context context, List<String> words, boolean showRoot) {
		mInflater = LayoutInflater.from(context);

		// 将链表转化成数组，链表则不能索引
		mWordList = words.toArray(new String[0]);
		mShowRoot = showRoot;
		// If predictionRoot is null at this point, items are shown without a root.
		if (mShowRoot)
			mRoot = Recognition.predictionRoot;
	}

	public int getCount() {
		return (mWordList == null ? 0 : mWordList.length);
	}

	public Object getItem(int position) {
		if (mWordList != null && position < mWordList.length) {
			if (mShowRoot && mRoot != null) {
				// A root "中" and a word "国" give "中国".
				return mRoot + mWordList[position];
			}
			return mWordList[position];
		}
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (mWordList != null && position < mWordList.length) {
			ViewHolder holder;
			if (convertView == null) {
				if (mShowRoot)
					convertView = mInflater.inflate(R.layout.list_item_text_text, null);
				else 
					convertView = mInflater.inflate(R.layout.list_item_icon_text, null);
				
				// A recycled row keeps the id of the position it was first created for.
				convertView.setId(position);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.text);
				holder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, CallaViewInfo.textSize);
				if (mShowRoot) {
					holder.root = (TextView) convertView.findViewById(R.id.root);
					holder.root.setTextSize(TypedValue.COMPLEX_UNIT_PX, CallaViewInfo.textSize);
				}
				convertView.setTag(holder);
				
				convertView.setMinimumHeight(CallaViewInfo.wordHeight);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The root is set again on each bind because recycled rows may hold an older value.
			if (mShowRoot && mRoot != null) {
				holder.root.setText(mRoot);
			}
			holder.text.setText(mWordList[position]);
			return convertView;
		}
		return null;
	}
}
