/*
 * Stand-in for the remote e-commerce platforms (XFS, ZKH, ...) and the EAS ERP: a small HTTP server
 * on this machine. POST /api/{apiNumber} with a JSON body answers {"success":true,"data":...} or
 * {"success":false,"message":...}. Prices and sale states come from its catalogue data file (the
 * setting mal.catalogue, a file path, else platform-catalogue.json on the classpath); order and
 * bill numbers are counted per call; started service flows are recorded.
 */
package platformstub;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves each request under /api/ on a loopback port, always with status 200, a success flag, and
 * either the data or the exception message. The api name picks the reply: the EAS save numbers
 * each bill that has a supplier and entries, and *_GOODS_UPDATE only records the flow and counts
 * its SKUs. Price, sale-state and pre-order replies read the catalogue section named by the second
 * underscore-separated part of the api name. A pre-order needs five fields, plus SKUs that are in
 * the catalogue and on sale, and sums settlePrice times buyNum. Order and bill numbers come from
 * counters that start afresh with each server, and start must run before anything reads
 * mal.platform.url.
 */
public class PlatformStandInServer {
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS);
    private final HttpServer server;
    private final Map<String, Map<String, Map<String, Object>>> catalogue;
    private final AtomicInteger orderSeq = new AtomicInteger();
    private final AtomicInteger billSeq = new AtomicInteger();
    private final List<Map<String, Object>> flows = Collections.synchronizedList(new ArrayList<>());

    /** Starts on a free loopback port and points the setting mal.platform.url at it. */
    @SuppressWarnings("unchecked")
    public static PlatformStandInServer start() throws IOException {
        String file = System.getProperty("mal.catalogue");
        try (InputStream in = file != null ? Files.newInputStream(Path.of(file))
                : PlatformStandInServer.class.getClassLoader().getResourceAsStream("platform-catalogue.json")) {
            PlatformStandInServer stub = new PlatformStandInServer(MAPPER.readValue(in, Map.class));
            System.setProperty("mal.platform.url", "http://localhost:" + stub.server.getAddress().getPort());
            return stub;
        }
    }

    private PlatformStandInServer(Map<String, Map<String, Map<String, Object>>> catalogue) throws IOException {
        this.catalogue = catalogue;
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The service flows asked for so far: flow number and SKUs. */
    public List<Map<String, Object>> startedFlows() {
        return new ArrayList<>(flows);
    }

    @SuppressWarnings("unchecked")
    private void handle(HttpExchange exchange) throws IOException {
        Map<String, Object> reply = new LinkedHashMap<>();
        try {
            String api = exchange.getRequestURI().getPath().substring("/api/".length());
            Map<String, Object> params = MAPPER.readValue(exchange.getRequestBody(), Map.class);
            reply.put("data", answer(api, params));
            reply.put("success", true);
        } catch (RuntimeException e) {
            reply.put("success", false);
            reply.put("message", e.getMessage());
        }
        byte[] body = MAPPER.writeValueAsBytes(reply);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    @SuppressWarnings("unchecked")
    private Object answer(String api, Map<String, Object> params) {
        if (api.equals("SRM_EAS_PURORDER_save")) {
            return saveEasOrders((List<Map<String, Object>>) params.get("bills"));
        }
        if (api.endsWith("_GOODS_UPDATE")) {
            flows.add(Map.of("flowNumber", api, "skus", params.get("skus")));
            return Map.of("flowNumber", api, "count", ((List<?>) params.get("skus")).size());
        }
        Map<String, Map<String, Object>> goods = catalogue.getOrDefault(api.split("_")[1], Map.of());
        if (api.endsWith("_GOODS_getPrice")) {
            Map<String, Object> prices = new LinkedHashMap<>();
            for (String sku : (List<String>) params.get("skus")) {
                prices.put(sku, quote(goods, sku));
            }
            return prices;
        }
        if (api.endsWith("_GOODS_getSkuState")) {
            List<Map<String, Object>> states = new ArrayList<>();
            for (String sku : (List<String>) params.get("skus")) {
                boolean onSale = goods.containsKey(sku) && Boolean.TRUE.equals(goods.get(sku).get("onsale"));
                states.add(Map.of("skuId", sku, "state", onSale ? 1 : 0));
            }
            return states;
        }
        if (api.endsWith("_ORDER_submitPreOrder")) {
            return submitPreOrder(api.split("_")[1], goods, params);
        }
        throw new IllegalArgumentException("unknown api " + api);
    }

    private static Map<String, Object> quote(Map<String, Map<String, Object>> goods, String sku) {
        Map<String, Object> item = goods.get(sku);
        if (item == null) {
            throw new IllegalArgumentException("unknown SKU " + sku);
        }
        BigDecimal price = new BigDecimal(item.get("price").toString());
        BigDecimal rate = new BigDecimal(item.get("taxrate").toString());
        // For example, price 100 and taxrate 13 give taxprice 113.00 and tax 13.00, with taxprice
        // rounded half-up to two places.
        BigDecimal taxPrice = price.multiply(BigDecimal.ONE.add(rate.movePointLeft(2))).setScale(2, RoundingMode.HALF_UP);
        return Map.of("price", price, "taxprice", taxPrice, "tax", taxPrice.subtract(price), "taxrate", rate);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> submitPreOrder(String platform, Map<String, Map<String, Object>> goods,
                                               Map<String, Object> params) {
        for (String field : new String[]{"thirdOrder", "provinceId", "cityId", "countyId", "receiverName"}) {
            if (params.get(field) == null || params.get(field).toString().isBlank()) {
                throw new IllegalArgumentException("missing " + field);
            }
        }
        List<Map<String, Object>> skus = (List<Map<String, Object>>) params.get("sku");
        if (skus == null || skus.isEmpty()) {
            throw new IllegalArgumentException("no sku");
        }
        BigDecimal orderPrice = BigDecimal.ZERO;
        for (Map<String, Object> sku : skus) {
            String skuNo = String.valueOf(sku.get("skuNo"));
            quote(goods, skuNo);
            if (!Boolean.TRUE.equals(goods.get(skuNo).get("onsale"))) {
                throw new IllegalArgumentException("SKU " + skuNo + " is not on sale");
            }
            orderPrice = orderPrice.add(new BigDecimal(sku.get("settlePrice").toString())
                    .multiply(new BigDecimal(sku.get("buyNum").toString())));
        }
        Map<String, Object> order = new HashMap<>();
        order.put("orderNo", platform + "-" + (100000 + orderSeq.incrementAndGet()));
        order.put("thirdOrder", params.get("thirdOrder"));
        order.put("freight", params.get("servFee"));
        order.put("orderPrice", orderPrice);
        return order;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> saveEasOrders(List<Map<String, Object>> bills) {
        Map<String, Object> results = new LinkedHashMap<>();
        for (Map<String, Object> bill : bills) {
            List<?> entries = (List<?>) bill.get("entries");
            Map<String, Object> result = new HashMap<>();
            if (bill.get("supplier") == null || entries == null || entries.isEmpty()) {
                result.put("status", "400");
                result.put("message", "bill needs a supplier and entries");
            } else {
                result.put("status", "200");
                result.put("billNumber", "EAS-PO-" + (1000 + billSeq.incrementAndGet()));
            }
            results.put(String.valueOf(bill.get("id")), result);
        }
        return results;
    }
}
