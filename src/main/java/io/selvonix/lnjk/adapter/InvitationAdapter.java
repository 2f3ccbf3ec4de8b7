/*
 * Binds the invitation screen's rows, of three item types, to their layouts in a multi-type list.
 * Type 10 is a header whose first child also passes a menu link to the host activity. Type 11
 * shows invitation counts and a share button, and may raise a reach dialog through the listener.
 * Type 12 holds a nested list of per-step rewards. The context must be an InvitationActivity,
 * because header binding casts it. The listener should be set before rows bind, since the reach
 * callback fires during binding rather than on a click.
 */
package io.selvonix.lnjk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.ruffian.library.widget.RTextView;
import com.ruffian.library.widget.helper.RBaseHelper;

import io.selvonix.lnjk.R;
import io.selvonix.lnjk.activity.InvitationActivity;
import io.selvonix.lnjk.bean.InvitationBean;
import io.selvonix.lnjk.bean.ShareBean;
import io.selvonix.lnjk.dialog.SharePopDialog;
import io.selvonix.lnjk.view.RConstraintLayout;

import java.util.List;

public class InvitationAdapter extends BaseMultiItemQuickAdapter<InvitationBean.DataBean, BaseViewHolder> {

    private final Context mContext;

    /**
     * Maps item type to layout. SparseIntArray.get returns 0 for any type other than 10, 11 or 12.
     */
    private SparseIntArray mLayoutByType = new SparseIntArray();
    private OnShowDialogListener mOnShowDialogListener;

    public InvitationAdapter(Context context, List<InvitationBean.DataBean> data) {
        super(data);
        mLayoutByType.put(10, R.layout.item_invitation_header);
        mLayoutByType.put(11, R.layout.item_invitation_main);
        mLayoutByType.put(12, R.layout.item_invitation_activity);
        this.mContext = context;
        // Layouts are registered only for the types present in the list given here, so the
        // constructor data decides which row types have a layout.
        for (InvitationBean.DataBean datum : data) {
            addItemType(datum.getItemType(), mLayoutByType.get(datum.getItemType()));
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, InvitationBean.DataBean item) {
        // Types 10 and 11 read only the first child of the item, while type 12 uses every child.
        if (item.getItemType() == 10) {
            InvitationBean.DataBean.ChildBean child = item.getChild().get(0);
            ((InvitationActivity) mContext).setmMenuJumperUrl(child.getJumpUrl(), child.getName());
            Glide.with(mContext).load(child.getBackImg()).into((ImageView) helper.getView(R.id.iv_invitation_header));
            helper.setText(R.id.tv_invitation_state, child.getStatusText());
            RTextView view = helper.getView(R.id.dot);
            // ColorTemplate.rgb turns the hex color text from the data into an opaque color for
            // the status dot.
            view.getHelper().setBackgroundColorNormal(ColorTemplate.rgb(child.getStatusColor()));
        } else if (item.getItemType() == 11) {
            InvitationBean.DataBean.ChildBean child = item.getChild().get(0);
            helper.setText(R.id.tv_invitation_count, String.valueOf(child.getInvitedPeople()))
                    .setText(R.id.tv_invitation_status, child.getInvitedPeopleDesc())
                    .setText(R.id.tv_invitation_tip, child.getTip())
                    .setTextColor(R.id.tv_invitation_tip, Color.parseColor(child.getTipColor()))
                    .setText(R.id.tv_invitation_go, child.getButton().get(0).getName());
//            设置邀请按钮点击事件
            helper.getView(R.id.tv_invitation_go).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharePopDialog popDialog = new SharePopDialog();
                    // The share fields are read when the button is tapped, not when the row binds.
                    final String shareTitle = child.getButton().get(0).getShareTitle();
                    final String shareSubTitle = child.getButton().get(0).getShareSubTitle();
                    final String shareUrl = child.getButton().get(0).getShareUrl();
                    Glide.with(mContext)
                            .asBitmap()
                            .load(child.getButton().get(0).getShareImg())
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    ShareBean shareBean = new ShareBean(shareTitle, shareSubTitle, shareUrl, resource);
                                    popDialog.showDialog(mContext, shareBean);
                                }
                            });
                }
            });
            // This callback runs every time the row is bound, for example again after scrolling
            // back to it, not on a user action.
            if (child.getReachButton() != null) {
                InvitationBean.DataBean.ChildBean.ReachButton reachButton = child.getReachButton();
                if (null != mOnShowDialogListener) {
                    mOnShowDialogListener.onShowDialog(reachButton);
                }
            }
        } else if (item.getItemType() == 12) {
            helper.setText(R.id.tv_module_name, item.getModuleName());
            final List<InvitationBean.DataBean.ChildBean> children = item.getChild();
            final RecyclerView recyclerView = helper.getView(R.id.rv_invitation_activity);
            recyclerView.setFocusableInTouchMode(false);
            recyclerView.requestFocus();
            // A new nested adapter is built on every bind from this row's children. Each child
            // uses the item_invitation_count layout.
            BaseQuickAdapter<InvitationBean.DataBean.ChildBean, BaseViewHolder> quickAdapter = new BaseQuickAdapter<InvitationBean.DataBean.ChildBean, BaseViewHolder>(R.layout.item_invitation_count, children) {

                @Override
                protected void convert(BaseViewHolder helper, InvitationBean.DataBean.ChildBean item) {
                    helper.setText(R.id.tv_invitation_activity_count, item.getInviteNum())
                            .setImageResource(R.id.iv_invitation_activity_status,
                                    item.getStatus() == 1 ? R.drawable.icon_shared : R.drawable.ic_item_rice)
                            .setText(R.id.tv_invitation_activity_amount, item.getAmount());
                    RConstraintLayout layout = helper.getView(R.id.item_invitation_activity);
                    RBaseHelper<ConstraintLayout> baseHelper = layout.getHelper();
                    // Status 1 paints the cell solid orange and shows the shared icon. Any other
                    // status uses the same orange at alpha 0x80, which is 128 of 255 or about half
                    // opacity, and shows the rice icon.
                    if (item.getStatus() == 1) {
                        baseHelper.setBackgroundColorNormal(0xfffe6a45);
                    } else {
                        baseHelper.setBackgroundColorNormal(0x80fe6a45);
                    }
                }
            };
            recyclerView.setAdapter(quickAdapter);
        }
    }

    /**
     * Receives the reach button of a type-11 row while that row is being bound.
     */
    public interface OnShowDialogListener {
        void onShowDialog(InvitationBean.DataBean.ChildBean.ReachButton reachButton);
    }

    /**
     * Replaces any earlier listener. Passing null stops the reach callback.
     */
    public void setOnShowDialogListener(OnShowDialogListener listener) {
        this.mOnShowDialogListener = listener;

    }
}
