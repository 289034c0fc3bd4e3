/*
 * Fetches the current user's access level for the current forum and caches it, then compares it
 * against the ascending level constants.
 */
import com.welmerel.webComm.webComm;

public class ForAccess{
	int AxsLevel;
	String fid;
	String host;
	boolean axsCached=false;
	WGForumsFrame wgf;
	webComm webC;
    static final int NOAXES = 0;
    static final int RDAXES = 2;
    static final int DLAXES = 4;
    static final int WRAXES = 6;
    static final int ULAXES = 8;
    static final int COAXES = 10;
    static final int OPAXES = 12;
    static final int SYAXES = 14;
    
	public  ForAccess(WGForumsFrame gwf){
		webC=new webComm(gwf);
		wgf=gwf;
		fid=gwf.uinf.CurrentForumID;
		host=gwf.host;
	}
	boolean HasAxs(int level){
	    String axstring;
	    if (!axsCached){
			axstring = webC.sendRequestExpectResponse("http://"+host+"/forums/access?"+"forum="+fid);
			// After a fatal error nothing is cached, so the next call asks again; until then
			// AxsLevel stays 0 and only NOAXES passes.
			if (!webC.wasFatal()){
			    AxsLevel=(new Integer(axstring)).intValue();
			    axsCached=true;
			}
		}
		if (AxsLevel>=level) return(true);
		return(false);
	}
}
