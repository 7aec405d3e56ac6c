// Stand-in for the app's backend server (not the real one): the in-memory state of the stand-in,
// loaded from stubs/server/seed.json (Gson maps the file's keys onto these fields) and changed by
// the requests. Tests read and change it directly through Backend.state().
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class State {

    // ---- static content (seed) ----
    public Start start = new Start();
    public Map<String, String> agreements = new LinkedHashMap<>();
    public Version version;
    public Service service = new Service();
    public List<Region> regions = new ArrayList<>();
    public List<Category> categories = new ArrayList<>();
    public List<Named> labels = new ArrayList<>();
    /** hot search keywords (/appindex/hot_search) */
    public List<Named> hotSearch = new ArrayList<>();
    public Map<String, List<Named>> filters = new LinkedHashMap<>();
    public List<Association> associations = new ArrayList<>();
    public List<Product> products = new ArrayList<>();
    public List<Banner> banners = new ArrayList<>();
    public List<SignDay> signConfig = new ArrayList<>();
    public List<SignTask> signTasks = new ArrayList<>();
    public List<Named> feedbackTypes = new ArrayList<>();
    public List<Named> refundReasons = new ArrayList<>();
    public List<Guide> guides = new ArrayList<>();
    public List<Guide> goldRules = new ArrayList<>();
    /** points per gold coin (gold_dh_point) */
    public double bili = 10;
    /** yuan one gold coin is worth when paying an order, and the share of a total gold may pay */
    public double goldYuan = 0.1;
    public double goldMaxRate = 0.1;
    public List<Level> inviteLevels = new ArrayList<>();
    public List<FindType> findTypes = new ArrayList<>();
    public List<Post> posts = new ArrayList<>();
    public List<Article> articles = new ArrayList<>();
    public List<Comment> comments = new ArrayList<>();
    public List<Wish> wishes = new ArrayList<>();
    public List<Event> events = new ArrayList<>();
    public List<MallItem> mall = new ArrayList<>();
    public List<Message> messages = new ArrayList<>();
    /** minutes an unpaid order or ship order stays open */
    public int orderCloseMinutes = 30;

    // ---- users and their data (seeded in part) ----
    public List<User> users = new ArrayList<>();
    public List<Address> addresses = new ArrayList<>();
    public List<Coupon> coupons = new ArrayList<>();
    public List<Order> orders = new ArrayList<>();
    public List<ShipOrder> shipOrders = new ArrayList<>();
    public List<Ledger> ledgers = new ArrayList<>();
    public List<Fav> favs = new ArrayList<>();

    // ---- made at run time ----
    public Map<String, Integer> tokens = new LinkedHashMap<>();
    /** key mobile + "|" + type */
    public Map<String, SmsCode> codes = new LinkedHashMap<>();
    public List<CartLine> cart = new ArrayList<>();
    public List<Visit> history = new ArrayList<>();
    /** "uid|yyyy-MM-dd" */
    public List<String> signs = new ArrayList<>();
    public List<Recharge> recharges = new ArrayList<>();
    public List<Feedback> feedback = new ArrayList<>();
    public List<TeamApply> teamApplications = new ArrayList<>();
    public List<EventSignup> eventSignups = new ArrayList<>();
    public List<Want> wants = new ArrayList<>();
    public List<Refund> refunds = new ArrayList<>();
    public Map<Integer, Upload> uploads = new LinkedHashMap<>();
    public int nextId = 1000;

    public int newId() {
        return ++nextId;
    }

    /** turns the seed's relative days into times and fills seeded order lines from their SKUs */
    void settle() {
        long now = Backend.now();
        for (Product p : products) {
            if (p.end_time == 0 && p.end_days != 0) p.end_time = now + (long) (p.end_days * 86400);
            if (p.create_time == 0) p.create_time = now - (long) (p.days_ago * 86400);
        }
        for (Event e : events) {
            e.sign_start = now + (long) (e.sign_days * 86400);
            e.start = now + (long) (e.start_days * 86400);
            e.end = now + (long) (e.end_days * 86400);
        }
        for (Post x : posts) if (x.create_time == 0) x.create_time = now - (long) (x.days_ago * 86400);
        for (Article x : articles) if (x.create_time == 0) x.create_time = now - (long) (x.days_ago * 86400);
        for (Comment x : comments) if (x.create_time == 0) x.create_time = now - (long) (x.days_ago * 86400);
        for (Wish x : wishes) if (x.create_time == 0) x.create_time = now - (long) (x.days_ago * 86400);
        for (Ledger x : ledgers) if (x.create_time == 0) x.create_time = now - (long) (x.days_ago * 86400);
        for (ShipOrder x : shipOrders) if (x.create_time == 0) x.create_time = now - (long) (x.days_ago * 86400);
        for (Order o : orders) {
            if (o.create_time == 0) o.create_time = now - (long) (o.days_ago * 86400);
            if (o.close_time == 0) o.close_time = o.create_time + orderCloseMinutes * 60L;
            double total = 0;
            for (Item it : o.items) {
                Sku k = sku(it.sku_id);
                if (k != null && it.title.isEmpty()) {
                    it.product_id = k.prod.id;
                    it.sub_id = k.sub.id;
                    it.title = k.prod.group_name;
                    it.son_title = k.sub.title;
                    it.spec_info.add(new Spec(k.group.title, k.title));
                    it.price = k.price;
                    it.imgurl = k.sub.imgurl.isEmpty() ? k.prod.imgurl : k.sub.imgurl;
                    it.batch_end_time = k.prod.end_time;
                    if (o.league == 0) o.league = k.prod.league;
                }
                total += it.price * it.num;
            }
            if (o.total == 0) o.total = total;
            if (o.pay_price == 0) o.pay_price = total;
            Association a = association(o.league);
            if (a != null && o.league_title.isEmpty()) {
                o.league_title = a.title;
                o.league_imgurl = a.imgurl;
            }
        }
    }

    // ---- look-ups ----
    public User user(int uid) {
        for (User u : users) if (u.uid == uid) return u;
        return null;
    }

    public User userByMobile(String mobile) {
        for (User u : users) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    public Product product(int id) {
        for (Product p : products) if (p.id == id) return p;
        return null;
    }

    public Association association(int id) {
        for (Association a : associations) if (a.id == id) return a;
        return null;
    }

    public Order order(int id) {
        for (Order o : orders) if (o.id == id) return o;
        return null;
    }

    public Address address(int id) {
        for (Address a : addresses) if (a.id == id) return a;
        return null;
    }

    /** the user's default address, else their first one; null when they have none */
    public Address defaultAddress(int uid) {
        Address def = null;
        for (Address a : addresses) if (a.uid == uid && (def == null || a.is_default == 1)) def = a;
        return def;
    }

    public Coupon coupon(int id) {
        for (Coupon c : coupons) if (c.id == id) return c;
        return null;
    }

    /** the SKU with this son_spec id, with its product and sub-product filled in */
    public Sku sku(int skuId) {
        for (Product p : products)
            for (Sub s : p.product)
                for (SpecGroup g : s.spec_price)
                    for (Sku k : g.son_spec)
                        if (k.id == skuId) {
                            k.group = g;
                            k.sub = s;
                            k.prod = p;
                            return k;
                        }
        return null;
    }

    public boolean isFav(int uid, int type, int fid) {
        for (Fav f : favs) if (f.uid == uid && f.type == type && f.fid == fid) return true;
        return false;
    }

    // ---- entities ----
    public static final class Start {
        public String qidong = "";
        public List<String> yindao = new ArrayList<>();
    }

    public static final class Version {
        public int vsersion_code;
        public String content = "";
        public int is_gengxin;
        public String file = "";
        public String url = "";
    }

    public static final class Service {
        public String weixin = "";
        public String qq = "";
        public String mobile = "";
    }

    public static final class Named {
        public int id;
        public String title = "";
    }

    public static final class Region {
        public String id;
        public String title;
        /** postage to this province */
        public double postage;
        public List<Region> son_list = new ArrayList<>();
    }

    public static final class Category {
        public int id;
        public String title;
        public int level;
        public int pid;
        public String imgurl = "";
    }

    public static final class Association {
        public int id;
        public String title;
        public String imgurl = "";
        public int follow_num;
        /** initial letter of the title's pinyin (my_focus / lists filter) */
        public String letter = "";
        public String leader = "";
        public String tuan_zk = "10";
    }

    public static final class Product {
        public int id;
        public String group_name = "";
        public String group_desc = "";
        public String imgurl = "";
        public List<String> imgarr = new ArrayList<>();
        public List<String> content = new ArrayList<>();
        public int type1, type2, typeid;
        public int league;
        public List<Integer> label = new ArrayList<>();
        /** 1 open, 0 closed */
        public int end_status = 1;
        /** epoch seconds the group closes (0 never); seed: end_days from load time, negative = closed */
        public long end_time;
        public double end_days;
        public int is_new;
        public int featured;
        public int attribute, style, material, place;
        public int sale;
        public long create_time;
        /** seed: create_time as days before load */
        public double days_ago;
        public List<Sub> product = new ArrayList<>();
    }

    public static final class Sub {
        public int id;
        public String title = "";
        public String imgurl = "";
        public List<SpecGroup> spec_price = new ArrayList<>();
    }

    public static final class SpecGroup {
        public String title = "";
        public List<Sku> son_spec = new ArrayList<>();
    }

    public static final class Sku {
        public int id;
        public String title = "";
        public double price;
        /** stock */
        public int xgnumber;
        transient SpecGroup group;
        transient Sub sub;
        transient Product prod;
    }

    public static final class Banner {
        /** index / today / st / grass */
        public String place = "index";
        public int id;
        public String imgurl = "";
        public String linktype = "1";
        public String url = "";
    }

    public static final class SignDay {
        /** weekday label, 星期一 .. 星期日 (as TimeUtils.getWeekByDateStr) */
        public String day;
        public int score;
    }

    public static final class SignTask {
        public String title = "";
        public String desc = "";
        public String info = "";
    }

    public static final class Guide {
        public String title = "";
        public String content = "";
        public String description = "";
    }

    public static final class Level {
        public String title;
        /** invitations needed to reach it */
        public int upgrade_num;
    }

    public static final class FindType {
        public int id;
        public String title;
        /** 1 post category, 2 article category */
        public int type;
        public int pid;
    }

    public static final class Post {
        public int id;
        public int uid;
        public String title = "";
        public String content = "";
        public List<String> icon = new ArrayList<>();
        public int type1, type2;
        public int view;
        /** 1 approved */
        public int examine_status;
        public long create_time;
        /** seed: create_time as days before load */
        public double days_ago;
    }

    public static final class Article {
        public int id;
        public String title = "";
        public String description = "";
        public String icon = "";
        public String content = "";
        public int typeid;
        /** association id */
        public int cateid;
        public int view;
        public long create_time;
        /** seed: create_time as days before load */
        public double days_ago;
    }

    public static final class Comment {
        public int id;
        public int uid;
        public int fid;
        public int type;
        public int pid;
        public String content = "";
        public long create_time;
        /** seed: create_time as days before load */
        public double days_ago;
    }

    public static final class Wish {
        public int id;
        public int uid;
        public String title = "";
        public String description = "";
        public String icon = "";
        public int zan_num;
        public int examine_status;
        public long create_time;
        /** seed: create_time as days before load */
        public double days_ago;
    }

    public static final class Want {
        public int uid;
        public int gid;
    }

    public static final class Event {
        public int id;
        public String title = "";
        public String imgurl = "";
        public String add_area = "";
        public String address = "";
        public String noite = "";
        public List<String> content = new ArrayList<>();
        public double price;
        /** seed: days from load time when sign-up opens, the event starts, it ends */
        public double sign_days, start_days, end_days;
        /** epoch seconds (from the days above) */
        public long sign_start, start, end;
        public int sign_num;
        public int capacity;
    }

    public static final class EventSignup {
        public int uid;
        public int activity_id;
        public String name;
        public String mobile;
        public String pay_type;
    }

    public static final class MallItem {
        public int id;
        /** 1 points, 2 gold */
        public int type;
        public String title = "";
        public String imgurl = "";
        public int point_num;
        public int sy_number;
        /** 1 needs an address */
        public int pro_type;
        public String brief = "";
        public List<String> imgarr = new ArrayList<>();
        public List<String> content = new ArrayList<>();
    }

    public static final class Message {
        public int type;
        public String title = "";
        public String content = "";
        public String create_time = "";
    }

    public static final class User {
        public int uid;
        public String mobile = "";
        public String password = "";
        public String pay_pwd = "";
        public String nickname = "";
        public String email = "";
        public String head_icon = "";
        public String head_img = "";
        public String id_code = "";
        public String yqm_code = "";
        /** uid of the user whose invite code was used at register, 0 none */
        public int inviter;
        public int pid;
        /** 0 none, 2 reviewing, 3 rejected, other = leader */
        public int is_team;
        public String team_name = "";
        public String garde_title = "普通用户";
        public double balance;
        public int score;
        public int gold;
        public int cancel_user;
        public String openid = "";
        public int follow_sign_day;
        public String last_sign = "";
        public double total_pay;
    }

    public static final class SmsCode {
        public String mobile;
        public String type;
        public String code;
        public long expires;
    }

    public static final class Address {
        public int id;
        public int uid;
        public String username = "";
        public String mobile = "";
        public String address = "";
        public String province_id = "", city_id = "", county_id = "";
        public String province = "", city = "", county = "";
        public int is_default;
        public double send_price;
    }

    public static final class Coupon {
        public int id;
        public int uid;
        /** 2 rate, 3 threshold amount, else plain amount */
        public int type;
        public String val = "";
        public String manzu = "0";
        /** 1 postage coupon */
        public int use_type;
        public String title = "";
        public String use_time = "";
        /** 0 usable, 1 used, 2 expired */
        public int is_use;
    }

    public static final class CartLine {
        public int car_id;
        public int uid;
        public int product_id;
        public int sub_id;
        public int sku_id;
        public int num;
    }

    public static final class Order {
        public int id;
        public String order_number = "";
        public int uid;
        public int league;
        public String league_title = "";
        public String league_imgurl = "";
        public List<Item> items = new ArrayList<>();
        public double total;
        public double pay_price;
        public int coupon_id;
        public int gold_used;
        public String remark = "";
        /** "0" unpaid, "1" paid, "2" shipped, "3" received, "4" refunded, "5" cancelled, "" exchange */
        public String order_status = "0";
        /** "1" goods, "2" points exchange, "3" gold exchange */
        public String order_type = "1";
        public long create_time;
        /** seed: create_time as days before load */
        public double days_ago;
        public long close_time;
        /** 0 none yet, 1 未到货, 2 已到货, 3 可发货, 4 in a ship order */
        public int hoard_status;
        public int ship_id;
        public String pay_type = "";
    }

    public static final class Item {
        public int id;
        public int product_id;
        public int sub_id;
        public int sku_id;
        public String title = "";
        public String son_title = "";
        public List<Spec> spec_info = new ArrayList<>();
        public int num;
        public double price;
        public String imgurl = "";
        public long batch_end_time;
        /** 0 none, 1 refund applied */
        public int after_status;
    }

    public static final class Spec {
        public String title = "";
        public String value = "";

        public Spec() {
        }

        public Spec(String title, String value) {
            this.title = title;
            this.value = value;
        }
    }

    public static final class ShipOrder {
        public int id;
        public String order_number = "";
        public int uid;
        public List<Integer> order_ids = new ArrayList<>();
        public int address_id;
        public String address_text = "";
        public int coupon_id;
        public double pay_price;
        /** 4 待支付, 5 待发货, 2 已发货, 3 已收货 */
        public int status = 4;
        public String remark = "";
        public long create_time;
        /** seed: create_time as days before load */
        public double days_ago;
        public String express = "";
        public String kuaidi_number = "";
        public List<Track> wuliu = new ArrayList<>();
    }

    public static final class Track {
        public String time = "";
        public String status = "";
        public String context = "";
    }

    public static final class Ledger {
        /** balance / score / gold */
        public String kind;
        public int uid;
        /** 1 income, 2 spending */
        public int type;
        public double amount;
        public String type_title = "";
        public long create_time;
        /** seed: create_time as days before load */
        public double days_ago;
    }

    public static final class Fav {
        public int uid;
        /** 1 post, 2 article, 3 product, 4 association */
        public int type;
        public int fid;
    }

    public static final class Visit {
        public int uid;
        public int product_id;
        public long time;
    }

    public static final class Recharge {
        public String order_number;
        public int uid;
        public double price;
        public String pay_type;
        public boolean paid;
    }

    public static final class Feedback {
        public int uid;
        public String type_id;
        public String content;
        public String icon;
    }

    public static final class TeamApply {
        public int uid;
        public String name, mobile, qq, qq_group, weixin, team_name, id_card;
    }

    public static final class Refund {
        public int uid;
        public int order_id;
        public String reason_id;
        public String items;
    }

    public static final class Upload {
        public int id;
        public String name;
        public byte[] bytes;
    }
}
