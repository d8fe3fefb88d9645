package com.valratix.llmcode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.valratix.llmcode.base.model.ApiFieldModel;
import com.valratix.llmcode.base.model.ApiModel;
import com.valratix.llmcode.web.WebRequest;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AIGenerateClientTest {

    static final String MODEL = "{\"interfaceName\":\"退款\",\"interfaceCode\":\"Refund\",\"interfaceURL\":\"/refund.fuiou\","
            + "\"request\":[{\"name\":\"退款金额\",\"fieldName\":\"refund_amt\",\"must\":\"M\",\"fieldType\":\"BigDecimal\",\"maxLength\":\"10\",\"description\":\"单位为元\"},"
            + "{\"name\":\"签名\",\"fieldName\":\"sign\",\"must\":\"M\",\"fieldType\":\"String(64)\"}],"
            + "\"response\":[{\"name\":\"返回码\",\"fieldName\":\"respCode\",\"must\":\"C\",\"fieldType\":\"int\"}]}";

    @TempDir
    Path dir;

    static WebRequest webRequest(Path requestDir, Path responseDir) {
        WebRequest request = new WebRequest();
        request.setRequestObjectAbsolutePath(requestDir.toString());
        request.setResponseObjectAbsolutePath(responseDir + "/");
        request.setIgnoreParamList(" sign , nonce");
        request.setRequestObjectPrefix("Req");
        request.setRequestObjectSuffix("Param ");
        request.setResponseObjectSuffix("Result");
        return request;
    }

    @Test
    void executeWritesCompilableClassesFromJsonModel() throws Exception {
        Path requestDir = Files.createDirectories(dir.resolve("com/demo/request"));
        Path responseDir = Files.createDirectories(dir.resolve("com/demo/response"));

        AIGenerateClient.execute(webRequest(requestDir, responseDir), MODEL);

        Path requestFile = requestDir.resolve("ReqRefundParam.java");
        String request = Files.readString(requestFile);
        assertTrue(request.startsWith("package com.demo.request;"), request);
        assertTrue(request.contains("import java.math.BigDecimal;"));
        assertTrue(request.contains("public class ReqRefundParam implements Serializable"));
        assertTrue(request.contains("@JSONField(name = \"refund_amt\")\n    private BigDecimal refundAmt;"));
        assertTrue(request.contains("退款金额 must:必填 maxLength:10 单位为元"));
        assertFalse(request.contains("sign"), "ignored field is dropped");
        Path responseFile = responseDir.resolve("RefundResult.java");
        String response = Files.readString(responseFile);
        assertTrue(response.contains("package com.demo.response;"));
        assertFalse(response.contains("BigDecimal"));
        assertTrue(response.contains("private Integer respCode;"));

        // The generated sources compile beside Lombok and fastjson.
        int status = ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.resolve("classes").toString(),
                "-cp", System.getProperty("java.class.path"), requestFile.toString(), responseFile.toString());
        assertEquals(0, status);
    }

    @Test
    void executeSkipsEmptyListsAndRefusesPathInClassName() throws Exception {
        String model = "{\"interfaceName\":\"退款\",\"interfaceCode\":\"Refund\",\"request\":[{\"fieldName\":\"no\"}],\"response\":[]}";
        WebRequest request = webRequest(dir, dir);
        request.setInterfaceCode("Query");
        AIGenerateClient.execute(request, model);
        String content = Files.readString(dir.resolve("ReqQueryParam.java"));
        assertTrue(content.startsWith("import com.alibaba.fastjson.annotation.JSONField;"), content);
        assertFalse(Files.exists(dir.resolve("QueryResult.java")));
        // A model without a response table still writes the request class.
        Files.delete(dir.resolve("ReqQueryParam.java"));
        AIGenerateClient.execute(request, "{\"request\":[{\"fieldName\":\"no\"}]}");
        assertTrue(Files.exists(dir.resolve("ReqQueryParam.java")));

        request.setRequestObjectPrefix("../");
        assertThrows(IllegalArgumentException.class, () -> AIGenerateClient.execute(request, model));
    }

    @Test
    void outApiTemplateGivesEnumEntry() {
        ApiModel apiModel = JSONObject.parseObject(MODEL, ApiModel.class);
        String entry = AIGenerateClient.outApiTemplate(apiModel, "UniouOrderCreate", "ReqName", "RespName");
        assertEquals("UNIOU_ORDER_CREATE(\n            \"退款\",\n            \"/refund.fuiou\",\n"
                + "            FuStewardApiTypeEnum.XXX,\n            ReqName.class,\n            RespName.class\n    ),", entry);
    }

    static ApiFieldModel field(String fieldName, String must, String fieldType, String maxLength) {
        ApiFieldModel field = new ApiFieldModel();
        field.setFieldName(fieldName);
        field.setMust(must);
        field.setFieldType(fieldType);
        field.setMaxLength(maxLength);
        return field;
    }

    @Test
    void compensateApiFieldFillsLengthTypeNameAndMust() {
        List<ApiFieldModel> fields = List.of(
                field("order_no", "M", "String(32)", "20"),
                field("amt", "o", "bigdecimal(10)", null),
                field("count", "X", "INT(1~8)", ""),
                field("memo", null, "Long", null),
                field("tag", " C ", null, null));
        AIGenerateClient.compensateApiField(fields);

        assertEquals(List.of("20", "10", "8"), List.of(fields.get(0).getMaxLength(), fields.get(1).getMaxLength(), fields.get(2).getMaxLength()));
        assertNull(fields.get(3).getMaxLength());
        assertEquals(List.of("String", "BigDecimal", "Integer", "String", "String"),
                fields.stream().map(ApiFieldModel::getFieldType).toList());
        assertEquals(List.of("必填", "特殊必填", "选填", "选填", "选填"), fields.stream().map(ApiFieldModel::getMust).toList());
        assertEquals("orderNo", fields.get(0).getJavaFieldName());
    }

    @Test
    void getPackageReadsFromLastComSegment() {
        assertEquals("com.demo.request", AIGenerateClient.getPackage("C:\\work\\src\\main\\java\\com\\demo\\request\\"));
        assertEquals("com.demo.request", AIGenerateClient.getPackage("/com/old/src/main/java/com/demo/request/"));
        assertEquals("", AIGenerateClient.getPackage("/tmp/out"));
    }

    @Test
    void trimStringPropertiesTrimsAndBlanksNulls() {
        WebRequest request = new WebRequest();
        request.setInterfaceCode("  Refund \t");
        AIGenerateClient.trimStringProperties(request);
        assertEquals("Refund", request.getInterfaceCode());
        assertEquals("", request.getIgnoreParamList());
    }
}
