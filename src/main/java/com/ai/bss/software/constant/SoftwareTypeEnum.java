package com.ai.bss.software.constant;

/**
 * Software kinds stored in SOFTWARE_TYPE. Code 1 is taken by a product's upgrade package.
 */
public enum SoftwareTypeEnum {
    APPLICATION(2), ARITHMETIC(3), DRIVER(4), PLUGIN(5);

    private int value;

    private SoftwareTypeEnum(int type) {
        this.value = type;
    }

    public int value() {
        return value;
    }
}
