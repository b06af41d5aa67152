/*
 * Collects a service booking from the user and sends it as a signed GET request. onCreate reads
 * the following from the launching Intent: the service, an optional engineer, the service type,
 * the shop address and which order modes are offered. initView then fills in the phone, plate and
 * car from the logged-in user, and shows the car rows only for service type "4". Pickers and child
 * screens write their results into the form views and into fields such as finalOrderType, carModel
 * and colorNeedCCID. On submit, dataRequest runs filter, builds and signs the parameter map from
 * those views, and sends it. A reply whose info is "success" leads to toPay, where both buttons
 * finish this screen.
 */
package cn.prinovia.app.home;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.prinovia.app.BaseActivity;
import cn.prinovia.app.R;
import cn.prinovia.app.UserUtil;
import cn.prinovia.app.adapter.LicenseNumberProvincesChooseAdapter;
import cn.prinovia.app.config.AppConstants;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.model.AddressModel;
import cn.prinovia.app.model.CarColorModel;
import cn.prinovia.app.model.CarModel;
import cn.prinovia.app.model.CertificateModel;
import cn.prinovia.app.model.TechServeModel;
import cn.prinovia.app.model.User;
import cn.prinovia.app.my.CarModelsSelectActivity;
import cn.prinovia.app.my.MyOrderDetailActivity;
import cn.prinovia.app.utils.AlertDialogUtil;
import cn.prinovia.app.utils.DateTimeFormatUtil;
import cn.prinovia.app.utils.ErrorCodeUtils;
import cn.prinovia.app.utils.ImageAnimateDisplayFactory;
import cn.prinovia.app.utils.ImageDisplayOptionFactory;
import cn.prinovia.app.utils.Log;
import cn.prinovia.app.utils.SignatureAlgorithm;
import cn.prinovia.app.utils.ToastUtil;
import cn.prinovia.app.utils.XutilsHttp;
import cn.prinovia.app.view.CustomGridView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约服务
 */
public class OrderServiceActivity extends BaseActivity {
    
    /**
     * Tag passed to Log for this screen; it is the runtime class's simple name, so a subclass
     * would log under its own name.
     */
    private String TAG = getClass().getSimpleName();
    @ViewInject(R.id.addr)
    EditText addr;
    @ViewInject(R.id.phone)
    EditText phone;
    @ViewInject(R.id.start_year)
    TextView start_year;
    @ViewInject(R.id.start_month)
    TextView start_month;
    @ViewInject(R.id.start_day)
    TextView start_day;
    @ViewInject(R.id.start_hour)
    TextView start_hour;
    @ViewInject(R.id.start_minute)
    TextView start_minute;
    @ViewInject(R.id.order_name)
    EditText order_name;
    @ViewInject(R.id.order_remark)
    EditText order_remark;
    @ViewInject(R.id.time)
    TextView time;
    @ViewInject(R.id.date_layout)
    LinearLayout date_layout;
    @ViewInject(R.id.time_layout)
    LinearLayout time_layout;
    @ViewInject(R.id.amap_addr)
    EditText amap_addr;
    @ViewInject(R.id.car_type)
    TextView car_type;
    @ViewInject(R.id.car_logo)
    ImageView car_logo;
    @ViewInject(R.id.num_province)
    TextView num_province;
    @ViewInject(R.id.car_number)
    EditText car_number;
    @ViewInject(R.id.car_color)
    TextView car_color;

    @ViewInject(R.id.car_select_laout)
    RelativeLayout car_select_laout;
    @ViewInject(R.id.car_color_select_laout)
    RelativeLayout car_color_select_laout;
    @ViewInject(R.id.order_type_layout)
    RelativeLayout order_type_layout;
    @ViewInject(R.id.order_type_arrow)
    ImageView order_type_arrow;
    @ViewInject(R.id.order_type)
    TextView order_type;
    @ViewInject(R.id.addr_edit)
    LinearLayout addr_edit;
    @ViewInject(R.id.addr_map)
    RelativeLayout addr_map;

    /**
     * Holds the last date string built by the date picker; it is rebuilt from scratch on each
     * pick, and what gets submitted is the text copied into time.
     */
    private StringBuilder sb;
    /**
     * Service passed in the Intent under "model"; dataRequest reads its id, title and price, so
     * the caller must supply it.
     */
    private TechServeModel model;
    /**
     * Null when no engineer was passed, in which case dataRequest sends assign_type "1" instead of
     * "2" with an engineer_id.
     */
    private String engineer_id;
    /**
     * "4" is the only value that shows the car and color rows, and the only one for which filter
     * requires a car model.
     */
    private String service_type;
    /**
     * Set from the car picker result; its ccid is sent as vehicle_model_id, and an empty string is
     * sent while no car was picked.
     */
    private CarModel carModel;

    private Context context;
    private Dialog mDialog;
    private User user = User.getInstance();
    /**
     * Sent as the address when the order type is "2"; onCreate overwrites it with the Intent
     * extra.
     */
    private String shopAddr = "";
    /**
     * Stays empty until a car model is picked; car_color_select_laout refuses to open the color
     * screen while it is empty or null.
     */
    private String colorNeedCCID = "";

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions avatarOptions = ImageDisplayOptionFactory
            .getInstance(10);
    private DisplayImageOptions carLogoOptions = ImageDisplayOptionFactory
            .getInstance(14);
    private ImageLoadingListener listener = ImageAnimateDisplayFactory
            .getInstance(1);

    /**
     * Only the exact string "1" counts as a mode being offered; any other value, including a
     * missing extra, counts as not offered.
     */
    private String isToGate="";
    private String isToShop="";

    /**
     * Index 0 maps to order type "1" (home visit) and index 1 to "2" (in-store) in
     * identitySelectDialog, so the order of these labels matters.
     */
    private String[] orderTypeArray={"预约上门","预约到店"};
    /**
     * With -1, no item is pre-checked the first time the chooser opens; afterwards it keeps the
     * last choice.
     */
    private int orderTypeSelectedIndex=-1;

    /**
     * Order type sent to the server and checked by filter. It starts as "1", so when neither mode
     * flag is "1" the order goes out as a home visit.
     */
    private String finalOrderType="1";
    /**
     * Last color returned by the color screen; only the text it puts into car_color is sent, under
     * "color".
     */
    private CarColorModel carColorModel;

    @OnClick(R.id.right_tag)
    public void right_tag(View v) {
        Intent it = new Intent(this, AmapAddressList.class);
        // Request code 276 is matched in onActivityResult, where the chosen address fills
        // amap_addr.
        startActivityForResult(it, 276);
    }

    @OnClick(R.id.back)
    public void back(View v) {
        finish();
    }

    @OnClick(R.id.num_province)
    public void num_province(View v) {
        // The grid sets only the one-character province prefix; the rest of the plate comes from
        // car_number.
        carNumberProvinceSelectDialog();
    }

    @OnClick(R.id.date_layout)
    public void date_layout(View v) {
        dateSettingDialog();
    }

    @OnClick(R.id.car_select_laout)
    public void car_select_laout(View v) {
        Intent it = new Intent(this, CarModelsSelectActivity.class);
        // Request code 262 is matched in onActivityResult, which sets carModel, car_type, the logo
        // and colorNeedCCID from the chosen car.
        startActivityForResult(it, 262);
    }

    @OnClick(R.id.car_color_select_laout)
    public void car_color_select_laout(View v) {

        // The color list is keyed by the chosen car's ccid, so a car has to be picked first.
        if(colorNeedCCID==null||colorNeedCCID.equals("")){
            ToastUtil.toastShort(this,"请先选择车型");
            return;
        }

        Intent it = new Intent(this,
                CarColorSelectActivity.class);

        it.putExtra("ccid", "" + colorNeedCCID);
        // Request code 4193 is matched in onActivityResult, which shows the returned subject and
        // color in car_color.
        startActivityForResult(it, 4193);

    }

    @OnClick(R.id.submit_order_btn)
    public void submit_order(View v) throws IOException {
        // dataRequest only runs for a logged-in user; any other handling is left to UserUtil.
        if (UserUtil.isUserLogin(this)) {
            dataRequest();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tech_order_serve_layout);
        context = this;
        ViewUtils.inject(this);
        // All extras are read before initView, because initView depends on service_type and on the
        // two mode flags.
        model = (TechServeModel) getIntent().getSerializableExtra("model");
        engineer_id = getIntent().getStringExtra("engineer_id");
        service_type = getIntent().getStringExtra("service_type");
        shopAddr = getIntent().getStringExtra("shopAddr");

        isToGate=getIntent().getStringExtra("isToGate");
        isToShop=getIntent().getStringExtra("isToShop");

        initView();
    }

    @Override
    public void initView() {

        if (user.getPhone() != null) {
            phone.setText(user.getPhone());
        }

        // service_type comes straight from the launching Intent and is compared with equals(), so
        // the caller must always pass it or this screen fails while building its views. A missing
        // isToGate or isToShop counts as a mode not offered.
        if (service_type.equals("4")) {
            car_color_select_laout.setVisibility(View.VISIBLE);
            car_select_laout.setVisibility(View.VISIBLE);
        }else{
            car_color_select_laout.setVisibility(View.GONE);
            car_select_laout.setVisibility(View.GONE);
        }

        // When both modes are offered, the type stays open and the row becomes a chooser;
        // finalOrderType keeps its default "1" until the user picks.
        if("1".equals(isToGate)&&"1".equals(isToShop)){//两个都支持,显示箭头
            order_type_arrow.setVisibility(View.VISIBLE);
            order_type_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    identitySelectDialog();//身份选择
                }
            });
        }else{
            order_type_arrow.setVisibility(View.GONE);
            // When only one mode is offered, the type is fixed. Home visits show the address rows;
            // in-store orders hide them, because the address then comes from shopAddr.
            if("1".equals(isToGate)){
                finalOrderType="1";
                order_type.setText("预约上门");

                addr_map.setVisibility(View.VISIBLE);
                addr_edit.setVisibility(View.VISIBLE);
            }
            if("1".equals(isToShop)){
                finalOrderType="2";
                order_type.setText("预约到店");

                addr_map.setVisibility(View.GONE);
                addr_edit.setVisibility(View.GONE);
            }
        }

        // Prefills plate, logo and car name from the signed-in user's certificate info, so these
        // may already be set before any picker is used.
        CertificateModel cModel = user.getSigned_info();
        if (cModel != null) {

            if (cModel.getVehicle_code() != null && !cModel.getVehicle_code().equals("")) {
                // The first character becomes the province prefix and the rest the number; for
                // example, a 7-character code splits into 1 character in num_province and 6 in
                // car_number.
                String carProvince = cModel.getVehicle_code().substring(0, 1);
                String carNumberStr = cModel.getVehicle_code().substring(1);
                num_province.setText(carProvince);
                car_number.setText(carNumberStr);
            }

            String carLogoUrl = cModel.getVehicle_logo();
            if (carLogoUrl != null) {
                // The stored logo value is a path appended to the car-logo base URL.
                imageLoader.displayImage(URLManager.URL_IMAGE_CAR_LOGO_BASE
                        + carLogoUrl, car_logo, carLogoOptions, listener);
            } else {
                imageLoader.displayImage("", car_logo, carLogoOptions, listener);
            }

            //vehicle_model	车型
            if (cModel.getVehicle_model() != null)
                car_type.setText(cModel.getVehicle_model());
        }
    }

    /**
     * 身份选择
     */
    private void identitySelectDialog() {
        // Lets the user choose between the two order modes. The choice sets finalOrderType, shows
        // or hides the address rows, and updates the label.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        //    指定下拉列表的显示数据
        builder.setSingleChoiceItems(orderTypeArray, orderTypeSelectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Remembered so that the next time the chooser opens, the current choice is
                // pre-checked.
                orderTypeSelectedIndex=which;
                if(which==0){
                    finalOrderType="1";
                    addr_map.setVisibility(View.VISIBLE);
                    addr_edit.setVisibility(View.VISIBLE);
                }else{
                    finalOrderType="2";
                    addr_map.setVisibility(View.GONE);
                    addr_edit.setVisibility(View.GONE);
                }
                order_type.setText((orderTypeArray)[which]);
                dialog.dismiss();
            }
        });
        builder.setTitle("选择身份");
        builder.create().show();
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            // Each request code matches one passed to startActivityForResult by the click
            // handlers: 262 is the car, 276 the address, 4193 the color.
            if (requestCode == 262 && data != null) {
                carModel = (CarModel) data.getSerializableExtra("car");

                if (carModel != null) {

                    // The previous color is cleared, because colors are listed per car model and
                    // may not apply to the new one.
                    car_color.setText("");
                    car_type.setText(carModel.getLevel0_title() + " "
                            + carModel.getTitle());
                    // Stored so that the color screen can be opened for this car.
                    colorNeedCCID=carModel.getColorLevelCCID();
                    String url = carModel.getLogo();
                    imageLoader.displayImage(URLManager.URL_IMAGE_CAR_LOGO_BASE
                            + url, car_logo, carLogoOptions, listener);
                }

            } else if (requestCode == 276) {
                if (data != null) {
                    // This local model is the address result; inside this block it hides the
                    // service field of the same name.
                    AddressModel model = (AddressModel) data.getSerializableExtra("address");
                    if (model != null) {
                        amap_addr.setText(model.getAddress());
                    }
                }
            } else if (requestCode == 4193) {// 选择车颜色

                if (data != null) {
                     carColorModel = (CarColorModel) data
                            .getSerializableExtra("colorModel");
                    if (carColorModel != null) {
                        car_color.setText(carColorModel.getSubject() + " "
                                + carColorModel.getSelectedColor());
                    }
                }

            }
        }
    }

    /**
     * Shows a grid of plate province prefixes from AppConstants. The click handler indexes the
     * same array that was given to the adapter, so both must stay the same array.
     */
    public void carNumberProvinceSelectDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.car_number_province_select_dialog_layout, null);
        builder.setTitle("选择");
        builder.setView(layout);

        // The dialog is final so that the item listener can dismiss it once a prefix is chosen.
        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        CustomGridView gridview = (CustomGridView) layout.findViewById(R.id.gridview);
        LicenseNumberProvincesChooseAdapter lpcAdapter = new LicenseNumberProvincesChooseAdapter(this,
                AppConstants.licenseNumberProvincesData);

        gridview.setAdapter(lpcAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                num_province.setText(AppConstants.licenseNumberProvincesData[position]);
                dialog.dismiss();
            }
        });
    }

    /**
     * 获取日期
     */
    public void dateSettingDialog() {

        // The picker opens on today's date.
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int month, int day) {

                        sb = new StringBuilder(String.valueOf(year));
                        sb.append("-");

                        // The picker's month is zero-based, hence month + 1; month and day are
                        // padded to two digits. For example, month index 8 and day 5 append
                        // "-09-05" after the year.
                        if (month + 1 < 10) {
                            int monthValue = month + 1;
                            sb.append("0");
                            sb.append(String.valueOf(monthValue));
                        } else {
                            int monthValue = month + 1;
                            sb.append(String.valueOf(monthValue));
                        }

                        sb.append("-");
                        if (day < 10) {
                            sb.append("0");
                            sb.append(String.valueOf(day));
                        } else {
                            sb.append(String.valueOf(day));
                        }
                        // The time view holds a year-month-day string with no time of day; filter
                        // requires it to be non-empty, and dataRequest converts it to
                        // service_time.
                        time.setText(sb.toString());
                    }
                }, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle("选择日期");
        dialog.show();
    }

    /**
     * 获取时间
     */
    public void timeSettingDialog() {
        // Opens a 24-hour picker at the current time and writes a zero-padded hour and minute into
        // start_hour and start_minute; for example, 7:05 becomes "07" and "05".
        Calendar calendar = Calendar.getInstance();
        TimePickerDialog timeDialog = new TimePickerDialog(this,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minute) {

                        if (hourOfDay < 10) {
                            start_hour.setText("0" + String.valueOf(hourOfDay));
                        } else {
                            start_hour.setText(hourOfDay + "");
                        }

                        if (minute < 10) {
                            start_minute.setText("0" + String.valueOf(minute));
                        } else {
                            start_minute.setText(minute + "");
                        }

                    }

                }, calendar.get(Calendar.HOUR_OF_DAY), calendar
                .get(Calendar.MINUTE), true);
        timeDialog.setTitle("设置时间");
        timeDialog.show();
    }

    @Override
    public void dataRequest() throws IOException {
        // filter shows its own toast on the first missing field and returns false, in which case
        // nothing is sent and no dialog appears.
        if (filter()) {
            // The loading dialog is dismissed in both callbacks.
            getDialog().show();
            String url = URLManager.orderServeURl;
            HashMap<String,String> map = new HashMap<String,String>();

            // 时间戳
            String time_stamp = String
                    .valueOf(System.currentTimeMillis() / 1000);
            map.put("time_stamp", time_stamp);

            map.put("service_id", "" + model.getId());
            map.put("user_id", "" + user.getId());
            map.put("color", car_color.getText().toString());
            map.put("phone", "" + phone.getText().toString());

            map.put("order_type", ""+finalOrderType);

            // In-store orders send shopAddr. Home visits send the map address followed directly by
            // the detail text with no separator, so "A" and "B" give "AB".
            if(finalOrderType.equals("2")){
                map.put("address", shopAddr);
            }else {
                map.put("address", amap_addr.getText().toString()
                        + addr.getText().toString());
            }

            map.put("order_name", order_name.getText().toString());
            map.put("remarks", order_remark.getText().toString());

            String dateStr=time.getText().toString();

            // DateTimeFormatUtil turns the date text into the number sent as service_time; only a
            // date is chosen on this screen.
            long service_time= DateTimeFormatUtil.dateStringToStampSecondDate(dateStr);

            map.put("service_time", "" + String.valueOf(service_time));

            // The ccid stays empty when no car was picked in this session or when the car has no
            // ccid, even if car_type was prefilled from the user's info.
            String ccid="";
            if(carModel!=null){
                ccid=carModel.getCcid();
                if(ccid==null){
                    ccid="";
                }
            }
            map.put("vehicle_model_id", ccid);
            // The plate is sent as the province prefix followed by the number text.
            map.put("plate_number", num_province.getText().toString()
                    + car_number.getText().toString());
            map.put("vehicle_name", car_type.getText().toString());

            map.put("service_name", "" + model.getTitle());
            map.put("price", "" + model.getPrice());

            // A launch with an engineer sends assign_type "2" and that engineer; without one,
            // assign_type is "1".
            if (engineer_id != null) {
                map.put("assign_type", "2");
                map.put("engineer_id", "" + engineer_id);
            } else {
                map.put("assign_type", "1");
            }

            // The signature is computed from the same map that builds params, so every field must
            // be put into map before these lines. The sign itself is added only as the query
            // parameter "sign".
            RequestParams params = SignatureAlgorithm.getRequestParams(map);
            String sign = SignatureAlgorithm.getSignature(map, "APP_SECRET_PLACEHOLDER");
            params.addQueryStringParameter("sign", sign);

            // Logs the full request URL with its parameters and signature.
            Log.getRequestUrlByParams(TAG, url, map, sign);

            XutilsHttp.get(params, url, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> info) {
                    Log.i(TAG, "onSuccess: " + info.result);
                    // The dialog is dismissed before parsing, so it closes even when parsing
                    // fails.
                    if (getDialog().isShowing()) {
                        getDialog().dismiss();
                    }

                    // A null body is skipped silently, and JSON or IO errors are only printed, so
                    // the user sees no message in those cases.
                    try {
                        if (info.result != null) {
                            JSONObject response = new JSONObject(info.result);
                            parseResponseInfo(response);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // On failure the error is only logged and the dialog closed; the form stays as
                    // it was, so the user can submit again.
                    Log.i(TAG, "onFailure: " + msg);
                    if (getDialog().isShowing()) {
                        getDialog().dismiss();
                    }
                }
            });
        }
    }

    @Override
    public void parseResponseInfo(JSONObject response) throws IOException,
            JSONException {

        // A status other than 1 shows a tip looked up by error_code. A missing key makes getInt or
        // getString throw JSONException, which is caught in onSuccess.
        int return_status = response.getInt("return_status");
        if (return_status != 1) {
            String error_code = response.getString("error_code");
            ErrorCodeUtils.getErrorTipByCode(error_code, this);
        }

        // The success branch is chosen by the info text, separately from return_status; the id
        // read here is the one passed to toPay.
        if (response.getString("info").equals("success")) {
            ToastUtil.toastShort(this, "预约成功！");
            final String id=response.getString("id");

            toPay(id);

        }
    }

    /**
     * Asks whether to pay now. The positive button opens the order detail with the id under "id"
     * and finishes this screen; the negative button only finishes it.
     */
    public void toPay(final String id){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("是否去付款？");
        builder.setPositiveButton("去付款", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                Intent it = new Intent(OrderServiceActivity.this, MyOrderDetailActivity.class);
                it.putExtra("id", id);
                startActivity(it);
                OrderServiceActivity.this.finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                OrderServiceActivity.this.finish();
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public boolean filter() {
        // Checks run in order and only the first failure shows a toast. The address is required
        // only for order type "1", and the car only for service_type "4".
        boolean isOK = false;

        // The address fails only when both fields are empty; for example, an empty map address
        // with detail text "X" passes.
        if (finalOrderType.equals("1")&&TextUtils.isEmpty(amap_addr.getText().toString()) && TextUtils.isEmpty(addr.getText().toString())) {

            ToastUtil.toastShort(this, "请填写地址");
        } else if (TextUtils.isEmpty(phone.getText().toString())) {

            ToastUtil.toastShort(this, "请填写联系电话");
        } else if (TextUtils.isEmpty(time.getText().toString())) {

            ToastUtil.toastShort(this, "请选择服务时间");
        } else if (service_type.equals("4")&& TextUtils.isEmpty(car_type.getText().toString())) {

            ToastUtil.toastShort(this, "请选择车型");
        } else {
            isOK = true;
        }
        return isOK;
    }

    /**
     * Creates the loading dialog lazily, once, so the show call in dataRequest and the dismiss
     * calls in the callbacks act on the same instance.
     */
    private Dialog getDialog() {
        if (mDialog == null) {
            mDialog = AlertDialogUtil.loading(this);
        }
        return mDialog;
    }

}
