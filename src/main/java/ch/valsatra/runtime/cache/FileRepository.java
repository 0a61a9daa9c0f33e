/*
 * Keeps a map from string keys to files in one directory, so byte arrays can be stored on disk and
 * fetched again by key. setCacheConfiguration must run first: it creates the directory if needed,
 * deletes the files listed in it and creates the map. Until then every public method returns null
 * or false, or does nothing. putByteArray and createFile choose a free file name through
 * createFileCacheReference and register it. All public methods are synchronized on the instance,
 * so choosing a name and registering it happen as one step.
 */
package ch.valsatra.runtime.cache;

import ch.valsatra.runtime.ValsaTraException;
import ch.valsatra.util.Logging;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Stores files in a special directory.
 *  <pre>
 *     <id>fie.respository</id>
 *     <classname>ch.valsatra.runtime.cache.FileRepository</classname>
 *     <scope>application</scope>
 *  </pre>
 */
public class FileRepository {  

    /**
     * Keys are the chosen name without the extension, such as "report" or "report-1". The map
     * stays null until setCacheConfiguration runs.
     */
    private HashMap<String,File> repository;
    private File repositoryDir;
    
    public FileRepository() {
    }
    
    public synchronized void setCacheConfiguration(String aRepositoryDir, int aRepositorySize)
    throws ValsaTraException {
        repositoryDir = new File(aRepositoryDir);
        if (!repositoryDir.exists()) {
            // If mkdirs fails, ValsaTraException 1021 is thrown and the map is not replaced.
            if (!repositoryDir.mkdirs()) {
                throw new ValsaTraException(1021);
            }
        }
        // listFiles returns null when the path is not a readable directory, and deletaAllFiles
        // handles that case. A file that cannot be deleted is logged and left in place.
        deletaAllFiles(repositoryDir.listFiles());
        // The size is only the initial capacity of the HashMap. Nothing limits how many entries it
        // holds.
        repository = new HashMap<String,File>(aRepositorySize);
    }

    /**
     * Removes this file from the cache and deletes it from the hard disk.
     * @param aKey
     */
    public synchronized void delete(String aKey) {
        if (repository == null) {
            return;
        }
        try {
            // The key leaves the map before the disk delete, so it is gone even if the file stays
            // on disk.
            File file = repository.remove(aKey);
            if (file != null) {
                if (!file.delete()) {
                    Logging.logWarning("Could'nt delete the file: " + file.getAbsolutePath());
                }
                file = null;
            }
        } catch (Throwable ex) {
            Logging.logWarning(ex);
        }
    }
    
    public synchronized boolean contains(String aKey) {
        if (repository == null) {
            return false;
        }
        return repository.containsKey(aKey);
    }

    public synchronized String putByteArray(String aName, byte[] aValue, String aExtension) 
    throws IOException {
        if (repository == null) {
            return null;
        }
        FileCacheReference ref = createFileCacheReference(aName, aExtension);
        // A null ref means all 100000 candidate names were taken, so nothing is written.
        if (ref == null) {
            return null;
        }
        // The file is written before the key is put, so an IOException from the write leaves the
        // key unregistered.
        writeByteArray(aValue,ref.file);
        repository.put(ref.key, ref.file);
        return ref.key;
    }
    
    public synchronized byte[] getByteArray(String aKey) 
    throws IOException { 
        if (repository == null) {
            return null;
        }
        File file = repository.get(aKey);
        if (file == null) {
            return null;
        }
        // The whole file is read into memory. An IOException, for example when the file has been
        // removed from disk, reaches the caller.
        return readByteArray(file);
    }
    
    public synchronized File getFile(String aKey) {
        if (repository == null) {
            return null;
        }
        return repository.get(aKey);
    }
    
    /**
     * Creates a file and returns a the key to the file
     * @param aName
     * @return key
     */
    public synchronized String createFile(String aName, String aExtension) {
        if (repository == null) {
            return null;
        }
        FileCacheReference ref = createFileCacheReference(aName, aExtension);
        if (ref == null) {
            return  null;
        }
        // Only the map entry is made, not the file. The caller writes to the file from getFile.
        repository.put(ref.key, ref.file);
        return ref.key;
    }
        
    public synchronized void clear() {
        if (repository != null) {
            // Only the map is emptied. The files stay on disk until their deleteOnExit takes
            // effect.
            repository.clear();
        }
    }
        
    private byte[] readByteArray(File aFile)
    throws IOException {
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(aFile);
            ByteArrayOutputStream outFile = new ByteArrayOutputStream();
            BufferedInputStream is = new BufferedInputStream(stream);
            BufferedOutputStream os = new BufferedOutputStream(outFile);
            byte[] buf = new byte[4096];
            int len;
            // read returns -1 at end of stream, so a read of zero bytes just loops again.
            while ((len = is.read(buf)) >= 0) {
                os.write(buf,0,len);
            }
            // These closes flush the buffers. The finally block closes the file stream again if an
            // exception skips them, and ignores errors from that close.
            is.close();
            os.close();
            return outFile.toByteArray();
        } finally {
            if (stream != null) {
                try {
                    stream.close(); 
                } catch (IOException ex1) {
                }
            }
        }
    }
    
       
    private void writeByteArray(byte[] aData, File aFile) 
    throws IOException {
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(aFile);
            BufferedOutputStream os = new BufferedOutputStream(stream);
            os.write(aData,0,aData.length);
            os.close();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ex) {
                }  
            }
        }
    }
    
    private void deletaAllFiles(File[] aList) {
        if (aList == null) {
            return;
        }
        for (int i=0;i<aList.length;i++) {
            if (!aList[i].delete()) {
                Logging.logWarning("Could'nt delete the file: " + aList[i]);
            }
        }
    }
    
    private FileCacheReference createFileCacheReference(String aName, String aExtension) {
        boolean uniquefile = false;
        // With name "report" and extension "pdf" the candidates are report.pdf, report-1.pdf,
        // report-2.pdf, and so on up to report-99999.pdf.
        for (int unifier = 0; (!uniquefile) && unifier < 100000; unifier++) {
            StringBuffer key = new StringBuffer();
            key.append(aName);
            if (unifier > 0) {
                key.append("-");
                key.append(unifier);
            }
            
            StringBuffer sb = new StringBuffer();
            sb.append(key);			
            // A leading dot is added only when it is missing, so "pdf" and ".pdf" give the same
            // file name. A null extension leaves a trailing dot, as in "report.".
            if (aExtension != null) {
                if (!aExtension.startsWith(".")) {
                    sb.append('.');
                }
            	sb.append(aExtension);
            } else {
            	sb.append('.');
            }

			File file = new File(repositoryDir, sb.toString());
            // Both checks are needed because createFile registers keys whose files do not exist on
            // disk yet.
            if (!file.exists() && !repository.containsKey(key.toString())) {
                FileCacheReference ref = new FileCacheReference();
                ref.key = key.toString();
                ref.file = file;
                // Every file handed out is deleted when the JVM exits normally.
                file.deleteOnExit();
                return ref;
            }
        }
        return null;
    }
    
    private class FileCacheReference {
        String key;
        File file;
    }
}
