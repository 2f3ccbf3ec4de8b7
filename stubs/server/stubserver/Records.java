// Part of the stand-in for the app's server: readings, records, evaluations, sleep and measurements.
package stubserver;

import com.google.gson.reflect.TypeToken;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Records {
    /** The app's type numbers (1 sugar, 2 pressure, 3 heart, 6 weight, 7-9 chest, waist, hip) as reading kinds. */
    private static final String[] KINDS = {"", "sugar", "pressure", "heart", "", "", "weight", "chest", "waist", "hip"};
    private static final String[] STAGES = {"早餐前", "早餐后", "午餐前", "午餐后", "晚餐前", "晚餐后", "睡前", "凌晨"};
    private static final String[] BP = {"偏低", "正常", "正常高值", "轻度高血压", "中度高血压", "重度高血压"};
    private static final String[] BP_ADVICE = {"血压偏低，起身时动作放缓，注意补充水分和营养。", "血压正常，请继续保持健康的生活方式。",
            "血压处于正常高值，建议少盐饮食、规律运动并定期监测。", "属于轻度高血压，建议限盐控重、规律作息，并咨询医生。",
            "属于中度高血压，请在医生指导下治疗并每日监测血压。", "属于重度高血压，请尽快就医。"};
    private static final String[] LOW_NORMAL_HIGH = {"偏低", "正常", "偏高"};
    private static final String[] HEART_ADVICE = {"心率偏慢，如伴有头晕乏力请及时就医。", "心率正常，请继续保持规律作息。",
            "心率偏快，请注意休息，避免剧烈运动和情绪激动。"};
    private static final String[] SUGAR_ADVICE = {"血糖偏低，请及时补充糖分，按时进餐。", "血糖正常，请继续保持均衡饮食。",
            "血糖偏高，请控制饮食、适量运动，必要时就医。"};
    private static final String[] WEIGHT = {"偏瘦", "正常", "过重", "", "肥胖"};
    private static final String[] WEIGHT_ADVICE = {"体重偏轻，请注意均衡营养。", "体重正常，请继续保持。", "体重过重，建议控制饮食并坚持运动。", "",
            "已属肥胖，建议在医生指导下减重。"};
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private Records() {
    }

    static void register(StubServer s) {
        Store store = s.store;
        s.user("data/syncBloodPressure", call -> evaluate(call.user(), add(store, call, "pressure", "systolicValue", "diastolicValue")));
        s.user("data/syncHeartRate", call -> evaluate(call.user(), add(store, call, "heart", "heartbeat")));
        s.user("data/syncBloodSugar", call -> {
            String stage = call.param("testStage");
            if (!stage.matches("[1-8]")) throw new StubServer.Fail("请选择测量时段");
            return evaluate(call.user(), add(store, call, "sugar", "value"));
        });
        s.user("usermsg/addWeight", call -> {
            if (height(call.user()) <= 0) throw new StubServer.Fail("请先在个人资料中填写身高");
            Store.Reading r = add(store, call, "weight", "value");
            call.user().weight = call.param("value");
            return evaluate(call.user(), r);
        });
        s.user("data/getHealthHistory", call -> {
            Store.User u = owner(store, call);
            String kind = kind(call, 1, 2, 3, 6);
            List<Map<String, Object>> list = new ArrayList<>();
            int high = 0, low = 0;
            Map<String, Object> latest = null;
            for (Store.Reading r : readings(store, u, kind)) {
                Map<String, Object> e = evaluate(u, r);
                latest = latest == null ? e : latest;
                int code = (Integer) e.get("testResult");
                high += code >= 2 ? 1 : 0;
                low += code == 0 ? 1 : 0;
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", r.values.get("#id"));
                row.put("value", e.get("value"));
                row.put("unit", e.get("unit"));
                row.put("testDate", r.time.substring(0, 10));
                row.put("testTime", r.time.substring(11, 16));
                row.put("testResult", code);
                if (kind.equals("sugar")) row.put("testStage", Integer.parseInt(r.values.get("testStage")));
                if (kind.equals("weight")) row.put("bmi", e.get("bmi"));
                if (kind.equals("pressure")) {
                    row.put("systolicValue", num(r, "systolicValue"));
                    row.put("diastolicValue", num(r, "diastolicValue"));
                    row.put("systolicResult", bpCode(band(num(r, "systolicValue"), 90, 120, 140, 160, 180)));
                    row.put("diastolicResult", bpCode(band(num(r, "diastolicValue"), 60, 80, 90, 100, 110)));
                }
                list.add(row);
            }
            Map<String, Object> analysis = new LinkedHashMap<>();
            analysis.put("reportText", latest == null ? "暂无记录" : String.format("共%d次记录，偏高%d次，偏低%d次，最近一次%s%s",
                    list.size(), high, low, latest.get("value"), latest.get("unit")));
            analysis.put("tipText", latest == null ? "" : latest.get("suggest"));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("list", list);
            data.put("analysis", analysis);
            return data;
        });
        s.user("evaluate/health", call -> {
            String[] id = call.require("id", "记录不存在").split("-");
            Store.User u = store.byUid(id[0]);
            String kind = kind(call, 1, 2, 3, 6);
            // A family member's record opens too.
            synchronized (store) {
                int i = id.length == 2 && id[1].matches("\\d{1,9}") ? Integer.parseInt(id[1]) : -1;
                if (u == null || u != call.user() && !Family.linked(store, call.user(), u.uid) || i >= u.readings.size() || i < 0 || !u.readings.get(i).kind.equals(kind)) {
                    throw new StubServer.Fail("记录不存在");
                }
                return evaluate(u, u.readings.get(i));
            }
        });
        s.user("config/personPlan", call -> {
            List<Store.Reading> bp = readings(store, call.user(), "pressure");
            int level = !"2".equals(call.param("type")) || bp.isEmpty() ? 0 : (Integer) evaluate(call.user(), bp.get(0)).get("currentLevel");
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("show", level >= 4 ? 1 : 0);
            data.put("name", level >= 4 ? BP[level - 1] + "管理方案" : "");
            data.put("jumpUrl", level >= 4 ? "https://health.example/webpage/bloodPlan?level=" + level : "");
            return data;
        });
        s.user("data/getFamilyStep", call -> {
            Store.User u = owner(store, call);
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (store) {
                for (Map.Entry<String, Integer> day : new TreeMap<>(u.steps).descendingMap().entrySet()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("stepNum", String.valueOf(day.getValue()));
                    row.put("date", day.getKey());
                    row.put("time", epoch(day.getKey()));
                    list.add(row);
                }
            }
            return list;
        });
        s.user("data/getFamilySleeping", call -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map.Entry<String, int[]> night : nights(store, owner(store, call)).descendingMap().entrySet()) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("totalTime", String.valueOf(night.getValue()[0]));
                row.put("time", epoch(night.getKey()));
                list.add(row);
            }
            return list;
        });
        s.user("data/getSleeping", call -> sleeping(nights(store, owner(store, call))));
        s.user("data/syncSleeping", call -> {
            List<Map<String, String>> data;
            try {
                data = StubServer.gson.fromJson(call.require("data", "没有睡眠数据"), new TypeToken<List<Map<String, String>>>() {}.getType());
                for (Map<String, String> item : data) {
                    LocalDateTime.parse(item.get("beginTime") + ":00", TIME);
                    if (!item.get("type").matches("[23]") || Integer.parseInt(item.get("continueTime")) < 0) throw new IllegalArgumentException();
                }
            } catch (RuntimeException e) {
                throw new StubServer.Fail("睡眠数据格式错误");
            }
            Store.User u = call.user();
            synchronized (store) {
                for (Map<String, String> item : data) {
                    Store.Reading same = null;
                    for (Store.Reading r : u.readings) {
                        if (r.kind.equals("sleep") && r.values.get("beginTime").equals(item.get("beginTime"))) same = r;
                    }
                    if (same != null) same.values.putAll(item);
                    else u.readings.add(new Store.Reading("sleep", new LinkedHashMap<>(item), item.get("beginTime") + ":00"));
                }
            }
            return null;
        });
        s.user("data/saveMeasurements", call -> {
            add(store, call, kind(call, 7, 8, 9), "value");
            return null;
        });
        s.user("data/getMeasurements", call -> {
            List<Map<String, Object>> list = new ArrayList<>();
            int max = call.param("pageNum").matches("\\d{1,4}") ? Integer.parseInt(call.param("pageNum")) : 100;
            for (Store.Reading r : readings(store, call.user(), kind(call, 7, 8, 9))) {
                if (list.size() == max) break;
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("value", r.values.get("value"));
                row.put("created", r.time.substring(0, 10));
                row.put("unit", "cm");
                list.add(row);
            }
            return list;
        });
        s.user("event/motionPrescription", call -> {
            long minutes;
            int steps;
            try {
                minutes = java.time.Duration.between(LocalDateTime.parse(call.param("begin"), TIME),
                        LocalDateTime.parse(call.param("end"), TIME)).toMinutes();
                steps = Integer.parseUnsignedInt(call.param("stepNum"));
            } catch (RuntimeException e) {
                throw new StubServer.Fail("健走数据格式错误");
            }
            synchronized (store) {
                call.user().readings.add(new Store.Reading("walk", new LinkedHashMap<>(call.params), call.param("end")));
            }
            return new StubServer.Reply("本次健走" + steps + "步，用时" + minutes + "分钟", null);
        });
    }

    /** The user whose records are asked for: the caller, or the family member familyUid names. */
    private static Store.User owner(Store store, StubServer.Call call) throws StubServer.Fail {
        if (call.param("familyUid").isEmpty()) return call.user();
        Store.User member = store.byUid(call.param("familyUid"));
        if (member == null || !Family.linked(store, call.user(), member.uid)) throw new StubServer.Fail("家庭成员不存在");
        return member;
    }

    private static String kind(StubServer.Call call, int... types) throws StubServer.Fail {
        for (int t : types) if (call.param("type").equals(String.valueOf(t))) return KINDS[t];
        throw new StubServer.Fail("类型错误");
    }

    /** Keeps the reading as posted, taken at testDate testTime; its fields must be numbers. */
    private static Store.Reading add(Store store, StubServer.Call call, String kind, String... fields) throws StubServer.Fail {
        String time = call.param("testDate") + " " + (call.param("testTime").isEmpty() ? "00:00" : call.param("testTime")) + ":00";
        try {
            LocalDateTime.parse(time, TIME);
        } catch (RuntimeException e) {
            throw new StubServer.Fail("请选择测量时间");
        }
        for (String f : fields) if (!call.param(f).matches("\\d{1,3}(\\.\\d+)?")) throw new StubServer.Fail("请输入正确的数值");
        Store.Reading r = new Store.Reading(kind, new LinkedHashMap<>(call.params), time);
        synchronized (store) {
            call.user().readings.add(r);
        }
        return r;
    }

    /** A user's readings of one kind, newest (then last posted) first, each with its id (uid-position) under "#id". */
    static List<Store.Reading> readings(Store store, Store.User u, String kind) {
        List<Store.Reading> list = new ArrayList<>();
        synchronized (store) {
            for (int i = u.readings.size() - 1; i >= 0; i--) {
                Store.Reading r = u.readings.get(i);
                if (!r.kind.equals(kind)) continue;
                Map<String, String> values = new LinkedHashMap<>(r.values);
                values.put("#id", u.uid + "-" + i);
                list.add(new Store.Reading(kind, values, r.time));
            }
        }
        list.sort((a, b) -> b.time.compareTo(a.time));
        return list;
    }

    /** The evaluation of one reading, in the fields of the app's result beans. */
    static Map<String, Object> evaluate(Store.User u, Store.Reading r) {
        Map<String, Object> e = new LinkedHashMap<>();
        List<Map<String, String>> ranges = new ArrayList<>();
        int code;
        switch (r.kind) {
            case "pressure": {
                int s = band(num(r, "systolicValue"), 90, 120, 140, 160, 180);
                int d = band(num(r, "diastolicValue"), 60, 80, 90, 100, 110);
                int level = Math.max(s, d) <= 2 && Math.min(s, d) == 1 ? 1 : Math.max(s, d);
                code = bpCode(level);
                e.put("systolicValue", r.values.get("systolicValue"));
                e.put("diastolicValue", r.values.get("diastolicValue"));
                e.put("value", r.values.get("systolicValue") + "/" + r.values.get("diastolicValue"));
                e.put("unit", "mmHg");
                e.put("currentLevel", level);
                e.put("result", BP[level - 1]);
                e.put("tip", String.format("收缩压%s，舒张压%s，属于%s", r.values.get("systolicValue"), r.values.get("diastolicValue"), BP[level - 1]));
                e.put("suggest", BP_ADVICE[level - 1]);
                ranges.add(range("收缩压", "90-139 mmHg"));
                ranges.add(range("舒张压", "60-89 mmHg"));
                break;
            }
            case "heart":
                code = num(r, "heartbeat") < 60 ? 0 : num(r, "heartbeat") > 100 ? 2 : 1;
                e.put("value", r.values.get("heartbeat"));
                e.put("unit", "bpm");
                e.put("result", LOW_NORMAL_HIGH[code]);
                e.put("tip", "心率" + r.values.get("heartbeat") + "次/分，" + LOW_NORMAL_HIGH[code]);
                e.put("suggest", HEART_ADVICE[code]);
                ranges.add(range("静息心率", "60-100 bpm"));
                break;
            case "sugar": {
                int stage = Integer.parseInt(r.values.get("testStage"));
                boolean fasting = stage % 2 == 1 && stage != 7 || stage == 8;
                code = num(r, "value") < 3.9 ? 0 : num(r, "value") > (fasting ? 6.1 : 7.8) ? 2 : 1;
                e.put("value", r.values.get("value"));
                e.put("unit", "mmol/L");
                e.put("result", LOW_NORMAL_HIGH[code]);
                e.put("tip", STAGES[stage - 1] + "血糖" + r.values.get("value") + " mmol/L，" + LOW_NORMAL_HIGH[code]);
                e.put("suggest", SUGAR_ADVICE[code]);
                ranges.add(range("空腹及餐前", "3.9-6.1 mmol/L"));
                ranges.add(range("餐后及睡前", "3.9-7.8 mmol/L"));
                break;
            }
            default: {
                double m = height(u) / 100, bmi = num(r, "value") / (m * m);
                code = m == 0 || bmi >= 18.5 && bmi < 24 ? 1 : bmi < 18.5 ? 0 : bmi < 28 ? 2 : 4;
                e.put("value", r.values.get("value"));
                e.put("unit", "kg");
                e.put("bmi", m == 0 ? "" : String.format("%.1f", bmi));
                e.put("result", WEIGHT[code]);
                e.put("tip", m == 0 ? "填写身高后可计算BMI" : "BMI " + e.get("bmi") + "，" + WEIGHT[code]);
                e.put("suggest", WEIGHT_ADVICE[code]);
                ranges.add(range("BMI", "18.5-23.9"));
                ranges.add(range("标准体重", String.format("%.1f-%.1f kg", 18.5 * m * m, 23.9 * m * m)));
            }
        }
        e.put("testResult", code);
        e.put("normalRange", ranges);
        return e;
    }

    /** Pressure level 1-6 as a row's result: 0 low, 1 normal (up to the high normal band), 2 high. */
    private static int bpCode(int level) {
        return level == 1 ? 0 : level >= 4 ? 2 : 1;
    }

    /** 1 below the first bound, one more for each bound reached. */
    private static int band(double v, double... bounds) {
        int level = 1;
        for (double b : bounds) if (v >= b) level++;
        return level;
    }

    private static double num(Store.Reading r, String field) {
        return Double.parseDouble(r.values.get(field));
    }

    private static double height(Store.User u) {
        return u.height.matches("\\d{2,3}(\\.\\d+)?") ? Double.parseDouble(u.height) : 0;
    }

    private static Map<String, String> range(String desc, String value) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("desc", desc);
        m.put("value", value);
        return m;
    }

    private static long epoch(String date) {
        return LocalDate.parse(date).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    /** Sleep per night (the date it ends on): minutes asleep (band type 3) and deep (type 2). */
    static TreeMap<String, int[]> nights(Store store, Store.User u) {
        TreeMap<String, int[]> nights = new TreeMap<>();
        synchronized (store) {
            for (Store.Reading r : u.readings) {
                if (!r.kind.equals("sleep")) continue;
                String night = LocalDateTime.parse(r.time, TIME).plusHours(12).toLocalDate().toString();
                nights.computeIfAbsent(night, k -> new int[2])[r.values.get("type").equals("3") ? 0 : 1] += Integer.parseInt(r.values.get("continueTime"));
            }
        }
        return nights;
    }

    /** The latest night's totals and the analysis of them. */
    private static Map<String, Object> sleeping(TreeMap<String, int[]> nights) {
        int[] t = nights.isEmpty() ? new int[2] : nights.lastEntry().getValue();
        String status = t[0] == 0 ? "暂无睡眠数据" : t[0] < 360 ? "睡眠不足" : t[0] > 540 ? "睡眠过长" : "睡眠充足";
        Map<String, Object> analysis = new LinkedHashMap<>();
        analysis.put("status", status);
        analysis.put("reportText", t[0] == 0 ? "还没有同步过睡眠数据" : String.format("最近一晚睡眠%d小时%d分，其中深睡%d小时%d分，占%d%%",
                t[0] / 60, t[0] % 60, t[1] / 60, t[1] % 60, t[1] * 100 / t[0]));
        analysis.put("tipText", t[0] == 0 ? "佩戴手环入睡，醒来后打开本页同步睡眠数据。" : t[0] < 360 ? "睡眠时间偏短，建议每晚保证7小时左右的睡眠。"
                : t[0] > 540 ? "睡眠时间偏长，建议规律作息、适当运动。" : "睡眠时间合适，请继续保持规律作息。");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("totalTime", t[0]);
        data.put("deepTime", t[1]);
        data.put("analysis", analysis);
        return data;
    }
}
