/*
 * Accessors for a variable's name, its string value and its integer type code, each readable and
 * settable.
 */
package ch.valsatra.allenium.protocol.variable;

public interface VariableValueInterface
{

  public String getVariableValue();

  public void setVariableValue(String aValue);

  public int getVariableType();

  public void setVariableType(int aType);

  public String getVariableName();

  public void setVariableName(String aName);

}
