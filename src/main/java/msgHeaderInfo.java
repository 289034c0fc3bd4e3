/**
 * This class stores information about a message headerInfo
 * for use with InfoTable.
 */
public class msgHeaderInfo extends InfoAbstract {
	/**
	 * Bit masks tested against the numeric value of m_flags in analyzeFlags.
	 */
	final long EXEMPT  = 0x0002;
	final long FILATT  = 0x0040;
	final long FILAPV  = 0x0080;
	final long NODEL   = 0x0100;
	final long NOMOD   = 0x0200;
	
	public String MessageID;
	public String From;
	public String To;
	public String History;
	public String Attname;
	public String Date;
	public String Time;
	public String Topic;
	public String ForumName;
	public String ForumId;
	public boolean apvStatus	 = false;
	public boolean exemptStatus	 = false;
	public boolean nodelStatus	 = false;
	public boolean nomodStatus	 = false;
	public boolean filattStatus	 = false;
	public String m_flags;
	Long keyval;
	
	boolean hasnext  = false;
	boolean hasprev  = false;
	String  nextid   = "";
	String  previd   = "";
	String  Excerpt;
	
	/**
	 * The constructor.
	 * @param messageID the message id for this header
     * @param from the From field of the message
	 * @param to  The To field of the message 
	 * @param history The forum hierarchy where the message has been posted to
	 * @param attname The names of the attached files
     * @param date Date of message
     * @param time Time of message 
	 * @param m_flags The message flags as a decimal number
	 * @param topic The topic of the message header
     */
    public msgHeaderInfo(String messageID, String from, String to, String history, 
					   String attname, String date, String time,
					   String m_flags,String topic)
	{
		this.MessageID = messageID;
		this.From  	   = from;
		this.To 	   = to;
		this.History   = history;
		this.Attname   = attname;
		this.Date      = date;
		this.Time      = time;
		this.Topic     = topic;
		this.m_flags   = m_flags; 
		checkTopic();
		analyzeFlags();
	}

	public msgHeaderInfo(String messageID, String from, String to, String history, 
					   String attname, String date, String time,String m_flags,
					   String excerpt,String topic)
	{
		this.MessageID = messageID;
		this.From  	   = from;
		this.To 	   = to;
		this.History   = history;
		this.Attname   = attname;
		this.Date      = date;
		this.Time      = time;
		this.Topic     = topic;
		this.m_flags   = m_flags; 
		this.Excerpt   = excerpt;
		checkTopic();
		analyzeFlags();
		checkExcerpt();
	}


	/**
	 * The constructor.
	 * @param messageID the message id for this header
     * @param from the From field of the message
	 * @param to  The To field of the message 
	 * @param history The forum hierarchy where the message has been posted to
	 * @param attname The names of the attached files
     * @param date Date of message
     * @param time Time of message
	 * @param forumID the ID of a forum where the message is posted
	 * @param forumName Name of the forum where the message is posted
	 * @param m_flags The message flags as a decimal number
     * @param topic The topic of the message header
     */
    public msgHeaderInfo(String messageID, String from, String to, String history, 
					   String attname, String date, String time,String forumID,
					   String forumName, String m_flags,String topic)
	{
		this.MessageID = messageID;
		this.From  	   = from;
		this.To 	   = to;
		this.History   = history;
		this.Attname   = attname;
		this.Date      = date;
		this.Time      = time;
		this.Topic     = topic;
		this.ForumName = forumName;
		this.ForumId   = forumID; 
		this.m_flags   = m_flags; 
		
		checkTopic();
		analyzeFlags();
	}
	public void checkExcerpt()
	{
		// Throws if Excerpt is null; only the constructor that takes an excerpt calls this.
		if( Excerpt.length() == 0)
			Excerpt = "<none>";
	}
    public boolean needsApproval() 
    { 
		return this.apvStatus;
	}
    
    public boolean isExempt() 
    { 
		return this.exemptStatus;
	}
	
	public void setApproval(boolean newStatus) 
	{
		apvStatus = newStatus;
	}
	
	public void setExempt(boolean newStatus) 
	{
		exemptStatus = newStatus;
	}

	public boolean senderNoDel() 
    { 
		return this.nodelStatus;
	}

	public boolean senderNoMod() 
    { 
		return this.nomodStatus;
	}
    
	public boolean hasAttachment() 
    { 
    	// "(none)" is the marker for no attachment; a null Attname throws here.
    	if (Attname.compareTo("(none)") == 0)
    		return false;
		return true;
    }
    
	public boolean isHistory() 
    { 
    	if (History.compareTo("(none)") == 0)
    		return false;
		return true;
    }

	public void checkTopic()
	{
		String NoSubject = "<none>";
		if( Topic.length() == 0)
			Topic = NoSubject;
	}

	public void setForumId(String forumId)  { ForumId= forumId;} 
	
   	public void setForum(String forumName) { ForumName = forumName; }
   	public void setKeyVal(Long l) { keyval = l; }
   	public Long getKeyVal(){ return keyval;}
   
    /**
     *  These methods will be used to get the strings that will be displayed
     *  in the table.
     */
    public String JustifiedStr()         // j(ustified) format to display
    {
    	// ReturnStr is shared and reset on each call, so the returned string must be taken before
    	// the next format call.
    	ReturnStr.setLength(0);  
    	ReturnStr.append(From+"\t");
    	ReturnStr.append(To+"\t");
    	ReturnStr.append(Topic+"\t");
    	ReturnStr.append(Date);
	  
    	return ReturnStr.toString();
    }
    
    public String ThreadTabbedStr()        //Formatted using tabs.
    {
    	ReturnStr.setLength(0);

    	ReturnStr.append(From);ReturnStr.append("\t");
    	ReturnStr.append(Excerpt);ReturnStr.append("\t");
    	ReturnStr.append(Date);

    	return ReturnStr.toString();
    }

    public String TabbedStr()        //Formatted using tabs.
    {
    	ReturnStr.setLength(0);

    	ReturnStr.append(Topic);ReturnStr.append("\t");
    	ReturnStr.append(From);ReturnStr.append("\t");
    	ReturnStr.append(To);ReturnStr.append("\t");
    	ReturnStr.append(Date);

    	return ReturnStr.toString();
    }

	public void analyzeFlags(){
		long flags;
		// m_flags must be a decimal number such as "130"; anything else throws
		// NumberFormatException from the constructor. For 130 (0x82), EXEMPT is set and FILAPV is
		// set, so apvStatus stays false.
		flags = new Long(m_flags).longValue();

		if( (flags & EXEMPT) != 0 )
			exemptStatus = true;

		// Approval is needed when the FILAPV bit is clear, the reverse of the other flags.
		if( (flags & FILAPV) == 0)
			apvStatus = true;

		// filattStatus is also set when its bit is clear.
		if( (flags & FILATT) == 0)
			filattStatus = true;

		if( (flags & NOMOD) != 0)
			nomodStatus = true;

		if( (flags & NODEL) != 0)
			nodelStatus = true;
	}

	/**
	 * Setting an id also marks that a next message exists; setNext(false) clears the flag but
	 * keeps the old id.
	 */
	public void setNext(String id)
	{ hasnext = true; nextid = id;
	}

	public void setNext(boolean a)
	{ hasnext = a;
	}

	public void setPrev(boolean a)
	{ hasprev = a;
	}
	
	public void setPrev(String id)
	{ hasprev = true; previd = id;
	}

	public boolean hasNext() 
	{ return hasnext;
	}

	public String getNextId() 
	{ return nextid;
	}

	public boolean hasPrev() 
	{ return hasprev;
	}

	public String getPrevId() 
	{
		return previd;
	}
}
