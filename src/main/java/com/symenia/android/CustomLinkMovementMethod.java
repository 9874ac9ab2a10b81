/*
 * Catches taps on links in the age gate's terms text and maps two link targets to app actions,
 * then lets LinkMovementMethod handle the event as usual.
 */
package com.symenia.android;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.torverel.ivorysdk.core.Ivory_Java;

public class CustomLinkMovementMethod extends LinkMovementMethod {
    
    private final AndroidSystemUtils systemUtils;

    public CustomLinkMovementMethod(AndroidSystemUtils systemUtils) {
        this.systemUtils = systemUtils;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        // Converts the touch point to a character offset: padding is removed and scroll added so
        // the coordinates match the text layout, then the layout finds the line and the offset
        // within it.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // Find the URLSpan at this location
            URLSpan[] urls = buffer.getSpans(off, off, URLSpan.class);
            // Only the first span at that offset is used. "terms" opens a fixed page through
            // openUrl with no app, so the browser path is taken; values other than the two are
            // ignored here.
            if (urls.length > 0) {
                String url = urls[0].getURL();
                if (url.equals("terms")) {
                    systemUtils.openUrl("https://publisher.example/terms-of-service", null, null);
                } else if (url.equals("privacy")) {
                    Ivory_Java.ConsentHelper.ShowPrivacyPolicyWebView();
                }
            }
        }

        return super.onTouchEvent(widget, buffer, event);
    }
}
