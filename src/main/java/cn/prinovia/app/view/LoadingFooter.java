/*
 * Footer row for a paged list, with a small spinner and a hint-colored label. setState is the one
 * place that shows and hides them. The constructor calls it, so a new footer starts Idle: Idle
 * shows nothing, Loading shows the spinner and the loading text, and TheEnd shows only the end
 * text.
 */
package cn.prinovia.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.prinovia.app.R;

/**
 * The last row of a PageListView: loading more, or the end of the list.
 */
public class LoadingFooter extends LinearLayout {

	public enum State {
		Idle, Loading, TheEnd
	}

	private final ProgressBar progress;
	private final TextView text;
	private State state = State.Idle;

	public LoadingFooter(Context context) {
		this(context, null);
	}

	public LoadingFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		// 12dp of padding, for example 36px at density 3; the label gets the same gap from the
		// spinner.
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding);
		progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		addView(progress);
		text = new TextView(context);
		text.setPadding(padding, 0, 0, 0);
		text.setTextColor(getResources().getColor(R.color.text_hint));
		addView(text);
		setState(State.Idle);
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
		progress.setVisibility(state == State.Loading ? View.VISIBLE : View.GONE);
		text.setVisibility(state == State.Idle ? View.GONE : View.VISIBLE);
		// The text is set even when Idle, but it stays hidden in that state.
		text.setText(state == State.Loading ? "加载中..." : "没有更多了");
	}
}
