/*
 * Keeps the current pattern in one StringBuilder that touch handling and drawing share.
 * onTouchEvent appends dots and invalidates, and onDraw joins consecutive dots with lines and
 * colours the dots in the pattern. The listener and password can be set at any time; their values
 * at finger lift decide which callback runs.
 */
package com.garrovex.cast.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A 3x3 dot pattern drawn by touch. Dots are numbered 0 to 8 row by row, and a pattern is the
 * string of the dots passed through in order, e.g. "0124". When the finger lifts, the listener
 * gets the pattern, or, with a password set, whether the pattern matched it.
 */
public class UnlockNineSquaresView extends View {

    public interface OnUnlockListener {
        void onComplete(String pattern);

        void onUnlock(boolean matched);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final StringBuilder pattern = new StringBuilder();
    private String password;
    private OnUnlockListener listener;

    public UnlockNineSquaresView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(8f);
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setOnUnlockListener(OnUnlockListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            if (action == MotionEvent.ACTION_DOWN) {
                // A new touch starts a new pattern, also after a cancelled one.
                pattern.setLength(0);
            }
            float cellWidth = getWidth() / 3f;
            float cellHeight = getHeight() / 3f;
            int column = (int) Math.floor(event.getX() / cellWidth);
            int row = (int) Math.floor(event.getY() / cellHeight);
            // Example: on a 300 by 300 view each cell is 100, so a touch at (250, 150) gives
            // column 2, row 1, and dot '0' + 5 = '5', with the touch exactly at its centre.
            char dot = (char) ('0' + row * 3 + column);
            // A dot is hit within a third of a cell from its centre, so a stroke between diagonal
            // neighbours does not pick up the cells whose corners it crosses.
            boolean near = Math.hypot(event.getX() - (column + 0.5f) * cellWidth,
                    event.getY() - (row + 0.5f) * cellHeight) < Math.min(cellWidth, cellHeight) / 3f;
            // A touch outside the view gives a column or row of -1 or 3, which is rejected here.
            // indexOf keeps each dot once, so a pattern has at most nine characters.
            if (near && column >= 0 && column < 3 && row >= 0 && row < 3 && pattern.indexOf(String.valueOf(dot)) < 0) {
                pattern.append(dot);
                invalidate();
            }
        } else if (action == MotionEvent.ACTION_UP) {
            // The pattern is cleared and redrawn before the callback runs, so the listener sees an
            // empty grid.
            String drawn = pattern.toString();
            pattern.setLength(0);
            invalidate();
            // Lifting the finger without touching any dot reports nothing.
            if (listener != null && !drawn.isEmpty()) {
                if (password != null) {
                    // With a password set, only the match result is reported, never the pattern
                    // itself.
                    listener.onUnlock(password.equals(drawn));
                } else {
                    listener.onComplete(drawn);
                }
            }
        }
        // Consuming every event keeps MOVE and UP events coming to this view after DOWN.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 3f;
        float cellHeight = getHeight() / 3f;
        // On a 300 square view the drawn radius is about 16.7, half of the 33.3 hit radius used in
        // onTouchEvent.
        float radius = Math.min(cellWidth, cellHeight) / 6f;
        paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        for (int i = 1; i < pattern.length(); i++) {
            // Characters are turned back into dot numbers; dot n sits at column n % 3 and row n /
            // 3, so 5 is at column 2, row 1.
            int from = pattern.charAt(i - 1) - '0';
            int to = pattern.charAt(i) - '0';
            canvas.drawLine((from % 3 + 0.5f) * cellWidth, (from / 3 + 0.5f) * cellHeight,
                    (to % 3 + 0.5f) * cellWidth, (to / 3 + 0.5f) * cellHeight, paint);
        }
        for (int dot = 0; dot < 9; dot++) {
            paint.setColor(pattern.indexOf(String.valueOf(dot)) >= 0 ? Color.rgb(0x1E, 0x88, 0xE5) : Color.GRAY);
            canvas.drawCircle((dot % 3 + 0.5f) * cellWidth, (dot / 3 + 0.5f) * cellHeight, radius, paint);
        }
    }
}
