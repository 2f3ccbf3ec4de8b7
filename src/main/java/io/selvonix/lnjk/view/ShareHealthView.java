/*
 * Assembles a share card that belongs to no window. The constructor inflates the layout, binds its
 * children once, sets the top bar title, puts in a QR image of a fixed download address and fills
 * in the stored readings, in that order. All of this happens in the constructor, so the view is a
 * snapshot of Hawk at that moment. Values stored later need a new instance.
 */
package io.selvonix.lnjk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;
import com.selredor.tools.ZxingUtils;
import com.selredor.views.CommonTopBar;

import io.selvonix.lnjk.R;

/**
 * Builds an unattached share card with a QR code and the last stored readings from Hawk. Callers
 * get it through getView.
 */
public class ShareHealthView {
    /**
     * getView returns this same instance on every call; it is created only once, in initView.
     */
    private View rootView;
    private ViewHolder holder;
    private Context context;

    public View getView() {
        return rootView;
    }

    public ShareHealthView(Context context) {
        this.context = context;
        initView();
    }

    private void initView() {
        // Inflated without a parent, so the root's own layout attributes from XML are dropped; the
        // caller sizes the view when it adds or measures it.
        rootView = LayoutInflater.from(context).inflate(R.layout.share_health_layout, null, false);
        // Binding must come before initQrCode and setViewData, because both of them write through
        // holder.
        holder = new ViewHolder(rootView);
        holder.topBar.setPageTitle("睡眠", Color.WHITE);
        initQrCode();
        setViewData();
    }

    private void setViewData() {
        // Hawk returns null for a missing key, and TextUtils.isEmpty treats null as empty, so a
        // reading that was never stored shows the placeholder.
        String deviceName = Hawk.get("key_device_name");
        String bloodPresure = Hawk.get("key_bloodpresure");
        String blood = Hawk.get("key_blood");
        // The same device name labels both the blood pressure row and the heart row; a missing
        // name leaves both blank.
        holder.tvBloodPresureDevice.setText(deviceName);
        holder.tvHeartDevice.setText(deviceName);

        if (!TextUtils.isEmpty(bloodPresure)) {
            // The unit is appended with no space, so a stored 120/80 shows as 120/80mmHg.
            holder.tvBloodPresureValue.setText(bloodPresure + "mmHg");
        } else {
            holder.tvBloodPresureValue.setText("未测量过");
        }

        if (!TextUtils.isEmpty("")) {
            holder.tvHeartValue.setText("" + "bpm");
        } else {
            holder.tvHeartValue.setText("未测量过");
        }

        if (!TextUtils.isEmpty(blood)) {
            // The blood reading follows the same rule, so 5.6 becomes 5.6mmol/L.
            holder.tvBloodValue.setText(blood + "mmol/L");
        } else {
            holder.tvBloodValue.setText("未测量过");
        }
    }


    private void initQrCode() {
        // A new QR bitmap is generated each time a card is built, and nothing is cached.
        Bitmap qrCodeBitmap = ZxingUtils.createBitmap("https://share.example/download");
        holder.ivQrCode.setImageBitmap(qrCodeBitmap);
    }

    static
    class ViewHolder {
        View view;
        View statusbarutil_fake_status_bar_view;
        CommonTopBar topBar;
        ImageView headBg;
        ImageView ivShare;
        ImageView ivBloodPresure;
        TextView tvBloodPresure;
        TextView tvBloodPresureValue;
        TextView tvBloodPresureDevice;
        View line1;
        ImageView ivHeart;
        TextView tvHeart;
        TextView tvHeartValue;
        TextView tvHeartDevice;
        View line2;
        ImageView ivBlood;
        TextView tvBlood;
        TextView tvBloodValue;
        ImageView ivQrCode;
        TextView tvdown;

        /**
         * Looks up every child once, so later writes need no repeated findViewById calls.
         */
        ViewHolder(View view) {
            this.view = view;
            statusbarutil_fake_status_bar_view = view.findViewById(R.id.statusbarutil_fake_status_bar_view);
            topBar = view.findViewById(R.id.topBar);
            headBg = view.findViewById(R.id.headBg);
            ivShare = view.findViewById(R.id.ivShare);
            ivBloodPresure = view.findViewById(R.id.ivBloodPresure);
            tvBloodPresure = view.findViewById(R.id.tvBloodPresure);
            tvBloodPresureValue = view.findViewById(R.id.tvBloodPresureValue);
            tvBloodPresureDevice = view.findViewById(R.id.tvBloodPresureDevice);
            line1 = view.findViewById(R.id.line1);
            ivHeart = view.findViewById(R.id.ivHeart);
            tvHeart = view.findViewById(R.id.tvHeart);
            tvHeartValue = view.findViewById(R.id.tvHeartValue);
            tvHeartDevice = view.findViewById(R.id.tvHeartDevice);
            line2 = view.findViewById(R.id.line2);
            ivBlood = view.findViewById(R.id.ivBlood);
            tvBlood = view.findViewById(R.id.tvBlood);
            tvBloodValue = view.findViewById(R.id.tvBloodValue);
            ivQrCode = view.findViewById(R.id.ivQrCode);
            tvdown = view.findViewById(R.id.tvdown);
        }
    }
}
