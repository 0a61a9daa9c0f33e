package ch.valsatra.util.file;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * General utility class for extracting or changing parts of the filenames.
 *
 */
public class FileUtility {

    public final static char SINGLE_CHAR_WILDCARD = '?';

    public final static char MULTIPLE_CHAR_WILDCARD = '*';


    /* ============= Class Methods ============= */

    // Suppress default constructor for noninstantiability
    private FileUtility() {}


    /**
     * Tries to make a file path relative to another path.
     * The path elements of the result are joined with "/" and "." elements are skipped.
     * @param file The path to be made relative.
     * @param root The base to be relative to.
     * @return The relative path
     */
    public static String makeRelativePath(File file, File root)
    {
        String[] rootPaths = getPaths(root);
        String[] filePaths = getPaths(file);
        StringBuffer b = new StringBuffer();
        int r=0;
        // Determine same root path
        while (r < Math.min(rootPaths.length,filePaths.length) && rootPaths[r].equalsIgnoreCase(filePaths[r]))
            r++;
        // Assemble relative path
        for (int i=r; i<filePaths.length; i++)
            if (!filePaths[i].equals(".")) {
                if (b.length() > 0)
                    b.append("/");
                b.append(filePaths[i]);
            }
        return b.toString();
    }


    /** Splits the absolute path of the file into its non-empty path elements. */
    public static String[] getPaths(File f)
    {
        String p = f.getAbsolutePath();
        ArrayList<String> paths = new ArrayList<String>();
        int s=0;
        for (int i=0; i<p.length(); i++) {
            if (p.charAt(i)=='/' || p.charAt(i)=='\\') {
                if (s<i)
                    paths.add(p.substring(s,i));
                s=i+1;
            }
        }
        if (s<p.length())
            paths.add(p.substring(s));
        String[] strpaths = new String[paths.size()];
        return paths.toArray(strpaths);
    }


    /**
     * Converts file patterns (containing wildcards) into a list of files.
     * @param patterns An array of file patterns and filenames (the filenames are just copied into the returned list).
     * @param root If specified, all patterns are relative to root, otherwise they are assumed to start with a root, eg. C:\, D:\, ...
     * @return The list of files (directories are recursed)
     * @exception java.io.FileNotFoundException If a file name (without wildcards) was not found.
     */
    public static File[] patternsToFileList(String[] patterns, File root) throws FileNotFoundException
    {
        ArrayList<File> v = new ArrayList<File>();
        for (int i=0; i<patterns.length; i++) {
            if (containsWildcards(patterns[i]))
                addFileArrayToVector(patternToFileList(patterns[i],root),v);
            else {
                File fi = null;
                if (root != null)
                    fi = new File(root,patterns[i]);
                else
                    fi = new File(patterns[i]);
                if (!fi.exists()) throw new FileNotFoundException("File \""+patterns[i]+"\" not found");
                if (fi.isDirectory())
                    addFileArrayToVector(recurseDirectory(fi), v);
                else
                    v.add(fi);
            }
        }
        File[] files = new File[v.size()];
        return (File[]) v.toArray(files);
    }


    /** Lists the directory itself, followed by all files and subdirectories below it. */
    private static File[] recurseDirectory(File dir)
    {
        ArrayList<File> v = new ArrayList<File>();
        v.add(dir);

        File[] f = dir.listFiles();
        for (int i=0; i<f.length; i++)
            if (f[i].isDirectory())
                addFileArrayToVector(recurseDirectory(f[i]), v);
            else
                v.add(f[i]);
        File[] files = new File[v.size()];
        return (File[]) v.toArray(files);
    }


    /**
     * Checks the filename for wildcards.
     * @param pathfilename The full path and/or filename.
     * @return True, if the filename contains a wildcard.
     */
    public static boolean containsWildcards(String pathfilename)
    {
        if (Math.max(pathfilename.indexOf('*'),pathfilename.indexOf('?'))>=0)
            return true;
        return false;
    }


    /**
     * Converts a pattern containing wildcards into a file list.
     * <br>Note: does not support escaping of wildcard characters or alternative wildcards as brakes [abc].
     * @param pattern The filename pattern (may include path).
     * @param root If specified, all patterns are relative to root, otherwise they are assumed to start with a root, eg. C:\, D:\, ...
     * @return Return the files that match the pattern.
     */
    public static File[] patternToFileList(String pattern, File root)
    {
        final String path = getPath(pattern);
        final String filepattern = wildcardsToRegExp(getFilename(pattern));

        File f = null;
        if (root != null)
            f = new File(root,path);
        else
            f = new File(path);

        return f.listFiles(new FileFilter(){
            @Override
            public boolean accept(File f) {
                return FileUtility.getFilename(f.getAbsolutePath()).toLowerCase().matches(filepattern);
            }
        });
    }


    /**
     * Check that a filename matches the given wildcard pattern.
     * <br>Note: does not support escaping of wildcard characters or alternative wildcards as brakes [abc].
     * @param filename A filename (without path).
     * @param pattern The wildcard pattern
     * @return True, if the pattern matches the filename, otherwise false.
     */
    public static boolean matchesWildcards(String filename, String pattern)
    {
        return getFilename(filename).toLowerCase().matches(wildcardsToRegExp(pattern));
    }


    /** Extract filename from a path/filename or return "" if the file is a directory. */
    public static String getFilename(File file)
    {
        if (file.isDirectory()) return "";
        return getFilename(file.getPath());
    }


    /** Extract filename from a path/filename. */
    public static String getFilename(String pathfilename)
    {
        int p = Math.max(pathfilename.lastIndexOf('/'),pathfilename.lastIndexOf('\\'));
        if (p>=0)
            return pathfilename.substring(p+1);
        else
            return pathfilename;
    }


    /** Extract path from a path/filename. */
    public static String getPath(File file)
    {
        if (file.isDirectory()) return file.getPath();
        return getPath(file.getPath());
    }


    /** Extract path from a path/filename. */
    public static String getPath(String pathfilename)
    {
        int p = Math.max(pathfilename.lastIndexOf('/'),pathfilename.lastIndexOf('\\'));
        if (p>=0)
            return pathfilename.substring(0,p);
        return "";
    }


    /** Extract extension from a path/filename. */
    public static String getExtension(File file) {
        return getExtension(file.getPath());
    }


    /** Extract extension from a path/filename. It the filename has no dot, return "" */
    public static String getExtension(String pathfilename)
    {
        int p = pathfilename.lastIndexOf('.');
        int s = Math.max(pathfilename.lastIndexOf('/'),pathfilename.lastIndexOf('\\'));
        if (p<0) return "";
        if (p>s) return pathfilename.substring(p);
        return "";
    }


    /** Remove the extension from a path/filename. If the file has no extension, return the complete filename */
    public static String removeExtension(String aPathfilename)
    {
        int p = aPathfilename.lastIndexOf('.');
        int s = Math.max(aPathfilename.lastIndexOf('/'),aPathfilename.lastIndexOf('\\'));
        if (p<0) return aPathfilename;
        if (p>s) return aPathfilename.substring(0, p);
        return aPathfilename;
    }


    /** Extract extension from a path/filename. It the filename has no dot, return "" */
    public static String getExtensionWithoutPoint(String pathfilename)
    {
        int p = pathfilename.lastIndexOf('.');
        int s = Math.max(pathfilename.lastIndexOf('/'),pathfilename.lastIndexOf('\\'));
        if (p<0) return "";
        if (p+1>s) return pathfilename.substring(p+1);
        return "";
    }


    /**
     * Change the extension of the filename.
     * If the filename has no ".", the extension is added to the path/filename.
     * @param pathfilename The path/filename.
     * @param newextension The new extension (a leading "." is added if missing)
     */
    public static String changeExtension(String pathfilename, String newextension)
    {
        if (pathfilename.endsWith("\\") || pathfilename.endsWith("/"))
            pathfilename = pathfilename.substring(0, pathfilename.length()-1);
        int p = pathfilename.lastIndexOf('.');
        int s = Math.max(pathfilename.lastIndexOf('/'),pathfilename.lastIndexOf('\\'));
        if (newextension.startsWith("."))
            ;
        else
            newextension = "." + newextension;
        if (p>=0 && p>=s)
            return pathfilename.substring(0,p) + newextension;
        else
            return pathfilename + newextension;
    }


    /**
     * Replace the filename part of the path/filename.
     * @param pathfilename The path/filename.
     * @param newfilename The file without the path.
     * @param isDirectory This is just needed to add a slash in the constructed path.
     */
    public static String changeFilename(String pathfilename, String newfilename, boolean isDirectory)
    {
        if (isDirectory)
            pathfilename += "/";
        int s = Math.max(pathfilename.lastIndexOf("/"),pathfilename.lastIndexOf("\\"));
        if (s>=0)
            return pathfilename.substring(0,s) + "/" + newfilename;
        else
            return pathfilename + "/" + newfilename;
    }


    /** Returns a cleaned-up, trimmed copy of the name, or "" if the name is null. */
    public static String sanitizeName(String name)
    {
      if (name==null) {
        return "";
      }
      return name.replaceAll("", "_").trim();
    }


    /**
     * Concat the aPath with aFilename without doubling the "/" or "\\".
     * <br>Example: concatPathFilename("hello/world/","dolly.txt") returns "hello/world/dolly.txt" and
     * concatPathFilename("hello/world","dolly.txt") also returns "hello/world/dolly.txt"
     * @param aPath The path.
     * @param aFilename The filename.
     * @return The complete path/filename.
     */
    public static String concatPathFilename(String aPath, String aFilename)
    {
        StringBuffer sb = new StringBuffer();
        if (aPath!=null && aPath.length() >0) {
            sb.append(aPath);
            char c = sb.charAt(sb.length()-1);
            if (c!='/' && c!='\\')
                sb.append('/');
        }
        if (aFilename!=null && aFilename.length() >0) {
            sb.append(aFilename);
        }
        return sb.toString();
    }


    /**
     * Convert wildcards into regular expressions.
     * <br>Note: does not support escaping of wildcard characters or alternative wildcards as brakes [abc].
     * @param wildcards The wildcards
     * @return The regular expression
     */
    private static String wildcardsToRegExp(String wildcards)
    {
        StringBuffer s = new StringBuffer(wildcards.length());
        s.append("");
        wildcards = wildcards.toLowerCase();
        for (int i=0; i<wildcards.length(); i++) {
            char c = wildcards.charAt(i);
            switch (c) {
            case '\\':
                s.append("");
                break;
            case MULTIPLE_CHAR_WILDCARD:
                s.append("");
                break;
            case SINGLE_CHAR_WILDCARD:
                s.append("");
                break;
            default:
                s.append(c);
            }
        }
        s.append("");
        return s.toString();
    }


    private static void addFileArrayToVector(File[] f, ArrayList<File> v)
    {
        for (int i=0; i<f.length; i++)
            v.add(f[i]);
    }


    public static class BomResult {
        public byte[] data;
        public String charset;
    }

    public static BomResult extractBOM(byte[] bom) {
      BomResult result = new BomResult();

      if (bom.length < 2)
          return null;

      if (bom[0] == (byte) 0xfe && bom[1] == (byte) 0xff) {
          result.data = Arrays.copyOfRange(bom, 2, bom.length);
          result.charset = "UTF-16BE";
          return result;
      }

      if (bom[0] == (byte) 0xff && bom[1] == (byte) 0xfe) {
          result.data = Arrays.copyOfRange(bom, 2, bom.length);
          result.charset = "UTF-16LE";
          return result;
      }

      if (bom.length < 3)
          return null;

      if (bom[0] == (byte) 0xef && bom[1] == (byte) 0xbb && bom[2] == (byte) 0xbf) {
          result.data = Arrays.copyOfRange(bom, 3, bom.length);
          result.charset = "UTF-8";
          return result;
      }

      if (bom.length < 4)
          return null;

      if (bom[0] == (byte) 0x00 && bom[1] == (byte) 0x00 && bom[2] == (byte) 0xfe && bom[3] == (byte) 0xff) {
          result.data = Arrays.copyOfRange(bom, 4, bom.length);
          result.charset = "UTF-32BE";
          return result;
      }

      if (bom[0] == (byte) 0xff && bom[1] == (byte) 0xfe && bom[2] == (byte) 0x00 && bom[3] == (byte) 0x00) {
          result.data = Arrays.copyOfRange(bom, 4, bom.length);
          result.charset = "UTF-32LE";
          return result;
      }

      return null;
    }

    public static boolean deleteRecursively(File aFile) {
        if (! aFile.isDirectory()) {
            aFile.delete();
            return true;
        }

        String[] children = aFile.list();
        for (int i=0; i<children.length; i++) {
            boolean success = deleteRecursively(new File(aFile, children[i]));
            if (!success) {
                return false;
            }
        }

        return aFile.delete();
    }
}
