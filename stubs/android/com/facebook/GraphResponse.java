package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK 4.x (not served here).
 */
public class GraphResponse {
	private final JSONObject jsonObject;

	GraphResponse(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}

	public final JSONObject getJSONObject() {
		return jsonObject;
	}
}
