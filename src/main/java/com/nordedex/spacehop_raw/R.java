package com.nordedex.spacehop_raw;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
	public static final class attr {
	}
	public static final class color {
		public static final int Black=0x7f050002;
		public static final int blue=0x7f050000;
		public static final int heading_color=0x7f050006;
		public static final int list_original=0x7f050004;
		public static final int list_select=0x7f050003;
		public static final int tab_color=0x7f050007;
		public static final int tab_color_blue=0x7f050008;
		public static final int text_color_1=0x7f050009;
		public static final int text_user_details=0x7f050005;
		public static final int white=0x7f050001;
	}
	public static final class drawable {
		public static final int icon=0x7f020000;
	}
	public static final class layout {
		public static final int main=0x7f030000;
	}
	public static final class raw {
		public static final int a_theme_loop=0x7f040000;
		public static final int buttonclick1=0x7f040001;
		public static final int cannon1=0x7f040002;
		public static final int coin1=0x7f040003;
		public static final int combo_pass=0x7f040004;
		public static final int death1=0x7f040005;
		public static final int jump3=0x7f040006;
	}
	public static final class string {
		public static final int app_name=0x7f060001;
		public static final int hello=0x7f060000;
	}
	public static final class style {
		public static final int GameOverlay=0x7f070000;
	}
}
