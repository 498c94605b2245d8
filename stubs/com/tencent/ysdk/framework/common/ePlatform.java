// Stand-in for YSDK's (Tencent sign-in) platform enum: only the platforms the game uses.
package com.tencent.ysdk.framework.common;

public enum ePlatform {
    None(0), Guest(7);

    private final int value;

    ePlatform(int value) {
        this.value = value;
    }

    public int val() {
        return value;
    }

    public static ePlatform getEnum(int value) {
        for (ePlatform platform : values()) {
            if (platform.value == value) {
                return platform;
            }
        }
        return None;
    }
}
