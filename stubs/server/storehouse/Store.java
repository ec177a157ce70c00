/*
 * A stand-in for the app's server, written for this project: the in-memory data of the storehouse
 * server (enterprises, accounts, sessions, goods, warehouses, customers, orders, purchases, stock counts,
 * pictures). Public fields are what travels to the app; package-private ones stay on the server.
 */
package storehouse;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

class Store {

    static final long TOKEN_LIFE = 7L * 24 * 3600 * 1000;

    public static class Enterprise {
        int id;
        String name;
        LocalDate expiry;

        boolean expired() {
            return LocalDate.now().isAfter(expiry);
        }
    }

    public static class User {
        public int id;
        public String userName, type = "", phoneNumber = "";
        String passWord;
        Enterprise ent;

        public String getEnterpriseName() {
            return ent.name;
        }

        public String getExpiryTime() {
            return ent.expiry.toString();
        }
    }

    static class Session {
        User user;
        long created;
    }

    public static class Stoarge {
        public int id;
        public String stoargeName = "", manager = "", remark = "";
        int ent;
    }

    public static class Goods {
        public int id, goodsCount;
        public String goodsNum = "", enterpriseName = "", goodsName = "", imagesPath = "", color = "",
                specifications = "", storagePath = "", unit = "", remarks = "", inventoryTime = "", barCode = "";
        public double unitPrice;
        int ent;

        public double getTotalPrice() {
            return unitPrice * goodsCount;
        }
    }

    public static class Customer {
        public int id, type;
        public String customerName = "", phoneNum = "", sex = "", birDay = "", idCard = "", remarks = "", firstWord;
        int ent;
    }

    /** A line of an order or a purchase. */
    public static class Line {
        public String goodsNum = "", goodsName = "", imagePath = "";
        public int unitPrice, goodsCount, totalPrice;
    }

    public static class Order {
        public String orderNum, customer = "", payType = "", time = "", barCode, business = "";
        public double realTotalPrice;
        public int totalPrice, payState, deliverState, orderType, typeCount;
        public List<Line> list = new ArrayList<>();
        int ent;
        long created;
    }

    public static class Purchase {
        public String purchaseNum, supplier = "", applicant = "", enterpriseName = "", payType = "", purchaseTime = "";
        public double realTotalPrice;
        public int typeCount, totalPrice, payState, receiveState;
        public List<Line> list = new ArrayList<>();
        int ent;
    }

    public static class InventoryLine {
        public String goodsNum = "", goodsName = "", imagePath = "";
        public int existingStock, inventoryStock, profitLoss;
    }

    public static class Inventory {
        public int id, inventoryState, inventoryCount;
        public String totalProfitLoss = "0", inventoryTime = "", stockholder = "", barCode;
        public List<InventoryLine> list = new ArrayList<>();
        int ent;
    }

    final List<Enterprise> enterprises = new ArrayList<>();
    final List<User> users = new ArrayList<>();
    final Map<String, Session> sessions = new HashMap<>();
    final List<Stoarge> stoarges = new ArrayList<>();
    final List<Goods> goods = new ArrayList<>();
    final List<Customer> customers = new ArrayList<>();
    final List<Order> orders = new ArrayList<>();
    final List<Purchase> purchases = new ArrayList<>();
    final List<Inventory> inventories = new ArrayList<>();
    final Map<String, byte[]> images = new HashMap<>();
    private int lastId;
    private long lastNum;

    Store() {
        // An account whose subscription has run out, so the renewal flow can be seen.
        User u = addAccount("旧店", "expired", "abc123", "13900000000", LocalDate.of(2020, 1, 1));
        u.type = "管理员";
    }

    int nextId() {
        return ++lastId;
    }

    /** Order and purchase numbers: 13 digits starting with 1 (the creation time in ms, made unique). */
    String nextNum() {
        lastNum = Math.max(lastNum + 1, System.currentTimeMillis());
        return Long.toString(lastNum);
    }

    User addAccount(String enterpriseName, String userName, String passWord, String phone, LocalDate expiry) {
        Enterprise e = new Enterprise();
        e.id = nextId();
        e.name = enterpriseName;
        e.expiry = expiry;
        enterprises.add(e);
        return addUser(e, userName, passWord, phone, "管理员");
    }

    User addUser(Enterprise e, String userName, String passWord, String phone, String type) {
        User u = new User();
        u.id = nextId();
        u.ent = e;
        u.userName = userName;
        u.passWord = passWord;
        u.phoneNumber = phone;
        u.type = type;
        users.add(u);
        return u;
    }

    String login(User u) {
        Session s = new Session();
        s.user = u;
        s.created = System.currentTimeMillis();
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, s);
        return token;
    }

    User session(String token) {
        Session s = token == null ? null : sessions.get(token);
        if (s != null && System.currentTimeMillis() - s.created > TOKEN_LIFE) {
            sessions.remove(token);
            s = null;
        }
        return s == null ? null : s.user;
    }

    /** The goods of an enterprise with that number; goods without a number are told apart by name. */
    Goods findGoods(int ent, String goodsNum, String goodsName) {
        for (Goods g : goods)
            if (g.ent == ent && g.goodsNum.equals(goodsNum) && (!goodsNum.isEmpty() || g.goodsName.equals(goodsName)))
                return g;
        return null;
    }

    static <T> T first(List<T> list, Predicate<T> p) {
        for (T t : list) if (p.test(t)) return t;
        return null;
    }

    /** The matching rows, newest first. */
    static <T> List<T> newest(List<T> list, Predicate<T> p) {
        List<T> r = list.stream().filter(p).collect(Collectors.toList());
        java.util.Collections.reverse(r);
        return r;
    }

    /** The name's pinyin in capitals without tones (李娜 → LINA, Zhang Wei → ZHANGWEI); "#" when it gives no letter. */
    static String firstWord(String name) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        try {
            String word = PinyinHelper.toHanYuPinyinString(name, format, "", true).toUpperCase(Locale.ROOT).replaceAll("[^A-Z]", "");
            return word.isEmpty() ? "#" : word;
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            throw new IllegalStateException(e);
        }
    }
}
