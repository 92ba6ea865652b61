// Stand-in for China Construction Bank's order-query service, which cannot be reached here.
// It is not the bank: a small JDK-only HTTP server on the port and path of the settings' preurl.
// For each POST it recomputes the MAC, checks the query password and looks the order up among
// the orders it was given (order id -> paid amount), and answers XML.
// Start from the project's root: java stubs/ccb/BankQueryStub.java <orders file of orderid=amount>
package ccb;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class BankQueryStub {

    static final String SETTINGS = "src/main/resources/ccbpayquery.properties";

    public static void main(String[] args) throws Exception {
        Properties settings = load(SETTINGS);
        start(settings.getProperty("preurl"), settings.getProperty("querypwd"), load(args[0]));
        System.out.println("bank stand-in listening at " + settings.getProperty("preurl"));
    }

    /** Serves the order query at preurl's port and path until the returned server is stopped. */
    public static HttpServer start(String preurl, String querypwd, Properties orders) throws IOException {
        URL url = new URL(preurl);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", url.getPort()), 0);
        server.createContext(url.getPath(), exchange -> {
            byte[] answer = answer(read(exchange.getRequestBody()), querypwd, orders).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        return server;
    }

    static String answer(String body, String querypwd, Properties orders) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        int mac = body.lastIndexOf("&MAC=");
        String signed = mac < 0 ? body : body.substring(0, mac).replaceFirst("QUPWD=[^&]*", "QUPWD=");
        if (!md5(signed).equals(fields.get("MAC"))) return error("000001", "MAC校验失败");
        if (!querypwd.equals(fields.get("QUPWD"))) return error("000002", "查询密码错误");
        String orderid = fields.get("ORDERID");
        String amount = orderid == null ? null : orders.getProperty(orderid);
        if (amount == null) return error("000003", "订单不存在");
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><DOCUMENT><RETURN_CODE>000000</RETURN_CODE>"
                + "<RETURN_MSG></RETURN_MSG><QUERYORDER><ORDERID>" + orderid + "</ORDERID><AMOUNT>"
                + amount + "</AMOUNT></QUERYORDER></DOCUMENT>";
    }

    static String error(String code, String msg) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><DOCUMENT><RETURN_CODE>" + code
                + "</RETURN_CODE><RETURN_MSG>" + msg + "</RETURN_MSG></DOCUMENT>";
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
        return new String(body.toByteArray(), StandardCharsets.UTF_8);
    }

    static Properties load(String file) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        }
        return properties;
    }
}
