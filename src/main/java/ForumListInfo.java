/*
  Holds the information for one forum in the forum list.
*/

class ForumListInfo extends InfoAbstract
{
  String ForumName;
  String ForumId;
  String NumMsgs;
  String NumFiles;
  String NumThreads;
  String ForumOp;
  String Topic;
  /**
   * Set only by the three-argument constructor: any nonzero value means selected.
   */
  boolean Selected; //item selected
  /**
   * Starts empty, and isMessageNewer throws NumberFormatException until setFirstNew or the full
   * constructor gives it a number.
   */
  String m_firstNew="";
  
  ForumListInfo(){}
  
  public ForumListInfo(String forid, String name, String nm, String nf,
		String ntd, String fop, String topic,String firstNew ){
    ForumName=name;
    ForumId=forid;
    NumMsgs=nm;
    NumFiles=nf;
    NumThreads=ntd;
    ForumOp=fop;
    Topic=topic;
    m_firstNew=firstNew;
  }

  /**
   * Leaves every count, the operator and the topic null.
   */
  public ForumListInfo(String forid, String name, Integer selected){
    ForumName=name;
    ForumId=forid;
    if (selected.intValue()==0){
      Selected=false;
    }
    else Selected=true; //selected
  }

  /**
   * Refills the shared ReturnStr buffer with a fixed-width column header.
   */
  public String JustifiedTitle()
  {
    ReturnStr.setLength(0);
    ReturnStr.append("Forum          Messages  Files     Threads   Forum-Op       Description         ");
    return ReturnStr.toString();
  }

  /**
   * Despite the name, returns only the forum name.
   */
  public String TabbedStr()
  {
    ReturnStr.setLength(0);
    ReturnStr.append(ForumName);

    return ReturnStr.toString();
  }

  /**
   * Throws NumberFormatException when NumMsgs is null or not a number.
   */
  public long getLongNumberOfMsgs(){ //throws NumberFormatException
     return (new Long(NumMsgs)).longValue();
   }
   
   public String getNumberOfMsgs(){
   		return NumMsgs;
   }
   public String getName(){
   		return ForumName;
   }
   public void setFirstNew(String firstNew){
   		m_firstNew=firstNew;
   }
   public String getFirstNew(){return m_firstNew;}
   /**
    * Strictly greater: with firstNew "120", message "121" is newer but "120" is not.
    */
   public boolean isMessageNewer(String messageNumber){
   		Long msgNum=new Long(messageNumber);
   		Long firstNewNum=new Long(m_firstNew);
   		if (msgNum.longValue()>firstNewNum.longValue())
   			return true;
   		return false;
   }
   public String getForumId(){
   		return ForumId;
   }

}
