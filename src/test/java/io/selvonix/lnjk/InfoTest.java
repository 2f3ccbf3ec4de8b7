/*
 * Checks the user's own profile screen and the first-time wizard against the stub server. On the
 * profile screen, fields open bottom sheets only in edit mode. Edits are shown at once but reach
 * the server only on a save that passes the nickname check, and a picked avatar is uploaded and
 * served back. The wizard takes nickname, gender, birthday, height and weight one step at a time.
 * It then saves them, stores the name locally and opens home, and a step survives the activity
 * being stopped and resumed.
 */
package io.selvonix.lnjk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import com.allen.library.SuperTextView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.PictureSelectorActivity;
import com.orhanobut.hawk.Hawk;
import com.zjun.widget.RuleView;
import io.selvonix.lnjk.activity.HomeActivity;
import io.selvonix.lnjk.activity.InfoActivity;
import io.selvonix.lnjk.activity.PersonalInfoActivity;
import io.selvonix.lnjk.bean.LoginBean;
import io.selvonix.lnjk.tools.PageUtils;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import stubserver.Store;

/** Own profile (view, edit in the bottom sheets, avatar upload) and the first-time wizard. */
public class InfoTest extends AppTest {

    /**
     * Reads the right-hand text of a `SuperTextView` profile row.
     */
    private static String right(Activity activity, int id) {
        return ((SuperTextView) activity.findViewById(id)).getRightString();
    }

    /** Taps a profile row and returns the bottom sheet it opened. */
    private static View sheet(InfoActivity info, int row, String tag) {
        // The sheet is found by fragment tag after the tap, so it must open as soon as the click
        // runs; if none opened, reading its view fails.
        click(info, row);
        Fragment dialog = info.getSupportFragmentManager().findFragmentByTag(tag);
        return dialog.getView();
    }

    private static void confirm(View sheet) {
        // Runs the work the confirm button posted, so the row shows the new value before the next
        // step.
        sheet.findViewById(R.id.tv_dialog_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void profileShowsServerValuesAndSavesEditsFromTheSheets() {
        Store.User u = member();
        InfoActivity info = start(InfoActivity.class);
        // Rows fill in asynchronously, so the test waits for the nickname before checking the
        // others.
        await(() -> right(info, R.id.item_nickname).equals(u.nickname));
        assertEquals("男", right(info, R.id.item_sex));
        assertEquals("1990-05-01", right(info, R.id.item_birthday));
        assertEquals("170cm", right(info, R.id.item_height));
        assertEquals("65kg", right(info, R.id.item_weight));

        // Outside edit mode a tapped row opens no sheet.
        click(info, R.id.item_nickname);
        assertEquals(null, info.getSupportFragmentManager().findFragmentByTag("Input"));
        // Enters edit mode; the toggle then shows the save label.
        click(info, R.id.tv_edit_info);
        assertEquals("保存", text(info.getWindow().getDecorView(), R.id.tv_edit_info));
        View name = sheet(info, R.id.item_nickname, "Input");
        assertEquals(u.nickname, ((EditText) name.findViewById(R.id.et_dialog_input)).getText().toString());
        ((EditText) name.findViewById(R.id.et_dialog_input)).setText("A");
        confirm(name);
        View gender = sheet(info, R.id.item_sex, "Gender");
        gender.findViewById(R.id.rb_gender_female).performClick();
        confirm(gender);
        View date = sheet(info, R.id.item_birthday, "date");
        ((DatePicker) date.findViewById(R.id.datePicker)).updateDate(1985, 0, 7);
        confirm(date);
        View height = sheet(info, R.id.item_height, "Ruler");
        ((RuleView) height.findViewById(R.id.rulerView)).setCurrentValue(182);
        confirm(height);
        View weight = sheet(info, R.id.item_weight, "Ruler");
        ((RuleView) weight.findViewById(R.id.rulerView)).setCurrentValue(75);
        confirm(weight);
        assertEquals("女", right(info, R.id.item_sex));
        assertEquals("1985-01-07", right(info, R.id.item_birthday));
        assertEquals("182cm", right(info, R.id.item_height));
        assertEquals("75kg", right(info, R.id.item_weight));

        // Saving with the too-short nickname shows the 2-10 length toast and keeps the screen
        // open.
        click(info, R.id.tv_edit_info);
        await(() -> "昵称长度为 2-10".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(info.isFinishing());
        name = sheet(info, R.id.item_nickname, "Input");
        ((EditText) name.findViewById(R.id.et_dialog_input)).setText("小刚");
        confirm(name);
        // A valid save finishes the screen; the server then holds gender 2 for female and height
        // and weight as bare numbers without units.
        click(info, R.id.tv_edit_info);
        await(info::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("小刚", u.nickname);
        assertEquals(2, u.gender);
        assertEquals("1985-01-07", u.birthday);
        assertEquals("182", u.height);
        assertEquals("75", u.weight);
    }

    @Test
    public void profileThatCouldNotLoadStaysOpenThroughEditAndSave() {
        member();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the active network makes the profile load fail before edit mode is tried.
        shadowOf(cm).setActiveNetworkInfo(null);
        InfoActivity info = start(InfoActivity.class);
        // Two toggles enter edit mode and then attempt a save; the label stays on save and the
        // screen stays open.
        click(info, R.id.tv_edit_info);
        click(info, R.id.tv_edit_info);
        assertEquals("保存", text(info.getWindow().getDecorView(), R.id.tv_edit_info));
        assertFalse(info.isFinishing());
    }

    @Test
    public void avatarPickedInEditModeIsUploadedAndServedBack() throws Exception {
        Store.User u = signIn();
        InfoActivity info = start(InfoActivity.class);
        click(info, R.id.tv_edit_info);
        click(info, R.id.item_avatar);
        // Tapping the avatar in edit mode starts the picker for a result, with request code 188.
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(188, pick.requestCode);

        // Builds the picker from the intent the profile screen sent, so it runs with the options
        // the app chose.
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, pick.intent).setup().get();
        File photo = File.createTempFile("photo", ".png");
        // Writes a real 40×30 PNG that the picker can read and crop.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
        // Answers the picker's own gallery request with the temporary file.
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent picked = shadowOf(picker).getResultIntent();
        // The crop path of the first picked item points to the file the app uploads.
        String cut = PictureSelector.obtainMultipleResult(picked).get(0).getCutPath();
        // Passes the picker's result code and data back to the profile screen under the original
        // request.
        shadowOf(info).receiveResult(pick.intent, shadowOf(picker).getResultCode(), picked);

        // The stored user info is updated once the upload returns an https link.
        await(() -> ((LoginBean) Hawk.get("key.info")).getData().getHeadImg().startsWith("https://"));
        String url = ((LoginBean) Hawk.get("key.info")).getData().getHeadImg();
        assertEquals(url, u.headImg);
        // Downloading the served image must give back exactly the bytes of the cropped file.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(new File(cut).toPath()), in.readAllBytes());
        }
    }

    @Test
    public void wizardTakesProfileStepByStepSavesItAndOpensHome() {
        Store.User u = signIn();
        PersonalInfoActivity wizard = start(PersonalInfoActivity.class);
        // activities other tests left open would stand in for the home screen
        PageUtils.finishActivity(PersonalInfoActivity.class.getName());
        // An empty name and a one-character name both keep the wizard on the name step, where the
        // gender group stays hidden.
        for (String name : new String[] {"", "A"}) {
            type(wizard, R.id.et_info_name, name);
            click(wizard, R.id.tv_continue);
            assertEquals(View.GONE, wizard.findViewById(R.id.radioGroup).getVisibility());
        }
        assertEquals("昵称长度为 2-10", ShadowToast.getTextOfLatestToast());
        type(wizard, R.id.et_info_name, "小红");
        click(wizard, R.id.tv_continue);
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.radioGroup).getVisibility());
        click(wizard, R.id.rb_gender_female);
        click(wizard, R.id.tv_continue);
        NumberPicker year = (NumberPicker) ((ViewGroup) wizard.findViewById(R.id.wheel_picker)).getChildAt(0);
        // Setting the value does not call the change listener, so the listener is invoked by hand
        // to update the birthday text.
        year.setValue(1992);
        shadowOf(year).getOnValueChangeListener().onValueChange(year, 0, 1992);
        String birthday = text(wizard.getWindow().getDecorView(), R.id.tv_birthday);
        assertTrue(birthday.startsWith("1992-"));
        click(wizard, R.id.tv_continue);
        ((RuleView) wizard.findViewById(R.id.height_ruler)).setCurrentValue(158);
        click(wizard, R.id.tv_continue);
        ((RuleView) wizard.findViewById(R.id.weight_ruler)).setCurrentValue(49);
        click(wizard, R.id.tv_continue);
        // The final step saves the profile and finishes the wizard, then home is started.
        await(wizard::isFinishing);
        // The nickname is also stored locally under `key_user_name`.
        assertEquals("小红", Hawk.get("key_user_name"));
        assertEquals("小红", u.nickname);
        assertEquals(2, u.gender);
        assertEquals(birthday, u.birthday);
        assertEquals("158", u.height);
        assertEquals("49", u.weight);
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void wizardLeftOnTheHeightStepGoesOnToTheWeightWhenResumed() {
        signIn();
        PersonalInfoActivity wizard = start(PersonalInfoActivity.class);
        type(wizard, R.id.et_info_name, "小红");
        // Three taps on continue pass the name, gender and birthday steps and reach the height
        // step.
        for (int step = 0; step < 3; step++) click(wizard, R.id.tv_continue);
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.group_height).getVisibility());
        // Stopping and resuming must not reset the step; the next tap moves on to weight.
        controller(wizard).pause().stop().start().resume();
        click(wizard, R.id.tv_continue);
        assertEquals(View.GONE, wizard.findViewById(R.id.radioGroup).getVisibility());
        assertEquals(View.GONE, wizard.findViewById(R.id.group_height).getVisibility());
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.group_weight).getVisibility());
    }
}
