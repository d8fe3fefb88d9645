package com.valratix.llmcode.base.model;

import lombok.Data;

/**
 * 接口字段，属性名与大模型返回的json键名一致，fastjson按名称映射
 */
@Data
public class ApiFieldModel {

    /**
     * 参数中文名
     */
    private String name;

    /**
     * 参数代码（文档中的字段名）
     */
    private String fieldName;

    /**
     * 是否必填，M-必填 C-选填 O-特殊必填，补全后为中文名
     */
    private String must;

    /**
     * 字段类型，String/int/BigDecimal，补全后为Java类型
     */
    private String fieldType;

    /**
     * 字段描述
     */
    private String description;

    /**
     * 字段最大长度
     */
    private String maxLength;

    /**
     * Java字段名（驼峰）
     */
    private String javaFieldName;
}
