// Part of the stand-in for the app's server: medication reminders, and text recognition (Debian's tesseract).
package stubserver;

import com.google.gson.reflect.TypeToken;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Drugs {
    private Drugs() {
    }

    /** One reminder, in the fields of the app's RemindListBean.DataBean. */
    static final class Remind {
        String remindId;
        String drugName;
        String usage;
        String remark;
        int status = 1;
        List<String> timeList;
    }

    static void register(StubServer s) {
        Store store = s.store;
        Map<String, List<Remind>> byUid = new HashMap<>();
        int[] lastId = {0};
        s.user("drug/remindList", call -> list(byUid, call.user()));
        s.user("drug/addRemind", call -> {
            Remind r = fill(new Remind(), call);
            synchronized (store) {
                r.remindId = String.valueOf(++lastId[0]);
                list(byUid, call.user()).add(r);
            }
            return null;
        });
        s.user("drug/updateRemind", call -> {
            Remind r = find(byUid, call.user(), call);
            synchronized (store) {
                fill(r, call);
            }
            return null;
        });
        s.user("drug/switch", call -> {
            Remind r = find(byUid, call.user(), call);
            r.status = "1".equals(call.require("status", "status为空")) ? 1 : 0;
            return null;
        });
        // A GET: the app sends token and uid in the query, not as headers.
        s.open("drug/delete", call -> {
            Store.User u = store.byToken(call.param("uid"), call.param("token"));
            if (u == null) throw new StubServer.Fail(-1, "请重新登录");
            Remind r = find(byUid, u, call);
            synchronized (store) {
                list(byUid, u).remove(r);
            }
            return null;
        });
        s.user("ocr/imgToString", call -> {
            String text = ocr(Base64.getDecoder().decode(call.require("imgBase64", "请上传图片")), "chi_sim+eng");
            if (text.isEmpty()) throw new StubServer.Fail("未识别到文字");
            return Collections.singletonMap("text", text.replace('\n', ' '));
        });
    }

    private static List<Remind> list(Map<String, List<Remind>> byUid, Store.User u) {
        synchronized (byUid) {
            return byUid.computeIfAbsent(u.uid, k -> new ArrayList<>());
        }
    }

    private static Remind find(Map<String, List<Remind>> byUid, Store.User u, StubServer.Call call) throws StubServer.Fail {
        String id = call.require("remindId", "remindId为空");
        synchronized (byUid) {
            for (Remind r : list(byUid, u)) if (r.remindId.equals(id)) return r;
        }
        throw new StubServer.Fail("提醒不存在");
    }

    /** Drug name, dosage and at least one time (a JSON array of "HH:mm") are needed. */
    private static Remind fill(Remind r, StubServer.Call call) throws StubServer.Fail {
        String name = call.require("drugName", "请填写药品名称");
        String usage = call.require("usage", "请填写用药剂量");
        List<String> times;
        try {
            times = StubServer.gson.fromJson(call.param("timeList"), new TypeToken<List<String>>() {}.getType());
        } catch (RuntimeException e) {
            times = null;
        }
        if (times == null || times.isEmpty()) throw new StubServer.Fail("请添加用药时间");
        r.drugName = name;
        r.usage = usage;
        r.remark = call.param("remark");
        r.timeList = times;
        return r;
    }

    /**
     * The text tesseract reads in an image (lang as tesseract names it, e.g. "eng", "chi_sim+eng"):
     * lines kept, surrounding blanks and the spaces it puts between Chinese characters dropped.
     */
    static String ocr(byte[] image, String lang) throws IOException, InterruptedException {
        File file = File.createTempFile("ocr", ".img");
        try {
            Files.write(file.toPath(), image);
            Process p = new ProcessBuilder("tesseract", file.getPath(), "stdout", "-l", lang)
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String text = new String(StubServer.readAll(p.getInputStream()), StandardCharsets.UTF_8);
            p.waitFor();
            return text.replaceAll("(?<=\\p{IsHan}) +(?=\\p{IsHan})", "").replaceAll("[ \\t]*\\n\\s*", "\n").trim();
        } finally {
            file.delete();
        }
    }
}
