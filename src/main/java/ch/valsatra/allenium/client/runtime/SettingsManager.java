/*
 * Keeps the client's settings node records, keyed by name, and turns some of them into
 * ready-to-use values: default image ids, a preset colour palette, paper sign products and
 * formats, and stroke patterns. Values that are missing or fail to parse fall back to built-in
 * defaults instead of raising errors. The parsed default-image map and the paper sign list are
 * kept once built. The lazy parsing happens while holding the lock on settingsObject, so
 * concurrent first calls do not interleave. Changes to maintenance settings and thumbnail flushes
 * are applied locally and also queued as requests to the server.
 */
package ch.valsatra.allenium.client.runtime;

import talnora.protocol.node.AcpNodeRecord;
import talnora.protocol.system.AcpDatabaseMaintainRecord;
import talnora.protocol.system.AcpDatabaseMaintainReq;
import talnora.protocol.system.AcpImageThumbnailClearReq;

import ch.valsatra.allenium.PaperRegistry;
import ch.valsatra.allenium.client.runtime.cache.LobCache;
import ch.valsatra.allenium.client.util.SendJob;
import ch.valsatra.allenium.protocol.parser.SignProductFormatRecord;
import ch.valsatra.allenium.protocol.parser.XMLPaperSignParser;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.util.Logging;
import ch.valsatra.util.StringUtility;
import ch.valsatra.util.SystemUtility;
import ch.valsatra.xml.XmlFirstTagParser;
import ch.valsatra.xml.XmlTagPathParser;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

public class SettingsManager {
    /**
     * Records keyed by their first XML tag name, or by the "property.device" value when that first
     * tag is "property"; filled only by the constructor.
     */
    private HashMap<String,AcpNodeRecord> settingsList = new HashMap<String,AcpNodeRecord>();
    /**
     * Lock shared by all lazy getters and cache for the parsed "defaultimage" tag map.
     */
    private HashMap<String,Object> settingsObject = new HashMap<String,Object>();
    private ArrayList<Color> presetColorList;
    private float[][] strokePatterns;
    private SignProductFormatRecord[] paperSignList;

    /*************************************************************************************************************************
     ** Static class methods
     *************************************************************************************************************************/

    public static void createStateObject(ArrayList<AcpNodeRecord> aList) {
        // The instance is reachable only through the state repository under the key
        // "SettingsManager"; the constructor is private.
        SettingsManager sm = new SettingsManager(aList);
        AppEnv.getStateRepository().set("SettingsManager",sm,null);
    }

    public void updateDatabaseMaintainRecord(AcpDatabaseMaintainRecord aRecord) {
        PaperRegistry reg = (PaperRegistry)AppEnv.getStateRepository().get("PaperRegistry");
        // The local registry is updated first, so getDatabaseMaintainRecord reflects the change
        // before the server handles the queued request.
        reg.setDatabaseMaintan(aRecord);
        // The server makes its thumbnails from its own settings node, so the record goes there too.
        AppEnv.addBatchJob(new SendJob(new AcpDatabaseMaintainReq(aRecord),null));
    }

    public AcpDatabaseMaintainRecord getDatabaseMaintainRecord() {
        PaperRegistry reg = (PaperRegistry)AppEnv.getStateRepository().get("PaperRegistry");
        return reg.getDatabaseMaintainRecord();
    }

    public static void flushThumbnail() {
        // Clears the local LOB cache and queues a server-side thumbnail clear, so neither side
        // keeps stale thumbnails.
        LobCache.clear();
        AppEnv.addBatchJob(new SendJob(new AcpImageThumbnailClearReq(),null));
    }

    public AcpNodeRecord getSettingsRecord(String aName) {
        return settingsList.get(aName);
    }

    /*************************************************************************************************************************
     ** Constructor
     *************************************************************************************************************************/

    private SettingsManager(ArrayList<AcpNodeRecord> aList) {
        // A null list leaves the manager empty, so every getter returns its default.
        if (aList==null) return;
        Iterator<AcpNodeRecord> iter = aList.iterator();
        while (iter.hasNext()) {
            // The try covers a single record, so one unreadable record is logged and skipped while
            // the rest are still indexed.
            try {
                AcpNodeRecord record = iter.next();
                XmlFirstTagParser firsttagparser = new XmlFirstTagParser();
                firsttagparser.parse(record.getData());
                String name = firsttagparser.getName();
                if (name!=null&&name.length()>0&&name.equals("property")) {
                    XmlTagPathParser parser = new XmlTagPathParser();
                    HashMap<String,String> tags = parser.parse(record.getData(),"");
                    name = (String)tags.get("property.device");
                }
                // Records with no usable name are dropped; a later record with the same name
                // replaces the earlier one.
                if (name!=null) settingsList.put(name,record);
            }
            catch (Throwable ex) {
                Logging.logWarning(ex);
            }
        }
    }

    public long getDefaultImage(String aModule, String aNode) {
        HashMap<String,String> map = null;
        // The tag map is built once and reused; a missing record or a failed parse returns 0
        // without caching anything, so the next call tries again.
        synchronized (settingsObject) {
            map = (HashMap<String,String>)settingsObject.get("defaultimage");
            if (map==null) {
                AcpNodeRecord r = settingsList.get("defaultimage");
                if (r==null) return 0;
                try {
                    XmlTagPathParser parser = new XmlTagPathParser();
                    map = parser.parse(r.getData(),null);
                    if (map==null) return 0;
                    settingsObject.put("defaultimage",map);
                }
                catch (Throwable ex) {
                    Logging.logWarning(ex);
                    return 0;
                }
            }
        }
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("defaultimage.");
            sb.append(aModule);
            sb.append('.');
            sb.append(aNode);
            sb.append(".imageid");
            // Node-specific key first: for module "doc" and node "note" this looks up
            // "defaultimage.doc.note.imageid".
            String value = (String)map.get(sb.toString());
            if (value!=null) return Long.parseLong(value);
            // still here - check whether we find a module wide definition
            sb = new StringBuffer();
            sb.append("defaultimage.");
            sb.append(aModule);
            sb.append(".imageid");
            value = (String)map.get(sb.toString());
            if (value==null) return 0;
            return Long.parseLong(value);
        }
        catch (Throwable ex) {
            Logging.logWarning(ex);
            return 0;
        }
    }

    public ArrayList<Color> getPresetColorList() {
        synchronized (settingsObject) {
            if (presetColorList!=null) return presetColorList;
            AcpNodeRecord r = settingsList.get("palette");
            // Without a "palette" record the 13 standard AWT colours are returned.
            if (r==null) return createJavaColorList();
            try {
                XmlTagPathParser parser = new XmlTagPathParser();
                HashMap<String,String> map = parser.parse(r.getData(),"");
                Color[] array = new Color[map.size()];
                Iterator<String> iter = map.keySet().iterator();
                while (iter.hasNext()) {
                    String key = iter.next();
                    String value = map.get(key);
                    // Each key's text after its first 13 characters is a 1-based position, so a
                    // suffix "3" fills slot 2. The positions must run from 1 to the entry count; a
                    // suffix outside that range or one that is not a number throws, and the
                    // standard colours are returned instead.
                    int index = Integer.parseInt(key.substring(13))-1;
                    array[index] = StringUtility.stringToColor(value);
                }
                ArrayList<Color> list = new ArrayList<Color>();
                // A duplicate position, such as "01" and "1", leaves a slot empty, and that null
                // goes into the list.
                for (int i=0; i<array.length; i++) list.add(array[i]);
                return list;
            }
            catch (Throwable ex) {
                Logging.logWarning(ex);
                return createJavaColorList();
            }
        }
    }

    public SignProductFormatRecord[] getPaperSignFormatList() {
        synchronized (settingsObject) {
            // Only a list parsed from the "papersign" record is stored; the default list is
            // rebuilt on each call.
            if (paperSignList!=null) return paperSignList;
            AcpNodeRecord r = settingsList.get("papersign");
            if (r==null) return createDefaultPaperSignList();
            try {
                XMLPaperSignParser parser = new XMLPaperSignParser();
                parser.parse(r.getData());
                paperSignList = parser.getProductList();
                return paperSignList;
            }
            catch (Throwable ex) {
                Logging.logWarning(ex);
                return createDefaultPaperSignList();
            }
        }
    }

    public SignProductFormatRecord getPaperSignProductRecord(String aProductId) {
        SignProductFormatRecord product = null;
        synchronized (settingsObject) {
            // Same lazy load as getPaperSignFormatList, except that the default list is also
            // stored here, so later calls to either method return it.
            if (paperSignList==null) {
                AcpNodeRecord r = settingsList.get("papersign");
                if (r==null) paperSignList = createDefaultPaperSignList();
                else {
                    try {
                        XMLPaperSignParser parser = new XMLPaperSignParser();
                        parser.parse(r.getData());
                        paperSignList = parser.getProductList();
                    }
                    catch (Throwable ex) {
                        Logging.logWarning(ex);
                        paperSignList = createDefaultPaperSignList();
                    }
                }
            }
        }
        // The search runs outside the lock after paperSignList has been set; the loop does not
        // stop at a match, so with duplicate ids the last one wins, and null comes back when no id
        // matches.
        for (int i=0; i<paperSignList.length; i++) {
            if (SystemUtility.equalObject(aProductId,paperSignList[i].id)) {
                product = paperSignList[i];
            }
        }
        return product;
    }

    /**
     * aProdcutRecord must not be null. The first format whose id matches is returned; null entries
     * are skipped, and null comes back when nothing matches.
     */
    public SignProductFormatRecord.SignFormat getPaperSignFormatRecord(String aFormatId, SignProductFormatRecord aProdcutRecord) {
        SignProductFormatRecord.SignFormat[] formatList = aProdcutRecord.format;
        for (int j=0; j<formatList.length; j++) {
            SignProductFormatRecord.SignFormat f = formatList[j];
            if (f!=null && SystemUtility.equalObject(aFormatId, f.getId())) return f;
        }
        return null;
    }

    public float[][] getStrokePatterns() {
        synchronized (settingsObject) {
            if (strokePatterns!=null) return strokePatterns;
            AcpNodeRecord r = settingsList.get("stroke");
            if (r==null) return createDefaultStrokePattern();
            try {
                XmlTagPathParser parser = new XmlTagPathParser();
                HashMap<String,String> map = parser.parse(r.getData(),"");
                // The record gives a count plus entries "stroke.pattern0" up to "stroke.pattern"
                // followed by count-1, each a comma-separated list of integers; "20,10,2,10"
                // becomes {20,10,2,10}.
                int count = Integer.parseInt(map.get("stroke.count"));
                float[][] patterns = new float[count][];
                for (int i=0; i<count; i++) {
                    String stroke = map.get("stroke.pattern"+i);
                    StringTokenizer tokens = new StringTokenizer(stroke,",");
                    int k = tokens.countTokens();
                    patterns[i] = new float[k];
                    // A missing count or pattern, or a non-integer token, throws and the built-in
                    // patterns are returned instead.
                    for (int j=0; j<k; j++) patterns[i][j] = Integer.parseInt(tokens.nextToken());
                }
                return patterns;
            }
            catch (Throwable ex) {
                Logging.logWarning(ex);
                return createDefaultStrokePattern();
            }
        }
    }

    /*************************************************************************************************************************
     ** Private stuff ...
     *************************************************************************************************************************/

    private ArrayList<Color> createJavaColorList() {
        ArrayList<Color> list = new ArrayList<Color>();
        // Thirteen colours, used whenever no palette can be read.
        list.add(Color.white); list.add(Color.lightGray); list.add(Color.gray); list.add(Color.darkGray);
        list.add(Color.black); list.add(Color.red); list.add(Color.pink); list.add(Color.orange);
        list.add(Color.yellow); list.add(Color.green); list.add(Color.magenta); list.add(Color.cyan);
        list.add(Color.blue);
        return list;
    }

    private float[][] createDefaultStrokePattern() {
        // Four patterns in the same form that getStrokePatterns parses from the "stroke" record.
        float[][] patterns = new float[][] {
            {10,10}, {20,20}, {20,10}, {20,10,2,10}
        };
        return patterns;
    }

    private SignProductFormatRecord[] createDefaultPaperSignList() {
        // One product with id "default" holding one format with id "default", visible size 210 by
        // 297; names come from localized strings.
        SignProductFormatRecord[] list = new SignProductFormatRecord[1];
        list[0] = new SignProductFormatRecord();
        list[0].id = "default";
        list[0].name = AppEnv.getLocalizedString("DEFAULT_PAPER_SIGN_PRODCUT_NAME");
        list[0].format = new SignProductFormatRecord.SignFormat[1];
        list[0].format[0] = new SignProductFormatRecord.SignFormat();
        list[0].format[0].setId("default");
        list[0].format[0].setName(AppEnv.getLocalizedString("DEFAULT_PAPER_SIGN_FORMAT_NAME"));
        list[0].format[0].setVisibleWidth(210.0);
        list[0].format[0].setVisibleHeight(297.0);
        return list;
    }
}
