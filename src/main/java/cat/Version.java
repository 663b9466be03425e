package cat;

public final class Version {
    
    public static final String versionString = "6.0.0.0";
    
    public static double getVersionDouble() {
    	String versiondoublestring = "0.0";
       
      	String[] versionArray = parseVersionString(versionString);
       
       	// The split gives ["6","0","0","0"], which is joined to "6.0" and parsed to 6.0.
       	if(versionArray != null) versiondoublestring = versionArray[0] + "." + versionArray[1];
       	
       	return Double.parseDouble(versiondoublestring);                                                
       
    }
        
    private static String[] parseVersionString(String v) {
        // The character class matches a literal dot, which a bare "." regex would not.
        return v.split("[.]");
    }
	
}
