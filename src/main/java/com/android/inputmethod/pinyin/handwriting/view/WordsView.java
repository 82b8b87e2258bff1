/*
 * Hosts a horizontal bar of predicted words inside a vertical LinearLayout. The bar is a
 * ScreenText word strip next to a more/hide image. Choosing a word posts, in order, a sound, a
 * commit of that word, a candidate update and an addition to the prediction buffer through
 * CallaMsgHandler. The bar starts GONE; setText shows it with a new WordsAdapter, or makes it
 * INVISIBLE when the list is empty.
 */
package com.android.inputmethod.pinyin.handwriting.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.inputmethod.pinyin.handwriting.data.CallaMsgHandler;
import com.android.inputmethod.pinyin.handwriting.data.Recognition;
import com.android.inputmethod.pinyin.R;

import java.util.List;

public class WordsView extends LinearLayout {
	/**
	 * Static, so each new instance replaces the inflater.
	 */
	private static LayoutInflater mInflater;

	private Context mContext;
	private RelativeLayout mMainLayout;
	private ScreenText mText;

	public WordsView(Context context) {
		super(context);
		setBackgroundResource(R.drawable.predict_bg);
		mContext = context;
		//设置高度
		int wordHeight = CallaViewInfo.wordHeight;
		setMinimumHeight(wordHeight);
		
		setOrientation(LinearLayout.VERTICAL);
		mInflater = LayoutInflater.from(mContext);

		mMainLayout = (RelativeLayout)mInflater.inflate(R.layout.horizon_words, null);

		addView(mMainLayout, new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, wordHeight));

		ImageView bottomImage = (ImageView)(mMainLayout.findViewById(R.id.more_or_hide));
		// 设置收缩键的宽度
		bottomImage.setMinimumWidth(CallaViewInfo.width / 10);
		bottomImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CallaMsgHandler.sendMsg(CallaMsgHandler.prepareScreenPredict, 0);
			}
		});
		// Returning true consumes the long press, so it does nothing and the click listener does
		// not also fire.
		bottomImage.setOnLongClickListener(new View.OnLongClickListener(){
			public boolean onLongClick(View v){
				return true;
			}
		});

		mText = (ScreenText)(mMainLayout.findViewById(R.id.words));
		mText.setOnSelectedListener(new ScreenText.OnSelectedListener() {
			public void firstChanged(int first) {
				// Keeps the index of the first shown word in Recognition.firstWordIndex.
				Recognition.firstWordIndex = first;
			}

			/** 
			 * item选中时调用
			 */
			public void selected(int index) {
				// Indexes past the end of Recognition.predictionWords are ignored.
				if (index >= Recognition.predictionWords.size()) {
					return;
				}

				CallaMsgHandler.sendMsg(CallaMsgHandler.playSound);

				String s = Recognition.predictionWords.get(index);
				
				CallaMsgHandler.sendMsg(CallaMsgHandler.commitWord, s);
				CallaMsgHandler.sendMsg(CallaMsgHandler.updateCandidate, null);
				
				CallaMsgHandler.sendMsg(CallaMsgHandler.addPredictionBuf, s);
			}
			public void hide() {
			}
		});

		// The strip takes at least the screen width less the button width.
		mText.setMinimumWidth(CallaViewInfo.width - CallaViewInfo.buttonWidth);
		
		closing();
	}

	public void closing() {
		mMainLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Only the inner bar is checked, so INVISIBLE counts as not showing.
	 */
	public boolean isShowing(){
		if(mMainLayout.getVisibility()==View.VISIBLE)
			return true;
		else
			return false;
	}

	/**
	 * The list must not be null; it is shown with no root prefix.
	 */
	public void setText(List<String> list) {
		if (list.size() == 0) {
			mMainLayout.setVisibility(View.INVISIBLE);
			return;
		}
		mText.setAdapter(new WordsAdapter(getContext(), list,false));
		mMainLayout.setVisibility(View.VISIBLE);
		mText.invalidate();
		setVisibility(View.VISIBLE);
	}
}
