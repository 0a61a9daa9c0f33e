package ch.valsatra.util.crypto;

/**
 * Crypto<br>
 * Main tool for passwort encryptation and decryption<br>
 */
public class Crypto
{
  public static final String DEFAULT_KEY = "CHANGE_ME_DEFAULT_KEY";

  
  /**
   * encryptKey<br>
   * Main method to encrypt byte arrays
   * 
   * @param   pswb byte[]
   */
  public static byte[] encryptKey(byte[] pswb)
  {
    for (int i = 0; i < pswb.length; i++)
    {
      pswb[i] = (byte)(pswb[i] ^ (i*2+1));
    }
    return pswb;
  }

  /**
   * decryptKey<br>
   * Main method to decrypt encrypted byte arrays
   * 
   * @param   pswb byte[]
   */
  public static byte[] decryptKey(byte[] pswb)
  {
    for (int i = 0; i < pswb.length; i++)
    {
      pswb[i] = (byte)(pswb[i] ^ (i*2+1));
    }
    return pswb;
  }

  
  /**
   * encrypt<br>
   * Main method to encrypt a string to a char arrays
   * 
   * @param   pswStr String
   * @param   keyStr String
   */
  public static char[] encrypt(String pswStr, String keyStr)
  {
    char[]  psw = pswStr.toCharArray();
    char[]  key = keyStr.toCharArray();
    char[]  c   = new char[psw.length];
    
    for (int i = 0; i < psw.length; i++)
    {
      int m = key[0];
      for (int j = 1; j <= i && j < key.length; j++)
      {
        m+= psw[i-j]*key[j];
      }
      c[i] = (char)(psw[i] ^ m);
    }
    return c;
  }

  /**
   * decrypt<br>
   * Main method to decrypt a char arrays to a string
   * 
   * @param   psw char[]
   * @param   keyStr String
   */
  public static String decrypt(char[] psw, String keyStr)
  {
    char[]  key = keyStr.toCharArray();
    char[]  c   = new char[psw.length];
    
    for (int i = 0; i < psw.length; i++)
    {
      int m = key[0];
      for (int j = 1; j <= i && j < key.length; j++)
      {
        m+= c[i-j]*key[j];
      }
      c[i] = (char)(psw[i] ^ m);
    }
    return new String(c);
  }

  /**
   * encrypt1<br>
   * Main method to encrypt a string to a byte arrays
   * 
   * @param   instr String
   * @param   keystr String
   */
  static public byte[] encrypt1(String instr, String keystr)
  {
    byte[] in  = instr.getBytes();
    byte[] key = keystr.getBytes();
    byte[] c    = new byte[in.length];

    for (int i = 0; i < in.length; i++)
    {
      int m = key[0];
      for (int j = 1; j <= i && j < key.length; j++)
      {
        m+= in[i-j]*key[j];
      }
      c[i] = (byte)(in[i] ^ m);
    }
    return c;
  }

  /**
   * decrypt1<br>
   * Main method to decrypt a byte arrays to a byte arrays
   * 
   * @param   incrypto byte[]
   * @param   keystr String
   */
  static public byte[] decrypt1(byte[]incrypto,String keystr)
  {
    byte[] key      = keystr.getBytes();
    byte[] out      = new byte[incrypto.length];

    for (int i = 0; i < incrypto.length; i++)
    {
      int m = key[0];
      for (int j = 1; j <= i && j < key.length; j++)
      {
        m+= out[i-j]*key[j];
      }
      out[i] = (byte)(incrypto[i] ^ m);
    }
    return out;
  }
}
