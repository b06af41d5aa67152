/*
 * Runs an AMap place search limited to the city code stored in BaseApp, shows up to 30 results,
 * and returns the tapped one to the caller. onCreate starts a search with an empty keyword, and
 * the search button repeats it with the typed text. Each result arrives on onPoiSearched, which
 * refills addressList, the list the adapter reads. BaseActivity's request hooks are left empty
 * because all data comes from the map search.
 */
package cn.prinovia.app.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import cn.prinovia.app.BaseActivity;
import cn.prinovia.app.BaseApp;
import cn.prinovia.app.R;
import cn.prinovia.app.adapter.AmapAddressAdapter;
import cn.prinovia.app.model.AddressModel;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks an address from the map search in the chosen city. The pick goes back as "address"
 * (AddressModel) with result code 276; the callers read it when the code is not RESULT_OK.
 */
public class AmapAddressList extends BaseActivity implements PoiSearch.OnPoiSearchListener {

	@ViewInject(R.id.editsearch)
	EditText editsearch;
	@ViewInject(R.id.listview)
	ListView listview;

	/**
	 * The latest query sent. A result whose query is a different object is dropped, so a slower
	 * earlier search cannot overwrite a newer one.
	 */
	private PoiSearch.Query query;
	/**
	 * The adapter holds this same list, so it must be cleared and refilled in place, never
	 * replaced, or the shown rows stop updating.
	 */
	private List<AddressModel> addressList = new ArrayList<AddressModel>();

	@OnClick(R.id.back)
	public void back(View view) {
		finish();
	}

	@OnClick(R.id.search)
	public void search(View view) {
		searchPlace(editsearch.getText().toString());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.amap_address_list);
		ViewUtils.inject(this);
		initView();
		// An empty keyword lists places in the city before the user types anything.
		searchPlace("");
	}

	@Override
	public void initView() {
		listview.setAdapter(new AmapAddressAdapter(this, this, addressList));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent it = new Intent();
				it.putExtra("address", addressList.get(position));
				// The picked AddressModel travels as a Serializable extra.
				setResult(276, it);
				finish();
			}
		});
	}

	private void searchPlace(String key) {
		// Empty category; the city is BaseApp's "city_code", or empty when none is stored.
		query = new PoiSearch.Query(key, "", BaseApp.get("city_code", ""));
		query.setPageSize(30);
		PoiSearch poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// Only rCode 0 counts as success here. On any other code, a null result or a stale query,
		// the old list stays on screen.
		if (rCode == 0 && result != null && result.getQuery() == query) {
			addressList.clear();
			for (PoiItem poiItem : result.getPois()) {
				AddressModel model = new AddressModel();
				// Province, city, district and snippet are joined with no separator between them.
				model.setAddress(poiItem.getProvinceName() + poiItem.getCityName() + poiItem.getAdName()
						+ poiItem.getSnippet());
				model.setShop(poiItem.getTitle());
				model.setLlpoint(poiItem.getLatLonPoint());
				addressList.add(model);
			}
			((AmapAddressAdapter) listview.getAdapter()).notifyDataSetChanged();
		}
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail detail, int rCode) {
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean filter() {
		return true;
	}

	@Override
	public void dataRequest() throws IOException {
	}

	@Override
	public void parseResponseInfo(JSONObject result) throws IOException, JSONException {
	}
}
