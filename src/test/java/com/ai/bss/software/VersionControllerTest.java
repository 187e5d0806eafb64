/*
 * Checks the /version handlers on one software at a time. The software helper adds an application,
 * which also creates its first apk row at version 0.1, and returns its SOFTWARE_ID. The tests add,
 * read, update, page and delete versions, confirm that deleting the last version removes the
 * software, and confirm that rejected apkVersion values store nothing.
 */
package com.ai.bss.software;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

/**
 * /version: the versions of a software.
 */
public class VersionControllerTest extends ServiceTestBase {
    private long software(String name) throws Exception {
        call("/application/add-application", "{\"name\":\"" + name + "\",\"applicationVersion\":\"0.1\"}");
        // queryForObject needs exactly one row, so each name passed in must be unique in
        // iot_software.
        return jdbc.queryForObject("select SOFTWARE_ID from iot_software where SOFTWARE_NAME = ?", Long.class, name);
    }

    @Test
    public void addReadUpdateListAndDeleteVersions() throws Exception {
        long softwareId = software("versioned");
        assertTrue(call("/version/add-version", "{\"softwareId\":" + softwareId + ",\"softwareApkName\":\"v2\",\"apkVersion\":\"2.0.1\"}").getBoolean("success"));
        Long apkId = jdbc.queryForObject("select SOFTWARE_APK_ID from iot_software_apk where SOFTWARE_APK_NAME = 'v2'", Long.class);

        JSONObject detail = call("/version/get-version-detail", "{\"softwareApkId\":" + apkId + "}").getJSONObject("data");
        assertEquals("2.0.1", detail.getString("apkVersion"));
        assertEquals("versioned", detail.getString("name"));

        assertTrue(call("/version/update-version", "{\"softwareApkId\":" + apkId + ",\"softwareApkName\":\"v2b\",\"apkVersion\":\"2.0.2\"}").getBoolean("success"));
        detail = call("/version/get-version-detail", "{\"softwareApkId\":" + apkId + "}").getJSONObject("data");
        assertEquals("2.0.2", detail.getString("apkVersion"));
        assertEquals("v2b", detail.getString("softwareApkName"));
        // Update changes the name and version but keeps the owning software.
        assertEquals(softwareId, detail.getLongValue("softwareId"));
        // An update for an apk id that does not exist fails.
        assertFalse(call("/version/update-version", "{\"softwareApkId\":999999,\"apkVersion\":\"1\"}").getBoolean("success"));

        JSONObject page = call("/version/get-version-for-page", "{\"pageNumber\":1,\"pageSize\":10,\"businessParams\":{\"softwareId\":" + softwareId + "}}");
        // 2 means the 0.1 apk from add-application plus v2b.
        assertEquals(2, page.getIntValue("total"));

        assertTrue(call("/version/delete-version", "{\"softwareApkId\":" + apkId + "}").getBoolean("success"));
        assertEquals(1, count("select count(*) from iot_software_apk where SOFTWARE_ID = ?", softwareId));
        Long last = jdbc.queryForObject("select SOFTWARE_APK_ID from iot_software_apk where SOFTWARE_ID = ?", Long.class, softwareId);
        // Removing the one remaining version also removes its software row.
        assertTrue(call("/version/delete-version", "{\"softwareApkId\":" + last + "}").getBoolean("success"));
        assertEquals(0, count("select count(*) from iot_software where SOFTWARE_ID = ?", softwareId));
    }

    @Test
    public void apkVersionIsChecked() throws Exception {
        long softwareId = software("checked");
        // A string of 63 characters, all 1, is refused as too long, alongside an empty version and
        // 1.x.
        String tooLong = new String(new char[63]).replace('\0', '1');
        for (String version : new String[] {"", tooLong, "1.x"}) {
            JSONObject answer = call("/version/add-version", "{\"softwareId\":" + softwareId + ",\"softwareApkName\":\"bad\",\"apkVersion\":\"" + version + "\"}");
            assertFalse(version, answer.getBoolean("success"));
        }
        // None of the refused adds left a row behind.
        assertEquals(0, count("select count(*) from iot_software_apk where SOFTWARE_APK_NAME = 'bad'"));
    }
}
