/*
 * Backs a list of places, binding each AddressModel's shop name and address into a row. The
 * holder's @ViewInject fields are filled once when a row is inflated and reused whenever the list
 * recycles that row.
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
import cn.prinovia.app.model.AddressModel;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * Places found by the map search: name and address.
 */
public class AmapAddressAdapter extends BaseAdapter {
	private Context context;
	private List<AddressModel> dataList;

	/**
	 * Uses the list passed in as is, so later changes to that list show after
	 * notifyDataSetChanged.
	 */
	public AmapAddressAdapter(Context context, Activity activity, List<AddressModel> dataList) {
		this.context = context;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated against the parent without attaching, so the layout's own size settings
			// apply.
			convertView = LayoutInflater.from(context).inflate(R.layout.amap_address_item, parent, false);
			holder = new ViewHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			// A recycled row carries its holder in the tag, so the ids are not looked up again.
			holder = (ViewHolder) convertView.getTag();
		}
		AddressModel model = dataList.get(position);
		holder.shop.setText(model.getShop());
		holder.address.setText(model.getAddress());
		return convertView;
	}

	static class ViewHolder {
		@ViewInject(R.id.shop)
		TextView shop;
		@ViewInject(R.id.address)
		TextView address;
	}
}
