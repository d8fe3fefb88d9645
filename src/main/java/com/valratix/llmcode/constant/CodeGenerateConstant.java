/*
 * Fixed header rows, each an array of Chinese column titles, for trade, settlement, merchant and
 * merchant V3 tables.
 */
package com.valratix.llmcode.constant;

public class CodeGenerateConstant {

    public final static String[] TRADE_TITLE = {"字段名", "中文名称", "是否必填", "类型", "说明"};
    public final static String[] SETTLE_DETAIL_TITLE = {"属性", "说明", "类型", "备注"};
    public final static String[] SETTLE_REQUEST_TITLE = {"属性", "说明", "必选", "类型", "备注"};
    /**
     * Six columns; the sub-title row below matches it except that it drops the fourth column, 长度.
     */
    public final static String[] MERCHANT_REQUEST_TITLE = {"字段名称", "约束", "字段类型", "长度", "字段描述", "取值说明"};
    public final static String[] MERCHANT_REQUEST_SUB_TITLE = {"字段名称", "约束", "字段类型", "字段描述", "取值说明"};
    public final static String[] MERCHANT_RESPONSE_TITLE = {"字段名称", "字段类型", "字段描述", "取值说明"};
    /**
     * The V3 response row below is this row without its fourth column, 最大长度.
     */
    public final static String[] MERCHANT_V3_REQUEST_TITLE = {"字段名称", "内容", "是否必输", "最大长度", "备注"};
    public final static String[] MERCHANT_V3_RESPONSE_TITLE = {"字段名称", "内容", "是否必输", "备注"};
}
