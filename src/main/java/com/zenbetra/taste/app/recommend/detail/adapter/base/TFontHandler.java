package com.zenbetra.taste.app.recommend.detail.adapter.base;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;

import com.zenbetra.taste.app.TApplication;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Turns each {@code <tnof size="..">...</tnof>} into a TAbsoluteSizeSpan over its text, with the
 * span's start and end set. The size is read as dip (digits only, so "16px" is 16) and stored in
 * pixels. Tags without a size leave no span.
 */
public class TFontHandler implements Html.TagHandler {

    private static final String TAG = "tnof";

    /**
     * Open tags: their start offset and size in pixels (null without a size).
     */
    private final Deque<int[]> openTags = new ArrayDeque<>();

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (!TAG.equalsIgnoreCase(tag)) {
            return;
        }
        if (opening) {
            Integer size = parseSize(getAttribute(xmlReader, "size"));
            openTags.push(size == null ? new int[]{output.length()} : new int[]{output.length(), size});
        } else if (!openTags.isEmpty()) {
            int[] open = openTags.pop();
            int end = output.length();
            if (open.length > 1 && end > open[0]) {
                TAbsoluteSizeSpan span = new TAbsoluteSizeSpan(open[1]);
                span.start = open[0];
                span.end = end;
                output.setSpan(span, open[0], end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private static Integer parseSize(String value) {
        if (value == null) {
            return null;
        }
        String digits = value.replaceAll("[^0-9]", "");
        if (digits.length() == 0) {
            return null;
        }
        float density = TApplication.getContext().getResources().getDisplayMetrics().density;
        return (int) (Integer.parseInt(digits) * density + 0.5f);
    }

    /**
     * Html hands custom tags over without their attributes; the element being opened is read from
     * the parser (TagSoup's Parser.theNewElement.theAtts).
     */
    private static String getAttribute(XMLReader xmlReader, String name) {
        try {
            Field elementField = xmlReader.getClass().getDeclaredField("theNewElement");
            elementField.setAccessible(true);
            Object element = elementField.get(xmlReader);
            if (element == null) {
                return null;
            }
            Field attsField = element.getClass().getDeclaredField("theAtts");
            attsField.setAccessible(true);
            Attributes atts = (Attributes) attsField.get(element);
            return atts == null ? null : atts.getValue(name);
        } catch (Exception e) {
            return null;
        }
    }
}
