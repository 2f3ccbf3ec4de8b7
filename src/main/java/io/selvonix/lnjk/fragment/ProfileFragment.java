/*
 * Shows the signed-in user's profile screen (avatar, nickname, invitation code, point total,
 * real-name badge, emergency contact and a switch) and opens other screens on taps. On each resume
 * it shows values cached in Hawk, fetches the emergency contact list only when no contact name is
 * cached, and requests refreshed user info; a successful reply fills the views through init. init
 * also copies the verification flags into the LoginBean cached under "key.info", and the badge's
 * click handler later reads them from there. The fragment is the shared click listener for most
 * views, and onClick dispatches by view id.
 */
package io.selvonix.lnjk.fragment;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.allen.library.CircleImageView;
import com.allen.library.SuperTextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.orhanobut.hawk.Hawk;
import com.ruffian.library.widget.RTextView;
import com.selredor.application.BaseApplication;
import com.selredor.fragment.BaseFragment;
import com.selredor.tools.GsonUtil;
import com.selredor.tools.L;
import com.selredor.tools.NetCon;

import io.selvonix.lnjk.R;
import io.selvonix.lnjk.activity.DeviceSelectBrandActivity;
import io.selvonix.lnjk.activity.FeedbackActivity;
import io.selvonix.lnjk.activity.InfoActivity;
import io.selvonix.lnjk.activity.IntegralActivity;
import io.selvonix.lnjk.activity.InvitationActivity;
import io.selvonix.lnjk.activity.MessageActivity;
import io.selvonix.lnjk.activity.SettingsActivity;
import io.selvonix.lnjk.activity.WebActivity;
import io.selvonix.lnjk.bean.ContactBean;
import io.selvonix.lnjk.bean.InfoBean;
import io.selvonix.lnjk.bean.LoginBean;
import io.selvonix.lnjk.certification.CertificationActivity;
import io.selvonix.lnjk.contacts.ContactsActivity;

public class ProfileFragment extends BaseFragment implements View.OnClickListener {
    //头像
    private CircleImageView mIvAvatar;
    //留言
    private ImageView mIvMessage;
    //名字
    private TextView mTvUsername;
    //邀请码
    private TextView mTvCode;
    //我的设备
    private View mItemDevice;
    //紧急联系人
    private SuperTextView mItemContact;
    //去签到
    private RTextView mTvGoSign;
    //签到道米
    private TextView mTvdaomiTotal;
    //帮助手册
    private View mItemHelp;
    //意见反馈
    private View mItemFeedback;
    //系统设置
    private View mItemSettings;

    private CardView signlayout;

    /**
     * Set in init from ocrOpen == 1; the badge's click handler reads it when the click happens, so
     * the value from the latest refresh applies.
     */
    private boolean mAuthed;
    private RTextView tv_profile_sign;
    private SuperTextView wexinTv;
    private View avatarClickView;

    @Override
    public int getLayoutId() {

        return R.layout.fragment_profile;
    }

    @Override
    public void initView(@NonNull View view) {
        // Looks up the views. itemGift and signlayout get their click listener here, while
        // setListener registers the others; onClick routes them to InvitationActivity and
        // IntegralActivity.
        mIvAvatar = view.findViewById(R.id.iv_profile_avatar);
        mIvMessage = view.findViewById(R.id.iv_profile_message);
        avatarClickView = view.findViewById(R.id.avatarClickView);
        mTvUsername = view.findViewById(R.id.tv_profile_name);
        tv_profile_sign = view.findViewById(R.id.tv_profile_sign);
        mTvCode = view.findViewById(R.id.tv_profile_code);

        mItemDevice = view.findViewById(R.id.item_device);
        mItemContact = view.findViewById(R.id.item_contact);
        mTvGoSign = view.findViewById(R.id.tv_go_sign);
        mTvdaomiTotal = view.findViewById(R.id.tv_daomi_total);

        mItemHelp = view.findViewById(R.id.item_help);
        mItemFeedback = view.findViewById(R.id.item_feedback);
        mItemSettings = view.findViewById(R.id.item_settings);
        View itemGift = view.findViewById(R.id.item_gift);
        mItemFeedback.setOnClickListener(this);
        wexinTv = view.findViewById(R.id.wexinTv);
        signlayout = view.findViewById(R.id.signlayout);
        itemGift.setOnClickListener(this);
        signlayout.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The contact request runs asynchronously, so the Hawk read just below shows the cached
        // name or the placeholder at once. If nothing is cached, the label shows the placeholder
        // until the callback stores and shows the first contact's name.
        getUrgentPeopleList();
        if (Hawk.contains("key_user_urgentPeopl")) {
            mItemContact.setRightString(Hawk.get("key_user_urgentPeopl").toString());
        } else {
            mItemContact.setRightString("未设置");
        }
        if (Hawk.contains("key_user_switch")) {
            // The switch state is stored as the string "1" or "0"; any other stored value shows
            // the switch as unchecked, as does a missing key.
            String swStr = Hawk.get("key_user_switch");
            wexinTv.setSwitchIsChecked("1".equals(swStr));
        } else {
            wexinTv.setSwitchIsChecked(false);
        }
        // Each resume installs a new listener that writes every toggle back under the same key
        // read above, as "1" or "0".
        wexinTv.setSwitchCheckedChangeListener(new SuperTextView.OnSwitchCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Hawk.put("key_user_switch", isChecked ? "1" : "0");
            }
        });
        getUserInfo();
    }

    /**
     * Called only from getUserInfo's success path, after code == 1 and non-null data were checked.
     * It fills the avatar (placeholder while loading or on failure), nickname, code, total and
     * badge.
     */
    private void init(InfoBean infoBean) {
        //用户信息
        Glide.with(BaseApplication.getInstance().getApplicationContext())
                .load(infoBean.getData().getHeadImg())
                .apply(RequestOptions.placeholderOf(R.drawable.ic_male))
                .into(mIvAvatar);
        mTvUsername.setText(String.format(getString(R.string.profile_nickname), infoBean.getData().getNickname()));
        mTvCode.setText(String.format(getString(R.string.profile_code), infoBean.getData().getMyInvitationCode()));
        //道米
        mTvdaomiTotal.setText(String.valueOf(infoBean.getData().getTotalAmount()));
        //邀请码
        if (!TextUtils.isEmpty(infoBean.getData().getMyInvitationCode())) {
            mTvCode.setText(String.format("邀请码：%s", infoBean.getData().getMyInvitationCode()));
        } else {
            mTvCode.setText("");
        }
        //是否实名
        L.e("open ==== " + infoBean.getData().getOcrOpen());
        // ocrOpen equal to 1 means verification is enabled and the badge is shown; any other value
        // hides it.
        mAuthed = infoBean.getData().getOcrOpen() == 1;
        // Expects a LoginBean to be cached under "key.info". Writing the three flags back keeps
        // the cache in step with the server for the click handler below.
        LoginBean loginBean = Hawk.get("key.info");
        loginBean.getData().setFaceOcr(infoBean.getData().getFaceOcr());
        loginBean.getData().setIdOcr(infoBean.getData().getIdOcr());
        loginBean.getData().setOcrOpen(infoBean.getData().getOcrOpen());
        Hawk.put("key.info", loginBean);
        if (mAuthed) {
            //打开了实名认证
            tv_profile_sign.setText(infoBean.getData().getIdOcr() == 0 || infoBean.getData().getFaceOcr() == 0 ? "未实名" : "已实名");
        } else {
            //未打开实名认证
            tv_profile_sign.setVisibility(View.GONE);
        }
        // Reads the flags from the cached LoginBean rather than from infoBean.
        // CertificationActivity opens only when verification is enabled and either flag is 0;
        // otherwise the click does nothing.
        tv_profile_sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAuthed) {
                    //如果实名了，点击不管用
                    LoginBean loginBean = Hawk.get("key.info");
                    if (loginBean.getData().getFaceOcr() == 0 || loginBean.getData().getIdOcr() == 0) {
                        startActivity(new Intent(getContext(), CertificationActivity.class));
                    }
                }
            }
        });
    }

    @Override
    public void setListener() {
        mIvAvatar.setOnClickListener(this);
        mTvUsername.setOnClickListener(this);
        mIvMessage.setOnClickListener(this);
        mItemDevice.setOnClickListener(this);
        mItemContact.setOnClickListener(this);
        mTvGoSign.setOnClickListener(this);
        mItemHelp.setOnClickListener(this);
        mItemFeedback.setOnClickListener(this);
        mItemSettings.setOnClickListener(this);
        avatarClickView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Most cases only build an intent, which is started once after the switch. item_device and
        // item_help start their screens directly and leave intent null, so the final check does
        // not start anything a second time. Unknown ids do nothing.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.avatarClickView:
            case R.id.iv_profile_avatar:
            case R.id.tv_profile_name:
                // 个人信息
                intent = new Intent(v.getContext(), InfoActivity.class);
                break;
            case R.id.iv_profile_message:
                //留言
                intent = new Intent(v.getContext(), MessageActivity.class);
                break;
            case R.id.item_device:
                // 我的设备
                startActivity(new Intent(getActivity(), DeviceSelectBrandActivity.class));
                break;
            case R.id.item_contact:
                //紧急联系人
                intent = new Intent(v.getContext(), ContactsActivity.class);
                break;
            case R.id.tv_go_sign:
            case R.id.signlayout:
                // 签到
                intent = new Intent(v.getContext(), IntegralActivity.class);
                break;
            case R.id.item_help:
                // 帮助手册
                WebActivity.start(getContext(), "帮助手册", "https://health.example/index/help");
                break;
            case R.id.item_feedback:
                // 意见反馈
                intent = new Intent(v.getContext(), FeedbackActivity.class);
                break;
            case R.id.item_settings:
                // 系统设置
                intent = new Intent(v.getContext(), SettingsActivity.class);
                break;
            case R.id.item_gift:
                // 邀请有礼
                intent = new Intent(v.getContext(), InvitationActivity.class);
                break;
            default:
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }


    /**
     * Posts with no parameters. Errors are ignored, so the views keep whatever they showed before.
     * A reply counts only when it parses, has code 1 and has non-null data; the total is then
     * shown, stored under "key_user_totalAmount", and init fills the rest.
     */
    private void getUserInfo() {
        NetCon.getIntance(getActivity())
                .post("https://health.example/api/user/refreshInfo", null, new NetCon.Callback() {
                    @Override
                    public void error(String str) {

                    }

                    @Override
                    public void success(String data) {
                        InfoBean infoBean = GsonUtil.Json2Bean(data, InfoBean.class);
                        if (null != infoBean && infoBean.getCode() == 1 && null != infoBean.getData()) {
                            InfoBean.DataBean dataBean = infoBean.getData();
                            mTvdaomiTotal.setText(String.valueOf(dataBean.getTotalAmount()));
                            Hawk.put("key_user_totalAmount", dataBean.getTotalAmount());
                            init(infoBean);
                        }
                    }
                });
    }

    /**
     * Returns at once while a contact name is cached, so the list is fetched only while
     * "key_user_urgentPeopl" is absent from Hawk. Only the first contact's name is stored. An
     * empty list or a failed parse stores nothing, so the next resume asks again.
     */
    private void getUrgentPeopleList() {
        if (Hawk.contains("key_user_urgentPeopl")) {
            return;
        }
        NetCon.getIntance(getContext())
                .post("https://health.example/api/Contact/urgentPeopleList", null, new NetCon.Callback() {
                    @Override
                    public void success(String str) {
                        L.d(str);
                        ContactBean contactBean = GsonUtil.Json2Bean(str, ContactBean.class);
                        if (contactBean != null && contactBean.getData() != null && contactBean.getData().size() > 0) {
                            Hawk.put("key_user_urgentPeopl", contactBean.getData().get(0).getName());
                            mItemContact.setRightString(Hawk.get("key_user_urgentPeopl").toString());
                        }
                    }

                    @Override
                    public void error(String message) {

                    }
                });
    }
}
