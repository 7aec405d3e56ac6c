// Stand-in for the app's backend server (not the real one): events, recharge, the points mall,
// discovery posts and articles with comments, and wishes (notes/api.md §3.G-§3.K and their §4 rows).
package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static backend.Backend.date;
import static backend.Backend.fail;
import static backend.Backend.img;
import static backend.Backend.map;
import static backend.Backend.money;
import static backend.Backend.now;
import static backend.Backend.ok;
import static backend.Backend.page;
import static backend.Backend.time;

final class CommunityApi {
    private CommunityApi() {
    }

    static void register(Backend b) {
        // ---- §3.G events ----
        b.route("/activity/lists", r -> {
            State s = b.st();
            State.User u = b.userOf(r);
            List<Object> list = new ArrayList<>();
            for (State.Event e : s.events) list.add(event(s, e, u));
            return ok(map("list", page(list, r.page(), r.num(10))));
        });
        b.route("/activity/details", r -> {
            State s = b.st();
            State.Event e = event(s, r.i("activity_id", -1));
            if (e == null) return fail("活动不存在");
            Map<String, Object> m = event(s, e, b.userOf(r));
            List<Object> content = new ArrayList<>();
            for (String c : e.content) content.add(img(c));
            m.put("address", e.address);
            m.put("noite", e.noite);
            m.put("content", content);
            return ok(m);
        });
        b.route("/activity/sign", r -> {
            State s = b.st();
            State.User u = b.auth(r);
            State.Event e = event(s, r.i("activity_id", -1));
            if (e == null) return fail("活动不存在");
            int status = signStatus(s, e, u);
            if (status == 3) return fail("您已报名该活动");
            if (status != 4) return fail(status == 1 ? "活动报名尚未开始" : "活动报名已结束");
            if (e.capacity > 0 && e.sign_num >= e.capacity) return fail("报名人数已满");
            if (r.s("name").isEmpty() || r.s("mobile").isEmpty()) return fail("请填写报名信息");
            String type = r.s("pay_type");
            String paid;
            if (e.price <= 0) paid = "";
            else if (type.equals("3")) {
                AccountApi.spend(s, u, "balance", e.price, "活动报名");
                paid = "，已支付¥" + money(e.price);
            } else if (type.equals("4")) {
                int points = (int) Math.round(e.price * s.bili);
                AccountApi.spend(s, u, "score", points, "活动报名");
                paid = "，已扣除" + points + "积分";
            } else if (type.equals("5")) {
                int gold = (int) Math.round(e.price / s.goldYuan);
                AccountApi.spend(s, u, "gold", gold, "活动报名");
                paid = "，已扣除" + gold + "金币";
            } else {
                return ShopApi.billing(type, "HD" + e.id + "U" + u.uid, e.price, e.title);
            }
            State.EventSignup su = new State.EventSignup();
            su.uid = u.uid;
            su.activity_id = e.id;
            su.name = r.s("name");
            su.mobile = r.s("mobile");
            su.pay_type = type;
            s.eventSignups.add(su);
            e.sign_num++;
            return ok(null, "报名成功" + paid);
        });

        // ---- §3.H recharge ----
        b.route("/payup/add_payup", r -> {
            State s = b.st();
            State.User u = b.auth(r);
            double price = r.d("price");
            if (price <= 0) return fail("请输入充值金额");
            if (!r.s("pay_type").equals("1") && !r.s("pay_type").equals("2")) return fail("请选择支付方式");
            State.Recharge c = new State.Recharge();
            c.order_number = "CZ" + date(now(), "yyyyMMddHHmmss") + s.newId();
            c.uid = u.uid;
            c.price = Double.parseDouble(money(price));
            c.pay_type = r.s("pay_type");
            s.recharges.add(c);
            return ok(map("order_number", c.order_number));
        });
        b.route("/payup/weixin_alipay_payup", r -> {
            State s = b.st();
            State.User u = b.auth(r);
            for (State.Recharge c : s.recharges)
                if (c.uid == u.uid && c.order_number.equals(r.s("order_number"))) {
                    if (c.paid) return fail("该订单已支付");
                    return ShopApi.billing(r.s("pay_type"), c.order_number, c.price, "余额充值");
                }
            return fail("充值订单不存在");
        });

        // ---- §3.I points mall ----
        b.route("/score/product", r -> {
            State s = b.st();
            int type = r.i("type", 1);
            List<Object> list = new ArrayList<>();
            for (State.MallItem m : s.mall)
                if (m.type == type)
                    list.add(map("id", m.id, "type", m.type, "point_num", String.valueOf(m.point_num), "title", m.title,
                            "sy_number", m.sy_number, "imgurl", img(m.imgurl)));
            return ok(list);
        });
        b.route("/score/details", r -> {
            State s = b.st();
            State.MallItem m = mallItem(s, r.i("pid", -1));
            if (m == null) return fail("商品不存在");
            List<Object> imgarr = new ArrayList<>(), content = new ArrayList<>();
            for (String i : m.imgarr) imgarr.add(map("imgurl", img(i)));
            for (String i : m.content) content.add(img(i));
            return ok(map("id", m.id, "type", m.type, "imgarr", imgarr, "point_num", String.valueOf(m.point_num), "title", m.title,
                    "imgurl", img(m.imgurl), "brief", m.brief, "sy_number", m.sy_number, "pro_type", m.pro_type, "content", content));
        });
        b.route("/score/get_product", r -> {
            State s = b.st();
            State.User u = b.auth(r);
            State.MallItem m = mallItem(s, r.i("product_id", -1));
            if (m == null) return fail("商品不存在");
            boolean gold = r.s("order_type").equals("3");
            if (m.type != (gold ? 2 : 1)) return fail("兑换方式不正确");
            if (m.sy_number < 1) return fail("库存不足");
            State.Address a = null;
            if (m.pro_type == 1) {
                // without an address_id the item goes to the user's default address
                a = r.s("address_id").isEmpty() ? s.defaultAddress(u.uid) : s.address(r.i("address_id", -1));
                if (a == null || a.uid != u.uid) return fail("请选择收货地址");
            }
            AccountApi.spend(s, u, gold ? "gold" : "score", m.point_num, gold ? "金币兑换商品" : "积分兑换商品");
            m.sy_number--;
            State.Order o = new State.Order();
            o.id = s.newId();
            o.order_number = "DH" + date(now(), "yyyyMMddHHmmss") + o.id;
            o.uid = u.uid;
            o.league_title = gold ? "金币兑换" : "积分兑换";
            o.order_type = gold ? "3" : "2";
            o.order_status = "";
            o.pay_price = m.point_num;
            o.total = m.point_num;
            o.create_time = now();
            State.Item it = new State.Item();
            it.id = s.newId();
            it.product_id = m.id;
            it.title = m.title;
            it.son_title = a == null ? "" : a.username + " " + a.province + a.city + a.county + a.address;
            it.num = 1;
            it.price = m.point_num;
            it.imgurl = m.imgurl;
            o.items.add(it);
            s.orders.add(o);
            return ok(null, "兑换成功");
        });
        b.route("/score/get_recode", r -> {
            State s = b.st();
            State.User u = b.auth(r);
            String type = r.s("order_type").equals("3") ? "3" : "2";
            List<Object> list = new ArrayList<>();
            for (int i = s.orders.size() - 1; i >= 0; i--) {
                State.Order o = s.orders.get(i);
                if (o.uid == u.uid && o.order_type.equals(type) && !o.items.isEmpty()) {
                    State.Item it = o.items.get(0);
                    list.add(map("title", it.title, "imgurl", img(it.imgurl), "pay_price", String.valueOf((int) o.pay_price),
                            "num", it.num, "create_time", String.valueOf(o.create_time)));
                }
            }
            return ok(page(list, r.page(), 10));
        });

        // ---- §3.J discovery ----
        b.route("/find/find_type", r -> {
            State s = b.st();
            int type = r.i("type", 1), pid = r.i("pid", 0);
            List<Object> list = new ArrayList<>();
            for (State.FindType t : s.findTypes)
                if (t.type == type && t.pid == pid) list.add(map("id", String.valueOf(t.id), "title", t.title));
            return ok(list);
        });
        b.route("/find/index", r -> {
            State s = b.st();
            List<State.Post> hits = new ArrayList<>();
            for (State.Post p : s.posts) {
                if (p.examine_status != 1) continue;
                if (r.has("type1") && p.type1 != r.i("type1")) continue;
                if (r.has("type2") && p.type2 != r.i("type2")) continue;
                hits.add(p);
            }
            Comparator<State.Post> byTime = Comparator.comparingLong(p -> p.create_time);
            hits.sort(r.s("sort").equals("time1") ? byTime : byTime.reversed());
            List<Object> list = new ArrayList<>();
            for (State.Post p : page(hits, r.page(), limit(r))) list.add(postItem(s, p));
            return ok(map("list", list));
        });
        b.route("/find/news_index", r -> {
            State s = b.st();
            List<State.Article> hits = new ArrayList<>();
            for (State.Article a : s.articles) {
                if (r.has("typeid") && a.typeid != r.i("typeid")) continue;
                if (r.has("cateid") && a.cateid != r.i("cateid")) continue;
                if (r.has("keywords") && !a.title.contains(r.s("keywords"))) continue;
                hits.add(a);
            }
            Comparator<State.Article> byTime = Comparator.comparingLong(a -> a.create_time);
            hits.sort(r.s("sort").equals("time1") ? byTime : byTime.reversed());
            List<Object> list = new ArrayList<>();
            for (State.Article a : page(hits, r.page(), limit(r))) list.add(articleItem(a));
            return ok(map("list", list));
        });
        b.route("/find/details", r -> {
            State s = b.st();
            State.User u = b.userOf(r);
            int type = r.i("type", 1), fid = r.i("fid", -1);
            Map<String, Object> detail = null;
            if (type == 1) {
                for (State.Post p : s.posts)
                    if (p.id == fid) {
                        p.view++;
                        List<Object> atlas = new ArrayList<>();
                        for (String i : p.icon) atlas.add(img(i));
                        detail = map("content", p.content, "title", p.title, "create_time", time(p.create_time), "view", p.view,
                                "content_atlas", atlas);
                    }
            } else {
                for (State.Article a : s.articles)
                    if (a.id == fid) {
                        a.view++;
                        detail = map("content", a.content, "title", a.title, "create_time", time(a.create_time), "view", a.view,
                                "content_atlas", new ArrayList<>());
                    }
            }
            if (detail == null) return fail("内容不存在");
            detail.put("is_collect", u != null && s.isFav(u.uid, type, fid) ? 1 : 0);
            int count = 0;
            for (State.Comment c : s.comments) if (c.type == type && c.fid == fid) count++;
            return ok(map("detail", detail, "comment", comments(s, type, fid, 0, null), "comment_count", count));
        });
        b.route("/find/comment", r -> {
            State s = b.st();
            State.User u = b.auth(r);
            int type = r.i("type", 1), fid = r.i("fid", -1), pid = r.i("pid", 0);
            if (r.s("content").isEmpty()) return fail("请输入评论内容");
            boolean exists = false;
            if (type == 1) for (State.Post p : s.posts) exists |= p.id == fid;
            else for (State.Article a : s.articles) exists |= a.id == fid;
            if (!exists) return fail("内容不存在");
            if (pid > 0) {
                boolean parent = false;
                for (State.Comment c : s.comments) parent |= c.id == pid && c.fid == fid && c.type == type;
                if (!parent) return fail("评论不存在");
            }
            State.Comment c = new State.Comment();
            c.id = s.newId();
            c.uid = u.uid;
            c.fid = fid;
            c.type = type;
            c.pid = pid;
            c.content = r.s("content");
            c.create_time = now();
            s.comments.add(c);
            return ok(null, "评论成功");
        });
        b.route("/find/add_find", r -> {
            State s = b.st();
            State.User u = b.auth(r);
            if (r.s("title").isEmpty()) return fail("请输入标题");
            if (r.s("content").isEmpty()) return fail("请输入内容");
            if (!r.has("type1")) return fail("请选择分类");
            State.Post p = new State.Post();
            p.id = s.newId();
            p.uid = u.uid;
            p.title = r.s("title");
            p.content = r.s("content");
            p.icon = b.uploadUrls(r.s("icon"));
            p.type1 = r.i("type1");
            p.type2 = r.i("type2");
            p.examine_status = 0;
            p.create_time = now();
            s.posts.add(p);
            return ok(null, "发布成功，等待后台审核");
        });

        // ---- §3.K wishes ----
        b.route("/grass/index", r -> {
            State s = b.st();
            State.User u = b.userOf(r);
            List<State.Wish> hits = new ArrayList<>();
            for (State.Wish w : s.wishes) if (w.examine_status == 1) hits.add(w);
            String sort = r.s("sort");
            Comparator<State.Wish> cmp = sort.startsWith("collect") ? Comparator.comparingInt(w -> w.zan_num)
                    : Comparator.comparingLong(w -> w.create_time);
            hits.sort(sort.endsWith("_asc") ? cmp : cmp.reversed());
            List<Object> list = new ArrayList<>();
            for (State.Wish w : page(hits, r.page(), limit(r))) list.add(wishItem(s, w, u));
            return ok(map("list", list, "banner", ShopApi.banners(s, "grass")));
        });
        b.route("/grass/product", r -> {
            State s = b.st();
            boolean wantOpen = !r.s("type").equals("2");
            List<State.Product> hits = new ArrayList<>();
            for (State.Product p : s.products)
                if (ShopApi.open(p) == wantOpen && (!r.has("type1") || ShopApi.general(r) || p.type1 == r.i("type1"))) hits.add(p);
            if (r.s("sort").equals("time")) hits.sort(Comparator.comparingLong((State.Product p) -> p.create_time).reversed());
            List<Object> list = new ArrayList<>();
            for (State.Product p : page(hits, r.page(), limit(r))) list.add(ShopApi.item(s, p));
            List<Object> cats = new ArrayList<>();
            for (State.Category c : s.categories) if (c.level == 1) cats.add(map("id", String.valueOf(c.id), "title", c.title));
            return ok(map("list", list, "catelist", map("data", cats)));
        });
        b.route("/grass/add_grass", r -> {
            State s = b.st();
            State.User u = b.auth(r);
            if (r.s("title").isEmpty()) return fail("请输入标题");
            List<String> icon = b.uploadUrls(r.s("icon"));
            if (icon.isEmpty()) return fail("请上传图片");
            State.Wish w = new State.Wish();
            w.id = s.newId();
            w.uid = u.uid;
            w.title = r.s("title");
            w.description = r.s("description");
            w.icon = icon.get(0);
            w.examine_status = 0;
            w.create_time = now();
            s.wishes.add(w);
            return ok(null, "发布成功，等待后台审核");
        });
        b.route("/grass/grass_collect", r -> {
            State s = b.st();
            State.User u = b.auth(r);
            int gid = r.i("gid", -1);
            State.Wish w = null;
            for (State.Wish x : s.wishes) if (x.id == gid) w = x;
            if (w == null) return fail("内容不存在");
            boolean was = s.wants.removeIf(x -> x.uid == u.uid && x.gid == gid);
            if (!was) {
                State.Want x = new State.Want();
                x.uid = u.uid;
                x.gid = gid;
                s.wants.add(x);
            }
            w.zan_num += was ? -1 : 1;
            return ok(null, was ? "已取消" : "已想团");
        });
    }

    // ---- helpers ----

    private static int limit(Backend.Req r) {
        int n = r.i("limit", 10);
        return n > 0 ? n : 10;
    }

    private static State.Event event(State s, int id) {
        for (State.Event e : s.events) if (e.id == id) return e;
        return null;
    }

    private static State.MallItem mallItem(State s, int id) {
        for (State.MallItem m : s.mall) if (m.id == id) return m;
        return null;
    }

    /** 1 not open yet, 2 closed, 3 signed up, 4 open */
    private static int signStatus(State s, State.Event e, State.User u) {
        if (u != null)
            for (State.EventSignup su : s.eventSignups) if (su.uid == u.uid && su.activity_id == e.id) return 3;
        long now = now();
        if (now >= e.start) return 2;
        if (now < e.sign_start) return 1;
        return 4;
    }

    private static Map<String, Object> event(State s, State.Event e, State.User u) {
        return map("id", e.id, "title", e.title, "imgurl", img(e.imgurl), "add_area", e.add_area, "price", money(e.price),
                "start_time", date(e.start, "yyyy-MM-dd HH:mm"), "end_time", date(e.end, "yyyy-MM-dd HH:mm"),
                "sign_num", e.sign_num, "sign_status", signStatus(s, e, u), "is_full", e.capacity > 0 && e.sign_num >= e.capacity ? 1 : 0);
    }

    static Map<String, Object> postItem(State s, State.Post p) {
        State.User a = s.user(p.uid);
        return map("id", String.valueOf(p.id), "title", p.title, "nickname", a == null ? "" : a.nickname,
                "icon", p.icon.isEmpty() ? "" : img(p.icon.get(0)), "head_icon", a == null ? "" : img(a.head_img));
    }

    static Map<String, Object> articleItem(State.Article a) {
        return map("id", String.valueOf(a.id), "title", a.title, "description", a.description, "icon", img(a.icon));
    }

    static Map<String, Object> wishItem(State s, State.Wish w, State.User u) {
        boolean wanted = false;
        if (u != null) for (State.Want x : s.wants) wanted |= x.uid == u.uid && x.gid == w.id;
        return map("id", String.valueOf(w.id), "icon", img(w.icon), "title", w.title, "zan_num", String.valueOf(w.zan_num),
                "is_collect", wanted ? "1" : "0", "description", w.description);
    }

    /** the comment tree under pid; every node carries child_list */
    private static List<Object> comments(State s, int type, int fid, int pid, State.User parent) {
        List<Object> out = new ArrayList<>();
        for (State.Comment c : s.comments) {
            if (c.type != type || c.fid != fid || c.pid != pid) continue;
            State.User a = s.user(c.uid);
            Map<String, Object> m = map("id", c.id, "uid", c.uid, "nickname", a == null ? "" : a.nickname, "content", c.content,
                    "create_time", time(c.create_time), "head_icon", a == null ? "" : img(a.head_img));
            if (parent != null) {
                m.put("parent_nickname", parent.nickname);
                m.put("parent_head_icon", img(parent.head_img));
            }
            m.put("child_list", comments(s, type, fid, c.id, a == null ? new State.User() : a));
            out.add(m);
        }
        return out;
    }
}
