class UserInfo
{
	String userid;
	String CurrentForumID;
	String CurrentForum;

	/**
	 * Arguments are, in order: the user id, the current forum's id, and the current forum's
	 * display name.
	 */
	public UserInfo(String t0, String t1, String t2) {
	    userid = t0;
	    CurrentForumID=t1;
	    CurrentForum=t2;
	}
}
