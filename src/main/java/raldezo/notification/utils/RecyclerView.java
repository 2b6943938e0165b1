/*
 * A RecyclerView that lets touches on empty space pass through to whatever lies beneath it.
 */
package raldezo.notification.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class RecyclerView extends android.support.v7.widget.RecyclerView {
    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 按下位置没有列表项时不处理触摸事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On ACTION_DOWN with no child under the point, this returns false without calling super,
        // so the list never sees that gesture. Every other event goes through the normal dispatch.
        return !(event.getAction() == MotionEvent.ACTION_DOWN &&
                        findChildViewUnder(event.getX(), event.getY()) == null) &&
                super.dispatchTouchEvent(event);
    }
}
