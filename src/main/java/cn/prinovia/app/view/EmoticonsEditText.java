package cn.prinovia.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An input that shows the emoticon codes it holds as their pictures; its text keeps the codes.
 */
public class EmoticonsEditText extends EditText {

	public EmoticonsEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(EmoticonsTextView.emoticons(getContext(), text, getTextSize()), type);
	}

	/** Puts the code at the cursor. */
	void insertEmoticon(String code) {
		int start = Math.max(getSelectionStart(), 0);
		getText().replace(start, Math.max(getSelectionEnd(), start),
				EmoticonsTextView.emoticons(getContext(), code, getTextSize()));
	}
}
