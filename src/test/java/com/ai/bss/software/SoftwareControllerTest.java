/*
 * Drives the /dmp/software handlers, mostly through MockMvc; TestRestTemplate and a plain URL
 * stream are used where a real HTTP status, a byte body or a served file must pass through the
 * listening server. Results are checked in the iot_application_type, iot_software and
 * iot_software_apk tables and on disk. Start and stop are checked by pointing the service's
 * simpleDockerUrl field at a local JDK HttpServer and putting the old value back afterwards. Rows
 * left by other tests may already exist, so counts are measured against a before value or narrowed
 * by distinct names.
 */
package com.ai.bss.software;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;

import com.ai.bss.software.service.IotSoftwareService;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.util.StreamUtils;

/**
 * /dmp/software: application types, upgrade files, images, download, start and stop.
 */
public class SoftwareControllerTest extends ServiceTestBase {
    /**
     * Autowired so that its private simpleDockerUrl field can be read, replaced and restored by
     * reflection.
     */
    @Autowired
    IotSoftwareService iotSoftwareService;
    /**
     * Sends real requests to the defined port, so error handling that ends in a 500 status is seen
     * as a status code.
     */
    @Autowired
    TestRestTemplate rest;

    /**
     * Posts the bytes as one multipart part named file, with the given original file name; any
     * query parameters travel in the url.
     */
    private JSONObject upload(String url, String name, byte[] bytes) throws Exception {
        return JSON.parseObject(mockMvc.perform(multipart(url).file(new MockMultipartFile("file", name, "application/octet-stream", bytes)))
                .andReturn().getResponse().getContentAsString());
    }

    @Test
    public void applicationTypes() throws Exception {
        int before = call("/dmp/software/findIotApplicationType", "").getJSONArray("data").size();
        // The id one past the current maximum, or 1 when the table is empty; with a maximum of 7
        // this is 8, and that id must not exist yet.
        int nextId = count("select coalesce(max(id), 0) + 1 from iot_application_type");
        assertNull(call("/dmp/software/findIotApplicationTypeById", "{\"id\":" + nextId + "}").get("data"));
        // The new type is expected to receive exactly nextId, so ids are handed out as max plus
        // one.
        long first = call("/dmp/software/addIotApplicationType", "{\"name\":\"camera\"}").getJSONObject("data").getLongValue("id");
        // Separates the two adds in time; the paged search below expects the second type to come
        // before the first.
        Thread.sleep(5);
        // The second name contains the first id's digits: if first is 8, the name is sensor8, so a
        // search for 8 finds the first type by id and the second by name.
        long second = call("/dmp/software/addIotApplicationType", "{\"name\":\"sensor" + first + "\"}").getJSONObject("data").getLongValue("id");
        // A name of 300 x characters is refused and leaves no row, which the count of before plus
        // 2 confirms.
        assertFalse(call("/dmp/software/addIotApplicationType", "{\"name\":\"" + new String(new char[300]).replace('\0', 'x') + "\"}").getBoolean("success"));
        assertEquals(before + 2, call("/dmp/software/findIotApplicationType", "").getJSONArray("data").size());
        assertEquals(nextId, first);
        assertEquals("camera", call("/dmp/software/findIotApplicationTypeById", "{\"id\":" + first + "}").getJSONObject("data").getString("name"));

        JSONObject byNumber = call("/dmp/software/findIotApplicationTypeForPage", "{\"businessParams\":{\"idOrName\":\"" + first + "\"}}");
        // Two hits, one on id and one on name, as the sensor naming above sets up.
        assertEquals(2, byNumber.getIntValue("total"));
        assertEquals(second, byNumber.getJSONArray("data").getJSONObject(0).getLongValue("id"));
        // amer matches only inside camera, so the text search finds just the first type.
        JSONObject byText = call("/dmp/software/findIotApplicationTypeForPage", "{\"businessParams\":{\"idOrName\":\"amer\"}}");
        assertEquals(1, byText.getIntValue("total"));
        assertEquals(first, byText.getJSONArray("data").getJSONObject(0).getLongValue("id"));
    }

    @Test
    public void uploadListStatusInfoDownloadAndDelete() throws Exception {
        // Adding a driver creates the owning iot_software row; the name must be unique because
        // queryForObject requires a single row.
        call("/driver/add-driver", "{\"name\":\"apk-owner\",\"applicationVersion\":\"1.0\"}");
        long softwareId = jdbc.queryForObject("select SOFTWARE_ID from iot_software where SOFTWARE_NAME = 'apk-owner'", Long.class);
        byte[] bytes = "firmware-bytes".getBytes(StandardCharsets.UTF_8);
        JSONObject uploaded = upload("/dmp/software/uploadSoftwareApk?softwareId=" + softwareId, "fw.bin", bytes).getJSONObject("data");
        String apkId = uploaded.getString("softwareApkId");
        // 14 is the byte length of firmware-bytes (8 + 1 + 5), reported as a string.
        assertEquals("14", uploaded.getString("fileSize"));
        // apkUrl is a local file path, and the file holds exactly the uploaded bytes.
        assertArrayEquals(bytes, StreamUtils.copyToByteArray(new FileInputStream(uploaded.getString("apkUrl"))));
        // A fresh upload is stored with status 0.
        assertEquals("0", jdbc.queryForObject("select SOFTWARE_STATUS from iot_software_apk where SOFTWARE_APK_ID = ?", String.class, Long.valueOf(apkId)));
        // A JSON body without a file part is refused.
        assertFalse(call("/dmp/software/uploadSoftwareApk", "{}").getBoolean("success"));
        String name = uploaded.getString("softwareApkName");
        // The stored apk name is the key for download, which returns the same bytes over real
        // HTTP.
        assertArrayEquals(bytes, rest.getForEntity("/dmp/software/download?fileName=" + name, byte[].class).getBody());

        // a version of the software, listed with every type and read back
        assertTrue(call("/dmp/software/addSoftwareInfo", "{\"softwareId\":" + softwareId + ",\"softwareApkName\":\"owner-2\",\"apkVersion\":\"1.2.0\"}").getBoolean("success"));
        // 1.x is refused as a version, so the name owner-3 never reaches the list.
        assertFalse(call("/dmp/software/addSoftwareInfo", "{\"softwareId\":" + softwareId + ",\"softwareApkName\":\"owner-3\",\"apkVersion\":\"1.x\"}").getBoolean("success"));
        JSONObject page = call("/dmp/software/findSoftwareApkList", "{\"pageSize\":100,\"businessParams\":{\"softwareApkName\":\"owner-2\"}}");
        assertEquals(1, page.getIntValue("total"));
        String ownerApkId = page.getJSONArray("data").getJSONObject(0).getString("softwareApkId");
        // The info joins the software's name with the apk's version.
        JSONObject info = call("/dmp/software/findSoftwareInfo", "{\"softwareApkId\":\"" + ownerApkId + "\"}").getJSONObject("data");
        assertEquals("apk-owner", info.getString("name"));
        assertEquals("1.2.0", info.getString("apkVersion"));

        assertTrue(call("/dmp/software/updateSoftwareApkStatus", "{\"softwareApkId\":\"" + ownerApkId + "\",\"apkStatus\":\"0\"}").getBoolean("success"));
        assertEquals("0", jdbc.queryForObject("select SOFTWARE_STATUS from iot_software_apk where SOFTWARE_APK_ID = ?", String.class, Long.valueOf(ownerApkId)));
        // Status 2 is refused, as is any status for an apk id that does not exist.
        assertFalse(call("/dmp/software/updateSoftwareApkStatus", "{\"softwareApkId\":\"" + ownerApkId + "\",\"apkStatus\":\"2\"}").getBoolean("success"));
        assertFalse(call("/dmp/software/updateSoftwareApkStatus", "{\"softwareApkId\":\"999999\",\"apkStatus\":\"1\"}").getBoolean("success"));

        // Deleting an apk removes both its file and its row.
        assertTrue(call("/dmp/software/deleteSoftwareApkStatus", "{\"softwareApkId\":" + apkId + "}").getBoolean("success"));
        assertFalse(new File(uploaded.getString("apkUrl")).exists());
        assertEquals(0, count("select count(*) from iot_software_apk where SOFTWARE_APK_ID = ?", Long.valueOf(apkId)));
        // The id list is read once, before the loop, so the deletions inside it do not change the
        // iteration. Before each delete the software row must still exist: it survives as long as
        // any apk of it remains.
        for (Long id : jdbc.queryForList("select SOFTWARE_APK_ID from iot_software_apk where SOFTWARE_ID = ?", Long.class, softwareId)) {
            assertEquals(1, count("select count(*) from iot_software where SOFTWARE_ID = ?", softwareId));
            assertTrue(call("/dmp/software/deleteSoftwareApkStatus", "{\"softwareApkId\":" + id + "}").getBoolean("success"));
        }
        // Deleting the last apk of a software removes the software row as well.
        assertEquals(0, count("select count(*) from iot_software where SOFTWARE_ID = ?", softwareId));
        // An upload without softwareId makes an apk with no owner, and deleting it still succeeds.
        String orphanId = upload("/dmp/software/uploadSoftwareApk", "orphan.bin", bytes).getJSONObject("data").getString("softwareApkId");
        assertTrue(call("/dmp/software/deleteSoftwareApkStatus", "{\"softwareApkId\":" + orphanId + "}").getBoolean("success"));
    }

    @Test
    public void downloadRefusesEmptyMissingAndOutsideNames() throws Exception {
        // An empty name, a name with no file, and a relative name that climbs out of the storage
        // folder each end in status 500; the name is the assertion message, so a failure shows
        // which one.
        for (String name : new String[] {"", "no-such-file.bin", "../../pom.xml"}) {
            assertEquals(name, 500, rest.getForEntity("/dmp/software/download?fileName=" + name, String.class).getStatusCodeValue());
        }
    }

    @Test
    public void capturedImageIsServedAtItsUrl() throws Exception {
        byte[] bytes = "png-bytes".getBytes(StandardCharsets.UTF_8);
        JSONObject image = upload("/dmp/software/uploadCaptureImage", "shot.png", bytes).getJSONObject("data");
        // imagePosition is a local path, while imageUrl is fetched over a real connection, which
        // needs the service listening on its defined port.
        assertTrue(new File(image.getString("imagePosition")).exists());
        try (InputStream in = new URL(image.getString("imageUrl")).openStream()) {
            assertArrayEquals(bytes, StreamUtils.copyToByteArray(in));
        }
    }

    @Test
    public void startAndStopReachTheSimpleDockerServer() throws Exception {
        // The handler runs on the server's own thread while the test reads the list, so a
        // thread-safe list is used.
        List<String> requests = new CopyOnWriteArrayList<>();
        // Port 0 lets the system choose a free port, which is then read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            // A length of -1 sends status 200 with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // The original value is kept so that it can be put back at the end.
        Object url = ReflectionTestUtils.getField(iotSoftwareService, "simpleDockerUrl");
        try {
            ReflectionTestUtils.setField(iotSoftwareService, "simpleDockerUrl", "http://127.0.0.1:" + server.getAddress().getPort());
            assertTrue(call("/dmp/software/startSoftware", "{\"name\":\"box1\"}").getBoolean("success"));
            assertTrue(call("/dmp/software/stopSoftware", "{\"name\":\"box1\"}").getBoolean("success"));
            // The service must send exactly one POST per call, to /containers/{name}/start and
            // then /containers/{name}/stop, in that order.
            assertEquals("[POST /containers/box1/start, POST /containers/box1/stop]", requests.toString());
        } finally {
            server.stop(0);
        }
        // The server is stopped by now, so the same address has no listener and the start call
        // fails; through real HTTP that failure shows as status 500.
        ReflectionTestUtils.setField(iotSoftwareService, "simpleDockerUrl", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);
            assertEquals(500, rest.postForEntity("/dmp/software/startSoftware", new HttpEntity<>("{\"name\":\"box1\"}", headers), String.class).getStatusCodeValue());
        } finally {
            ReflectionTestUtils.setField(iotSoftwareService, "simpleDockerUrl", url);
        }
    }
}
