// Stand-in for the app's backend server (not the real one): start-up content, accounts (with the
// SMS gateway), the member centre and addresses (notes/api.md §3.A-§3.D).
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import static backend.Backend.fail;
import static backend.Backend.img;
import static backend.Backend.map;
import static backend.Backend.money;
import static backend.Backend.now;
import static backend.Backend.ok;
import static backend.Backend.page;
import static backend.Backend.time;

final class AccountApi {
    private static final Random RND = new Random();
    private static final long CODE_TTL_MS = 5 * 60 * 1000L;
    static final String[] WEEK = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};

    private AccountApi() {
    }

    static void register(Backend b) {
        // ---- §3.A start-up ----
        b.route("/appindex/start_image", r -> {
            State s = b.st();
            List<Object> guides = new ArrayList<>();
            for (String g : s.start.yindao) guides.add(map("imgurl", img(g)));
            return ok(map("qidong", map("imgurl", img(s.start.qidong)), "yindao", guides));
        });
        b.route("/account/auth_info", r -> {
            String text = b.st().agreements.get(r.s("type"));
            return text == null ? fail("暂无内容") : ok(map("content", text));
        });
        b.route("/appindex/check_version", r -> {
            State.Version v = b.st().version;
            if (v == null) return ok(null);
            return ok(map("vsersion_code", v.vsersion_code, "content", v.content, "is_gengxin", v.is_gengxin,
                    "file", v.file, "url", v.url));
        });

        // ---- §3.B accounts ----
        b.route("/account/yzm", r -> {
            State s = b.st();
            String mobile = r.s("mobile"), type = r.s("type");
            if (!mobile.matches("1\\d{10}")) return fail("请输入正确的手机号");
            State.User u = s.userByMobile(mobile);
            switch (type) {
                case "1":
                case "2":
                    if (u != null) return fail("该手机号已注册");
                    break;
                case "3":
                case "6":
                    if (u == null) return fail("该手机号未注册");
                    break;
                case "5": {
                    State.User me = r.has("uid") ? s.user(r.i("uid")) : null;
                    if (u == null || (me != null && me.uid != u.uid)) return fail("请输入当前绑定的手机号");
                    break;
                }
                case "9":
                    break;
                default:
                    return fail("验证码类型错误");
            }
            State.SmsCode c = new State.SmsCode();
            c.mobile = mobile;
            c.type = type;
            c.code = String.valueOf(100000 + RND.nextInt(900000));
            c.expires = Backend.nowMillis() + CODE_TTL_MS;
            s.codes.put(mobile + "|" + type, c);
            return ok(null, "验证码已发送：" + c.code);
        });
        b.route("/account/yzm_login", r -> {
            State s = b.st();
            String mobile = r.s("mobile");
            String err = checkCode(s, mobile, "6", r.s("yzm"));
            if (err != null) return fail(err);
            State.User u = s.userByMobile(mobile);
            if (u == null) return fail("该手机号未注册");
            return ok(map("token", b.newToken(u), "pay_pwd", u.pay_pwd, "uid", u.uid), "登录成功");
        });
        b.route("/account/login", r -> {
            State s = b.st();
            String mobile = r.s("mobile");
            if (mobile.isEmpty()) return fail("请输入手机号");
            State.User u = s.userByMobile(mobile);
            if (u == null) return fail("该手机号未注册");
            if (!u.password.equals(r.s("password"))) return fail("密码错误");
            return ok(map("token", b.newToken(u), "pay_pwd", u.pay_pwd, "uid", u.uid), "登录成功");
        });
        b.route("/account/three_login", r -> {
            State s = b.st();
            String openid = r.s("openid");
            for (State.User u : s.users)
                if (!openid.isEmpty() && openid.equals(u.openid))
                    return ok(map("token", b.newToken(u), "pay_pwd", u.pay_pwd, "id", u.uid), "登录成功");
            return fail(202, "请绑定手机号");
        });
        b.route("/account/bang_three", r -> {
            State s = b.st();
            String mobile = r.s("mobile"), openid = r.s("openid");
            if (openid.isEmpty()) return fail("授权信息缺失，请重新登录");
            String err = checkCode(s, mobile, "9", r.s("yzm"));
            if (err != null) return fail(err);
            State.User u = s.userByMobile(mobile);
            if (u == null) {
                u = newUser(s, mobile, "");
                u.nickname = r.s("nickname");
                u.head_img = r.s("headimgurl");
            }
            u.openid = openid;
            return ok(map("id", u.uid, "mobile", u.mobile, "token", b.newToken(u)), "绑定成功");
        });
        b.route("/account/register", r -> {
            State s = b.st();
            String mobile = r.s("mobile"), password = r.s("password"), yqm = r.s("yqm_code");
            if (!mobile.matches("1\\d{10}")) return fail("请输入正确的手机号");
            if (password.length() < 6) return fail("密码不能少于6位");
            if (s.userByMobile(mobile) != null) return fail("该手机号已注册");
            State.User inviter = null;
            if (!yqm.isEmpty()) {
                for (State.User u : s.users) if (u.yqm_code.equalsIgnoreCase(yqm)) inviter = u;
                if (inviter == null) return fail("邀请码不存在");
            }
            String err = checkCode(s, mobile, "1", r.s("yzm"));
            if (err != null) return fail(err);
            State.User u = newUser(s, mobile, password);
            if (inviter != null) {
                u.inviter = inviter.uid;
                if (isLeader(inviter)) u.pid = inviter.uid;
            }
            return ok(null, "注册成功");
        });
        b.route("/account/forget_pass", r -> {
            State s = b.st();
            String mobile = r.s("mobile"), password = r.s("password");
            State.User u = s.userByMobile(mobile);
            if (u == null) return fail("该手机号未注册");
            if (password.length() < 6) return fail("密码不能少于6位");
            String err = checkCode(s, mobile, "3", r.s("yzm"));
            if (err != null) return fail(err);
            u.password = password;
            dropTokens(s, u);
            return ok(null, "密码已重置，请登录");
        });
        b.route("/account/check_yzm", r -> {
            String err = checkCode(b.st(), r.s("mobile"), "5", r.s("yzm"));
            return err != null ? fail(err) : ok(null, "验证成功");
        });
        b.route("/account/bang_mobile", r -> {
            State s = b.st();
            State.User u = b.auth(r);
            String mobile = r.s("mobile");
            if (!r.s("last_mobile").isEmpty() && !r.s("last_mobile").equals(u.mobile)) return fail("原手机号不正确");
            if (!mobile.matches("1\\d{10}")) return fail("请输入正确的手机号");
            if (s.userByMobile(mobile) != null) return fail("该手机号已注册");
            String err = checkCode(s, mobile, "2", r.s("yzm"));
            if (err != null) return fail(err);
            u.mobile = mobile;
            dropTokens(s, u);
            return ok(null, "更换成功，请重新登录");
        });
        b.route("/account/edit_pass", r -> {
            State s = b.st();
            State.User u = b.auth(r);
            if (!u.password.equals(r.s("old_pass"))) return fail("原密码错误");
            if (r.s("pass").length() < 6) return fail("密码不能少于6位");
            u.password = r.s("pass");
            dropTokens(s, u);
            return ok(null, "修改成功，请重新登录");
        });
        b.route("/account/apply_team", r -> {
            State s = b.st();
            State.User u = b.auth(r);
            if (u.is_team == 2) return fail("申请正在审核中");
            if (isLeader(u)) return fail("您已是团长");
            State.TeamApply a = new State.TeamApply();
            a.uid = u.uid;
            a.name = r.s("name");
            a.mobile = r.s("mobile");
            a.qq = r.s("qq");
            a.qq_group = r.s("qq_group");
            a.weixin = r.s("weixin");
            a.team_name = r.s("team_name");
            a.id_card = r.s("id_card");
            if (a.name.isEmpty() || a.mobile.isEmpty() || a.team_name.isEmpty()) return fail("请完善申请信息");
            s.teamApplications.add(a);
            u.is_team = 2;
            return ok(null, "提交成功，等待审核");
        });

        // ---- §3.C member ----
        b.route("/member/index", r -> {
            State s = b.st();
            State.User u = b.auth(r);
            int store = 0;
            for (State.Order o : s.orders) if (o.uid == u.uid && o.hoard_status >= 1 && o.hoard_status <= 3) store++;
            Map<String, Object> info = map("uid", u.uid, "nickname", u.nickname, "mobile", u.mobile, "id_code", u.id_code,
                    "head_img", img(u.head_img), "head_icon", u.head_icon, "email", u.email, "garde_title", u.garde_title,
                    "pid", u.pid, "is_team", u.is_team, "balance", money(u.balance), "score", u.score,
                    "gold", String.valueOf(u.gold), "yqm_code", u.yqm_code);
            return ok(map("userinfo", info, "service_weixin", s.service.weixin, "service_qq", s.service.qq,
                    "is_sign", signedOn(s, u, today()) ? 1 : 0, "team_name", u.team_name, "store_num", store,
                    "cancel_user", u.cancel_user));
        });
        b.route("/member/edit_user", r -> {
            State s = b.st();
            State.User u = b.auth(r);
            String icon = r.s("head_icon");
            if (!icon.isEmpty() && !icon.equals(u.head_icon)) {
                State.Upload up = s.uploads.get(Backend.toInt(icon, -1));
                if (up == null) return fail("头像不存在，请重新上传");
                u.head_icon = icon;
                u.head_img = Backend.uploadUrl(up.id);
            }
            u.nickname = r.s("nickname");
            u.email = r.s("email");
            return ok(null, "保存成功");
        });
        b.route("/member/sign_info", r -> {
            State s = b.st();
            State.User u = b.auth(r);
            Calendar c = Calendar.getInstance();
            c.setFirstDayOfWeek(Calendar.MONDAY);
            c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            List<Object> week = new ArrayList<>();
            for (int i = 0; i < 7; i++) {
                String d = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
                week.add(map("day", WEEK[i], "score", scoreOf(s, i), "is_sign", signedOn(s, u, d) ? 1 : 0));
                c.add(Calendar.DAY_OF_MONTH, 1);
            }
            boolean today = signedOn(s, u, today());
            List<Object> tasks = new ArrayList<>();
            for (int i = 0; i < s.signTasks.size(); i++) {
                State.SignTask t = s.signTasks.get(i);
                tasks.add(map("status", i == 0 && today ? 1 : 0, "desc", t.desc, "info", t.info, "title", t.title));
            }
            return ok(map("sign_config", week, "score", String.valueOf(u.score), "follow_sign_day", streak(u),
                    "yqm_code", u.yqm_code, "sign_info", tasks));
        });
        b.route("/member/sign", r -> {
            State s = b.st();
            State.User u = b.auth(r);
            String today = today();
            if (signedOn(s, u, today)) return fail("今日已签到");
            Calendar c = Calendar.getInstance();
            int dow = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7; // Monday 0
            int score = scoreOf(s, dow);
            u.follow_sign_day = yesterday().equals(u.last_sign) ? u.follow_sign_day + 1 : 1;
            u.last_sign = today;
            s.signs.add(u.uid + "|" + today);
            u.score += score;
            ledger(s, "score", u.uid, 1, score, "每日签到");
            return ok(null, "签到成功，积分+" + score);
        });
        b.route("/member/score_info", r -> {
            State s = b.st();
            State.User u = b.auth(r);
            List<Object> rows = new ArrayList<>();
            for (State.Ledger l : rows(s, u, "score", r.s("month")))
                rows.add(map("type", l.type, "pay_price", String.valueOf((int) l.amount), "create_time", time(l.create_time),
                        "type_title", l.type_title));
            return ok(page(rows, r.page(), r.num(10)));
        });
        b.route("/member/balance_info", r -> {
            State s = b.st();
            State.User u = b.auth(r);
            List<Object> rows = new ArrayList<>();
            for (State.Ledger l : rows(s, u, "balance", r.s("month")))
                rows.add(map("type", l.type, "pay_price", money(l.amount), "create_time", time(l.create_time),
                        "type_title", l.type_title));
            return ok(map("balance", money(u.balance), "list", page(rows, r.page(), r.num(10))));
        });
        b.route("/member/gold_info", r -> {
            State s = b.st();
            State.User u = b.auth(r);
            List<Object> rows = new ArrayList<>();
            for (State.Ledger l : rows(s, u, "gold", r.s("month")))
                rows.add(map("type", l.type, "number", String.valueOf((int) l.amount), "create_time", time(l.create_time),
                        "type_title", l.type_title));
            List<Object> grade = new ArrayList<>();
            for (State.Guide g : s.goldRules) grade.add(map("title", g.title, "description", g.description));
            return ok(map("list", page(rows, r.page(), r.num(10)), "is_point", s.bili > 0 ? 1 : 0, "bili", s.bili,
                    "gold", String.valueOf(u.gold), "grade", grade));
        });
        b.route("/member/gold_dh_point", r -> {
            State s = b.st();
            State.User u = b.auth(r);
            int n = r.i("gold_num", 0);
            if (n <= 0) return fail("请输入兑换数量");
            spend(s, u, "gold", n, "兑换积分");
            int points = (int) Math.round(n * s.bili);
            u.score += points;
            ledger(s, "score", u.uid, 1, points, "金币兑换");
            return ok(null, "兑换成功，获得" + points + "积分");
        });
        b.route("/invitation/index", r -> {
            State s = b.st();
            State.User u = b.auth(r);
            List<Object> list = new ArrayList<>();
            int count = 0;
            for (State.User f : s.users)
                if (f.inviter == u.uid) {
                    count++;
                    list.add(map("nickname", f.nickname, "total_pay", money(f.total_pay), "head_img", img(f.head_img),
                            "head_icon", f.head_icon));
                }
            State.Level cur = null, next = null;
            for (State.Level l : s.inviteLevels) {
                if (l.upgrade_num <= count) cur = l;
                else if (next == null) next = l;
            }
            if (cur == null) cur = s.inviteLevels.isEmpty() ? new State.Level() : s.inviteLevels.get(0);
            if (next == null) next = cur;
            return ok(map("invite_list", page(list, r.page(), r.num(10)), "invit_count", count,
                    "next_level_left", Math.max(0, next.upgrade_num - count),
                    "nextlevel", map("upgrade_num", next.upgrade_num, "title", next.title),
                    "curlevel", map("title", cur.title),
                    "user_info", map("yqm_code", u.yqm_code, "nickname", u.nickname, "head_img", img(u.head_img))));
        });
        b.route("/member/browsing_history", r -> {
            State s = b.st();
            State.User u = b.auth(r);
            List<Object> list = new ArrayList<>();
            List<State.Visit> visits = new ArrayList<>();
            for (State.Visit v : s.history) if (v.uid == u.uid) visits.add(v);
            Collections.reverse(visits);
            for (State.Visit v : visits) {
                State.Product p = s.product(v.product_id);
                if (p != null) list.add(ShopApi.item(s, p));
            }
            return ok(page(list, r.page(), r.num(10)));
        });
        b.route("/member/my_collect", r -> {
            State s = b.st();
            State.User u = b.auth(r);
            int type = r.i("collect_type", 3);
            List<Object> list = new ArrayList<>();
            for (State.Fav f : s.favs) {
                if (f.uid != u.uid || f.type != type) continue;
                if (type == 3) {
                    State.Product p = s.product(f.fid);
                    if (p != null) list.add(ShopApi.item(s, p));
                } else if (type == 1) {
                    for (State.Post p : s.posts) if (p.id == f.fid) list.add(CommunityApi.postItem(s, p));
                } else if (type == 2) {
                    for (State.Article a : s.articles) if (a.id == f.fid) list.add(CommunityApi.articleItem(a));
                }
            }
            return ok(list);
        });
        b.route("/member/my_focus", r -> {
            State s = b.st();
            State.User u = b.auth(r);
            String letter = r.s("first_name");
            List<Object> list = new ArrayList<>();
            for (State.Association a : s.associations)
                if (s.isFav(u.uid, 4, a.id) && (letter.isEmpty() || letter.equalsIgnoreCase(a.letter)))
                    list.add(map("id", String.valueOf(a.id), "title", a.title, "follow_num", String.valueOf(a.follow_num),
                            "imgurl", img(a.imgurl)));
            return ok(list);
        });
        b.route("/member/my_publish", r -> {
            State s = b.st();
            State.User u = b.auth(r);
            List<Object> list = new ArrayList<>();
            if (r.s("type").equals("2")) {
                for (int i = s.wishes.size() - 1; i >= 0; i--) {
                    State.Wish w = s.wishes.get(i);
                    if (w.uid == u.uid) list.add(CommunityApi.wishItem(s, w, u));
                }
            } else {
                for (int i = s.posts.size() - 1; i >= 0; i--) {
                    State.Post p = s.posts.get(i);
                    if (p.uid == u.uid)
                        list.add(map("id", String.valueOf(p.id), "title", p.title, "create_time", p.create_time,
                                "view", p.view, "imgurl", p.icon.isEmpty() ? "" : img(p.icon.get(0)),
                                "examine_status", p.examine_status));
                }
            }
            return ok(page(list, r.page(), r.num(15)));
        });
        b.route("/member/fankui_type", r -> {
            State s = b.st();
            b.auth(r);
            List<Object> list = new ArrayList<>();
            for (State.Named n : s.feedbackTypes) list.add(map("id", String.valueOf(n.id), "title", n.title));
            return ok(list);
        });
        b.route("/member/fankui_add", r -> {
            State s = b.st();
            State.User u = b.auth(r);
            if (r.s("content").isEmpty()) return fail("请输入反馈内容");
            if (r.s("type_id").isEmpty()) return fail("请选择反馈类型");
            State.Feedback f = new State.Feedback();
            f.uid = u.uid;
            f.type_id = r.s("type_id");
            f.content = r.s("content");
            f.icon = r.s("icon");
            s.feedback.add(f);
            return ok(null, "提交成功，感谢您的反馈");
        });
        b.route("/member/message", r -> {
            State s = b.st();
            b.auth(r);
            List<Object> list = new ArrayList<>();
            for (State.Message m : s.messages)
                if (String.valueOf(m.type).equals(r.s("type")))
                    list.add(map("title", m.title, "content", m.content, "create_time", m.create_time));
            return ok(list);
        });
        b.route("/member/user_news", r -> {
            State s = b.st();
            b.auth(r);
            State.Message[] latest = new State.Message[5];
            for (State.Message m : s.messages)
                if (m.type >= 1 && m.type <= 5 && (latest[m.type - 1] == null
                        || m.create_time.compareTo(latest[m.type - 1].create_time) >= 0)) latest[m.type - 1] = m;
            List<Object> list = new ArrayList<>();
            for (State.Message m : latest)
                if (m != null) list.add(map("type", m.type, "title", m.title, "content", m.content, "create_time", m.create_time));
            return ok(list);
        });
        b.route("/guide/guide_list", r -> {
            List<Object> list = new ArrayList<>();
            for (State.Guide g : b.st().guides) list.add(map("title", g.title, "content", g.content));
            return ok(list);
        });
        b.route("/coupon/my_coupon", r -> {
            State s = b.st();
            State.User u = b.auth(r);
            boolean postage = r.s("type").equals("1");
            List<Object> list = new ArrayList<>();
            for (State.Coupon c : s.coupons)
                if (c.uid == u.uid && (c.use_type == 1) == postage) list.add(coupon(c));
            return ok(list);
        });

        // ---- §3.D addresses ----
        b.route("/address/address_list", r -> {
            List<Object> out = new ArrayList<>();
            for (State.Region p : b.st().regions) {
                List<Object> cities = new ArrayList<>();
                for (State.Region c : p.son_list) {
                    List<Object> counties = new ArrayList<>();
                    for (State.Region d : c.son_list) counties.add(map("id", d.id, "title", d.title, "son_list", new ArrayList<>()));
                    cities.add(map("id", c.id, "title", c.title, "son_list", counties));
                }
                out.add(map("id", p.id, "title", p.title, "son_list", cities));
            }
            return ok(out);
        });
        b.route("/address/zone_list", r -> {
            List<Object> out = new ArrayList<>();
            for (State.Region p : b.st().regions) out.add(map("id", p.id, "title", p.title));
            return ok(out);
        });
        b.route("/address/add_address", r -> {
            State s = b.st();
            State.User u = b.auth(r);
            if (r.s("username").isEmpty()) return fail("请输入收货人");
            if (!r.s("mobile").matches("1\\d{10}")) return fail("请输入正确的手机号");
            if (r.s("address").isEmpty()) return fail("请输入详细地址");
            State.Region prov = null, city = null, county = null;
            for (State.Region p : s.regions) if (p.id.equals(r.s("province_id"))) prov = p;
            if (prov != null) for (State.Region c : prov.son_list) if (c.id.equals(r.s("city_id"))) city = c;
            if (city != null) for (State.Region d : city.son_list) if (d.id.equals(r.s("county_id"))) county = d;
            if (prov == null || city == null || (county == null && !city.son_list.isEmpty())) return fail("请选择所在地区");
            State.Address a;
            if (r.has("id")) {
                a = s.address(r.i("id"));
                if (a == null || a.uid != u.uid) return fail("地址不存在");
            } else {
                a = new State.Address();
                a.id = s.newId();
                a.uid = u.uid;
                s.addresses.add(a);
            }
            a.username = r.s("username");
            a.mobile = r.s("mobile");
            a.address = r.s("address");
            a.province_id = prov.id;
            a.province = prov.title;
            a.city_id = city.id;
            a.city = city.title;
            a.county_id = county == null ? "0" : county.id;
            a.county = county == null ? "" : county.title;
            a.send_price = prov.postage;
            boolean first = true;
            for (State.Address o : s.addresses) if (o.uid == u.uid && o != a) first = false;
            a.is_default = r.s("is_default").equals("1") || first ? 1 : 0;
            if (a.is_default == 1)
                for (State.Address o : s.addresses) if (o.uid == u.uid && o != a) o.is_default = 0;
            return ok(null, "保存成功");
        });
        b.route("/address/lists", r -> {
            State s = b.st();
            State.User u = b.auth(r);
            List<Object> out = new ArrayList<>();
            for (State.Address a : s.addresses) if (a.uid == u.uid && a.is_default == 1) out.add(address(a));
            for (State.Address a : s.addresses) if (a.uid == u.uid && a.is_default != 1) out.add(address(a));
            return ok(out);
        });
        b.route("/address/delete_address", r -> {
            State s = b.st();
            State.User u = b.auth(r);
            State.Address a = s.address(r.i("address_id"));
            if (a == null || a.uid != u.uid) return fail("地址不存在");
            s.addresses.remove(a);
            return ok(null, "删除成功");
        });
    }

    // ---- helpers ----

    /** null when the code for (mobile, type) matches and is still valid (it is then used up) */
    static String checkCode(State s, String mobile, String type, String yzm) {
        if (yzm.isEmpty()) return "请输入验证码";
        State.SmsCode c = s.codes.get(mobile + "|" + type);
        if (c == null || !c.code.equals(yzm)) return "验证码错误";
        if (Backend.nowMillis() > c.expires) return "验证码已过期，请重新获取";
        s.codes.remove(mobile + "|" + type);
        return null;
    }

    static State.User newUser(State s, String mobile, String password) {
        State.User u = new State.User();
        u.uid = s.newId();
        u.mobile = mobile;
        u.password = password;
        u.id_code = String.valueOf(100000 + u.uid);
        String abc = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) sb.append(abc.charAt(RND.nextInt(abc.length())));
            boolean used = false;
            for (State.User o : s.users) if (o.yqm_code.equals(sb.toString())) used = true;
            if (!used) {
                u.yqm_code = sb.toString();
                break;
            }
        }
        s.users.add(u);
        return u;
    }

    static boolean isLeader(State.User u) {
        return u.is_team != 0 && u.is_team != 2 && u.is_team != 3;
    }

    static void dropTokens(State s, State.User u) {
        s.tokens.values().removeIf(uid -> uid == u.uid);
    }

    static void ledger(State s, String kind, int uid, int type, double amount, String title) {
        State.Ledger l = new State.Ledger();
        l.kind = kind;
        l.uid = uid;
        l.type = type;
        l.amount = amount;
        l.type_title = title;
        l.create_time = now();
        s.ledgers.add(l);
    }

    /** takes an amount of one holding (balance / score / gold) with its spending row, or refuses when too little is held */
    static void spend(State s, State.User u, String kind, double amount, String title) {
        boolean balance = kind.equals("balance"), score = kind.equals("score");
        if ((balance ? u.balance : score ? u.score : u.gold) < amount)
            throw new Backend.Refused(400, balance ? "余额不足" : score ? "积分不足" : "金币不足");
        if (balance) u.balance -= amount;
        else if (score) u.score -= (int) amount;
        else u.gold -= (int) amount;
        ledger(s, kind, u.uid, 2, amount, title);
    }

    /** the user's rows of one ledger, newest first, optionally of one month "yyyy-MM" */
    static List<State.Ledger> rows(State s, State.User u, String kind, String month) {
        List<State.Ledger> out = new ArrayList<>();
        for (State.Ledger l : s.ledgers)
            if (l.uid == u.uid && l.kind.equals(kind) && (month.isEmpty() || Backend.date(l.create_time, "yyyy-MM").equals(month)))
                out.add(l);
        Collections.reverse(out);
        return out;
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(Backend.nowMillis()));
    }

    static String yesterday() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(Backend.nowMillis() - 86400000L));
    }

    static boolean signedOn(State s, State.User u, String day) {
        return s.signs.contains(u.uid + "|" + day);
    }

    static int streak(State.User u) {
        return u.last_sign.equals(today()) || u.last_sign.equals(yesterday()) ? u.follow_sign_day : 0;
    }

    private static int scoreOf(State s, int mondayBased) {
        for (State.SignDay d : s.signConfig) if (d.day.equals(WEEK[mondayBased])) return d.score;
        return 0;
    }

    static Map<String, Object> coupon(State.Coupon c) {
        return map("id", c.id, "type", c.type, "val", c.val, "manzu", c.manzu, "use_time", c.use_time, "is_use", c.is_use,
                "use_type", c.use_type, "title", c.title);
    }

    static Map<String, Object> address(State.Address a) {
        return map("id", String.valueOf(a.id), "username", a.username, "mobile", a.mobile, "address", a.address,
                "xx_address", a.province + a.city + a.county + a.address, "province", a.province, "city", a.city,
                "county", a.county, "province_id", a.province_id, "city_id", a.city_id, "county_id", a.county_id,
                "is_default", a.is_default, "send_price", money(a.send_price));
    }
}
