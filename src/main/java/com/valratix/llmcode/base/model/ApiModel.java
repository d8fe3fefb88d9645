/*
 * Lombok bean describing one interface: its name, code and URL, plus lists of ApiFieldModel
 * entries for its request and response fields.
 */
package com.valratix.llmcode.base.model;

import java.util.List;

import lombok.Data;

@Data
public class ApiModel {

    /**
     * 接口名称
     */
    private String interfaceName;

    /**
     * 接口编码
     */
    private String interfaceCode;

    /**
     * 接口URL
     */
    private String interfaceURL;

    /**
     * 接口请求参数
     */
    private List<ApiFieldModel> request;

    /**
     * 接口响应字段
     */
    private List<ApiFieldModel> response;
}
