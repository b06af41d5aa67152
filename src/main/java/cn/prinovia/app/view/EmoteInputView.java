/*
 * Builds a single auto-fit grid from BaseApp.mEmoticons. Each cell is a square image whose
 * drawable id is looked up in BaseApp.mEmoticonsId by the emoticon's code. Tapping a cell inserts
 * that code into the EmoticonsEditText given to setEditText; until one is set, taps do nothing.
 */
package cn.prinovia.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.prinovia.app.BaseApp;
import cn.prinovia.app.utils.ScreenUtils;

/**
 * The emoticon panel: a grid of the 104 emoticons; a tap puts the code into the input given.
 */
public class EmoteInputView extends LinearLayout {

	private EmoticonsEditText editText;

	public EmoteInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 40dp in pixels, for example 80px at density 2. It serves as both the column width and
		// the cell size.
		final int size = ScreenUtils.dip2px(context, 40);
		GridView grid = new GridView(context);
		grid.setNumColumns(GridView.AUTO_FIT);
		grid.setColumnWidth(size);
		// With AUTO_FIT, as many 40dp columns as fit are made, then widened to fill the leftover
		// width.
		grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return BaseApp.mEmoticons.size();
			}

			@Override
			public Object getItem(int position) {
				return BaseApp.mEmoticons.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled cell gets its size, padding and image set again each time, so it
				// never shows a stale emoticon.
				ImageView face = convertView != null ? (ImageView) convertView : new ImageView(getContext());
				face.setLayoutParams(new GridView.LayoutParams(size, size));
				// The padding is a fifth of the cell: an 80px cell has 16px on each side, leaving
				// a 48px picture.
				face.setPadding(size / 5, size / 5, size / 5, size / 5);
				// getCount and getView read the same list, so position picks a code and the code
				// picks its drawable id.
				face.setImageResource(BaseApp.mEmoticonsId.get(BaseApp.mEmoticons.get(position)));
				return face;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (editText != null) {
					editText.insertEmoticon(BaseApp.mEmoticons.get(position));
				}
			}
		});
		addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setEditText(EmoticonsEditText editText) {
		this.editText = editText;
	}
}
