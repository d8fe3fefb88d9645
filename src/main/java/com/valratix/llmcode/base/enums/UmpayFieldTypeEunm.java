package com.valratix.llmcode.base.enums;

import org.apache.commons.lang3.StringUtils;

import lombok.Getter;

/**
 * 文档字段类型与Java类型的对应关系
 */
@Getter
public enum UmpayFieldTypeEunm {

    STRING("String", "String"),
    INT("int", "Integer"),
    BIG_DECIMAL("BigDecimal", "BigDecimal");

    private final String value;

    private final String javaType;

    UmpayFieldTypeEunm(String value, String javaType) {
        this.value = value;
        this.javaType = javaType;
    }

    /**
     * Case is ignored and a length suffix such as "String(32)" is dropped. Never null: an unknown
     * or blank type falls back to STRING.
     */
    public static UmpayFieldTypeEunm getByValue(String value) {
        String type = StringUtils.trim(StringUtils.substringBefore(value, "("));
        for (UmpayFieldTypeEunm fieldType : values()) {
            if (StringUtils.equalsIgnoreCase(fieldType.value, type)) {
                return fieldType;
            }
        }
        return STRING;
    }
}
