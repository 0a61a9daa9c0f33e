/*
 * Builds an H2 database in a temporary folder from the create.sql resource, points the service
 * pool at it and runs the version check. It then logs on through a client connection and checks
 * the login record: three settings, the first two modules' types, and an archive help path that
 * names an existing file. The finally block releases the connection and clears the pool even when
 * an assert fails.
 */
package ch.valsatra.allenium.server.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import talnora.protocol.node.AcpNodeRecord;
import talnora.protocol.system.AcpResponseMessage;
import talnora.protocol.system.AcpUserLoginRecord;

import ch.valsatra.net.client.AcpClientConnection;
import ch.valsatra.net.server.AcpConnectionPool;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;

import org.h2.tools.RunScript;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The database made from the shipped SQL passes the version check and serves a logon. */
public class DatabaseScriptTest
 {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void shippedDatabaseServesLogon() throws Throwable
   {
    String db = new File(folder.getRoot(), "valsatra").getAbsolutePath();
    // The connection and script reader are closed when the script finishes, before the service
    // pool opens the same file.
    try (Connection c = DriverManager.getConnection("jdbc:h2:" + db, "sa", "");
         InputStreamReader script = new InputStreamReader(getClass().getResourceAsStream("/database/create.sql"), StandardCharsets.UTF_8))
     {
      RunScript.execute(c, script);
     }

    // The pool is set before the version check and the logon, which both go through it.
    ServiceUtility.setConnectionPool(new AcpConnectionPool(ServiceUtility.createDatastore(), 4, "", db, "sa", null, 300000));
    AcpClientConnection connection = new AcpClientConnection();
    try
     {
      // Called before connect, so a version mismatch fails the test before any logon.
      ServiceUtility.checkDatabaseVersion();

      AcpResponseMessage response = connection.connect();
      assertTrue(response.isSuccess());
      AcpUserLoginRecord login = (AcpUserLoginRecord)response.getObject();

      // The shipped script provides exactly three settings and lists the archive module before the
      // studio module.
      assertEquals(3, login.getSettings().size());
      ArrayList<AcpNodeRecord> modules = login.getModules();
      assertEquals("MODULE_ARCHIVE", modules.get(0).getAttributes().getString("type"));
      assertEquals("MODULE_STUDIO", modules.get(1).getAttributes().getString("type"));
      // AcpLogon prefixes the help page with the working directory, where the page ships.
      assertTrue(new File(modules.get(0).getAttributes().getString("help")).isFile());
     }
    finally
     {
      connection._deallocate();
      // The pool is shared service state, so it is cleared to keep later tests off this database.
      ServiceUtility.setConnectionPool(null);
     }
   }
 } // class DatabaseScriptTest
