package com.tencent.ads.mraid;

/**
 * 开发者扩展AMS相关功能的回调接口
 *
 */
public final class MraidAdDelegate {

	/**
	 * Null until a handler is set. The getter returns it as is, so callers get null rather than
	 * the all-true default.
	 */
	private FeatureSupportHandler featureSupportHandler = null;
	private AdActivityEventHandler adActivityEventHandler = null;
	/**
	 * Returns true for every feature. Per the interface contract, true enables a feature without
	 * consulting the permission list.
	 */
	private FeatureSupportHandler defaultFeatureSupportHandler = new FeatureSupportHandler() {
		@Override
		public Boolean shouldSupportSMS() {
			return true;
		}
		@Override
		public Boolean shouldSupportPhone() {
			return true;
		}
		@Override
		public Boolean shouldSupportCalendar() {
			return true;
		}
		@Override
		public Boolean shouldSupportStorePicture() {
			return true;
		}
		@Override
		public Boolean shouldShouldPlayVideo() {
			return true;
		}
	};

	/**
	 * @return 返回开发者设置的FeatureSupportHandler
	 */
	public FeatureSupportHandler getFeatureSupportHandler(){
		// Returns null if neither setter has been called. Returns the shared default instance
		// after setFeatureSupportHandlerAllTrue.
		return featureSupportHandler;
	}

	/**
	 * @return 返回开发者设置的AdActivityEventHandler
	 */
	public AdActivityEventHandler getAdActivityEventHandler(){
		return adActivityEventHandler;
	}

	/**
	 * 设置一个FeatureSupportHandler
	 * <p>
	 * 已有的FeatureSupportHandler会被替换掉
	 * @param handler 类型{@link FeatureSupportHandler}
	 */
	public void setFeatureSupportHandler(FeatureSupportHandler handler){
		featureSupportHandler = handler;
	}

    /**
     * 将特定功能使能开关强制全部设为true
     *
     */
    public void setFeatureSupportHandlerAllTrue(){
        // Installs the shared default instance. A later setFeatureSupportHandler call replaces it,
        // and calling this again is the only way back.
        featureSupportHandler = defaultFeatureSupportHandler;
    }

	/**
	 * 设置一个AdActivityEventHandler
	 * <p>
	 * 已有的AdActivityEventHandler会被替换掉
	 * @param handler 类型{@link AdActivityEventHandler}
	 */
	public void setAdActivityEventHandler(AdActivityEventHandler handler){
		// Passing null clears the current handler.
		adActivityEventHandler = handler;
	}

	/**
	 * 特定功能使能开关
	 *
	 */
	public interface FeatureSupportHandler {
		/**
		 * 开发者可以重写这个方法设置是否使能该功能
		 *
		 * @return 如果返回true即使能该功能，返回false或null则去权限管理列表判断
		 */
		public Boolean shouldSupportSMS();
		/**
		 * 开发者可以重写这个方法设置是否使能该功能
		 *
		 * @return 如果返回true即使能该功能，返回false或null则去权限管理列表判断
		 */
		public Boolean shouldSupportPhone();
		/**
		 * 开发者可以重写这个方法设置是否使能该功能
		 *
		 * @return 如果返回true即使能该功能，返回false或null则去权限管理列表判断
		 */
		public Boolean shouldSupportCalendar();
		/**
		 * 开发者可以重写这个方法设置是否使能该功能
		 *
		 * @return 如果返回true即使能该功能，返回false或null则去权限管理列表判断
		 */
		public Boolean shouldSupportStorePicture();
		/**
		 * 开发者可以重写这个方法设置是否使能该功能
		 *
		 * @return 如果返回true即使能该功能，返回false或null则去权限管理列表判断
		 */
		public Boolean shouldShouldPlayVideo();
	}

	/**
	 * AMS自定义逻辑时，通知开发者的回调
	 *
	 */
	public interface AdActivityEventHandler {
		/**
		 * 广告即将添加到您指定的Activity当中，由此触发
		 *
		 * @param adView 类型{@link MraidAdView}
		 */
		void onAdAttachedToActivity(MraidAdView adView);

		/**
		 * 广告即将从您指定的Activity当中移除，由此触发
		 */
		void onAdDetachedFromActivity(MraidAdView adView);

        /**
         * 由AMS发起打开一个webview承载新的Web内容时，从此处传入这个webview
         * @param url Web页面的URL
         */
        boolean onAdOpenNewWindow(MraidAdView mraidAdView, String url);
		/**
		 * 由AMS发起resize一个webview时，从此处通知开发者
		 * @param width 新的宽
		 * @param height 新的高
		 */
		public void onAdResized(MraidAdView mraidAdView, int width, int height);
        /**
         * 由AMS发起expand一个webview时，从此处通知开发者
         * @param width 新的宽
         * @param height 新的高
         */
        public void onAdExpanded(MraidAdView mraidAdView, int width, int height);
        /**
         * 由AMS发起close一个webview时，从此处通知开发者
         */
        public void onAdCollapsed(MraidAdView mraidAdView);
	}
}
