// Stand-in for the platform's infrastructure library: HTTP calls to other services.
package com.ai.bss.infrastructure.util;

import com.ai.abc.exception.BaseException;
import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;

public class HttpServiceUtil {
    /**
     * POSTs the map as a JSON body and returns the reply text; no answer or an error status is a
     * BaseException.
     */
    public static String sendPost(String url, Map map, Charset charset) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json;charset=" + charset.name());
            try (OutputStream out = connection.getOutputStream()) {
                out.write(JSON.toJSONString(map).getBytes(charset));
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = stream.read(buffer)) != -1; ) {
                        body.write(buffer, 0, n);
                    }
                }
            }
            String reply = new String(body.toByteArray(), charset);
            if (status >= 400) {
                throw new BaseException(String.valueOf(status), url + " 返回 " + status + ": " + reply);
            }
            return reply;
        } catch (IOException | IllegalArgumentException e) {
            throw new BaseException(url + " 调用失败: " + e.getMessage());
        }
    }
}
