package ch.valsatra.allenium.protocol.variable.specs;

/**
 * Filled by AcpCellSpecs.addFormatParameter. The short form leaves the query fields and nodes
 * null.
 */
public class AcpCellSpecFormatParameter
{

  public int index; // index where the parameter must be insert in the format string
  public String source;
  public String normalize;
  public int operation;
  public int nodes[];
  public String queryformat;
  public String querysource;
  public String queryresult;

}
