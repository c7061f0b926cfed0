/*
 * Stand-in for the app's server, which can't be had here: an HTTP server on 127.0.0.1 that answers
 * every /mobile/*.php and /api/* call the app makes, from state held in memory. The state starts
 * from stub-seed.json and changes only through requests. Run alone with
 * `mvn -q test-compile exec:exec@server -Dport=8080`; the tests start it in-process on a free port.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import javax.imageio.ImageIO;

public class StubServer {

    static class Contact {
        int aid;
        String company, name, mobile, email, phone = "", deviceId = "", tac, braintreeCustId = "", clientToken;
        List<Store> stores = new ArrayList<>();
    }

    static class Store {
        String cid, name, storeNo, add1 = "", add2 = "", city = "", postcode = "", stateId;
        boolean isDefault;
        List<String> orderForm = new ArrayList<>();
    }

    static class Line {
        String stockcode, unit;
        int quantity;
    }

    static class Order {
        String id, orderNo, custOrderNo, customerName, orderDate, deliveryType, deliverySlot, deliveryDate, storeId;
        boolean backordered;
        List<Line> lines = new ArrayList<>();
        boolean delivery;
        Invoice invoice;
    }

    static class Invoice {
        String invNo, custOrderNo, transDate, dueDate, storeId;
        double amount;
        boolean paid;
        List<Line> lines = new ArrayList<>();
    }

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter APP_DATE = DateTimeFormatter.ofPattern("yyyy-M-d");

    private final JsonObject seed;
    private final Map<String, JsonObject> products = new LinkedHashMap<>();
    private final Map<String, Contact> contacts = new LinkedHashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final Map<String, Function<Map<String, String>, JsonObject>> routes = new HashMap<>();
    private final Random random = new Random();
    private int nextAid = 100, nextCid = 1, nextOrder = 1, nextInvoice = 10001;
    private HttpServer http;
    private String base;
    /** Paths answered with HTTP 403, as a server that refuses the caller does, and how often each path was asked. */
    public final Set<String> refused = ConcurrentHashMap.newKeySet();
    public final Map<String, Integer> hits = new ConcurrentHashMap<>();

    public StubServer() {
        InputStream in = StubServer.class.getResourceAsStream("/stub-seed.json");
        seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement p : seed.getAsJsonArray("products")) {
            products.put(p.getAsJsonObject().get("STOCKCODE").getAsString(), p.getAsJsonObject());
        }
        routes.put("/mobile/check-version-2.php", this::checkVersion);
        routes.put("/mobile/state-list.php", this::stateList);
        routes.put("/mobile/product-category.php", this::productCategory);
        routes.put("/mobile/profile.php", this::profile);
        routes.put("/mobile/content-slider.php", this::contentSlider);
        routes.put("/mobile/contact-add.php", this::contactAdd);
        routes.put("/mobile/check-registration.php", this::checkRegistration);
        routes.put("/mobile/req-tac.php", this::reqTac);
        routes.put("/mobile/check-tac.php", this::checkTac);
        routes.put("/mobile/store-set-default.php", this::storeSetDefault);
        routes.put("/mobile/store-add.php", this::storeAdd);
        routes.put("/api/clientToken", this::clientToken);
        routes.put("/api/orderform", this::orderForm);
        routes.put("/api/orderform-check", this::orderFormCheck);
        routes.put("/api/orderform-add", p -> orderFormChange(p, true));
        routes.put("/api/orderform-remove", p -> orderFormChange(p, false));
        routes.put("/api/allproduct", this::allProduct);
        routes.put("/api/updatecart", this::updateCart);
        routes.put("/api/submitorder_split", this::submitOrder);
        routes.put("/api/promotion", this::promotion);
        routes.put("/api/orderhistory", this::orderHistory);
        routes.put("/api/invoicehistory", this::invoiceHistory);
        routes.put("/api/paymentregister", this::paymentRegister);
    }

    /** Starts listening on 127.0.0.1 (port 0 takes a free one) and returns the base URL. */
    public synchronized String start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        return base;
    }

    public void stop() {
        http.stop(0);
    }

    /** The TAC last issued for a number, as the SMS would carry it. */
    public synchronized String tacFor(String mobile) {
        Contact c = contacts.get(mobile);
        return c == null ? null : c.tac;
    }

    public static void main(String[] args) throws IOException {
        String url = new StubServer().start(args.length > 0 && !args[0].isEmpty() ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server at " + url + " (run the app with -Dserver.url=" + url + ")");
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        hits.merge(path, 1, Integer::sum);
        if (refused.contains(path)) {
            byte[] body = fail("Forbidden").toString().getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(403, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
            return;
        }
        byte[] body;
        String type = "application/json; charset=utf-8";
        if (path.startsWith("/images/") && path.endsWith(".png")) {
            body = image(path.substring(8, path.length() - 4));
            // Not image/png: on the JVM that Robolectric runs on, URL.getContent() would then
            // hand the app an image producer where Android hands it the InputStream it reads.
            type = "application/octet-stream";
        } else {
            Map<String, String> params = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            Function<Map<String, String>, JsonObject> route = routes.get(path);
            JsonObject reply;
            synchronized (this) {
                try {
                    reply = route == null ? fail("Unknown path " + path) : route.apply(params);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    reply = fail("Server error: " + e);
                }
            }
            body = reply.toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Form-encoded params, or a JSON object body. */
    static Map<String, String> parse(String body) {
        Map<String, String> params = new HashMap<>();
        if (body.trim().startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
            return params;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static byte[] image(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 64, 64);
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.7f, 0.9f));
        g.fillOval(8, 8, 48, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- envelopes ----

    private static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", 0);
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject ok(String message) {
        JsonObject o = fail(message);
        o.addProperty("success", 1);
        return o;
    }

    /** The /mobile shape: {key: [ {success, message, ...} ]}. */
    private static JsonObject array(String key, JsonObject element) {
        JsonObject o = new JsonObject();
        JsonArray a = new JsonArray();
        a.add(element);
        o.add(key, a);
        return o;
    }

    /** The /api shape: {success, message, data}. */
    private static JsonObject data(String message, String key, JsonElement value) {
        JsonObject o = ok(message);
        JsonObject d = new JsonObject();
        d.add(key, value);
        o.add("data", d);
        return o;
    }

    // ---- lookups ----

    /** The contact whose number and bound device sent the request, or null. */
    private Contact signedIn(Map<String, String> p) {
        Contact c = contacts.get(p.getOrDefault("mobileno", ""));
        return c != null && !c.deviceId.isEmpty() && c.deviceId.equals(p.get("deviceid")) ? c : null;
    }

    private Store store(Contact c, String cid) {
        if (c != null) {
            for (Store s : c.stores) {
                if (s.cid.equals(cid)) {
                    return s;
                }
            }
        }
        return null;
    }

    private JsonObject state(String id) {
        for (JsonElement s : seed.getAsJsonArray("states")) {
            if (s.getAsJsonObject().get("id").getAsString().equals(id)) {
                return s.getAsJsonObject();
            }
        }
        return null;
    }

    private static String money(double v) {
        return String.format(java.util.Locale.US, "%.2f", v);
    }

    /** Price of one unit: EACH is the sell price, CTN a whole pack. */
    private double unitPrice(JsonObject product, String unit) {
        double each = product.get("SELLPRICE").getAsDouble();
        return "CTN".equalsIgnoreCase(unit) ? each * product.get("PACK").getAsInt() : each;
    }

    // ---- /mobile ----

    private JsonObject checkVersion(Map<String, String> p) {
        for (JsonElement v : seed.getAsJsonArray("acceptedVersions")) {
            if (v.getAsString().equals(p.get("versionno"))) {
                return array("pagereturn", ok("Version " + p.get("versionno") + " is up to date"));
            }
        }
        JsonObject e = fail("Please update the app to continue");
        e.addProperty("url", seed.get("updateUrl").getAsString());
        return array("pagereturn", e);
    }

    private JsonObject stateList(Map<String, String> p) {
        JsonArray list = new JsonArray();
        for (JsonElement s : seed.getAsJsonArray("states")) {
            JsonObject st = new JsonObject();
            st.addProperty("id", s.getAsJsonObject().get("id").getAsString());
            st.addProperty("cstateid", s.getAsJsonObject().get("id").getAsString());
            st.addProperty("name", s.getAsJsonObject().get("name").getAsString());
            list.add(st);
        }
        JsonObject o = ok(list.size() + " states");
        o.add("statelist", list);
        return o;
    }

    private JsonObject productCategory(Map<String, String> p) {
        JsonObject o = ok(seed.getAsJsonArray("categories").size() + " categories");
        o.add("productcategory", seed.getAsJsonArray("categories"));
        return o;
    }

    private JsonObject profile(Map<String, String> p) {
        Contact c = null;
        if (p.containsKey("mobileno")) {
            c = signedIn(p);
        } else {
            for (Contact k : contacts.values()) {
                if (!k.deviceId.isEmpty() && k.deviceId.equals(p.get("deviceid"))) {
                    c = k;
                }
            }
        }
        JsonObject e = c == null ? fail("This device is not registered. Please log in.") : ok("Welcome back, " + c.name);
        e.addProperty("aid", c == null ? "" : String.valueOf(c.aid));
        e.addProperty("acontactname", c == null ? "" : c.name);
        e.addProperty("amobno", c == null ? "" : c.mobile);
        e.addProperty("adeviceid", c == null ? "" : c.deviceId);
        e.addProperty("aphoneno", c == null ? "" : c.phone);
        e.addProperty("aemail", c == null ? "" : c.email);
        e.addProperty("braintreecustid", c == null ? "" : c.braintreeCustId);
        JsonArray stores = new JsonArray();
        if (c != null) {
            for (Store s : c.stores) {
                JsonObject st = state(s.stateId);
                JsonObject j = new JsonObject();
                j.addProperty("cid", s.cid);
                j.addProperty("bstoreid", s.cid);
                j.addProperty("ccompanyname", s.name);
                j.addProperty("cstoreno", s.storeNo);
                j.addProperty("cadd1", s.add1);
                j.addProperty("cadd2", s.add2);
                j.addProperty("ccity", s.city);
                j.addProperty("cpostcode", s.postcode);
                j.addProperty("cstateid", s.stateId);
                j.addProperty("dstatename", st == null ? "" : st.get("name").getAsString());
                j.addProperty("dstateshortname", st == null ? "" : st.get("shortname").getAsString());
                j.addProperty("bstorestatus", s.isDefault ? "1" : "0");
                stores.add(j);
            }
        }
        e.add("stores", stores);
        return array("profile", e);
    }

    private JsonObject contentSlider(Map<String, String> p) {
        JsonObject e = ok("slider");
        int i = 1;
        for (JsonElement name : seed.getAsJsonArray("slider")) {
            e.addProperty("img" + i++, base + "images/" + name.getAsString() + ".png");
        }
        return array("pagereturn", e);
    }

    private Store newStore(Contact c, String name, String stateId) {
        Store s = new Store();
        s.cid = String.valueOf(nextCid++);
        s.name = name;
        s.storeNo = String.format("S%04d", Integer.parseInt(s.cid));
        s.stateId = stateId;
        s.isDefault = c.stores.isEmpty();
        for (JsonElement code : seed.getAsJsonArray("orderForm")) {
            s.orderForm.add(code.getAsString());
        }
        c.stores.add(s);
        return s;
    }

    /** Registers a contact; its company becomes its first (default) store. */
    private JsonObject contactAdd(Map<String, String> p) {
        String mobile = p.getOrDefault("mobileno", "");
        if (mobile.isEmpty() || p.getOrDefault("contactname", "").isEmpty()) {
            return array("addcontact", fail("Mobile number and contact name are required"));
        }
        if (contacts.containsKey(mobile)) {
            return array("addcontact", fail("The mobile number " + mobile + " is already registered"));
        }
        Contact c = new Contact();
        c.aid = nextAid++;
        c.company = p.getOrDefault("companyname", "");
        c.name = p.get("contactname");
        c.mobile = mobile;
        c.email = p.getOrDefault("emailadd", "");
        newStore(c, c.company, p.getOrDefault("state", ""));
        contacts.put(mobile, c);
        return array("addcontact", ok("Thank you, " + c.name + ". You can log in with " + mobile + " now."));
    }

    private JsonObject checkRegistration(Map<String, String> p) {
        String mobile = p.getOrDefault("mobileno", "");
        return array("registration", contacts.containsKey(mobile)
                ? ok(mobile + " is registered") : fail(mobile + " is not registered"));
    }

    private JsonObject reqTac(Map<String, String> p) {
        Contact c = contacts.get(p.getOrDefault("mobileno", ""));
        if (c == null) {
            return array("reqtac", fail("This mobile number is not registered"));
        }
        // The TAC is only printed to standard output, and no SMS is sent, though the reply says
        // one was; tests read it back through tacFor.
        c.tac = String.format("%06d", random.nextInt(1000000));
        System.out.println("SMS to " + c.mobile + ": your TAC is " + c.tac);
        return array("reqtac", ok("A TAC has been sent to " + c.mobile));
    }

    private JsonObject checkTac(Map<String, String> p) {
        Contact c = contacts.get(p.getOrDefault("mobileno", ""));
        if (c == null || c.tac == null || !c.tac.equals(p.get("tac"))) {
            return array("checktac", fail("The TAC is not valid"));
        }
        c.tac = null;
        c.deviceId = p.getOrDefault("deviceid", "");
        return array("checktac", ok("Your device is verified"));
    }

    private JsonObject storeSetDefault(Map<String, String> p) {
        Contact c = signedIn(p);
        Store target = store(c, p.get("storeid"));
        if (target == null) {
            return array("defaultstore", fail("Store not found"));
        }
        for (Store s : c.stores) {
            s.isDefault = s == target;
        }
        return array("defaultstore", ok(target.name + " is now your default store"));
    }

    private JsonObject storeAdd(Map<String, String> p) {
        Contact c = signedIn(p);
        if (c == null) {
            return array("addstore", fail("Please log in first"));
        }
        String name = p.getOrDefault("storename", "").trim();
        if (name.isEmpty() || state(p.getOrDefault("stateid", "")) == null) {
            return array("addstore", fail("Store name and state are required"));
        }
        Store s = newStore(c, name, p.get("stateid"));
        s.add1 = p.getOrDefault("add1", "");
        s.add2 = p.getOrDefault("add2", "");
        s.city = p.getOrDefault("city", "");
        s.postcode = p.getOrDefault("postcode", "");
        return array("addstore", ok(name + " has been added"));
    }

    // ---- /api ----

    private JsonObject clientToken(Map<String, String> p) {
        Contact c = signedIn(p);
        if (c == null) {
            return fail("Please log in first");
        }
        if (c.clientToken == null) {
            c.clientToken = "sandbox_" + Integer.toHexString(random.nextInt() | 0x10000000) + "_daiwafood" + c.aid;
        }
        JsonObject o = ok("OK");
        JsonObject d = new JsonObject();
        d.addProperty("clienttoken", c.clientToken);
        o.add("data", d);
        return o;
    }

    private JsonObject productJson(JsonObject product) {
        JsonObject j = new JsonObject();
        for (String k : new String[]{"STOCKGROUP", "DESCRIPTION", "STOCKCODE", "SELLPRICE", "PACK"}) {
            j.add(k, product.get(k));
        }
        JsonObject status = new JsonObject();
        status.add("STATUS", product.get("STATUS"));
        status.add("STOCKETA", product.get("STOCKETA"));
        JsonArray statuses = new JsonArray();
        statuses.add(status);
        j.add("STOCKSTATUS", statuses);
        return j;
    }

    private JsonObject orderForm(Map<String, String> p) {
        Store s = store(signedIn(p), p.get("storeid"));
        if (s == null) {
            return fail("Store not found");
        }
        if (s.orderForm.isEmpty()) {
            return fail("The order form of " + s.name + " is empty");
        }
        JsonArray list = new JsonArray();
        for (String code : s.orderForm) {
            list.add(productJson(products.get(code)));
        }
        JsonObject o = data(list.size() + " products", "orderform", list);
        o.getAsJsonObject("data").addProperty("autosync", "1");
        return o;
    }

    private JsonObject orderFormCheck(Map<String, String> p) {
        Store s = store(signedIn(p), p.get("storeid"));
        JsonObject product = products.get(p.getOrDefault("stockcode", ""));
        if (s == null || product == null) {
            JsonObject o = fail(s == null ? "Store not found" : "Product not found");
            o.addProperty("success", 2);
            return o;
        }
        if (s.orderForm.contains(product.get("STOCKCODE").getAsString())) {
            return ok(product.get("DESCRIPTION").getAsString() + " is on your order form");
        }
        return fail("Add " + product.get("DESCRIPTION").getAsString().replace("%26", "&") + " to your order form?");
    }

    /** add_array: JSON text (or an array) of {stockcode, ...}. */
    private JsonObject orderFormChange(Map<String, String> p, boolean add) {
        Store s = store(signedIn(p), p.get("storeid"));
        if (s == null) {
            return fail("Store not found");
        }
        JsonArray items;
        try {
            items = JsonParser.parseString(p.getOrDefault("add_array", "")).getAsJsonArray();
        } catch (RuntimeException e) {
            return fail("No products given");
        }
        int changed = 0;
        for (JsonElement item : items) {
            JsonElement code = item.isJsonObject() ? item.getAsJsonObject().get("stockcode") : null;
            if (code == null || !products.containsKey(code.getAsString())) {
                continue;
            }
            boolean on = s.orderForm.contains(code.getAsString());
            if (add && !on) {
                s.orderForm.add(code.getAsString());
                changed++;
            } else if (!add && on) {
                s.orderForm.remove(code.getAsString());
                changed++;
            }
        }
        if (changed == 0) {
            return fail(add ? "No new product to add" : "No product to remove");
        }
        return ok(changed + (add ? " products added" : " products removed"));
    }

    private JsonObject allProduct(Map<String, String> p) {
        if (signedIn(p) == null) {
            return fail("Please log in first");
        }
        JsonArray list = new JsonArray();
        for (JsonObject product : products.values()) {
            JsonObject j = productJson(product);
            j.add("TOTALSTOCK", product.get("TOTALSTOCK"));
            list.add(j);
        }
        return data(list.size() + " products", "allproduct", list);
    }

    /** Reads lines leniently: malformed text gives none, and a line needs a known code and a quantity. */
    private List<Line> lines(String json) {
        List<Line> out = new ArrayList<>();
        JsonArray array;
        try {
            array = JsonParser.parseString(json == null ? "" : json).getAsJsonArray();
        } catch (RuntimeException e) {
            return out;
        }
        for (JsonElement e : array) {
            if (!e.isJsonObject() || !e.getAsJsonObject().has("stockcode") || !e.getAsJsonObject().has("quantity")) {
                continue;
            }
            Line l = new Line();
            l.stockcode = e.getAsJsonObject().get("stockcode").getAsString();
            l.quantity = e.getAsJsonObject().get("quantity").getAsInt();
            l.unit = e.getAsJsonObject().has("unit") ? e.getAsJsonObject().get("unit").getAsString() : "EACH";
            out.add(l);
        }
        return out;
    }

    private JsonObject updateCart(Map<String, String> p) {
        Store s = store(signedIn(p), p.get("storeid"));
        if (s == null) {
            return fail("Store not found");
        }
        JsonArray cart = new JsonArray();
        double sub = 0;
        for (Line l : lines(p.get("cart"))) {
            JsonObject product = products.get(l.stockcode);
            if (product == null) {
                continue;
            }
            double price = unitPrice(product, l.unit);
            sub += price * l.quantity;
            JsonObject j = new JsonObject();
            j.addProperty("stockcode", l.stockcode);
            j.addProperty("quantity", l.quantity);
            j.addProperty("bestprice", money(price));
            j.addProperty("line_total", money(price * l.quantity));
            j.addProperty("unit", l.unit);
            cart.add(j);
        }
        double threshold = seed.get("deliveryThreshold").getAsDouble();
        double fee = sub < threshold ? seed.get("deliveryFee").getAsDouble() : 0;
        JsonObject addon = seed.getAsJsonObject("delivery").deepCopy();
        addon.addProperty("quantity", "1");
        addon.addProperty("bestprice", money(fee));
        JsonArray addons = new JsonArray();
        addons.add(addon);
        JsonObject o = data("Cart updated", "updatecart", cart);
        JsonObject d = o.getAsJsonObject("data");
        d.add("delivery_addon", addons);
        d.addProperty("sub_total", Math.round(sub * 100) / 100.0);
        d.addProperty("delivery_fee", fee);
        d.addProperty("grand_total", Math.round((sub + fee) * 100) / 100.0);
        d.addProperty("delivery_threshold", threshold);
        return o;
    }

    private Order findOrder(String id) {
        for (Order o : orders) {
            if (o.id.equals(id)) {
                return o;
            }
        }
        return null;
    }

    /** Quantities by stock code (a later line replaces an earlier one); zero drops the line. */
    private static List<Line> merge(List<Line> in) {
        Map<String, Line> byCode = new LinkedHashMap<>();
        for (Line l : in) {
            byCode.put(l.stockcode, l);
        }
        List<Line> out = new ArrayList<>();
        for (Line l : byCode.values()) {
            if (l.quantity > 0) {
                out.add(l);
            }
        }
        return out;
    }

    /** Sets an order's lines and its invoice (amount from the catalogue, plus the fee for delivery). */
    private void fill(Order o, List<Line> lines, Map<String, String> p) {
        String delivery = seed.getAsJsonObject("delivery").get("stockcode").getAsString();
        o.delivery = false;
        o.lines.clear();
        for (Line l : lines) {
            if (l.stockcode.equals(delivery)) {
                o.delivery = true;
            } else if (products.containsKey(l.stockcode)) {
                o.lines.add(l);
            }
        }
        o.deliveryType = p.getOrDefault("deliverytype", "");
        o.deliverySlot = p.getOrDefault("deliveryslot", "");
        try {
            o.deliveryDate = LocalDate.parse(p.getOrDefault("deliverydate", ""), APP_DATE).format(ISO);
        } catch (RuntimeException e) {
            o.deliveryDate = LocalDate.now().format(ISO);
        }
        if (o.invoice == null) {
            o.invoice = new Invoice();
            o.invoice.invNo = String.valueOf(nextInvoice++);
            o.invoice.transDate = LocalDate.now().format(ISO);
            o.invoice.dueDate = LocalDate.now().plusDays(30).format(ISO);
        }
        o.invoice.custOrderNo = o.custOrderNo;
        o.invoice.storeId = o.storeId;
        o.invoice.lines = o.lines;
        double amount = 0;
        for (Line l : o.lines) {
            amount += unitPrice(products.get(l.stockcode), l.unit) * l.quantity;
        }
        if (o.delivery && amount < seed.get("deliveryThreshold").getAsDouble()) {
            amount += seed.get("deliveryFee").getAsDouble();
        }
        o.invoice.amount = Math.round(amount * 100) / 100.0;
    }

    private Order newOrder(Contact c, Store s, String custOrderNo, boolean backordered, List<Line> lines, Map<String, String> p) {
        Order o = new Order();
        o.id = String.valueOf(nextOrder++);
        o.orderNo = String.format("SO-%05d", Integer.parseInt(o.id));
        o.custOrderNo = custOrderNo;
        o.customerName = c.name;
        o.orderDate = LocalDate.now().format(ISO);
        o.storeId = s.cid;
        o.backordered = backordered;
        fill(o, lines, p);
        orders.add(o);
        return o;
    }

    private JsonObject submitOrder(Map<String, String> p) {
        Contact c = signedIn(p);
        Store s = store(c, p.get("storeid"));
        if (s == null) {
            return fail("Store not found");
        }
        String code = p.getOrDefault("ordercode", "");
        List<Line> order = merge(lines(p.get("order")));
        List<Line> backorder = merge(lines(p.get("backorder")));
        Order main;
        if ("1".equals(p.get("is_edit"))) {
            main = findOrder(p.getOrDefault("order_id", ""));
            if (main == null || !main.storeId.equals(s.cid) || main.invoice.paid) {
                return fail("This order can no longer be edited");
            }
            fill(main, order, p);
        } else {
            for (Order o : orders) {
                if (!code.isEmpty() && o.custOrderNo.equals(code) && !o.backordered) {
                    return orderReply(o);
                }
            }
            if (order.isEmpty() && backorder.isEmpty()) {
                return fail("Your order has no products");
            }
            main = newOrder(c, s, code, false, order, p);
        }
        if (!backorder.isEmpty()) {
            newOrder(c, s, code + "-B", true, backorder, p);
        }
        return orderReply(main);
    }

    private static JsonObject orderReply(Order o) {
        JsonObject id = new JsonObject();
        id.addProperty("id", o.id);
        return data("Your order " + o.orderNo + " has been submitted", "order", id);
    }

    private JsonObject promotion(Map<String, String> p) {
        if (signedIn(p) == null) {
            return fail("Please log in first");
        }
        JsonArray list = new JsonArray();
        for (JsonElement name : seed.getAsJsonArray("promotions")) {
            JsonObject j = new JsonObject();
            j.addProperty("fld_image", base + "images/" + name.getAsString() + ".png");
            list.add(j);
        }
        return data(list.size() + " promotions", "promotion", list);
    }

    private JsonArray stockList(List<Line> lines, String quantityKey) {
        JsonArray list = new JsonArray();
        for (Line l : lines) {
            JsonObject j = new JsonObject();
            j.addProperty("STOCKCODE", l.stockcode);
            j.addProperty("DESCRIPTION", products.get(l.stockcode).get("DESCRIPTION").getAsString());
            j.addProperty(quantityKey, String.valueOf(l.quantity));
            j.addProperty("PACK", l.unit);
            list.add(j);
        }
        return list;
    }

    private JsonObject orderHistory(Map<String, String> p) {
        Store s = store(signedIn(p), p.get("storeid"));
        if (s == null) {
            return fail("Store not found");
        }
        JsonArray list = new JsonArray();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order o = orders.get(i);
            if (!o.storeId.equals(s.cid)) {
                continue;
            }
            JsonObject j = new JsonObject();
            j.addProperty("ORDERID", o.id);
            j.addProperty("ORDERNO", o.orderNo);
            j.addProperty("CUSTORDERNO", o.custOrderNo);
            j.addProperty("CUSTOMERNAME", o.customerName);
            j.addProperty("ORDERDATE", o.orderDate);
            j.addProperty("INVNO", o.invoice.invNo);
            j.addProperty("ALLOCATED", o.invoice.paid ? "1" : "0");
            j.addProperty("DELIVERYTYPE", o.deliveryType);
            j.addProperty("DELIVERYSLOT", o.deliverySlot);
            j.addProperty("DELIVERYDATE", o.deliveryDate);
            j.addProperty("WAS_BACKORDERED", o.backordered ? "Y" : "N");
            j.addProperty("IS_ALLOW_EDIT", o.invoice.paid || o.backordered ? "0" : "1");
            j.addProperty("ORDSTATUS", o.invoice.paid ? "Invoiced" : "Order");
            j.add("STOCKLIST", stockList(o.lines, "ORD_QUANT"));
            list.add(j);
        }
        return data(list.size() + " orders", "orderhistory", list);
    }

    private JsonObject invoiceHistory(Map<String, String> p) {
        Store s = store(signedIn(p), p.get("storeid"));
        if (s == null) {
            return fail("Store not found");
        }
        JsonArray list = new JsonArray();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Invoice inv = orders.get(i).invoice;
            if (!inv.storeId.equals(s.cid) || inv.lines.isEmpty()) {
                continue;
            }
            JsonObject j = new JsonObject();
            j.addProperty("INVNO", inv.invNo);
            j.addProperty("CUSTORDERNO", inv.custOrderNo);
            j.addProperty("TRANSDATE", inv.transDate);
            j.addProperty("DUEDATE", inv.dueDate);
            j.addProperty("AMOUNT", inv.amount);
            j.addProperty("ALLOCATEDBAL", inv.paid ? inv.amount : 0.0);
            j.addProperty("ALLOCATED", inv.paid ? "1" : "0");
            j.addProperty("STATUS", inv.paid ? "Paid" : "Unpaid");
            j.addProperty("OVERDUEFLAG", !inv.paid && LocalDate.parse(inv.dueDate, ISO).isBefore(LocalDate.now()) ? 1 : 0);
            j.add("STOCKLIST", stockList(inv.lines, "QUANTITY"));
            list.add(j);
        }
        return data(list.size() + " invoices", "invoicehistory", list);
    }

    private JsonObject paymentRegister(Map<String, String> p) {
        Contact c = signedIn(p);
        Store s = store(c, p.get("storeid"));
        Invoice inv = null;
        for (Order o : orders) {
            if (s != null && o.invoice.invNo.equals(p.get("invno")) && o.invoice.storeId.equals(s.cid)) {
                inv = o.invoice;
            }
        }
        if (inv == null) {
            return fail("Invoice not found");
        }
        if (inv.paid) {
            return fail("Invoice " + inv.invNo + " is already paid");
        }
        // Any non-empty nonce is taken as a successful payment. No payment gateway is contacted
        // and no card is charged, so the only way to get a decline here is to send no nonce.
        if (p.getOrDefault("nonce", "").isEmpty()) {
            return fail("The payment was declined");
        }
        inv.paid = true;
        if ("1".equals(p.get("store_vault")) && c.braintreeCustId.isEmpty()) {
            c.braintreeCustId = "cust" + c.aid;
        }
        JsonObject paid = new JsonObject();
        paid.addProperty("AMOUNT", money(inv.amount));
        paid.addProperty("INVNO", inv.invNo);
        JsonArray list = new JsonArray();
        list.add(paid);
        return data("Payment received for invoice " + inv.invNo, "paymentregister", list);
    }
}
