/*
 * Holds a middle page parsed from a JSON string: title, head, click URL and typed content entries,
 * kept as two parallel arrays and read back through protected getters.
 */
package com.tencent.ads.view;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MiddlePageData
{
	private String title;
	private String head;
	
	private String[] types;
	private String[] contents;
	
	private String clickUrl;

	private MiddlePageData()
	{
	}
	
	/**
	 * Any missing key or malformed entry aborts the whole parse and returns null, never a partly
	 * filled object. "content" is read as a string and parsed again as an array of {type, content}
	 * objects.
	 */
	protected static MiddlePageData parseMidPageJson(String res)
	{
		try
		{
			MiddlePageData mData = new MiddlePageData();
			JSONObject jsonObject = new JSONObject(res);
			mData.title = jsonObject.getString("title");
			mData.head = jsonObject.getString("head");
			String content = jsonObject.getString("content");
			JSONArray array = new JSONArray(content);
			
			// types[i] and contents[i] come from the same entry, so both arrays have equal length,
			// which toString relies on.
			String[] types = new String[array.length()];
			String[] contents = new String[array.length()];
			for(int i=0;i<array.length();i++) {
				JSONObject cObj = array.getJSONObject(i);
				types[i] = cObj.getString("type");
				contents[i] = cObj.getString("content");
			}
			mData.types = types;
			mData.contents = contents;

			mData.clickUrl = jsonObject.getString("client_click_url");
			return mData;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	protected String getTitle()
	{
		return title;
	}

	protected String getHead()
	{
		return head;
	}

	protected String getClickUrl()
	{
		return clickUrl;
	}
	
	/**
	 * Returns the stored array itself, so a caller's changes show up here.
	 */
	protected String[] getContents()
	{
		return contents;
	}

	protected String[] getTypes()
	{
		return types;
	}
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("MP:[");
		sb.append("title=").append(this.title);
		sb.append(",head=").append(this.head);
		sb.append(",click=").append(this.clickUrl);
		if(this.types!=null && this.contents!=null) {
			sb.append(",array[");
			for(int i=0;i<this.types.length;i++) {
				sb.append("<").append(this.types[i]).append("-").append(this.contents[i]).append(">");
			}
			sb.append("]");
		}
		sb.append("]");
		return sb.toString();
	}
}
