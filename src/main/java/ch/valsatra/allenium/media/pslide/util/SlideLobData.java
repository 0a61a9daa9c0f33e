/*
 * Pairs a node record with its raw LOB bytes and a thumbnail flag, so both can be passed around as
 * one object.
 */
package ch.valsatra.allenium.media.pslide.util;

import talnora.protocol.node.AcpNodeRecord;

public class SlideLobData {
    
    private AcpNodeRecord record;
    private transient byte[] lob;
    private boolean thumbnail;
    
    public SlideLobData() {
    }
    
    /**
     * Deep copy: the record is rebuilt through AcpNodeRecord's copy constructor and the bytes are
     * copied into a new array, so aData's byte array must not be null.
     */
    public SlideLobData(SlideLobData aData) {
        record = new AcpNodeRecord(aData.record);
        lob = new byte[aData.lob.length];
        System.arraycopy(aData.lob, 0, lob, 0, lob.length);
        thumbnail = aData.thumbnail;
    }
    
    public void setNodeRecord(AcpNodeRecord aRecord) {
        record = aRecord;
    }
    
    /**
     * Keeps the caller's array itself without copying, so later changes to it are visible here.
     */
    public void setLobData(byte[] aLob) {
        lob = aLob;
    }
    
    public void setThumbnail(boolean aFlag) {
        thumbnail = aFlag;
    }
    
    public AcpNodeRecord getNodeRecord() {
        return record;
    }
    
    public byte[] getLobData() {
        return lob;
    }
    
    public boolean isThumbnail() {
        return thumbnail;
    }
    
    public String toString() {
        return "NodeLobRecord";
    }
}
