/*
 * Holds the node record of the logged-in user, publishes itself in the state repository as
 * "UserManager", and resolves person ids to display names. While registered, it listens on the
 * info bus for node update requests. When an update's record has the same id as the held user, it
 * rebuilds the held record from it and fires a "UserManager" state repository event so other code
 * can react. _deallocate, called at most once and also from finalize, removes the listener so that
 * later events are ignored.
 */
package ch.valsatra.allenium.client.runtime;

import talnora.protocol.node.AcpNodeRecord;
import talnora.protocol.node.AcpNodeUpdateReq;

import ch.valsatra.allenium.client.runtime.cache.NodeCache;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.infobus.InfoBusEvent;
import ch.valsatra.runtime.infobus.InfoBusListener;
import ch.valsatra.util.Deallocate;
import ch.valsatra.util.Logging;

public final class UserManager implements Deallocate {
    /**
     * Set once by _deallocate; the listener checks it so that no update is applied after teardown.
     */
    private transient boolean deallocated;
    private AcpNodeRecord user;

    /*************************************************************************************************************************
     ** Static class methods
     *************************************************************************************************************************/

    public static void createStateObject(AcpNodeRecord aRecord) {
        UserManager um = new UserManager(aRecord);
        AppEnv.getStateRepository().set("UserManager",um,null);
    }

    /*************************************************************************************************************************
     ** Constructor
     *************************************************************************************************************************/

    private UserManager(AcpNodeRecord aPersonRecord) {
        user = aPersonRecord;
        // userlistener is a field initializer, so it is already set when the constructor body
        // registers it.
        AppEnv.infoBus.addInfoBusListener(AcpNodeUpdateReq.class,userlistener);
    }

    public void _deallocate() {
        if (!deallocated) {
            deallocated = true;
            try {
                // Removal errors are only logged; deallocated is already true, so the listener
                // stays inactive anyway.
                AppEnv.infoBus.removeInfoBusListener(AcpNodeUpdateReq.class,userlistener);
            }
            catch (Throwable ex) {
                Logging.logWarning(ex);
            }
        }
    }

    protected void finalize() throws Throwable {
        _deallocate();
        super.finalize();
    }

    /*************************************************************************************************************************
     ** Public instance methods
     *************************************************************************************************************************/

    public String getName() {
        // With no user record the name is "" and the id is 0.
        if (user!=null) return user.getIdentifier();
        return "";
    }

    public long getUserId() {
        if (user!=null) return user.getId();
        return 0;
    }

    public String getPersonName(long aId) {
        try {
            // The user's own id is checked first, so if the user has id 1 their own identifier
            // wins over the administrator name. A null user throws here and falls to the "unknown
            // user" text.
            if (aId==user.getId()) return user.getIdentifier();
            // Ids 0 and 1 are never looked up and always map to the localized administrator name.
            if (aId==0||aId==1) return AppEnv.getLocalizedString("DEFAULT_ADMINISTRATOR_NAME");
            AcpNodeRecord record = NodeCache.queryNodeRecord(aId);
            // An id that NodeCache does not know gives "", while any exception gives the localized
            // unknown-user text.
            return (record!=null)?record.getIdentifier():"";
        }
        catch (Throwable ex) {
            return AppEnv.getLocalizedString("DEFAULT_UNKNOWN_USER");
        }
    }

    /*************************************************************************************************************************
     ** Private internal stuff ...
     *************************************************************************************************************************/

    private InfoBusListener userlistener = new InfoBusListener() {
        public void processInfoBusEvent(InfoBusEvent evt) {
            if (deallocated==true) return;
            if (user!=null) {
                AcpNodeUpdateReq request = (AcpNodeUpdateReq)evt;
                AcpNodeRecord person = request.getRecord();
                // Only updates for the held user's id are applied; updates for other nodes are
                // ignored.
                if (person.getId()==user.getId()) {
                    try {
                        user = new AcpNodeRecord(person);
                    }
                    catch (Throwable ex) {
                        Logging.logWarning(ex);
                    }
                    // The event fires even if building the new record failed, in which case the
                    // old record stays in place.
                    AppEnv.getStateRepository().fireStateRepositoryEvent("UserManager",null);
                }
            }
        }
    };
}
