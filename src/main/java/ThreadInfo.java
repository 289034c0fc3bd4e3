public class ThreadInfo extends InfoAbstract
{
	String ThreadID;
	String MessageID;
	String Topic;
	String NumThreads;
	String ForumId;
	String ForumName;

	public ThreadInfo(String threadID, String messageID, String numThreads, String topic)
	{	
	
	ThreadID=threadID;
	MessageID=messageID;
	NumThreads=numThreads;
	Topic=topic;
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
