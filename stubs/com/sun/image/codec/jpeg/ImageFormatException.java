// Stand-in for com.sun.image.codec.jpeg.ImageFormatException of the JDK's former JPEG codec, gone
// since Java 7; named in the throws clauses of ImageFactory only.
package com.sun.image.codec.jpeg;

public class ImageFormatException extends RuntimeException
{
  private static final long serialVersionUID = 1L;
}
