/*
 * Masks runs of 11 or more digits in a message before output, changing the message in place: a
 * trace's SQL params or a log's content, each behind its own configuration switch.
 */
package com.ai.aif.log4x.util;

import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.config.Configuration;
import com.ai.aif.log4x.message.format.Log;
import com.ai.aif.log4x.message.format.Message;
import com.ai.aif.log4x.message.format.Trace;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 数据脱敏：11位及以上的数字串保留前3位和后4位，中间替换为*
 */
public final class DataMask {

    /**
     * Greedy, so a 20-digit run is one match masked as a whole; runs of 10 or fewer digits are
     * left alone.
     */
    private static final Pattern DIGITS = Pattern.compile("\\d{11,}");

    private DataMask() {
    }

    /**
     * Masks a trace's SQL params or a log's content, when its mask setting is on.
     */
    public static void dataMasking(Message message) {
        Configuration config = Log4xManager.config();
        // A Trace is handled only by this branch; the log branch needs a Log and logMaskEnabled.
        if (message instanceof Trace && config.isTraceMaskEnabled()) {
            List<String> params = ((Trace) message).getSqlParams();
            if (params != null) {
                for (int i = 0; i < params.size(); i++) {
                    // Replaced in place, so the trace's list must be mutable.
                    params.set(i, mask(params.get(i)));
                }
            }
        } else if (message instanceof Log && config.isLogMaskEnabled()) {
            Log log = (Log) message;
            log.setContent(mask(log.getContent()));
        }
    }

    private static String mask(String s) {
        if (s == null) {
            return null;
        }
        Matcher m = DIGITS.matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String d = m.group();
            StringBuilder masked = new StringBuilder(d.substring(0, 3));
            // Adds length - 7 stars, keeping the length: 12345678901 becomes 123****8901.
            for (int i = 7; i < d.length(); i++) {
                masked.append('*');
            }
            // The replacement holds only digits and '*', so appendReplacement finds no $ or
            // backslash to interpret.
            m.appendReplacement(sb, masked.append(d.substring(d.length() - 4)).toString());
        }
        return m.appendTail(sb).toString();
    }
}
