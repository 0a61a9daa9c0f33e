/*
 * Node record that adds a free-text data string and an attribute map to the shared info record,
 * and both take part in equality and hashing. The copy constructor gives the new record its own
 * attribute map.
 */
package talnora.protocol.node;

import talnora.protocol.acp.AcpDataInterfaceMap;
import talnora.protocol.system.AcpInfoRecord;

import ch.valsatra.util.HashCodeUtility;
import ch.valsatra.util.SystemUtility;

public class AcpNodeRecord extends AcpInfoRecord {
    private static final long serialVersionUID = 8516234828791183798L;

    public AcpNodeRecord() {
        super();
    }

    public AcpNodeRecord(int aType) {
        super(aType);
    }

    /**
     * Sets type to SYSTEM after the base constructor runs, so records built this way carry that
     * type whatever protection is passed.
     */
    public AcpNodeRecord(String aIdentifier, String aComment, int aProtection) {
        super(aIdentifier, aComment, aProtection);
        this.type = AcpInfoRecord.SYSTEM;
    }

    /**
     * Requires the exact same runtime class, then compares attributes and data before the
     * inherited fields. attributes is never null here because the initializer, the copy
     * constructor and setAttributes each supply a map.
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if ((obj == null) || (obj.getClass() != this.getClass())) {
            return false;
        }
        AcpNodeRecord r = (AcpNodeRecord) obj;
        if (!this.attributes.equals(r.attributes)) {
            return false;
        }
        if (!SystemUtility.equalObject(this.data, r.data)) {
            return false;
        }
        if (!(super.equals(obj))) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        int hash = super.hashCode();
        hash = HashCodeUtility.hash(hash, this.getClass().getName());
        hash = HashCodeUtility.hash(hash, this.attributes);
        hash = HashCodeUtility.hash(hash, this.data);
        return hash;
    }

    /**
     * data is shared as the same String, while attributes gets a new map built from the source's
     * map.
     */
    public AcpNodeRecord(AcpNodeRecord aRecord) {
        super(aRecord);
        this.data = aRecord.data;
        this.attributes = new AcpDataInterfaceMap(aRecord.attributes);
    }

    public String getData() {
        return data;
    }

    public void setData(String aData) {
        data = aData;
    }

    /**
     * Null becomes a fresh empty map, so equals and hashCode need no null check on attributes.
     */
    public void setAttributes(AcpDataInterfaceMap aList) {
        attributes = ((aList != null) ? aList : new AcpDataInterfaceMap());
    }

    public AcpDataInterfaceMap getAttributes() {
        return attributes;
    }

    /**
     * Returns only the identifier, which can be null after the three-argument constructor.
     */
    public String toString() {
        return identifier;
    }

    private AcpDataInterfaceMap attributes = new AcpDataInterfaceMap();
    private String data = "";
}
