/*
 * Holds numeric identifiers as static final int constants, sorted into nested holder classes by
 * kind: styleable attributes, strings, integers, ids, colors, dimensions, booleans, drawables and
 * attributes. No method appears anywhere, so other code reads the fields by qualified name, such
 * as AppResources.DimenResources.app_icon_size. Every field except the styleable array is a
 * primitive set from a literal. Java treats such a field as a compile-time constant and copies its
 * value into each class that reads it, so a changed number takes effect only once those readers
 * are recompiled. The one cross-link is between StyleableCustomTextView and AttrResources: an
 * index constant selects an array slot whose value equals the attribute constant of the same name.
 */
package com.taldalia.resources;

/**
 * The outer class declares no fields or methods of its own and serves only as a namespace for the
 * nested classes. Being final, it cannot be subclassed, but it still has Java's implicit public
 * no-argument constructor.
 */
public final class AppResources {
	
	/**
	 * Pairs one array of attribute ids with named positions in it. The array gives the ids in a
	 * fixed order, and each CustomTextView_ constant gives the slot where one id sits, so data
	 * stored per slot in that same order can be read by name.
	 */
	public static final class StyleableCustomTextView{
		
		/**
		 * Seventeen ids in strictly ascending order, from 2130772149 to 2130772165, each one
		 * greater than the last. Every entry matches an AttrResources field: slot 0 holds
		 * 2130772149, which is AttrResources.isNew. The array is written with literals instead of
		 * naming those fields, so the compiler does not keep the two in step. Inserting, removing
		 * or reordering an entry shifts every slot after it and silently breaks each index
		 * constant below that points past the change.
		 */
		public static final int[] CustomTextView = { 2130772149, 2130772150,
			2130772151, 2130772152, 2130772153, 2130772154, 2130772155,
			2130772156, 2130772157, 2130772158, 2130772159, 2130772160,
			2130772161, 2130772162, 2130772163, 2130772164, 2130772165 };
		
		/**
		 * Each CustomTextView_ constant is a zero-based slot in the array above. Together they
		 * cover 0 through 16 once each, declared alphabetically rather than by slot. Worked
		 * example: CustomTextView_appIconRadius is 4, CustomTextView[4] is 2130772153, and that
		 * equals AttrResources.appIconRadius.
		 */
		public static final int CustomTextView_appIconRadius = 4;
		public static final int CustomTextView_appType = 12;
		public static final int CustomTextView_currentMode = 3;
		/**
		 * Slots 13 through 16 are the last four array entries, covering dial and the three hand
		 * attributes, with values 2130772162 to 2130772165.
		 */
		public static final int CustomTextView_dial = 13;
		public static final int CustomTextView_hand_hour = 14;
		public static final int CustomTextView_hand_minute = 15;
		/**
		 * 16 is the highest valid index because the array has 17 entries; indexing CustomTextView
		 * with 17 or more throws ArrayIndexOutOfBoundsException.
		 */
		public static final int CustomTextView_hand_second = 16;
		public static final int CustomTextView_isChecked = 2;
		public static final int CustomTextView_isGray = 11;
		/**
		 * Slot 0 is the first array entry, 2130772149, equal to AttrResources.isNew.
		 */
		public static final int CustomTextView_isNew = 0;
		public static final int CustomTextView_isShowCheckBox = 1;
		/**
		 * The six newMessage slots run from 5 to 10 in an order that differs from their names: Num
		 * 5, CornerRadius 6, TextSize 7, TextColor 8, BackgroundColor 9, BackgroundSize 10.
		 */
		public static final int CustomTextView_newMessageBackgroundColor = 9;
		public static final int CustomTextView_newMessageBackgroundSize = 10;
		public static final int CustomTextView_newMessageCornerRadius = 6;
		public static final int CustomTextView_newMessageNum = 5;
		public static final int CustomTextView_newMessageTextColor = 8;
		public static final int CustomTextView_newMessageTextSize = 7;
		
		
	}
	
    /**
     * A single string id; the number is only a key, and the text it names is not held here.
     */
    public static final class StringResources {
        public static final int strings_folder_name = 2131230721;
    }
    
	/**
	 * Integer configuration ids, all distinct within the class. Declaration order follows the
	 * names, not the values; for example, config_cameraDistance at 2131558409 is lower than every
	 * entry declared before it.
	 */
	public static final class IntegerResources{
		public static final int config_appsCustomizeDragSlopeThreshold = 2131558418;
		public static final int config_appsCustomizeFadeInTime = 2131558419;
		public static final int config_appsCustomizeFadeOutTime = 2131558420;
		public static final int config_appsCustomizeSpringLoadedBgAlpha = 2131558423;
		public static final int config_appsCustomizeWorkspaceAnimationStagger = 2131558424;
		public static final int config_appsCustomizeWorkspaceShrinkTime = 2131558425;
		public static final int config_appsCustomizeZoomInTime = 2131558426;
		public static final int config_appsCustomizeZoomOutTime = 2131558427;
		public static final int config_appsCustomizeZoomScaleFactor = 2131558428;
		public static final int config_cameraDistance = 2131558409;
		public static final int config_dragFadeOutAlpha = 2131558429;
		public static final int config_dragFadeOutDuration = 2131558430;
		public static final int config_dragOutlineFadeTime = 2131558431;
		public static final int config_dragOutlineMaxAlpha = 2131558432;
		public static final int config_dropAnimMaxDist = 2131558433;
		public static final int config_dropAnimMaxDuration = 2131558434;
		public static final int config_dropAnimMinDuration = 2131558435;
		public static final int config_dropTargetBgTransitionDuration = 2131558436;
		/**
		 * config_flingToDeleteMinVelocity (2131558410) and
		 * config_workspaceSpringLoadShrinkPercentage (2131558411) sit with config_cameraDistance
		 * below the rest of the range, so sorting these fields by value would move all three to
		 * the front.
		 */
		public static final int config_flingToDeleteMinVelocity = 2131558410;
		/**
		 * Values skip numbers in places, such as the jump from 2131558436 to 2131558442 here. The
		 * skipped numbers are not declared in this class, so no id should be computed by stepping
		 * from a neighbour.
		 */
		public static final int config_folderAnimDuration = 2131558442;
		public static final int config_maxNumberOfPageIndicatorsToShow = 2131558446;
		public static final int config_overviewTransitionTime = 2131558448;
		public static final int config_tabTransitionDuration = 2131558449;
		public static final int config_workspaceAppsCustomizeAnimationStagger = 2131558450;
		public static final int config_workspaceDefaultScreen = 2131558451;
		public static final int config_workspaceOverviewShrinkPercentage = 2131558452;
		public static final int config_workspaceSpringLoadShrinkPercentage = 2131558411;
		public static final int config_workspaceUnshrinkTime = 2131558454;

	}
	
	/**
	 * Holds one view id, 2131297669, a value that no other field in this file shares.
	 */
	public static final class IdResources{
		public static final int app_filter_class = 2131297669;

	}
	
    /**
     * A single color id; it names a number only and carries no color value itself.
     */
    public static final class ColorResources {
        public static final int custom_gray = 2131755336;
    }
    
	/**
	 * Dimension ids, each value appearing once, spread over the 2131427xxx and 2131428xxx blocks
	 * and not sorted by value.
	 */
	public static final class DimenResources {
		public static final int app_icon_size = 2131427695;
		public static final int app_widget_preview_label_margin_left = 2131427696;
		public static final int app_widget_preview_label_margin_right = 2131427697;
		public static final int app_widget_preview_label_margin_top = 2131427698;
		public static final int app_widget_preview_padding_left = 2131427998;
		public static final int app_widget_preview_padding_right = 2131427999;
		public static final int app_widget_preview_padding_top = 2131428000;
		public static final int apps_customize_page_indicator_height = 2131428004;
		public static final int apps_customize_page_indicator_margin = 2131428005;
		public static final int apps_customize_page_indicator_offset = 2131428006;
		public static final int apps_customize_tab_bar_height = 2131427333;
		public static final int apps_customize_tab_bar_margin_top = 2131427699;
		public static final int check_box_size = 2131428044;
		public static final int cloudAppFlag_drawable_dimen = 2131428062;
		public static final int clingPunchThroughGraphicCenterRadius = 2131428059;
		public static final int cling_text_block_offset_x = 2131428060;
		public static final int cling_text_block_offset_y = 2131428061;
		/**
		 * Ids 2131427707 and 2131427708 neighbour scroll_zone's 2131427706 even though those
		 * fields are declared far apart, so a field's position in this list says nothing about its
		 * number.
		 */
		public static final int dragViewOffsetX = 2131427707;
		public static final int dragViewOffsetY = 2131427708;
		public static final int dragViewScale = 2131428114;
		public static final int drop_target_drag_padding = 2131427344;
		public static final int dynamic_grid_edge_margin = 2131428118;
		public static final int dynamic_grid_page_indicator_height = 2131428124;
		public static final int dynamic_grid_search_bar_height = 2131428125;
		public static final int dynamic_grid_search_bar_max_width = 2131428126;
		public static final int folderClingMarginTop = 2131428135;
		public static final int folder_name_padding = 2131428138;
		public static final int folder_preview_left_padding = 2131428139;
		public static final int folder_preview_padding = 2131428140;
		public static final int folder_preview_scale = 2131428141;
		public static final int folder_preview_top_padding = 2131428142;
		public static final int guideFlag_H_dimen = 2131428148;
		public static final int guideFlag_W_dimen = 2131428149;
		/**
		 * These three names echo the newMessageBackgroundSize, newMessageCornerRadius and
		 * newMessageTextSize attributes, but they are separate ids with unrelated numbers. Nothing
		 * in this file connects a dimension to an attribute slot.
		 */
		public static final int new_message_background_size = 2131428279;
		public static final int new_message_corner_radius = 2131428280;
		public static final int new_message_text_size = 2131428281;
		public static final int overview_mode_page_offset = 2131428298;
		public static final int overview_panel_bottom_padding = 2131428299;
		public static final int overview_panel_buttonSpacing = 2131428300;
		public static final int scroll_zone = 2131427706;
		public static final int shortcut_preview_padding_left = 2131428419;
		public static final int shortcut_preview_padding_right = 2131428420;
		public static final int shortcut_preview_padding_top = 2131428421;
		public static final int toolbar_button_horizontal_padding = 2131427334;
		public static final int toolbar_button_vertical_padding = 2131427335;
		public static final int toolbar_external_icon_height = 2131428453;
		public static final int toolbar_external_icon_width = 2131428454;
		public static final int top_drawable_dimen = 2131428455;
		public static final int wallpaperItemIconSize = 2131428506;
		public static final int wallpaperThumbnailHeight = 2131428507;
		public static final int wallpaperThumbnailWidth = 2131428508;
		public static final int workspace_max_gap = 2131428512;
		public static final int workspace_overscroll_drawable_padding = 2131428513;
		public static final int workspace_spring_loaded_page_spacing = 2131428514;
		public static final int workspace_top_padding = 2131428515;

	}
	
	/**
	 * Nine boolean configuration ids, each distinct, between 2131361795 and 2131361808.
	 * Declaration order does not follow value order: config_useDropTargetDownTransition holds the
	 * lowest.
	 */
	public static final class BoolResources {
		public static final int allow_rotation = 2131361797;
		public static final int config_largeHeap = 2131361799;
		public static final int config_useCustomClings = 2131361806;
		public static final int config_useDropTargetDownTransition = 2131361795;
		public static final int config_workspaceFadeAdjacentScreens = 2131361807;
		public static final int debug_memory_enabled = 2131361808;
		public static final int hotseat_transpose_layout_with_orientation = 2131361800;
		public static final int is_large_tablet = 2131361801;
		public static final int is_tablet = 2131361798;
	}
	/**
	 * Drawable ids. Several families share a base name and differ by a style suffix. Within a
	 * family, the suffixes 2_3, axon_classic, axon_mini, classic and fancy take consecutive values
	 * in that order, as with calendar_bg (2130837978 to 2130837982), clock_bg, hour and minute.
	 */
	public static final class DrawableResources {
		public static final int btn_shape = 2130837946;
		public static final int calendar_bg_2_3 = 2130837978;
		public static final int calendar_bg_axon_classic = 2130837979;
		public static final int calendar_bg_axon_mini = 2130837980;
		public static final int calendar_bg_classic = 2130837981;
		public static final int calendar_bg_fancy = 2130837982;
		/**
		 * The calendar_num values follow 2130837983 + 5 × (day − 1) + style position, with 2_3 =
		 * 0, axon_classic = 1, axon_mini = 2, classic = 3 and fancy = 4. Worked example:
		 * calendar_num_10_classic = 2130837983 + 45 + 3 = 2130838031. The pattern is only a
		 * property of these literals, so code that derives a day's id by arithmetic depends on it
		 * staying intact.
		 */
		public static final int calendar_num_01_2_3 = 2130837983;
		public static final int calendar_num_01_axon_classic = 2130837984;
		public static final int calendar_num_01_axon_mini = 2130837985;
		public static final int calendar_num_01_classic = 2130837986;
		public static final int calendar_num_01_fancy = 2130837987;
		public static final int calendar_num_02_2_3 = 2130837988;
		public static final int calendar_num_02_axon_classic = 2130837989;
		public static final int calendar_num_02_axon_mini = 2130837990;
		public static final int calendar_num_02_classic = 2130837991;
		public static final int calendar_num_02_fancy = 2130837992;
		public static final int calendar_num_03_2_3 = 2130837993;
		public static final int calendar_num_03_axon_classic = 2130837994;
		public static final int calendar_num_03_axon_mini = 2130837995;
		public static final int calendar_num_03_classic = 2130837996;
		public static final int calendar_num_03_fancy = 2130837997;
		public static final int calendar_num_04_2_3 = 2130837998;
		public static final int calendar_num_04_axon_classic = 2130837999;
		public static final int calendar_num_04_axon_mini = 2130838000;
		public static final int calendar_num_04_classic = 2130838001;
		public static final int calendar_num_04_fancy = 2130838002;
		public static final int calendar_num_05_2_3 = 2130838003;
		public static final int calendar_num_05_axon_classic = 2130838004;
		public static final int calendar_num_05_axon_mini = 2130838005;
		public static final int calendar_num_05_classic = 2130838006;
		public static final int calendar_num_05_fancy = 2130838007;
		public static final int calendar_num_06_2_3 = 2130838008;
		public static final int calendar_num_06_axon_classic = 2130838009;
		public static final int calendar_num_06_axon_mini = 2130838010;
		public static final int calendar_num_06_classic = 2130838011;
		public static final int calendar_num_06_fancy = 2130838012;
		public static final int calendar_num_07_2_3 = 2130838013;
		public static final int calendar_num_07_axon_classic = 2130838014;
		public static final int calendar_num_07_axon_mini = 2130838015;
		public static final int calendar_num_07_classic = 2130838016;
		public static final int calendar_num_07_fancy = 2130838017;
		public static final int calendar_num_08_2_3 = 2130838018;
		public static final int calendar_num_08_axon_classic = 2130838019;
		public static final int calendar_num_08_axon_mini = 2130838020;
		public static final int calendar_num_08_classic = 2130838021;
		public static final int calendar_num_08_fancy = 2130838022;
		public static final int calendar_num_09_2_3 = 2130838023;
		public static final int calendar_num_09_axon_classic = 2130838024;
		public static final int calendar_num_09_axon_mini = 2130838025;
		public static final int calendar_num_09_classic = 2130838026;
		public static final int calendar_num_09_fancy = 2130838027;
		public static final int calendar_num_10_2_3 = 2130838028;
		public static final int calendar_num_10_axon_classic = 2130838029;
		public static final int calendar_num_10_axon_mini = 2130838030;
		public static final int calendar_num_10_classic = 2130838031;
		public static final int calendar_num_10_fancy = 2130838032;
		public static final int calendar_num_11_2_3 = 2130838033;
		public static final int calendar_num_11_axon_classic = 2130838034;
		public static final int calendar_num_11_axon_mini = 2130838035;
		public static final int calendar_num_11_classic = 2130838036;
		public static final int calendar_num_11_fancy = 2130838037;
		public static final int calendar_num_12_2_3 = 2130838038;
		public static final int calendar_num_12_axon_classic = 2130838039;
		public static final int calendar_num_12_axon_mini = 2130838040;
		public static final int calendar_num_12_classic = 2130838041;
		public static final int calendar_num_12_fancy = 2130838042;
		public static final int calendar_num_13_2_3 = 2130838043;
		public static final int calendar_num_13_axon_classic = 2130838044;
		public static final int calendar_num_13_axon_mini = 2130838045;
		public static final int calendar_num_13_classic = 2130838046;
		public static final int calendar_num_13_fancy = 2130838047;
		public static final int calendar_num_14_2_3 = 2130838048;
		public static final int calendar_num_14_axon_classic = 2130838049;
		public static final int calendar_num_14_axon_mini = 2130838050;
		public static final int calendar_num_14_classic = 2130838051;
		public static final int calendar_num_14_fancy = 2130838052;
		public static final int calendar_num_15_2_3 = 2130838053;
		public static final int calendar_num_15_axon_classic = 2130838054;
		public static final int calendar_num_15_axon_mini = 2130838055;
		public static final int calendar_num_15_classic = 2130838056;
		public static final int calendar_num_15_fancy = 2130838057;
		public static final int calendar_num_16_2_3 = 2130838058;
		public static final int calendar_num_16_axon_classic = 2130838059;
		public static final int calendar_num_16_axon_mini = 2130838060;
		public static final int calendar_num_16_classic = 2130838061;
		public static final int calendar_num_16_fancy = 2130838062;
		public static final int calendar_num_17_2_3 = 2130838063;
		public static final int calendar_num_17_axon_classic = 2130838064;
		public static final int calendar_num_17_axon_mini = 2130838065;
		public static final int calendar_num_17_classic = 2130838066;
		public static final int calendar_num_17_fancy = 2130838067;
		public static final int calendar_num_18_2_3 = 2130838068;
		public static final int calendar_num_18_axon_classic = 2130838069;
		public static final int calendar_num_18_axon_mini = 2130838070;
		public static final int calendar_num_18_classic = 2130838071;
		public static final int calendar_num_18_fancy = 2130838072;
		public static final int calendar_num_19_2_3 = 2130838073;
		public static final int calendar_num_19_axon_classic = 2130838074;
		public static final int calendar_num_19_axon_mini = 2130838075;
		public static final int calendar_num_19_classic = 2130838076;
		public static final int calendar_num_19_fancy = 2130838077;
		public static final int calendar_num_20_2_3 = 2130838078;
		public static final int calendar_num_20_axon_classic = 2130838079;
		public static final int calendar_num_20_axon_mini = 2130838080;
		public static final int calendar_num_20_classic = 2130838081;
		public static final int calendar_num_20_fancy = 2130838082;
		public static final int calendar_num_21_2_3 = 2130838083;
		public static final int calendar_num_21_axon_classic = 2130838084;
		public static final int calendar_num_21_axon_mini = 2130838085;
		public static final int calendar_num_21_classic = 2130838086;
		public static final int calendar_num_21_fancy = 2130838087;
		public static final int calendar_num_22_2_3 = 2130838088;
		public static final int calendar_num_22_axon_classic = 2130838089;
		public static final int calendar_num_22_axon_mini = 2130838090;
		public static final int calendar_num_22_classic = 2130838091;
		public static final int calendar_num_22_fancy = 2130838092;
		public static final int calendar_num_23_2_3 = 2130838093;
		public static final int calendar_num_23_axon_classic = 2130838094;
		public static final int calendar_num_23_axon_mini = 2130838095;
		public static final int calendar_num_23_classic = 2130838096;
		public static final int calendar_num_23_fancy = 2130838097;
		public static final int calendar_num_24_2_3 = 2130838098;
		public static final int calendar_num_24_axon_classic = 2130838099;
		public static final int calendar_num_24_axon_mini = 2130838100;
		public static final int calendar_num_24_classic = 2130838101;
		public static final int calendar_num_24_fancy = 2130838102;
		public static final int calendar_num_25_2_3 = 2130838103;
		public static final int calendar_num_25_axon_classic = 2130838104;
		public static final int calendar_num_25_axon_mini = 2130838105;
		public static final int calendar_num_25_classic = 2130838106;
		public static final int calendar_num_25_fancy = 2130838107;
		public static final int calendar_num_26_2_3 = 2130838108;
		public static final int calendar_num_26_axon_classic = 2130838109;
		public static final int calendar_num_26_axon_mini = 2130838110;
		public static final int calendar_num_26_classic = 2130838111;
		public static final int calendar_num_26_fancy = 2130838112;
		public static final int calendar_num_27_2_3 = 2130838113;
		public static final int calendar_num_27_axon_classic = 2130838114;
		public static final int calendar_num_27_axon_mini = 2130838115;
		public static final int calendar_num_27_classic = 2130838116;
		public static final int calendar_num_27_fancy = 2130838117;
		public static final int calendar_num_28_2_3 = 2130838118;
		public static final int calendar_num_28_axon_classic = 2130838119;
		public static final int calendar_num_28_axon_mini = 2130838120;
		public static final int calendar_num_28_classic = 2130838121;
		public static final int calendar_num_28_fancy = 2130838122;
		public static final int calendar_num_29_2_3 = 2130838123;
		public static final int calendar_num_29_axon_classic = 2130838124;
		public static final int calendar_num_29_axon_mini = 2130838125;
		public static final int calendar_num_29_classic = 2130838126;
		public static final int calendar_num_29_fancy = 2130838127;
		public static final int calendar_num_30_2_3 = 2130838128;
		public static final int calendar_num_30_axon_classic = 2130838129;
		public static final int calendar_num_30_axon_mini = 2130838130;
		public static final int calendar_num_30_classic = 2130838131;
		public static final int calendar_num_30_fancy = 2130838132;
		public static final int calendar_num_31_2_3 = 2130838133;
		public static final int calendar_num_31_axon_classic = 2130838134;
		public static final int calendar_num_31_axon_mini = 2130838135;
		public static final int calendar_num_31_classic = 2130838136;
		public static final int calendar_num_31_fancy = 2130838137;
		/**
		 * calendar_topbg has only the 2_3 suffix, so the other four styles have no matching entry
		 * here.
		 */
		public static final int calendar_topbg_2_3 = 2130838138;
		public static final int clock_bg_2_3 = 2130838171;
		public static final int clock_bg_axon_classic = 2130838172;
		public static final int clock_bg_axon_mini = 2130838173;
		public static final int clock_bg_classic = 2130838174;
		public static final int clock_bg_fancy = 2130838175;
		public static final int divider = 2130838205;
		public static final int hour_2_3 = 2130838224;
		public static final int hour_axon_classic = 2130838225;
		public static final int hour_axon_mini = 2130838226;
		public static final int hour_classic = 2130838227;
		public static final int hour_fancy = 2130838228;
		public static final int ic_cloud_flag = 2130838232;
		public static final int ic_lcok_home_screen = 2130838260;
		public static final int ic_lock_home_me = 2130838261;
		public static final int ic_lock_home_share = 2130838262;
		public static final int icon_camera = 2130838291;
		/**
		 * The three check icons take consecutive values, 2130838293 to 2130838295.
		 */
		public static final int icon_check_off = 2130838293;
		public static final int icon_check_on = 2130838294;
		public static final int icon_check_select = 2130838295;
		public static final int icon_gallery = 2130838310;
		public static final int icon_new = 2130838333;
		public static final int icon_picker = 2130838336;
		public static final int live_color_icon = 2130838428;
		public static final int minute_2_3 = 2130838470;
		public static final int minute_axon_classic = 2130838471;
		public static final int minute_axon_mini = 2130838472;
		public static final int minute_classic = 2130838473;
		public static final int minute_fancy = 2130838474;
		public static final int page_hover_left_holo = 2130838526;
		public static final int page_hover_right_holo = 2130838529;
		public static final int progress_horizontal = 2130838541;
		/**
		 * The second family has only three members, 2_3, classic and fancy, at 2130838626 to
		 * 2130838628. Unlike hour and minute, a lookup by style name finds no axon_classic or
		 * axon_mini entry here.
		 */
		public static final int second_2_3 = 2130838626;
		public static final int second_classic = 2130838627;
		public static final int second_fancy = 2130838628;
		/**
		 * The seek drawables occupy the unbroken run 2130838629 to 2130838635.
		 */
		public static final int seek_progress_primary = 2130838629;
		public static final int seek_progress_secondary = 2130838630;
		public static final int seek_progress_track = 2130838631;
		public static final int seek_thumb = 2130838632;
		public static final int seek_thumb_disabled = 2130838633;
		public static final int seek_thumb_normal = 2130838634;
		public static final int seek_thumb_pressed = 2130838635;
		public static final int taldalia_new = 2130838666;
		public static final int tab_line = 2130838928;
		public static final int update_icon = 2130838999;
		/**
		 * bitmap_border is declared last yet holds the lowest value in the class, 2130837768, so
		 * walking these fields in declaration order does not visit them by value.
		 */
		public static final int bitmap_border = 2130837768;
	}
	
	/**
	 * Named attribute ids: exactly the seventeen values stored in
	 * StyleableCustomTextView.CustomTextView, one per slot, listed here alphabetically. Neither
	 * side refers to the other, so changing a number here means changing the matching array entry
	 * by hand, or a slot constant will select a different attribute.
	 */
	public static final class AttrResources {
		public static final int appIconRadius = 2130772153;
		public static final int appType = 2130772161;
		public static final int currentMode = 2130772152;
		public static final int dial = 2130772162;
		public static final int hand_hour = 2130772163;
		public static final int hand_minute = 2130772164;
		/**
		 * hand_second holds the highest value, 2130772165, and so takes the last array slot, 16.
		 */
		public static final int hand_second = 2130772165;
		public static final int isChecked = 2130772151;
		public static final int isGray = 2130772160;
		/**
		 * isNew holds the lowest value, 2130772149, and so sits first in the ascending array,
		 * matching CustomTextView_isNew = 0.
		 */
		public static final int isNew = 2130772149;
		public static final int isShowCheckBox = 2130772150;
		public static final int newMessageBackgroundColor = 2130772158;
		public static final int newMessageBackgroundSize = 2130772159;
		public static final int newMessageCornerRadius = 2130772155;
		public static final int newMessageNum = 2130772154;
		public static final int newMessageTextColor = 2130772157;
		public static final int newMessageTextSize = 2130772156;
	}
	
}
