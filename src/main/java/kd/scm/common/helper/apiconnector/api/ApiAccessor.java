/*
 * Posts a parameter map as JSON to one platform endpoint and returns the decoded reply as a map.
 * The base URL is read from the system property mal.platform.url on every call, so that property
 * must be set before the first call. I/O failures, interruption and a missing URL all surface as
 * KDBizException.
 */
package kd.scm.common.helper.apiconnector.api;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.scm.common.util.JacksonJsonUtil;

/**
 * 调用电商平台/ERP 接口：参数以 JSON 提交到 {mal.platform.url}/api/{接口编码}，返回应答的 Map
 */
public class ApiAccessor {
    /**
     * One client is shared by all calls and threads instead of being built per request.
     */
    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    public static Map<String, Object> invoke(String apiNumber, Map<String, Object> params) {
        // Not cached, so changing the property takes effect on the next call.
        String baseUrl = System.getProperty("mal.platform.url");
        if (baseUrl == null || baseUrl.isBlank()) {
            throw new KDBizException("mal.platform.url is not set");
        }
        HttpRequest request = HttpRequest.newBuilder(URI.create(baseUrl + "/api/" + apiNumber))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(SerializationUtils.toJsonString(params))).build();
        try {
            // The body is parsed whatever the HTTP status code; a body that is not JSON throws
            // KDBizException from JacksonJsonUtil, and decimals in it arrive as BigDecimal.
            return JacksonJsonUtil.fromJson(CLIENT.send(request, HttpResponse.BodyHandlers.ofString()).body(), Map.class);
        } catch (IOException e) {
            throw new KDBizException(apiNumber + ": " + e.getMessage());
        } catch (InterruptedException e) {
            // Restores the interrupt flag before wrapping the interruption, so code further up can
            // still see it.
            Thread.currentThread().interrupt();
            throw new KDBizException(apiNumber + ": interrupted");
        }
    }
}
