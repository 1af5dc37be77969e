/*
 * Working replacement of the pay gateway that MainActivity posts single pay orders to, which can't be
 * reached here. It listens on 127.0.0.1 and creates a payment token for each well-formed order; it
 * never says that an order is paid. Point MainActivity at it with the system property pay.gateway.
 */
package gateway;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PayGateway {
    private static final String[] REQUIRED = {"mer_no", "mer_order_no", "order_amt", "product_code"};

    /** Starts the gateway on a free port and returns its URL. */
    public static String start() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/gateway/api", exchange -> {
            JSONObject order = JSONObject.parseObject(
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] answer = answer(order).toJSONString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/gateway/api";
    }

    static JSONObject answer(JSONObject order) {
        JSONObject answer = new JSONObject();
        for (String field : REQUIRED) {
            String value = order.getString(field);
            if (value == null || value.isEmpty()) {
                answer.put("ret_code", "100001");
                answer.put("ret_msg", "missing " + field);
                return answer;
            }
        }
        String merNo = order.getString("mer_no");
        String merOrderNo = order.getString("mer_order_no");
        String tokenId;
        if ("01020004".equals(order.getString("product_code"))) {
            tokenId = "alipays://platformapi/startapp?saId=10000007&mer_order_no=" + merOrderNo
                    + "&order_amt=" + order.getString("order_amt");
        } else {
            tokenId = UUID.nameUUIDFromBytes((merNo + "/" + merOrderNo).getBytes(StandardCharsets.UTF_8))
                    .toString().replace("-", "");
        }
        JSONObject data = new JSONObject();
        data.put("token_id", tokenId);
        answer.put("ret_code", "000000");
        answer.put("ret_msg", "success");
        answer.put("data", data);
        return answer;
    }
}
