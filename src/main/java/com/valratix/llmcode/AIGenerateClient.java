/*
 * Turns a plain-text interface specification into Java request and response class source files.
 * execute trims the WebRequest's String fields, then gets an ApiModel either from QwenLlmRequest's
 * parse of the text or from a supplied JSON string, and drops ignored fields from both lists.
 * generateCode then fills in each field's length, Java type, camel-case name and required flag,
 * renders a Beetl classpath template chosen by ApiTableTitleEnum, and writes the result to
 * path/className.java. main is a sample driver, and outApiTemplate separately formats an
 * enum-constant snippet for the interface.
 */
package com.valratix.llmcode;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.file.FileWriter;
import cn.hutool.core.util.RandomUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONObject;
import com.valratix.llmcode.base.enums.ApiTableTitleEnum;
import com.valratix.llmcode.base.enums.FieldMustEunm;
import com.valratix.llmcode.base.enums.UmpayFieldTypeEunm;
import com.valratix.llmcode.base.model.ApiFieldModel;
import com.valratix.llmcode.base.model.ApiModel;
import com.valratix.llmcode.llm.QwenLlmRequest;
import com.valratix.llmcode.web.WebRequest;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.beetl.core.Configuration;
import org.beetl.core.GroupTemplate;
import org.beetl.core.Template;
import org.beetl.core.resource.ClasspathResourceLoader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AIGenerateClient {


    private static final Logger log = LoggerFactory.getLogger(AIGenerateClient.class);


    /**
     * Five {} placeholders, filled positionally by outApiTemplate: constant name, interface name,
     * interface URL, request class, response class.
     */
    public static String API_TEMPALTE = "{}(\n" +
            "            \"{}\",\n" +
            "            \"{}\",\n" +
            "            FuStewardApiTypeEnum.XXX,\n" +
            "            {}.class,\n" +
            "            {}.class\n" +
            "    ),";
    /**
     * Runs the whole pipeline once on a sample refund specification; passing null as the model
     * string forces the LLM parse path.
     */
    public static void main(String[] args) throws Exception {



       // The sample text holds request and response tables whose rows give field name, Chinese
       // label, length, required flag (Y/N) and remarks.
       String desc = "5.4退款\n" +
               "5.4.1发起方  \n" +
               "商户系统\n" +
               "5.4.2业务流程\n" +
               "支持部分退款与全额退款。\n" +
               "微信交易提交退款申请成功后，退款有一定延时，用零钱支付的退款20分钟内到账，银行卡支付的退款3个工作日内到账。\n" +
               "注意：当原交易参与优惠活动时，通道仅支持全额退款。实际情况以通道返回为准。\n" +
               "5.4.3请求报文\n" +
               "序号\t域名\t中文名称\t长度\t必输\t备注\n" +
               "1.\tmerchantId\t一级服务商机构编码\t15\tN\t\n" +
               "字段说明见3.1.10\n" +
               "2.\tmerchantNo\t商户号\t15\tY\t字段说明见3.1.11\n" +
               "3.\trefundOrderNo\t商户退款流水号\t32\tY\t合作方自定义流水号，唯一标识一笔交易（建议根据当前系统日期和时间加随机序列生成，确保唯一 ） \n" +
               "4.\torigOrderNo \t原交易流水号\t32\tY\t需要退款的原交易流水号 \n" +
               "5.\tamount \t退款金额\t10\tY\t单位为元，两位小数，该金额不能大于订单金额\n" +
               "6.\torgPcsDate\t原交易日期\t8\tY\tyyyyMMdd\n" +
               "7.\toccurAdd\t网络地址（终端IP）\t40\tN\tIpv4格式：xx.xx.xx.xx\n" +
               "Ipv6格式：\n" +
               "xx:xx:xx:xx:xx:xx:xx:xx\n" +
               "注:1.Ipv6需转换为16进制;\n" +
               "2.数字人民币退款交易为必填\n" +
               "8.\tGPS\t交易设备GPS\t32\tN\t字段说明见3.1.12。\n" +
               "9.\trefundReason\t退款原因\t128\tN\t填写退款描述，最多64个汉字。数币专用。\n" +
               "不要使用`~!@#$%^&+=|{}';'<>/?~！#￥%&+|{}‘；”“'。？等特殊字符\n" +
               "10.\ttermId\t终端编号\t8\tN\t上送规则如下:\n" +
               "1.上送终端编号为已在我行系统注册的且终端状态启用，上送终端编号应与商户编号相互匹配。\n" +
               "2.条码交易允许跨终端退款，即A终端发生的交易，可以通过B终端发起退款\n" +
               "5.4.4返回报文\n" +
               "返回字段说明：\n" +
               "返回码：“000000”时为退款交易成功。\n" +
               "“10400”时为订单处理中，商户需调用“交易查询”接口查询这笔退款交易最终状态。\n" +
               "序号\t域名\t中文名\t长度\t必填\t说明\t\n" +
               "1.\trespCode\t返回码\t6\tY\t详见数据字典“返回码”\t\n" +
               "2.\trespMsg\t返回信息\t256\tY\t详见数据字典“返回信息”\t\n" +
               "3.\ttradeNo\t平台流水号\t64\tY\t微信、支付宝、银联、数研所等平台返回的退款订单号。\t返回码为“000000”时返回左侧字段。\n" +
               "4.\tsuccessTime \t成功时间\t16\tY\tyyyyMMddHHmmss \t\n" +
               "5.\tchannelOrderNo \t商户通道退款订单号\t50\tY\t银行系统生成，发往微信支付宝银联、数研所通道的通道退款交易订单号\t\n" +
               "6.\tamount\t退款金额\t10\tY\t本次退款金额。\t\n" +
               "7.\torigChannelNo\t原商户通道交易订单号\t50\tY\t需要退款的原商户通道交易订单号\t\n" +
               "8.\tylDctDetail\t银联-商品优惠明细内容\t6000\tN\t详情参见要素说明\t\n" +
               "9.\tylCouponInfo\t银联-优惠信息\t500\tN\t详情参见要素说明\t\n" +
               "10.\twxSettlementRefundFee\t微信-退款金额\t10\tN\t微信-去掉非充值代金券退款金额后的退款金额，退款金额=申请退款金额-非充值代金券退款金额，退款金额<=申请退款金额\t\n" +
               "11.\twxCashRefundFee \t微信-现金退款金额 \t10\tN\t微信-现金退款金额，单位为元 \t\n" +
               "12.\twxCouponRefundFee \t微信-代金券退款总金额 \t10\tN\t微信-代金券退款金额<=退款金额，退款金额-代金券或立减优惠退款金额为现金 \t\n" +
               "13.\twxRefundDetail \t微信-优惠退款详情 \t\tN\t详情参见要素说明\t\n" +
               "14.\taliPresentRefundBuyerAmount\t支付宝-买家退款金额\t10\tN\t支付宝-本次退款金额中买家退款金额\t\n" +
               "15.\taliPresentRefundDiscountAmount\t支付宝-平台优惠退款金额\t10\tN\t支付宝-本次退款金额中平台优惠退款金额\t\n" +
               "16.\taliPresentRefundMdiscountAmount\t支付宝-商家优惠退款金额\t10\tN\t支付宝-本次退款金额中商家优惠退款金额\t";

        WebRequest request = new WebRequest();
        request.setTextDesc(desc);
        request.setInterfaceCode("UniouOrderCreate");

        request.setRequestObjectAbsolutePath("/Users/developer/project/llm-code-generation/src/main/java/com/valratix/llmcode/generation/request");
        request.setResponseObjectAbsolutePath("/Users/developer/project/llm-code-generation/src/test/java/com/valratix/llmcode/response");
        request.setIgnoreParamList(null);
        request.setRequestObjectPrefix("ReqPrefix");
        request.setRequestObjectSuffix("ReqSuffix");

        request.setResponseObjectPrefix("RespPrefix");
        request.setResponseObjectSuffix("RespSuffix");
        execute(request, null);

    }


    /**
     * trimStringProperties must run first: it turns null String fields into "", and the
     * ignore-list split below calls split on getIgnoreParamList with no null check.
     */
    public static void execute(WebRequest webRequest, String apiModelStr) throws IOException {
        // 空格处理
        trimStringProperties(webRequest);
        // A non-blank apiModelStr skips the LLM call entirely, so a previously parsed model can be
        // replayed from its JSON.
        ApiModel apiModel = null;
        if(StringUtils.isBlank(apiModelStr)){
            // 未传入解析结果时，调用大模型解析接口文档
             apiModel  = QwenLlmRequest.analysisTextWithHttp(webRequest.getTextDesc());
        }else {

            apiModel = JSONObject.parseObject(apiModelStr,ApiModel.class);
        }

        // 接口编码，优先使用传入值
        String interfaceCode = StringUtils.defaultIfBlank(webRequest.getInterfaceCode(), apiModel.getInterfaceCode());

        // With the sample in main, this gives "ReqPrefixUniouOrderCreateReqSuffix", which is used
        // both as the class name and as the file name.
        String requestName = webRequest.getRequestObjectPrefix() + interfaceCode + webRequest.getRequestObjectSuffix();
        String responseName = webRequest.getResponseObjectPrefix() + interfaceCode + webRequest.getResponseObjectSuffix();

        // 设置忽略字段的字段列表,
        List<String> ignoreList = Arrays.stream(webRequest.getIgnoreParamList().split(",")).map(String::trim).collect(Collectors.toList());
        // A missing request or response list becomes empty, and generateCode then skips it.
        apiModel.setRequest(CollectionUtil.emptyIfNull(apiModel.getRequest()).stream().filter(e-> !ignoreList.contains(e.getFieldName())).collect(Collectors.toList()));
        apiModel.setResponse(CollectionUtil.emptyIfNull(apiModel.getResponse()).stream().filter(e-> !ignoreList.contains(e.getFieldName())).collect(Collectors.toList()));

        // 生成请求、响应对象代码
        generateCode(ApiTableTitleEnum.REQUEST, webRequest.getRequestObjectAbsolutePath(), requestName,apiModel.getInterfaceName(), apiModel.getRequest());
        generateCode(ApiTableTitleEnum.RESPONSE, webRequest.getResponseObjectAbsolutePath(), responseName,apiModel.getInterfaceName(), apiModel.getResponse());
    }

    /**
     * Example: "UniouOrderCreate" becomes "uniou_order_create" and then the constant name
     * "UNIOU_ORDER_CREATE".
     */
    public static String outApiTemplate(ApiModel apiModel,String interfaceCode,String requestName,String responseName ) {
        String apiName = StrUtil.toUnderlineCase(interfaceCode).toUpperCase();
        return StrUtil.format(API_TEMPALTE, apiName,apiModel.getInterfaceName(),apiModel.getInterfaceURL(),requestName,responseName);
    }

    /**
     * An empty or null field list returns before anything is rendered, so no file is written for
     * that side.
     */
    public static void  generateCode(ApiTableTitleEnum apiTableTitleEnum,String path,String className,String interfaceName,List<ApiFieldModel> fieldList) throws IOException {
        if(CollectionUtil.isEmpty(fieldList)){
            return ;
        }

        // 数据补差
        compensateApiField(fieldList);
        // compensateApiField changes the ApiFieldModel objects in place, so the template sees the
        // Java type, not the original spec type.
        String content = doGenerateCode(fieldList,apiTableTitleEnum,true,className,interfaceName,path);
        // 生成结果写到到文件中
        outToFile(content, path, className);
        log.info("执行成功");
    }

    /**
     * Rejecting separators in the class name keeps the file inside the given directory; a path
     * already ending in / or \ gets no extra separator.
     */
    private static void outToFile(String content, String path, String fileName) {
        if (StringUtils.containsAny(fileName, '/', '\\', File.separatorChar)) {
            throw new IllegalArgumentException("Invalid class name: " + fileName);
        }
        String filePath = StringUtils.endsWithAny(path, "\\", "/") ? path + fileName + ".java" : path + File.separator + fileName + ".java";
        FileWriter writer = new FileWriter(filePath);
        writer.write(content);
    }

    /**
     * Order inside the loop matters: getMaxLength reads the original spec fieldType, which the
     * next line overwrites with a Java type.
     */
    public static void compensateApiField(List<ApiFieldModel> fieldList) {
        if(CollectionUtil.isEmpty(fieldList)){
            return ;
        }

        // 补全长度、Java类型、Java字段名和必填标识
        for (ApiFieldModel apiFieldModel : fieldList) {
            apiFieldModel.setMaxLength(getMaxLength(apiFieldModel.getMaxLength(),apiFieldModel.getFieldType()));
            apiFieldModel.setFieldType(UmpayFieldTypeEunm.getByValue(apiFieldModel.getFieldType()).getJavaType());
            // Underscore names are camel-cased, for example "order_no" becomes "orderNo".
            apiFieldModel.setJavaFieldName(StrUtil.toCamelCase(apiFieldModel.getFieldName()));
            apiFieldModel.setMust(FieldMustEunm.getByValue(apiFieldModel.getMust()).getName());
        }
    }
    /**
     * An explicit length wins; otherwise the text between the first "(" and the first ")" of the
     * type is used, and null comes back when either bracket is missing.
     */
    private static String getMaxLength(String maxLength,String fieldType) {
        if(StringUtils.isNotBlank(maxLength)){
            return maxLength;
        }
        if(StringUtils.isBlank(fieldType)  || !StringUtils.contains(fieldType, "(") || !StringUtils.contains(fieldType, ")")){
            return null;
        }

        // Example: "AN(32)" gives "32". If ")" comes before "(", the end index is below the start
        // and StringUtils.substring returns "".
        String maxLengthStr = StringUtils.substring(fieldType,
                fieldType.indexOf("(")+1,
                fieldType.indexOf(")"));
        // 长度为范围时取上限
        if(maxLengthStr.indexOf("~")>0){
            String[] strArr = StringUtils.split(maxLengthStr, "~");
            return strArr[strArr.length-1];
        }
        return maxLengthStr;
    }
    /**
     * path is used only to derive the package; a new GroupTemplate is built on every call, and the
     * template name comes from the enum.
     */
    public static String doGenerateCode(List<ApiFieldModel> fieldList,ApiTableTitleEnum apiTableTitleEnum,Boolean isGenerateAnnotation,String className,String interfaceName,String  path)
            throws IOException {
        ClasspathResourceLoader resourceLoader = new ClasspathResourceLoader();
        Configuration cfg = Configuration.defaultConfiguration();
        GroupTemplate gt = new GroupTemplate(resourceLoader, cfg);
        Template t = gt.getTemplate(apiTableTitleEnum.getTemplate());
        t.binding("fieldList", fieldList);
        t.binding("isGenerateAnnotation", isGenerateAnnotation);
        t.binding("className", className);
        t.binding("package", getPackage(path));
        // Hutool's randomLong treats the upper bound as exclusive, so this gives a nine-digit
        // value from 100000000 to 999999998.
        t.binding("version", Long.toString(RandomUtil.randomLong(100000000, 999999999)));
        // Formatted as yyyy-MM-dd HH:mm:ss.
        t.binding("date", DateUtil.formatDateTime(new Date()));
        t.binding("interfaceName", interfaceName);
        return t.render();
    }

    public static String getPackage(String filePath){
        // The last "com" segment is used. For example
        // ".../src/main/java/com/valratix/llmcode/generation/request" gives
        // "com.valratix.llmcode.generation.request". A path with no such segment gives "".
        int startIndex = StringUtils.lastIndexOf(filePath, "com\\");
        // The backslash form is tried first; the forward-slash form is searched only when no
        // "com\" occurs.
        if(startIndex<0){
            startIndex = StringUtils.lastIndexOf(filePath, "com/");
        }
        if(startIndex<0){
            return "";
        }
        String path = StringUtils.substring(filePath, startIndex);
        // The regex "\\\\" matches one literal backslash, so Windows separators also become dots.
        path = StringUtils.replaceAll(path, "\\\\", ".");
        path = StringUtils.replaceAll(path, "/", ".");
        // 结尾是点的话，则去掉最后一个点
        if(StringUtils.endsWith(path, ".")){
            path = StringUtils.substring(path, 0, path.length()-1);
        }

        return path;
    }
    /**
     * Only fields declared on the object's own class are visited, not inherited ones; null Strings
     * become "", and access failures are printed and skipped.
     */
    public static void trimStringProperties(Object obj) {
        Field[] fields = obj.getClass().getDeclaredFields();

        for (Field field : fields) {
            field.setAccessible(true); // 允许访问私有字段
            if (field.getType() == String.class) { // 检查字段类型是否为String
                try {
                    String value = (String) field.get(obj); // 获取字段值
                    if (value != null) {
                        String trimmedValue = value.trim(); // 去除空格
                        field.set(obj, trimmedValue); // 设置字段新值
                    }else{
                        field.set(obj, "");
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
