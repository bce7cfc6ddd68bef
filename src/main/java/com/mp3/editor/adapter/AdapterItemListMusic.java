/*
 * Supplies the rows of the music list shown by ListMusic from a list of file path strings. getView
 * reuses a recycled row and its ViewHolder when one is given, fills in the name and order text,
 * and binds a click that passes the row's full path to startRingdroidEditor.
 */
package com.mp3.editor.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mp3.editor.ListMusic;
import com.mp3.editor.R;

import java.util.ArrayList;

public class AdapterItemListMusic extends BaseAdapter {
	public ListMusic mActivity;
	public ArrayList<String> arrayListData;

	public AdapterItemListMusic(ListMusic mActivity, ArrayList<String> arrayListData) {
		this.mActivity = mActivity;
		this.arrayListData = arrayListData;
	}

	@Override
	public int getCount() {
		return arrayListData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder mViewHolder;
		if (view == null) {
			mViewHolder = new ViewHolder();
			view = View.inflate(mActivity, R.layout.item_music, null);
			mViewHolder.mTextView = (TextView) view.findViewById(R.id.txt_name);
			mViewHolder.txt_order = (TextView) view.findViewById(R.id.txt_order);

			// The looked-up TextViews are kept in a holder stored as the view tag, so a recycled
			// row skips findViewById.
			view.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// Recycled rows must open the file of their current position
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.startRingdroidEditor(arrayListData.get(position));
			}
		});

		// Only the text after the last slash is shown, e.g. "/storage/Music/a.mp3" gives "a.mp3";
		// a path with no slash is shown whole.
		String[] name = arrayListData.get(position).split("/");
		mViewHolder.mTextView.setText(name[name.length - 1] + "");
		// The order is 1-based, so position 0 shows "1".
		mViewHolder.txt_order.setText(position + 1 + "");
		return view;
	}

	private class ViewHolder {
		public TextView mTextView = null;
		public TextView txt_order = null;
	}
}
