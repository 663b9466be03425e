/*
 * Extracts the native library built for the running OS and architecture from the jar's resources
 * into a temporary file, then loads it from there, because System.load needs a real file path. A
 * properties resource maps "os.name.os.arch" keys to a platform directory, and the build
 * configurations in CFG are tried in order under that directory. After loading, the temporary copy
 * is deleted. If that delete fails, up to three files in the same directory whose names match the
 * library name and extension are removed instead.
 */
package cat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class CSJApiLoader {

    private static final String MAP_FILE = "/native_arch.map";
    private static final String[] CFG = new String[] { "-rel", "-dbg", "" };

    class Filter implements FilenameFilter {

	String start, end;

	public Filter(String start, String end) { this.start = start; this.end = end; }
	public boolean accept(File file, String name) { return name.startsWith(start) && name.endsWith(end); }
    }

    void loadLibrary(String name) throws IOException {

	InputStream is = null;
	OutputStream os = null;
	File tmpFile = null;
	String fn = null;

	try {
	    // load mapping file
	    is = this.getClass().getResourceAsStream(MAP_FILE);
	    if (is == null)
		throw new FileNotFoundException("jar:"+MAP_FILE);
	    Properties props = new Properties();
	    props.load(is);
	    is.close();
	    is = null;
	    // determine os.arch from system properties and get the appropriate hpl configuration
	    String osName = System.getProperty("os.name");
	    String arch = System.getProperty("os.arch");
	    String dataModel = System.getProperty("sun.arch.data.model");
	    String key = osName+"."+arch;
	    String hpl = props.getProperty(key);
	    // Falls back to a generic "Windows.<arch>" key, so that os.name values such as "Windows
	    // 10" need no entry of their own.
	    if (hpl == null && osName.startsWith("Windows"))
		hpl = props.getProperty("Windows"+"."+arch);
	    if (hpl == null) {
		System.out.println("Native Library Mapping Propertiy not found");
		System.out.println("os.name: "+osName);
		System.out.println("os.arch: "+arch);
		System.out.println("sun.arch.data.model: "+dataModel);
		throw new IOException("Native Library Mapping Property not found: "+key);
	    }
	    // locate library by looking up the different build configurations (CFG)
	    for (int i = 0; is == null && i < CFG.length; i++) {
		if (CFG[i] == "-dbg") name += "_dbg";
		fn = "/"+hpl+CFG[i]+"/"+System.mapLibraryName(name);
		// AIX: use '.so' instead of '.a'
		if (fn.endsWith(".a") && osName.equals("AIX"))
		    fn = fn.replaceFirst(".a$",".so");
		is = this.getClass().getResourceAsStream(fn);
	    }
	    if (is == null)
		throw new FileNotFoundException("jar:/"+hpl+"-<cfg>/"+System.mapLibraryName(name));
	    // copy library to tmp file
	    String tmpdir = System.getenv("XDG_RUNTIME_DIR");
	    if (tmpdir != null)
		tmpFile = File.createTempFile(name, fn.substring(fn.lastIndexOf('.')), new File(tmpdir));
	    else
		tmpFile = File.createTempFile(name, fn.substring(fn.lastIndexOf('.')));
	    os = new FileOutputStream(tmpFile);
	    int b;
	    byte[] buf = new byte[1024];
	    while ((b = is.read(buf)) > 0)
		os.write(buf,0,b);
	    os.close();
	    os = null;
	    is.close();
	    // load tmp copy of library
	    System.load(tmpFile.getPath());
	} finally {
	    if (is != null)
		is.close();
	    if (os != null)
		os.close();
	    // Where the OS keeps a loaded library locked, this delete fails. In that case, earlier
	    // copies with the same name prefix and extension are deleted from the same directory
	    // instead.
	    if (tmpFile != null && !tmpFile.delete()) {
		File parent = tmpFile.getParentFile();
		if (parent != null) {
		    File[] tmpFiles = parent.listFiles(new Filter(name, fn.substring(fn.lastIndexOf('.'))));
		    for (int i = 0; i < tmpFiles.length && i < 3; i++)
			tmpFiles[i].delete();
		}
	    }
	}
    }
}
