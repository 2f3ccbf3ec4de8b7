/*
 * A form for adding (type 0) or editing (type 1) one emergency contact. The relation choices are
 * fetched from the server and added as radio buttons whose view ids are the relation type codes,
 * so the checked id is sent as relationType. Save posts to the add or update endpoint. Delete,
 * shown only when editing, asks for confirmation first. Both finish the screen on a reply with
 * code 1 and update the cached contact name in Hawk. The base class must run findviews before
 * getIntentData, which hides the delete view, and getIntentData before init, which reads mDataBean
 * to prefill the form.
 */
package io.selvonix.lnjk.contacts;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.orhanobut.hawk.Hawk;
import com.ruffian.library.widget.RRadioButton;
import com.selredor.activity.BaseActivity;
import com.selredor.tools.NetCon;
import com.selredor.views.StatusBarUtil;

import io.selvonix.lnjk.R;
import io.selvonix.lnjk.bean.BaseBean;
import io.selvonix.lnjk.bean.ContactBean;
import io.selvonix.lnjk.bean.RelationshipBean;
import io.selvonix.lnjk.view.FlowRadioGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditContactActivity extends BaseActivity {
    private TextView mTvRelationship;
    private FlowRadioGroup mRadioGroup;
    private View mSaveContact;
    private View mDelContact;
    private EditText mEtPhone;
    /**
     * True while the relation choices are expanded. Each tap on the relationship row flips it,
     * together with the arrow icon.
     */
    private boolean showGroup;
    private EditText mEtName;
    /**
     * Code-to-label table shared with ContactsActivity, used to show the label of the checked
     * radio button.
     */
    private HashMap<String, String> relationLabels = new HashMap<>();
    /**
     * 0 adds a new contact; any other value updates mDataBean.
     */
    private int mEditType;
    /**
     * The contact being edited, taken from the intent. It stays null when none was passed, as when
     * adding.
     */
    private ContactBean.DataBean mDataBean;

    public EditContactActivity() {
        relationLabels.put("1", "爱人");
        relationLabels.put("2", "母亲");
        relationLabels.put("3", "父亲");
        relationLabels.put("4", "女儿");
        relationLabels.put("5", "儿子");
        relationLabels.put("6", "朋友");
        relationLabels.put("99", "其他");
    }

    @Override
    protected void findviews() {
        mTvRelationship = findViewById(R.id.tv_relationship);
        mRadioGroup = findViewById(R.id.radioGroup);
        mSaveContact = findViewById(R.id.tv_save_contact);
        mDelContact = findViewById(R.id.tv_delete_contact);
        mEtPhone = findViewById(R.id.et_phone);
        mEtName = findViewById(R.id.et_name);
    }

    @Override
    protected void setclick() {
        mTvRelationship.setOnClickListener(this);
        mSaveContact.setOnClickListener(this);
        mDelContact.setOnClickListener(this);

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is a relation type code because addRadioChild uses the code as the
                // view id, e.g. id 2 -> "2" -> its label. A code missing from the table leaves the
                // text empty.
                mTvRelationship.setText(relationLabels.get(String.valueOf(checkedId)));
            }
        });
    }

    @Override

    public void onClick(View v) {
        super.onClick(v);
        if (v == mTvRelationship) {
            showGroup = !showGroup;
            // Swaps the end drawable between an up arrow when open and a right arrow when closed,
            // and shows or hides the group to match.
            mTvRelationship.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, getDrawable(showGroup ? R.drawable.drawable_arrow_up : R.drawable.hklib_arrow_right_gray), null);
            mRadioGroup.setVisibility(showGroup ? View.VISIBLE : View.GONE);
        } else if (v == mSaveContact) {
            doSave();
        } else if (v == mDelContact) {
            new AlertDialog.Builder(this)
                    .setTitle("确认删除此联系人？")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            deleteContact();
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .create().show();
        }
    }

    private void deleteContact() {
        Map<String, String> map = new HashMap<>();
        // Needs mDataBean, which is only present in edit mode, the only mode in which the delete
        // view is visible.
        map.put("urgentId", mDataBean.getUrgentId());
        NetCon.getIntance(this).post("https://health-api.example/api/Contact/delUrgentPeople", map, new NetCon.Callback() {
            @Override
            public void success(String v) {
                BaseBean baseBean = GsonUtils.fromJson(v, BaseBean.class);
                if (baseBean != null && baseBean.getCode() == 1) {
                    ToastUtils.showShort("删除成功");
                    // Both cached names are cleared, as in ContactsActivity, since the deleted
                    // contact may be the cached one.
                    Hawk.delete("key.contact.name");
                    Hawk.delete("key_user_urgentPeopl");
                    finish();
                }
            }

            @Override
            public void error(String e) {

            }
        });

    }

    private void doSave() {
        final String phone = mEtPhone.getText().toString().trim();
        final String name = mEtName.getText().toString().trim();
        // Phone is checked before name, so with both empty only the phone message appears. Values
        // are trimmed, so spaces alone count as empty.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShort("请输入手机号");
        } else if (TextUtils.isEmpty(name)) {
            ToastUtils.showShort("请输入名字");
        } else {
            Map<String, String> map = new HashMap<>();
            // RadioGroup returns -1 when nothing is checked, for example before the relation list
            // has loaded, and that is then sent as "-1".
            map.put("relationType", String.valueOf(mRadioGroup.getCheckedRadioButtonId()));
            map.put("phone", phone);
            map.put("name", name);
            // Only an update carries the contact's urgentId; an add lets the server assign it.
            if (mEditType == 1) {
                map.put("urgentId", mDataBean.getUrgentId());
            }
            // Type 0 selects the add endpoint; any other type selects the update endpoint.
            String url = mEditType == 0 ? "Contact/addUrgentPeople" : "Contact/updateUrgentPeople";
            NetCon.getIntance(this).post("https://health-api.example/api/" + url, map, new NetCon.Callback() {
                @Override
                public void success(String v) {
                    BaseBean baseBean = GsonUtils.fromJson(v, BaseBean.class);
                    if (baseBean != null && baseBean.getCode() == 1) {
                        ToastUtils.showShort("操作成功");
                        // The saved name is cached for other screens to read.
                        Hawk.put("key.contact.name", name);
                        finish();
                    }
                }

                @Override
                public void error(String e) {
                    ToastUtils.showShort(e);
                }
            });
        }
    }

    @Override
    public void init() {
        StatusBarUtil.setLightMode(this);
        // The request is asynchronous, so the prefill below runs before any radio button exists.
        // That is why the label is set from the table directly here.
        getRelationship();
        if (mDataBean != null) {
            mEtPhone.setText(mDataBean.getPhone());
            mEtName.setText(mDataBean.getName());
            mTvRelationship.setText(relationLabels.get(mDataBean.getRelationType()));
        }

    }

    @Override
    public void getIntentData(Intent intent) {
        // Defaults to 0, the add mode, when the extra is missing.
        mEditType = intent.getIntExtra("key.contact.type", 0);
        mDelContact.setVisibility(mEditType == 0 ? View.GONE : View.VISIBLE);
        // The contact arrives as a Parcelable under "key.contact.bean". It is null when
        // ContactsActivity passed no bundle.
        mDataBean = (ContactBean.DataBean) intent.getExtras().get("key.contact.bean");
    }

    private void getRelationship() {
        NetCon.getIntance(this).post("https://health-api.example/api/Contact/relationTypeList", null, new NetCon.Callback() {
            @Override
            public void success(String v) {
                RelationshipBean relationshipBean = GsonUtils.fromJson(v, RelationshipBean.class);
                if (relationshipBean != null && relationshipBean.getData() != null) {
                    addRadioChild(relationshipBean.getData());
                }
            }

            @Override
            public void error(String e) {

            }
        });
    }

    private void addRadioChild(List<RelationshipBean.DataBean> data) {

        // One button is added per entry in the server's order. Buttons already in the group are
        // not removed first.
        for (RelationshipBean.DataBean dataBean : data) {
            RRadioButton rRadioButton = new RRadioButton(this);
            rRadioButton.setText(dataBean.getDec());
            // Using the type code as the view id lets check() and getCheckedRadioButtonId() work
            // directly with codes.
            rRadioButton.setId(dataBean.getType());
            // Each button is a fixed 60x24 dp with 12 dp of space to its right and above,
            // converted to pixels for this screen.
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(SizeUtils.dp2px(60), SizeUtils.dp2px(24));
            layoutParams.rightMargin = SizeUtils.dp2px(12);
            layoutParams.topMargin = SizeUtils.dp2px(12);
            // Removes the default radio circle; the checked state shows only through the text and
            // background colours set below.
            rRadioButton.setButtonDrawable(null);
            rRadioButton.setTextSize(12);
            rRadioButton.setGravity(Gravity.CENTER);
            rRadioButton.getHelper()
                    .setTextColorChecked(Color.WHITE)
                    .setTextColorNormal(0xff868686)
                    .setGradientOrientation(GradientDrawable.Orientation.LEFT_RIGHT)
                    .setBackgroundColorCheckedArray(new int[]{0xff29d0c0, 0xff07b0c1})
                    .setBackgroundColorNormal(0xfff4f4f4)
                    .setCornerRadius(SizeUtils.dp2px(2));
            mRadioGroup.addView(rRadioButton, layoutParams);
        }

        if (mDataBean != null) {
            // The stored code is text, so it is parsed to find the button with that id, e.g. "3"
            // -> 3. Checking it fires the listener, which writes the label again.
            mRadioGroup.check(Integer.parseInt(mDataBean.getRelationType()));
        } else {
            // For a new contact the first button received is checked, and the listener shows its
            // label.
            mRadioGroup.check(mRadioGroup.getChildAt(0).getId());
        }
    }

    @Override
    public int getLayoutId() {
        // Layout inflated for this screen.
        return R.layout.activity_edit_contact;
    }
}
