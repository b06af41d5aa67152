/*
 * Renders BillModel entries as rows of bill_child_item_view, showing the reason, a formatted log
 * time and a signed, coloured amount change. The list is held by reference and replaced through
 * setDataChanged, which redraws the view.
 */
package cn.prinovia.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.prinovia.app.R;
import cn.prinovia.app.model.BillModel;
import cn.prinovia.app.utils.DateTimeFormatUtil;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class BillAdapter extends BaseAdapter {
	
	private Context context;
	private Activity activity;
	private List<BillModel> dataList;
	
	public BillAdapter(Context context,Activity activity,List<BillModel> dataList){
		this.context = context;
		this.activity = activity;
		this.dataList = dataList;
	}
	
	/**
	 * Swaps in the new context, activity and list, then notifyDataSetChanged makes the view
	 * rebuild its rows from the new list.
	 */
	public void setDataChanged(Context context,Activity activity,List<BillModel> dataList){
		this.context = context;
		this.activity = activity;
		this.dataList = dataList;
		this.notifyDataSetChanged();
	}
	
	class ViewHolder{
		@ViewInject(R.id.reazon)
		TextView reazon;
		@ViewInject(R.id.time)
		TextView time;
		@ViewInject(R.id.change)
		TextView change;
		@ViewInject(R.id.balance)
		TextView balance;
		
		public ViewHolder(View view){
			ViewUtils.inject(this,view);
		}
	}

	@Override
	public int getCount() {
		// A null list reads as empty, giving no rows.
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
		// Every row is inflated anew
		if(true){
			convertView = LayoutInflater.from(context).inflate(R.layout.bill_child_item_view,null);
			holder = new ViewHolder(convertView);
			convertView.setTag(convertView);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		BillModel model = dataList.get(position);
		if(null != model){
			//事由
			holder.reazon.setText(model.getReason());
			
			//时间
			String timeStr = model.getLog_time();
			// A null or empty log time hides the time view; any other value must parse as a long,
			// as Long.valueOf throws NumberFormatException otherwise, before
			// DateTimeFormatUtil.billTimeShow formats it.
			if(timeStr != null && !timeStr.equals("")){
				holder.time.setVisibility(View.VISIBLE);
				String formatStr = DateTimeFormatUtil.billTimeShow(Long.valueOf(timeStr));
				holder.time.setText(formatStr); 
			}else{
				holder.time.setVisibility(View.GONE);
			}
			
			String type = model.getType();
			//改变金额
			if(null != type && !type.equals("")){
				if(type.equals("1")){//增加
					holder.change.setTextColor(activity.getResources().getColor(R.color.bill_change_add));
					String changeNum = model.getCharge_change();
					if(changeNum == null || changeNum.equals("")){
						changeNum = "0";
					}
					holder.change.setText("+" + changeNum);
				}else{//减少
					holder.change.setTextColor(activity.getResources().getColor(R.color.bill_change_reduced));
					String changeNum = model.getCharge_change();
					if(changeNum == null || changeNum.equals("")){
						changeNum = "0";
					}
					holder.change.setText("-" + changeNum);
				}
			}
		}
		return convertView;
	}
	
}
