// Stand-in for com.sun.jimi.core.JimiException of Sun's Jimi image library, which no registry
// serves; named in the throws clauses of ImageFactory only.
package com.sun.jimi.core;

public class JimiException extends Exception
{
  private static final long serialVersionUID = 1L;
}
