/*
 * init builds one shared parser that holds a map from smiley text to drawable and a single regex
 * that matches any of the keys. addSmileySpans copies the text and puts an image span over each
 * match. getInstance returns null until init has run.
 */
package com.zennolix.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.zennolix.R;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the text smileys of a message as pictures.
 */
public class SmileyParser {
	private static SmileyParser sInstance;
	private final Context mContext;
	/**
	 * A LinkedHashMap keeps insertion order, so the regex alternatives appear in the same order as
	 * the put calls.
	 */
	private final Map<String, Integer> mSmileys = new LinkedHashMap<String, Integer>();
	private final Pattern mPattern;

	public static void init(Context context) {
		// Holding the application context keeps the long-lived instance from holding on to an
		// Activity.
		sInstance = new SmileyParser(context.getApplicationContext());
	}

	public static SmileyParser getInstance() {
		return sInstance;
	}

	private SmileyParser(Context context) {
		mContext = context;
		mSmileys.put(":-)", R.drawable.emo_smile);
		mSmileys.put(":)", R.drawable.emo_smile);
		mSmileys.put(":-(", R.drawable.emo_sad);
		mSmileys.put(":(", R.drawable.emo_sad);
		StringBuilder regex = new StringBuilder();
		for (String s : mSmileys.keySet()) {
			// Pattern.quote escapes the parentheses. The result is
			// "\Q:-)\E|\Q:)\E|\Q:-(\E|\Q:(\E".
			regex.append(regex.length() == 0 ? "" : "|").append(Pattern.quote(s));
		}
		mPattern = Pattern.compile(regex.toString());
	}

	public CharSequence addSmileySpans(CharSequence text) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		Matcher matcher = mPattern.matcher(text);
		while (matcher.find()) {
			// matcher.group() is the exact key text, so the lookup finds its drawable. For "hi :)"
			// the span covers indexes 3 to 5, and the characters stay in the text underneath the
			// picture.
			builder.setSpan(new ImageSpan(mContext, mSmileys.get(matcher.group())), matcher.start(),
					matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
}
