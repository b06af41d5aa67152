/*
 * Pages the user's answers through PagedListFragment, which gets the layout, adapter, URL, request
 * parameters and row parsing from the overridden hooks; this class adds only a row click.
 * putParams sends the current user's id, and rows turns the data array into MyAnswerAndAskModel
 * objects.
 */
package cn.prinovia.app.my.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import cn.prinovia.app.PagedListFragment;
import cn.prinovia.app.R;
import cn.prinovia.app.adapter.MyAnswerAdapter;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.home.AskDetailActivity;
import cn.prinovia.app.model.MyAnswerAndAskModel;
import cn.prinovia.app.model.User;
import cn.prinovia.app.utils.ObjectMapperUtil;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * 我的回答: the user's answers, 20 a page, newest first. A row opens its question. It loads when
 * it is first shown.
 */
public class MyAnswerFragment extends PagedListFragment<MyAnswerAndAskModel> {

	private User user = User.getInstance();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The listener goes on listview only after the superclass has returned the view.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it = new Intent(getActivity(), AskDetailActivity.class);
				// position indexes dataList, the rows the adapter shows; the detail screen needs
				// only the ask_id.
				it.putExtra("ask_id", dataList.get(position).getAsk_id());
				startActivity(it);
			}
		});
		return view;
	}

	@Override
	protected int layout() {
		return R.layout.my_answer_fragment;
	}

	@Override
	protected BaseAdapter adapter() {
		return new MyAnswerAdapter(getActivity(), getActivity(), dataList);
	}

	@Override
	protected String url() {
		return URLManager.myAnswerListURL;
	}

	@Override
	protected void putParams(HashMap<String, String> map) {
		map.put("user_id", "" + user.getId());
	}

	@Override
	protected List<MyAnswerAndAskModel> rows(JSONArray data) {
		// A null result means the data array did not map to the model list.
		return ObjectMapperUtil.getObjects(data.toString(), new TypeReference<List<MyAnswerAndAskModel>>() {
		});
	}
}
