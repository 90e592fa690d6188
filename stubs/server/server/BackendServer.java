/*
 * A stand-in of the app's HTTP backend, for tests and local runs.
 * It is not part of the app. It keeps its state in memory, seeded from data.json beside it, and
 * answers POST /api/{namespace}/{method}.php with {"resultCode","msg","data"}; GET serves the
 * image paths it hands out (uploads, or a plain placeholder PNG) and a small page for the rest.
 * SMS codes are not sent: they are printed to stdout and readable through lastCode(phone).
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;

public class BackendServer {
    private static final String[] USER_KEYS = {"phone", "username", "userface", "integral", "money", "idcard1", "idcard2", "account", "bankname", "accountname", "accountcheck"};
    private static final String[] GOODS_KEYS = {"id", "name", "cost", "unit", "count", "salecount", "instro", "typeid", "createtime"};

    private final NanoHTTPD http;
    private final JSONObject db;
    private final Map<Long, JSONObject> goods = new LinkedHashMap<>();
    private final Map<String, String> marketNames = new HashMap<>();
    private final Map<String, JSONObject> users = new HashMap<>();
    private final Map<String, List<JSONObject>> addresses = new HashMap<>(), coupons = new HashMap<>(), orders = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>(), lastCodes = new HashMap<>();
    private final Set<String> marks = new HashSet<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final List<String> logs = new ArrayList<>();
    private final Random random = new Random();
    private long seq = 1000;
    private int pageSize = 5;

    private BackendServer(int port) {
        db = JSON.parseObject(new Scanner(BackendServer.class.getResourceAsStream("data.json"), "UTF-8").useDelimiter("\\A").next());
        for (Object o : db.getJSONArray("goods"))
            goods.put(((JSONObject) o).getLong("id"), (JSONObject) o);
        for (Object p : db.getJSONArray("areas"))
            for (Object c : ((JSONObject) p).getJSONArray("data"))
                for (Object m : ((JSONObject) c).getJSONArray("data"))
                    marketNames.put(((JSONObject) m).getString("id"), ((JSONObject) m).getString("name"));
        long now = now();
        for (Object o : db.getJSONArray("coupons")) {
            JSONObject c = (JSONObject) o;
            c.put("creattime", now - 86400);
            c.put("endtime", now + 86400L * c.getIntValue("days"));
            c.remove("days");
        }
        for (Object o : db.getJSONArray("users")) {
            JSONObject u = (JSONObject) o;
            u.put("password", h10(u.getString("pwd")));
            for (Object a : u.getJSONArray("addr"))
                addAddress(u.getString("phone"), ((JSONArray) a).getString(0), ((JSONArray) a).getString(1), ((JSONArray) a).getString(2));
            u.put("accountcheck", 0);
            users.put(u.getString("phone"), u);
        }
        http = new NanoHTTPD("127.0.0.1", port) {
            @Override
            public Response serve(IHTTPSession session) {
                return BackendServer.this.serve(session);
            }
        };
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static BackendServer start(int port) {
        BackendServer s = new BackendServer(port);
        try {
            s.http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return s;
    }

    public int getPort() {
        return http.getListeningPort();
    }

    public void stop() {
        http.stop();
    }

    /** The last SMS code generated for this phone (registration, password reset or balance pay). */
    public synchronized String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    /** Sets a value of a user as the back office would: balance, points, the bank account's audit. */
    public synchronized void setUserValue(String phone, String key, Object value) {
        users.get(phone).put(key, value);
    }

    /** The texts received by comm/logwrite. */
    public synchronized List<String> getLogs() {
        return new ArrayList<>(logs);
    }

    /** Sets the current app version that buyer/get action=androidVersion compares with. */
    public synchronized void setVersion(int code, String msg, String url) {
        db.put("version", new JSONObject().fluentPut("versionCode", code).fluentPut("message", msg).fluentPut("url", url));
    }

    /** Sets how many items a page of the paged lists holds (5 at start). */
    public synchronized void setPageSize(int size) {
        pageSize = size;
    }

    public static void main(String[] args) throws Exception {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Backend stand-in at " + s.base() + "/api/  (Ctrl-C to stop)");
        Thread.currentThread().join();
    }

    private synchronized Response serve(IHTTPSession s) {
        String uri = s.getUri();
        if (s.getMethod() != NanoHTTPD.Method.POST)
            return file(uri);
        Map<String, String> files = new HashMap<>();
        String type = s.getHeaders().get("content-type");
        if (type != null && !type.contains("charset"))
            s.getHeaders().put("content-type", type + "; charset=UTF-8");
        JSONObject r;
        try {
            s.parseBody(files);
            r = handle(uri.replaceFirst("^/api/", "").replaceFirst("\\.php$", ""), s.getParms(), files);
        } catch (Exception e) {
            e.printStackTrace();
            r = err("服务器错误:" + e);
        }
        return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "application/json; charset=UTF-8", r.toJSONString());
    }

    private Response file(String uri) {
        byte[] b = uploads.get(uri);
        if (b == null && uri.matches(".*\\.(png|jpg|jpeg)$")) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int c = Color.HSBtoRGB((uri.hashCode() & 255) / 255f, 0.4f, 0.9f);
            for (int x = 0; x < 64; x++)
                for (int y = 0; y < 64; y++)
                    img.setRGB(x, y, c);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            b = out.toByteArray();
        }
        if (b == null)
            return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "text/html; charset=UTF-8", "<html><body><p>" + uri + "</p></body></html>");
        return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, uri.endsWith(".png") ? "image/png" : "image/jpeg", new ByteArrayInputStream(b), b.length);
    }

    private JSONObject handle(String path, Map<String, String> p, Map<String, String> files) throws IOException {
        String a = String.valueOf(p.get("action")), phone = p.get("phone");
        JSONObject u = phone == null ? null : users.get(phone);
        switch (path) {
            case "supplier/getgoodscate":
                return ok(db.get("cates"));
            case "supplier/getarea":
                return ok(db.get("areas"));
            case "comm/logwrite":
                logs.add(p.get("data"));
                return ok(null);
            case "buyer/get":
                return get(a, p, u);
            case "buyer/goodslist":
                return goodsList(p);
            case "buyer/home":
                return home(a, p, u);
            case "buyer/login":
                if (u == null)
                    return err("用户不存在");
                if (isEmpty(p.get("password")))
                    return err("密码不能为空");
                return p.get("password").equals(u.getString("password")) ? ok(pick(u, USER_KEYS)) : err("密码错误");
            case "buyer/sendverify":
                if (phone == null || !phone.matches("1\\d{10}"))
                    return err("手机号格式不正确");
                return u != null ? err("用户已存在") : send("reg:" + phone, phone);
            case "buyer/checkverify":
                return verify("reg:" + phone, p.get("verify"));
            case "buyer/reg":
                return register(p, files, phone);
            case "buyer/weixinpay":
                return weixinpay(p.get("orders"));
        }
        if (path.equals("buyer/password")) {
            if (a.equals("checkverify"))
                return verify("pwd:" + phone, p.get("verify"));
            if (u == null)
                return err("用户不存在");
            if (a.equals("findpwdsend"))
                return send("pwd:" + phone, phone);
            if (!a.equals("setpassword"))
                return err("未知操作:" + a);
            if (isEmpty(p.get("password")))
                return err("密码不能为空");
            if (!marks.remove("pwd:" + phone))
                return err("请先验证手机号");
            u.put("password", p.get("password"));
            return ok(null);
        }
        if (u == null)
            return err(phone == null ? "请先登录" : "用户不存在");
        switch (path) {
            case "buyer/userinfo":
                return userinfo(a, p, files, u);
            case "buyer/address":
                return address(a, p, phone);
            case "buyer/orders":
                return orders(a, p, u);
            case "buyer/pay":
                return pay(a, p, u);
        }
        return err("未知接口:" + path);
    }

    private JSONObject get(String a, Map<String, String> p, JSONObject u) {
        switch (a) {
            case "androidVersion": {
                JSONObject v = db.getJSONObject("version");
                if (num(p.get("version")) >= v.getIntValue("versionCode"))
                    return err("已是最新版本");
                return reply(0, v.getString("message"), abs(v.getString("url")));
            }
            case "market":
                return market(String.valueOf(p.get("address")));
            case "shoppingcar": {
                List<JSONObject> l = new ArrayList<>();
                for (String id : ids(p.get("goods"))) {
                    JSONObject g = goods.get((long) num(id));
                    if (g != null)
                        l.add(goodsOut(g).fluentPut("count", g.getIntValue("off") == 1 ? 0 : g.getIntValue("count")));
                }
                return ok(l);
            }
            case "juan": {
                if (u == null)
                    return err("请先登录");
                String t = p.get("gettype");
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject c : list(coupons, u.getString("phone")))
                    if (t == null || t.contains(c.getString("type")))
                        l.add(c);
                return ok(l);
            }
            case "pslist":
                return ok(db.get("pslist"));
            case "receivetime":
                return ok(db.get("times"));
            case "ps": {
                JSONArray fees = new JSONArray();
                for (Object o : JSON.parseArray(p.get("data")))
                    fees.add(freight(db.getJSONArray("pslist").getJSONObject(0), subtotal(((JSONObject) o).getJSONArray("goods"))));
                return ok(new JSONObject().fluentPut("data", fees));
            }
        }
        return err("未知操作:" + a);
    }

    /** Markets of the city in "province,city" (a municipality's district gives its city); else an open city. */
    private JSONObject market(String address) {
        String[] pc = address.split(",", 2);
        JSONObject hit = null, inProvince = null, first = null;
        for (Object p : db.getJSONArray("areas"))
            for (Object c : ((JSONObject) p).getJSONArray("data")) {
                JSONObject city = (JSONObject) c;
                first = first == null ? city : first;
                if (pc.length > 1 && city.getString("name").equals(pc[1]))
                    hit = city;
                if (inProvince == null && ((JSONObject) p).getString("name").equals(pc[0]))
                    inProvince = city;
            }
        JSONObject r = hit != null ? hit : inProvince != null ? inProvince : first;
        return reply(0, hit != null || r.getString("name").equals(pc[0]) ? "" : "当前城市未开通，已为您切换到" + r.getString("name"), r);
    }

    private JSONObject goodsList(Map<String, String> p) {
        String key = p.get("goodsname");
        long cate = (long) num(p.get("cateid"));
        List<String> markets = ids(p.get("addressid"));
        markets.remove("0");
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject g : goods.values())
            if (g.getIntValue("off") == 0 && (key == null || g.getString("name").contains(key))
                    && (cate == 0 || cate == g.getLongValue("typeid")) && (markets.isEmpty() || markets.contains(g.getString("market"))))
                l.add(g);
        int sort = (int) num(p.get("sort"));
        final String by = new String[]{"id", "cost", "salecount", "createtime"}[sort < 0 || sort > 3 ? 0 : sort];
        final int dir = sort == 2 || sort == 3 ? -1 : 1;
        Collections.sort(l, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject x, JSONObject y) {
                return dir * Double.compare(x.getDoubleValue(by), y.getDoubleValue(by));
            }
        });
        return ok(page(out(l), p.get("page")));
    }

    private JSONObject home(String a, Map<String, String> p, JSONObject u) {
        switch (a) {
            case "carousel": {
                List<JSONObject> l = new ArrayList<>();
                for (Object o : db.getJSONArray("carousel"))
                    l.add(copy((JSONObject) o).fluentPut("playlink", abs(((JSONObject) o).getString("playlink"))));
                return ok(l);
            }
            case "share": {
                JSONObject s = db.getJSONObject("shares").getJSONObject(String.valueOf(p.get("id")));
                if (s == null)
                    return err("没有可分享的内容");
                return ok(copy(s).fluentPut("link", abs(s.getString("link"))).fluentPut("img", abs(s.getString("img"))));
            }
            case "sales":
                return ok(page(out(goodsOf(db.getJSONArray("sales"))), p.get("page")));
            case "yhcate": {
                List<JSONObject> l = new ArrayList<>();
                for (Object o : db.getJSONArray("yhcate"))
                    l.add(pick((JSONObject) o, "id", "name", "img"));
                return ok(l);
            }
            case "yhlist": {
                JSONObject c = findId(db.getJSONArray("yhcate"), num(p.get("cateid")));
                return c == null ? err("栏目不存在") : ok(page(out(goodsOf(c.getJSONArray("goods"))), p.get("page")));
            }
        }
        if (u == null)
            return err("请先登录");
        String phone = u.getString("phone");
        switch (a) {
            case "mylist":
                return ok(page(out(goodsOf(u.getJSONArray("bought"))), p.get("page")));
            case "juanlist": {
                List<JSONObject> l = new ArrayList<>();
                for (Object o : db.getJSONArray("coupons"))
                    if (!marks.contains("take:" + phone + ":" + ((JSONObject) o).getLong("id")))
                        l.add((JSONObject) o);
                return ok(l);
            }
            case "takejuan": {
                JSONObject c = findId(db.getJSONArray("coupons"), num(p.get("id")));
                if (c == null)
                    return err("优惠券不存在");
                if (!marks.add("take:" + phone + ":" + c.getLong("id")))
                    return err("您已领取过该优惠券");
                list(coupons, phone).add(copy(c).fluentPut("id", ++seq).fluentPut("status", 1));
                return ok(null);
            }
        }
        return err("未知操作:" + a);
    }

    private JSONObject register(Map<String, String> p, Map<String, String> files, String phone) throws IOException {
        if (users.containsKey(phone))
            return err("用户已存在");
        if (!marks.contains("reg:" + phone))
            return err("请先验证手机号");
        if (isEmpty(p.get("password")))
            return err("密码不能为空");
        marks.remove("reg:" + phone);
        JSONObject u = new JSONObject().fluentPut("phone", phone).fluentPut("username", p.get("username")).fluentPut("password", p.get("password"))
                .fluentPut("integral", "0").fluentPut("money", 0.0).fluentPut("userface", "").fluentPut("account", "").fluentPut("accountcheck", 0)
                .fluentPut("idcard1", store(files, "userlicence1", "licence", phone)).fluentPut("idcard2", store(files, "userlicence2", "licence", phone));
        users.put(phone, u);
        if (!isEmpty(p.get("consignee")))
            addAddress(phone, p.get("consignee"), p.get("consignphone"), p.get("consignaddress"));
        return ok(null);
    }

    private JSONObject userinfo(String a, Map<String, String> p, Map<String, String> files, JSONObject u) throws IOException {
        switch (a) {
            case "getinfo":
                return ok(pick(u, USER_KEYS));
            case "change": {
                String face = store(files, "userface", "face", u.getString("phone"));
                if (face != null) {
                    u.put("userface", face);
                    return ok(face);
                }
                if (p.get("oldpassword") == null)
                    return err("没有要修改的内容");
                if (!p.get("oldpassword").equals(u.getString("password")))
                    return err("原密码错误");
                if (isEmpty(p.get("newpassword")))
                    return err("新密码不能为空");
                u.put("password", p.get("newpassword"));
                return ok("");
            }
            case "setaccount":
                if (p.get("account") == null || !p.get("account").matches("\\d{16}|\\d{19}"))
                    return err("银行卡号应为16或19位数字");
                u.fluentPut("account", p.get("account")).fluentPut("bankname", p.get("bankname"))
                        .fluentPut("accountname", p.get("accountname")).put("accountcheck", 0);
                return ok(null);
            case "depositsubmit": {
                double cost = num(p.get("cost"));
                if (isEmpty(u.getString("account")))
                    return err("请先绑定提现账户");
                if (cost <= 0 || cost > u.getDoubleValue("money"))
                    return err("余额不足");
                u.put("money", r2(u.getDoubleValue("money") - cost));
                return ok(null);
            }
        }
        return err("未知操作:" + a);
    }

    private JSONObject address(String a, Map<String, String> p, String phone) {
        List<JSONObject> l = list(addresses, phone);
        if (a.equals("allAddress")) {
            List<JSONObject> r = new ArrayList<>();
            for (JSONObject o : l)
                r.add(o.getIntValue("isdefault") == 1 ? 0 : r.size(), o);
            return ok(r);
        }
        if (a.equals("add")) {
            addAddress(phone, p.get("name"), p.get("telphone"), p.get("address"));
            return ok(null);
        }
        JSONObject o = findId(l, num(p.get("id")));
        if (o == null)
            return err("地址不存在");
        switch (a) {
            case "update":
                o.fluentPut("username", p.get("name")).fluentPut("phone", p.get("telphone")).put("address", p.get("address"));
                return ok(null);
            case "default":
                for (JSONObject x : l)
                    x.put("isdefault", x == o ? 1 : 0);
                return ok(new JSONArray());
            case "delete":
                l.remove(o);
                if (o.getIntValue("isdefault") == 1 && !l.isEmpty())
                    l.get(0).put("isdefault", 1);
                return ok(new JSONArray());
        }
        return err("未知操作:" + a);
    }

    private void addAddress(String phone, String name, String tel, String address) {
        List<JSONObject> l = list(addresses, phone);
        l.add(new JSONObject().fluentPut("id", ++seq).fluentPut("username", name).fluentPut("phone", tel)
                .fluentPut("address", address).fluentPut("isdefault", l.isEmpty() ? 1 : 0));
    }

    private JSONObject orders(String a, Map<String, String> p, JSONObject u) {
        String phone = u.getString("phone");
        List<JSONObject> l = userOrders(phone);
        int status = Arrays.asList("all", "waitpay", "waittake", "waitcomment", "finish").indexOf(a);
        if (status >= 0) {
            List<JSONObject> r = new ArrayList<>();
            for (JSONObject o : l)
                if (status == 0 || o.getIntValue("status") == status)
                    r.add(0, o);
            return ok(page(r, p.get("page")));
        }
        if (a.equals("submitorders"))
            return submit(u, JSON.parseObject(p.get("data")));
        if (a.equals("checkorders"))
            return payable(l, p.get("orders")) == null ? err("订单已失效") : ok(null);
        JSONObject d = a.equals("submitcomment") ? JSON.parseObject(p.get("data")) : null;
        JSONObject o = order(l, d != null ? d.getString("dno") : p.get("ordersno"));
        if (o == null)
            return err("订单不存在");
        if (a.equals("details"))
            return ok(o);
        String from = a.equals("cancel") ? "1" : a.equals("delete") ? "034" : a.equals("confirmtakegoods") ? "2" : a.equals("submitcomment") ? "3" : null;
        if (from == null)
            return err("未知操作:" + a);
        if (!from.contains(o.getString("status")))
            return err("订单当前状态不能进行此操作");
        if (a.equals("cancel"))
            cancel(phone, o);
        else if (a.equals("delete"))
            l.remove(o);
        else if (a.equals("confirmtakegoods"))
            o.put("status", 3);
        else {
            for (Object c : d.getJSONArray("comment")) {
                JSONObject line = findId(o.getJSONArray("goods"), ((JSONObject) c).getLongValue("id"));
                if (line != null)
                    line.fluentPut("point", ((JSONObject) c).getIntValue("point")).put("content", ((JSONObject) c).getString("content"));
            }
            o.put("status", 4);
        }
        return ok(null);
    }

    /** One order per market; amounts from the goods prices, the freight rule and the coupons. */
    private JSONObject submit(JSONObject u, JSONObject d) {
        String phone = u.getString("phone");
        JSONObject address = findId(list(addresses, phone), d.getLongValue("consigne"));
        JSONObject ps = findId(db.getJSONArray("pslist"), d.getLongValue("pstype"));
        JSONArray items = d.getJSONArray("goods");
        if (address == null)
            return err("请选择收货地址");
        if (ps == null)
            return err("请选择配送方式");
        if (items == null || items.isEmpty())
            return err("请选择商品");
        Map<String, JSONArray> groups = new LinkedHashMap<>();
        for (Object x : items) {
            JSONObject it = (JSONObject) x;
            JSONObject g = goods.get(it.getLongValue("id"));
            int n = it.getIntValue("num");
            if (g == null)
                return reply(2, "商品不存在", it.getLongValue("id"));
            if (g.getIntValue("off") == 1)
                return reply(3, g.getString("name") + "已下架", g.getLong("id"));
            if (n <= 0 || g.getIntValue("count") < n)
                return reply(4, g.getString("name") + "库存不足", g.getLong("id"));
            String m = marketNames.get(g.getString("market"));
            if (!groups.containsKey(m))
                groups.put(m, new JSONArray());
            groups.get(m).add(goodsOut(g).fluentPut("num", n).fluentPut("comment", it.getString("comment")));
        }
        double sum = subtotal(items), freight = 0;
        for (JSONArray lines : groups.values())
            freight += freight(ps, subtotal(lines));
        JSONObject goodsCoupon = null, psCoupon = null;
        long now = now();
        for (Object id : d.getJSONArray("juan") == null ? new JSONArray() : d.getJSONArray("juan")) {
            JSONObject c = findId(list(coupons, phone), num(String.valueOf(id)));
            if (c == null || c.getIntValue("status") != 1 || c.getLongValue("creattime") > now || c.getLongValue("endtime") <= now
                    || sum < (int) c.getDoubleValue("limitcost"))
                return err("优惠券不可用");
            if (c.getIntValue("type") == 3)
                psCoupon = c;
            else
                goodsCoupon = c;
        }
        double pay = sum - (goodsCoupon == null ? 0 : (int) goodsCoupon.getDoubleValue("cost"))
                + Math.max(0, freight - (psCoupon == null ? 0 : (int) psCoupon.getDoubleValue("cost")));
        double cut = sum + freight - pay;
        JSONArray dnos = new JSONArray();
        for (Map.Entry<String, JSONArray> e : groups.entrySet()) {
            double price = subtotal(e.getValue()), fee = freight(ps, price), all = price + fee, off = Math.min(cut, all);
            cut -= off;
            JSONObject o = new JSONObject().fluentPut("id", ++seq).fluentPut("dno", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + seq)
                    .fluentPut("status", 1).fluentPut("market", e.getKey()).fluentPut("price", r2(price)).fluentPut("ps", r2(fee))
                    .fluentPut("fee", r2(all - off)).fluentPut("time", now).fluentPut("pstype", ps.getString("name")).fluentPut("paytype", "")
                    .fluentPut("consigne", new JSONObject().fluentPut("name", address.getString("username"))
                            .fluentPut("phone", address.getString("phone")).fluentPut("address", address.getString("address")))
                    .fluentPut("goods", e.getValue());
            if (dnos.isEmpty())
                o.fluentPut("ordersjuan", goodsCoupon == null ? null : goodsCoupon.getLong("id")).put("psjuan", psCoupon == null ? null : psCoupon.getLong("id"));
            restock(e.getValue(), -1);
            userOrders(phone).add(o);
            dnos.add(o.getString("dno"));
        }
        for (JSONObject c : new JSONObject[]{goodsCoupon, psCoupon})
            if (c != null)
                c.put("status", 2);
        JSONObject first = goods.get(items.getJSONObject(0).getLongValue("id"));
        String name = first.getString("name");
        return ok(new JSONObject().fluentPut("ordersno", dnos).fluentPut("paycost", r2(pay)).fluentPut("goods", new JSONObject()
                .fluentPut("name", items.size() > 1 ? name + "等" + items.size() + "件商品" : name)
                .fluentPut("instruction", first.getString("instro"))));
    }

    private JSONObject pay(String a, Map<String, String> p, JSONObject u) {
        String phone = u.getString("phone"), key = "pay:" + phone + ":" + String.join("-", ids(p.get("ordersno")));
        if (a.equals("pay")) {
            JSONObject e = verify(key, p.get("verify"));
            if (e.getIntValue("resultCode") != 0)
                return e;
        } else if (!a.equals("gopay"))
            return err("未知操作:" + a);
        List<JSONObject> l = payable(userOrders(phone), p.get("ordersno"));
        if (l == null)
            return err("订单不存在或已失效");
        double total = 0;
        for (JSONObject o : l)
            total += o.getDoubleValue("fee");
        if (u.getDoubleValue("money") < total)
            return err("余额不足");
        if (a.equals("gopay"))
            return send(key, phone);
        u.put("money", r2(u.getDoubleValue("money") - total));
        JSONArray bought = u.getJSONArray("bought");
        if (bought == null)
            u.put("bought", bought = new JSONArray());
        for (JSONObject o : l) {
            o.fluentPut("status", 2).put("paytype", "余额");
            for (Object x : o.getJSONArray("goods")) {
                JSONObject g = goods.get(((JSONObject) x).getLong("id"));
                g.put("salecount", g.getIntValue("salecount") + ((JSONObject) x).getIntValue("num"));
                if (!bought.contains(g.getLong("id")))
                    bought.add(g.getLong("id"));
            }
        }
        return ok(null);
    }

    /** WeChat pay parameters for the unpaid orders, signed as MD5 over the sorted params and a key. */
    private JSONObject weixinpay(String dnos) {
        List<String> ids = ids(dnos);
        double total = 0;
        int found = 0;
        for (String phone : orders.keySet())
            for (JSONObject o : userOrders(phone))
                if (ids.contains(o.getString("dno")) && o.getIntValue("status") == 1) {
                    total += o.getDoubleValue("fee");
                    found++;
                }
        if (ids.isEmpty() || found != ids.size())
            return err("订单不存在或已支付");
        JSONObject w = db.getJSONObject("wxpay");
        // A real WeChat prepayid comes from WeChat's unified-order service; here it is made up
        // from an MD5 of the order numbers and the total, so WeChat itself has no record of it.
        JSONObject d = new JSONObject(new TreeMap<String, Object>()).fluentPut("appid", w.getString("appid"))
                .fluentPut("partnerid", w.getString("partnerid")).fluentPut("prepayid", "wx" + md5(dnos + ":" + r2(total)).substring(0, 28))
                .fluentPut("noncestr", md5(String.valueOf(random.nextLong())).substring(0, 16)).fluentPut("package", "Sign=WXPay")
                .fluentPut("timestamp", String.valueOf(now()));
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : d.entrySet())
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        return ok(d.fluentPut("sign", md5(sb.append("key=").append(w.getString("key")).toString()).toUpperCase()));
    }

    /** The user's orders; unpaid ones older than 30 minutes expire (status 0). */
    private List<JSONObject> userOrders(String phone) {
        List<JSONObject> l = list(orders, phone);
        for (JSONObject o : l)
            if (o.getIntValue("status") == 1 && now() - o.getLongValue("time") > 1800)
                cancel(phone, o);
        return l;
    }

    /** Sets status 0 and gives back the stock and the coupons. */
    private void cancel(String phone, JSONObject o) {
        o.put("status", 0);
        restock(o.getJSONArray("goods"), 1);
        for (String k : new String[]{"ordersjuan", "psjuan"}) {
            JSONObject c = findId(list(coupons, phone), o.getLongValue(k));
            if (c != null)
                c.put("status", 1);
        }
    }

    /** Adds (sign 1) or takes (sign -1) the ordered numbers of the lines to or from the stock. */
    private void restock(JSONArray lines, int sign) {
        for (Object x : lines) {
            JSONObject g = goods.get(((JSONObject) x).getLong("id"));
            g.put("count", g.getIntValue("count") + sign * ((JSONObject) x).getIntValue("num"));
        }
    }

    /** The orders named in a '-'-joined list, or null unless all are the user's and unpaid. */
    private List<JSONObject> payable(List<JSONObject> l, String dnos) {
        List<JSONObject> r = new ArrayList<>();
        for (String dno : ids(dnos)) {
            JSONObject o = order(l, dno);
            if (o == null || o.getIntValue("status") != 1)
                return null;
            r.add(o);
        }
        return r.isEmpty() ? null : r;
    }

    private JSONObject order(List<JSONObject> l, String dno) {
        for (JSONObject o : l)
            if (o.getString("dno").equals(dno))
                return o;
        return null;
    }

    private JSONObject send(String key, String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(key, code);
        lastCodes.put(phone, code);
        System.out.println("[sms] " + phone + " " + key.substring(0, key.indexOf(':')) + " code: " + code);
        return ok(null);
    }

    /** Checks a code sent for key; on success it is used up and the key is marked verified. */
    private JSONObject verify(String key, String code) {
        if (!codes.containsKey(key))
            return err("请先获取验证码");
        if (!codes.get(key).equals(code))
            return err("验证码错误");
        codes.remove(key);
        marks.add(key);
        return ok(null);
    }

    private String store(Map<String, String> files, String name, String dir, String phone) throws IOException {
        // NanoHTTPD appends a running number to the name of every file part after the first
        String file = files.get(name);
        for (Map.Entry<String, String> e : files.entrySet())
            if (file == null && e.getKey().matches(Pattern.quote(name) + "\\d+"))
                file = e.getValue();
        if (file == null)
            return null;
        String path = "/uploads/" + dir + "/" + phone + "_" + (++seq) + (dir.equals("face") ? ".png" : ".jpg");
        uploads.put(path, Files.readAllBytes(Paths.get(file)));
        return path;
    }

    private double freight(JSONObject ps, double subtotal) {
        return subtotal >= db.getDoubleValue("freefrom") ? 0 : ps.getDoubleValue("fee");
    }

    private double subtotal(JSONArray lines) {
        double s = 0;
        for (Object x : lines) {
            JSONObject g = goods.get(((JSONObject) x).getLongValue("id"));
            s += g == null ? 0 : g.getDoubleValue("cost") * ((JSONObject) x).getIntValue("num");
        }
        return s;
    }

    private List<JSONObject> goodsOf(JSONArray ids) {
        List<JSONObject> l = new ArrayList<>();
        for (Object id : ids == null ? new JSONArray() : ids) {
            JSONObject g = goods.get(((Number) id).longValue());
            if (g != null && g.getIntValue("off") == 0)
                l.add(g);
        }
        return l;
    }

    private List<JSONObject> out(List<JSONObject> l) {
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject g : l)
            r.add(goodsOut(g));
        return r;
    }

    private JSONObject goodsOut(JSONObject g) {
        return pick(g, GOODS_KEYS).fluentPut("img", "/uploads/goods/" + g.getLong("id") + ".png")
                .fluentPut("address", marketNames.get(g.getString("market")) + "-" + g.getString("shop"));
    }

    private JSONObject page(List<JSONObject> l, String page) {
        int p = Math.max(1, (int) num(page));
        return new JSONObject().fluentPut("pagecount", (l.size() + pageSize - 1) / pageSize)
                .fluentPut("data", l.subList(Math.min(l.size(), (p - 1) * pageSize), Math.min(l.size(), p * pageSize)));
    }

    private static <T> List<T> list(Map<String, List<T>> m, String phone) {
        if (!m.containsKey(phone))
            m.put(phone, new ArrayList<T>());
        return m.get(phone);
    }

    private static JSONObject findId(List<?> l, double id) {
        for (Object o : l)
            if (((JSONObject) o).getLongValue("id") == (long) id)
                return (JSONObject) o;
        return null;
    }

    private static JSONObject pick(JSONObject o, String... keys) {
        JSONObject r = new JSONObject(new LinkedHashMap<String, Object>());
        for (String k : keys)
            r.put(k, o.get(k));
        return r;
    }

    private static JSONObject copy(JSONObject o) {
        return new JSONObject(new LinkedHashMap<String, Object>(o));
    }

    private static List<String> ids(String joined) {
        List<String> l = new ArrayList<>();
        for (String s : String.valueOf(joined).split("-"))
            if (!s.isEmpty() && !s.equals("null"))
                l.add(s);
        return l;
    }

    private String abs(String path) {
        return path.startsWith("/") ? base() + path : path;
    }

    private String base() {
        return "http://127.0.0.1:" + getPort();
    }

    private static JSONObject reply(int code, String msg, Object data) {
        return new JSONObject(new LinkedHashMap<String, Object>()).fluentPut("resultCode", code).fluentPut("msg", msg).fluentPut("data", data);
    }

    private static JSONObject ok(Object data) {
        return reply(0, "", data);
    }

    private static JSONObject err(String msg) {
        return reply(1, msg, null);
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static double r2(double d) {
        return Math.round(d * 100) / 100.0;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** MD5for10 of the app: ten rounds of lowercase-hex MD5. */
    private static String h10(String s) {
        for (int i = 0; i < 10; i++)
            s = md5(s);
        return s;
    }
}
