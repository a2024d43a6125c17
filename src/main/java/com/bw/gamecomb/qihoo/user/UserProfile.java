/*
 * Builds a user profile from a JSON object. The keys id, name and avatar are required, while sex,
 * area and nick are optional, and the fields can only be written from outside.
 */
package com.bw.gamecomb.qihoo.user;

import org.json.JSONObject;

public class UserProfile {
	private String userId;
	private String userName;
	private String avatar;
	private String sex;
	private String area;
	private String nick;

	public static UserProfile fromJson(JSONObject obj) {
		// Stays null unless all three required keys are read, so a null obj or a missing required
		// key makes fromJson return null after the exception is printed.
		UserProfile ui = null;
		if (obj != null) {
			try {
				String id = obj.getString("id");
				String name = obj.getString("name");
				String avatar = obj.getString("avatar");
				ui = new UserProfile();
				ui.setUserId(id);
				ui.setUserName(name);
				ui.setAvatar(avatar);
				// Each has() check lets an absent optional key leave its field null instead of
				// aborting the parse.
				if(obj.has("sex"))
					ui.setSex(obj.getString("sex"));
				if(obj.has("area"))
					ui.setArea(obj.getString("area"));
				if(obj.has("nick"))
					ui.setNick(obj.getString("nick"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ui;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public void setNick(String nick) {
		this.nick = nick;
	}
}
