// Stand-in for the app's backend server (not the real one): catalogue and home, collections,
// associations, cart, orders, payment, hoard records, ship orders and refunds
// (notes/api.md §3.E, §3.F and the order rows of §4).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Backend.date;
import static backend.Backend.fail;
import static backend.Backend.ids;
import static backend.Backend.img;
import static backend.Backend.map;
import static backend.Backend.money;
import static backend.Backend.now;
import static backend.Backend.ok;
import static backend.Backend.page;
import static backend.Backend.time;
import static backend.Backend.toInt;

final class ShopApi {
    private ShopApi() {
    }

    static void register(Backend b) {
        // ---- §3.E catalogue and home ----
        b.route("/appindex/index", r -> {
            State s = b.st();
            State.User u = b.userOf(r);
            List<Object> today = new ArrayList<>(), flag = new ArrayList<>(), st = new ArrayList<>(), types = new ArrayList<>();
            for (State.Product p : s.products) {
                if (p.is_new == 1) today.add(item(s, p));
                if (p.featured == 1) flag.add(item(s, p));
            }
            for (State.Association a : s.associations)
                st.add(map("id", String.valueOf(a.id), "title", a.title, "imgurl", img(a.imgurl),
                        "follow_num", String.valueOf(a.follow_num), "price", ""));
            for (State.Category c : s.categories) // the app opens a tab as a typeid (third-level) list
                if (c.level == 3) types.add(map("id", String.valueOf(c.id), "title", c.title));
            int messages = u == null ? 0 : s.messages.size();
            return ok(map("banner", banners(s, "index"), "message_num", messages, "today_num", today,
                    "new_today_ad", banners(s, "today"), "new_st_ad", banners(s, "st"), "st_list", st,
                    "flag_product_type", types, "flag_product", flag));
        });
        b.route("/appindex/hot_search", r -> {
            List<Object> out = new ArrayList<>();
            for (State.Named n : b.st().hotSearch) out.add(map("id", String.valueOf(n.id), "title", n.title));
            return ok(out);
        });
        b.route("/product/product_type", r -> {
            State s = b.st();
            List<Object> out = new ArrayList<>();
            if (!r.has("pid")) {
                for (State.Category c : s.categories)
                    if (c.level == 1) out.add(map("id", String.valueOf(c.id), "title", c.title));
                return ok(out);
            }
            int pid = r.i("pid");
            for (State.Category c : s.categories) {
                if (c.pid != pid) continue;
                List<Object> sons = new ArrayList<>();
                for (State.Category d : s.categories)
                    if (d.pid == c.id)
                        sons.add(map("id", String.valueOf(d.id), "title", d.title, "imgurl", img(d.imgurl), "level", String.valueOf(d.level)));
                out.add(map("id", String.valueOf(c.id), "title", c.title, "imgurl", img(c.imgurl), "level", String.valueOf(c.level),
                        "son_list", sons));
            }
            return ok(out);
        });
        b.route("/product/product", r -> {
            State s = b.st();
            List<State.Product> hits = new ArrayList<>();
            for (State.Product p : s.products) {
                if (r.has("type1") && !general(r) && p.type1 != r.i("type1")) continue;
                if (r.has("type2") && p.type2 != r.i("type2")) continue;
                if (r.has("typeid") && p.typeid != r.i("typeid")) continue;
                if (r.has("label") && !p.label.contains(r.i("label"))) continue;
                if (r.s("is_new").equals("1") && p.is_new != 1) continue;
                if (r.has("keywords") && !p.group_name.contains(r.s("keywords"))) continue;
                if (!in(r.s("place"), p.place) || !in(r.s("material"), p.material) || !in(r.s("style"), p.style)
                        || !in(r.s("attribute"), p.attribute)) continue;
                hits.add(p);
            }
            String sort = r.s("sort");
            Comparator<State.Product> cmp = null;
            if (sort.equals("sale")) cmp = Comparator.comparingInt(p -> p.sale);
            else if (sort.equals("price")) cmp = Comparator.comparingDouble(ShopApi::minPrice);
            else if (sort.equals("time")) cmp = Comparator.comparingLong(p -> p.create_time);
            if (cmp != null) hits.sort(r.s("sort_type").equals("2") ? cmp : cmp.reversed());
            List<Object> list = new ArrayList<>();
            for (State.Product p : page(hits, r.page(), r.num(10))) list.add(item(s, p));
            List<Object> typelist = new ArrayList<>();
            int top = r.i("type1");
            for (State.Category c : s.categories) {
                State.Category parent = null;
                for (State.Category x : s.categories) if (x.id == c.pid) parent = x;
                boolean under = c.pid == top || (parent != null && parent.pid == top);
                if (r.has("type1") && !general(r) ? under : c.level == 1)
                    typelist.add(map("id", String.valueOf(c.id), "title", c.title, "level", String.valueOf(c.level), "type", 0));
            }
            Map<String, Object> data = map("list", list, "typelist", typelist);
            for (String f : new String[]{"attribute", "style", "material", "place"}) {
                List<Object> chips = new ArrayList<>();
                List<State.Named> l = s.filters.get(f);
                if (l != null) for (State.Named n : l) chips.add(map("id", String.valueOf(n.id), "title", n.title, "type", 0));
                data.put(f, chips);
            }
            return ok(data);
        });
        b.route("/product/product_details", r -> {
            State s = b.st();
            State.User u = b.userOf(r);
            State.Product p = s.product(r.i("product_id", -1));
            if (p == null) return fail("商品不存在");
            if (u != null) {
                s.history.removeIf(v -> v.uid == u.uid && v.product_id == p.id);
                State.Visit v = new State.Visit();
                v.uid = u.uid;
                v.product_id = p.id;
                v.time = now();
                s.history.add(v);
            }
            List<Object> imgarr = new ArrayList<>(), content = new ArrayList<>(), subs = new ArrayList<>();
            for (String i : p.imgarr) imgarr.add(map("imgurl", img(i)));
            for (String i : p.content) content.add(img(i));
            for (State.Sub sub : p.product) {
                List<Object> groups = new ArrayList<>();
                for (State.SpecGroup g : sub.spec_price) {
                    List<Object> skus = new ArrayList<>();
                    for (State.Sku k : g.son_spec)
                        skus.add(map("id", String.valueOf(k.id), "title", k.title, "price", money(k.price), "xgnumber", k.xgnumber,
                                "icon", 0, "status", 0));
                    groups.add(map("title", g.title, "status", 0, "num", 0, "son_spec", skus));
                }
                subs.add(map("id", String.valueOf(sub.id), "title", sub.title, "imgurl", img(sub.imgurl.isEmpty() ? p.imgurl : sub.imgurl),
                        "spec_price", groups));
            }
            Map<String, Object> details = map("id", p.id, "imgarr", imgarr, "mobile", s.service.mobile,
                    "group_price", money(minPrice(p)), "group_name", p.group_name, "group_desc", p.group_desc,
                    "end_status", open(p) ? 1 : 0, "end_date", endDate(p), "typeid", p.typeid, "content", content,
                    "is_collect", u != null && s.isFav(u.uid, 3, p.id) ? 1 : 0, "product", subs);
            State.Association a = s.association(p.league);
            Map<String, Object> league = a == null ? map("id", "0", "title", "", "imgurl", "", "follow_num", 0, "follow_status", 0)
                    : map("id", String.valueOf(a.id), "title", a.title, "imgurl", img(a.imgurl), "follow_num", a.follow_num,
                    "follow_status", u != null && s.isFav(u.uid, 4, a.id) ? 1 : 0);
            return ok(map("details", details, "league", league));
        });
        b.route("/find/collection", r -> {
            State s = b.st();
            State.User u = b.auth(r);
            int type = r.i("type"), fid = r.i("fid", -1);
            boolean exists = false;
            if (type == 1) for (State.Post p : s.posts) exists |= p.id == fid;
            else if (type == 2) for (State.Article a : s.articles) exists |= a.id == fid;
            else if (type == 3) exists = s.product(fid) != null;
            else if (type == 4) exists = s.association(fid) != null;
            if (!exists) return fail("内容不存在");
            boolean was = s.favs.removeIf(f -> f.uid == u.uid && f.type == type && f.fid == fid);
            if (!was) {
                State.Fav f = new State.Fav();
                f.uid = u.uid;
                f.type = type;
                f.fid = fid;
                s.favs.add(f);
            }
            if (type == 4) s.association(fid).follow_num += was ? -1 : 1;
            if (type == 4) return ok(null, was ? "已取消关注" : "关注成功");
            return ok(null, was ? "已取消收藏" : "收藏成功");
        });
        b.route("/association/lists", r -> {
            State s = b.st();
            List<Object> list = new ArrayList<>();
            for (State.Association a : s.associations) {
                if (r.has("keywords") && !a.title.contains(r.s("keywords"))) continue;
                if (r.has("first_name") && !r.s("first_name").equalsIgnoreCase(a.letter)) continue;
                list.add(map("id", String.valueOf(a.id), "title", a.title, "follow_num", String.valueOf(a.follow_num), "imgurl", img(a.imgurl)));
            }
            if (r.has("page")) list = page(list, r.page(), 10);
            return ok(map("st_list", list));
        });
        b.route("/association/details", r -> {
            State s = b.st();
            State.User u = b.userOf(r);
            State.Association a = s.association(r.i("pid", -1));
            if (a == null) return fail("社团不存在");
            return ok(map("id", String.valueOf(a.id), "imgurl", img(a.imgurl), "title", a.title, "follow_num", String.valueOf(a.follow_num),
                    "follow_status", u != null && s.isFav(u.uid, 4, a.id) ? "1" : "0", "leader", a.leader));
        });
        b.route("/association/details_info", r -> {
            State s = b.st();
            int league = r.i("typeid", -1);
            boolean wantOpen = !r.s("type").equals("2");
            List<Object> list = new ArrayList<>();
            for (State.Product p : s.products) if (p.league == league && open(p) == wantOpen) list.add(item(s, p));
            return ok(list);
        });

        // ---- §3.F cart ----
        b.route("/car/add_car", r -> {
            State s = b.st();
            State.User u = b.auth(r);
            if (r.s("screen_type").equals("2")) {
                State.CartLine line = line(s, u, r.i("car_id", -1));
                if (line == null) return fail("购物车商品不存在");
                int num = r.i("num");
                if (num < 1) return fail("数量不能小于1");
                State.Sku k = s.sku(line.sku_id);
                if (k == null || !open(k.prod)) return fail("该商品已截团");
                if (num > k.xgnumber) return fail("库存不足");
                line.num = num;
                return ok(null, "修改成功");
            }
            State.Product p = s.product(r.i("product_id", -1));
            if (p == null) return fail("商品不存在");
            if (!open(p)) return fail("该商品已截团");
            JsonArray wanted = r.arr("son_pro_num");
            if (wanted.size() == 0) return fail("请选择商品规格");
            List<State.CartLine> add = new ArrayList<>();
            for (JsonElement e : wanted) {
                JsonObject o = e.getAsJsonObject();
                State.Sku k = s.sku(toInt(str(o, "spec_price_id"), -1));
                int n = toInt(str(o, "number"), 0);
                if (k == null || k.prod != p) return fail("规格不存在");
                if (n < 1) return fail("请选择数量");
                State.CartLine line = null;
                for (State.CartLine c : s.cart) if (c.uid == u.uid && c.sku_id == k.id) line = c;
                if ((line == null ? 0 : line.num) + n > k.xgnumber) return fail(k.title + "库存不足");
                if (line == null) {
                    line = new State.CartLine();
                    line.uid = u.uid;
                    line.product_id = p.id;
                    line.sub_id = k.sub.id;
                    line.sku_id = k.id;
                    add.add(line);
                }
                line.num += n;
            }
            for (State.CartLine c : add) {
                c.car_id = s.newId();
                s.cart.add(c);
            }
            return ok(null, "加入购物车成功");
        });
        b.route("/car/car_list", r -> {
            State s = b.st();
            State.User u = b.auth(r);
            Map<Integer, List<Object>> byLeague = new LinkedHashMap<>();
            for (State.CartLine c : s.cart) {
                if (c.uid != u.uid) continue;
                State.Sku k = s.sku(c.sku_id);
                if (k == null) continue;
                State.Product p = k.prod;
                byLeague.computeIfAbsent(p.league, x -> new ArrayList<>()).add(map("car_id", String.valueOf(c.car_id),
                        "product_id", String.valueOf(p.id), "num", c.num, "price", money(k.price), "one_sum_price", money(k.price * c.num),
                        "jieteam_status", open(p) ? "2" : "1", "jtdate", endDate(p), "imgurl", img(k.sub.imgurl.isEmpty() ? p.imgurl : k.sub.imgurl),
                        "title", p.group_name, "son_info", map("title", k.sub.title),
                        "spec_info", list(map("spec_title", k.group.title, "title", k.title, "xgnumber", k.xgnumber))));
            }
            List<Object> groups = new ArrayList<>();
            for (Map.Entry<Integer, List<Object>> e : byLeague.entrySet()) {
                State.Association a = s.association(e.getKey());
                groups.add(map("id", String.valueOf(e.getKey()), "title", a == null ? "" : a.title, "son_list", e.getValue()));
            }
            return ok(map("product_list", groups));
        });
        b.route("/car/delete_car", r -> {
            State s = b.st();
            State.User u = b.auth(r);
            List<Integer> ids = ids(r.s("car_id"));
            if (ids.isEmpty()) return fail("请选择商品");
            s.cart.removeIf(c -> c.uid == u.uid && ids.contains(c.car_id));
            return ok(null, "删除成功");
        });
        b.route("/car/delete_car_jt", r -> {
            State s = b.st();
            int uid = r.i("uid", -1);
            if (s.user(uid) == null) return fail("用户不存在");
            boolean any = s.cart.removeIf(c -> {
                State.Sku k = s.sku(c.sku_id);
                return c.uid == uid && (k == null || !open(k.prod));
            });
            return ok(null, any ? "已清除截团商品" : "暂无截团商品");
        });
        b.route("/car/group_car", r -> {
            State s = b.st();
            State.User u = b.auth(r);
            List<Integer> ids = ids(r.s("car_id"));
            Map<Integer, List<Object>> byProduct = new LinkedHashMap<>();
            for (State.CartLine c : s.cart) {
                if (c.uid != u.uid || !ids.contains(c.car_id)) continue;
                State.Sku k = s.sku(c.sku_id);
                if (k == null || !open(k.prod)) return fail("所选商品已截团");
                byProduct.computeIfAbsent(c.product_id, x -> new ArrayList<>()).add(map("spec_price_id", String.valueOf(k.id),
                        "number", c.num, "title", k.title, "id", String.valueOf(k.sub.id), "spec_cg", new ArrayList<>()));
            }
            if (byProduct.isEmpty()) return fail("请选择商品");
            List<Object> out = new ArrayList<>();
            for (Map.Entry<Integer, List<Object>> e : byProduct.entrySet())
                out.add(map("product_id", String.valueOf(e.getKey()), "pro_num", e.getValue()));
            return ok(out);
        });

        // ---- §3.F orders and payment ----
        b.route("/order/order_info", r -> {
            State s = b.st();
            State.User u = b.auth(r);
            List<State.Item> items = new ArrayList<>();
            String err = items(s, r.arr("product_info"), items);
            if (err != null) return fail(err);
            double total = 0;
            Map<Integer, List<State.Item>> byLeague = new LinkedHashMap<>();
            for (State.Item it : items) {
                total += it.price * it.num;
                byLeague.computeIfAbsent(s.product(it.product_id).league, x -> new ArrayList<>()).add(it);
            }
            List<Object> list = new ArrayList<>();
            for (Map.Entry<Integer, List<State.Item>> e : byLeague.entrySet()) {
                State.Association a = s.association(e.getKey());
                double sum = 0;
                List<Object> sons = new ArrayList<>();
                for (State.Item it : e.getValue()) {
                    sum += it.price * it.num;
                    List<Object> spec = new ArrayList<>();
                    for (State.Spec sp : it.spec_info) spec.add(map("title", sp.title, "value", sp.value));
                    sons.add(map("imgurl", img(it.imgurl), "title", it.title + " " + it.son_title, "spec", spec,
                            "price", money(it.price), "number", it.num, "total_price", money(it.price * it.num)));
                }
                list.add(map("total_price", Double.parseDouble(money(sum)), "league_title", a == null ? "" : a.title,
                        "league_imgurl", a == null ? "" : img(a.imgurl), "tuan_zk", a == null ? "10" : a.tuan_zk,
                        "is_tuan", 0, "discount", new ArrayList<>(), "son_list", sons));
            }
            List<Object> coupons = new ArrayList<>();
            for (State.Coupon c : s.coupons) if (usable(c, u, total)) coupons.add(AccountApi.coupon(c));
            double dk = goldDeduction(s, u, total);
            return ok(map("dk_price", Double.parseDouble(money(dk)),
                    "jinbi_desc", dk > 0 ? "可用" + goldFor(s, dk) + "金币抵扣¥" + money(dk) : "暂无可用金币",
                    "deduction", dk > 0 ? money(dk) : "0", "coupon", coupons, "list", list));
        });
        b.route("/order/add_order", r -> {
            State s = b.st();
            State.User u = b.auth(r);
            List<State.Item> items = new ArrayList<>();
            String err = items(s, r.arr("product_info"), items);
            if (err != null) return fail(err);
            double total = 0;
            for (State.Item it : items) total += it.price * it.num;
            double pay = total;
            State.Coupon coupon = null;
            if (r.i("product_coupon_id") > 0) {
                coupon = s.coupon(r.i("product_coupon_id"));
                if (coupon == null || !usable(coupon, u, total)) return fail("优惠券不可用");
                pay -= couponAmount(coupon, total);
            }
            int gold = 0;
            if (r.i("is_jbstatus") == 1) {
                double dk = goldDeduction(s, u, total);
                gold = goldFor(s, dk);
                pay -= dk;
            }
            pay = Math.max(0.01, Double.parseDouble(money(pay)));
            State.Order o = new State.Order();
            o.id = s.newId();
            o.order_number = "ZM" + date(now(), "yyyyMMddHHmmss") + o.id;
            o.uid = u.uid;
            State.Product first = s.product(items.get(0).product_id);
            o.league = first.league;
            State.Association a = s.association(first.league);
            o.league_title = a == null ? "" : a.title;
            o.league_imgurl = a == null ? "" : a.imgurl;
            o.items = items;
            for (State.Item it : items) {
                it.id = s.newId();
                s.sku(it.sku_id).xgnumber -= it.num;
            }
            o.total = total;
            o.pay_price = pay;
            o.coupon_id = coupon == null ? 0 : coupon.id;
            if (coupon != null) coupon.is_use = 1;
            o.gold_used = gold;
            u.gold -= gold;
            if (gold > 0) AccountApi.ledger(s, "gold", u.uid, 2, gold, "订单抵扣");
            o.remark = r.s("remark");
            o.create_time = now();
            o.close_time = o.create_time + s.orderCloseMinutes * 60L;
            s.orders.add(o);
            List<Integer> cars = ids(r.s("car_id"));
            s.cart.removeIf(c -> c.uid == u.uid && cars.contains(c.car_id));
            return ok(map("order_number", o.order_number, "pay_price", money(o.pay_price), "order_close_time", s.orderCloseMinutes),
                    "下单成功");
        });
        b.route("/pay/pay", r -> {
            State s = b.st();
            State.User u = b.auth(r);
            expire(s);
            State.Order o = null;
            for (State.Order x : s.orders) if (x.uid == u.uid && x.order_number.equals(r.s("order_number"))) o = x;
            if (o == null) return fail("订单不存在");
            if (!o.order_status.equals("0")) return fail("订单状态已变更，无法支付");
            String type = r.s("pay_type");
            if (!type.equals("3")) return billing(type, o.order_number, o.pay_price, "商品订单");
            AccountApi.spend(s, u, "balance", o.pay_price, "购物消费");
            u.total_pay += o.pay_price;
            o.order_status = "1";
            o.pay_type = "3";
            o.hoard_status = 1;
            for (State.Item it : o.items) s.product(it.product_id).sale += it.num;
            return ok(null, "支付成功");
        });
        b.route("/order/order_list", r -> {
            State s = b.st();
            State.User u = b.auth(r);
            expire(s);
            String want = r.s("status");
            String kw = r.s("keywords");
            List<Object> list = new ArrayList<>();
            int monthNum = 0;
            double monthPrice = 0;
            String month = date(now(), "yyyy-MM");
            for (int i = s.orders.size() - 1; i >= 0; i--) {
                State.Order o = s.orders.get(i);
                if (o.uid != u.uid) continue;
                if (!o.order_status.equals("0") && !o.order_status.equals("5") && date(o.create_time, "yyyy-MM").equals(month)) {
                    monthNum++;
                    monthPrice += o.pay_price;
                }
                if (!want.isEmpty() && !matches(want, o.order_status)) continue;
                if (!kw.isEmpty()) {
                    boolean hit = false;
                    for (State.Item it : o.items) hit |= it.title.contains(kw) || it.son_title.contains(kw);
                    if (!hit) continue;
                }
                list.add(orderItem(s, o));
            }
            Map<String, Object> reply = ok(page(list, r.page(), r.num(15)));
            reply.put("month_num", String.valueOf(monthNum));
            reply.put("month_price", money(monthPrice));
            return reply;
        });
        b.route("/order/refund_order", r -> {
            State s = b.st();
            State.User u = b.auth(r);
            List<Object> list = new ArrayList<>();
            for (int i = s.orders.size() - 1; i >= 0; i--) {
                State.Order o = s.orders.get(i);
                if (o.uid == u.uid && o.order_status.equals("4")) list.add(orderItem(s, o));
            }
            Map<String, Object> reply = ok(page(list, r.page(), r.num(15)));
            reply.put("month_num", "0");
            reply.put("month_price", "0.00");
            return reply;
        });
        b.route("/order/cancel_order", r -> {
            State s = b.st();
            State.User u = b.auth(r);
            expire(s);
            State.Order o = s.order(r.i("order_id", -1));
            if (o == null || o.uid != u.uid) return fail("订单不存在");
            if (!o.order_status.equals("0")) return fail("该订单不能取消");
            cancel(s, o, "5");
            return ok(null, "订单已取消");
        });
        b.route("/order/sure_accept", r -> {
            State s = b.st();
            State.User u = b.auth(r);
            int id = r.i("order_id", -1);
            if (r.s("enter_type").equals("1")) {
                for (State.ShipOrder so : s.shipOrders)
                    if (so.id == id && so.uid == u.uid) {
                        if (so.status != 2) return fail("该发货单尚未发货");
                        so.status = 3;
                        for (int oid : so.order_ids) s.order(oid).order_status = "3";
                        return ok(null, "已确认收货");
                    }
                return fail("发货单不存在");
            }
            State.Order o = s.order(id);
            if (o == null || o.uid != u.uid) return fail("订单不存在");
            if (!o.order_status.equals("2") && !o.order_status.isEmpty()) return fail("该订单不能确认收货");
            o.order_status = "3";
            return ok(null, "已确认收货");
        });
        b.route("/order/order_details", r -> {
            State s = b.st();
            State.User u = b.auth(r);
            State.Order o = s.order(r.i("order_id", -1));
            if (o == null || o.uid != u.uid) return fail("订单不存在");
            List<Object> list = new ArrayList<>();
            for (State.Item it : o.items)
                list.add(map("id", String.valueOf(it.id), "product_id", String.valueOf(it.product_id), "num", it.num,
                        "imgurl", img(it.imgurl), "title", it.title, "new_price", money(it.price), "batch_end_time", it.batch_end_time,
                        "after_status", it.after_status, "order_status", toInt(o.order_status, 0), "son_title", it.son_title,
                        "pay_price", money(it.price * it.num), "spec_info", specs(it), "icon", img(it.imgurl), "cost_price", money(it.price)));
            return ok(map("id", String.valueOf(o.id), "order_number", o.order_number, "product_list", list));
        });
        b.route("/order/logistics_info", r -> {
            State s = b.st();
            State.User u = b.auth(r);
            int id = r.i("order_id", -1);
            if (r.s("enter_type").equals("2")) {
                State.Order o = s.order(id);
                id = o == null || o.uid != u.uid ? -1 : o.ship_id;
            }
            for (State.ShipOrder so : s.shipOrders)
                if (so.id == id && so.uid == u.uid) {
                    List<Object> track = new ArrayList<>();
                    for (State.Track t : so.wuliu) track.add(map("time", t.time, "status", t.status, "context", t.context));
                    return ok(map("wuliu", track.isEmpty() ? "" : track, "title", so.express, "kuaidi_number", so.kuaidi_number));
                }
            return fail("暂无物流信息");
        });
        b.route("/refundpay/reason_list", r -> {
            List<Object> list = new ArrayList<>();
            for (State.Named n : b.st().refundReasons) list.add(map("id", String.valueOf(n.id), "title", n.title));
            return ok(list);
        });
        b.route("/refundpay/apply_refund", r -> {
            State s = b.st();
            State.User u = b.auth(r);
            State.Order o = s.order(r.i("order_id", -1));
            if (o == null || o.uid != u.uid) return fail("订单不存在");
            Map<Integer, Integer> lines = new LinkedHashMap<>();
            for (JsonElement e : r.arr("product_info")) {
                JsonObject j = e.getAsJsonObject();
                lines.put(toInt(str(j, "list_id"), -1), toInt(str(j, "return_num"), 0));
            }
            if (lines.isEmpty()) for (State.Item it : o.items) if (it.after_status == 0) lines.put(it.id, it.num);
            return refund(s, u, o, lines, r.s("reason_id"));
        });
        b.route("/refundpay/refund_product", r -> {
            State s = b.st();
            State.User u = b.auth(r);
            State.Order o = s.order(r.i("order_id", -1));
            if (o == null || o.uid != u.uid) return fail("订单不存在");
            Map<Integer, Integer> lines = new LinkedHashMap<>();
            lines.put(r.i("product_list_id", -1), r.i("return_num"));
            return refund(s, u, o, lines, r.s("reason_id"));
        });

        // ---- §3.F hoard records and ship orders ----
        b.route("/order/hoard_list", r -> {
            State s = b.st();
            State.User u = b.auth(r);
            expire(s);
            int want = r.i("hoard_status", 1);
            String kw = r.s("keywords");
            int[] h = new int[4];
            int[] so = new int[6];
            List<Object> list = new ArrayList<>();
            for (State.Order o : s.orders) {
                if (o.uid != u.uid) continue;
                if (o.hoard_status >= 1 && o.hoard_status <= 3) h[o.hoard_status]++;
                if (o.hoard_status != want) continue;
                if (!kw.isEmpty()) {
                    boolean hit = false;
                    for (State.Item it : o.items) hit |= it.title.contains(kw);
                    if (!hit) continue;
                }
                List<Object> sons = new ArrayList<>();
                for (State.Item it : o.items)
                    if (it.after_status == 0)
                        sons.add(map("son_title", it.son_title, "title", it.title, "pay_price", money(it.price), "num", it.num,
                                "imgurl", img(it.imgurl), "product_id", String.valueOf(it.product_id), "spec_info", specs(it)));
                list.add(map("id", String.valueOf(o.id), "league_title", o.league_title, "league_id", String.valueOf(o.league),
                        "order_type", toInt(o.order_type, 1), "son_list", sons));
            }
            for (State.ShipOrder x : s.shipOrders) if (x.uid == u.uid && x.status >= 2 && x.status <= 5) so[x.status]++;
            List<Object> pageList = page(list, r.page(), 10);
            Map<String, Object> reply = ok(pageList);
            reply.put("order_count", map("wdh", h[1], "ydh", h[2], "kfh", h[3], "dzf", so[4], "dfh", so[5], "yfh", so[2], "ysh", so[3]));
            reply.put("hoard_order_count", pageList.size());
            return reply;
        });
        b.route("/order/hoard_invode_info", r -> {
            State s = b.st();
            State.User u = b.auth(r);
            List<State.Order> orders = new ArrayList<>();
            String err = shippable(s, u, r.s("order_id_list"), orders);
            if (err != null) return fail(err);
            List<Object> list = new ArrayList<>();
            for (State.Order o : orders)
                for (State.Item it : o.items)
                    if (it.after_status == 0)
                        list.add(map("title", it.title, "son_title", it.son_title, "spec_info", specs(it), "new_price", money(it.price),
                                "num", it.num, "st_title", o.league_title, "order_type", toInt(o.order_type, 1),
                                "league_imgurl", img(o.league_imgurl), "imgurl", img(it.imgurl)));
            List<Object> coupons = new ArrayList<>();
            for (State.Coupon c : s.coupons) if (c.uid == u.uid && c.use_type == 1 && c.is_use == 0) coupons.add(AccountApi.coupon(c));
            State.Address def = s.defaultAddress(u.uid);
            return ok(map("list", list, "coupon_list", coupons, "postage_price", def == null ? 0 : Double.parseDouble(money(def.send_price)),
                    "default_address", def == null ? null : AccountApi.address(def)));
        });
        b.route("/order/new_addinvodeorder", r -> {
            State s = b.st();
            State.User u = b.auth(r);
            List<State.Order> orders = new ArrayList<>();
            String err = shippable(s, u, r.s("order_id_list"), orders);
            if (err != null) return fail(err);
            State.Address a = s.address(r.i("address_id", -1));
            if (a == null || a.uid != u.uid) return fail("请选择收货地址");
            double postage = a.send_price;
            State.Coupon c = null;
            if (r.i("coupon_id") > 0) {
                c = s.coupon(r.i("coupon_id"));
                if (c == null || c.uid != u.uid || c.use_type != 1 || c.is_use != 0) return fail("优惠券不可用");
                postage = Math.max(0, postage - Backend.toDouble(c.val, 0));
                c.is_use = 1;
            }
            State.ShipOrder so = new State.ShipOrder();
            so.id = s.newId();
            so.order_number = "FH" + date(now(), "yyyyMMddHHmmss") + so.id;
            so.uid = u.uid;
            so.address_id = a.id;
            so.address_text = a.username + " " + a.mobile + " " + a.province + a.city + a.county + a.address;
            so.coupon_id = c == null ? 0 : c.id;
            so.pay_price = Double.parseDouble(money(postage));
            so.status = postage > 0 ? 4 : 5;
            so.remark = r.s("remark");
            so.create_time = now();
            for (State.Order o : orders) {
                so.order_ids.add(o.id);
                o.hoard_status = 4;
                o.ship_id = so.id;
            }
            s.shipOrders.add(so);
            if (so.status == 5) return fail(202, "提交成功，等待发货");
            return ok(map("order_number", so.order_number, "pay_price", money(so.pay_price), "order_close_time", s.orderCloseMinutes),
                    "提交成功");
        });
        b.route("/pay/invoice_pay", r -> {
            State s = b.st();
            State.User u = b.auth(r);
            expire(s);
            State.ShipOrder so = null;
            for (State.ShipOrder x : s.shipOrders) if (x.uid == u.uid && x.order_number.equals(r.s("order_number"))) so = x;
            if (so == null) return fail("发货单不存在");
            if (so.status != 4) return fail("发货单状态已变更，无法支付");
            String type = r.s("pay_type");
            if (!type.equals("3")) return billing(type, so.order_number, so.pay_price, "发货运费");
            AccountApi.spend(s, u, "balance", so.pay_price, "发货运费");
            so.status = 5;
            return ok(null, "支付成功");
        });
        b.route("/order/ship_order", r -> {
            State s = b.st();
            State.User u = b.auth(r);
            expire(s);
            int want = r.i("order_status", 4);
            String kw = r.s("keywords");
            List<Object> list = new ArrayList<>();
            for (int i = s.shipOrders.size() - 1; i >= 0; i--) {
                State.ShipOrder so = s.shipOrders.get(i);
                if (so.uid != u.uid || so.status != want) continue;
                if (!kw.isEmpty() && !so.order_number.contains(kw)) continue;
                List<Object> sons = new ArrayList<>();
                for (int oid : so.order_ids)
                    for (State.Item it : s.order(oid).items) sons.add(map("imgurl", img(it.imgurl)));
                long left = so.create_time + s.orderCloseMinutes * 60L - now();
                list.add(map("id", so.id, "order_number", so.order_number, "pay_price", money(so.pay_price),
                        "create_time", so.create_time, "order_status", map("status_title", shipTitle(so.status),
                                "color", shipColor(so.status), "end_minute", so.status == 4 ? (int) Math.max(0, left / 60) : 0),
                        "son_list", sons));
            }
            return ok(page(list, r.page(), r.num(10)));
        });
    }

    // ---- helpers ----

    static boolean open(State.Product p) {
        return p.end_status == 1 && (p.end_time == 0 || now() < p.end_time);
    }

    static String endDate(State.Product p) {
        return p.end_time == 0 ? "" : date(p.end_time, "yyyy-MM-dd HH:mm");
    }

    static double minPrice(State.Product p) {
        double min = Double.MAX_VALUE;
        for (State.Sub s : p.product)
            for (State.SpecGroup g : s.spec_price)
                for (State.Sku k : g.son_spec) min = Math.min(min, k.price);
        return min == Double.MAX_VALUE ? 0 : min;
    }

    /** a product as the list screens read it (TodayInfo / GoodsInfo.ListBean) */
    static Map<String, Object> item(State s, State.Product p) {
        State.Association a = s.association(p.league);
        List<Object> labels = new ArrayList<>();
        for (int id : p.label)
            for (State.Named n : s.labels) if (n.id == id) labels.add(map("id", n.id, "title", n.title));
        // only the time left: the screens put 剩/剩余 before it
        String endDay;
        if (!open(p)) endDay = "0天";
        else if (p.end_time == 0) endDay = "长期";
        else endDay = Math.max(1, (p.end_time - now() + 86399) / 86400) + "天";
        return map("id", p.id, "group_name", p.group_name, "title", p.group_name, "group_price", money(minPrice(p)),
                "group_desc", p.group_desc, "imgurl", img(p.imgurl), "league", p.league,
                "league_title", a == null ? "" : a.title, "league_imgurl", a == null ? "" : img(a.imgurl),
                "end_status", open(p) ? 1 : 0, "end_date", endDate(p), "end_day", endDay, "label", labels,
                "type1", p.type1, "type2", p.type2, "typeid", p.typeid);
    }

    static List<Object> banners(State s, String place) {
        List<Object> out = new ArrayList<>();
        for (State.Banner b : s.banners)
            if (b.place.equals(place))
                out.add(map("id", String.valueOf(b.id), "imgurl", img(b.imgurl), "linktype", b.linktype, "url", b.url));
        return out;
    }

    /** type1 "1" is the general (综合) category: all goods */
    static boolean general(Backend.Req r) {
        return r.s("type1").equals("1");
    }

    private static boolean in(String csv, int value) {
        return csv.isEmpty() || ids(csv).contains(value);
    }

    static List<Object> list(Object... items) {
        List<Object> out = new ArrayList<>();
        for (Object o : items) out.add(o);
        return out;
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static State.CartLine line(State s, State.User u, int carId) {
        for (State.CartLine c : s.cart) if (c.uid == u.uid && c.car_id == carId) return c;
        return null;
    }

    /** order lines of a product_info array; an error text or null */
    private static String items(State s, JsonArray info, List<State.Item> out) {
        for (JsonElement e : info) {
            JsonObject g = e.getAsJsonObject();
            State.Product p = s.product(toInt(str(g, "product_id"), -1));
            if (p == null) return "商品不存在";
            if (!open(p)) return p.group_name + "已截团";
            JsonElement nums = g.has("pro_num") ? g.get("pro_num") : g.get("son_pro_num");
            if (nums == null || !nums.isJsonArray()) continue;
            for (JsonElement ne : nums.getAsJsonArray()) {
                JsonObject n = ne.getAsJsonObject();
                State.Sku k = s.sku(toInt(str(n, "spec_price_id"), -1));
                int num = toInt(str(n, "number"), 0);
                if (k == null || k.prod != p) return "规格不存在";
                if (num < 1) return "请选择数量";
                if (num > k.xgnumber) return k.title + "库存不足";
                State.Item it = new State.Item();
                it.product_id = p.id;
                it.sub_id = k.sub.id;
                it.sku_id = k.id;
                it.title = p.group_name;
                it.son_title = k.sub.title;
                it.spec_info.add(new State.Spec(k.group.title, k.title));
                it.num = num;
                it.price = k.price;
                it.imgurl = k.sub.imgurl.isEmpty() ? p.imgurl : k.sub.imgurl;
                it.batch_end_time = p.end_time;
                out.add(it);
            }
        }
        return out.isEmpty() ? "请选择商品规格" : null;
    }

    private static boolean usable(State.Coupon c, State.User u, double total) {
        return c.uid == u.uid && c.is_use == 0 && c.use_type != 1 && total >= Backend.toDouble(c.manzu, 0);
    }

    private static double couponAmount(State.Coupon c, double total) {
        double v = Backend.toDouble(c.val, 0);
        return c.type == 2 ? total - total * v : Math.min(v, total);
    }

    private static double goldDeduction(State s, State.User u, double total) {
        return Math.floor(Math.min(u.gold * s.goldYuan, total * s.goldMaxRate) * 100) / 100;
    }

    private static int goldFor(State s, double yuan) {
        return s.goldYuan <= 0 ? 0 : (int) Math.ceil(yuan / s.goldYuan - 1e-9);
    }

    /** the reply for Alipay ("1") / WeChat Pay ("2"): the payment text for the SDK; nothing is paid here */
    static Map<String, Object> billing(String type, String number, double price, String subject) {
        // Alipay's app SDK expects an order string that carries the merchant's signature and
        // charset fields. This stub builds one with no signature at all, so the SDK cannot start a
        // real payment from it.
        if (type.equals("1"))
            return ok("app_id=stand-in&biz_content={\"out_trade_no\":\"" + number + "\",\"total_amount\":\"" + money(price)
                    + "\",\"subject\":\"" + subject + "\"}", "请求成功");
        // WeChat Pay's app SDK needs a prepayid issued by WeChat's own order API and a merchant
        // signature. This stub sends the local order number as prepayid and leaves sign empty, so
        // the SDK cannot complete a real payment from this reply.
        if (type.equals("2"))
            return ok(Backend.GSON.toJson(map("appid", "stand-in", "partnerid", "stand-in", "prepayid", number,
                    "package", "Sign=WXPay", "noncestr", Long.toHexString(now()), "timestamp", String.valueOf(now()), "sign", "")), "请求成功");
        return fail("请选择支付方式");
    }

    private static boolean matches(String filter, String status) {
        switch (filter) {
            case "1": return status.equals("0");
            case "2": return status.equals("1");
            case "3": return status.equals("4");
            case "4": return status.equals("5") || status.equals("7");
            case "5": return status.equals("2");
            case "6": return status.equals("3");
            default: return true;
        }
    }

    private static Map<String, Object> orderItem(State s, State.Order o) {
        List<Object> sons = new ArrayList<>();
        for (State.Item it : o.items)
            sons.add(map("imgurl", img(it.imgurl), "title", it.title, "son_title", it.son_title, "pay_price", money(it.price),
                    "num", it.num, "spec_info", specs(it), "batch_end_time", it.batch_end_time));
        String title;
        int isRefund = 0;
        long left = 0;
        switch (o.order_status) {
            case "0": title = "待付款"; isRefund = 1; left = Math.max(0, o.close_time - now()); break;
            case "1": title = "已下单"; isRefund = o.hoard_status >= 1 && o.hoard_status <= 3 ? 1 : 0; break;
            case "2": title = "待收货"; break;
            case "3": title = "已完成"; break;
            case "4": title = "已退款"; break;
            case "5": case "7": title = "已取消"; break;
            default: title = "兑换成功";
        }
        return map("id", o.id, "order_number", o.order_number, "pay_price", money(o.pay_price), "league_title", o.league_title,
                "order_type", o.order_type, "order_status", o.order_status, "create_time", time(o.create_time),
                "status_info", map("status_title", title, "is_refund", isRefund, "end_scond", (int) left, "end_minute", (int) (left / 60)),
                "son_list", sons);
    }

    static List<Object> specs(State.Item it) {
        List<Object> out = new ArrayList<>();
        for (State.Spec sp : it.spec_info) out.add(map("title", sp.title, "value", sp.value));
        return out;
    }

    /** unpaid orders and ship orders past their time are cancelled */
    static void expire(State s) {
        long now = now();
        for (State.Order o : s.orders)
            if (o.order_status.equals("0") && o.close_time > 0 && now > o.close_time) cancel(s, o, "7");
        for (State.ShipOrder so : s.shipOrders)
            if (so.status == 4 && now > so.create_time + s.orderCloseMinutes * 60L) {
                so.status = 0;
                for (int oid : so.order_ids) {
                    State.Order o = s.order(oid);
                    o.hoard_status = 3;
                    o.ship_id = 0;
                }
                State.Coupon c = s.coupon(so.coupon_id);
                if (c != null) c.is_use = 0;
            }
    }

    private static void cancel(State s, State.Order o, String status) {
        o.order_status = status;
        for (State.Item it : o.items) {
            State.Sku k = s.sku(it.sku_id);
            if (k != null) k.xgnumber += it.num;
        }
        State.Coupon c = s.coupon(o.coupon_id);
        if (c != null) c.is_use = 0;
        if (o.gold_used > 0) {
            s.user(o.uid).gold += o.gold_used;
            AccountApi.ledger(s, "gold", o.uid, 1, o.gold_used, "订单取消退回");
        }
    }

    private static Map<String, Object> refund(State s, State.User u, State.Order o, Map<Integer, Integer> lines, String reason) {
        if (!o.order_status.equals("1") || o.hoard_status < 1 || o.hoard_status > 3) return fail("该订单不能申请退款");
        if (reason.isEmpty()) return fail("请选择退款原因");
        double back = 0;
        for (Map.Entry<Integer, Integer> e : lines.entrySet()) {
            State.Item it = null;
            for (State.Item x : o.items) if (x.id == e.getKey()) it = x;
            if (it == null || it.after_status != 0) return fail("退款商品不存在");
            if (e.getValue() < 1 || e.getValue() > it.num) return fail("退款数量不正确");
        }
        for (Map.Entry<Integer, Integer> e : lines.entrySet()) {
            for (State.Item it : o.items)
                if (it.id == e.getKey()) {
                    back += it.price * e.getValue() * (o.total > 0 ? o.pay_price / o.total : 0);
                    State.Sku k = s.sku(it.sku_id);
                    if (k != null) k.xgnumber += e.getValue();
                    if (e.getValue() == it.num) it.after_status = 1;
                    else it.num -= e.getValue();
                }
        }
        back = Double.parseDouble(money(back));
        u.balance += back;
        u.total_pay -= back;
        AccountApi.ledger(s, "balance", u.uid, 1, back, "订单退款");
        boolean all = true;
        for (State.Item it : o.items) all &= it.after_status != 0;
        if (all) {
            o.order_status = "4";
            o.hoard_status = 0;
        }
        State.Refund rf = new State.Refund();
        rf.uid = u.uid;
        rf.order_id = o.id;
        rf.reason_id = reason;
        rf.items = lines.toString();
        s.refunds.add(rf);
        return ok(null, "退款成功，¥" + money(back) + "已退回余额");
    }

    /** the user's orders in 可发货 listed in csv; an error text or null */
    private static String shippable(State s, State.User u, String csv, List<State.Order> out) {
        for (int id : ids(csv)) {
            State.Order o = s.order(id);
            if (o == null || o.uid != u.uid) return "订单不存在";
            if (o.hoard_status != 3) return "所选订单暂不可发货";
            out.add(o);
        }
        return out.isEmpty() ? "请选择要发货的订单" : null;
    }

    private static String shipTitle(int status) {
        switch (status) {
            case 4: return "待支付";
            case 5: return "待发货";
            case 2: return "已发货";
            case 3: return "已收货";
            default: return "已取消";
        }
    }

    private static String shipColor(int status) {
        switch (status) {
            case 4: return "#FF5A5F";
            case 5: return "#FF9800";
            case 2: return "#2196F3";
            default: return "#999999";
        }
    }
}
