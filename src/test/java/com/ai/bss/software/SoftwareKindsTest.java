/*
 * Exercises the four software kinds, which share one URL scheme: /{kind}/add-{kind}, a list url,
 * get-{kind}-detail, update-{kind} and delete-{kind}. The walk helper runs that whole cycle and
 * checks the SOFTWARE_TYPE code stored for each kind (driver 4, plugin 5, application 2,
 * arithmetic 3). The other tests cover list filters and paging, the name rules, the refusal of
 * quoted filter text, the arithmetic extras, and the remote list. For the remote list, the base
 * url on ApplicationController is swapped and then restored.
 */
package com.ai.bss.software;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ai.bss.software.controller.ApplicationController;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The four software kinds, /driver, /plugin, /application and /arithmetic, and their extras.
 */
public class SoftwareKindsTest extends ServiceTestBase {
    @Autowired
    ApplicationController applicationController;

    /**
     * Page size 10 with no page number, which the list treats as the first page.
     */
    private String list(String filter) {
        return "{\"pageSize\":10,\"businessParams\":" + filter + "}";
    }

    /**
     * add, list (no page number: the first page), detail, update and delete of one kind.
     */
    private void walk(String kind, String listUrl, int typeCode) throws Exception {
        String name = kind + "-walk";
        JSONObject added = call("/" + kind + "/add-" + kind, "{\"name\":\"" + name + "\",\"applicationVersion\":\"1.0\",\"cpu\":\"arm\"}");
        // The whole reply is the assertion message, so a failed add shows its error text.
        assertTrue(added.toJSONString(), added.getBoolean("success"));
        assertEquals(String.valueOf(typeCode), jdbc.queryForObject("select SOFTWARE_TYPE from iot_software where SOFTWARE_NAME = ?", String.class, name));

        // The name filter matches by contained text (flt- finds both flt drivers below), so a
        // leftover kind-walk2 row would also be counted here.
        JSONObject page = call("/" + kind + "/" + listUrl, list("{\"name\":\"" + kind + "-walk\"}"));
        assertEquals(1, page.getIntValue("total"));
        JSONObject row = page.getJSONArray("data").getJSONObject(0);
        // The applicationVersion given on add comes back as the apk row's apkVersion.
        assertEquals("1.0", row.getString("apkVersion"));
        // From here on the apk id, not the software id, addresses detail, update and delete.
        String apkId = row.getString("softwareApkId");

        JSONObject detail = call("/" + kind + "/get-" + kind + "-detail", "{\"softwareApkId\":\"" + apkId + "\"}").getJSONObject("data");
        assertEquals(name, detail.getString("name"));
        assertEquals("arm", detail.getString("cpu"));

        assertTrue(call("/" + kind + "/update-" + kind, "{\"softwareApkId\":\"" + apkId + "\",\"name\":\"" + name
                + "2\",\"applicationVersion\":\"2.0\",\"cpu\":\"x86\"}").getBoolean("success"));
        detail = call("/" + kind + "/get-" + kind + "-detail", "{\"softwareApkId\":\"" + apkId + "\"}").getJSONObject("data");
        assertEquals(name + "2", detail.getString("name"));
        assertEquals("2.0", detail.getString("apkVersion"));
        assertEquals("x86", detail.getString("cpu"));

        // One delete by apk id removes both the software row (under its new name) and the apk row.
        assertTrue(call("/" + kind + "/delete-" + kind, "{\"softwareApkId\":\"" + apkId + "\"}").getBoolean("success"));
        assertEquals(0, count("select count(*) from iot_software where SOFTWARE_NAME = ?", name + "2"));
        assertEquals(0, count("select count(*) from iot_software_apk where SOFTWARE_APK_ID = ?", Long.valueOf(apkId)));
    }

    @Test
    public void driverWalk() throws Exception {
        // 4 is the type code the add must store for a driver; the walks below expect 5 for plugin,
        // 2 for application and 3 for arithmetic.
        walk("driver", "get-drivers-for-page", 4);
    }

    @Test
    public void pluginWalk() throws Exception {
        walk("plugin", "get-plugins-for-page", 5);
    }

    @Test
    public void applicationWalk() throws Exception {
        walk("application", "get-applications-for-page", 2);
    }

    @Test
    public void arithmeticWalk() throws Exception {
        walk("arithmetic", "get-arithmetic-for-page", 3);
    }

    @Test
    public void listShowsOnlyItsKindAndFiltersOnApkFields() throws Exception {
        // flt-a and flt-c share every filter value, but flt-c is a plugin, so each filter on the
        // driver list must return flt-a alone.
        call("/driver/add-driver", "{\"name\":\"flt-a\",\"applicationType\":\"cam\",\"developmentLanguage\":\"c\",\"commProtocolType\":\"mqtt\"}");
        call("/driver/add-driver", "{\"name\":\"flt-b\",\"applicationType\":\"gw\",\"developmentLanguage\":\"go\",\"commProtocolType\":\"http\"}");
        call("/plugin/add-plugin", "{\"name\":\"flt-c\",\"applicationType\":\"cam\",\"developmentLanguage\":\"c\",\"commProtocolType\":\"mqtt\"}");
        for (String filter : new String[] {"\"applicationType\":\"cam\"", "\"developmentLanguage\":\"c\"",
                "\"commProtocolType\":\"mqtt\"", "\"softwareApkName\":\"t-a\""}) {
            JSONObject page = call("/driver/get-drivers-for-page", list("{\"name\":\"flt-\"," + filter + "}"));
            assertEquals(filter, 1, page.getIntValue("total"));
            assertEquals("flt-a", page.getJSONArray("data").getJSONObject(0).getString("name"));
        }
        // Both drivers match flt-, and the plugin stays out.
        assertEquals(2, call("/driver/get-drivers-for-page", list("{\"name\":\"flt-\"}")).getIntValue("total"));
        // Request pages start at 1: over two rows with size 1, page 2 holds the second row,
        // whereas zero-based counting would leave page 2 empty.
        assertEquals(1, call("/driver/get-drivers-for-page",
                "{\"pageNumber\":2,\"pageSize\":1,\"businessParams\":{\"name\":\"flt-\"}}").getJSONArray("data").size());
    }

    @Test
    public void nameRulesAndMissingApkIdAreErrors() throws Exception {
        // A name made only of spaces is refused like an absent one.
        JSONObject blank = call("/plugin/add-plugin", "{\"name\":\"  \"}");
        assertFalse(blank.getBoolean("success"));
        assertEquals("名称缺失", blank.getString("message"));
        // Names are unique across kinds: a plugin named twice blocks an application of the same
        // name, and only one row results.
        assertTrue(call("/plugin/add-plugin", "{\"name\":\"twice\"}").getBoolean("success"));
        JSONObject repeated = call("/application/add-application", "{\"name\":\"twice\"}");
        assertEquals("名称重复", repeated.getString("message"));
        assertEquals(1, count("select count(*) from iot_software where SOFTWARE_NAME = 'twice'"));

        // An update without softwareApkId is refused with its own message.
        JSONObject update = call("/plugin/update-plugin", "{\"name\":\"x\"}");
        assertFalse(update.getBoolean("success"));
        assertEquals("softwareApkId不得为空", update.getString("message"));
    }

    @Test
    public void listFilterWithSqlInjectionIsRefused() throws Exception {
        // A quote in the name filter makes the list fail instead of returning rows.
        JSONObject page = call("/plugin/get-plugins-for-page", list("{\"name\":\"x' or '1'='1\"}"));
        assertFalse(page.getBoolean("success"));
    }

    @Test
    public void arithmeticListExistsAndMapValues() throws Exception {
        call("/arithmetic/add-arithmetic", "{\"name\":\"algo-all\",\"applicationVersion\":\"3\"}");
        // get-arithmetic takes an empty body and returns all arithmetic rows unpaged, so the new
        // one is picked out by name.
        JSONArray all = call("/arithmetic/get-arithmetic", "").getJSONArray("data");
        String apkId = all.stream().map(o -> (JSONObject) o).filter(o -> "algo-all".equals(o.getString("name")))
                .findFirst().get().getString("softwareApkId");
        // raw is used because this reply is the bare text 1 for an existing apk, not a JSON
        // object.
        assertEquals("1", raw("/arithmetic/get-arithmetic-isExists", "{\"softwareApkId\":\"" + apkId + "\"}"));

        // Over 50 calls, each returned coordinate must differ from its input by a whole number
        // from -10 to 10; for example, x 107 gives 7 and y 1.5 gives 4.
        for (int i = 0; i < 50; i++) {
            Map<String, Object> moved = call("/arithmetic/modifyMapValue", "{\"x\":\"100\",\"y\":\"-2.5\"}");
            float x = Float.parseFloat((String) moved.get("x")) - 100;
            float y = Float.parseFloat((String) moved.get("y")) + 2.5f;
            assertTrue(x >= -10 && x <= 10 && x == Math.round(x));
            assertTrue(y >= -10 && y <= 10 && y == Math.round(y));
        }
    }

    @Test
    public void remoteListIsTheRemoteInstancesReply() throws Exception {
        call("/application/add-application", "{\"name\":\"remote-app\",\"applicationVersion\":\"1\"}");
        // The row added here is found through the remote list, so the configured remote service
        // must see the same data as this one.
        JSONObject remote = call("/application/get-remote-applications-for-page", list("{\"name\":\"remote-app\"}"));
        assertEquals(1, remote.getIntValue("total"));
        assertEquals("remote-app", remote.getJSONArray("data").getJSONObject(0).getString("name"));

        Object url = ReflectionTestUtils.getField(applicationController, "aiotRemoteServiceUrl");
        // Nothing listens on port 1 of this machine, so the remote call fails and the list reports
        // success false; the finally block restores the url.
        ReflectionTestUtils.setField(applicationController, "aiotRemoteServiceUrl", "http://127.0.0.1:1");
        try {
            assertFalse(call("/application/get-remote-applications-for-page", list("{}")).getBoolean("success"));
        } finally {
            ReflectionTestUtils.setField(applicationController, "aiotRemoteServiceUrl", url);
        }
    }
}
