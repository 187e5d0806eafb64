package com.ai.bss.software;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

public class DriverControllerTest extends ServiceTestBase {
    @Test
    public void addedDriverIsListed() throws Exception {
        assertTrue(call("/driver/add-driver", "{\"name\":\"first-driver\",\"applicationVersion\":\"1.0\"}").getBoolean("success"));
        JSONObject page = call("/driver/get-drivers-for-page", "{\"pageNumber\":1,\"pageSize\":10,\"businessParams\":{\"name\":\"first-driver\"}}");
        assertEquals(1, page.getIntValue("total"));
        assertEquals("1.0", page.getJSONArray("data").getJSONObject(0).getString("apkVersion"));
    }
}
