package com.valratix.llmcode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.valratix.llmcode.llm.QwenLlmRequest;
import com.valratix.llmcode.web.WebRequest;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class QwenLlmRequestTest {

    HttpServer server;
    String authorization;
    JSONObject requestBody;

    @TempDir
    Path dir;

    /** Starts a server on 127.0.0.1 that answers every POST with the given body, and points the client at it. */
    void serve(String reply) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/generation", exchange -> {
            authorization = exchange.getRequestHeaders().getFirst("Authorization");
            requestBody = JSONObject.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.setProperty("dashscope.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/generation");
    }

    @AfterEach
    void stop() {
        System.clearProperty("dashscope.url");
        server.stop(0);
    }

    @Test
    void executeWithoutModelWritesClassesFromTheFencedReply() throws Exception {
        JSONObject output = new JSONObject();
        output.put("text", "```json\n" + AIGenerateClientTest.MODEL + "\n```");
        output.put("finish_reason", "stop");
        JSONObject reply = new JSONObject();
        reply.put("output", output);
        serve(reply.toJSONString());
        Path requestDir = Files.createDirectories(dir.resolve("com/demo/request"));
        WebRequest webRequest = AIGenerateClientTest.webRequest(requestDir, dir);
        webRequest.setTextDesc("5.4退款");

        AIGenerateClient.execute(webRequest, " ");

        assertTrue(authorization.startsWith("Bearer "));
        assertEquals("qwen-turbo", requestBody.getString("model"));
        JSONObject user = requestBody.getJSONObject("input").getJSONArray("messages").getJSONObject(1);
        assertEquals("user", user.getString("role"));
        assertTrue(user.getString("content").endsWith("API接口描述内容：\n5.4退款"));
        assertTrue(Files.readString(requestDir.resolve("ReqRefundParam.java")).contains("private BigDecimal refundAmt;"));
        assertTrue(Files.readString(dir.resolve("RefundResult.java")).contains("private Integer respCode;"));
    }

    @Test
    void bodyWithoutOutputIsRuntimeException() throws Exception {
        serve("{\"code\":\"InvalidApiKey\",\"message\":\"Invalid API-key provided.\"}");
        assertThrows(RuntimeException.class, () -> QwenLlmRequest.analysisTextWithHttp("5.4退款"));
    }
}
