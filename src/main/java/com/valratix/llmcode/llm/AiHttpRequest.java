package com.valratix.llmcode.llm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * DashScope文本生成请求体：{"model":…,"input":{"messages":[{"role":…,"content":…}]},"parameters":…}
 */
@Data
public class AiHttpRequest {

    /**
     * 模型名称
     */
    private String model;

    /**
     * 输入的消息
     */
    private InputRequest input;

    /**
     * 生成参数，为空时不输出
     */
    private Map<String, Object> parameters;

    @Data
    public static class InputRequest {

        /**
         * 消息列表，按加入顺序
         */
        private List<MessagesRequest> messages = new ArrayList<>();

        public void addMessages(MessagesRequest messagesRequest) {
            messages.add(messagesRequest);
        }
    }

    @Data
    public static class MessagesRequest {

        /**
         * 角色：system/user/assistant
         */
        private String role;

        /**
         * 消息内容
         */
        private String content;
    }
}
