// Stand-in for the platform's infrastructure library: refuses filter values that carry SQL-injection text.
package com.ai.bss.infrastructure.util;

import com.ai.abc.exception.BaseException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.regex.Pattern;

public class CheckSqlInjection {
    private static final Pattern INJECTION = Pattern.compile(
            "'|\"|;|--|/\\*|\\b(select|insert|update|delete|drop|truncate|alter|exec|union|sleep)\\b",
            Pattern.CASE_INSENSITIVE);

    /**
     * Checks a String itself, or each String field of any other object.
     */
    public static void checkObject(Object object) {
        if (object == null) {
            return;
        }
        if (object instanceof String) {
            check((String) object);
            return;
        }
        for (Class<?> type = object.getClass(); type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == String.class && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    try {
                        check((String) field.get(object));
                    } catch (IllegalAccessException e) {
                        throw new BaseException(e.getMessage());
                    }
                }
            }
        }
    }

    private static void check(String value) {
        if (value != null && INJECTION.matcher(value).find()) {
            throw new BaseException("参数含有非法字符: " + value);
        }
    }
}
