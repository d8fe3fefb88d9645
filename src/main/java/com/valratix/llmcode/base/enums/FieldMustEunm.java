package com.valratix.llmcode.base.enums;

import org.apache.commons.lang3.StringUtils;

import lombok.Getter;

/**
 * 必填标识：M-必填 C-选填 O-特殊必填
 */
@Getter
public enum FieldMustEunm {

    M("M", "必填"),
    C("C", "选填"),
    O("O", "特殊必填");

    private final String value;

    private final String name;

    FieldMustEunm(String value, String name) {
        this.value = value;
        this.name = name;
    }

    /**
     * Never null: an unknown or blank value falls back to C (选填).
     */
    public static FieldMustEunm getByValue(String value) {
        for (FieldMustEunm must : values()) {
            if (StringUtils.equalsIgnoreCase(must.value, StringUtils.trim(value))) {
                return must;
            }
        }
        return C;
    }
}
