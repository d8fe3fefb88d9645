/*
 * Lombok bean holding the inputs for one generation run: description text, interface code,
 * absolute paths of the request and response objects, ignored class names, and prefix and suffix
 * filters.
 */
package com.valratix.llmcode.web;

import lombok.Data;

/**
 * Every field is a String, so ignoreParamList holds its entries as one string.
 */
@Data
public class WebRequest {

    /**
     * 接口文件说明
     */
    private String textDesc;

    /**
     * 接口编码
     */
    private String interfaceCode;

    /**
     * 请求对象绝对路径
     */
    private String requestObjectAbsolutePath;

    /**
     * 响应对象绝对路径
     */
    private String responseObjectAbsolutePath;

    /**
     * 请求对象参数类名 忽略文档封装字段
     */
    private String ignoreParamList;

    /**
     * 请求参数类名过滤前缀
     */
    private String requestObjectPrefix;

    /**
     * 请求参数类名过滤后缀
     */
    private String requestObjectSuffix;

    /**
     * 响应参数类名过滤前缀
     */
    private String responseObjectPrefix;

    /**
     * 响应参数类名过滤后缀
     */
    private String responseObjectSuffix;
}
