/*
 * Runs a two-step car picker: it loads a signed brand list, shows it grouped by initial letter,
 * and on a brand tap loads that brand's models into a popup list. Choosing a model there copies
 * the tapped brand's title and logo onto it, then returns it as the activity result. Both lists
 * keep a floating group header pinned at the top, driven from scroll callbacks that rebind it and
 * push it up as the next group arrives. Fields carry state between steps: topClickModel is set on
 * a brand tap and read on a model tap, and nextCarModelList and childAdapter must be set before
 * showPop runs. One lazily built loading dialog covers both requests.
 */
package cn.prinovia.app.my;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.prinovia.app.BaseActivity;
import cn.prinovia.app.R;
import cn.prinovia.app.adapter.CarModelsSelectAdapter;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.model.CarBrandModel;
import cn.prinovia.app.model.CarModel;
import cn.prinovia.app.model.NextCarModel;
import cn.prinovia.app.utils.AlertDialogUtil;
import cn.prinovia.app.utils.ErrorCodeUtils;
import cn.prinovia.app.utils.Log;
import cn.prinovia.app.utils.ObjectMapperUtil;
import cn.prinovia.app.utils.ScreenUtils;
import cn.prinovia.app.utils.SignatureAlgorithm;
import cn.prinovia.app.utils.XutilsHttp;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself is the scroll listener of the brand list; the popup list gets its own
 * anonymous listener that runs the same header logic on the parallel ...Next fields.
 */
public class CarModelsSelectActivity extends BaseActivity implements AbsListView.OnScrollListener {
    private String TAG = getClass().getSimpleName();

    /**
     * Models of the most recently tapped brand, replaced on each successful model response. Each
     * entry is a popup group, and its getLevel_2 list holds that group's selectable children.
     */
    private List<NextCarModel> nextCarModelList ;
    private  List<CarModel> dataList ;

    /**
     * One inner list per letter key present in the brand response, in A to Z order, so a group
     * position indexes this outer list directly. It is null until the first successful brand
     * response, and a brand row can only be tapped after that.
     */
    private List<List<CarModel>> carBrandModelList ;
    @ViewInject(R.id.expandlistview) ExpandableListView expandlistview ;
    @ViewInject(R.id.swipeRefreshLayout) SwipeRefreshLayout swipeRefreshLayout ;
    private CarModelsSelectAdapter mAdapter ;
    private CarModelsSelectAdapter childAdapter ;
    private Dialog mDialog ;
    private CarBrandModel carBrandModel ;
    private View popContentView;
    private ExpandableListView popExpandListview ;
    private PopupWindow popWindow ;
    /**
     * Holds the ccid of the model picked in the popup; it is written onto that model as its
     * color-level ccid before the model is returned.
     */
    private String colorNeedCCID = "";
    /**
     * The brand row last tapped in the main list; its title and logo are copied onto the model
     * later picked from the popup.
     */
    private CarModel topClickModel ;

    private LayoutInflater mInflater;
    /**
     * Header pinned over the brand list. indicatorGroupHeight stays 0 until a group row has been
     * seen at the top edge, and indicatorGroupId is the group currently drawn in the header, with
     * -1 meaning none yet.
     */
    @ViewInject(R.id.topGroup) FrameLayout indicatorGroup;
    private FrameLayout indicatorGroupNext ;
    private int indicatorGroupHeight;
    private int indicatorGroupId = -1;

    private LayoutInflater mInflaterPop;
    /**
     * Popup counterparts of indicatorGroupHeight and indicatorGroupId; the id is reset to -1 each
     * time a new popup is built.
     */
    private int indicatorGroupHeightNext;
    private int indicatorGroupIdNext = -1 ;
    @ViewInject(R.id.title_layout) RelativeLayout title_layout ;

    @OnClick(R.id.top_back)
    public void back(View view) {
        // RESULT_OK is returned with no data. A selection is signalled only by result code 262.
        setResult(RESULT_OK);
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_models_selects_layout);
        // Injection fills the @ViewInject fields and binds the @OnClick handler, so it must run
        // before initView, which uses expandlistview and indicatorGroup.
        ViewUtils.inject(this);
        initView();
        try {
            // The brand request runs once per creation; an IOException from building it is only
            // printed, which leaves the list empty.
            dataRequest();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts an analytics session for this screen; it is paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void initView() {

        // The group row layout is inflated into the pinned header with attachToRoot true, so
        // indicatorGroup.getChildAt(0) is that row, and onScroll hands it to getGroupView as the
        // view to rebind.
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.car_select_group_item, indicatorGroup, true);

        expandlistview.setOnScrollListener(this);

        // Returning true consumes every tap on a letter row, so groups expanded in
        // parseResponseInfo can never be collapsed.
        expandlistview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        expandlistview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Records the tapped brand before the request so the popup's child click can read
                // its title and logo. If the brand has no level-0 ccid, the tap is consumed and
                // nothing is loaded.
                topClickModel = carBrandModelList.get(groupPosition).get(childPosition) ;
                String ccid = carBrandModelList.get(groupPosition).get(childPosition).getLevel0_ccid() ;
                if(ccid != null){
                    try {
                        getNextCarModels(ccid);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        });

    }

    /**
     * Signs a request made of time_stamp (whole seconds since the epoch, e.g. 1234567 ms gives
     * "1234") and the brand ccid. The result goes through parseNextCarModelData, which opens the
     * popup.
     */
    private void getNextCarModels(String ccid) throws IOException {
        // The shared dialog is shown only if it is not already up, so repeated brand taps do not
        // stack show calls.
        if(!getDialog().isShowing()){
            getDialog().show();
        }
        String url = URLManager.carsFroBrandURL ;
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
        paramsMap.put("time_stamp", time_stamp);
        paramsMap.put("ccid",""+ccid);
        RequestParams params = SignatureAlgorithm.getRequestParams(paramsMap);
        // The signature is computed over paramsMap before sign is added, so sign is not part of
        // its own input and travels only as an extra query parameter.
        String sign = SignatureAlgorithm.getSignature(paramsMap, "YOUR_API_SIGN_SECRET");
        params.addQueryStringParameter("sign", sign);

        Log.getRequestUrlByParams(TAG, url, paramsMap, sign);
        XutilsHttp.get(params, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i(TAG, "onSuccess: " + responseInfo.result);
                // The dialog is dismissed on both success and failure, so it does not outlive the
                // request.
                if(getDialog().isShowing()){
                    getDialog().dismiss();
                }
                // A null body is ignored. Malformed JSON, or a missing return_status or data,
                // throws JSONException, which is printed and shows no popup.
                if(responseInfo.result!=null){
                    try {
                        JSONObject info = new JSONObject(responseInfo.result);
                        parseNextCarModelData(info);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.i(TAG, "onFailure: " + msg);
                if (URLManager.DEBUG)
                error.printStackTrace();
                if(getDialog().isShowing()){
                    getDialog().dismiss();
                }
            }
        });
    }

    private void parseNextCarModelData(JSONObject info) throws JSONException {
        // Only a return_status of 1 counts as success; any other value sends error_code to
        // ErrorCodeUtils to show a tip, and no popup appears.
        int return_status = info.getInt("return_status") ;
        if(return_status != 1 ){
            String error_code = info.getString("error_code");
            ErrorCodeUtils.getErrorTipByCode(error_code,this);
        }else{
            JSONArray dataArray = info.getJSONArray("data") ;

            nextCarModelList = ObjectMapperUtil.getInstance().getObjects(dataArray.toString(),new TypeReference<List<NextCarModel>>() {});
            // The popup opens only when mapping gave a list. Its adapter receives the model list
            // with mode 1 and a null brand list, where the main list passes the brand lists with
            // mode 0.
            if(nextCarModelList!=null){
                childAdapter = new CarModelsSelectAdapter(this,this,null,nextCarModelList,1,this.mInflater);
                showPop(this.title_layout);
            }
        }
    }


    private void showPop(View view) {
        // always rebuild the popup for the newly loaded data
        if (this.popWindow != null) {
            this.popWindow = null;
        }

        if (this.popWindow == null) {
            this.popContentView = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.car_select_pop_view, null);
            // Width is integer-divided before scaling: for a 1080 px screen, 1080 / 7 = 154 and
            // 154 * 4 = 616, slightly under the exact 617. Height is the screen height minus 136
            // px.
            this.popWindow = new PopupWindow(this.popContentView, ScreenUtils.getScreenWidth(this) / 7 * 4, ScreenUtils.getScreenHeight(this)-136);
            this.popWindow.setAnimationStyle(R.style.AnimationFade);

            popExpandListview = (ExpandableListView) popContentView.findViewById(R.id.expandlistview);
            // The popup layout has its own expandlistview and topGroup ids, looked up inside
            // popContentView so they do not resolve to the activity's views.
            indicatorGroupNext = (FrameLayout) popContentView.findViewById(R.id.topGroup);
            // the new floating header is bound to no group yet
            indicatorGroupIdNext = -1;

            popExpandListview.setAdapter(this.childAdapter);
            // expand all groups
            for(int i= 0 ;i< nextCarModelList.size();i++){
                popExpandListview.expandGroup(i);
            }
        }
        // Focusable plus outside-touchable with a non-null background lets a tap outside the
        // popup, or back, dismiss it instead of passing the touch on.
        this.popWindow.setFocusable(true);
        this.popWindow.setOutsideTouchable(true);
        this.popWindow.setBackgroundDrawable(new BitmapDrawable());

        WindowManager   systemService = (WindowManager)getSystemService(WINDOW_SERVICE);
        int xPos = ScreenUtils .getScreenWidth(this) ;
        int yPos = 0;

        // The popup is anchored below title_layout, with a horizontal offset of the full screen
        // width.
        this.popWindow.showAsDropDown(view,xPos,yPos);

        popExpandListview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // an expanded group stays open; one collapsed from the floating header opens again
                return parent.isGroupExpanded(groupPosition);
            }
        });

        popExpandListview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The model is found in its group's level_2 list by the clicked positions. It gets
                // the brand title and logo from topClickModel, which was set by the brand tap that
                // started this load.
                CarModel currentCarModel = nextCarModelList.get(groupPosition).getLevel_2().get(childPosition) ;
                colorNeedCCID =   nextCarModelList.get(groupPosition).getLevel_2().get(childPosition).getCcid() ;
                currentCarModel.setLevel0_title(topClickModel.getLevel0_title());
                currentCarModel.setLogo(topClickModel.getLogo());
                currentCarModel.setColorLevelCCID(colorNeedCCID);
                Intent intent = new Intent();
                // The edited model travels back as the "car" extra, and the popup is dismissed
                // before the activity finishes.
                intent.putExtra("car",currentCarModel);
                popWindow.dismiss();
                // Callers must check for result code 262 to get a selection. The back paths return
                // RESULT_OK with no data.
                setResult(262,intent);
                finish();
                return true;
            }
        });

        // The popup content is freshly inflated on each showPop, so its header starts empty and
        // gets a new group row here each time.
        mInflaterPop = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflaterPop.inflate(R.layout.car_select_group_item, indicatorGroupNext, true);
        // Same pinned-header algorithm as onScroll below, applied to the popup's list, adapter and
        // ...Next fields, and also binding a header click that collapses the shown group.
        popExpandListview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                final ExpandableListView listView = (ExpandableListView) view;
                int npos = view.pointToPosition(0, 0);
                if (npos == AbsListView.INVALID_POSITION)return;
                long pos = listView.getExpandableListPosition(npos);
                int childPos = ExpandableListView.getPackedPositionChild(pos);
                int groupPos = ExpandableListView.getPackedPositionGroup(pos);
                if (childPos == AbsListView.INVALID_POSITION) {
                    View groupView = listView.getChildAt(npos - listView.getFirstVisiblePosition());
                    // The popup header height is learned from the first group row found at the
                    // top; until then, the check below skips binding and positioning.
                    CarModelsSelectActivity.this.indicatorGroupHeightNext = groupView.getHeight();
                    CarModelsSelectActivity.this.indicatorGroupNext.setVisibility(View.GONE);

                } else {
                    CarModelsSelectActivity.this.indicatorGroupNext.setVisibility(View.VISIBLE);
                }

                if (CarModelsSelectActivity.this.indicatorGroupHeightNext == 0) return;
                if (groupPos != CarModelsSelectActivity.this.indicatorGroupIdNext) {
                    // The popup header's own row is passed as the view to reuse, so the adapter
                    // redraws it in place with the new group's title.
                    CarModelsSelectActivity.this.childAdapter.getGroupView(groupPos,
                            listView.isGroupExpanded(groupPos),
                            CarModelsSelectActivity.this.indicatorGroupNext.getChildAt(0),
                            null);
                    CarModelsSelectActivity.this.indicatorGroupIdNext = groupPos;
                    Log.e(CarModelsSelectActivity.this.TAG, "bind to new group,group position = " + groupPos);
                    // Tapping the floating header collapses the group it is showing. Tapping a
                    // real group row does not collapse it, because the group click listener
                    // consumes the event; it expands a collapsed one again.
                    CarModelsSelectActivity.this.indicatorGroupNext.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            listView.collapseGroup(CarModelsSelectActivity.this.indicatorGroupIdNext);
                        }
                    });
                }
                if (CarModelsSelectActivity.this.indicatorGroupIdNext == -1) return;
                int showHeight = CarModelsSelectActivity.this.indicatorGroupHeightNext;
                // The row just below the header's bottom edge is probed; if it belongs to another
                // group, the header is shifted up by the overlap, exactly as in onScroll.
                int nEndPos = listView.pointToPosition(0, CarModelsSelectActivity.this.indicatorGroupHeightNext);
                if (nEndPos == AbsListView.INVALID_POSITION) return;
                pos = listView.getExpandableListPosition(nEndPos);
                groupPos = ExpandableListView.getPackedPositionGroup(pos);
                if (groupPos != CarModelsSelectActivity.this.indicatorGroupIdNext) {
                    View viewNext = listView.getChildAt(nEndPos - listView.getFirstVisiblePosition());
                    showHeight = viewNext.getTop();
                    Log.e(CarModelsSelectActivity.this.TAG, "update the show part height of indicator group:" + showHeight);
                }
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) CarModelsSelectActivity.this.indicatorGroupNext.getLayoutParams();
                layoutParams.topMargin = -(CarModelsSelectActivity.this.indicatorGroupHeightNext - showHeight);
                CarModelsSelectActivity.this.indicatorGroupNext.setLayoutParams(layoutParams);



            }
        });



    }



    @Override
    public void dataRequest() throws IOException {
        // The dialog is shown unconditionally here, since this is the first request of the screen;
        // the signed parameters are only the seconds time_stamp.
        getDialog().show();
        String url = URLManager.carBrandListURL ;
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        String time_stamp = String.valueOf(System.currentTimeMillis() / 1000);
        paramsMap.put("time_stamp", time_stamp);
        RequestParams params = SignatureAlgorithm.getRequestParams(paramsMap);
        String sign = SignatureAlgorithm.getSignature(paramsMap, "YOUR_API_SIGN_SECRET");
        params.addQueryStringParameter("sign", sign);

        Log.getRequestUrlByParams(TAG, url, paramsMap, sign);
        XutilsHttp.get(params, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i(TAG, "onSuccess: " + responseInfo.result);
                if(getDialog().isShowing()){
                    getDialog().dismiss();
                }
                if(responseInfo.result!=null){
                    try {
                        JSONObject info = new JSONObject(responseInfo.result);
                        // Parsing failures are printed and leave the list without an adapter, so
                        // the screen stays empty.
                        parseResponseInfo(info);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.i(TAG, "onFailure: " + msg);
                if (URLManager.DEBUG)
                    error.printStackTrace();
                if(getDialog().isShowing()){
                    getDialog().dismiss();
                }
            }
        });
    }

    @Override
    public void parseResponseInfo(JSONObject info) throws IOException, JSONException {
        // A return_status other than 1 shows an error tip and leaves any existing list untouched.
        // On success, data must be an object keyed by letter.
        int return_status = info.getInt("return_status") ;
        if(return_status != 1 ){
            String error_code = info.getString("error_code");
            ErrorCodeUtils.getErrorTipByCode(error_code,this);
        }else{
            JSONObject dataObject = info.getJSONObject("data");
            // The outer list is rebuilt from scratch, so it holds only this response's groups.
            carBrandModelList = new ArrayList<List<CarModel>>() ;
            // Keys are checked A to Z in fixed order, so groups come out alphabetical no matter
            // how the JSON orders them. An absent letter adds no group, and keys other than single
            // uppercase letters are ignored. For example, data with "C" and "A" yields group 0 = A
            // and group 1 = C.
            if(dataObject.has("A")){
                JSONArray arrayA = dataObject.getJSONArray("A");
                List<CarModel> alist = ObjectMapperUtil.getInstance().getObjects(arrayA.toString(), new TypeReference<List<CarModel>>() {});
                carBrandModelList.add(alist);
            }
            if(dataObject.has("B")){
                JSONArray arrayB = dataObject.getJSONArray("B");
                List<CarModel> blist = ObjectMapperUtil.getInstance().getObjects(arrayB.toString(), new TypeReference<List<CarModel>>() {});
                carBrandModelList.add(blist);
            }
            if(dataObject.has("C")){
                JSONArray arrayC = dataObject.getJSONArray("C");
                List<CarModel> clist = ObjectMapperUtil.getInstance().getObjects(arrayC.toString(), new TypeReference<List<CarModel>>() {});
                carBrandModelList.add(clist);
            }
            if(dataObject.has("D")){
                JSONArray arrayD = dataObject.getJSONArray("D");
                List<CarModel> dlist = ObjectMapperUtil.getInstance().getObjects(arrayD.toString(), new TypeReference<List<CarModel>>() {});
                carBrandModelList.add(dlist);
            }
            if(dataObject.has("E")){
                JSONArray arrayE = dataObject.getJSONArray("E");
                List<CarModel> elist = ObjectMapperUtil.getInstance().getObjects(arrayE.toString(), new TypeReference<List<CarModel>>() {});
                carBrandModelList.add(elist);
            }
            if(dataObject.has("F")){
                JSONArray arrayF = dataObject.getJSONArray("F");
                List<CarModel> flist = ObjectMapperUtil.getInstance().getObjects(arrayF.toString(), new TypeReference<List<CarModel>>() {});
                carBrandModelList.add(flist);
            }
            if(dataObject.has("G")){
                JSONArray arrayG = dataObject.getJSONArray("G");
                List<CarModel> glist = ObjectMapperUtil.getInstance().getObjects(arrayG.toString(), new TypeReference<List<CarModel>>() {});
                carBrandModelList.add(glist);
            }
            if(dataObject.has("H")){
                JSONArray arrayH = dataObject.getJSONArray("H");
                List<CarModel> hlist = ObjectMapperUtil.getInstance().getObjects(arrayH.toString(), new TypeReference<List<CarModel>>() {});
                carBrandModelList.add(hlist);
            }
            if(dataObject.has("I")){
                JSONArray arrayI = dataObject.getJSONArray("I");
                List<CarModel> ilist = ObjectMapperUtil.getInstance().getObjects(arrayI.toString(), new TypeReference<List<CarModel>>() {});
                carBrandModelList.add(ilist);
            }
            if(dataObject.has("J")){
                JSONArray arrayJ = dataObject.getJSONArray("J");
                List<CarModel> jlist = ObjectMapperUtil.getInstance().getObjects(arrayJ.toString(), new TypeReference<List<CarModel>>() {});
                carBrandModelList.add(jlist);
            }
            if(dataObject.has("K")){
                JSONArray arrayK = dataObject.getJSONArray("K");
                List<CarModel> klist = ObjectMapperUtil.getInstance().getObjects(arrayK.toString(), new TypeReference<List<CarModel>>() {});
                carBrandModelList.add(klist);
            }
            if(dataObject.has("L")){
                JSONArray arrayL = dataObject.getJSONArray("L");
                List<CarModel> llist = ObjectMapperUtil.getInstance().getObjects(arrayL.toString(), new TypeReference<List<CarModel>>() {});
                carBrandModelList.add(llist);
            }
            if(dataObject.has("M")){
                JSONArray arrayM = dataObject.getJSONArray("M");
                List<CarModel> mlist = ObjectMapperUtil.getInstance().getObjects(arrayM.toString(), new TypeReference<List<CarModel>>() {});
                carBrandModelList.add(mlist);
            }
            if(dataObject.has("N")){
                JSONArray arrayN = dataObject.getJSONArray("N");
                List<CarModel> nlist = ObjectMapperUtil.getInstance().getObjects(arrayN.toString(), new TypeReference<List<CarModel>>() {});
                carBrandModelList.add(nlist);
            }
            if(dataObject.has("O")){
                JSONArray arrayO = dataObject.getJSONArray("O");
                List<CarModel> olist = ObjectMapperUtil.getInstance().getObjects(arrayO.toString(), new TypeReference<List<CarModel>>() {});
                carBrandModelList.add(olist);
            }
            if(dataObject.has("P")){
                JSONArray arrayP = dataObject.getJSONArray("P");
                List<CarModel> plist = ObjectMapperUtil.getInstance().getObjects(arrayP.toString(), new TypeReference<List<CarModel>>() {});
                carBrandModelList.add(plist);
            }
            if(dataObject.has("Q")){
                JSONArray arrayQ = dataObject.getJSONArray("Q");
                List<CarModel> qlist = ObjectMapperUtil.getInstance().getObjects(arrayQ.toString(), new TypeReference<List<CarModel>>() {});
                carBrandModelList.add(qlist);
            }
            if(dataObject.has("R")){
                JSONArray arrayR = dataObject.getJSONArray("R");
                List<CarModel> rlist = ObjectMapperUtil.getInstance().getObjects(arrayR.toString(), new TypeReference<List<CarModel>>() {});
                carBrandModelList.add(rlist);
            }
            if(dataObject.has("S")){
                JSONArray arrayS = dataObject.getJSONArray("S");
                List<CarModel> slist = ObjectMapperUtil.getInstance().getObjects(arrayS.toString(), new TypeReference<List<CarModel>>() {});
                carBrandModelList.add(slist);
            }
            if(dataObject.has("T")){
                JSONArray arrayT = dataObject.getJSONArray("T");
                List<CarModel> tlist = ObjectMapperUtil.getInstance().getObjects(arrayT.toString(), new TypeReference<List<CarModel>>() {});
                carBrandModelList.add(tlist);
            }
            if(dataObject.has("U")){
                JSONArray arrayU = dataObject.getJSONArray("U");
                List<CarModel> ulist = ObjectMapperUtil.getInstance().getObjects(arrayU.toString(), new TypeReference<List<CarModel>>() {});
                carBrandModelList.add(ulist);
            }
            if(dataObject.has("V")){
                JSONArray arrayV = dataObject.getJSONArray("V");
                List<CarModel> vlist = ObjectMapperUtil.getInstance().getObjects(arrayV.toString(), new TypeReference<List<CarModel>>() {});
                carBrandModelList.add(vlist);
            }
            if(dataObject.has("W")){
                JSONArray arrayW = dataObject.getJSONArray("W");
                List<CarModel> wlist = ObjectMapperUtil.getInstance().getObjects(arrayW.toString(), new TypeReference<List<CarModel>>() {});
                carBrandModelList.add(wlist);
            }
            if(dataObject.has("X")){
                JSONArray arrayX = dataObject.getJSONArray("X");
                List<CarModel> xlist = ObjectMapperUtil.getInstance().getObjects(arrayX.toString(), new TypeReference<List<CarModel>>() {});
                carBrandModelList.add(xlist);
            }
            if(dataObject.has("Y")){
                JSONArray arrayY = dataObject.getJSONArray("Y");
                List<CarModel> ylist = ObjectMapperUtil.getInstance().getObjects(arrayY.toString(), new TypeReference<List<CarModel>>() {});
                carBrandModelList.add(ylist);
            }
            if(dataObject.has("Z")){
                JSONArray arrayZ = dataObject.getJSONArray("Z");
                List<CarModel> zlist = ObjectMapperUtil.getInstance().getObjects(arrayZ.toString(), new TypeReference<List<CarModel>>() {});
                carBrandModelList.add(zlist);
            }

            // The adapter is replaced on each success; every group is then expanded, and the
            // consuming group click listener keeps them open.
            mAdapter = new CarModelsSelectAdapter(this,this,carBrandModelList,null,0,mInflater);
            expandlistview.setAdapter(mAdapter);

            for(int i= 0 ;i< carBrandModelList.size();i++){
                expandlistview.expandGroup(i);
            }

        }
    }



    @Override
    public boolean filter() {
        return false;
    }

    /**
     * Builds the loading dialog once, on first use, and reuses it for every request of this
     * activity.
     */
    public Dialog getDialog() {
        if (mDialog == null) {
            mDialog = AlertDialogUtil.loading(this);
        }
        return mDialog;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        ExpandableListView listView = (ExpandableListView) view;
        // The row under the list's top-left pixel decides what the header shows; with no row
        // there, as in an empty list, nothing changes.
        int npos = view.pointToPosition(0, 0);
        if (npos == AbsListView.INVALID_POSITION)return;
        long pos = listView.getExpandableListPosition(npos);
        int childPos = ExpandableListView.getPackedPositionChild(pos);
        int groupPos = ExpandableListView.getPackedPositionGroup(pos);
        // A group row at the very top already shows its own title, so the header is hidden and
        // that row's height is taken as the header height. When a child row is at the top, the
        // header is shown instead.
        if (childPos == AbsListView.INVALID_POSITION) {
            View groupView = listView.getChildAt(npos - listView.getFirstVisiblePosition());
            CarModelsSelectActivity.this.indicatorGroupHeight = groupView.getHeight();
            CarModelsSelectActivity.this.indicatorGroup.setVisibility(View.GONE);

        } else {
            CarModelsSelectActivity.this.indicatorGroup.setVisibility(View.VISIBLE);
        }

        // Until some group row has reached the top, the height is 0 and the header can be neither
        // bound nor placed.
        if (CarModelsSelectActivity.this.indicatorGroupHeight == 0) return;
        // The header is redrawn only when the top group changes, using the adapter's getGroupView
        // on the header's existing row to avoid work on every scroll frame.
        if (groupPos != CarModelsSelectActivity.this.indicatorGroupId) {
            CarModelsSelectActivity.this.mAdapter.getGroupView(groupPos,
                    listView.isGroupExpanded(groupPos),
                    CarModelsSelectActivity.this.indicatorGroup.getChildAt(0),
                    null);
            CarModelsSelectActivity.this.indicatorGroupId = groupPos;
            Log.e(CarModelsSelectActivity.this.TAG, "bind to new group,group position = " + groupPos);

        }
        if (CarModelsSelectActivity.this.indicatorGroupId == -1) return;
        int showHeight = CarModelsSelectActivity.this.indicatorGroupHeight;
        // The row at y = header height sits right under the header's bottom edge. If it belongs to
        // a different group, that group's row is pushing in, and showHeight becomes its top.
        int nEndPos = listView.pointToPosition(0, CarModelsSelectActivity.this.indicatorGroupHeight);
        if (nEndPos == AbsListView.INVALID_POSITION) return;
        pos = listView.getExpandableListPosition(nEndPos);
        groupPos = ExpandableListView.getPackedPositionGroup(pos);
        if (groupPos != CarModelsSelectActivity.this.indicatorGroupId) {
            View viewNext = listView.getChildAt(nEndPos - listView.getFirstVisiblePosition());
            showHeight = viewNext.getTop();
            Log.e(CarModelsSelectActivity.this.TAG, "update the show part height of indicator group:" + showHeight);
        }
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) CarModelsSelectActivity.this.indicatorGroup.getLayoutParams();
        // topMargin = -(height - showHeight) slides the header up by the overlap. With a 60 px
        // header and the next group row's top at 45, the margin is -15, so 45 px stay visible.
        // When the same group is below, showHeight equals the height and the margin is 0.
        layoutParams.topMargin = -(CarModelsSelectActivity.this.indicatorGroupHeight - showHeight);
        CarModelsSelectActivity.this.indicatorGroup.setLayoutParams(layoutParams);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is handled on key down and consumed, so the default back handling does not
                // run. It returns the same RESULT_OK as the top back button.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    setResult(RESULT_OK);
                    finish();
                    return true;
                }else{
                    return super.onKeyDown(keyCode, event);
                }
            default:
                return super.onKeyDown(keyCode, event);

        }
    }
}
