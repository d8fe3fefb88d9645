package com.valratix.llmcode.util;

import org.slf4j.Logger;

public class LogUtil {

    /**
     * 通过传入的logger输出info日志，format中的{}按顺序填入args
     */
    public static void info(Logger log, String format, Object... args) {
        log.info(format, args);
    }
}
