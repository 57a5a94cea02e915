/*
 * Draws a launcher app icon as a TextView whose top compound drawable is the icon, then paints
 * overlays on it in onDraw. The overlays are a cloud flag, a guide flag, a selection checkbox with
 * a tinted backing, an unread-count badge and, for the "clock" and "calendar" app types, a live
 * clock face or a day-of-month calendar page. Setters store state and invalidate, and onDraw
 * repaints from fields. refresh, reached through Refreshable, reads the current time into the hand
 * angles and the calendar day. iconStyle picks which drawable set the clock and calendar load, and
 * gray mode swaps in desaturated copies of the compound drawables. A single Paint is shared by the
 * drawing helpers, so each one sets the fields it needs before use.
 */
package com.taldalia.avatarlauncher.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.format.Time;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.TextView;

import com.taldalia.avatarlauncher.Refreshable;
import com.taldalia.resources.R;

public class AppIconTextView extends TextView implements Checkable, Refreshable {
	// Index 0 is the calendar background, indices 1..31 are the day numbers.
	private static final int[] calendar23Frames = { R.drawable.calendar_bg_2_3,
			R.drawable.calendar_num_01_2_3, R.drawable.calendar_num_02_2_3,
			R.drawable.calendar_num_03_2_3, R.drawable.calendar_num_04_2_3,
			R.drawable.calendar_num_05_2_3, R.drawable.calendar_num_06_2_3,
			R.drawable.calendar_num_07_2_3, R.drawable.calendar_num_08_2_3,
			R.drawable.calendar_num_09_2_3, R.drawable.calendar_num_10_2_3,
			R.drawable.calendar_num_11_2_3, R.drawable.calendar_num_12_2_3,
			R.drawable.calendar_num_13_2_3, R.drawable.calendar_num_14_2_3,
			R.drawable.calendar_num_15_2_3, R.drawable.calendar_num_16_2_3,
			R.drawable.calendar_num_17_2_3, R.drawable.calendar_num_18_2_3,
			R.drawable.calendar_num_19_2_3, R.drawable.calendar_num_20_2_3,
			R.drawable.calendar_num_21_2_3, R.drawable.calendar_num_22_2_3,
			R.drawable.calendar_num_23_2_3, R.drawable.calendar_num_24_2_3,
			R.drawable.calendar_num_25_2_3, R.drawable.calendar_num_26_2_3,
			R.drawable.calendar_num_27_2_3, R.drawable.calendar_num_28_2_3,
			R.drawable.calendar_num_29_2_3, R.drawable.calendar_num_30_2_3,
			R.drawable.calendar_num_31_2_3, R.drawable.calendar_topbg_2_3 };
	/**
	 * Same layout as the table above, with the background at 0 and day N at index N, so a
	 * Time.monthDay of 1..31 indexes it directly; used for style 0.
	 */
	private static final int[] calendarFancyFrames = {
			R.drawable.calendar_bg_fancy, R.drawable.calendar_num_01_fancy,
			R.drawable.calendar_num_02_fancy, R.drawable.calendar_num_03_fancy,
			R.drawable.calendar_num_04_fancy, R.drawable.calendar_num_05_fancy,
			R.drawable.calendar_num_06_fancy, R.drawable.calendar_num_07_fancy,
			R.drawable.calendar_num_08_fancy, R.drawable.calendar_num_09_fancy,
			R.drawable.calendar_num_10_fancy, R.drawable.calendar_num_11_fancy,
			R.drawable.calendar_num_12_fancy, R.drawable.calendar_num_13_fancy,
			R.drawable.calendar_num_14_fancy, R.drawable.calendar_num_15_fancy,
			R.drawable.calendar_num_16_fancy, R.drawable.calendar_num_17_fancy,
			R.drawable.calendar_num_18_fancy, R.drawable.calendar_num_19_fancy,
			R.drawable.calendar_num_20_fancy, R.drawable.calendar_num_21_fancy,
			R.drawable.calendar_num_22_fancy, R.drawable.calendar_num_23_fancy,
			R.drawable.calendar_num_24_fancy, R.drawable.calendar_num_25_fancy,
			R.drawable.calendar_num_26_fancy, R.drawable.calendar_num_27_fancy,
			R.drawable.calendar_num_28_fancy, R.drawable.calendar_num_29_fancy,
			R.drawable.calendar_num_30_fancy, R.drawable.calendar_num_31_fancy };
	/**
	 * Frames for style 1, laid out the same way.
	 */
	private static final int[] calendarClassicFrames = {
			R.drawable.calendar_bg_classic,
			R.drawable.calendar_num_01_classic,
			R.drawable.calendar_num_02_classic,
			R.drawable.calendar_num_03_classic,
			R.drawable.calendar_num_04_classic,
			R.drawable.calendar_num_05_classic,
			R.drawable.calendar_num_06_classic,
			R.drawable.calendar_num_07_classic,
			R.drawable.calendar_num_08_classic,
			R.drawable.calendar_num_09_classic,
			R.drawable.calendar_num_10_classic,
			R.drawable.calendar_num_11_classic,
			R.drawable.calendar_num_12_classic,
			R.drawable.calendar_num_13_classic,
			R.drawable.calendar_num_14_classic,
			R.drawable.calendar_num_15_classic,
			R.drawable.calendar_num_16_classic,
			R.drawable.calendar_num_17_classic,
			R.drawable.calendar_num_18_classic,
			R.drawable.calendar_num_19_classic,
			R.drawable.calendar_num_20_classic,
			R.drawable.calendar_num_21_classic,
			R.drawable.calendar_num_22_classic,
			R.drawable.calendar_num_23_classic,
			R.drawable.calendar_num_24_classic,
			R.drawable.calendar_num_25_classic,
			R.drawable.calendar_num_26_classic,
			R.drawable.calendar_num_27_classic,
			R.drawable.calendar_num_28_classic,
			R.drawable.calendar_num_29_classic,
			R.drawable.calendar_num_30_classic,
			R.drawable.calendar_num_31_classic };
	/**
	 * Frames for style 4, laid out the same way.
	 */
	private static final int[] calendarAxonClassicFrames = {
			R.drawable.calendar_bg_axon_classic,
			R.drawable.calendar_num_01_axon_classic,
			R.drawable.calendar_num_02_axon_classic,
			R.drawable.calendar_num_03_axon_classic,
			R.drawable.calendar_num_04_axon_classic,
			R.drawable.calendar_num_05_axon_classic,
			R.drawable.calendar_num_06_axon_classic,
			R.drawable.calendar_num_07_axon_classic,
			R.drawable.calendar_num_08_axon_classic,
			R.drawable.calendar_num_09_axon_classic,
			R.drawable.calendar_num_10_axon_classic,
			R.drawable.calendar_num_11_axon_classic,
			R.drawable.calendar_num_12_axon_classic,
			R.drawable.calendar_num_13_axon_classic,
			R.drawable.calendar_num_14_axon_classic,
			R.drawable.calendar_num_15_axon_classic,
			R.drawable.calendar_num_16_axon_classic,
			R.drawable.calendar_num_17_axon_classic,
			R.drawable.calendar_num_18_axon_classic,
			R.drawable.calendar_num_19_axon_classic,
			R.drawable.calendar_num_20_axon_classic,
			R.drawable.calendar_num_21_axon_classic,
			R.drawable.calendar_num_22_axon_classic,
			R.drawable.calendar_num_23_axon_classic,
			R.drawable.calendar_num_24_axon_classic,
			R.drawable.calendar_num_25_axon_classic,
			R.drawable.calendar_num_26_axon_classic,
			R.drawable.calendar_num_27_axon_classic,
			R.drawable.calendar_num_28_axon_classic,
			R.drawable.calendar_num_29_axon_classic,
			R.drawable.calendar_num_30_axon_classic,
			R.drawable.calendar_num_31_axon_classic };

	/**
	 * Frames for style 5, laid out the same way.
	 */
	private static final int[] calendarAxonMiniFrames = {
			R.drawable.calendar_bg_axon_mini, R.drawable.calendar_num_01_axon_mini,
			R.drawable.calendar_num_02_axon_mini, R.drawable.calendar_num_03_axon_mini,
			R.drawable.calendar_num_04_axon_mini, R.drawable.calendar_num_05_axon_mini,
			R.drawable.calendar_num_06_axon_mini, R.drawable.calendar_num_07_axon_mini,
			R.drawable.calendar_num_08_axon_mini, R.drawable.calendar_num_09_axon_mini,
			R.drawable.calendar_num_10_axon_mini, R.drawable.calendar_num_11_axon_mini,
			R.drawable.calendar_num_12_axon_mini, R.drawable.calendar_num_13_axon_mini,
			R.drawable.calendar_num_14_axon_mini, R.drawable.calendar_num_15_axon_mini,
			R.drawable.calendar_num_16_axon_mini, R.drawable.calendar_num_17_axon_mini,
			R.drawable.calendar_num_18_axon_mini, R.drawable.calendar_num_19_axon_mini,
			R.drawable.calendar_num_20_axon_mini, R.drawable.calendar_num_21_axon_mini,
			R.drawable.calendar_num_22_axon_mini, R.drawable.calendar_num_23_axon_mini,
			R.drawable.calendar_num_24_axon_mini, R.drawable.calendar_num_25_axon_mini,
			R.drawable.calendar_num_26_axon_mini, R.drawable.calendar_num_27_axon_mini,
			R.drawable.calendar_num_28_axon_mini, R.drawable.calendar_num_29_axon_mini,
			R.drawable.calendar_num_30_axon_mini, R.drawable.calendar_num_31_axon_mini };

	/**
	 * Created lazily by refresh or getTimeChanged, then reused and reset with setToNow on each
	 * read.
	 */
	private Time time;

	private boolean newInstallFlag;

	/**
	 * Compound drawables in left, top, right, bottom order as captured in the constructor;
	 * restoreDrawables puts these back when gray mode ends.
	 */
	private Drawable[] originalDrawables = new Drawable[4];
	/**
	 * Desaturated copies made in the constructor, index for index with originalDrawables; a null
	 * slot stays null.
	 */
	private Drawable[] grayDrawables = new Drawable[4];
	/**
	 * Shared by the checkbox backing, the badge and the corner mark; drawCheckBoxBackground and
	 * drawNewMessageBadge reset it before use.
	 */
	private Paint paint = new Paint();
	private TextPaint textPaint = new TextPaint();
	private Path path = new Path();
	private RectF roundRect = new RectF();
	private Rect rect = new Rect();
	private Resources resources;
	private float density;
	/**
	 * Side length in pixels of the icon box. The clock, the calendar and the checkbox backing are
	 * laid out in a square of this size, centered horizontally and starting at the top padding.
	 */
	private int topDrawableSize;

	private boolean showCheckBox;
	private boolean checked;
	/**
	 * Only "folder" and "uninstall" make drawCheckBox draw anything; any other value draws no
	 * checkbox.
	 */
	private String checkBoxMode;

	private int appIconRadius;

	/**
	 * The badge shows only when this is above zero, and values of 100 or more display as "N".
	 */
	private int newMessageNum;
	private int newMessageCornerRadius;
	private int newMessageTextSize;
	private int newMessageTextColor;
	private int newMessageBackgroundColor;
	private int newMessageBackgroundSize;

	private boolean grayFlag;

	/**
	 * Reset to "" at the end of the constructor. "clock" and "calendar" turn on live drawing, and
	 * onDraw draws no overlay branch for any other value.
	 */
	private String appType;

	/**
	 * First read from XML attributes; loadClockDrawables replaces the dial and the hour and minute
	 * hands for styles 0, 1, 2, 4 and 5.
	 */
	private Drawable clockDial;
	private Drawable hourHand;
	private Drawable minuteHand;
	private Drawable secondHand;

	private Drawable calendarBackground;
	private Drawable calendarNumber;

	/**
	 * Fractional hand positions set by getTimeChanged. For example, 3:30:00 gives minuteValue 30.0
	 * and hourValue 3.5, and hourValue runs from 0 to just under 24.
	 */
	private float hourValue;
	private float minuteValue;
	private float secondValue;
	/**
	 * Day of month whose calendar frames are loaded. It starts at 0, which no real day equals, so
	 * the first calendar refresh always loads frames.
	 */
	private int lastMonthDay;

	private Drawable checkOffIcon;
	private Drawable checkOnIcon;
	private Drawable checkSelectIcon;
	private int checkBoxSize;

	private int guideFlagWidth;
	private int guideFlagHeight;
	private boolean showGuideIcon;

	private int originalTextColor;

	/**
	 * Selects the drawable set for the clock and calendar. Values 0, 1, 2, 4 and 5 map to sets,
	 * and any other value leaves the current drawables unchanged.
	 */
	private int iconStyle;

	private int defaultBadgeSize;
	private int defaultBadgeCornerRadius;
	private int defaultBadgeTextSize;

	private Context context;

	private int cloudFlagSize;

	protected boolean cloudApp;

	/**
	 * Lets the caller hide the badge without clearing newMessageNum.
	 */
	private boolean showTip = true;

	/**
	 * Static, so every instance shares one copy. The first constructor loads it with bounds at the
	 * origin, and the draw methods translate the canvas rather than moving these bounds.
	 */
	private static Drawable cloudFlagDrawable;

	private static Drawable guideFlagDrawable1;

	public AppIconTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AppIconTextView(Context context) {
		this(context, null);
	}

	public AppIconTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		resources = this.context.getResources();
		density = resources.getDisplayMetrics().density;
		topDrawableSize = resources
				.getDimensionPixelSize(R.dimen.top_drawable_dimen);
		defaultBadgeSize = resources
				.getDimensionPixelSize(R.dimen.new_message_background_size);
		defaultBadgeCornerRadius = resources
				.getDimensionPixelSize(R.dimen.new_message_corner_radius);
		defaultBadgeTextSize = resources
				.getDimensionPixelSize(R.dimen.new_message_text_size);

		// Attribute defaults: checked starts true, and the badge size, corner radius and text size
		// fall back to the dimens loaded just above, with white text on red.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CustomTextView, defStyle, 0);
		newInstallFlag = a.getBoolean(R.styleable.CustomTextView_isNew, false);
		showCheckBox = a.getBoolean(
				R.styleable.CustomTextView_isShowCheckBox, false);
		checked = a.getBoolean(R.styleable.CustomTextView_isChecked, true);
		checkBoxMode = a
				.getString(R.styleable.CustomTextView_currentMode);
		appIconRadius = a.getDimensionPixelSize(
				R.styleable.CustomTextView_appIconRadius, 0);
		newMessageNum = a.getInteger(R.styleable.CustomTextView_newMessageNum,
				0);
		newMessageCornerRadius = a.getDimensionPixelSize(
				R.styleable.CustomTextView_newMessageCornerRadius,
				defaultBadgeCornerRadius);
		newMessageTextSize = a.getDimensionPixelSize(
				R.styleable.CustomTextView_newMessageTextSize,
				defaultBadgeTextSize);
		newMessageTextColor = a.getColor(
				R.styleable.CustomTextView_newMessageTextColor, Color.WHITE);
		newMessageBackgroundColor = a.getColor(
				R.styleable.CustomTextView_newMessageBackgroundColor,
				Color.RED);
		newMessageBackgroundSize = a.getDimensionPixelSize(
				R.styleable.CustomTextView_newMessageBackgroundSize,
				defaultBadgeSize);
		grayFlag = a.getBoolean(R.styleable.CustomTextView_isGray, false);
		appType = a.getString(R.styleable.CustomTextView_appType);
		clockDial = a.getDrawable(R.styleable.CustomTextView_dial);
		hourHand = a.getDrawable(R.styleable.CustomTextView_hand_hour);
		minuteHand = a.getDrawable(R.styleable.CustomTextView_hand_minute);
		secondHand = a.getDrawable(R.styleable.CustomTextView_hand_second);
		a.recycle();

		// Overrides the currentMode attribute read above, so drawCheckBox draws nothing until
		// setCheckBoxMode passes "folder" or "uninstall".
		checkBoxMode = "normal";

		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(newMessageBackgroundColor);

		textPaint.setAntiAlias(true);
		textPaint.setColor(newMessageTextColor);
		textPaint.setTextSize(newMessageTextSize);
		textPaint.setTypeface(Typeface.DEFAULT);

		checkOffIcon = resources.getDrawable(R.drawable.icon_check_off);
		checkOnIcon = resources.getDrawable(R.drawable.icon_check_on);
		checkSelectIcon = resources.getDrawable(R.drawable.icon_check_select);
		checkBoxSize = resources
				.getDimensionPixelSize(R.dimen.check_box_size);
		cloudFlagSize = resources
				.getDimensionPixelSize(R.dimen.cloudAppFlag_drawable_dimen);
		// Only the first instance loads the shared flag drawables; later instances reuse them with
		// the bounds set here.
		if (cloudFlagDrawable == null) {
			cloudFlagDrawable = resources
					.getDrawable(R.drawable.ic_cloud_flag);
			cloudFlagDrawable.setBounds(new Rect(0, 0, cloudFlagSize,
					cloudFlagSize));
		}
		guideFlagWidth = resources
				.getDimensionPixelSize(R.dimen.guideFlag_W_dimen);
		guideFlagHeight = resources
				.getDimensionPixelSize(R.dimen.guideFlag_H_dimen);
		if (guideFlagDrawable1 == null) {
			guideFlagDrawable1 = resources.getDrawable(R.drawable.taldalia_new);
			guideFlagDrawable1.setBounds(new Rect(0, 0, guideFlagWidth,
					guideFlagHeight));
		}
		// Captured before any gray swap so restoreDrawables can go back to it.
		originalTextColor = getCurrentTextColor();

		// Gray copies are made once here, from the compound drawables present at this point.
		originalDrawables = this.getCompoundDrawables();
		if (originalDrawables.length > 0) {
			grayDrawables = makeGrayDrawables(originalDrawables);
		}
		// Clears the appType attribute read above, so a view starts in the plain-icon branch of
		// onDraw until setAppType is called.
		appType = "";
		iconStyle = 0;
	}

	public boolean getNewInstallFlag() {
		return this.newInstallFlag;
	}

	/**
	 * Like the other setters here, it redraws only on a real change.
	 */
	public void setNewInstallFlag(boolean newInstallFlag) {
		if (this.newInstallFlag != newInstallFlag) {
			this.newInstallFlag = newInstallFlag;
			invalidate();
		}
	}

	public boolean getShowCheckBoxFlag() {
		return showCheckBox;
	}

	public void setShowCheckBoxFlag(boolean showCheckBox) {
		if (this.showCheckBox != showCheckBox) {
			this.showCheckBox = showCheckBox;
			invalidate();
		}
	}

	@Override
	public void setChecked(boolean checked) {
		if (this.checked != checked) {
			this.checked = checked;
			invalidate();
		}
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	/**
	 * Does nothing while the checkbox is hidden, so the checked state changes only when a checkbox
	 * is shown.
	 */
	@Override
	public void toggle() {
		if (showCheckBox) {
			setChecked(!checked);
		}
	}

	public String getCheckBoxMode() {
		return checkBoxMode;
	}

	public void setCheckBoxMode(String checkBoxMode) {
		// Compares references, not contents, so an equal string held in a different object still
		// counts as a change and triggers a redraw.
		if (this.checkBoxMode != checkBoxMode) {
			this.checkBoxMode = checkBoxMode;
			invalidate();
		}
	}

	public int getNewMessageNum() {
		return newMessageNum;
	}

	public void setNewMessageNum(int newMessageNum) {
		if (this.newMessageNum != newMessageNum) {
			this.newMessageNum = newMessageNum;
			invalidate();
		}
	}

	public boolean getGrayFlag() {
		return this.grayFlag;
	}

	public void setGrayFlag(boolean grayFlag) {
		// The length check passes for the 4-slot array taken from getCompoundDrawables. Drawables
		// swap only when the flag actually changes, and the redraw comes from setCompoundDrawables
		// and setTextColor rather than an explicit invalidate.
		if (originalDrawables.length != 0) {
			if (this.grayFlag != grayFlag) {
				this.grayFlag = grayFlag;
				if (this.grayFlag) {
					applyGrayDrawables();
				} else {
					restoreDrawables();
				}
			}
		}
	}

	private void applyGrayDrawables() {
		setCompoundDrawables(grayDrawables[0], grayDrawables[1],
				grayDrawables[2], grayDrawables[3]);
		setTextColor(getResources().getColor(R.color.custom_gray));
	}

	private void restoreDrawables() {
		setCompoundDrawables(originalDrawables[0], originalDrawables[1],
				originalDrawables[2], originalDrawables[3]);
		setTextColor(originalTextColor);
	}

	/**
	 * Builds a fresh mutated copy of each non-null drawable so the color filter stays off the
	 * original and anything sharing its constant state. Bounds are copied because
	 * setCompoundDrawables draws with each drawable's own bounds, and saturation 0 turns every
	 * pixel gray.
	 */
	private Drawable[] makeGrayDrawables(Drawable[] drawables) {
		Drawable[] grayDrawables = new Drawable[4];
		for (int cnt = 0; cnt < 4; cnt++) {
			if (drawables[cnt] != null) {
				Drawable tmpDraw = drawables[cnt].getConstantState()
						.newDrawable(resources).mutate();
				tmpDraw.setBounds(drawables[cnt].getBounds());
				ColorMatrix colorMatrix = new ColorMatrix();
				colorMatrix.setSaturation(0);
				tmpDraw.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
				grayDrawables[cnt] = tmpDraw;
			} else {
				grayDrawables[cnt] = null;
			}
		}
		return grayDrawables;
	}

	public String getAppType() {
		return appType;
	}

	/**
	 * The current appType must be non-null, since equals is called on it. A change reloads the
	 * drawables for the current style.
	 */
	public void setAppType(String appType) {
		if (!this.appType.equals(appType)) {
			this.appType = appType;
			updateIcons(iconStyle);
		}
	}

	@Override
	public void refresh() {
		if ("clock".equals(appType) || "calendar".equals(appType)) {
			if (time == null) {
				time = new Time();
			}
			updateTimeDisplay();
		}
	}

	public int getIconStyle() {
		return this.iconStyle;
	}

	/**
	 * Reloads the style's drawables before the redraw so onDraw paints the new set.
	 */
	public void setIconStyle(int iconStyle) {
		if (this.iconStyle != iconStyle) {
			this.iconStyle = iconStyle;
			updateIcons(this.iconStyle);
			invalidate();
		}
	}

	/**
	 * The clockStyle parameter selects the style for both the clock and the calendar.
	 * getTimeChanged also refreshes the hand values and returns today's monthDay, which indexes
	 * the calendar table. lastMonthDay is not updated here, so the next refresh may reload the
	 * same frames.
	 */
	public void updateIcons(int clockStyle) {
		if ("clock".equals(appType) || "calendar".equals(appType)) {
			int frameNo = getTimeChanged();
			if ("clock".equals(appType)) {
				loadClockDrawables(clockStyle);
			}
			if ("calendar".equals(appType)) {
				loadCalendarFrames(clockStyle, frameNo);
			}
		}
	}

	/**
	 * index must be 1..31. Style 3 and any unmapped value leave both drawables as they were, and
	 * if none were loaded yet, drawCalendar returns early on the nulls.
	 */
	private void loadCalendarFrames(int clockStyle, int index) {
		if (clockStyle == 0) {
			calendarBackground = resources
					.getDrawable(calendarFancyFrames[0]);
			calendarNumber = resources.getDrawable(calendarFancyFrames[index]);
		} else if (clockStyle == 1) {
			calendarBackground = resources
					.getDrawable(calendarClassicFrames[0]);
			calendarNumber = resources
					.getDrawable(calendarClassicFrames[index]);
		} else if (clockStyle == 2) {
			calendarBackground = resources
					.getDrawable(calendar23Frames[0]);
			calendarNumber = resources
					.getDrawable(calendar23Frames[index]);
		} else if (clockStyle == 4) {
			calendarBackground = resources.getDrawable(calendarAxonClassicFrames[0]);
			calendarNumber = resources.getDrawable(calendarAxonClassicFrames[index]);
		} else if (clockStyle == 5) {
			calendarBackground = resources.getDrawable(calendarAxonMiniFrames[0]);
			calendarNumber = resources.getDrawable(calendarAxonMiniFrames[index]);
		}
	}

	/**
	 * Loads only the dial and the hour and minute hands; unmapped styles keep the previous
	 * drawables, or the XML ones.
	 */
	private void loadClockDrawables(int clockStyle) {
		if (clockStyle == 0) {
			clockDial = resources.getDrawable(R.drawable.clock_bg_fancy);
			hourHand = resources.getDrawable(R.drawable.hour_fancy);
			minuteHand = resources.getDrawable(R.drawable.minute_fancy);
		} else if (clockStyle == 1) {
			clockDial = resources.getDrawable(R.drawable.clock_bg_classic);
			hourHand = resources.getDrawable(R.drawable.hour_classic);
			minuteHand = resources.getDrawable(R.drawable.minute_classic);
		} else if (clockStyle == 2) {
			clockDial = resources.getDrawable(R.drawable.clock_bg_2_3);
			hourHand = resources.getDrawable(R.drawable.hour_2_3);
			minuteHand = resources.getDrawable(R.drawable.minute_2_3);
		}else if (clockStyle == 4) {
			clockDial = resources.getDrawable(R.drawable.clock_bg_axon_classic);
			hourHand = resources.getDrawable(R.drawable.hour_axon_classic);
			minuteHand = resources.getDrawable(R.drawable.minute_axon_classic);
		}else if (clockStyle == 5) {
			clockDial = resources.getDrawable(R.drawable.clock_bg_axon_mini);
			hourHand = resources.getDrawable(R.drawable.hour_axon_mini);
			minuteHand = resources.getDrawable(R.drawable.minute_axon_mini);
		}
	}

	/**
	 * The calendar redraws only when the day changes; for example, a refresh at 23:59 and another
	 * at 00:00 move from 14 to 15 and reload the frames. The clock redraws on every call because
	 * its hand angles always move.
	 */
	private void updateTimeDisplay() {
		int frameIndex = getTimeChanged();
		if ("calendar".equals(appType)) {
			if (frameIndex != lastMonthDay) {
				lastMonthDay = frameIndex;
				loadCalendarFrames(iconStyle, lastMonthDay);
				invalidate();
			}
		} else if ("clock".equals(appType)) {
			invalidate();
		}
	}

	/**
	 * Besides returning the day of month (1..31), this updates the three hand values as a side
	 * effect, so drawClock depends on it having run first.
	 */
	private int getTimeChanged() {
		if (time == null) {
			time = new Time();
		}
		time.setToNow();

		int hour = time.hour;
		int minute = time.minute;
		int second = time.second;
		int monthDay = time.monthDay;

		secondValue = second;
		// Seconds fold into minutes and minutes into hours so the hands move smoothly: 10:15:30
		// gives minuteValue 15.5 and hourValue 10 + 15.5/60 ≈ 10.258.
		minuteValue = (minute + (secondValue / 60.0f));
		hourValue = (hour + (minuteValue / 60.0f));
		return monthDay;
	}

	/**
	 * Centers the dial and hands on the icon box, with x at half the view width and y at
	 * paddingTop plus half of topDrawableSize. Both are offset by scroll so the face stays in
	 * place as the content scrolls.
	 */
	private void drawClock(Canvas canvas) {
		if (clockDial == null || hourHand == null || minuteHand == null) {
			return;
		}
		int scrollX = this.getScrollX();
		int scrollY = this.getScrollY();
		int paddingTop = this.getPaddingTop();
		int width = this.getWidth();
		int drawableSize = topDrawableSize;
		int imgWidth = drawableSize;
		int imgHeight = drawableSize;
		int centerX = scrollX + width / 2;
		int centerY = scrollY + paddingTop + imgHeight / 2;
		boolean needScale = false;

		Drawable dial = clockDial;
		int faceWidth = dial.getIntrinsicWidth();
		int faceHeight = dial.getIntrinsicHeight();
		// When the dial is larger than the box, the whole canvas is scaled around the center,
		// which covers the hands too. For example, a 96-pixel box and a 120x150 dial give min(0.8,
		// 0.64) = 0.64. The matching restore comes at the end, after the hand saves are balanced.
		if (imgWidth < faceWidth || imgHeight < faceHeight) {
			needScale = true;
			float scale = Math.min((float) imgWidth / faceWidth,
					(float) imgHeight / faceHeight);
			canvas.save();
			canvas.scale(scale, scale, centerX, centerY);
		}
		Drawable d = dial;
		int intrinsicWidth = d.getIntrinsicWidth();
		int intrinsicHeight = d.getIntrinsicHeight();
		d.setBounds(centerX - intrinsicWidth / 2, centerY - intrinsicHeight / 2,
				centerX + intrinsicWidth / 2, centerY + intrinsicHeight / 2);
		d.draw(canvas);

		canvas.save();
		// Each angle is the hand's share of a full turn plus 270 degrees. At hourValue 3.5 that is
		// 3.5/12*360 = 105, plus 270 = 375, which is the same as 15 degrees clockwise. Each hand
		// is centered on the dial center, so it pivots on its own middle.
		canvas.rotate(hourValue / 12.0f * 360.0f + 270f, centerX, centerY);
		d = hourHand;
		intrinsicWidth = d.getIntrinsicWidth();
		intrinsicHeight = d.getIntrinsicHeight();
		d.setBounds(centerX - intrinsicWidth / 2, centerY - intrinsicHeight / 2,
				centerX + intrinsicWidth / 2, centerY + intrinsicHeight / 2);
		d.draw(canvas);
		canvas.restore();

		canvas.save();
		canvas.rotate(minuteValue / 60.0f * 360.0f + 270f, centerX, centerY);
		d = minuteHand;
		intrinsicWidth = d.getIntrinsicWidth();
		intrinsicHeight = d.getIntrinsicHeight();
		d.setBounds(centerX - intrinsicWidth / 2, centerY - intrinsicHeight / 2,
				centerX + intrinsicWidth / 2, centerY + intrinsicHeight / 2);
		d.draw(canvas);
		canvas.restore();

		canvas.save();
		canvas.restore();

		if (needScale) {
			canvas.restore();
		}
	}

	/**
	 * The background fills the icon box, and the day number is inset by 10 pixels in total. A
	 * 96-pixel box gives an 86-pixel number image with 5 pixels on each side. Unlike drawClock,
	 * there is no scaling by intrinsic size.
	 */
	private void drawCalendar(Canvas canvas) {
		if (calendarBackground == null || calendarNumber == null) {
			return;
		}
		int scrollX = this.getScrollX();
		int scrollY = this.getScrollY();
		int paddingTop = this.getPaddingTop();
		int width = this.getWidth();
		int drawableSize = topDrawableSize;
		int imgWidth = drawableSize;
		int imgHeight = drawableSize;
		int centerX = scrollX + width / 2;
		int centerY = scrollY + paddingTop + imgHeight / 2;
		Drawable d = calendarBackground;
		d.setBounds(centerX - imgWidth / 2, centerY - imgHeight / 2, centerX
				+ imgWidth / 2, centerY + imgHeight / 2);
		d.draw(canvas);

		d = calendarNumber;
		d.setBounds(centerX - (imgWidth - 1 * 10) / 2, centerY
				- (imgHeight - 1 * 10) / 2, centerX + (imgWidth - 1 * 10) / 2,
				centerY + (imgHeight - 1 * 10) / 2);
		d.draw(canvas);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// super draws the icon and label first, so every overlay lands on top of them. Within each
		// branch the badge comes after the checkbox so it stays visible. The clock branch never
		// draws a badge, and an appType matching no branch gets neither a checkbox nor a badge.
		super.onDraw(canvas);

		if (cloudApp) {
			drawCloudFlag(canvas);
		}
		if (showGuideIcon) {
			drawGuideFlag(canvas);
		}
		if ("".equals(appType)) {
			drawCheckBox(checkBoxMode, checked, canvas);
			if (newMessageNum > 0 && showTip) {
				drawNewMessageBadge(newMessageNum, canvas);
			}
		} else if ("clock".equals(appType)) {
			if (iconStyle >= 0) {
				drawClock(canvas);
			}
			drawCheckBox(checkBoxMode, checked, canvas);
		} else if ("calendar".equals(appType)) {
			if (iconStyle >= 0) {
				drawCalendar(canvas);
			}
			drawCheckBox(checkBoxMode, checked, canvas);
			if (newMessageNum > 0 && showTip) {
				drawNewMessageBadge(newMessageNum, canvas);
			}
		}
	}

	/**
	 * Fills a four-sided shape at the top-right corner using sixths of the width. With width 120
	 * the points are (80,0), (100,0), (120,20) and (120,40). Only the color is set here, and the
	 * coordinates ignore scroll.
	 */
	void drawCornerMark(Canvas canvas) {
		int width = this.getWidth();
		int perHalfWidth = width / 6;
		int length = width / 6;
		int newWidth = 4 * perHalfWidth;
		int oldWidth = 5 * perHalfWidth;
		int halfWidth = 2 * perHalfWidth;

		paint.setColor(Color.argb(255, 69, 112, 234));
		path.reset();
		path.moveTo(newWidth, 0);
		path.lineTo(oldWidth, 0);
		path.lineTo(width, length);
		path.lineTo(width, halfWidth);
		path.close();

		canvas.drawPath(path, paint);
	}

	/**
	 * drawTop holds the horizontal coordinate and drawLeft the vertical one. The box is centered
	 * across the width, and vertically between the top padding and the compound top padding. For
	 * example, compound top 120, padding 10 and box 40 give (120-10-40)/2+10 = 45.
	 */
	private void drawCheckBox(String mode, boolean isChecked, Canvas canvas) {
		int viewWidth = this.getWidth();
		int viewHeight = this.getCompoundPaddingTop();
		int paddingTop = this.getPaddingTop();
		// mode must be non-null. In folder mode a checked item gets only the select icon, while an
		// unchecked one gets a light veil and the off icon. In uninstall mode both states get a
		// red translucent backing, and a hidden checkbox still gets the light veil.
		if (mode.equals("folder")) {
			if (showCheckBox) {
				if (isChecked) {
					int drawTop = getScrollX() + (viewWidth - checkBoxSize)
							/ 2;
					int drawLeft = getScrollY()
							+ (viewHeight - paddingTop - checkBoxSize) / 2
							+ paddingTop;
					checkSelectIcon.setBounds(drawTop, drawLeft, drawTop
							+ checkBoxSize, drawLeft + checkBoxSize);
					checkSelectIcon.draw(canvas);
				} else {
					drawCheckBoxBackground(0xbfffffff, canvas);

					int drawTop = getScrollX() + (viewWidth - checkBoxSize)
							/ 2;
					int drawLeft = getScrollY()
							+ (viewHeight - paddingTop - checkBoxSize) / 2
							+ paddingTop;
					checkOffIcon.setBounds(drawTop, drawLeft, drawTop
							+ checkBoxSize, drawLeft + checkBoxSize);
					checkOffIcon.draw(canvas);
				}
			}
		} else if (mode.equals("uninstall")) {
			if (showCheckBox) {
				if (isChecked) {
					drawCheckBoxBackground(0x66ff0048, canvas);

					int drawTop = getScrollX() + (viewWidth - checkBoxSize)
							/ 2;
					int drawLeft = getScrollY()
							+ (viewHeight - paddingTop - checkBoxSize) / 2
							+ paddingTop;
					checkOnIcon.setBounds(drawTop, drawLeft, drawTop
							+ checkBoxSize, drawLeft + checkBoxSize);
					checkOnIcon.draw(canvas);
				} else {
					drawCheckBoxBackground(0x66ff0048, canvas);
					int drawTop = getScrollX() + (viewWidth - checkBoxSize)
							/ 2;
					int drawLeft = getScrollY()
							+ (viewHeight - paddingTop - checkBoxSize) / 2
							+ paddingTop;
					checkOffIcon.setBounds(drawTop, drawLeft, drawTop
							+ checkBoxSize, drawLeft + checkBoxSize);
					checkOffIcon.draw(canvas);
				}
			} else {
				drawCheckBoxBackground(0xbfffffff, canvas);
			}
		}
	}

	/**
	 * Resets the shared paint, so a later user of it, such as the badge, must set its own color
	 * again. The corners are rounded when appIconRadius is above zero, so the backing follows the
	 * icon's corner radius.
	 */
	private void drawCheckBoxBackground(int color, Canvas canvas) {
		paint.reset();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);

		int width = this.getWidth();
		int paddingTop = this.getPaddingTop();
		int left = (width - topDrawableSize) / 2;
		int top = paddingTop;
		int right = left + topDrawableSize;
		int bottom = top + topDrawableSize;
		if (appIconRadius > 0) {
			roundRect.left = left + getScrollX();
			roundRect.top = top + getScrollY();
			roundRect.right = right + getScrollX();
			roundRect.bottom = bottom + getScrollY();
			canvas.drawRoundRect(roundRect, appIconRadius, appIconRadius, paint);
		} else {
			rect.left = left + getScrollX();
			rect.top = top + getScrollY();
			rect.right = right + getScrollX();
			rect.bottom = bottom + getScrollY();
			canvas.drawRect(rect, paint);
		}
	}

	/**
	 * The badge square's right edge sits offsetX to the right of center and its top sits offsetY
	 * above the top padding. With density 2, offsetX = 70.5 and offsetY = 10.5, so a 200-wide view
	 * with padding 8 puts right at 170.5 and top at -2.5.
	 */
	private void drawNewMessageBadge(int newMessageNumber, Canvas canvas) {
		int width = getWidth();
		int scrollX = getScrollX();
		int scrollY = getScrollY();
		float offsetX = 35 * density + 0.5f;
		float offsetY = 5 * density + 0.5f;
		float baseTop = getPaddingTop();
		float top = baseTop - offsetY;
		float bottom = top + newMessageBackgroundSize;
		float right = width / 2 + offsetX;
		float left = right - newMessageBackgroundSize;
		paint.reset();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(newMessageBackgroundColor);
		canvas.drawRoundRect(new RectF(left + scrollX, top + scrollY, right
				+ scrollX, bottom + scrollY), newMessageCornerRadius,
				newMessageCornerRadius, paint);

		// Numbers up to 99 are shown in full, and anything larger becomes "N" so the text fits the
		// badge.
		String content = "";
		if (newMessageNumber < 100) {
			content = "" + newMessageNumber;
		} else {
			content = "N";
		}
		StaticLayout staticLayout = new StaticLayout(content, textPaint,
				newMessageBackgroundSize, Layout.Alignment.ALIGN_CENTER, 1.0f, 0f,
				false);
		int textWidth = staticLayout.getWidth();
		int textHeight = staticLayout.getHeight();
		// The layout width equals newMessageBackgroundSize, so textLeft is 0 and ALIGN_CENTER does
		// the horizontal centering. textTop centers vertically, truncating: size 40 and height 27
		// give 6.
		float textLeft = (newMessageBackgroundSize - textWidth) / 2;
		float textTop = (newMessageBackgroundSize - textHeight) / 2;
		canvas.save();
		canvas.translate(left + scrollX + textLeft, top + scrollY + textTop);
		staticLayout.draw(canvas);
		canvas.restore();
	}

	public void setCloudApp(boolean cloudApp) {
		this.cloudApp = cloudApp;
	}

	/**
	 * Drawn only when there is a top drawable. The flag's right edge sits 25dp right of center,
	 * and its bottom sits 5dp above the extended top padding, i.e. just above the text area.
	 */
	private void drawCloudFlag(Canvas canvas) {
		Drawable drawable = getCompoundDrawables()[1];
		if (drawable == null) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		int scrollX = getScrollX();
		int scrollY = getScrollY();
		int paddingTop = getPaddingTop();
		int paddingRight = getPaddingRight();

		float offsetX = 25 * density + 0.5f;

		float left = width / 2 + offsetX - cloudFlagSize;
		float top = getExtendedPaddingTop() - cloudFlagSize - 5 * density
				- 0.5f;
		canvas.save();
		canvas.translate(left + scrollX, top + scrollY);
		if (cloudFlagDrawable != null) {
			cloudFlagDrawable.draw(canvas);
		}
		canvas.restore();
	}

	public void setShowGuideIcon(boolean showGuideIcon) {
		this.showGuideIcon = showGuideIcon;
	}

	public boolean getShowGuideIcon() {
		return showGuideIcon;
	}

	/**
	 * Like the cloud flag, but the right edge sits 32dp right of center and the top sits 3dp above
	 * the top padding.
	 */
	private void drawGuideFlag(Canvas canvas) {
		Drawable drawable = getCompoundDrawables()[1];
		if (drawable == null) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		int scrollX = getScrollX();
		int scrollY = getScrollY();
		int paddingTop = getPaddingTop();
		int paddingRight = getPaddingRight();

		float offsetX = 32 * density + 0.5f;

		float left = width / 2 + offsetX - guideFlagWidth;
		float top = paddingTop - 3 * density - 0.5f;
		canvas.save();
		canvas.translate(left + scrollX, top + scrollY);
		if (guideFlagDrawable1 != null) {
			guideFlagDrawable1.draw(canvas);
		}
		canvas.restore();
	}

	/**
	 * Like setCloudApp and setShowGuideIcon, this stores the flag without calling invalidate, so
	 * the change shows at the next redraw.
	 */
	public void setIsShowTip(boolean isShow) {
		showTip = isShow;
	}
}
