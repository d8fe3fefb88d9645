package com.valratix.llmcode.base.enums;

import lombok.Getter;

/**
 * 接口表格类型，每种对应一个类路径下的Beetl模板
 */
@Getter
public enum ApiTableTitleEnum {

    REQUEST("/templates/request.btl"),
    RESPONSE("/templates/response.btl");

    private final String template;

    ApiTableTitleEnum(String template) {
        this.template = template;
    }
}
