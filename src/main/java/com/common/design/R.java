package com.common.design;

public final class R {

	public static final class attr {
		public static final int checkBoxHeight=0x7f0100c3;
		public static final int checkBoxWidth=0x7f0100c2;
		public static final int colorChecked=0x7f0100bf;
		public static final int colorTick=0x7f0100be;
		public static final int colorUnchecked=0x7f0100c0;
		public static final int colorUncheckedStroke=0x7f0100c1;
		public static final int duration=0x7f0100bb;
		public static final int middlePadding=0x7f0100ba;
		public static final int radius=0x7f0100bd;
		public static final int shape=0x7f0100c4;
		public static final int text=0x7f0100b7;
		public static final int textColor=0x7f0100b8;
		public static final int textSize=0x7f0100b9;
		public static final int strokeWidth=0x7f0100bc;
	};
	public static final class color {
		public static final int black_de=0x7f0e0016;

		public static final int card_shadow=0x7f0e0023;
		public static final int colorPrimary=0x7f0e0029;

	};
	public static final class dimen {
		public static final int action_button_height=0x7f0a0056;
		public static final int action_button_min_width=0x7f0a0057;

		public static final int action_button_padding_horizontal=0x7f0a0058;
		public static final int action_button_text_size=0x7f0a0059;
		public static final int content_title_paddingLeft=0x7f0a005e;

	};
	public static final class drawable {
		public static final int bg_button_normal=0x7f020057;
		public static final int bg_button_pressed=0x7f020058;
		public static final int button=0x7f02005b;
		public static final int material_card=0x7f020090;
	};
	public static final class id {
		public static final int btn_negative=0x7f0f00e5;
		public static final int btn_neutral=0x7f0f00e6;
		public static final int btn_positive=0x7f0f00e7;
		public static final int ll_bottom_layout=0x7f0f00e4;
		public static final int ll_content_layout=0x7f0f00e2;
		public static final int ll_material_layout=0x7f0f00e1;
		public static final int text=0x7f0f00e8;
		public static final int tv_message=0x7f0f00e3;

		public static final int tv_title=0x7f0f009b;

		public static final int circle=0x7f0f0032;

		public static final int square=0x7f0f0033;

	};
	public static final class layout {
		public static final int checkbox=0x7f04001f;
		public static final int material_dialog_layout=0x7f04003e;
		public static final int material_dialog_list_item_layout=0x7f04003f;
		public static final int material_dialog_listview_layout=0x7f040040;
	};
	public static final class string {
		public static final int cancel=0x7f09002a;
		public static final int confirm=0x7f090033;

		public static final int app_name=0x7f090023;
	};
	public static final class style {
		public static final int ActionButton=0x7f0b00a2;
		public static final int MaterialDialogAnimation=0x7f0b00e1;
		public static final int MaterialDialogStyle=0x7f0b00e2;
	};
	public static final class styleable {
		public static final int[] CheckBox = {
				0x7f0100b7, 0x7f0100b8,
				0x7f0100b9, 0x7f0100ba,
				0x7f0100bb, 0x7f0100bc,
				0x7f0100bd, 0x7f0100be,
				0x7f0100bf, 0x7f0100c0,
				0x7f0100c1, 0x7f0100c2,
				0x7f0100c3, 0x7f0100c4
		};
		/**
		 <p>This symbol is the offset where the {@link com.common.design.R.attr#text}
		 attribute's value can be found in the {@link #CheckBox} array.
		 */
		public static final int CheckBox_text=0;
		/**
		 <p>This symbol is the offset where the {@link com.common.design.R.attr#textColor}
		 attribute's value can be found in the {@link #CheckBox} array.
		 */
		public static final int CheckBox_textColor=1;
		/**
		 <p>This symbol is the offset where the {@link com.common.design.R.attr#textSize}
		 attribute's value can be found in the {@link #CheckBox} array.
		 */
		public static final int CheckBox_textSize=2;
		/**
		 <p>This symbol is the offset where the {@link com.common.design.R.attr#middlePadding}
		 attribute's value can be found in the {@link #CheckBox} array.
		 */
		public static final int CheckBox_middlePadding=3;
		/**
		 <p>This symbol is the offset where the {@link com.common.design.R.attr#duration}
		 attribute's value can be found in the {@link #CheckBox} array.
		 */
		public static final int CheckBox_duration=4;
		/**
		 <p>This symbol is the offset where the {@link com.common.design.R.attr#strokeWidth}
		 attribute's value can be found in the {@link #CheckBox} array.
		 */
		public static final int CheckBox_strokeWidth=5;
		/**
		 <p>This symbol is the offset where the {@link com.common.design.R.attr#radius}
		 attribute's value can be found in the {@link #CheckBox} array.
		 */
		public static final int CheckBox_radius=6;
		/**
		 <p>This symbol is the offset where the {@link com.common.design.R.attr#colorTick}
		 attribute's value can be found in the {@link #CheckBox} array.
		 */
		public static final int CheckBox_colorTick=7;
		/**
		 <p>This symbol is the offset where the {@link com.common.design.R.attr#colorChecked}
		 attribute's value can be found in the {@link #CheckBox} array.
		 */
		public static final int CheckBox_colorChecked=8;
		/**
		 <p>This symbol is the offset where the {@link com.common.design.R.attr#colorUnchecked}
		 attribute's value can be found in the {@link #CheckBox} array.
		 */
		public static final int CheckBox_colorUnchecked=9;
		/**
		 <p>This symbol is the offset where the {@link com.common.design.R.attr#colorUncheckedStroke}
		 attribute's value can be found in the {@link #CheckBox} array.
		 */
		public static final int CheckBox_colorUncheckedStroke=10;
		/**
		 <p>This symbol is the offset where the {@link com.common.design.R.attr#checkBoxWidth}
		 attribute's value can be found in the {@link #CheckBox} array.
		 */
		public static final int CheckBox_checkBoxWidth=11;
		/**
		 <p>This symbol is the offset where the {@link com.common.design.R.attr#checkBoxHeight}
		 attribute's value can be found in the {@link #CheckBox} array.
		 */
		public static final int CheckBox_checkBoxHeight=12;
		/**
		 <p>This symbol is the offset where the {@link com.common.design.R.attr#shape}
		 attribute's value can be found in the {@link #CheckBox} array.
		 */
		public static final int CheckBox_shape = 13;
	};
	public static final class anim {
		public static final int material_dialog_in_anim=0x7f050011;
		public static final int material_dialog_out_anim=0x7f050012;
	};

}
