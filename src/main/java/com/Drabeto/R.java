package com.Drabeto;

public final class R {

	public static final class id {

		public static final int imageBitmap = 0x7f030001;
	}

	public static final class layout {

		public static final int logo = 0x7f040002;
	}

	public static final class string {

		public static final int app_name = 0x7f070001;
	}
}
