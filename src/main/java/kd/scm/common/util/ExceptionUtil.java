/*
 * Turns error information into text: a list becomes one line per item using its toString, and a
 * throwable becomes its full printed stack trace.
 */
package kd.scm.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

/**
 * 异常与操作错误信息的文本
 */
public class ExceptionUtil {
    public static String getErrorInfoDetails(List<?> errorInfos) {
        StringBuilder details = new StringBuilder();
        // Every item is followed by a newline, so the result ends with one; an empty list gives
        // "".
        errorInfos.forEach(info -> details.append(info).append('\n'));
        return details.toString();
    }

    public static String getStackTrace(Throwable e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
