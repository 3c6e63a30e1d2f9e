package app.adapters;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.f_2;

public class SwipeDragCallback extends f_2.f_3 {

    private final MoveListener moveListener;
    private final SwipeListener swipeListener;
    private boolean isMoveMode;


    /**
     * Swipe mode: only swipeListener is set, so both callbacks below go to it.
     */
    public SwipeDragCallback(SwipeListener listener) {

        swipeListener = listener;
        moveListener = null;
        isMoveMode = false;
    }

    /**
     * Move mode: only moveListener is set, and isMoveMode makes both callbacks use it.
     */
    public SwipeDragCallback(MoveListener listener) {

        moveListener = listener;
        swipeListener = null;
        isMoveMode = true;
    }


    @Override
    public boolean c() {
        return true;
    }

    @Override
    public boolean b() {
        return false;
    }

    @Override
    public boolean b(RecyclerView recyclerView, RecyclerView.d0 from, RecyclerView.d0 to) {
        // The constructor sets exactly one listener, and isMoveMode always names that one. The
        // other field stays null.
        if (isMoveMode) {
            moveListener.a(from.f(), to.f());
        } else {
            swipeListener.a(from.f(), to.f());
        }
        return true;
    }

    @Override
    public int c(RecyclerView recyclerView, RecyclerView.d0 viewHolder) {
        return f_2.f_3.d(
                3, // drag up and down
                48); // swipe start and end
    }


    @Override
    public void b(RecyclerView.d0 viewHolder, int direction) {

        if (isMoveMode) {
            moveListener.a(viewHolder.f());
        } else {
            swipeListener.a(viewHolder.f());
        }

    }

}
