/*
 * A stand-in for the app's server, written for this project: answers the app's POST /storehouse/<name>.do
 * requests (JSON in, {"state","message","token","data"} out) from the in-memory Store, and serves the
 * uploaded goods pictures at GET /storehouse/images/<name>. Runs in-process on 127.0.0.1, a free port.
 */
package storehouse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import storehouse.Store.Customer;
import storehouse.Store.Goods;
import storehouse.Store.Inventory;
import storehouse.Store.InventoryLine;
import storehouse.Store.Line;
import storehouse.Store.Order;
import storehouse.Store.Purchase;
import storehouse.Store.Stoarge;
import storehouse.Store.User;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static storehouse.Store.first;
import static storehouse.Store.newest;

public class StorehouseServer {

    private static final int PAGE = 10;
    private static final String USER = "\\w{2,19}", PASSWORD = "[a-zA-Z]\\w{2,19}", PHONE = "1[3-9]\\d{9}";

    private final Store db = new Store();
    private final Map<String, Function<Req, JSONObject>> handlers = new HashMap<>();
    private HttpServer http;

    /** A request: its JSON, the uploaded picture if any, and the token's user. */
    static class Req extends JSONObject {
        String fileName;
        byte[] file;
        User user;

        Req(JSONObject json) {
            super(json == null ? new JSONObject() : json);
        }

        /** A nested object, which the app sends as JSON text. */
        JSONObject obj(String key) {
            Object v = get(key);
            return v instanceof String ? JSON.parseObject((String) v) : (JSONObject) v;
        }

        JSONArray arr(String key) {
            Object v = get(key);
            return v instanceof String ? JSON.parseArray((String) v) : (JSONArray) v;
        }

        int ent() {
            return user.ent.id;
        }
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/storehouse/", this::exchange);
        http.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void exchange(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        byte[] body = readAll(x.getRequestBody());
        if (path.startsWith("/storehouse/images/")) {
            byte[] image;
            synchronized (db) {
                image = db.images.get(path.substring("/storehouse/images/".length()));
            }
            String type = URLConnection.guessContentTypeFromName(path);
            send(x, image == null ? 404 : 200, type == null ? "application/octet-stream" : type,
                    image == null ? new byte[0] : image);
            return;
        }
        JSONObject answer;
        try {
            synchronized (db) {
                answer = answer(path, body, x.getRequestHeaders().getFirst("Content-Type"));
            }
        } catch (RuntimeException e) {
            answer = reply(200, "服务器错误：" + e);
        }
        send(x, 200, "application/json;charset=utf-8",
                JSON.toJSONString(answer, SerializerFeature.DisableCircularReferenceDetect).getBytes(UTF_8));
    }

    private JSONObject answer(String path, byte[] body, String type) {
        String name = path.substring("/storehouse/".length());
        Function<Req, JSONObject> handler = name.endsWith(".do") ? handlers.get(name.substring(0, name.length() - 3)) : null;
        if (handler == null) return reply(200, "没有这个接口：" + name);
        Req q = type != null && type.startsWith("multipart/form-data")
                ? multipart(body, type) : new Req(JSON.parseObject(new String(body, UTF_8)));
        if (!name.equals("toLogin.do") && !name.equals("register.do")) {
            q.user = db.session(q.getString("token"));
            if (q.user == null) return reply(0, "登录已过期，请重新登录");
            if (q.user.ent.expired()) return reply(30, "账户已于" + q.user.ent.expiry + "到期，请续费");
        }
        return handler.apply(q);
    }

    /** The parts "json" (the request) and "file" (the picture) of a multipart/form-data body. */
    private static Req multipart(byte[] body, String type) {
        String boundary = type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        Req q = new Req(null);
        String fileName = null;
        byte[] file = null;
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = new String(part.substring(0, h).getBytes(ISO_8859_1), UTF_8);
            byte[] content = part.substring(h + 4, part.length() - 2).getBytes(ISO_8859_1);
            Matcher n = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(head);
            Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (!n.find()) continue;
            if (n.group(1).equals("json")) q = new Req(JSON.parseObject(new String(content, UTF_8)));
            else if (n.group(1).equals("file") && f.find()) {
                fileName = f.group(1);
                file = content;
            }
        }
        q.fileName = fileName;
        q.file = file;
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange x, int status, String type, byte[] bytes) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(bytes);
        }
    }

    static JSONObject reply(int state, String message) {
        return reply(state, message, null);
    }

    static JSONObject reply(int state, String message, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("state", state);
        o.put("message", message);
        if (data != null) o.put("data", data);
        return o;
    }

    private static JSONObject list(List<?> rows) {
        JSONObject o = new JSONObject();
        o.put("list", rows);
        return o;
    }

    /** One page (pageCurrent, from 1) of rows: 19 past the end; an empty first page is 34 for a search. */
    private static JSONObject page(Req q, List<?> rows, boolean search) {
        int p = Math.max(1, q.getIntValue("pageCurrent"));
        int from = (p - 1) * PAGE;
        if (from >= rows.size() && p > 1) return reply(19, "没有更多数据了");
        if (rows.isEmpty() && search) return reply(34, "没有找到相关内容");
        return reply(1, "查询成功", list(rows.subList(from, Math.min(rows.size(), from + PAGE))));
    }

    private static String str(JSONObject o, String key) {
        String s = o.getString(key);
        return s == null ? "" : s.trim();
    }

    private static boolean matches(String s, String regex) {
        return s != null && s.matches(regex);
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private void on(String name, Function<Req, JSONObject> handler) {
        handlers.put(name, handler);
    }

    public StorehouseServer() {
        // Accounts and staff
        on("toLogin", q -> {
            User u = first(db.users, x -> x.userName.equals(q.getString("userName")));
            if (u == null) return reply(6, "用户不存在");
            if (!u.passWord.equals(q.getString("passWord"))) return reply(8, "密码错误");
            JSONObject r = u.ent.expired() ? reply(30, "账户已于" + u.ent.expiry + "到期，请续费") : reply(1, "登录成功");
            r.put("token", db.login(u));
            return r;
        });
        on("register", q -> {
            String ent = str(q, "enterpriseName"), name = q.getString("userName"), phone = q.getString("phoneNum");
            if (ent.isEmpty() || !matches(name, USER) || !matches(q.getString("passWord"), PASSWORD) || !matches(phone, PHONE))
                return reply(10, "注册信息不完整或格式不正确");
            if (first(db.enterprises, e -> e.name.equals(ent)) != null) return reply(29, "企业名已被注册");
            if (first(db.users, u -> u.userName.equals(name)) != null) return reply(5, "用户名已存在");
            if (first(db.users, u -> u.phoneNumber.equals(phone)) != null) return reply(9, "手机号已被注册");
            db.addAccount(ent, name, q.getString("passWord"), phone, LocalDate.now().plusYears(1));
            return reply(1, "注册成功");
        });
        on("resetPWD", q -> {
            if (!q.user.passWord.equals(q.getString("oldPassword"))) return reply(7, "原密码错误");
            if (!matches(q.getString("password"), PASSWORD)) return reply(4, "新密码须以字母开头，3到20位字母、数字或下划线");
            q.user.passWord = q.getString("password");
            db.sessions.values().removeIf(s -> s.user == q.user);
            return reply(1, "密码已修改，请重新登录");
        });
        on("personalInfor", q -> reply(1, "查询成功", q.user));
        on("clerkmanage", q -> {
            List<User> staff = new ArrayList<>();
            for (User u : db.users) if (u.ent == q.user.ent) staff.add(u);
            return reply(1, "查询成功", staff);
        });
        on("insertClerk", q -> {
            JSONObject u = q.obj("user");
            String name = u.getString("userName"), phone = u.getString("phoneNumber");
            if (!matches(name, USER) || !matches(u.getString("passWord"), PASSWORD) || !matches(phone, PHONE))
                return reply(10, "用户信息不完整或格式不正确");
            if (first(db.users, x -> x.userName.equals(name)) != null) return reply(5, "用户名已存在");
            if (first(db.users, x -> x.phoneNumber.equals(phone)) != null) return reply(9, "手机号已被使用");
            db.addUser(q.user.ent, name, u.getString("passWord"), phone, str(u, "type"));
            return reply(1, "添加成功");
        });

        // Home statistics from the orders of today, yesterday, this week (from Monday) and this month
        on("homepage", q -> {
            LocalDate today = LocalDate.now();
            JSONArray rows = new JSONArray();
            rows.add(sales(q, "today", today, today));
            rows.add(sales(q, "yesterday", today.minusDays(1), today.minusDays(1)));
            rows.add(sales(q, "week", today.with(DayOfWeek.MONDAY), today));
            rows.add(sales(q, "month", today.withDayOfMonth(1), today));
            return reply(1, "查询成功", rows);
        });

        // Goods
        on("goodsManage", q -> page(q, newest(db.goods, g -> g.ent == q.ent()), false));
        on("search", q -> {
            String s = str(q, "goodsName");
            if (s.matches("1\\d{12}"))
                return page(q, newest(db.orders, o -> o.ent == q.ent() && o.orderNum.equals(s)), true);
            return page(q, newest(db.goods, g -> g.ent == q.ent()
                    && (g.goodsName.contains(s) || g.goodsNum.equals(s) || g.barCode.equals(s))), true);
        });
        on("analysisBarcode", q -> {
            String code = str(q, "barCode");
            Goods g = first(db.goods, x -> x.ent == q.ent()
                    && (x.barCode.equals(code) || !x.goodsNum.isEmpty() && x.goodsNum.equals(code)));
            return g == null ? reply(11, "商品不存在") : reply(1, "扫码成功", g);
        });
        on("goodsInsert", q -> {
            if (q.file == null) return reply(12, "请上传商品图片");
            Goods g = new Goods();
            JSONObject refused = describe(q, g, q.ent());
            if (refused != null) return refused;
            g.id = db.nextId();
            g.ent = q.ent();
            g.enterpriseName = q.user.ent.name;
            g.barCode = String.format("0%05d%07d", g.ent, g.id);
            g.inventoryTime = now();
            g.imagesPath = picture(q);
            db.goods.add(g);
            return reply(1, "添加成功", g);
        });
        on("updateGoods", q -> updateGoods(q, true));
        on("updateGoodsNoImg", q -> updateGoods(q, false));

        // Warehouses
        on("stoargeManage", q -> {
            List<Stoarge> all = new ArrayList<>();
            for (Stoarge s : db.stoarges) if (s.ent == q.ent()) all.add(s);
            return reply(1, "查询成功", list(all));
        });
        on("insertStoarge", q -> {
            Stoarge s = q.obj("stoarge").toJavaObject(Stoarge.class);
            String refused = checkStoarge(q, s);
            if (refused != null) return reply(12, refused);
            s.id = db.nextId();
            s.ent = q.ent();
            db.stoarges.add(s);
            return reply(1, "添加成功");
        });
        on("updateStoarge", q -> {
            Stoarge in = q.obj("stoarge").toJavaObject(Stoarge.class);
            Stoarge s = first(db.stoarges, x -> x.ent == q.ent() && x.id == in.id);
            if (s == null) return reply(11, "仓库不存在");
            String refused = checkStoarge(q, in);
            if (refused != null) return reply(12, refused);
            for (Goods g : db.goods) if (g.ent == q.ent() && g.storagePath.equals(s.stoargeName)) g.storagePath = in.stoargeName;
            s.stoargeName = in.stoargeName;
            s.manager = in.manager;
            s.remark = in.remark == null ? "" : in.remark;
            return reply(1, "修改成功");
        });
        on("deleteStoarge", q -> {
            Stoarge s = first(db.stoarges, x -> x.ent == q.ent() && x.id == q.getIntValue("id"));
            if (s == null) return reply(11, "仓库不存在");
            if (first(db.goods, g -> g.ent == q.ent() && g.storagePath.equals(s.stoargeName)) != null)
                return reply(28, "仓库中还有商品，不能删除");
            db.stoarges.remove(s);
            return reply(1, "删除成功");
        });

        // Stock in and out
        on("goodsWarehousing", q -> move(q, q.arr("Warehousing"), "warehousingCount", 1, 13, 14, 0, "入库成功"));
        on("goodsOutWarehouse", q -> move(q, q.arr("OutWarehouse"), "outWarehouseCount", -1, 15, 20, 16, "出库成功"));

        // Stock counts
        on("insertInventory", q -> {
            Inventory inv = q.obj("inventory").toJavaObject(Inventory.class);
            if (inv.list == null || inv.list.isEmpty()) return reply(12, "盘点单没有商品");
            inv.inventoryState = inv.inventoryState == 1 ? 1 : 0;
            if (inv.inventoryState == 1) {
                List<Goods> counted = new ArrayList<>();
                for (InventoryLine l : inv.list) {
                    Goods g = db.findGoods(q.ent(), l.goodsNum, l.goodsName);
                    if (g == null) return reply(32, "同步失败，商品不存在：" + l.goodsName);
                    if (l.inventoryStock < 0) return reply(32, "同步失败，盘点数不能为负：" + l.goodsName);
                    counted.add(g);
                }
                for (int i = 0; i < counted.size(); i++) counted.get(i).goodsCount = inv.list.get(i).inventoryStock;
            }
            inv.id = db.nextId();
            inv.ent = q.ent();
            inv.barCode = "PD" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + inv.id;
            db.inventories.add(inv);
            return reply(1, inv.inventoryState == 1 ? "盘点完成，库存已同步" : "盘点单已保存");
        });
        on("waitOrFinishInventory", q -> page(q, newest(db.inventories,
                i -> i.ent == q.ent() && i.inventoryState == q.getIntValue("inventoryState")), false));
        on("iventoryDetil", q -> {
            Inventory inv = first(db.inventories, i -> i.ent == q.ent() && i.id == q.getIntValue("id"));
            return inv == null ? reply(11, "盘点单不存在") : reply(1, "查询成功", inv);
        });
        on("deleteInventory", q -> {
            Inventory inv = first(db.inventories, i -> i.ent == q.ent() && i.id == q.getIntValue("id"));
            if (inv == null) return reply(11, "盘点单不存在");
            if (inv.inventoryState == 1) return reply(12, "已完成的盘点单不能删除");
            db.inventories.remove(inv);
            return reply(1, "删除成功");
        });

        // Customers (type 0) and suppliers (type 1)
        on("findCustomer", q -> {
            int type = q.getIntValue("type");
            List<Customer> found = new ArrayList<>();
            for (Customer c : db.customers)
                if (c.ent == q.ent() && (type != 0 && type != 1 || c.type == type)) found.add(c);
            return reply(1, "查询成功", found);
        });
        on("insertCustomer", q -> {
            Customer c = q.obj("customer").toJavaObject(Customer.class);
            c.customerName = c.customerName == null ? "" : c.customerName.trim();
            if (c.customerName.isEmpty()) return reply(12, "名称不能为空");
            c.type = c.type == 1 ? 1 : 0;
            if (first(db.customers, x -> x.ent == q.ent() && x.type == c.type && x.customerName.equals(c.customerName)) != null)
                return reply(23, c.customerName + "已存在");
            c.id = db.nextId();
            c.ent = q.ent();
            c.firstWord = Store.firstWord(c.customerName);
            db.customers.add(c);
            return reply(1, "添加成功");
        });

        // Sales orders: created unpaid (realTotalPrice negative, the amount due), paid, then delivered
        on("insertOrder", q -> {
            Order o = q.obj("order").toJavaObject(Order.class);
            JSONObject refused = checkLines(q, o.list);
            if (refused != null) return refused;
            o.orderNum = db.nextNum();
            o.barCode = o.orderNum;
            o.ent = q.ent();
            o.created = System.currentTimeMillis();
            o.business = q.user.ent.name;
            o.payState = 0;
            o.deliverState = 0;
            o.payType = "";
            o.typeCount = o.list.size();
            o.realTotalPrice = -Math.abs(o.realTotalPrice);
            if (o.time == null || o.time.isEmpty()) o.time = now().substring(0, 16);
            db.orders.add(o);
            return reply(1, "下单成功", o.orderNum);
        });
        on("orderManage", q -> orders(q, o -> true));
        on("orderNotPay", q -> orders(q, o -> o.payState == 0));
        on("orderNotDeliver", q -> orders(q, o -> o.payState == 1 && o.deliverState == 0));
        on("orderComplete", q -> orders(q, o -> o.payState == 1 && o.deliverState == 1));
        on("orderDetil", q -> {
            Order o = order(q);
            return o == null ? reply(11, "订单不存在") : reply(1, "查询成功", o);
        });
        on("confirmReceivable", q -> {
            Order o = order(q);
            if (o == null) return reply(24, "订单不存在");
            if (o.payState == 1) return reply(24, "订单已付款");
            Double amount = amount(q);
            if (amount == null || str(q, "payType").isEmpty()) return reply(24, "付款方式或金额不正确");
            o.payState = 1;
            o.payType = str(q, "payType");
            o.realTotalPrice = o.payType.equals("欠款") ? -amount : amount;
            return reply(1, "收款成功");
        });
        on("deliver", q -> {
            Order o = order(q);
            if (o == null) return reply(27, "订单不存在");
            if (o.payState != 1) return reply(27, "订单未付款，不能发货");
            if (o.deliverState == 1) return reply(27, "订单已发货");
            JSONObject r = move(q, (JSONArray) JSON.toJSON(o.list), "goodsCount", -1, 15, 20, 16, "发货成功");
            if (r.getIntValue("state") == 1) o.deliverState = 1;
            return r;
        });

        // Purchases: created unpaid and not received, amounts recorded negative
        on("insertPurchase", q -> {
            Purchase p = q.obj("purchase").toJavaObject(Purchase.class);
            JSONObject refused = checkLines(q, p.list);
            if (refused != null) return refused;
            p.purchaseNum = db.nextNum();
            p.ent = q.ent();
            p.enterpriseName = q.user.ent.name;
            p.payState = 0;
            p.receiveState = 0;
            p.payType = "";
            p.typeCount = p.list.size();
            p.realTotalPrice = -Math.abs(p.realTotalPrice);
            if (p.purchaseTime == null || p.purchaseTime.isEmpty()) p.purchaseTime = LocalDate.now().toString();
            db.purchases.add(p);
            return reply(1, "采购单已提交", p.purchaseNum);
        });
        on("purchaseDetil", q -> {
            Purchase p = purchase(q);
            return p == null ? reply(11, "采购单不存在") : reply(1, "查询成功", p);
        });
        on("confirmPay", q -> {
            Purchase p = purchase(q);
            if (p == null) return reply(24, "采购单不存在");
            if (p.payState == 1) return reply(24, "采购单已付款");
            Double amount = amount(q);
            if (amount == null || str(q, "payType").isEmpty()) return reply(24, "付款方式或金额不正确");
            p.payState = 1;
            p.payType = str(q, "payType");
            p.realTotalPrice = -amount;
            return reply(1, "付款成功");
        });
        on("recevie", q -> {
            Purchase p = purchase(q);
            if (p == null) return reply(13, "采购单不存在");
            if (p.receiveState == 1) return reply(26, "采购单已入库");
            JSONObject r = move(q, (JSONArray) JSON.toJSON(p.list), "goodsCount", 1, 13, 14, 0, "入库成功");
            if (r.getIntValue("state") == 1) p.receiveState = 1;
            return r;
        });
    }

    private JSONObject sales(Req q, String time, LocalDate from, LocalDate to) {
        int count = 0;
        double total = 0;
        for (Order o : db.orders) {
            LocalDate day = Instant.ofEpochMilli(o.created).atZone(ZoneId.systemDefault()).toLocalDate();
            if (o.ent == q.ent() && !day.isBefore(from) && !day.isAfter(to)) {
                count++;
                total += o.totalPrice;
            }
        }
        JSONObject row = new JSONObject(true);
        row.put("time", time);
        row.put("orderCount", count);
        row.put("totalPrice", total);
        return row;
    }

    /** Takes the descriptive fields of goods from the app's JSON; null when taken, else the refusal. */
    private JSONObject describe(JSONObject in, Goods g, int ent) {
        String name = str(in, "goodsName"), num = str(in, "goodsNum");
        double price;
        try {
            price = Double.parseDouble(str(in, "unitPrice"));
        } catch (NumberFormatException e) {
            return reply(12, "单价格式不正确");
        }
        if (name.isEmpty()) return reply(12, "商品名称不能为空");
        if (!num.matches("\\d{0,7}")) return reply(12, "商品编号须为0到7位数字");
        if (!(price >= 0)) return reply(12, "单价不能为负");
        if (!num.isEmpty() && first(db.goods, x -> x != g && x.ent == ent && x.goodsNum.equals(num)) != null)
            return reply(12, "商品编号已存在");
        g.goodsName = name;
        g.goodsNum = num;
        g.unitPrice = price;
        g.color = str(in, "color");
        g.specifications = str(in, "specifications");
        g.storagePath = str(in, "storagePath");
        g.unit = str(in, "unit");
        g.remarks = str(in, "remarks");
        return null;
    }

    private JSONObject updateGoods(Req q, boolean withPicture) {
        JSONObject in = q.obj("goods");
        Goods g = first(db.goods, x -> x.ent == q.ent() && x.id == in.getIntValue("id"));
        if (g == null && !str(in, "goodsNum").isEmpty()) g = db.findGoods(q.ent(), str(in, "goodsNum"), "");
        if (g == null) return reply(11, "商品不存在");
        if (withPicture && q.file == null) return reply(12, "请上传商品图片");
        JSONObject refused = describe(in, g, q.ent());
        if (refused != null) return refused;
        if (withPicture) g.imagesPath = picture(q);
        return reply(1, "修改成功");
    }

    /** Keeps the uploaded picture and gives its address. */
    private String picture(Req q) {
        String name = db.nextId() + "_" + q.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        db.images.put(name, q.file);
        return baseUrl() + "/storehouse/images/" + name;
    }

    private String checkStoarge(Req q, Stoarge s) {
        s.stoargeName = s.stoargeName == null ? "" : s.stoargeName.trim();
        if (s.stoargeName.isEmpty()) return "仓库名不能为空";
        if (s.manager == null || s.manager.trim().isEmpty()) return "负责人不能为空";
        if (first(db.stoarges, x -> x.ent == q.ent() && x.id != s.id && x.stoargeName.equals(s.stoargeName)) != null)
            return "仓库名已存在";
        return null;
    }

    /**
     * Adds sign × the count under key of each row to the stock of its goods, all or nothing. The states
     * for unknown goods, a count not above 0 and too little stock are given; the reply is returned.
     */
    private JSONObject move(Req q, JSONArray rows, String key, int sign, int unknown, int badCount, int shortage, String done) {
        if (rows == null || rows.isEmpty()) return reply(badCount, "没有商品");
        Map<Goods, Integer> change = new LinkedHashMap<>();
        for (int i = 0; i < rows.size(); i++) {
            JSONObject r = rows.getJSONObject(i);
            Goods g = db.findGoods(q.ent(), str(r, "goodsNum"), str(r, "goodsName"));
            if (g == null) return reply(unknown, "商品不存在：" + str(r, "goodsName"));
            if (r.getIntValue(key) <= 0) return reply(badCount, "数量须大于0：" + g.goodsName);
            change.merge(g, sign * r.getIntValue(key), Integer::sum);
        }
        for (Map.Entry<Goods, Integer> e : change.entrySet())
            if (e.getKey().goodsCount + e.getValue() < 0)
                return reply(shortage, "库存不足：" + e.getKey().goodsName + "（库存" + e.getKey().goodsCount + "）");
        change.forEach((g, n) -> g.goodsCount += n);
        return reply(1, done);
    }

    private JSONObject checkLines(Req q, List<Line> lines) {
        if (lines == null || lines.isEmpty()) return reply(12, "单据没有商品");
        for (Line l : lines) {
            if (db.findGoods(q.ent(), l.goodsNum, l.goodsName) == null) return reply(12, "商品不存在：" + l.goodsName);
            if (l.goodsCount <= 0) return reply(12, "数量须大于0：" + l.goodsName);
        }
        return null;
    }

    private JSONObject orders(Req q, Predicate<Order> p) {
        return page(q, newest(db.orders, o -> o.ent == q.ent() && p.test(o)), false);
    }

    private Order order(Req q) {
        return first(db.orders, o -> o.ent == q.ent() && o.orderNum.equals(str(q, "orderNum")));
    }

    private Purchase purchase(Req q) {
        return first(db.purchases, p -> p.ent == q.ent() && p.purchaseNum.equals(str(q, "purchaseNum")));
    }

    /** The paid amount, sent as text ("120.0", "110"); null when it is not one. */
    private static Double amount(Req q) {
        try {
            double a = Double.parseDouble(str(q, "realTotalPrice"));
            return a >= 0 ? a : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
