// Stand-in for the platform's operation-log library: writes each operation as one log line.
package com.ai.bss.log.utils;

import com.ai.bss.log.constant.LogInfoState;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class LogInfoUtil {
    private static final Logger log = LoggerFactory.getLogger("operation-log");

    @Autowired
    private ObjectMapper objectMapper;

    public void insertLog(LogInfoState state, String operation, Object payload) {
        String json;
        try {
            json = objectMapper.writeValueAsString(payload);
        } catch (JsonProcessingException e) {
            json = String.valueOf(payload);
        }
        log.info("{} {} {}", state, operation, json);
    }
}
