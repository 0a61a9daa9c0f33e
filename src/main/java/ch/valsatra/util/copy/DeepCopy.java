package ch.valsatra.util.copy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * DeepCopy<br>
 * Copies a serializable object graph by writing and reading it back<br>
 */
public final class DeepCopy
{
  private DeepCopy()
  {
  }

  /**
   * copy<br>
   * A deep copy of the object, sharing nothing with it; null gives null<br>
   */
  public static Object copy(Object aObject)
  {
    try
    {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      ObjectOutputStream out = new ObjectOutputStream(bytes);
      out.writeObject(aObject);
      out.close();
      return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }
    catch (IOException | ClassNotFoundException ex)
    {
      // a graph that cannot be serialized is a programming error
      throw new IllegalArgumentException(ex);
    }
  }
}
