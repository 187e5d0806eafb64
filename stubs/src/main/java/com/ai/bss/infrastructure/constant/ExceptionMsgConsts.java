// Stand-in for the platform's infrastructure library: texts of the parameter errors.
package com.ai.bss.infrastructure.constant;

public class ExceptionMsgConsts {
    public static String paramNotNull(String name) {
        return name + "不能为空";
    }

    public static String paramNotExist(String name) {
        return name + "不存在";
    }
}
