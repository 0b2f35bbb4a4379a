/*
 * Stand-in for the merchant server of the host app (the service behind com.welmebex.wepay.net.api.WepayApi),
 * which can't be had here. It serves the paths under /merchant/ on the wallet server's HttpServer and works on
 * the wallet server's state (WalletState): plain JSON in, {"status", "cause", "data"} out (HTTP 400 with the
 * cause when a request is refused). The wallet a call is about is the body's walletId, else the walletId header.
 * Attach: new MerchantService(walletServer).attach() after walletServer.start().
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class MerchantService {
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";
    private final WalletServer server;

    public MerchantService(WalletServer server) {
        this.server = server;
    }

    public MerchantService attach() {
        server.http().createContext("/merchant/", this::handle);
        return this;
    }

    private static final class Refused extends Exception {
        Refused(String cause) {
            super(cause);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        JSONObject answer = new JSONObject();
        try {
            JSONObject in = JSON.parseObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            if (in == null) in = new JSONObject();
            if (in.getString("walletId") == null) in.put("walletId", exchange.getRequestHeaders().getFirst("walletId"));
            String path = exchange.getRequestURI().getPath().replaceFirst("^/merchant/", "");
            answer.put("data", answer(path, in));
            answer.put("status", "SUCCESS");
            answer.put("cause", "");
        } catch (Refused | RuntimeException e) {
            code = 400;
            answer.put("status", "FAIL");
            answer.put("cause", e.getMessage());
        } finally {
            byte[] bytes = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
            exchange.close();
        }
    }

    private JSONObject answer(String path, JSONObject in) throws Refused {
        WalletState state = server.state();
        String walletId = in.getString("walletId");
        switch (path) {
            case "walletQuery": {
                WalletState.Wallet w = state.wallet(walletId);
                return bean("walletId", walletId, "balance", w == null ? null : String.valueOf(w.balance));
            }
            case "clientTokenCreate":
                return token(state, walletId, in.getString("businessType"), 0);
            case "walletRecharge":
                return token(state, walletId, "RECHARGE", fen(in.getString("amount")));
            case "withholding":
                return token(state, walletId, "WITHHOLDING", fen(in.getString("amount")));
            case "walletRechargeQuery":
            case "walletWithholdingQuery": {
                WalletState.Order order = state.order(in.getString("requestId"));
                if (order == null) throw new Refused("订单不存在");
                WalletState.Wallet w = state.wallet(order.walletId);
                WalletState.BoundCard card = w == null ? null : w.card(order.bindCardId);
                return bean("requestId", order.requestId, "amount", String.valueOf(order.amount),
                        "status", order.status, "bankName", card == null ? "" : card.bankName,
                        "bankCardNumber", card == null ? "" : card.cardNo);
            }
            case "tradeRecordQuery":
                return records(state, walletId, in);
            case "walletCreate": {
                String name = in.getString("name");
                if (name == null || name.trim().isEmpty()) throw new Refused("用户姓名不能为空");
                return bean("walletId", state.createWallet(name.trim(), in.getString("idCardNo"),
                        in.getString("mobile")).walletId);
            }
            default:
                throw new Refused("no such path: " + path);
        }
    }

    private static JSONObject token(WalletState state, String walletId, String businessType, long amount)
            throws Refused {
        if (state.wallet(walletId) == null) throw new Refused("钱包不存在");
        if (businessType == null || businessType.isEmpty()) throw new Refused("业务类型不能为空");
        WalletState.ClientToken t = state.createClientToken(walletId, businessType, amount);
        return bean("requestId", t.requestId, "token", t.token);
    }

    private static long fen(String amount) throws Refused {
        try {
            long fen = Long.parseLong(amount);
            if (fen > 0) return fen;
        } catch (NumberFormatException ignored) {
        }
        throw new Refused("金额有误");
    }

    /** One page of the wallet's records in the time range, by direction and trade type. */
    private static JSONObject records(WalletState state, String walletId, JSONObject in) throws Refused {
        int pageIndex = Math.max(1, in.getIntValue("pageIndex"));
        int pageSize = in.getIntValue("pageSize") > 0 ? in.getIntValue("pageSize") : 20;
        String type = "WEBOX_REDPACKET".equals(in.getString("tradeType")) ? "REDPACKET" : in.getString("tradeType");
        long from = time(in.getString("startDateTime"), Long.MIN_VALUE);
        long to = time(in.getString("endDateTime"), Long.MAX_VALUE);
        JSONArray list = new JSONArray();
        // the range filter goes after paging by the state, so page through until this page is filled
        int skip = (pageIndex - 1) * pageSize;
        for (int page = 1; list.size() < pageSize; page++) {
            List<WalletState.TradeRecord> part = state.tradeRecords(walletId, in.getString("direction"), type, page, 100);
            for (WalletState.TradeRecord r : part) {
                if (r.time < from || r.time > to || skip-- > 0 || list.size() >= pageSize) continue;
                list.add(bean("tradeType", r.type, "direction", r.direction, "amount", String.valueOf(r.amount),
                        "tradeTime", new SimpleDateFormat(TIME).format(r.time), "requestId", r.requestId));
            }
            if (part.size() < 100) break;
        }
        return bean("pageIndex", pageIndex, "records", list);
    }

    private static long time(String text, long otherwise) throws Refused {
        if (text == null || text.isEmpty()) return otherwise;
        try {
            return new SimpleDateFormat(TIME).parse(text).getTime();
        } catch (ParseException e) {
            throw new Refused("时间格式有误: " + text);
        }
    }

    private static JSONObject bean(Object... keysAndValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < keysAndValues.length; i += 2) o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return o;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
