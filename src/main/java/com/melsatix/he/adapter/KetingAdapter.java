/*
 * Renders each EMMessage as one line of text that starts with the sender's nickname. Message type
 * selects the rest of the line: type 1 shows the message text with emoticons applied by
 * ReplySmileUtils, or a fixed suffix when knockID is 1. Types 2, 3 and 4 show fixed bracketed
 * labels after the name. The list passed to the constructor is used directly, not copied.
 */
package com.melsatix.he.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melsatix.he.R;
import com.melsatix.he.entities.EMMessage;
import com.melsatix.he.utils.ReplySmileUtils;

import java.util.ArrayList;

public class KetingAdapter extends BaseAdapter {
	/**
	 * The empty list made here is replaced by the constructor argument.
	 */
	private ArrayList<EMMessage> list = new ArrayList<EMMessage>();	
	private Context context;
	public KetingAdapter(Context context,ArrayList<EMMessage> list){
		this.context = context;
		this.list = list;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the list's hash code for every position, so all rows share one id and that id
		// changes whenever the list contents change.
		return list.hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler hodler ;
		if(convertView == null){
			hodler = new ViewHodler();
			// Inflated without a parent, and the holder in the tag avoids repeated lookups on
			// recycled rows.
			convertView = View.inflate(context, R.layout.keting_item, null);
			hodler.textView = (TextView) convertView.findViewById(R.id.lt1_tv);
			convertView.setTag(hodler);
		}else{
			hodler = (ViewHodler) convertView.getTag();
		}
		EMMessage emMessage = list.get(position);
		Log.i("keting", "adapter1");
		// A null nickname is joined into the text as "null", for example "null:" followed by the
		// type 2 label.
		String name = emMessage.getNikename();
		Log.i("keting", "adapter2"+name);
		// Only types 1 to 4 set text. Any other type shows an empty row.
		switch(emMessage.getType()){
			case 1:
				Log.i("keting", "adapter3");
				// Only knockID 1 gives the fixed knock text, and any other value shows the message
				// body.
				if(emMessage.getKnockID() == 1){
					Log.i("keting", "adapter3");
					String str = name+"来串门";
					hodler.textView.setText(str);
				}else{
					// getSmiledText turns emoticon codes in the message into display text, so the
					// line is a name, a colon and the processed message.
					String str = name+":"+ReplySmileUtils.getSmiledText(context, emMessage.getMessage());
					hodler.textView.setText(str);
				}
				break;
			case 2:
				String str2 = name+":"+"[图片]";
				hodler.textView.setText(str2);
				break;
			case 3:
				String str3 = name+":"+"[语音]";
				hodler.textView.setText(str3);
				break;
			case 4:
				String str4 = name+":"+"[视频]";
				hodler.textView.setText(str4);
				break;
			default:
				hodler.textView.setText("");
				break;
		}
		return convertView;
	}
	 class ViewHodler{
		 private TextView textView;
	 }
}
