/*
 * Serializable base record shared by protocol objects. It holds the id, owner, protection level,
 * type, child and account flags, image id, identifier, comment, and modification id and time.
 * Records are copied through the copy constructor, createInfoRecord or updateInfoRecord, and
 * equals compares them field by field while hashCode mixes the same fields. modifyTime starts as a
 * factory date and its setter ignores null, which equals relies on when it calls
 * modifyTime.equals.
 */
package talnora.protocol.system;

import ch.valsatra.util.ValsaTraDateInterface;
import ch.valsatra.util.HashCodeUtility;
import ch.valsatra.util.SystemUtility;
import ch.valsatra.util.date.ValsaTraDateFactory;

import java.io.Serializable;

public class AcpInfoRecord implements Serializable {
    private static final long serialVersionUID = 8200313613050364433L;

    /**
     * Protection levels tested by isPublic, isPrivate and isSystem. protection is a plain int, and
     * any other value makes all three return false.
     */
    public static final int PUBLIC = 0;
    public static final int PRIVATE = 1;
    public static final int SYSTEM = 2;

    /**
     * Protected, so only subclasses and package code set the type directly; AcpNodeRecord uses
     * this constructor.
     */
    protected AcpInfoRecord(int aType) {
        this();

        type = aType;
    }

    public AcpInfoRecord() {
        // Nothing to do
    }

    /**
     * Unlike the setters, this constructor stores a null identifier or comment as given. That null
     * then reaches equals and hashCode, which hand it to SystemUtility and HashCodeUtility.
     */
    public AcpInfoRecord(String identifier, String comment, int protection) {
        // null values are allowed for identifier and comment

        this();

        this.identifier = identifier;
        this.comment = comment;
        this.protection = protection;
    }

    /**
     * Copies every field. modifyTime is taken through clone() instead of being shared by reference
     * like the other fields.
     */
    public AcpInfoRecord(AcpInfoRecord aRecord) {
        this();

        this.id = aRecord.id;
        this.protection = aRecord.protection;
        this.ownerId = aRecord.ownerId;
        this.hasChildren = aRecord.hasChildren;
        this.hasAccount = aRecord.hasAccount;
        this.type = aRecord.type;
        this.imageId = aRecord.imageId;
        this.identifier = aRecord.identifier;
        this.comment = aRecord.comment;
        this.modifyId = aRecord.modifyId;
        this.modifyTime = aRecord.modifyTime.clone();
    }

    /**
     * An exact runtime class match is required, so a base record never equals a subclass record
     * with the same fields. The numeric comparisons run before the string and date checks.
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if ((obj == null) || (obj.getClass() != this.getClass())) {
            return false;
        }
        AcpInfoRecord info = (AcpInfoRecord) obj;
        if (this.id != info.id) {
            return false;
        }
        if (this.ownerId != info.ownerId) {
            return false;
        }
        if (this.protection != info.protection) {
            return false;
        }
        if (this.hasChildren != info.hasChildren) {
            return false;
        }
        if (this.hasAccount != info.hasAccount) {
            return false;
        }
        if (this.type != info.type) {
            return false;
        }
        if (this.imageId != info.imageId) {
            return false;
        }
        if (!SystemUtility.equalObject(this.identifier, info.identifier)) {
            return false;
        }
        if (!SystemUtility.equalObject(this.comment, info.comment)) {
            return false;
        }
        if (this.modifyId != info.modifyId) {
            return false;
        }
        if (!this.modifyTime.equals(info.getModifyTime())) {
            return false;
        }

        return true;
    }

    public int hashCode() {
        int hash = 34;
        hash = HashCodeUtility.hash(hash, this.getClass().getName());
        hash = HashCodeUtility.hash(hash, this.id);
        hash = HashCodeUtility.hash(hash, this.protection);
        hash = HashCodeUtility.hash(hash, this.ownerId);
        hash = HashCodeUtility.hash(hash, this.hasChildren);
        hash = HashCodeUtility.hash(hash, this.hasAccount);
        hash = HashCodeUtility.hash(hash, this.type);
        hash = HashCodeUtility.hash(hash, this.imageId);
        hash = HashCodeUtility.hash(hash, this.identifier);
        hash = HashCodeUtility.hash(hash, this.comment);
        hash = HashCodeUtility.hash(hash, this.modifyId);
        hash = HashCodeUtility.hash(hash, this.modifyTime);
        return hash;
    }

    /**
     * Always builds a plain AcpInfoRecord, so calling it on a subclass drops that subclass's own
     * fields. The constructor already sets identifier, comment and protection, and the assignments
     * that follow write the same values again.
     */
    public AcpInfoRecord createInfoRecord() {
        AcpInfoRecord info = new AcpInfoRecord(this.identifier, this.comment,
                this.protection);
        info.id = this.id;
        info.ownerId = this.ownerId;
        info.protection = this.protection;
        info.hasChildren = this.hasChildren;
        info.hasAccount = this.hasAccount;
        info.type = this.type;
        info.identifier = this.identifier;
        info.comment = this.comment;
        info.imageId = this.imageId;
        info.modifyId = this.modifyId;
        info.modifyTime = this.modifyTime.clone();
        return info;
    }

    /**
     * Copies every field except id, so the target keeps its own identity while taking the other
     * record's content.
     */
    public void updateInfoRecord(AcpInfoRecord info) {
        this.identifier = info.identifier;
        this.comment = info.comment;
        this.protection = info.protection;
        this.ownerId = info.ownerId;
        this.hasChildren = info.hasChildren;
        this.hasAccount = info.hasAccount;
        this.type = info.type;
        this.imageId = info.imageId;
        this.modifyId = info.modifyId;
        this.modifyTime = info.modifyTime.clone();
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getComment() {
        return comment;
    }

    public long getModifyId() {
        return modifyId;
    }

    public ValsaTraDateInterface getModifyTime() {
        return modifyTime;
    }

    /**
	 * @return the protection
	 */
	public int getProtection() {
		return protection;
	}

	/**
	 * @return the ownerId
	 */
	public long getOwnerId() {
		return ownerId;
	}

    public boolean isSystem() {
        if (protection == SYSTEM) {
            return true;
        }
        return false;
    }

    public boolean isPublic() {
        if (protection == PUBLIC) {
            return true;
        }
        return false;
    }

    public boolean isPrivate() {
        if (protection == PRIVATE) {
            return true;
        }
        return false;
    }

    public boolean isHasChildren() {
        return hasChildren;
    }

    public boolean isHasAccount() {
        return hasAccount;
    }

    /**
	 * @param value the protection to set
	 */
	public void setProtection(int value) {
		this.protection = value;
	}

	/**
	 * @param id the ownerId to set
	 */
	public void setOwnerId(long id) {
		this.ownerId = id;
	}

	public void setHasChildren(boolean flag) {
        this.hasChildren = flag;
    }

    public void setHasAccount(boolean aFlag) {
        this.hasAccount = aFlag;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setType(int aType) {
        type = aType;
    }

    /**
     * Unlike the constructor, this setter stores a null identifier as the empty string.
     */
    public void setIdentifier(String identifier) {
        // null values are allowed
        this.identifier = (identifier != null) ? identifier : "";
    }

    /**
     * Follows the same null-to-empty rule as setIdentifier.
     */
    public void setComment(String comment) {
        // null values are allowed
        this.comment = (comment != null) ? comment : "";
    }

    public void setModifyId(long id) {
        this.modifyId = id;
    }

    /**
     * A null argument leaves the current date in place, which keeps modifyTime non-null.
     */
    public void setModifyTime(ValsaTraDateInterface t) {
        if (t != null) {
            this.modifyTime = t;
        }
    }

    public void setImageId(long aId) {
        imageId = aId;
    }

    public long getImageId() {
        return imageId;
    }

    // /////////////////////////////////////////////////////////////////////////
    // object data
    protected long id;
    protected int type;
    protected int protection;
    protected long ownerId;
    protected boolean hasChildren;
    protected boolean hasAccount;

    /**
     * Defaults are empty strings rather than null. Only the three-argument constructor can make
     * them null, and copies carry that null along.
     */
    protected String identifier = "";
    protected String comment = "";
    protected long modifyId;
    /**
     * Set from ValsaTraDateFactory.newDate() when each record is created, so modifyTime starts out
     * non-null.
     */
    protected ValsaTraDateInterface modifyTime = ValsaTraDateFactory.newDate();

    // /////////////////////////////////////////////////////////////////////////
    // additional object data
    private long imageId;
}
