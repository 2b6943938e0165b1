/*
 * Keeps a footer view placed just below the last visible notification row while the list draws.
 * The constructor hides the footer and reads its height and a 4dp gap. onDraw runs on every list
 * draw: it shows or hides the footer from the adapter's item count and moves it by changing the
 * top margin of its RelativeLayout parameters. getItemOffsets reserves that same gap under every
 * row.
 */
package raldezo.notification.utils;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import raldezo.notification.NotificationListAdapter;
import raldezo.notification.R;
import raldezo.utils.DimensionUtils;

/**
 * 页脚动态偏移控制
 */
public final class FooterDecoration extends android.support.v7.widget.RecyclerView.ItemDecoration {

    /** 页脚视图 */
    private final View footerView;
    /** 通知列表 */
    private final NotificationListAdapter notifications;

    /** 页脚高度 */
    private final int footerHeight;
    /** 页脚间距 */
    private final int footerMargin;

    /**
     * The footer starts hidden, and onDraw reveals it once the adapter has items.
     */
    public FooterDecoration(View footerView, NotificationListAdapter notifications) {
        this.footerView = footerView;
        footerView.setVisibility(View.GONE);
        this.notifications = notifications;

        Resources res = footerView.getResources();
        footerHeight = res.getDimensionPixelSize(R.dimen.n11_footer_height);
        footerMargin = (int) DimensionUtils.applyDimension(res, 4.0F, TypedValue.COMPLEX_UNIT_DIP);
    }

    /**
     * 设置页脚上边距
     */
    private void setFooterTopMargin(int margin) {
        // The footer's parent must be a RelativeLayout, or this cast fails.
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) footerView.getLayoutParams();
        params.topMargin = margin;
        footerView.setLayoutParams(params);
    }

    @Override
    public final void onDraw(Canvas c, android.support.v7.widget.RecyclerView parent,
                             android.support.v7.widget.RecyclerView.State state) {
        if (notifications.items.size() > 0) {
            footerView.setVisibility(View.VISIBLE);
            if (notifications.minimized) {
                // 最小化显示时，直接设为相对顶栏偏移
                setFooterTopMargin(0);
            } else {
                // This assumes a LinearLayoutManager. When no row is visible, or the last row has
                // no holder yet, the footer keeps its previous margin.
                int lastIdx = ((LinearLayoutManager) parent.getLayoutManager()).findLastVisibleItemPosition();
                if (lastIdx != -1) {
                    android.support.v7.widget.RecyclerView.ViewHolder lastHolder = parent.findViewHolderForAdapterPosition(lastIdx);
                    if (lastHolder != null) {
                        // 按动画实际显示的位置来计算，且页脚不超出通知容器
                        float bottom = lastHolder.itemView.getBottom() +
                                lastHolder.itemView.getTranslationY();
                        View parentView = (View) parent.getParent();
                        int maxOffY = parentView.getHeight() - footerHeight;
                        // Example: a last row ending at 500 with translationY -20 and an 8px gap
                        // gives 488. With a 600px container and a 48px footer the cap is 552, so
                        // 488 is used. A row ending at 580 would give 588, which is clamped to
                        // 552.
                        setFooterTopMargin((int) Math.min(footerMargin + bottom, maxOffY));
                    }
                }
            }
        } else {
            footerView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, android.support.v7.widget.RecyclerView parent,
                                     android.support.v7.widget.RecyclerView.State state) {
        // This adds the footer gap below each row, the same value onDraw places between the last
        // row and the footer.
        outRect.bottom = footerMargin;
    }

}
