/*
 * Tests medication reminders through their screens, using direct calls to the stub server's
 * reminder API to prepare data and check results. call builds a form-encoded POST carrying the
 * user's UID and TOKEN headers; add and reminders wrap it to create and read reminders. find walks
 * a view tree for views of a type and text, and pickTime uses it to drive the time-picker dialog
 * as a user would. Tests create reminders through the API before starting the list screen. They
 * then compare what the screen shows with what reminders reads back after a tap.
 */
package io.selvonix.lnjk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;
import com.google.gson.Gson;
import io.selvonix.lnjk.activity.MedicationRemindActivity;
import io.selvonix.lnjk.activity.MedicationRemindAddActivity;
import io.selvonix.lnjk.bean.RemindListBean;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import stubserver.Store;

/** Medication reminders: the list, its switch and delete, adding and editing, the drug name read from a photo. */
public class MedicationRemindTest extends AppTest {

    /** Calls the server as the app does (form POST with the user's headers); returns the reply. */
    private static String call(Store.User u, String path, String... params) {
        StringBuilder body = new StringBuilder();
        try {
            // params alternate name and value, so they must come in pairs; an odd count throws at
            // params[i + 1]. Only values are URL-encoded, so "a", "1 2", "b", "x" gives
            // "a=1+2&b=x".
            for (int i = 0; i < params.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL("https://api.health.example/api/" + path).openConnection();
            // Writing a body with doOutput set makes HttpURLConnection send a POST.
            c.setDoOutput(true);
            c.setRequestProperty("UID", u.uid);
            c.setRequestProperty("TOKEN", u.token);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Any failure, including an error status that makes getInputStream throw, becomes an
            // AssertionError carrying the cause, so the test fails at this call.
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void add(Store.User u, String name, String usage, String times) {
        // timeList is a JSON array written as text. remark is derived from the name, so "Aspirin"
        // gives "Aspirin饭后", the value the edit test expects.
        call(u, "drug/addRemind", "drugName", name, "usage", usage, "timeList", times, "remark", name + "饭后");
    }

    private static List<RemindListBean.DataBean> reminders(Store.User u) {
        // Parses the raw reply into RemindListBean and returns its data list in the server's
        // order; the tests rely on that order matching the order of adding.
        return new Gson().fromJson(call(u, "drug/remindList"), RemindListBean.class).getData();
    }

    private static RecyclerView rows(Activity a) {
        return a.findViewById(R.id.medicationRecyler);
    }

    private static <T extends View> List<T> find(View root, Class<T> type, String text) {
        List<T> found = new ArrayList<>();
        // A null text matches any view of the type. A given text casts the view to TextView, so
        // type must then be TextView or a subclass.
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            // The view is checked before its children, so the result comes in depth-first tree
            // order.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(find(((ViewGroup) root).getChildAt(i), type, text));
        }
        return found;
    }

    /** Opens the time picker from the "添加时间" row, turns the wheels to hour and minute, confirms. */
    private static void pickTime(MedicationRemindAddActivity a, String hour, String minute) {
        RecyclerView times = a.findViewById(R.id.medicationTimeRv);
        // The last row of the time list is the add row, and tapping it opens the picker dialog.
        times.getChildAt(times.getChildCount() - 1).performClick();
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // In tree order the first wheel is the hour and the second is the minute.
        List<NumberPicker> wheels = find(picker, NumberPicker.class, null);
        String[] wanted = {hour, minute};
        for (int i = 0; i < 2; i++) {
            NumberPicker wheel = wheels.get(i);
            int old = wheel.getValue();
            // The wanted text must match a displayed label exactly, such as "上午8点". Otherwise
            // indexOf gives -1.
            wheel.setValue(Arrays.asList(wheel.getDisplayedValues()).indexOf(wanted[i]));
            // setValue does not fire the change listener, so the test calls it with the old and
            // new values to let the dialog record the choice.
            shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, wheel.getValue());
        }
        find(picker, TextView.class, "确定").get(0).performClick();
        await(() -> true);
    }

    @Test
    public void listShowsRemindersAndSwitchIsKept() {
        Store.User u = signIn();
        MedicationRemindActivity empty = start(MedicationRemindActivity.class);
        // With no reminders, the list shows a single placeholder row with the empty-list text.
        await(() -> !find(rows(empty), TextView.class, "暂无用药提醒").isEmpty());
        add(u, "Aspirin", "1片", "[\"08:00\",\"20:00\"]");
        add(u, "Metformin", "2片", "[\"12:30\"]");
        MedicationRemindActivity list = start(MedicationRemindActivity.class);
        await(() -> rows(list).getChildCount() == 2);
        View row = rows(list).getChildAt(0);
        assertEquals("Aspirin", text(row, R.id.tv_medication_name));
        // Each time is followed by a space, so two times end with a trailing space.
        assertEquals("提醒时间：08:00 20:00 ", text(row, R.id.tv_medication_time));
        assertEquals("剂量：1片", text(row, R.id.tv_medication_dosage));
        Switch sw = row.findViewById(R.id.sw_medication_state);
        assertTrue(sw.isChecked());
        sw.performClick();
        // Turning off the first row's switch sets only Aspirin's status to 0 on the server; the
        // second reminder stays at 1.
        await(() -> reminders(u).get(0).getStatus() == 0);
        assertEquals(1, reminders(u).get(1).getStatus());
    }

    @Test
    public void deleteRemovesOnlyThatReminderAndTouchesNoOther() {
        Store.User u = signIn();
        add(u, "Aspirin", "1片", "[\"08:00\"]");
        add(u, "Metformin", "2片", "[\"12:30\"]");
        // The id of the second reminder is kept so the log can later be searched for a switch call
        // on it.
        String other = reminders(u).get(1).getRemindId();
        MedicationRemindActivity list = start(MedicationRemindActivity.class);
        await(() -> rows(list).getChildCount() == 2);
        rows(list).getChildAt(0).findViewById(R.id.tv_medication_delete).performClick();
        await(() -> rows(list).getChildCount() == 1);
        assertEquals("Metformin", text(rows(list).getChildAt(0), R.id.tv_medication_name));
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, reminders(u).size());
        // The row that showed the deleted reminder now shows the other one: binding it must post no switch.
        long end = System.currentTimeMillis() + 1500;
        // A fixed 1.5-second wait leaves time for any late switch request to reach the log before
        // it is searched.
        await(() -> System.currentTimeMillis() > end);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The app's request URLs appear in ShadowLog, so a switch call for the other reminder
            // would show up as this text.
            assertFalse(item.msg, item.msg.contains("drug/switch?remindId=" + other));
        }
        assertEquals(1, reminders(u).get(0).getStatus());
    }

    @Test
    public void addRefusesMissingFieldsAndRepeatedTimesThenSaves() {
        Store.User u = signIn();
        MedicationRemindAddActivity a = start(MedicationRemindAddActivity.class);
        click(a, R.id.medicationSaveTv);
        // The checks run in order: the name first, then the times; the dosage alone is not refused
        // here.
        assertEquals("请填写药品名称", ShadowToast.getTextOfLatestToast());
        type(a, R.id.medicationNameTv, "Ibuprofen");
        type(a, R.id.medicationDosageTv, "1粒");
        click(a, R.id.medicationSaveTv);
        assertEquals("请添加用药时间", ShadowToast.getTextOfLatestToast());
        pickTime(a, "上午8点", "30分");
        pickTime(a, "上午8点", "30分");
        // Picking a time already in the list is refused with a toast naming it, so only one 08:30
        // is kept.
        assertEquals("08:30已存在", ShadowToast.getTextOfLatestToast());
        pickTime(a, "晚上8点", "00分");
        RecyclerView times = a.findViewById(R.id.medicationTimeRv);
        // Three rows means two times plus the add row.
        assertEquals(3, times.getChildCount());
        type(a, R.id.medicationCommentEt, "饭后");
        // Nothing reaches the server before the save tap.
        assertTrue(reminders(u).isEmpty());
        click(a, R.id.medicationSaveTv);
        await(a::isFinishing);
        RemindListBean.DataBean r = reminders(u).get(0);
        assertEquals("Ibuprofen", r.getDrugName());
        assertEquals("1粒", r.getUsage());
        assertEquals("饭后", r.getRemark());
        // "晚上8点" with "00分" is saved as 20:00, and times keep the order in which they were picked.
        assertEquals(List.of("08:30", "20:00"), r.getTimeList());
    }

    @Test
    public void editIsPrefilledAndSavesUpdate() {
        Store.User u = signIn();
        add(u, "Aspirin", "1片", "[\"08:00\",\"20:00\"]");
        MedicationRemindActivity list = start(MedicationRemindActivity.class);
        await(() -> rows(list).getChildCount() == 1);
        rows(list).getChildAt(0).performClick();
        // The intent that the row tap started is used to start the edit screen, which fills itself
        // from it.
        MedicationRemindAddActivity a = start(MedicationRemindAddActivity.class, nextStarted());
        assertEquals("Aspirin", ((TextView) a.findViewById(R.id.medicationNameTv)).getText().toString());
        assertEquals("1片", ((TextView) a.findViewById(R.id.medicationDosageTv)).getText().toString());
        assertEquals("Aspirin饭后", ((TextView) a.findViewById(R.id.medicationCommentEt)).getText().toString());
        RecyclerView times = a.findViewById(R.id.medicationTimeRv);
        assertEquals("08:00", text(times.getChildAt(0), R.id.RTextView));
        // Deleting the first time leaves only 20:00, which the update must send as the whole time
        // list.
        times.getChildAt(0).findViewById(R.id.delIv).performClick();
        type(a, R.id.medicationDosageTv, "2片");
        click(a, R.id.medicationSaveTv);
        await(a::isFinishing);
        assertEquals(1, reminders(u).size());
        RemindListBean.DataBean r = reminders(u).get(0);
        assertEquals("2片", r.getUsage());
        assertEquals(List.of("20:00"), r.getTimeList());
    }

    @Test
    public void photoFromCameraOrAlbumFillsDrugName() throws Exception {
        signIn();
        File png = photo("Amoxicillin");
        MedicationRemindAddActivity a = start(MedicationRemindAddActivity.class);
        TextView name = a.findViewById(R.id.medicationNameTv);
        // Granting both permissions lets the tap go straight to the chooser dialog.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(a, R.id.namePicIV);
        // Item 0 of the chooser is the camera and item 1 is the album.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent names an output uri. Registering the test file's stream under it makes
        // the app read that image when it opens the camera output.
        shadowOf(a.getContentResolver()).registerInputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), new FileInputStream(png));
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        await(() -> name.getText().length() > 0);
        assertEquals("Amoxicillin", name.getText().toString());
        // Clearing the name makes the next wait depend on the album path filling it again.
        name.setText("");
        click(a, R.id.namePicIV);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent album = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        // The album result carries the file's uri as its data, so both paths read the same image.
        shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        await(() -> name.getText().length() > 0);
        assertEquals("Amoxicillin", name.getText().toString());
    }
}
