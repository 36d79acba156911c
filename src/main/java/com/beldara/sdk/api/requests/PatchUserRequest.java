/*
 * Holds the fields of a user patch: the user id, avatar data, a social avatar id and a last-seen
 * timestamp. The timestamp is set to the moment of construction, formatted by DateUtils, and can
 * be replaced through its setter. The user id and avatar data cannot change once the object is
 * built.
 */
package com.beldara.sdk.api.requests;

import com.beldara.sdk.Utils.DateUtils;

import java.util.Calendar;
import java.util.Locale;

public class PatchUserRequest
{
	@SuppressWarnings("unused")
	private long user_id;
	private String avatar_data;
	private String social_avatar_id;
	private String last_seen_at;

	public PatchUserRequest(long user_id, String avatar_data, String social_avatar_id)
	{
		this.user_id = user_id;
		this.avatar_data = avatar_data;
		this.social_avatar_id = social_avatar_id;

		// Calendar.getInstance gives the current moment; the US locale affects only calendar
		// rules, not the instant passed to DateUtils.
		Calendar cal = Calendar.getInstance(Locale.US);
		last_seen_at = DateUtils.stringFromDate(cal.getTime());
	}

	public long getUser_id()
	{
		return user_id;
	}

	public String getAvatar_data()
	{
		return avatar_data;
	}

	public String getSocial_avatar_id()
	{
		return social_avatar_id;
	}

	public void setSocial_avatar_id(String social_avatar_id)
	{
		this.social_avatar_id = social_avatar_id;
	}

	public String getLast_seen_at() {
		return last_seen_at;
	}

	public void setLast_seen_at(String last_seen_at) {
		this.last_seen_at = last_seen_at;
	}
}
