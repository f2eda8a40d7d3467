/*
 * Adds a long press with a custom delay to a view by installing a touch listener that schedules a
 * callback on the given handler. A press posts the runnable after the delay. Moving more than 50
 * pixels from the down point, lifting or cancelling removes it; if it survives, it calls
 * onLongClick with the view.
 */
package com.zenvinex.play.net;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public class ViewUtils {

    public static void setOnLongPressListener(Handler handler, View view, long timeout, View.OnLongClickListener longClickListener) {
        // setOnTouchListener replaces any touch listener already on the view.
        view.setOnTouchListener(new LongPressTouchListener(handler, timeout, longClickListener, view));
    }

    static final class LongPressTouchListener implements View.OnTouchListener {

        final Handler handler;
        final long delay;
        final View.OnLongClickListener listener;
        final View view;

        private int touchSlop;
        private int downX;
        private int downY;

        private Runnable longPressRunnable;

        LongPressTouchListener(Handler handler, long delay, View.OnLongClickListener listener, View view) {
            this.handler = handler;
            this.delay = delay;
            this.listener = listener;
            this.view = view;

            touchSlop = 50;
            longPressRunnable = new LongPressRunnable(this);
        }

        class LongPressRunnable implements Runnable {

            final LongPressTouchListener touchListener;

            LongPressRunnable(LongPressTouchListener touchListener) {
                this.touchListener = touchListener;
            }

            @Override
            public void run() {
                if (touchListener.listener != null) {
                    touchListener.listener.onLongClick(touchListener.view);
                }
            }
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Clearing first keeps at most one pending callback if a new down arrives.
                    handler.removeCallbacks(longPressRunnable);
                    downX = x;
                    downY = y;
                    handler.postDelayed(longPressRunnable, delay);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Example: a down at (100,100) and a move to (140,160) give dy 60, over the 50
                    // pixel slop, so the press is cancelled.
                    if (Math.abs(downX - x) > touchSlop || Math.abs(downY - y) > touchSlop) {
                        handler.removeCallbacks(longPressRunnable);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    handler.removeCallbacks(longPressRunnable);
                    break;
            }
            // Returning false leaves the events to the view's own handling, so taps and clicks
            // still work.
            return false;
        }
    }

}
