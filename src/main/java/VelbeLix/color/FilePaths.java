package VelbeLix.color;

import java.io.File;
import java.util.Hashtable;

/**
 *	Methods and variables for dealing with path names and their
 *	conversion into URLs and file names.
 */
public class FilePaths {

	private static String basePath = "";

	private static String indexFile = "";

	private static String installName = "installation";

	private static Hashtable pathMap = null;

	/**
	 *	Set the base path where all our files can be found.
	 */
	public static void setBasePath(String path) {
		basePath = FilePaths.toFileUrl(path);
		if (!basePath.endsWith("/")) {
			basePath = basePath + "/";
		}
	}

	/**
	 *	Return the base path.
	 */
	public static String getBasePath() {
		return basePath;
	}

	/**
	 * Sets the path of the installation index file.
	 */
	public static void setIndexFile(String file) {
		indexFile = file;
	}


	/**
	 * Returns the pathname of the installation index file.
	 */
	public static String getIndexFile() {
		return indexFile;
	}

	/**
	 * Sets the name of the installation. This is initially set to "installation".
	 * @param name		The new name for the installation.
	 */
	public static void setInstallName(String name) {
		installName = name;
	}

	/**
	 * Returns the name of the installation.
	 */
	public static String getInstallName() {
		return installName;
	}

	/**
	 * Checks whether the index file exists in the given directory and, if it
	 * does, sets the base path from the file URL of that index file.
	 */
	public static void setBaseDirectory(String baseDir) {
		// Adds the separator so that the directory name and the index file name are not run
		// together.
		if (!baseDir.endsWith(LicenseText.fileSeparator)) {
			baseDir = baseDir + LicenseText.fileSeparator;
		}

		String fullPath = baseDir + indexFile;
		File testFile = new File(fullPath);
		// The base path changes only when the index file exists. Otherwise the earlier base path
		// stays in force.
		if (testFile != null && testFile.exists()) {
			String pathName = fullPath.replace(LicenseText.fileSeparator.charAt(0), '/');
			if(!pathName.startsWith("/")){
				pathName = "/" + pathName;
			}
			FilePaths.setBasePath("file://" + pathName);
		}
	}

	/**
	 * Looks up the path, if any, for the given resource. The result is the name of
	 * either a file or a URL, with any necessary conversion from file separator to
	 * forward slash done.
	 */
	public static String lookupPath(String resourceName) {
		String result = "";
		if (pathMap != null) {
			result = (String) pathMap.get(resourceName);
		}

		// An unknown resource, or a missing table, gives "". In that case resolvePath returns the
		// base path alone.
		result = (result == null) ? "" : result;
		return result.replace(LicenseText.fileSeparator.charAt(0), '/');
	}

	/**
	 * Resolves a path to the absolute path to use in accessing the resource. The
	 * basePath variable can be set with the setBasePath method.
	 */
	public static String resolvePath(String path) {
		return basePath + lookupPath(path);
	}

	/**
	 * Sets the path name table.
	 */
	public static void setPathMap(Hashtable newTable) {
		pathMap = newTable;
	}

	/**
	 * Converts a file URL into a quoted file path in Windows notation.
	 */
	public static String toQuotedFilePath(String urlStr) {
		String filePath = "";

		//if the path is of the form 'file:///drivename:/etc', strip off the 'file:///', otherwise just the 'file:' part.
		if(urlStr.toLowerCase().indexOf("file:///") > -1) {
			filePath = urlStr.substring(8);
		} else if (urlStr.toLowerCase().indexOf("file:")>-1) {
			filePath = urlStr.substring(5);
		}

		// The search resumes at pos. The space put there cannot form a new "%20", so the loop
		// ends.
		for(int pos = filePath.indexOf("%20"); pos > -1; pos=filePath.indexOf("%20",pos)) {
			filePath = filePath.substring(0,pos) + " " + filePath.substring(pos+3);
		}

		return "\"" + filePath.replace('/','\\') + "\"";
	}


	/**
	 * Converts a file name string into a File URL.
	 */
	public static String toFileUrl(String fileStr) {
		String result = "";
		if (!fileStr.toLowerCase().startsWith("file:")) {
			//no file: prefix
			if (fileStr.startsWith("/")) {
				fileStr = fileStr.substring(1);
			}
			result = "file:///" + fileStr;

		} else if (!fileStr.toLowerCase().startsWith("file:///")) {
			//at least one of the slashes missing
			if (fileStr.toLowerCase().startsWith("file:/")) {
				//	strip the "file:/" prefix
				result = "file:///" + fileStr.substring(6);
			} else {
				// no slashes before drive name or pathname start.
				result = "file:///" + fileStr.substring(5);
			}
		} else {
			// standard-conforming string
			result = fileStr;
		}

		// The inserted "%20" holds no space, so resuming the search at pos always moves forward.
		for(int pos = result.indexOf(" "); pos > -1; pos=result.indexOf(" ",pos)) {
			result = result.substring(0,pos) + "%20" + result.substring(pos+1);
		}


		return result.replace(LicenseText.fileSeparator.charAt(0), '/');

	}

}
