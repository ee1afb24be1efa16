package com.briveto.flashlight;

import android.content.Context;
import android.content.SharedPreferences;

// 设置存储: keeps the ad id in the SharedPreferences file of the given name
class SettingsStore {
	private final SharedPreferences prefs;

	SettingsStore(Context context, String name) {
		prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public void saveAdId(String id) {
		// commit writes before it returns, so the next load sees the new id.
		prefs.edit().putString("adid", id).commit();
	}

	public String loadAdId(String defaultId) {
		// defaultId comes back when nothing was saved, or when null was saved, since that removes
		// the key.
		return prefs.getString("adid", defaultId);
	}
}
