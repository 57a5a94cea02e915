/*
 * Draws a vertical wheel of text items centred on the selected item. The selected item is larger
 * and in the theme accent colour, while items above and below shrink with their distance. Dragging
 * adds to offset, and each time offset passes half of textMargin the selection moves one step. In
 * circular mode the list is rotated so the selection keeps its index; otherwise selectedIndex
 * changes. On release a Timer task posts a message every 10 ms, and the handler steps offset
 * toward zero until it snaps, then reports the selected value to the listener.
 */
package com.taldalia.commonres;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.taldalia.commonres.CommonResources.CommonColors;
import com.taldalia.commonres.CommonResources.CommonDimens;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Use for time picker
 */

public class TaldaliaPickerView extends View {

    /**
     * Vertical spacing between neighbouring items; also the unit offset is compared against and
     * scale is measured in.
     */
    private final float textMargin = getResources().getDimensionPixelSize(CommonDimens.shiyueres_datetimepicker_text_margin);
    private float textSizeLarge = getResources().getDimensionPixelSize(CommonDimens.shiyueres_datetimepicker_textsize_large);
    private float textSizeSmall = getResources().getDimensionPixelSize(CommonDimens.shiyueres_datetimepicker_textsize_small);
    private int textColor = getResources().getColor(CommonColors.shiyueres_general_normal_assist);
    /**
     * With both limits at 255, side items keep full alpha whatever their scale.
     */
    private float maxAlpha = 255;
    private float minAlpha = 255;
    /**
     * Vertical pixel shift of the whole wheel, positive downward; the snap steps bring it back
     * toward 0.
     */
    private float offset = 0;
    /**
     * onDraw draws nothing until onMeasure has stored the view size.
     */
    private boolean measured = false;
    private int measuredWidth;
    private int measuredHeight;
    private boolean circulation = true;
    private Paint centerPaint;
    private Paint sidePaint;
    /**
     * Holds the list passed to setData itself, so circular rotation reorders the caller's list in
     * place.
     */
    private List<Item> data;
    private int selectedIndex;
    private float lastTouchY;
    private OnSelectListener listener;
    private Context context;
    private Timer timer;
    private SmoothScrollTask scrollTask;
    /**
     * Pixels moved per snap step, and also the distance below which offset snaps to 0.
     */
    public static final float SNAP_THRESHOLD = 2;

    /**
     * Bound to the Looper of the thread that creates the view, so timer ticks are handled there.
     * Example: offset 7 becomes 5, then 3, then 1; below 2 it becomes 0, the task is cancelled and
     * the listener is notified.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (Math.abs(offset) < SNAP_THRESHOLD) {
                offset = 0;
                // Only the tick that ends a running task notifies, so the listener hears nothing
                // unless a snap task was running.
                if (scrollTask != null) {
                    scrollTask.cancel();
                    scrollTask = null;
                    notifySelected();
                }
            } else {
                //remain distance still need to scroll
                offset = offset - offset / Math.abs(offset) * SNAP_THRESHOLD;
            }
            invalidate();
        }
    };
    private boolean canScroll = true;

    public TaldaliaPickerView(Context context) {
        super(context);
        init(context);
    }

    public TaldaliaPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public void setCirculation(boolean circulation) {
        this.circulation = circulation;
    }

    private void notifySelected() {
        if (listener != null)
            listener.onSelect(data.get(selectedIndex).value);
    }

    public void setData(List<Item> data) {
        this.data = data;
        invalidate();
    }

    /**
     * Data must be set first. Example in circular mode with 7 items and selected 5: changeCount is
     * 3 - 5 = -2, so rotateNext runs twice and the chosen item moves from index 5 to the middle
     * index 3. In non-circular mode the index is used as given.
     */
    public void setSelected(int selected) {
        this.selectedIndex = selected;
        if (circulation) {
            int changeCount = data.size() / 2 - this.selectedIndex;
            if (changeCount < 0) {
                changeCount = -changeCount;
                for (int i = 0; i < changeCount; i++) {
                    rotateNext();
                    this.selectedIndex--;
                }
            } else if (changeCount > 0) {
                for (int i = 0; i < changeCount; i++) {
                    rotatePrevious();
                    this.selectedIndex++;
                }
            }
        }
        invalidate();
    }

    /**
     * Selects the first item whose value matches; when no item matches, the selection is left
     * unchanged.
     */
    public void setSelectedValue(int selected) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).value == selected) {
                setSelected(i);
                break;
            }
        }
    }

    /**
     * Moves the first item to the end, shifting every other item down one index.
     */
    private void rotateNext() {
        Item temp = data.get(0);
        data.remove(0);
        data.add(temp);
    }

    /**
     * Moves the last item to the front, shifting every other item up one index.
     */
    private void rotatePrevious() {
        Item temp = data.get(data.size() - 1);
        data.remove(data.size() - 1);
        data.add(0, temp);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The stored size is used to centre the text, and setting measured lets onDraw begin.
        measuredHeight = getMeasuredHeight();
        measuredWidth = getMeasuredWidth();
        measured = true;
        invalidate();
    }

    private void init(Context context) {
        this.context = context;

        // The first timer comes from init; onAttachedToWindow creates another only after a detach
        // has cancelled this one.
        timer = new Timer();
        data = new ArrayList<>();
        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setStyle(Paint.Style.FILL);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(getAccentColor());

        sidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        sidePaint.setStyle(Paint.Style.FILL);
        sidePaint.setTextAlign(Paint.Align.CENTER);
        sidePaint.setColor(textColor);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A cancelled Timer cannot schedule again, so re-attaching makes a new one and resumes an
        // unfinished snap.
        if (timer == null) {
            timer = new Timer();
            if (offset != 0) {
                scrollTask = new SmoothScrollTask(handler);
                timer.schedule(scrollTask, 0, 10);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling the timer also stops its scheduled task; the field is cleared so no stale
        // task is cancelled later.
        scrollTask = null;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (measured) {
            drawCenter(canvas);
        }
    }

    private void drawCenter(Canvas canvas) {
        // The centre text uses the same scale formula as side items, so it shrinks while dragged
        // and is at full size only when offset is 0.
        String centerText = data.get(selectedIndex).text;
        float scale = calcScale(textMargin, offset);
        float size = (textSizeLarge - textSizeSmall) * scale + textSizeSmall;
        centerPaint.setTextSize(size);
        centerPaint.setAlpha(255);
        float x = (float) (measuredWidth / 2.0);
        float y = (float) (measuredHeight / 2.0 + offset);
        Paint.FontMetricsInt fmi = centerPaint.getFontMetricsInt();
        // Subtracting the midpoint of the font's top and bottom metrics puts the text's vertical
        // centre on y.
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
        canvas.drawText(centerText, x, baseline, centerPaint);

        // side text
        for (int i = 1; (selectedIndex - i) >= 0; i++) {
            drawItem(canvas, i, -1);
        }
        for (int i = 1; (selectedIndex + i) < data.size(); i++) {
            drawItem(canvas, i, 1);
        }
    }

    private void drawItem(Canvas canvas, int index, int direction) {
        // Example for the item just above the centre (index 1, direction -1) with textMargin 40
        // and offset 10: activeOffset is 30, y is half the height minus 30, and scale is 1 -
        // 0.5625 = 0.4375.
        float activeOffset = textMargin * index + direction * offset;
        float scale = calcScale(textMargin, activeOffset);
        float size = (textSizeLarge - textSizeSmall) * scale + textSizeSmall;
        sidePaint.setTextSize(size);
        sidePaint.setAlpha((int) (scale * (maxAlpha - minAlpha) + minAlpha));
        float y = (float) (activeOffset * direction + measuredHeight / 2.0);
        Paint.FontMetricsInt fmi = sidePaint.getFontMetricsInt();
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
        canvas.drawText(data.get(this.selectedIndex + direction * index).text, (float) (measuredWidth / 2.0), baseline, sidePaint);
    }

    private float calcScale(float itemHeight, float itemOffset) {
        // Quadratic falloff: 1 at distance 0, 0.75 at half of textMargin, and clamped to 0 at
        // textMargin and beyond.
        float scale = (float) (1 - Math.pow((itemOffset / itemHeight), 2));
        return scale < 0 ? 0 : scale;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_CANCEL and other actions are ignored; returning true keeps the rest of the
        // gesture coming to this view.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;
        }
        return true;
    }

    private void onTouchDown(MotionEvent event) {
        // A new touch stops a running snap, so the finger takes over from the current offset.
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        lastTouchY = event.getY();
    }

    private void onTouchMove(MotionEvent event) {
        // Example with textMargin 40: dragging down until offset is 25 passes 20, so the previous
        // item becomes selected and offset becomes -15, keeping the drawn positions continuous.
        offset += event.getY() - lastTouchY;
        if (offset > textMargin / 2) {
            // At an end of the list the step is refused and offset keeps growing with the drag;
            // the snap on release brings it back.
            if (selectedIndex > 0) {
                if (circulation)
                    rotatePrevious();
                else
                    selectedIndex--;
                offset -= textMargin;
            }
        } else if (offset < -textMargin / 2) {
            if (selectedIndex < data.size() - 1) {
                if (circulation)
                    rotateNext();
                else
                    selectedIndex++;
                offset += textMargin;
            }
        }
        lastTouchY = event.getY();
        invalidate();
    }

    private void onTouchUp(MotionEvent event) {
        // A release without movement starts no snap, and so never notifies the listener.
        if (Math.abs(offset) < 0.0001) {
            offset = 0;
            return;
        }
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        scrollTask = new SmoothScrollTask(handler);
        // Fires at once and then every 10 ms on the timer's background thread.
        timer.schedule(scrollTask, 0, 10);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When scrolling is turned off, touch events are neither handled nor consumed.
        return canScroll && super.dispatchTouchEvent(ev);
    }

    public static class Item {
        String text;
        int value;

        public Item(int value, String text) {
            this.text = text;
            this.value = value;
        }
    }

    public interface OnSelectListener {
        void onSelect(int selected);
    }

    /**
     * Runs on the Timer thread and only posts a message, so offset and redraws change on the
     * handler's thread.
     */
    class SmoothScrollTask extends TimerTask {
        Handler handler;

        public SmoothScrollTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            handler.sendMessage(handler.obtainMessage());
        }
    }

    private int getAccentColor() {
        TypedValue typedValue = new TypedValue();
        // Reads colorAccent through the context's styled attributes, with 0 as the fallback; the
        // TypedArray is recycled before the value is returned.
        TypedArray a = context.obtainStyledAttributes(typedValue.data, new int[]{android.R.attr.colorAccent});
        final int accentColor = a.getColor(0, 0);
        a.recycle();
        return accentColor;
    }
}
