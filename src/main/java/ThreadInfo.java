public class ThreadInfo extends InfoAbstract
{
	String ThreadID;
	String MessageID;
	String Topic;
	String NumThreads;
	String ForumId;
	String ForumName;

	public ThreadInfo(String t0, String t1, String t2, String xt3)
	{	
	
	ThreadID=t0;
	MessageID=t1;
	NumThreads=t2;
	Topic=xt3;
	if(Topic.length()==0) Topic="<none>";
	}

	public String TabbedStr()
	{
	ReturnStr.setLength(0);
	ReturnStr.append(Topic);
	return(ReturnStr.toString());
	}

	public void setForumId(String x)
	{
		ForumId = x;
	}
	public void setForumName(String x)
	{
	    ForumName = x;
	}
}
