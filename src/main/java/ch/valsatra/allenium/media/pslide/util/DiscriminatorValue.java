/*
 * Stores two optional discriminator slots, each holding a variable name, a list of comparison
 * values, an operation code and a value source, and tests them against a map of variable values.
 * Setters create a slot on first use, and update clears a slot when its name or value list is
 * empty; a slot takes part in evaluation only while both are non-empty. satisfied looks up each
 * slot's variable by name, lets the slot compare that value through CompareOperation, and joins
 * the two results with AND or OR. When a slot's values are monitor attribute names, it reads their
 * current values from the shared monitorAttributes map, and without that map it compares the names
 * themselves.
 */
package ch.valsatra.allenium.media.pslide.util;

import talnora.protocol.acp.AcpDataInterfaceMap;
import talnora.protocol.variable.VariableValue;

import ch.valsatra.allenium.protocol.CompareOperation;
import ch.valsatra.util.Logging;

import java.io.Serializable;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Holds up to two discriminator conditions that are evaluated against a set of variable values.
 */
public class DiscriminatorValue implements Cloneable, Serializable {
    
    private static final long serialVersionUID = 3858334624741949401L;

    /**
     * Logical operation used to combine the results of the two discriminators
     */
    public static final int LOGICAL_AND = 0;
    public static final int LOGICAL_OR  = 1;
    
    /**
     * Constants to denote whether the discriminator values are compared literally
     * or are names of monitor attributes whose values are compared instead
     */
    public static final int BY_VALUE = 0;
    public static final int BY_MONITOR_ATTRIBUTE = 1;
    
    /**
     * Fixed pair of slots indexed 0 and 1; a null entry means the slot is absent, and any other
     * index throws ArrayIndexOutOfBoundsException.
     */
    private DiscriminatorRecord[] discriminator = new DiscriminatorRecord[2];
    /**
     * Defaults to 0, which is LOGICAL_AND; satisfied treats every value other than LOGICAL_AND as
     * OR.
     */
    private int logicalOperationBetweenDiscriminators;
    /**
     * Read by both records through the inner class's enclosing instance; clone copies only this
     * reference, so a clone shares the same map.
     */
    private AcpDataInterfaceMap monitorAttributes;
    
    @Override
    public Object clone() {
        try {
            // super.clone copies the array reference, so the lines below replace it with a fresh
            // array, and neither object sees the other's slot changes.
            DiscriminatorValue clone = (DiscriminatorValue) super.clone();
            clone.discriminator =  new DiscriminatorRecord[2];
            if (discriminator[0] != null) {
                // copyFor is used instead of the record's clone so that the copy's enclosing
                // instance is the new clone; a plain clone would still read monitorAttributes from
                // this object.
                clone.discriminator[0] = discriminator[0].copyFor(clone);
            }
            if (discriminator[1] != null) {
                clone.discriminator[1] = discriminator[1].copyFor(clone);
            }
            return clone;
        } catch (Throwable any) {
            Logging.logWarning(any);
            throw new AssertionError();
        }
    }
    
    /**
     * Checks slot 0 only, because satisfied returns false whenever slot 0 is unusable, unless slot
     * 1 is valid and combined with OR.
     */
    public boolean isValid() {
        return isValid(0);
    }

    public boolean isValid(int aIndex) {
        if (discriminator[aIndex] == null || discriminator[aIndex].isValid() == false) {
            return false;
        }
        return true;
    }

    public void setMonitorAttributes(AcpDataInterfaceMap aMonitorAttributes) {
        this.monitorAttributes = aMonitorAttributes;
    }
    
    public void setLogicalOperationBetweenDiscriminators(int aOperation) {
        logicalOperationBetweenDiscriminators = aOperation;
    }
    
    public int getLocialOperationBetweenDiscriminators() {
        return logicalOperationBetweenDiscriminators;
    }
    
    /**
     * Either fills all four fields of the slot or clears it entirely; a null or empty name or
     * value list removes the slot, so it can't keep stale values from an earlier call.
     */
    public void update(int aIndex, String aName, int aValueSource, String[] aValueList, int aOperation) {
        if (aName != null && aName.length() != 0 && aValueList != null && aValueList.length != 0) {
            setName(aIndex, aName);
            setValueSource(aIndex, aValueSource);
            setValueList(aIndex, aValueList);
            setOperation(aIndex, aOperation);
        } else {
            discriminator[aIndex] = null;
        }
    }
    
    public String getName(int aIndex) {
        if (discriminator[aIndex] != null) {
            return discriminator[aIndex].name;
        }
        return null;
    }
    
    public void setName(int aIndex, String aName) {
        if (discriminator[aIndex] == null) {
            discriminator[aIndex] = new DiscriminatorRecord();
        }
        discriminator[aIndex].name = aName;
    }
    
    public int getOperation(int aIndex) {
        if (discriminator[aIndex] != null) {
            return discriminator[aIndex].operation;
        }
        // An absent slot reports operation 0, the same value a freshly created record holds.
        return 0;
    }
    
    public void setOperation(int aIndex, int aOperation) {
        if (discriminator[aIndex] == null) {
            discriminator[aIndex] = new DiscriminatorRecord();
        }
        discriminator[aIndex].operation = aOperation;
    }
    
    public void setValueSource(int aIndex, int aSource) {
        if (discriminator[aIndex] == null) {
            discriminator[aIndex] = new DiscriminatorRecord();
        }
        discriminator[aIndex].valuesource = aSource;
    }
    
    public int getValueSource(int aIndex) {
        if (discriminator[aIndex] == null) {
            return BY_VALUE;
        }
        return discriminator[aIndex].valuesource;
    }
    
    public String[] getValueList(int aIndex) {
        if (discriminator[aIndex] != null) {
            return discriminator[aIndex].value;
        }
        return null;
    }
    
    /**
     * Joins the values with newline separators, for example {"a","b"} gives "a\nb"; returns null
     * when the slot or its list is absent.
     */
    public String getValueListAsString(int aIndex) {
        if (discriminator[aIndex] != null && discriminator[aIndex].value != null) {
            StringBuffer buffer = new StringBuffer();
            String[] fieldList = discriminator[aIndex].value;
            for (int zS = 0; zS < fieldList.length; zS++) {
                if (zS > 0) {
                    buffer.append('\n');
                }
                buffer.append(fieldList[zS]);
            }
            return buffer.toString();
        }
        return null;
    }
    
    /**
     * aList must not be null; it is cloned, so later changes to the caller's array don't reach the
     * slot.
     */
    public void setValueList(int aIndex, String[] aList) {
        if (discriminator[aIndex] == null) {
            discriminator[aIndex] = new DiscriminatorRecord();
        }
        discriminator[aIndex].value = (String[]) aList.clone();
    }
    
    public void setValueListAsString(int aIndex, String aValue) {
        if (discriminator[aIndex] == null) {
            discriminator[aIndex] = new DiscriminatorRecord();
        }
        // StringTokenizer skips empty tokens, so "a\n\nb" yields {"a","b"}; a null or empty string
        // stores an empty array, which makes the slot invalid.
        if (aValue != null && aValue.length() > 0) {
            StringTokenizer tokenizer = new StringTokenizer(aValue, "\n");
            String[] list = new String[tokenizer.countTokens()];
            for (int zS = 0; zS < list.length; zS++) {
                list[zS] = tokenizer.nextToken();
            }
            discriminator[aIndex].value = list;
        } else {
            discriminator[aIndex].value = new String[0];
        }
    }
    
    /**
     * Example: slot 0 matches, slot 1 is valid but its variable is missing from aList, so result2
     * stays false; AND gives false and OR gives true.
     */
    public boolean satisfied(HashMap<String, VariableValue> aList) {
        VariableValue variableValue;
        boolean result1 = false;
        boolean result2 = false;
        if (isValid(0)) {
            variableValue = aList.get(discriminator[0].name);
            if (variableValue != null) {
                result1 = discriminator[0].satisfied(variableValue.getVariableValue());
            }
        }
        // With no valid second slot the first result is returned alone, whatever the logical
        // operation is.
        if (!isValid(1)) {
            return result1;
        }
        variableValue = aList.get(discriminator[1].name);
        if (variableValue != null) {
            result2 = discriminator[1].satisfied(variableValue.getVariableValue());
        }
        return (logicalOperationBetweenDiscriminators == LOGICAL_AND) ? result1 && result2 : result1 || result2;
    }
    
    /**
     * Non-static inner class, so each record is bound to one DiscriminatorValue and reads that
     * owner's monitorAttributes.
     */
    private class DiscriminatorRecord implements Cloneable, Serializable {
        
        private static final long serialVersionUID = 5233511270545511261L;
        
        String name;
        String[] value;
        int operation;
        int valuesource;
        
        /**
         * A record counts only with a non-empty name and at least one value.
         */
        public boolean isValid() {
            if (name == null || name.length() <= 0) {
                return false;
            }
            if (value == null || value.length <= 0) {
                return false;
            }
            return true;
        }
        
        /**
         * The copy keeps the same enclosing instance as this record, unlike copyFor, which binds
         * the copy to a given owner.
         */
        public Object clone() {
            try {
                DiscriminatorRecord clone = (DiscriminatorRecord)super.clone();
                if (value != null) {
                    clone.value = (String[]) value.clone();
                }
                return clone;
            } catch (Throwable any) {
                Logging.logWarning(any);
                throw new AssertionError();
            }
        }
        
        private DiscriminatorRecord copyFor(DiscriminatorValue aOwner) {
            DiscriminatorRecord copy = aOwner.new DiscriminatorRecord();
            copy.name = name;
            copy.value = (value != null) ? (String[]) value.clone() : null;
            copy.operation = operation;
            copy.valuesource = valuesource;
            return copy;
        }
        
        public boolean satisfied(String aValue) {
            
            // For these operations every value must match; for all others any single match suffices
            switch (operation) {
                case 1:
                case 3:
                case 5:
                case 7: {
                    if (value == null) {
                        return true;
                    }
                    
                    // The values may be names of monitor attributes whose current values are compared instead
                    String[] compareList = value;
                    if (valuesource == BY_MONITOR_ATTRIBUTE) {
                        compareList = getMonitorValues(value);
                    }

                    for (int zS = 0; zS < compareList.length; zS++) {
                        if (!CompareOperation.satisfied(operation, compareList[zS], aValue)) {
                            return false;
                        }
                    }
                    return true;
                }
                default: {
                    // For all other codes one passing value is enough, so a null or empty list
                    // returns false.
                    if (value == null) {
                        return false;
                    }
                    
                    String[] compareList = value;
                    if (valuesource == BY_MONITOR_ATTRIBUTE) {
                        compareList = getMonitorValues(value);
                    }
                    
                    for (int zS = 0; zS < compareList.length; zS++) {
                        if (CompareOperation.satisfied(operation, compareList[zS], aValue)) {
                            return true;
                        }
                    }
                    return false;
                }
            }
        }
        
        /**
         * Returns one entry per name in the same order; a name missing from the map becomes "",
         * and with no map set each name is used unchanged.
         */
        private String[] getMonitorValues(String[] aNameList) {
            String[] values = new String[aNameList.length];
            for (int zS = 0; zS < aNameList.length; zS++) {
                if (monitorAttributes != null) {
                    String value = monitorAttributes.getString(aNameList[zS]);
                    if (value == null) {
                        value = "";
                    }
                    values[zS] = value;
                } else {
                    values[zS] = aNameList[zS];
                }
            }
            return values;
        }
    }
}
