// Part of the stand-in for the app's server: the "me" tab, settings, messages, feedback, visits and the profile.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Profile {
    private Profile() {
    }

    /** Feedback texts per uid, as sent. */
    public static final Map<String, List<String>> feedback = new HashMap<>();
    /** The message ids each uid has read. */
    static final Map<String, Set<String>> read = new HashMap<>();

    static void register(StubServer s) {
        s.user("user/refreshInfo", call -> {
            Points.total(s.store, call.user());
            return call.user().loginData();
        });
        s.user("user/updateUserMsg", call -> {
            Store.User u = call.user();
            if (!call.param("idCard").isEmpty()) return Verification.verify(s.store, call);
            String nickname = call.require("nickname", "请输入昵称");
            if (nickname.length() < 2 || nickname.length() > 10) throw new StubServer.Fail("昵称长度为 2-10");
            String gender = call.param("gender");
            if (!gender.equals("1") && !gender.equals("2")) throw new StubServer.Fail("请选择性别");
            String birthday = call.require("birthday", "请选择出生日期");
            String height = call.require("height", "请选择身高");
            String weight = call.require("weight", "请选择体重");
            synchronized (s.store) {
                u.nickname = nickname;
                u.gender = Integer.parseInt(gender);
                u.birthday = birthday;
                u.height = height;
                u.weight = weight;
            }
            return null;
        });
        s.user("user/uploadFile", call -> {
            Store.User u = call.user();
            byte[] image = filePart(call);
            if (image == null) throw new StubServer.Fail("请选择图片");
            String url = s.file("upload/" + u.uid + "-" + System.nanoTime() + ".jpg", image);
            synchronized (s.store) {
                u.headImg = url;
            }
            return Collections.singletonList(url);
        });
        s.user("suggest/add", call -> {
            String content = call.require("content", "请输入反馈内容");
            if (content.length() > 200) throw new StubServer.Fail("最多200字");
            synchronized (feedback) {
                feedback.computeIfAbsent(call.user().uid, k -> new ArrayList<>()).add(content);
            }
            return null;
        });
        s.user("message/list", call -> {
            List<Map<String, Object>> list = new ArrayList<>();
            int id = 0;
            synchronized (read) {
                Set<String> done = read.getOrDefault(call.user().uid, Collections.emptySet());
                for (Map<String, Object> m : data("messages")) {
                    Map<String, Object> row = new LinkedHashMap<>(m);
                    row.put("msgId", String.valueOf(++id));
                    row.put("status", done.contains(String.valueOf(id)) ? 1 : 0);
                    list.add(row);
                }
            }
            return list;
        });
        s.user("message/set", call -> {
            String msgId = call.param("msgId");
            int n = msgId.matches("\\d{1,9}") ? Integer.parseInt(msgId) : 0;
            if (n < 1 || n > data("messages").size()) throw new StubServer.Fail("消息不存在");
            synchronized (read) {
                read.computeIfAbsent(call.user().uid, k -> new HashSet<>()).add(msgId);
            }
            return null;
        });
        s.user("visit/list", call -> {
            List<Map<String, Object>> visits = data("visits");
            String pageNum = call.param("pageNum");
            int n = pageNum.matches("\\d+") ? Integer.parseInt(pageNum) : visits.size();
            return visits.subList(0, Math.min(n, visits.size()));
        });
    }

    /** The "file" part of a multipart body, or null. */
    private static byte[] filePart(StubServer.Call call) {
        String type = call.header("Content-Type");
        int b = type.indexOf("boundary=");
        if (b < 0) return null;
        String body = new String(call.body, StandardCharsets.ISO_8859_1);
        int part = body.indexOf("name=\"file\"");
        int start = part < 0 ? -1 : body.indexOf("\r\n\r\n", part);
        int end = start < 0 ? -1 : body.indexOf("\r\n--" + type.substring(b + 9), start);
        return end < 0 ? null : body.substring(start + 4, end).getBytes(StandardCharsets.ISO_8859_1);
    }

    /** A list of the server's own texts from stubs/server/profile.json. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> data(String name) throws Exception {
        return (List<Map<String, Object>>) StubServer.<Map<String, Object>>data("profile.json", Map.class).get(name);
    }
}
