/**
 * Holds the user id and the id and name of the current forum.
 */
class UserInfo
{
	String userid;
	String CurrentForumID;
	String CurrentForum;

	public UserInfo(String uid, String forumID, String forum) {
	    userid = uid;
	    CurrentForumID=forumID;
	    CurrentForum=forum;
	}
}
