package cn.prinovia.app.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.prinovia.app.BaseApp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A text view that shows the emoticon codes [f_001]..[f_104] as their pictures.
 */
public class EmoticonsTextView extends TextView {

	private static final Pattern CODE = Pattern.compile("\\[f_\\d{3}\\]");

	public EmoticonsTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(emoticons(getContext(), text, getTextSize()), type);
	}

	/**
	 * The text with each known code drawn as its picture, the size of the text; the code stays
	 * the text under the picture.
	 */
	static CharSequence emoticons(Context context, CharSequence text, float size) {
		if (text == null) {
			return null;
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		Matcher m = CODE.matcher(text);
		while (m.find()) {
			Integer id = BaseApp.mEmoticonsId.get(m.group());
			if (id != null && id != 0) {
				Drawable face = context.getResources().getDrawable(id);
				int px = (int) (size * 1.3f);
				face.setBounds(0, 0, px, px);
				builder.setSpan(new ImageSpan(face), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return builder;
	}
}
