/*
 * A drop-target styled button that refuses every drop and instead starts icon trimming when
 * clicked. Its mode, top or bottom, comes from a styled attribute at inflation or from setMode. On
 * click it asks the registered IconTrimListener whether that mode needs trimming and, if so, tells
 * it to run. The drag callbacks only call ButtonDropTarget and log. onDraw shifts the canvas so
 * the start icon and its label are centered together.
 */
package com.taldalia.avatarlauncher;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.taldalia.avatarlauncher.ResourceIds.ProxyViewStyleables;
import com.taldalia.avatarlauncher.util.DebugLog;

/**
 * 专门用于图标整理的
 */
public class IconDropTarget extends ButtonDropTarget implements View.OnClickListener{

    private static final String TAG = "IconDropTarget";

    private int mode; //模式

    public static final int MODE_TOP = 3;
    public static final int MODE_BOTTOM = 4;

    private IconTrimListener iconTrimListener;

    /**
     * Both calls receive the button's mode, so one listener can serve both a top and a bottom
     * button.
     */
    public interface IconTrimListener{
        boolean isNeedTrim(int mode);
        void iconTrimGo(int mode);
    }

    //图标整理的时候会判断 图标是否需要进行整理，如果要整理就执行，否则不整理
    public IconDropTarget(Context context,AttributeSet attrs){
        this(context,attrs,0);
    }

    public IconDropTarget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Reads the first attribute of the IconTrim styleable. When it is absent the mode is -1,
        // which matches neither MODE_TOP nor MODE_BOTTOM, so clicks do nothing.
        TypedArray a = context.obtainStyledAttributes(attrs, ProxyViewStyleables.IconTrim);
        setMode(a.getInt(0, -1));
        // The TypedArray has to be recycled once it has been read.
        a.recycle();
    }


    public void setMode(int mode) {
        this.mode = mode;
        DebugLog.info(TAG, "当前的顶部模式为:" + mode);
    }


    //表示跟顶部有关
    private boolean isTopMode() {
        return this.mode == MODE_TOP;
    }

    //表示跟底部有关
    private boolean isBottomMode() {
        return this.mode == MODE_BOTTOM;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // If we're in landscape mode, then we don't show the text.
        final Resources resources = getResources();
        final boolean landscapeMode = resources.getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        // Wide landscape layouts drop the label; onDraw then centers the icon alone, because the
        // measured text width is zero.
        if (landscapeMode && !LauncherApp.getInstance().isCompactLayout()) {
            setText("");
        }
        // The button is its own click listener, and trimming is triggered from onClick.
        setOnClickListener(this);
    }

    @Override
    public boolean acceptDrop(DropTarget.DragObject dragObject) {
        // Refusing every drop keeps this button out of the drop handling; its work happens in
        // onClick.
        return false;
    }

    @Override
    public void onDragStart(DragSource source, Object info, int dragAction) {
        super.onDragStart(source,info,dragAction);
        DebugLog.log(TAG,"icon_onDragStart");
    }

    @Override
    public void onDragEnd() {
        super.onDragEnd();
        DebugLog.log(TAG,"icon_onDragEnd");
    }

    @Override
    public void onDragEnter(DropTarget.DragObject d) {
        super.onDragEnter(d);
        DebugLog.log(TAG,"icon_onDragEnter");
    }

    @Override
    public void onDragExit(DropTarget.DragObject d) {
        super.onDragExit(d);
        DebugLog.log(TAG,"icon_onDragExit");
    }

    @Override
    public boolean onDrop(DropTarget.DragObject dragObject) {
       DebugLog.log(TAG,"icon_onDrop");
       return false;
    }

    @Override
    public void onClick(View v) {
        // Nothing happens until setIconTrim has registered a listener. The trim only starts when
        // isNeedTrim returns true for the same mode.
        if(isTopMode() && iconTrimListener != null){
            if(iconTrimListener.isNeedTrim(mode)){
                DebugLog.log(TAG,"top图标需要整理");
                iconTrimListener.iconTrimGo(mode);
            } else{
                DebugLog.log(TAG,"top图标不需要整理");
            }
        }else if(isBottomMode() && iconTrimListener != null){
            if(iconTrimListener.isNeedTrim(mode)){
                DebugLog.log(TAG,"bottom图标需要整理");
                iconTrimListener.iconTrimGo(mode);
            } else{
                DebugLog.log(TAG,"bottom图标不需要整理");
            }
        }

    }

    public void setIconTrim(IconTrimListener iconTrimListener){
        this.iconTrimListener = iconTrimListener;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Shifts the canvas right by half the unused width, so icon, padding and text are centered
        // as one block. For example, a 200px-wide button with a 48px icon, 8px padding and 64px of
        // text gets actualWidth 120 and is translated by 40.
        final Drawable[] drawables = getCompoundDrawables();
        if (drawables != null) {
            Drawable left = drawables[0];
            if (left != null) {
                // Center the icon together with its text
                int padding = getCompoundDrawablePadding();
                float fontWidth = getPaint().measureText(getText().toString());
                float actualWidth = left.getIntrinsicWidth() + padding + fontWidth;
                canvas.translate((getWidth() - actualWidth) / 2.0f, 0);
            }
        }
        super.onDraw(canvas);
    }

}
