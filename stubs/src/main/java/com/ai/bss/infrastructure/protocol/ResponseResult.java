// Stand-in for the platform's infrastructure library: the answer body of every handler.
package com.ai.bss.infrastructure.protocol;

import com.alibaba.fastjson.JSON;

public class ResponseResult {
    private boolean success;
    private String message;
    private Long total;
    private Object data;

    public static ResponseResult sucess() {
        return sucess(null, null);
    }

    public static ResponseResult sucess(Object data) {
        return sucess(null, data);
    }

    public static ResponseResult sucess(Long total, Object data) {
        ResponseResult result = new ResponseResult();
        result.success = true;
        result.total = total;
        result.data = data;
        return result;
    }

    public static ResponseResult error(String message) {
        ResponseResult result = new ResponseResult();
        result.message = message;
        return result;
    }

    public String toJSONString() {
        return JSON.toJSONString(this);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Long getTotal() {
        return total;
    }

    public Object getData() {
        return data;
    }
}
