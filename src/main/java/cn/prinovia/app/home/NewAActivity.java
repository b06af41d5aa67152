/*
 * Lets the user pick a start and an end date-time, each through a date dialog followed by a time
 * dialog, and writes the chosen year, month, day, hour and minute into separate text fields. Both
 * start_layout and end_layout share one dialog chain and pass "begin" or "end" to say which set of
 * fields to fill.
 */
package cn.prinovia.app.home;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.prinovia.app.BaseActivity;
import cn.prinovia.app.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Calendar;

import org.json.JSONObject;

public class NewAActivity extends BaseActivity{

	private String TAG = this.getClass().getSimpleName();
	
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
	
	@ViewInject(R.id.end_year)
	TextView end_year;
	
	@ViewInject(R.id.end_month)
	TextView end_month;
	
	@ViewInject(R.id.end_day)
	TextView end_day;
	
	@ViewInject(R.id.end_hour)
	TextView end_hour;
	
	@ViewInject(R.id.end_minute)
	TextView end_minute;
	
	private Context context;
	
	@OnClick(R.id.back)
	public void back(View view){
		finish();
	}
	
	@OnClick(R.id.start_layout)
	public void start_layout(View view){
		dateSettingDialog("begin");
	}
	
	@OnClick(R.id.end_layout)
	public void end_layout(View view){
		dateSettingDialog("end");
	}
	
	/**
	 * 开始/结束日期的设置dialog，选定日期后接着设置时间
	 * @param type: begin 或 end
	 */
	public void dateSettingDialog(final String type) {
		// The dialog opens on the current day; a fresh Calendar is read on each call.
		final Calendar c = Calendar.getInstance();
		DatePickerDialog dialog = new DatePickerDialog(this,new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month,
					int day) {
				// Only the exact string "begin" targets the start fields; any other type,
				// including "end", writes the end fields.
				if(type.equals("begin")){
					start_year.setText(new StringBuilder().append(year).toString());
					// DatePicker months are zero-based, so picking March gives month 2, shown here
					// as 3.
					start_month.setText(new StringBuilder().append(month + 1).toString());
					start_day.setText(new StringBuilder().append(day).toString());
				}else{
					end_year.setText(new StringBuilder().append(year).toString());
					end_month.setText(new StringBuilder().append(month + 1).toString());
					end_day.setText(new StringBuilder().append(day).toString());
				}
				// The time dialog opens only after a date is set, so cancelling the date dialog
				// leaves the time fields unchanged.
				timeSettingDialog(type);
			}
		},c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH));
		if(type.equals("begin")){
			dialog.setTitle("开始"+"日期");
			/* 设置开始日期标题 */
		}else{
			dialog.setTitle("结束"+"日期");
			/* 设置结束日期标题 */
		}
		dialog.show();
	}

	public void timeSettingDialog(final String type) {
		final Calendar c = Calendar.getInstance();
		// Passing true shows a 24-hour picker, so the hour ranges from 0 to 23; it opens on the
		// current hour and minute.
		TimePickerDialog timeDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hour, int minute) {
				if(type.equals("begin")){
					start_hour.setText(new StringBuilder().append(hour).toString());
					// Values are written without padding, so 9:05 fills the hour field with 9 and
					// the minute field with 5.
					start_minute.setText(new StringBuilder().append(minute).toString());
				}else{
					end_hour.setText(new StringBuilder().append(hour).toString());
					end_minute.setText(new StringBuilder().append(minute).toString());
				}
			}
		}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
		timeDialog.setTitle("设置时间");
		timeDialog.show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_activity);
		context = this;
		ViewUtils.inject(this);
        initView();
	}

	//初始化视图
	public void initView() {
		
	}

	public void dataRequest() {
		
	}


	public void parseResponseInfo(JSONObject info) {
		
	}


	public boolean filter() {
		return false;
	}
}
