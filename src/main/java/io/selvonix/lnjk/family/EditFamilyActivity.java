/*
 * Adds a family member or edits an existing one through a form with relation type, name, phone,
 * image code and SMS code. getIntentData picks add mode (type 0) or edit mode (type 1) from the
 * Intent, and in edit mode it also takes the member used to prefill the form. init then loads the
 * relation types from the server, which become radio buttons whose view ids are the type values,
 * and it draws the first image code. mUuid ties the image code to both the SMS request and the
 * final submit, and a successful SMS send starts a one-second countdown on the SMS button.
 * doConfirm posts to the add or update endpoint and closes the screen when the response code is 1.
 */
package io.selvonix.lnjk.family;

import android.content.Intent;
import android.graphics.Color;
import android.support.constraint.Group;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.ruffian.library.widget.RRadioButton;
import com.selredor.activity.BaseActivity;
import com.selredor.application.BaseApplication;
import com.selredor.tools.GsonUtil;
import com.selredor.tools.L;
import com.selredor.tools.NetCon;
import com.selredor.views.CommonTopBar;
import com.selredor.views.StatusBarUtil;

import io.selvonix.lnjk.R;
import io.selvonix.lnjk.bean.BaseBean;
import io.selvonix.lnjk.bean.MemberBean;
import io.selvonix.lnjk.bean.RelationshipBean;
import io.selvonix.lnjk.utils.CodeUtils;
import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class EditFamilyActivity extends BaseActivity {

    /**
     * Member being edited, read from the Intent extras; it stays null in add mode, and init and
     * addRadioChild use that null to tell the two modes apart.
     */
    private MemberBean.DataBean mDataBean;
    /**
     * 0 means add and 1 means edit, with 0 as the default when the extra is absent; any value
     * other than 0 picks the update endpoint, but only 1 adds memberId to the request.
     */
    private int mEditType;
    private EditText mEtCode;
    private EditText mEtName;
    private EditText mEtPhone;
    private ImageView mIvCode;
    /**
     * Hidden in edit mode and shown again by the text watchers or the radio listener once the user
     * changes the name, the phone or the relation type.
     */
    private Group mGroup;
    private RadioGroup mRadioGroup;
    private EditText mSmsCode;
    /**
     * Key for the image code currently shown; each updateCode call replaces it, and the same value
     * goes with both the SMS request and the submit, so an image code typed before a refresh no
     * longer matches it.
     */
    private String mUuid;
    private TextView mTvAddMember;
    private CommonTopBar mTopBar;
    private TextView mTvSmsCode;
    private TextView mTvTip1;
    private TextView mTvTip2;

    @Override
    protected void findviews() {
        mTopBar = findViewById(R.id.commonTopBar);
        mRadioGroup = findViewById(R.id.rg_member);
        mIvCode = findViewById(R.id.iv_verify_code);
        mTvSmsCode = findViewById(R.id.tv_sms_code);
        mEtName = findViewById(R.id.et_member_name);
        mEtPhone = findViewById(R.id.et_member_phone);
        mEtCode = findViewById(R.id.et_member_code);
        mSmsCode = findViewById(R.id.et_member_sms);
        mTvAddMember = findViewById(R.id.tv_add_member);
        mGroup = findViewById(R.id.group_member);

        mTvTip1 = findViewById(R.id.item_member_tip1);
        mTvTip2 = findViewById(R.id.item_member_tip2);
    }

    @Override
    protected void setclick() {
        mIvCode.setOnClickListener(this);
        mTvSmsCode.setOnClickListener(this);
        mTvAddMember.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The SMS button checks the phone here, and getSmsCode checks it again, so an empty phone
        // never reaches the network from either path.
        if (v == mIvCode) {
            updateCode();
        } else if (v == mTvSmsCode) {
            String phone = mEtPhone.getText().toString().trim();
            if (TextUtils.isEmpty(phone))
                Toast.makeText(EditFamilyActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
            else
                getSmsCode();
        } else if (v == mTvAddMember) {
            doConfirm();
        }
    }

    private void doConfirm() {
        // RadioGroup returns -1 when nothing is checked, which is the case before the relation
        // list has loaded.
        if (mRadioGroup.getCheckedRadioButtonId() == -1) {
            ToastUtils.showShort("请选择成员类型");
            return;
        }
        String phone = mEtPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShort(mEtPhone.getHint());
            return;
        }
        String name = mEtName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showShort(mEtName.getHint());
            return;
        }

        String imageCode = mEtCode.getText().toString().trim();
        if (TextUtils.isEmpty(imageCode)) {
            ToastUtils.showShort(mEtCode.getHint());
            return;
        }

        String sms = mSmsCode.getText().toString().trim();
        if (TextUtils.isEmpty(sms)) {
            ToastUtils.showShort(mSmsCode.getHint());
            return;
        }

        Map<String, String> map = new HashMap<>();
        // The checked button id is sent as the relation type because addRadioChild set each
        // button's id to its type value from the server.
        map.put("relationType", String.valueOf(mRadioGroup.getCheckedRadioButtonId()));
        map.put("memberPhone", phone);
        map.put("name", name);
        map.put("smsCode", sms);
        map.put("uuid", mUuid);
        map.put("imageCode", imageCode);
        // Only edit mode names which member to change; in add mode no memberId is sent.
        if (mEditType == 1) {
            map.put("memberId", mDataBean.getMemberId());
        }
        // For example, mEditType 0 posts to addFamilyMember without memberId, and 1 posts to
        // updateFamilyMember with the member's id.
        String method = mEditType == 0 ? "Contact/addFamilyMember" : "Contact/updateFamilyMember";
        NetCon.getIntance(this).post("https://api.example/api/" + method, map, new NetCon.Callback() {
            @Override
            public void success(String result) {
                BaseBean baseBean = GsonUtils.fromJson(result, BaseBean.class);
                // Any code other than 1 leaves the screen open with no message; on success finish
                // returns to the list, which reloads in its onStart.
                if (baseBean != null && baseBean.getCode() == 1) {
                    ToastUtils.showShort("操作成功");
                    finish();
                }
            }

            @Override
            public void error(String msg) {
                ToastUtils.showShort(msg);
            }
        });

    }

    @Override
    public void init() {
        StatusBarUtil.setLightMode(this);

        // The request is asynchronous, so the radio buttons appear only after the response, while
        // the image code and the prefilled text are set right away.
        getRelationship();

        updateCode();

        if (null != mDataBean) {
            mEtName.setText(mDataBean.getName());
            mEtPhone.setText(mDataBean.getMemberPhone());

            // The watchers are attached after the setText calls so that prefilling does not reveal
            // mGroup; only a later edit by the user does.
            mEtName.addTextChangedListener(new TextChangeListener());
            mEtPhone.addTextChangedListener(new TextChangeListener());
        }
    }

    @Override
    public void getIntentData(Intent intent) {
        // This touches mGroup, mTopBar and the tip views, so findviews must have run first; init
        // reads mDataBean, so this must come before init for the form to be prefilled.
        mEditType = intent.getIntExtra("key.member.type", 0);
        if (mEditType == 1) { // 更新
            // Reads the Parcelable that FamilyActivity's gotoEdit put under this same key.
            mDataBean = (MemberBean.DataBean) intent.getExtras().get("key.member.bean");

            mGroup.setVisibility(View.GONE);

            mTopBar.setPageTitle("修改家庭成员");
            mTvAddMember.setText("保存");

            mTvTip1.setText("修改成员类型");
            mTvTip2.setText("修改成员信息");
        }
    }

    private void getRelationship() {

        // The list takes no parameters, so a null map is sent; on error the message is shown, and
        // a success without data adds no buttons.
        NetCon.getIntance(this).post("https://api.example/api/Contact/relationTypeList", null, new NetCon.Callback() {
            @Override
            public void success(String result) {
                RelationshipBean relationshipBean = GsonUtils.fromJson(result, RelationshipBean.class);
                if (relationshipBean != null && relationshipBean.getData() != null) {
                    addRadioChild(relationshipBean.getData());
                }
            }

            @Override
            public void error(String msg) {
                ToastUtils.showShort(msg);
            }
        });

    }


    /**
     * Builds one fixed-size round button per relation type, sets its colours for the checked and
     * normal states, and then selects the starting button.
     */
    private void addRadioChild(List<RelationshipBean.DataBean> data) {
        for (RelationshipBean.DataBean bean : data) {
            RRadioButton radioButton = new RRadioButton(this);
            radioButton.setText(bean.getDec());
            // The button id carries the server's type value, which doConfirm later reads back with
            // getCheckedRadioButtonId; two types with the same value would share one id.
            radioButton.setId(bean.getType());
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(SizeUtils.dp2px(42), SizeUtils.dp2px(42));
            params.rightMargin = SizeUtils.dp2px(10);
            radioButton.setButtonDrawable(null);
            radioButton.setTextSize(12);
            radioButton.setGravity(Gravity.CENTER);
            radioButton.getHelper()
                    .setTextColorChecked(Color.WHITE)
                    .setTextColorNormal(0xFF999999)
                    .setBackgroundColorChecked(0xFF25CDC0)
                    .setBackgroundColorNormal(0xFFF4F4F4)
                    .setCornerRadius(SizeUtils.dp2px(21));
            mRadioGroup.addView(radioButton, params);
        }
        if (null == mDataBean) {
            mRadioGroup.check(mRadioGroup.getChildAt(0).getId()); // 默认选中第一个
        } else {
            // In edit mode the stored relation type string is parsed into the matching button id,
            // so "2" checks the button whose id is 2; the listener is set only after this check,
            // so the preselection does not reveal mGroup.
            mRadioGroup.check(Integer.parseInt(mDataBean.getRelationType()));
            mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (mGroup.getVisibility() == View.GONE) {
                        mGroup.setVisibility(View.VISIBLE);
                    }

                }
            });
        }
    }

    private void updateCode() {
        // The app-wide BaseApplication.UUID goes in front of a fresh random UUID, so each refresh
        // yields a new key.
        mUuid = String.format("%s%s", BaseApplication.UUID, UUID.randomUUID().toString());
        CodeUtils.showCode(mIvCode, mUuid);
    }


    private void getSmsCode() {
        String phone = mEtPhone.getText().toString().trim();

        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(EditFamilyActivity.this, "请输入手机号", Toast.LENGTH_LONG).show();
            return;
        }

        // The typed image code goes with mUuid so the server can check it against the image drawn
        // for that key.
        String code = mEtCode.getText().toString().trim();
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("type", String.valueOf(8));
        map.put("uuid", mUuid);
        map.put("imageCode", code);
        NetCon.getIntance(this).post("https://api.example/api/user/sendCode", map, new NetCon.Callback() {
            @Override
            public void success(String result) {
                L.d(result);
                BaseBean baseBean = GsonUtil.Json2Bean(result, BaseBean.class);
                if (baseBean != null && baseBean.getCode() == 1) {
                    ToastUtils.showShort("发送成功");
                    // The countdown starts only after the server answers 1; a failed send leaves
                    // the button clickable.
                    clockButton(60);
                }
            }

            @Override
            public void error(String msg) {
                Toast.makeText(EditFamilyActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });


    }

    // Counts down once per second on the SMS button and keeps it disabled until done
    private void clockButton(final int second) {
        // Runs when the subscription starts, so the button is unclickable from the first tick
        // until onComplete makes it clickable again.
        Consumer subscribeAction = new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                mTvSmsCode.setClickable(false);
            }
        };

        Subscriber subscriber = new Subscriber<Integer>() {

            @Override
            public void onSubscribe(Subscription s) {
                // Requests every tick at once: second values plus one spare, so the emitter is
                // never held back.
                s.request(second + 1);
            }

            @Override
            public void onNext(Integer integer) {
                mTvSmsCode.setText(String.format("%ss", integer));
            }

            @Override
            public void onError(Throwable t) {
                Log.e("FlowableSubscriber", "onError: ");
            }

            @Override
            public void onComplete() {
                mTvSmsCode.setText("重新发送");
                mTvSmsCode.setClickable(true);
            }
        };

        Flowable.create(new FlowableOnSubscribe<Integer>() {
            @Override
            public void subscribe(FlowableEmitter<Integer> emitter) throws Exception {
                // With second 60 this emits 60, 59 and so on down to 1 and sleeps one second after
                // each value, so "1s" stays shown for a second before onComplete resets the text.
                int i = second;
                while (i > 0) {
                    emitter.onNext(i);
                    i--;
                    Thread.sleep(1000);
                }
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(subscribeAction)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_family;
    }

    /**
     * Only onTextChanged does any work: any change to the name or the phone reveals the hidden
     * group in edit mode.
     */
    private class TextChangeListener implements TextWatcher {


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (mGroup.getVisibility() == View.GONE) {
                mGroup.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
