/*
 * Turns callback messages into typed share events. callbackCommonResponse wraps a type and payload
 * into a JSON envelope, and callbackHandlerResponse accepts such an envelope. The private parser
 * maps its names onto the enums and calls handleShareResponse, which subclasses override.
 */
package com.tencent.ads.view;

import com.tencent.ads.utility.SLog;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdServiceListener
{
	public static final String CALLBACK_TYPE = "callbackType";
	public static final String CALLBACK_RESPONSE = "callbackResponse";
	public static final String SHARE_ITEM = "shareItem";
	public static final String SHARE_ACTION = "shareAction";

	public enum CallbackType
	{
		Share,
	}

	public enum ShareAction
	{
		launched,
		shareSuccess,
		shareFailed,
		refreshClicked,
		shareClicked,
	}

	public enum ShareItem
	{
		wxFriend,
		wxCircle,
		qq,
		qzone,
		weibo,
		qqWeibo,
	}

	/**
	 * The enum is stored as an object; optString later reads it back through its name, e.g.
	 * "Share", which valueOf accepts.
	 */
	public void callbackCommonResponse(CallbackType callbackType, JSONObject response)
	{
		JSONObject callbackResponse = new JSONObject();
		try
		{
			callbackResponse.put(CALLBACK_TYPE, callbackType);
			callbackResponse.put(CALLBACK_RESPONSE, response);
		}
		catch (JSONException e)
		{
			SLog.e("TENCENT_AD", e.getMessage());
		}

		callbackHandlerResponse(callbackResponse);
	}

	public void callbackHandlerResponse(JSONObject result)
	{
		parseHandlerResponse(result);
	}

	private void parseHandlerResponse(JSONObject result)
	{
		try
		{
			// Unknown names make valueOf throw, and a missing response makes getJSONObject throw;
			// both end in the catch below, logged, with no handler call.
			String typeName = result.optString(CALLBACK_TYPE, "");
			if (typeName == null || typeName.trim().length() == 0)
			{
				return;
			}
			CallbackType callbackType = CallbackType.valueOf(typeName);
			JSONObject response = result.getJSONObject(CALLBACK_RESPONSE);
			switch (callbackType)
			{
			case Share:
				// shareAction is required, since an empty name throws, while shareItem stays null
				// when absent.
				ShareAction shareAction = ShareAction.valueOf(response.optString(SHARE_ACTION, ""));
				ShareItem shareItem = null;
				typeName = response.optString(SHARE_ITEM, "");
				if (typeName != null && typeName.trim().length() > 0)
				{
					shareItem = ShareItem.valueOf(typeName);
				}
				handleShareResponse(shareAction, shareItem);
				break;
			}
		}
		catch (Exception e)
		{
			SLog.e("TENCENT_AD", e.getMessage());
		}
	}

	/**
	 * The default only logs; the parser ignores the returned flag.
	 */
	protected boolean handleShareResponse(ShareAction shareAction, ShareItem shareItem)
	{
		SLog.i("tag", "share callback:"
				+ (shareAction != null ? shareAction.name() : "") + "-" + (shareItem != null ? shareItem.name() : null));
		return false;
	}
}
