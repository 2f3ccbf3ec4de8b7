/*
 * Binds blood-pressure and glucose meters through the record screen, the brand list and the
 * add-device screen. Each test then checks the binding the stub server recorded, read back through
 * Devices.meters. The device type travels between screens as the "key.device.type" extra. One test
 * checks that a brand list started from an intent takes the type from that intent. refusal posts
 * straight to the bind endpoint to check what the server itself refuses.
 */
package io.selvonix.lnjk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.selredor.tools.NetCon;
import io.selvonix.lnjk.activity.RecordActivity;
import io.selvonix.lnjk.activity.ScanActivity;
import io.selvonix.lnjk.device.AddDeviceActivity;
import io.selvonix.lnjk.device.DeviceBrandActivity;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import stubserver.Devices;
import stubserver.Store;

/** Binding a blood-pressure or glucose meter by its number or its QR code. */
public class MeterTest extends AppTest {
    private static AddDeviceActivity addScreen(int type) {
        // The type goes into the extra, so the add screen starts as if the brand list had opened
        // it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddDeviceActivity.class);
        return start(AddDeviceActivity.class, intent.putExtra("key.device.type", type));
    }

    @Test
    public void glucoseMeterFromTheBrandListBindsByItsNumber() {
        Store.User user = signIn();
        Intent glucose = new Intent(RuntimeEnvironment.getApplication(), RecordActivity.class).putExtra("index", 2);
        click(start(RecordActivity.class, glucose), R.id.tvDevice);
        DeviceBrandActivity brands = start(DeviceBrandActivity.class, nextStarted());
        ListView lv = brands.findViewById(R.id.listView);
        // The row is built from the adapter directly, so it exists whether or not the ListView has
        // laid it out.
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("念加血糖仪", ((TextView) row.findViewById(R.id.tv_device_name)).getText().toString());
        lv.performItemClick(row, 0, 0);
        AddDeviceActivity add = start(AddDeviceActivity.class, nextStarted());
        // The glucose path hides the QR-code button; only the blood-pressure test uses scanning.
        assertEquals(View.GONE, add.findViewById(R.id.tv_device_qrcode).getVisibility());

        // Spaces around the number show that the app trims it before sending.
        type(add, R.id.et_device_id, " GL-20231108 ");
        click(add, R.id.tv_device_add);
        await(add::isFinishing);
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        List<Devices.Meter> meters = Devices.meters(user);
        assertEquals(1, meters.size());
        assertEquals("GL-20231108", meters.get(0).deviceNumber);
        // Picking the glucose entry from record index 2 makes the server store type "2" and brand
        // "NJ".
        assertEquals("2", meters.get(0).deviceType);
        assertEquals("NJ", meters.get(0).brand);
    }

    @Test
    public void brandListRestoredBySystemKeepsTheTypeOfItsIntent() {
        signIn();
        Intent pressure = new Intent(RuntimeEnvironment.getApplication(), RecordActivity.class).putExtra("index", 0);
        click(start(RecordActivity.class, pressure), R.id.tvDevice);
        // The brand-list intent from the pressure screen is discarded. A brand list is then
        // started from its own intent with type 1 and must use that intent's type, not one left by
        // the previous launch.
        nextStarted();
        Intent glucose = new Intent(RuntimeEnvironment.getApplication(), DeviceBrandActivity.class).putExtra("key.device.type", 1);
        ListView lv = start(DeviceBrandActivity.class, glucose).findViewById(R.id.listView);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("念加血糖仪", ((TextView) row.findViewById(R.id.tv_device_name)).getText().toString());
        lv.performItemClick(row, 0, 0);
        assertEquals(1, nextStarted().getIntExtra("key.device.type", -1));
    }

    @Test
    public void bloodPressureMeterBindsByItsScannedCode() {
        Store.User user = signIn();
        AddDeviceActivity add = addScreen(0);
        click(add, R.id.tv_device_qrcode);
        ShadowActivity.IntentForResult asked = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), asked.intent.getComponent().getClassName());
        ScanActivity scan = start(ScanActivity.class, asked.intent);
        // onResult is called directly with a decoded QR result, skipping the camera.
        scan.onResult(new Result("BP-0042-7788", null, null, BarcodeFormat.QR_CODE));
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        // receiveResult hands the scan screen's result intent to the add screen, which puts the
        // code into the number field.
        shadowOf(add).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
        assertEquals("BP-0042-7788", ((TextView) add.findViewById(R.id.et_device_id)).getText().toString());

        click(add, R.id.tv_device_add);
        await(add::isFinishing);
        Devices.Meter meter = Devices.meters(user).get(0);
        assertEquals("BP-0042-7788", meter.deviceNumber);
        // Type 0 on the add screen is stored by the server as device type "3".
        assertEquals("3", meter.deviceType);
    }

    private static String refusal(String deviceType, String deviceNumber) {
        Map<String, String> params = new HashMap<>();
        params.put("deviceType", deviceType);
        params.put("deviceNumber", deviceNumber);
        // The one-element array lets the anonymous callback report back. "bound" marks a success,
        // so null still means no reply has come.
        String[] error = new String[1];
        NetCon.getIntance(RuntimeEnvironment.getApplication()).post("https://device-service.example/api/device/bind",
                params, new NetCon.Callback() {
                    @Override
                    public void success(String body) {
                        error[0] = "bound";
                    }

                    @Override
                    public void error(String err) {
                        error[0] = err;
                    }
                });
        // NetCon answers asynchronously, so the test waits until either callback has written the
        // array.
        await(() -> error[0] != null);
        return error[0];
    }

    @Test
    public void anEmptyNumberIsNotSentAndTheServerRefusesWhatItCannotBind() {
        Store.User user = signIn();
        AddDeviceActivity add = addScreen(0);
        type(add, R.id.et_device_id, "   ");
        click(add, R.id.tv_device_add);
        View toast = ShadowToast.getLatestToast().getView();
        // The toast's text is read from its view's standard message field. A blank number is
        // refused on the screen, which stays open.
        assertEquals("请输入设备编号", ((TextView) toast.findViewById(android.R.id.message)).getText().toString());
        assertFalse(add.isFinishing());

        // The server refuses type "1" and a blank number itself, and neither call adds a meter.
        assertEquals("不支持的设备类型", refusal("1", "GL-1"));
        assertEquals("请输入设备编号", refusal("3", " "));
        assertTrue(Devices.meters(user).isEmpty());
    }
}
