/*
 * Three kinds of application, each pairing an integer code from 0 to 2 with a display name.
 */
package com.ai.bss.software.constant;

public enum ApplicationTypeEnum {
    DOCKER_MIRROR(0, "容器镜像"), FUNCTION(1, "函数"), SCRIPT(2, "本地上传应用文件");

    private int value;
    private String name;

    private ApplicationTypeEnum(int type, String name) {
        this.value = type;
        this.name = name;
    }
}
