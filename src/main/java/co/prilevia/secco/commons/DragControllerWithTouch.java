package co.prilevia.secco.commons;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Drags views around their parent by rewriting margins. Each view's layout params must be
 * RelativeLayout.LayoutParams, or ACTION_MOVE throws ClassCastException.
 */
public class DragControllerWithTouch implements View.OnTouchListener, View.OnLongClickListener {

    private int _xDelta;
    private int _yDelta;
    private int _windowWidth;
    private int _windowHeight;
    private final ViewGroup rootLayout;


    /**
     * This code will allow us to add drag and drop functionality to all views we want to drag around the screen
     *
     * @param rootLayout View from the onCreate -> contentView = this.getWindow().findViewById(Window.ID_ANDROID_CONTENT);
     * @param viewRIds   View ids to add the drag functionality on
     */
    public DragControllerWithTouch(final ViewGroup rootLayout, final int[] viewRIds) {
        this.rootLayout = rootLayout;
        findViewsAndImplementEvents(viewRIds);
    }

    private void findViewsAndImplementEvents(final int[] viewRIds) {
        // Because you are asking for the width in the constructor of the class, the measuring of the window hasn't done yet - in this situation the _windowWidth - _windowHeight are zero (the window not measured yet)
        // Use the view.post to execute your code again after the UI is drawn -> it means after the UI is measured
        rootLayout.post(new Runnable() {
            public void run() {
                _windowWidth = rootLayout.getWidth();
                _windowHeight = rootLayout.getHeight();
            }
        });

        // Only ids that resolve get a tag, so numbering has no gaps. For example, ids {a, missing,
        // b} get TAG1 and TAG2.
        int tagInd = 1;
        for (int viewRId : viewRIds) {
            View v = rootLayout.findViewById(viewRId);
            if (v != null) {
                v.setTag("TAG" + tagInd);
                v.setOnLongClickListener(this);
                v.setOnTouchListener(this);
                tagInd++;
                Log.d("DragDrop", "findViewsAndImplementEvents for " + v.getTag());
            }
        }

    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();
        // The mask drops the pointer-index bits, so multi-touch action codes still match.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Stores where the finger sits inside the view so the view does not jump. With raw
                // X 500 and left 420 the delta is 80, so a move to raw X 600 gives leftMargin 520.
                _xDelta = X - view.getLeft();
                _yDelta = Y - view.getTop();
                break;
            case MotionEvent.ACTION_MOVE:
                final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                // These anchoring rules would override the margins, so they are removed before
                // positioning.
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.removeRule(RelativeLayout.ABOVE);

                layoutParams.leftMargin = X - _xDelta;
                layoutParams.topMargin = (Y - _yDelta);

                // Uses the size captured by post(), which stays 0 before the first layout pass.
                // For example, width 100, leftMargin 520 and window 1080 give -1500.
                layoutParams.rightMargin = view.getWidth() - layoutParams.leftMargin - _windowWidth;
                layoutParams.bottomMargin = view.getHeight() - layoutParams.topMargin - _windowHeight;
                view.setLayoutParams(layoutParams);
                break;
        }
        // Consuming every event keeps the view's own touch handling from running.
        return true;
    }

    @Override
    public boolean onLongClick(View view) {
        return true;
    }


}
