/*
 * Serializable data holder for a user account, including its token; every field is public and
 * there is no logic.
 */
package com.sollero.sunbreakfast.entiy;

import java.io.Serializable;

public class UserInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public int id;
	public int group_id;
	public String user_name;
	public String user_token;
	public String nick_name;
	public String avatar;
	public String area;
	public String sex;
	public String mobile;
}
