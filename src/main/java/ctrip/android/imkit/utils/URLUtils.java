package ctrip.android.imkit.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Makes web addresses and phone numbers in chat text clickable.
 */
public class URLUtils {
    private static final Pattern WEB_URL = Pattern.compile("(https?://|www\\.)[\\w\\-.~:/?#\\[\\]@!$&'()*+,;=%]+", Pattern.CASE_INSENSITIVE);
    private static final Pattern PHONE = Pattern.compile("(\\+?\\d[\\d\\-]{6,}\\d)");

    public static boolean isNetUrl(String url) {
        return url != null && (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://"));
    }

    public static void changeHttpOrTelURLView(TextView textView, String text) {
        if (textView == null) {
            return;
        }
        if (text == null) {
            textView.setText("");
            return;
        }
        SpannableString spannable = new SpannableString(text);
        boolean found = false;
        Matcher web = WEB_URL.matcher(text);
        while (web.find()) {
            String url = web.group();
            if (!isNetUrl(url)) {
                url = "http://" + url;
            }
            spannable.setSpan(new URLSpan(url), web.start(), web.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            found = true;
        }
        Matcher phone = PHONE.matcher(text);
        while (phone.find()) {
            if (spannable.getSpans(phone.start(), phone.end(), URLSpan.class).length == 0) {
                spannable.setSpan(new URLSpan("tel:" + phone.group()), phone.start(), phone.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                found = true;
            }
        }
        textView.setText(spannable);
        if (found) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
