// Part of the stand-in for the app's server: phone change and real-name verification.
package stubserver;

import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public final class Verification {
    private Verification() {
    }

    /** uids whose current phone was confirmed for a change (user/checkOldPhone). */
    private static final Set<String> confirmed = new HashSet<>();
    /** Name and ID number per uid, as submitted. */
    public static final Map<String, String[]> cards = new HashMap<>();
    /** Manual reviews asked for (the app asks without naming the user). */
    public static final AtomicInteger manualReviews = new AtomicInteger();

    private static final Pattern ID_NUMBER = Pattern.compile("\\d{17}[\\dXx]");
    private static final Pattern NAME = Pattern.compile("(?im)^\\s*(?:姓名|name)[\\s:：]*(\\S.*)$");

    static void register(StubServer s) {
        Store store = s.store;
        s.user("user/checkOldPhone", call -> {
            Store.User u = call.user();
            if (!call.require("phone", "请输入手机号").equals(u.phone)) throw new StubServer.Fail("不是当前绑定的手机号");
            codes(store, call, u.phone, "5");
            synchronized (confirmed) {
                confirmed.add(u.uid);
            }
            return null;
        });
        s.user("user/updatePhone", call -> {
            Store.User u = call.user();
            String phone = call.require("newPhone", "请输入手机号");
            synchronized (confirmed) {
                if (!call.param("phone").equals(u.phone) || !confirmed.contains(u.uid)) {
                    throw new StubServer.Fail("请先验证原手机号");
                }
            }
            codes(store, call, phone, "4");
            synchronized (store) {
                if (store.byPhone(phone) != null) throw new StubServer.Fail("该手机号已注册");
                store.changePhone(u, phone);
            }
            synchronized (confirmed) {
                confirmed.remove(u.uid);
            }
            return null;
        });
        s.user("user/uploadIdCard", call -> {
            String text = Drugs.ocr(Base64.getMimeDecoder().decode(call.require("imgBase64", "请上传图片")), "chi_sim+eng");
            Matcher number = ID_NUMBER.matcher(text.replace(" ", ""));
            boolean front = !"2".equals(call.param("type"));
            if (front ? !number.find() : text.isEmpty()) throw new StubServer.Fail("未识别到身份证信息");
            Matcher name = NAME.matcher(text);
            Map<String, String> result = new LinkedHashMap<>();
            result.put("name", name.find() ? name.group(1).trim() : text.split("\n")[0].trim());
            result.put("idnum", front ? number.group().toUpperCase() : null);
            return Collections.singletonMap("ocrResult", result);
        });
        s.user("user/faceRecognition", call -> {
            Store.User u = call.user();
            List<?> photos;
            try {
                photos = StubServer.gson.fromJson(call.require("imgBase64", "请上传照片"), List.class);
                for (Object photo : photos) {
                    if (ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode((String) photo))) == null) {
                        photos = null;
                        break;
                    }
                }
            } catch (Exception e) {
                photos = null;
            }
            if (photos == null || photos.isEmpty()) throw new StubServer.Fail("人脸识别失败");
            synchronized (store) {
                u.faceOcr = 1;
            }
            return new StubServer.Reply("人脸识别成功", null);
        });
        s.open("user/manualView", call -> {
            manualReviews.incrementAndGet();
            return null;
        });
    }

    /** user/updateUserMsg with idCard and name: the real-name form; a valid number marks the user verified. */
    static Object verify(Store store, StubServer.Call call) throws StubServer.Fail {
        Store.User u = call.user();
        String name = call.require("name", "请输入姓名");
        String id = call.require("idCard", "请输入身份证号").toUpperCase();
        int sum = 0;
        for (int i = 0; i < 17 && id.length() == 18; i++) sum += (id.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        if (!ID_NUMBER.matcher(id).matches() || id.charAt(17) != "10X98765432".charAt(sum % 11)) {
            throw new StubServer.Fail("身份证号码有误");
        }
        synchronized (cards) {
            cards.put(u.uid, new String[] {name, id});
        }
        synchronized (store) {
            u.idOcr = 1;
            u.faceOcr = 1;
        }
        return new StubServer.Reply("认证成功", null);
    }

    /** The image code shown with the uuid, and the SMS code sent to the phone for this purpose. */
    private static void codes(Store store, StubServer.Call call, String phone, String type) throws StubServer.Fail {
        if (!store.checkCaptcha(call.param("uuid"), call.param("imageCode"))) throw new StubServer.Fail("图形验证码错误");
        if (!store.checkSms(phone, type, call.param("smsCode").trim())) throw new StubServer.Fail("短信验证码错误");
    }
}
