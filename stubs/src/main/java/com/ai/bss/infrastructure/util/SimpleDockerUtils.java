// Stand-in for the platform's infrastructure library: commands the simple-docker server.
package com.ai.bss.infrastructure.util;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public class SimpleDockerUtils {
    public static void startContainer(String url, String name) {
        HttpServiceUtil.sendPost(url + "/containers/" + name + "/start", new HashMap<>(), StandardCharsets.UTF_8);
    }

    public static void stopContainer(String url, String name) {
        HttpServiceUtil.sendPost(url + "/containers/" + name + "/stop", new HashMap<>(), StandardCharsets.UTF_8);
    }
}
