/*
 * Shows the user's emergency contacts, fetching the list again every time the screen resumes, so
 * changes made in EditContactActivity appear on return. Both add buttons open EditContactActivity
 * with type 0. A row's edit button opens it with type 1 and that row's contact in a Bundle. A
 * row's delete button asks for confirmation, posts the delete and reloads the list when it
 * succeeds. An empty list and a failed request both switch to the empty state, where only the
 * large add button shows. The first contact's name is cached in Hawk under "key_user_urgentPeopl",
 * and a successful delete removes that cache.
 */
package io.selvonix.lnjk.contacts;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.orhanobut.hawk.Hawk;
import com.selredor.activity.BaseActivity;
import com.selredor.tools.GsonUtil;
import com.selredor.tools.L;
import com.selredor.tools.NetCon;
import com.selredor.views.StatusBarUtil;

import io.selvonix.lnjk.R;
import io.selvonix.lnjk.bean.BaseBean;
import io.selvonix.lnjk.bean.ContactBean;
import io.selvonix.lnjk.view.SwipeMenuLayout;

import java.util.HashMap;
import java.util.Map;

public class ContactsActivity extends BaseActivity {
    private View mAddContact;
    private RecyclerView mRecyclerView;
    private TextView mTvTopAdd;
    private BaseQuickAdapter<ContactBean.DataBean, BaseViewHolder> mAdapter;
    private SwipeMenuLayout mSwipeMenuLayout;
    /**
     * Maps the relation type codes received from the server to labels; the same table exists in
     * EditContactActivity. A code that isn't a key here gets no label.
     */
    private HashMap<String, String> relationLabels = new HashMap<>();

    public ContactsActivity() {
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
        mAddContact = findViewById(R.id.tv_add_member);
        mRecyclerView = findViewById(R.id.recyclerView);
        mTvTopAdd = findViewById(R.id.tv_top_add);
    }

    @Override
    protected void setclick() {
        mAddContact.setOnClickListener(this);
        mTvTopAdd.setOnClickListener(this);
    }

    @Override

    public void onClick(View v) {
        // Only the two add views register this activity as listener, so every click here opens the
        // editor for a new contact without checking which view was tapped.
        super.onClick(v);
        gotoEdit(0, null);
    }

    /**
     * The type goes under "key.contact.type" (0 add, 1 edit). When a bundle is given, its entries,
     * such as the contact under "key.contact.bean", are copied into the intent first.
     */
    private void gotoEdit(int type, Bundle bundle) {
        Intent intent = new Intent(ContactsActivity.this, EditContactActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra("key.contact.type", type);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first start and after every return from the editor, so the list always
        // reflects the server's latest state.
        initData();
    }

    @Override
    public void init() {
        StatusBarUtil.setLightMode(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new BaseQuickAdapter<ContactBean.DataBean, BaseViewHolder>(R.layout.item_contacts) {

            @Override
            protected void convert(final BaseViewHolder helper, final ContactBean.DataBean item) {
                // For an unknown code such as "7", the lookup returns null, so the relationship
                // label is set to nothing and hidden.
                helper.setText(R.id.tv_item_name, item.getName())
                        .setText(R.id.tv_item_phone, item.getPhone())
                        .setText(R.id.tv_item_relationship, relationLabels.get(item.getRelationType()))
                        .setVisible(R.id.tv_item_relationship, relationLabels.get(item.getRelationType()) != null)
                        .setOnClickListener(R.id.tv_contact_delete, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Records the tapped row's swipe layout, so a cancel in the delete
                                // dialog closes the menu of this row rather than the row bound
                                // last.
                                mSwipeMenuLayout = helper.getView(R.id.swipeMenuLayout);
                                showDeleteDialog(item.getUrgentId());
                            }
                        })
                        .setOnClickListener(R.id.tv_contact_edit, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                // The item is looked up by the holder's current layout position
                                // when tapped, which matches the row the user tapped after the
                                // list has been rebound.
                                bundle.putParcelable("key.contact.bean", mAdapter.getItem(helper.getLayoutPosition()));
                                gotoEdit(1, bundle);
                            }
                        });
                // This is overwritten on every bind and on a delete tap, which sets it to that
                // row's layout. That row is what quickClose acts on.
                mSwipeMenuLayout = helper.getView(R.id.swipeMenuLayout);
            }
        };
        mRecyclerView.setAdapter(mAdapter);
    }

    private void showDeleteDialog(final String urgentId) {
        new AlertDialog.Builder(this)
                .setTitle("是否删除联系人？")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        // The list is reloaded once the delete has succeeded.
                        deleteContact(urgentId);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        // Slides the remembered row's menu back closed, so the row looks as it did
                        // before the delete tap.
                        mSwipeMenuLayout.quickClose();
                    }
                })
                .create().show();
    }

    private void initData() {
        // The list request carries no parameters.
        NetCon.getIntance(this).post("https://health-api.example/api/Contact/urgentPeopleList", null, new NetCon.Callback() {
            @Override
            public void success(String v) {
                L.d(v);
                ContactBean contactBean = GsonUtil.Json2Bean(v, ContactBean.class);
                // A null body, a missing list and an empty list all lead to the same empty state
                // as a network error.
                if (contactBean != null && contactBean.getData() != null && contactBean.getData().size() > 0) {
                    // replaceData swaps the whole list, so rows deleted on the server drop out
                    // here.
                    mAdapter.replaceData(contactBean.getData());
                    mAddContact.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mTvTopAdd.setVisibility(View.VISIBLE);
                    // Only the first contact's name is cached, e.g. with contacts A and B the
                    // stored value is "A".
                    Hawk.put("key_user_urgentPeopl", contactBean.getData().get(0).getName());
                } else {
                    setEmpty();
                }
            }

            @Override
            public void error(String e) {
                setEmpty();
            }

        });
    }

    private void setEmpty() {
        mRecyclerView.setVisibility(View.GONE);
        mAddContact.setVisibility(View.VISIBLE);
        mTvTopAdd.setVisibility(View.GONE);
    }


    /**
     * Deletes by the contact's urgentId. The error callback is empty, so a failed delete shows
     * nothing and leaves the list as it was.
     */
    private void deleteContact(String id) {
        Map<String, String> map = new HashMap<>();
        map.put("urgentId", id);
        NetCon.getIntance(this).post("https://health-api.example/api/Contact/delUrgentPeople", map, new NetCon.Callback() {
            @Override
            public void success(String v) {
                BaseBean baseBean = GsonUtils.fromJson(v, BaseBean.class);
                if (baseBean != null && baseBean.getCode() == 1) {
                    ToastUtils.showShort("删除成功");
                    // Both cached contact names are removed, because the removed contact may be
                    // the one they hold.
                    Hawk.delete("key.contact.name");
                    Hawk.delete("key_user_urgentPeopl");
                    initData();
                }
            }

            @Override
            public void error(String e) {

            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_contacts;
    }
}
