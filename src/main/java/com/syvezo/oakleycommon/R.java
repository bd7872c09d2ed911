package com.syvezo.oakleycommon;

public final class R {
	public static final class string {
        public static final int app_name = 0x7f050027;
        public static final int hello = 0x7f050081;
        public static final int no = 0x7f050094;
        public static final int yes = 0x7f0500d8;
        public static final int gps_disabled_message = 0x7f05007f;
        public static final int gps_disabled_title = 0x7f050080;
    }
	
	public static final class id {
        public static final int tv_title = 0x7f0b0041;
        public static final int iv_icon = 0x7f0b0040;
        public static final int btn1 = 0x7f0b0127;
        public static final int btn2 = 0x7f0b0128;
        public static final int btn3 = 0x7f0b0129;
        public static final int scroller = 0x7f0b012a;
        public static final int tracks = 0x7f0b012b;
        public static final int arrow_up = 0x7f0b012c;
        public static final int arrow_down = 0x7f0b012d;
    }
	
	public static final class style {
        public static final int Animations = 0x7f0a0039;
        public static final int Animations_PopDownMenu = 0x7f0a003a;
        public static final int Animations_PopDownMenu_Center = 0x7f0a003b;
        public static final int Animations_PopDownMenu_Left = 0x7f0a003c;
        public static final int Animations_PopDownMenu_Reflect = 0x7f0a003d;
        public static final int Animations_PopDownMenu_Right = 0x7f0a003e;
        public static final int Animations_PopUpMenu = 0x7f0a003f;
        public static final int Animations_PopUpMenu_Center = 0x7f0a0040;
        public static final int Animations_PopUpMenu_Left = 0x7f0a0041;
        public static final int Animations_PopUpMenu_Reflect = 0x7f0a0042;
        public static final int Animations_PopUpMenu_Right = 0x7f0a0043;
    }
	
	public static final class layout {
        public static final int main = 0x7f03004d;
        public static final int action_item = 0x7f030015;
        public static final int popup = 0x7f03004e;
    }
	
	public static final class drawable {
        public static final int popup = 0x7f0200df;
        public static final int arrow_down = 0x7f020077;
        public static final int arrow_up = 0x7f02007b;
        public static final int icon = 0x7f0200c6;
        public static final int action_item_btn = 0x7f020073;
        public static final int action_item_selected = 0x7f020074;
        public static final int ic_maps_indicator_current_position = 0x7f0200c5;
	}
	
	public static final class anim {
        public static final int disappear = 0x7f040001;
        public static final int grow_from_bottom = 0x7f040004;
        public static final int grow_from_bottomleft_to_topright = 0x7f040005;
        public static final int grow_from_bottomright_to_topleft = 0x7f040006;
        public static final int grow_from_top = 0x7f040007;
        public static final int grow_from_topleft_to_bottomright = 0x7f040008;
        public static final int grow_from_topright_to_bottomleft = 0x7f040009;
        public static final int pump_bottom = 0x7f04000a;
        public static final int pump_top = 0x7f04000b;
        public static final int rail = 0x7f04000c;
        public static final int shrink_from_bottom = 0x7f04000d;
        public static final int shrink_from_bottomleft_to_topright = 0x7f04000e;
        public static final int shrink_from_bottomright_to_topleft = 0x7f04000f;
        public static final int shrink_from_top = 0x7f040010;
        public static final int shrink_from_topleft_to_bottomright = 0x7f040011;
        public static final int shrink_from_topright_to_bottomleft = 0x7f040012;
    }
	
	public static final class styleable {
		public static final int[] CFTextView = { 0x01010097, 0x7f01000b };
		public static final int CFTextView_customFont = 1;
		public static final int CFTextView_android_textStyle = 0;
	}
	
	public static final class attr {
        public static final int customFont = 0x7f01000b;
    }

}
