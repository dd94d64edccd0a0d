/*
 * Builds the rich-media ad view at run time by loading a class by name and calling its (Context,
 * RichMediaAdView, boolean) constructor.
 */
package com.tencent.ads.plugin;

import android.content.Context;

import java.lang.reflect.Constructor;

public class MraidAdViewFactory {
	private final static String mraidClassName = "com.tencent.ads.mraid.MraidAdView";
	
	public static BaseMraidAdView createMraidAdView(Context context, RichMediaAdView baseAdView, boolean showImmediately) {
		BaseMraidAdView mraidView = null;
		try {
			Class<?> mraidAdViewClass = Class.forName(mraidClassName);
			Constructor<?> con = mraidAdViewClass.getConstructor(Context.class, RichMediaAdView.class, boolean.class);
			mraidView = (BaseMraidAdView)con.newInstance(context, baseAdView, showImmediately);
		} catch (Exception e) {
			
		}
		// Null when the class or constructor is missing or construction throws, since every
		// exception is swallowed.
		return mraidView;
	}
}
