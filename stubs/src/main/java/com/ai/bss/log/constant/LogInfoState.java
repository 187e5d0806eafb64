// Stand-in for the platform's operation-log library: the state of a logged operation.
package com.ai.bss.log.constant;

public enum LogInfoState {
    NORMAL, ERROR
}
