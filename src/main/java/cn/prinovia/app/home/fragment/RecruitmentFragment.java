/*
 * Gives PagedListFragment what is specific to the job list: layout, adapter, endpoint, extra query
 * parameters, and turning the returned array into rows. The base class owns dataList, listview and
 * the paging. The query carries type plus the longitude and latitude saved in BaseApp, which are
 * empty when none are stored. Subclasses change only type, as JobSeekFragment sets "2" in its
 * constructor, so the value is in place before any request.
 */
package cn.prinovia.app.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.prinovia.app.BaseApp;
import cn.prinovia.app.PagedListFragment;
import cn.prinovia.app.R;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.home.RecruitmentDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 招聘: the jobs offered, 20 a page, newest first. A row opens the job's detail. It loads when it
 * is first shown.
 */
public class RecruitmentFragment extends PagedListFragment<JSONObject> {

	/** "1" jobs offered, "2" people seeking a job. */
	protected String type = "1";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// position is used directly as the dataList index, so the list must have no header view.
		// The job's id goes out as "job_id".
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it = new Intent(getActivity(), RecruitmentDetailActivity.class);
				it.putExtra("job_id", dataList.get(position).optString("id"));
				startActivity(it);
			}
		});
		return view;
	}

	@Override
	protected int layout() {
		return R.layout.job_list_fragment;
	}

	@Override
	protected BaseAdapter adapter() {
		return new JobAdapter();
	}

	@Override
	protected String url() {
		return URLManager.jobListURL;
	}

	@Override
	protected void putParams(HashMap<String, String> map) {
		map.put("type", type);
		map.put("longitude", BaseApp.get("longitude", ""));
		map.put("latitude", BaseApp.get("latitude", ""));
	}

	@Override
	protected List<JSONObject> rows(JSONArray data) throws JSONException {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = 0; i < data.length(); i++) {
			rows.add(data.getJSONObject(i));
		}
		return rows;
	}

	/** A row: title, pay, who and where, and when it was posted. */
	class JobAdapter extends BaseAdapter {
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
			// The row position doubles as its id; no server id is used here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row and looks up each view by id. optString fills in "" for any
			// missing field.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.job_list_item, null);
			}
			JSONObject job = dataList.get(position);
			((TextView) convertView.findViewById(R.id.job_title)).setText(job.optString("title"));
			((TextView) convertView.findViewById(R.id.salary)).setText(job.optString("salary"));
			((TextView) convertView.findViewById(R.id.company)).setText(job.optString("company_name"));
			((TextView) convertView.findViewById(R.id.address)).setText(job.optString("address"));
			((TextView) convertView.findViewById(R.id.time)).setText(job.optString("create_time"));
			return convertView;
		}
	}
}
