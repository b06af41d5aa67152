package cn.prinovia.app.my.fragment;

import android.widget.BaseAdapter;

import cn.prinovia.app.PagedListFragment;
import cn.prinovia.app.R;
import cn.prinovia.app.adapter.ActivitiesAdapter;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.model.ActivitiesModel;
import cn.prinovia.app.model.User;
import cn.prinovia.app.utils.ObjectMapperUtil;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * The activities the user joined (inParentPostion 0) or published (1), 20 a page, soonest
 * first. It loads when it is first shown.
 */
public class JoinedActivitiesFragment extends PagedListFragment<ActivitiesModel> {

	private User user = User.getInstance();

	/** The tab of MyActivitiesActivity it sits in: 0 joined, 1 published. */
	public int inParentPostion = 0;

	@Override
	protected int layout() {
		return R.layout.joined_activities_fragment;
	}

	@Override
	protected BaseAdapter adapter() {
		return new ActivitiesAdapter(getActivity(), getActivity(), inParentPostion, dataList);
	}

	@Override
	protected String url() {
		return URLManager.myActivitiesURL;
	}

	@Override
	protected void putParams(HashMap<String, String> map) {
		map.put("user_id", "" + user.getId());
		map.put("type", String.valueOf(inParentPostion));
	}

	@Override
	protected List<ActivitiesModel> rows(JSONArray data) {
		return ObjectMapperUtil.getObjects(data.toString(), new TypeReference<List<ActivitiesModel>>() {
		});
	}
}
