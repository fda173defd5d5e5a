/*
 * Rebuilds a TextView's text in a reusable builder and marks every ordinal suffix as a smaller
 * superscript, leaving the digits as they are.
 */
package com.selrivel.philipswelcomeeye.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Raises the suffix of ordinals such as "1st" or "2nd" in a TextView's text.
 */
public class OrdinalSuperscriptFormatter {

	/**
	 * A digit, then the suffix, then a word boundary: in "21st" group 1 spans "st", while "first"
	 * has no digit and "1sts" has no boundary, so neither matches.
	 */
	private static final Pattern ORDINAL = Pattern.compile("\\d(st|nd|rd|th)\\b");

	private final SpannableStringBuilder builder;

	public OrdinalSuperscriptFormatter(SpannableStringBuilder builder) {
		this.builder = builder;
	}

	public void format(TextView textView) {
		// The builder is shared across calls, so the earlier text and spans are cleared first.
		builder.clear();
		builder.append(textView.getText());
		Matcher matcher = ORDINAL.matcher(builder.toString());
		while (matcher.find()) {
			builder.setSpan(new SuperscriptSpan(), matcher.start(1), matcher.end(1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.setSpan(new RelativeSizeSpan(0.6f), matcher.start(1), matcher.end(1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		textView.setText(builder);
	}
}
