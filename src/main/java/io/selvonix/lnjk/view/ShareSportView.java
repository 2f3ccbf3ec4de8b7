/*
 * Builds a sports share screen: the constructor inflates a layout, binds its child views once into
 * a ViewHolder, styles the step progress ring and sets a QR code image. Callers then add getView()
 * to a parent and pass numbers through updateStepCount and setViewData, which only write text and
 * visibility into the held views. All state lives in the one holder made at construction, so each
 * update overwrites what the previous call set.
 */
package io.selvonix.lnjk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.selredor.tools.ZxingUtils;
import com.selredor.views.CommonTopBar;

import io.selvonix.lnjk.R;

/**
 * 运动分享页面视图
 */
public class ShareSportView {

    private Context context;
    private View rootView;
    /**
     * Created in initView before any styling or update runs; every later method reads views only
     * through it.
     */
    private ViewHolder holder;


    /**
     * Returns the same inflated root on every call; the caller must attach it before it is shown.
     */
    public View getView() {
        return rootView;
    }


    public ShareSportView(Context context) {
        this.context = context;
        initView();
    }

    private void initView() {
        // With a null parent, the root's layout params from XML are not applied, and the view is
        // only attached once the caller adds getView().
        rootView = LayoutInflater.from(context).inflate(R.layout.share_sport_layout, null, false);
        // Must come before initStepProgress and initQrCode, because both reach their views through
        // the holder.
        holder = new ViewHolder(rootView);
        holder.mCommonTopBar.setPageTitle("运动健康", Color.WHITE);

        //设置步数进度圈
        initStepProgress();

        //设置分享二维码
        initQrCode();
    }

    private void initQrCode() {
        // The QR bitmap is built synchronously inside the constructor, so building this view waits
        // for the encoding to finish.
        Bitmap bitmap = ZxingUtils.createBitmap("https://app.example/download");
        holder.mIvQrCode.setImageBitmap(bitmap);
    }

    /**
     * 设置步数进度圈样式
     */
    private void initStepProgress() {
        holder.mHklibprogress.setTextColor(0xFFFFFFFF);
        // 270 degrees sets where the ring starts drawing its filled arc.
        holder.mHklibprogress.setStartingDegree(270);
        holder.mHklibprogress.setUnfinishedStrokeColor(0xFF49A1C4);  //外圆颜色
        holder.mHklibprogress.setFinishedStrokeColor(0xFF32D9C0);  //圆圈填充颜色
        holder.mHklibprogress.setUnfinishedStrokeWidth(10);  //外圆宽度
        holder.mHklibprogress.setFinishedStrokeWidth(10);   // 填充宽度
        // Progress is measured against 8000, so a stepCount of 4000 passed to updateStepCount
        // fills half the ring.
        holder.mHklibprogress.setMax(8000);
        holder.mHklibprogress.setProgress(0);
    }

    /**
     * 查询当日步数更新页面
     */
    public void updateStepCount(int stepCount, String kcal, String distanct) {
        // The same raw count drives both the ring and the text, so the two always match.
        holder.mHklibprogress.setProgress(stepCount);
        holder.mTvTodayStep.setText(stepCount + "");
        holder.mTvHklibKcalValue.setText(kcal);  //消耗卡路里
        holder.mTvHklibDistanceValue.setText(distanct);  //步行里程
    }

    /**
     * 更新页面数据
     *
     * @param stepJifen 昨日步数积分
     */
    public void setViewData(int jifen, String stepJifen, String mi, String cal) {
        // The mi and cal arguments are written straight into the two unit text views, with no
        // formatting.
        holder.tvMiUnit.setText(mi);
        holder.tvCalUnit.setText(cal);
        // Zero or negative jifen counts as no points: it shows linNojifen and hides linGotjifen,
        // and the points value text keeps its earlier content.
        if (jifen > 0) {
            holder.mLinGotjifen.setVisibility(View.VISIBLE);
            holder.mLinNojifen.setVisibility(View.GONE);

            holder.mHklIvWhiteNotice.setVisibility(View.GONE);

            holder.mTvHklibJifenValue.setText(jifen + "");
        } else {
            holder.mHklIvWhiteNotice.setVisibility(View.VISIBLE);

            holder.mLinGotjifen.setVisibility(View.GONE);
            holder.mLinNojifen.setVisibility(View.VISIBLE);
        }

        // This block runs after the jifen block and sets hklIvWhiteNotice again, so the notice's
        // final visibility depends only on stepJifen. For example, jifen 5 with an empty stepJifen
        // still leaves it visible. Both null and "" count as empty.
        if (TextUtils.isEmpty(stepJifen)) {
            holder.mHklibTvStepNotice.setText("昨日运动未达标");
            holder.mHklIvWhiteNotice.setVisibility(View.VISIBLE);
            holder.mHklibTvStepJifen.setVisibility(View.GONE);
        } else {
            holder.mHklibTvStepNotice.setText("昨日积分");
            holder.mHklIvWhiteNotice.setVisibility(View.GONE);
            holder.mHklibTvStepJifen.setVisibility(View.VISIBLE);
            holder.mHklibTvStepJifen.setText("+" + stepJifen);
        }

    }

    /**
     * Caches each child view once, so updates avoid repeated findViewById lookups.
     */
    static class ViewHolder {
        View view;
        CommonTopBar mCommonTopBar;
        TextView mTvDataInProtectNotice;
        DonutProgress mHklibprogress;
        TextView mTvTodayStep;
        TextView mTvHklibDistanceValue;
        TextView mTvHklibKcalValue;
        TextView mHklibTvStepNotice;
        TextView mHklibTvStepJifen;
        ImageView mHklIvWhiteNotice;
        LinearLayout mHklibLinStepNotice;
        LinearLayout mJifenview;
        TextView mTvHklibJifenValue;
        LinearLayout mLinGotjifen;
        LinearLayout mLinNojifen;
        ImageView mIvQrCode;
        TextView tvMiUnit, tvCalUnit;


        /**
         * Any id not found in share_sport_layout leaves its field null, and the first method that
         * uses that field would then throw.
         */
        ViewHolder(View rootView) {
            this.view = rootView;

            this.mCommonTopBar = rootView.findViewById(R.id.commonTopBar);
            this.mTvDataInProtectNotice = rootView.findViewById(R.id.tvDataInProtectNotice);
            this.mHklibprogress = rootView.findViewById(R.id.hklibprogress);
            this.mTvTodayStep = rootView.findViewById(R.id.tvTodayStep);
            this.mTvHklibDistanceValue = rootView.findViewById(R.id.tvHklibDistanceValue);
            this.mTvHklibKcalValue = rootView.findViewById(R.id.tvHklibKcalValue);
            this.mHklibTvStepNotice = rootView.findViewById(R.id.hklibTvStepNotice);
            this.mHklibTvStepJifen = rootView.findViewById(R.id.hklibTvStepJifen);
            this.mHklIvWhiteNotice = rootView.findViewById(R.id.hklIvWhiteNotice);
            this.mHklibLinStepNotice = rootView.findViewById(R.id.hklibLinStepNotice);
            this.mJifenview = rootView.findViewById(R.id.jifenview);
            this.mTvHklibJifenValue = rootView.findViewById(R.id.tvHklibJifenValue);
            this.mLinGotjifen = rootView.findViewById(R.id.linGotjifen);
            this.mLinNojifen = rootView.findViewById(R.id.linNojifen);
            this.mIvQrCode = rootView.findViewById(R.id.ivQrCode);
            this.tvMiUnit = rootView.findViewById(R.id.tv_mi_unit);
            this.tvCalUnit = rootView.findViewById(R.id.tv_cal_unit);
        }

    }


}
