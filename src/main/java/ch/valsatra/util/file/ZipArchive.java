package ch.valsatra.util.file;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * ZipArchive<br>
 * The entries of a zip file held in memory: read with open, changed with add, written with create<br>
 */
public class ZipArchive
{
  /** entry name to entry data, in the order read or added */
  private final LinkedHashMap<String, byte[]> entries = new LinkedHashMap<String, byte[]>();

  /**
   * open<br>
   * Reads every entry of the zip file<br>
   */
  public void open(String aFileName) throws IOException
  {
    ZipInputStream in = new ZipInputStream(new FileInputStream(aFileName));
    try
    {
      ZipEntry entry;
      while ((entry = in.getNextEntry()) != null)
      {
        this.entries.put(entry.getName(), in.readAllBytes());
      }
    }
    finally
    {
      in.close();
    }
  }

  /**
   * getResource<br>
   * The data of the entry, null when there is none of this name<br>
   */
  public byte[] getResource(String aName)
  {
    return this.entries.get(aName);
  }

  /**
   * add<br>
   * Adds an entry, replacing one of the same name<br>
   */
  public void add(String aName, byte[] aData)
  {
    this.entries.put(aName, aData);
  }

  /**
   * create<br>
   * Writes all entries to the zip file, replacing the file<br>
   */
  public void create(String aFileName) throws IOException
  {
    ZipOutputStream out = new ZipOutputStream(new FileOutputStream(aFileName));
    try
    {
      for (Map.Entry<String, byte[]> entry : this.entries.entrySet())
      {
        out.putNextEntry(new ZipEntry(entry.getKey()));
        out.write(entry.getValue());
        out.closeEntry();
      }
    }
    finally
    {
      out.close();
    }
  }

  /**
   * create<br>
   * Adds the given entries and writes the zip file<br>
   */
  public void create(String aFileName, HashMap<String, byte[]> aContents) throws IOException
  {
    this.entries.putAll(aContents);
    create(aFileName);
  }
}
