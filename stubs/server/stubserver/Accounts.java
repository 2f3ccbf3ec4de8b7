// Part of the stand-in for the app's server: accounts, codes, logins, WeChat sign-in, countries.
package stubserver;

import com.google.gson.reflect.TypeToken;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class Accounts {
    private Accounts() {
    }

    static void register(StubServer s) {
        Store store = s.store;
        s.open("captcha", call -> captchaPng(store.captcha(call.require("uuid", "uuid为空"))));
        s.open("sms/checkIsOver", call -> Collections.singletonMap("overNum", store.smsOverNum()));
        s.open("sms/send", call -> {
            call.require("ticket", "请完成验证");
            store.sendSms(call.require("phone", "请输入手机号"), "*");
            return Collections.singletonMap("overNum", store.smsOverNum());
        });
        s.open("user/sendCode", call -> {
            String phone = call.require("phone", "请输入手机号");
            String type = call.require("type", "type为空");
            human(store, call);
            Store.User u = store.byPhone(phone);
            if (("1".equals(type) || "4".equals(type)) && u != null) throw new StubServer.Fail("该手机号已注册");
            if (("2".equals(type) || "3".equals(type) || "8".equals(type)) && u == null) {
                throw new StubServer.Fail("该手机号未注册");
            }
            if ("5".equals(type) && (call.user == null || !phone.equals(call.user.phone))) {
                throw new StubServer.Fail("不是当前绑定的手机号");
            }
            store.sendSms(phone, type);
            return null;
        });
        s.open("user/register", call -> {
            String phone = call.require("phone", "请输入手机号");
            human(store, call);
            String password = call.require("password", "请输入密码");
            String invitation = call.param("invitationCode").trim();
            Store.User inviter = invitation.isEmpty() ? null : store.byInvitationCode(invitation);
            if (!invitation.isEmpty() && inviter == null) throw new StubServer.Fail("邀请码不存在");
            sms(store, phone, "1", call);
            synchronized (store) {
                if (store.byPhone(phone) != null) throw new StubServer.Fail("该手机号已注册");
                Store.User u = store.create(phone);
                u.password = password;
                u.countryCode = call.param("countryCode");
                if (inviter != null) u.invitedBy = inviter.uid;
                return login(store, u);
            }
        });
        s.open("user/login", call -> {
            String phone = call.require("phone", "请输入手机号");
            human(store, call);
            Store.User u = store.byPhone(phone);
            if (u == null || u.password.isEmpty() || !u.password.equals(call.param("password"))) {
                throw new StubServer.Fail("手机号或密码错误");
            }
            return login(store, u);
        });
        s.open("user/freeLogin", call -> {
            String phone = call.require("phone", "请输入手机号");
            human(store, call);
            Store.User u = store.byPhone(phone);
            if (u == null) throw new StubServer.Fail("该手机号未注册");
            sms(store, phone, "2", call);
            return login(store, u);
        });
        s.open("user/resetLoginPwd", call -> {
            String phone = call.require("phone", "请输入手机号");
            human(store, call);
            Store.User u = store.byPhone(phone);
            if (u == null) throw new StubServer.Fail("该手机号未注册");
            sms(store, phone, "3", call);
            u.password = call.require("password", "请输入密码");
            store.logout(u);
            return null;
        });
        s.open("user/checkbind", call -> {
            String openId = openId(call.require("wxCode", "微信授权失败"));
            Store.User u = store.byOpenId(openId);
            return u != null ? login(store, u) : Collections.singletonMap("openid", openId);
        });
        s.open("user/bindwx", call -> {
            String phone = call.require("phone", "请输入手机号");
            String openId = call.require("wxOpenId", "微信授权失败");
            human(store, call);
            sms(store, phone, "7", call);
            synchronized (store) {
                Store.User u = store.byPhone(phone);
                if (u == null) u = store.create(phone);
                u.openId = openId;
                u.countryCode = call.param("countryCode");
                return login(store, u);
            }
        });
        s.open("config/getCountryInfo", call -> countries());
        s.user("user/quit", call -> {
            store.logout(call.user());
            return null;
        });
    }

    /** The image code (or, on the captcha path, the captcha service's ticket) must be right. */
    private static void human(Store store, StubServer.Call call) throws StubServer.Fail {
        if (!call.param("ticket").isEmpty()) return;
        if (!store.checkCaptcha(call.param("uuid"), call.param("imageCode"))) {
            throw new StubServer.Fail("图形验证码错误");
        }
    }

    private static void sms(Store store, String phone, String type, StubServer.Call call) throws StubServer.Fail {
        if (!store.checkSms(phone, type, call.param("smsCode").trim())) throw new StubServer.Fail("短信验证码错误");
    }

    private static Map<String, Object> login(Store store, Store.User u) {
        store.login(u);
        return u.loginData();
    }

    /** WeChat's sign-in stand-in: the openId that the auth code the app hands over stands for. */
    static String openId(String wxCode) throws Exception {
        // WeChat's own service turns a one-time auth code into an openId through a server call,
        // and every code issued for the same user gives that user's same openId. Here the openId
        // is worked out from the code itself, so each distinct wxCode gives its own openId, and a
        // code can be sent any number of times.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(wxCode.getBytes(StandardCharsets.UTF_8));
        StringBuilder s = new StringBuilder("o");
        for (int i = 0; i < 13; i++) s.append(String.format("%02x", hash[i]));
        return s.toString();
    }

    private static List<Map<String, String>> countries() throws Exception {
        return StubServer.data("countries.json", new TypeToken<List<Map<String, String>>>() {}.getType());
    }

    private static byte[] captchaPng(String code) throws Exception {
        BufferedImage image = new BufferedImage(120, 44, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xEEF3F8));
        g.fillRect(0, 0, 120, 44);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 28));
        for (int i = 0; i < code.length(); i++) {
            g.setColor(new Color(0x1F3A5F + i * 0x202010));
            g.drawString(code.substring(i, i + 1), 12 + i * 26, 32 + (i % 2) * 4);
        }
        g.dispose();
        return StubServer.png(image);
    }
}
