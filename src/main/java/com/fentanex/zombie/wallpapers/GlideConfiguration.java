package com.fentanex.zombie.wallpapers;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration
    implements a {

	/**
	 * Stores PREFER_ARGB_8888, the 32-bit DecodeFormat, on the builder passed in.
	 */
	@Override
	public final void a(f_2 builder) {
		builder.g = DecodeFormat.PREFER_ARGB_8888;
	}
}
