/*
 * Parses JSON into a requested type through one shared ObjectMapper. Decimals are read as
 * BigDecimal, so 90.40 keeps both digits instead of passing through a double.
 */
package kd.scm.common.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.exception.KDBizException;

/**
 * JSON 解析，小数读作 BigDecimal
 */
public class JacksonJsonUtil {
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS);

    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return MAPPER.readValue(json, type);
        } catch (JsonProcessingException e) {
            // Turns Jackson's checked exception into an unchecked KDBizException, keeping the
            // parser's message without the location details.
            throw new KDBizException("JSON: " + e.getOriginalMessage());
        }
    }
}
