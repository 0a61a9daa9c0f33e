package ch.valsatra.allenium.server.service;

import static org.junit.Assert.assertTrue;

import talnora.protocol.node.AcpNodeInsertReq;
import talnora.protocol.node.AcpNodeRecord;
import talnora.protocol.system.AcpMessage;
import talnora.protocol.system.AcpResponseMessage;

import ch.valsatra.net.client.AcpClientConnection;
import ch.valsatra.net.server.AcpConnectionPool;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.clock.ClockInterface;
import ch.valsatra.util.ValsaTraDateInterface;
import ch.valsatra.util.date.ValsaTraDateFactory;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;

import org.h2.tools.RunScript;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

/**
 * Test rule: a database made from the shipped SQL in a temporary folder, served to an
 * AcpClientConnection as the program does it (see ApplicationManager).
 */
public class ServiceTestDatabase extends ExternalResource
 {
  /** id of the archive root folder in the shipped SQL */
  public static final long ARCHIVE_ROOT = 7L;

  public final TemporaryFolder folder = new TemporaryFolder();
  public String db;
  public AcpClientConnection connection;

  @Override
  protected void before() throws Throwable
   {
    folder.create();
    db = new File(folder.getRoot(), "valsatra").getAbsolutePath();
    try (Connection c = DriverManager.getConnection("jdbc:h2:" + db, "sa", "");
         InputStreamReader script = new InputStreamReader(getClass().getResourceAsStream("/database/create.sql"), StandardCharsets.UTF_8))
     {
      RunScript.execute(c, script);
     }
    AppEnv.setClock(new ClockInterface()
     {
      private ValsaTraDateInterface time = ValsaTraDateFactory.newDate();
      public void setTime(ValsaTraDateInterface aTime) { time = aTime; }
      public ValsaTraDateInterface getTime() { return time; }
     });
    ServiceUtility.setConnectionPool(new AcpConnectionPool(ServiceUtility.createDatastore(), 4, "", db, "sa", null, 300000));
    ServiceUtility.checkDatabaseVersion();
    ServiceUtility.loadServerSettings();
    connection = new AcpClientConnection();
    assertTrue(connection.connect().isSuccess());
   }

  @Override
  protected void after()
   {
    connection._deallocate();
    ServiceUtility.setConnectionPool(null);
    AppEnv.setClock(null);
    folder.delete();
   }

  /** sends a message and asserts that the service answered with success */
  public AcpResponseMessage sendOk(AcpMessage aMessage)
   {
    AcpResponseMessage response = connection.send(aMessage);
    assertTrue(String.valueOf(response.getCause()), response.isSuccess());
    return response;
   }

  /** inserts a node as ArchiveActionNewHandler does and returns the record with its new id */
  public AcpNodeRecord insert(long aParentId, int aType, String aIdentifier)
   {
    AcpNodeRecord parent = new AcpNodeRecord();
    parent.setId(aParentId);
    AcpNodeRecord rec = new AcpNodeRecord(aType);
    rec.setIdentifier(aIdentifier);
    AcpNodeInsertReq req = new AcpNodeInsertReq();
    req.setNodeRecord(rec);
    req.setParentRecord(parent);
    rec.setId(((Long)sendOk(req).getObject()).longValue());
    return rec;
   }
 } // class ServiceTestDatabase
