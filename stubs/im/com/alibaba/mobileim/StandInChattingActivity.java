/*
 * Stand-in for the Alibaba IM SDK's chat screen (a chat service, not rebuilt): it only names the
 * user the chat is with.
 */
package com.alibaba.mobileim;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class StandInChattingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setText("与 " + getIntent().getStringExtra("userId") + " 聊天（聊天服务不可用）");
		setContentView(text);
	}
}
