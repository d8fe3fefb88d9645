/*
 * Sends a free-text API interface description to a hosted text-generation service and turns the
 * reply into an ApiModel. analysisTextWithHttp puts the description into a fixed prompt and wraps
 * it with a system message in an AiHttpRequest. It posts that request as JSON, reads output.text
 * from the reply, strips Markdown code fences and parses the rest with fastjson. Calls keep no
 * state between them, since the class holds only constants, and main runs one sample description
 * end to end.
 */
package com.valratix.llmcode.llm;

import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpResponse;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSONObject;
import com.valratix.llmcode.base.model.ApiModel;
import com.valratix.llmcode.util.LogUtil;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QwenLlmRequest {

    private static final Logger log = LoggerFactory.getLogger(QwenLlmRequest.class);


    private static final String AI_HTTP_REQUEST_URL = "https://dashscope.aliyuncs.com/api/v1/services/aigc/text-generation/generation";

    /**
     * Sent as a Bearer token in the Authorization header of every request.
     */
    private static final String API_KEY = "YOUR_API_KEY";

    /**
     * The prompt asks the model to return only JSON with interfaceName, interfaceCode,
     * interfaceURL and request/response field lists shaped like the embedded example. The only
     * "{}" placeholder is on the last line, because the example's braces never sit next to each
     * other, so StrUtil.format puts the description there.
     */
    private static final String PROMPT_TEMPLATE = "目标：\n" +
            "请根据下面给出\"API接口描述内容\"，并参考示例的格式,输出json格式的api描述数据。\n" +
            "\n" +
            "要求:\n" +
            "3. json具体字段的含义和取值如下：\n" +
            "3.1 fieldName：表示参数代码，是英文的字段名，需要为驼峰命名。\n" +
            "3.3 must：是否必填，有三个可选值分别为： M-必填 C-选填 O-特殊必填\n" +
            "3.4 fieldType：字段的类型，有String/int/BigDecimal三种可选值，分别表示文本、整数、带小数的数字\n" +
            "3.5 maxLength：字段最大长度。\n" +
            "3.6 description：字段描述，请将\"API接口描述内容\"中的参数名称、说明、样例拼接到一起作为字段描述。\n" +
            "3.7 name: 参数的中文名字，\"API接口描述内容\"中的参数名称\n" +
            "4. \"API接口描述内容\"中包含的接口的请求参数和响应参数，你需要将请求的字段放在”request“中，响应的字段放在”response“中。\n" +
            "5.\"API接口描述内容\"中的”message 参数列表“字段属于request也需要输出到json中。\n" +
            "6.\"API接口描述内容\"中的”返回 message 参数“字段属于response也需要输出到json中。\n" +
            "7.如果发现字段之间存在父子关系，则在子字段的javaFieldName前加上”#“\n" +
            "8.interfaceCode为接口标识，需要能简洁的表达接口的作用，需要尽量简短并采用驼峰命名法，首字母大写。\n" +
            "9.interfaceURL是指\"API接口描述内容\"中的“接口名称”。\n" +
            "10.不要编造数据，返回的json的内容，必须是\"API接口描述内容\"中存在的数据。\n" +
            "11.仅返回json数据,不要带有其他信息。\n" +
            "\n" +
            "参考示例：\n" +
            "{\"interfaceName\":\"订单查询接口（示例字段）\",\"interfaceCode\":\"orderQuery\",\"interfaceURL\":\"/invalidAllocateAccount.fuiou\",\"response\":[{\"name\":\"订单号（示例字段）\",\"fieldName\":\"orderSn\",\"must\":\"M\",\"fieldType\":\"string\",\"description\":\"订单号，商户定义的唯一单号\",\"maxLength\":\"20\"}],\"request\":[{\"name\":\"订单号（示例字段）\",\"fieldName\":\"orderSn\",\"must\":\"M\",\"fieldType\":\"string\",\"description\":\"订单号，商户定义的唯一单号\",\"maxLength\":\"20\"}]}\n" +
            "API接口描述内容：\n" +
            "{}" ;



    /**
     * Blocks for one HTTP round trip and returns the parsed model; any failure along the way
     * surfaces as a RuntimeException.
     */
    public static ApiModel analysisTextWithHttp(String desc) {
        try {

            // For example, a desc beginning "5.4退款" ends up directly after the template's final
            // heading line, so the model reads it as the content to convert.
            String prompt = StrUtil.format(PROMPT_TEMPLATE, desc);

            AiHttpRequest aiHttpRequest = new AiHttpRequest();
            // The model name is serialized into the request body's model field.
            aiHttpRequest.setModel("qwen-turbo");

            AiHttpRequest.InputRequest inputRequest = new AiHttpRequest.InputRequest();
            // The system message is added first and the user prompt second, so the prompt follows
            // the system instruction in the messages sent.
            AiHttpRequest.MessagesRequest systemMessagesRequest = new AiHttpRequest.MessagesRequest();
            systemMessagesRequest.setRole("system");
            systemMessagesRequest.setContent("You are a helpful assistant.");
            inputRequest.addMessages(systemMessagesRequest);

            AiHttpRequest.MessagesRequest userMessagesRequest = new AiHttpRequest.MessagesRequest();
            userMessagesRequest.setRole("user");
            userMessagesRequest.setContent(prompt);
            inputRequest.addMessages(userMessagesRequest);

            aiHttpRequest.setInput(inputRequest);

            // By default fastjson leaves null fields out of toJSONString, so the body carries no
            // parameters key at all.
            aiHttpRequest.setParameters(null);

            // When the system property dashscope.url is set, it replaces the built-in endpoint,
            // for example to point at a local test server.
            HttpResponse response = HttpUtil.createPost(System.getProperty("dashscope.url", AI_HTTP_REQUEST_URL))
                    .header("Authorization", "Bearer " + API_KEY)
                    .body(JSONObject.toJSONString(aiHttpRequest), "application/json")
                    .execute();

            // The body is parsed whatever the HTTP status. A reply without an output object makes
            // the following getJSONObject(...).getString chain throw a NullPointerException, which
            // the catch below wraps.
            JSONObject responseObj = JSONObject.parseObject(response.body());

            // output.text holds the model's answer as one plain string, which may be wrapped in a
            // Markdown code fence.
            String outputString = responseObj.getJSONObject("output").getString("text");

            LogUtil.info(log, "请求AI大模型返回的接口描述信息 >> content >> \n{}", outputString);

            //格式化json数据
            outputString = StringUtils.replaceFirst(outputString, "```json", "");
            // replaceFirst has already dropped the opening fence with its json tag, and this
            // removes every remaining fence. So "```json\n{...}\n```" becomes "\n{...}\n", which
            // fastjson parses because surrounding whitespace is allowed.
            outputString = StringUtils.replace(outputString, "```", "");


            // Only keys that match ApiModel properties are filled; fastjson skips unknown keys by
            // default, so extra fields from the model are dropped silently.
            return JSONObject.parseObject(outputString, ApiModel.class);

        } catch (Exception e) {
            // The original exception is kept as the cause, so network, parse and null-output
            // failures can still be told apart.
            throw new RuntimeException(e);
        }


    }

    /**
     * Manual entry point that feeds a sample refund interface spec with request and response
     * tables and prints the resulting ApiModel.
     */
    public static void main(String[] args) {
        System.out.println(analysisTextWithHttp("5.4退款\n" +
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
                "16.\taliPresentRefundMdiscountAmount\t支付宝-商家优惠退款金额\t10\tN\t支付宝-本次退款金额中商家优惠退款金额\t"));
    }
}
