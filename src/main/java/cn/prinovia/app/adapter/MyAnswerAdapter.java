/*
 * Shows one row for each MyAnswerAndAskModel, with the model's content in the row's text view.
 * setDataChanged swaps in a new list, context and activity, then asks the attached list view to
 * redraw from them.
 */
package cn.prinovia.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prinovia.app.R;
import cn.prinovia.app.model.MyAnswerAndAskModel;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class MyAnswerAdapter extends BaseAdapter {
	private Context context;
	private  List<MyAnswerAndAskModel> dataList;
	private Activity activity;
	public MyAnswerAdapter(Context context, Activity activity, 
			List<MyAnswerAndAskModel> dataList){
		this.context = context;
		this.activity = activity;
		this.dataList = dataList;
	}
	public void setDataChanged(Context context, Activity activity,
			List<MyAnswerAndAskModel> dataList){
		this.context = context;
		this.activity = activity;
		this.dataList = dataList;
		// Runs after the assignments so the redraw reads the new list; getCount and getView both
		// read dataList directly.
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {		
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Since holder is null here, each row is inflated anew and the passed-in convertView is
        // not reused.
        if(null == holder){
        	convertView = LayoutInflater.from(context).inflate(
        			R.layout.area_list_child_item, null);            
        	holder = new ViewHolder(convertView);
            convertView.setTag(convertView);
        }else{
        	holder = (ViewHolder)convertView.getTag();
        }
        // No null check: a null element in the list throws when its content is read.
        MyAnswerAndAskModel model = dataList.get(position);
        holder.area.setText(model.getContent());
		return convertView;
	}

	class ViewHolder{
        public ViewHolder(View v){
                ViewUtils.inject(this, v);
        }
        @ViewInject(R.id.child_layout)
        RelativeLayout child_layout; 
        @ViewInject(R.id.area)
        TextView area;
        @ViewInject(R.id.right)
        ImageView right;
}
}
