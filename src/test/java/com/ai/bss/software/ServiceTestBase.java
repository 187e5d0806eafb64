/*
 * Gives the integration tests one Spring context, started with the test profile on the fixed
 * server port, plus a MockMvc for in-process requests and a JdbcTemplate for reading rows
 * directly. Tests act through call, which posts JSON through raw and parses the reply with
 * fastjson, and then check the stored state with count or jdbc.
 */
package com.ai.bss.software;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.web.servlet.MockMvc;

/**
 * Boots the whole service on its own port against the software_test database.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
@AutoConfigureMockMvc
@ActiveProfiles("test")
public abstract class ServiceTestBase {
    @Autowired
    protected MockMvc mockMvc;
    @Autowired
    protected JdbcTemplate jdbc;

    /**
     * No status expectation is set, so the body of an error reply comes back too; tests read the
     * success flag from the body rather than from the HTTP status.
     */
    protected String raw(String url, String json) throws Exception {
        return mockMvc.perform(post(url).contentType(MediaType.APPLICATION_JSON).content(json))
                .andReturn().getResponse().getContentAsString();
    }

    protected JSONObject call(String url, String json) throws Exception {
        return JSON.parseObject(raw(url, json));
    }

    protected int count(String sql, Object... args) {
        // queryForObject expects exactly one row, and a SQL NULL result fails when the Integer is
        // unboxed to int, which is why the max query in the tests wraps it in coalesce.
        return jdbc.queryForObject(sql, Integer.class, args);
    }
}
