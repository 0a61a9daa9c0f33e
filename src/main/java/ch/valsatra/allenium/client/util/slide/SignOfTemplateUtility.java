package ch.valsatra.allenium.client.util.slide;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class hosts a few methods which modify
 * the structure and content of a template sheet
 * to better support additions or removals of
 * template elements. 
 */
public class SignOfTemplateUtility {

    /**
     * A factory method to create a default value object to a column.
     * 
     * @param aReferenceColumn the column
     * @return the default value object to work with the given column.
     */
    public static Object createEmptyTemplateColumnValue(TemplateSheetColumn aReferenceColumn){

        // types other than 0 and 4 hold table values
        if ( aReferenceColumn.type != 0 && aReferenceColumn.type != 4){
            // copy the table columns of the first row
            if (aReferenceColumn.value.length > 0){
                // Each new row gets copies of the first row's columns, so it has the same
                // structure without sharing column objects.
                TemplateSheetColumn[] tcol = (TemplateSheetColumn[])aReferenceColumn.value[0];
                TemplateSheetColumn[] tval = new TemplateSheetColumn[tcol.length];
                for(int ti = 0; ti < tval.length; ti++){
                    tval[ti] = new TemplateSheetColumn(tcol[ti]);
                }
                return tval;
            }
            else{
                // With no rows to copy from, the reference column itself is copied as the only
                // sub-column.
                TemplateSheetColumn[] tval = new TemplateSheetColumn[1];
                tval[0] = new TemplateSheetColumn(aReferenceColumn);
                return tval;
            }
        }
        else{
            // Types 0 and 4 hold plain strings, so the default is an empty string.
            return new String();
        }
    }
    
    /**
     * Ensure that all columns have the same number of rows.
     * Fill empty rows if necessary with a default value.
     * 
     * @param aSheet the sheet
     */
    public static void ensureSameValueCount(TemplateSheetColumn[] aSheet){
        // The longest column sets the row count that every other column is padded to.
        int maxlength = 0;
        for(TemplateSheetColumn tsc : aSheet){
            maxlength = Math.max(tsc.value.length, maxlength);
        }

        // pad the shorter columns up to the maximum row count
        for(TemplateSheetColumn tsc : aSheet){
            if(tsc.value.length < maxlength){
                Object[] newval = new Object[maxlength];
                // Existing rows are kept in place, and only the tail past the old length is
                // filled.
                System.arraycopy(tsc.value, 0, newval, 0, tsc.value.length);
                // now fill the new records with default values
                for(int j = tsc.value.length; j < maxlength; j++){
                    if ( tsc.type != 0 && tsc.type != 4 && tsc.value.length == 0){
                        newval[j] = createEmptyTemplateColumnValue(tsc);
                    }
                    else if ( tsc.type != 0 && tsc.type != 4){
                        // give every new table row the columns of the first row
                        TemplateSheetColumn[] tcol = (TemplateSheetColumn[])tsc.value[0];
                        TemplateSheetColumn[] tval = new TemplateSheetColumn[tcol.length];
                        for(int ti = 0; ti < tval.length; ti++){
                            tval[ti] = new TemplateSheetColumn(tcol[ti]);
                        }
                        newval[j] = tval;                        
                    }
                    else{
                        newval[j] = "";
                    }
                }
                // finally overwrite with the new value
                tsc.value = newval;
            }
        }
        // check child columns recursively
        for(TemplateSheetColumn tsc : aSheet){
            // Only type 1 columns are descended into, and every row of them is padded on its own.
            if ( tsc.type == 1){
                for(int j = 0; j < tsc.value.length; j++){
                    ensureSameValueCount((TemplateSheetColumn[])tsc.value[j]);
                }
            }
        }
    }
    
    /**
     * Synchronizes the template sheet with the template components from the
     * shape model. The synchronized array is ordered along the source array
     * of components.
     * 
     * @param aSheet the sheet (e.g. from a slide)
     * @param aComponent the component (from the shape model)
     * 
     * @return synchronized and ordered columns
     */
    public static TemplateSheetColumn[] synchronizeTemplateSheet(TemplateSheetColumn[] aSheet, TemplateComponent[] aComponent){
        ArrayList<TemplateSheetColumn> syncSheet = new ArrayList<TemplateSheetColumn>();
        // If two sheet columns share an id, the later one is the one that gets matched.
        HashMap<String, TemplateSheetColumn> sheetMap = new HashMap<String, TemplateSheetColumn>();
        for(TemplateSheetColumn sh : aSheet){
            sheetMap.put(sh.id, sh);
        }
        TemplateSheetColumn s;
        // The result follows the component order, and sheet columns whose id matches no component
        // are dropped.
        for(TemplateComponent c : aComponent){
            s = sheetMap.get(c.id);
            if (s == null){
                // A component without a column gets a new one with a single default row.
                s = new TemplateSheetColumn();
                s.id = c.id;
                s.header = c.identifier;
                s.type = c.type;
                // child column?
                if (c.table != null){
                    TemplateSheetColumn[] columns1 = new TemplateSheetColumn[c.table.length];
                    for(int j = 0; j < c.table.length; j++){
                        TemplateComponent tf = c.table[j];
                        TemplateSheetColumn tsc = new TemplateSheetColumn();
                        tsc.id= tf.id;
                        tsc.header = tf.identifier;
                        tsc.type = tf.type;
                        tsc.value = new Object[1];
                        tsc.value[0] = "";
                        columns1[j] = tsc;
                    }
                    s.value = new Object[1];
                    s.value[0] = columns1;
                }
                else{
                    s.value = new Object[1];
                    s.value[0] = "";
                }
            }
            else{
                // A matched column keeps its values, while its header always follows the
                // component.
                s.header = c.identifier;
                if ( s.type != c.type){
                    s.type = c.type;
                    // create new sub-columns and default values
                    // this removes all previous values of the column
                    if ( s.type != 4 && s.type != 0){
                        // Changing to a table type resets the column to one row of empty
                        // sub-columns, discarding the old values.
                        TemplateSheetColumn[] columns1 = new TemplateSheetColumn[c.table.length];
                        for(int j = 0; j < c.table.length; j++){
                            TemplateComponent tf = c.table[j];
                            TemplateSheetColumn tsc = new TemplateSheetColumn();
                            tsc.id= tf.id;
                            tsc.header = tf.identifier;
                            tsc.type = tf.type;
                            tsc.value = new Object[1];
                            tsc.value[0] = "";
                            columns1[j] = tsc;
                        }
                        s.value = new Object[1];
                        s.value[0] = columns1;                    
                    }
                    else{
                        // Changing to type 0 or 4 keeps the row count but blanks every value.
                        for(int j = 0; j < s.value.length; j++){
                            s.value[j] = "";
                        }
                    }
                }
                if (c.table != null){
                    // every row of a table is a header array of columns that must be synchronized
                    for(int ir = 0; ir < s.value.length;ir++){
                        // Each table row is synchronized against the component's sub-components,
                        // so rows keep their own values.
                        s.value[ir] =  synchronizeTemplateSheet((TemplateSheetColumn[])s.value[ir], c.table);
                    }
                }
            }
            syncSheet.add(s);
        }
        TemplateSheetColumn[] sh = new TemplateSheetColumn[syncSheet.size()];
        return syncSheet.toArray(sh);        
    }

    
    /**
     * Sorts template sheet into a sequence of column types.
     * 
     * @return a sorted array of columns in the following sequence:
     *    columns of type 0 (alphabetically), columns of type 4 (alphabetically)
     *    and then all other columns in their original order
     */
    public static TemplateSheetColumn[] sortTemplateSheet(TemplateSheetColumn[] aSheet){
        // The result orders type 0 columns by header, then type 4 columns by header, then all
        // other types in input order.
        ArrayList<TemplateSheetColumn> sortedList = new ArrayList<TemplateSheetColumn>();
        for(int ic = 0; ic < aSheet.length; ic++){
            TemplateSheetColumn tsc = aSheet[ic];
            boolean done = false;
            if ( tsc.type == 0){
                // insert before the first column of another type or alphabetically
                for(int k = 0; k < sortedList.size(); k++){
                    TemplateSheetColumn itsc = sortedList.get(k);
                    if (itsc.type != 0){
                        sortedList.add(k, tsc);
                        done = true;
                        break;
                    }
                    // A new column goes before the first entry whose header is equal or greater,
                    // so equal headers come out in reverse input order.
                    int diff = itsc.header.compareTo(tsc.header);
                    if (diff >= 0){
                        done = true;
                        sortedList.add(k, tsc);
                        break;
                    }
                }
            }
            else if (tsc.type == 4 ){
                // insert after the type 0 columns, before other types or alphabetically
                for(int k = 0; k < sortedList.size(); k++){
                    TemplateSheetColumn itsc = sortedList.get(k);
                    // A type 4 column skips past the type 0 group and is placed among the type 4
                    // entries.
                    if (itsc.type == 0){
                        // we have to stay in the same group
                        continue;
                    }
                    else if( itsc.type != 4){
                        sortedList.add(k, tsc);
                        done = true;
                        break;                        
                    }
                    // both are of type 4, compare names
                    int diff = itsc.header.compareTo(tsc.header);
                    if (diff >= 0){
                        done = true;
                        sortedList.add(k, tsc);
                        break;
                    }
                }    
            }
            // all other types are appended
            else{
                done = true;
                // Other types are always appended, and each of their rows is sorted recursively.
                sortedList.add(sortedList.size(), tsc);
                // sort the child columns
                for(int ir = 0; ir < tsc.value.length;ir++){
                    tsc.value[ir] =  sortTemplateSheet((TemplateSheetColumn[])tsc.value[ir]);
                }
            }
            // A column that found no place is appended, e.g. a type 0 column into a list holding
            // only smaller type 0 headers.
            if (!done){
                sortedList.add(sortedList.size(), tsc);
            }
        }
        // The list has the same size as the input, so the sorted columns are written back into the
        // input array itself.
        return sortedList.toArray(aSheet);
    }

}
