package com.meldelix.BarnStormerNative;

public final class R {
	public static final class attr {
	}
	public static final class bool {
		public static final int ga_autoActivityTracking=0x7f050000;
	}
	public static final class drawable {
		public static final int app_icon=0x7f020000;
		public static final int notification_icon=0x7f020001;
		public static final int unity_notification_icon=0x7f020002;
	}
	public static final class id {
		public static final int dialog_no=0x7f070003;
		public static final int dialog_remember_preference=0x7f070001;
		public static final int dialog_text=0x7f070000;
		public static final int dialog_yes=0x7f070002;
	}
	public static final class integer {
		public static final int google_play_services_version=0x7f060000;
	}
	public static final class layout {
		public static final int reporter_dialog=0x7f030000;
	}
	public static final class string {
		public static final int app_name=0x7f040010;
		public static final int client_id=0x7f040011;
		public static final int facebook_app_id=0x7f04000f;
		public static final int CrittercismAppID=0x7f04000b;
		public static final int CrittercismDelaySendingAppLoad=0x7f04000c;
		public static final int CrittercismShouldCollectLogcat=0x7f04000d;
		public static final int CrittercismCustomVersionName=0x7f04000e;
		public static final int ga_trackingId=0x7f040004;
		public static final int version=0x7f040005;
		public static final int txt_confirmation_message=0x7f040007;
		public static final int txt_dialog_title=0x7f040006;
		public static final int txt_dialog_yes=0x7f040008;
		public static final int txt_dialog_no=0x7f040009;
		public static final int txt_dialog_remember=0x7f04000a;
		public static final int gamehelper_sign_in_failed=0x7f040000;
		public static final int gamehelper_app_misconfigured=0x7f040001;
		public static final int gamehelper_license_failed=0x7f040002;
		public static final int gamehelper_unknown_error=0x7f040003;
	}
}
