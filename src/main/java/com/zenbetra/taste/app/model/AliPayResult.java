/*
 * Splits a raw Alipay result on semicolons and keeps the braced values of resultStatus and result.
 * Other parts are skipped, and empty input or a malformed part leaves its field null.
 */
package com.zenbetra.taste.app.model;

import android.text.TextUtils;

/**
 * Alipay's pay result, given as "resultStatus={9000};memo={...};result={...}". "9000" means paid,
 * "8000" still being confirmed.
 */
public class AliPayResult {

    private String resultStatus;
    private String result;

    public AliPayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String part : rawResult.split(";")) {
            // Checked before result because resultStatus also starts with "result"; otherwise the
            // status would land in result.
            if (part.startsWith("resultStatus")) {
                resultStatus = getValue(part, "resultStatus");
            } else if (part.startsWith("result")) {
                result = getValue(part, "result");
            }
        }
    }

    /**
     * The text between the braces of key={...}.
     */
    private static String getValue(String part, String key) {
        String prefix = key + "={";
        int end = part.lastIndexOf("}");
        if (!part.startsWith(prefix) || end < prefix.length()) {
            return null;
        }
        // For resultStatus={9000}, the prefix is 14 characters long and the last brace is at 18,
        // giving 9000.
        return part.substring(prefix.length(), end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
