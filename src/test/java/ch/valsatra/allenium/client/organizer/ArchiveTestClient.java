package ch.valsatra.allenium.client.organizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import talnora.protocol.node.AcpNodeChildrenQueryReq;
import talnora.protocol.node.AcpNodeInsertReq;
import talnora.protocol.node.AcpNodeLobInsertReq;
import talnora.protocol.node.AcpNodeQueryReq;
import talnora.protocol.node.AcpNodeRecord;
import talnora.protocol.system.AcpMessage;
import talnora.protocol.system.AcpResponseMessage;
import talnora.protocol.system.AcpUserLoginRecord;

import ch.valsatra.allenium.PaperRegistry;
import ch.valsatra.allenium.client.gui.ApplicationFrame;
import ch.valsatra.allenium.client.gui.BrushedmetalUtility;
import ch.valsatra.allenium.client.organizer.manager.ApplicationManager;
import ch.valsatra.allenium.client.organizer.module.adapter.handler.node.SelectedNodeHandler;
import ch.valsatra.allenium.client.organizer.module.archive.ModuleArchiveTree;
import ch.valsatra.allenium.client.runtime.ClientEnv;
import ch.valsatra.allenium.client.runtime.SettingsManager;
import ch.valsatra.allenium.client.runtime.UserManager;
import ch.valsatra.allenium.client.runtime.cache.LobCache;
import ch.valsatra.allenium.client.runtime.cache.NodeCache;
import ch.valsatra.allenium.server.PaperServerClock;
import ch.valsatra.allenium.server.service.ServiceUtility;
import ch.valsatra.net.client.AcpClientConnection;
import ch.valsatra.net.server.AcpConnectionPool;
import ch.valsatra.runtime.AppEnv;
import ch.valsatra.runtime.XMLResourceProperty;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.h2.tools.RunScript;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

/**
 * Test rule: a database made from the shipped SQL, logged on through AcpClientConnection, with the
 * client state the archive jobs read (as ApplicationManager sets it up, without the main window),
 * or with the whole organizer started ({@link #ArchiveTestClient(boolean)}).
 * Modal dialogs the jobs open are answered by {@link #answer(String...)}.
 */
public class ArchiveTestClient extends ExternalResource
 {
  /** id of the archive root folder in the shipped SQL */
  public static final long ARCHIVE_ROOT = 7L;

  public final TemporaryFolder folder = new TemporaryFolder();
  public AcpClientConnection connection;
  public SelectedNodeHandler nodeHandler;

  /**
   * answers for the dialogs: a button text, "file:<path>" for a file chooser, "select:<name>" for
   * a dialog tree, "text:<text>" for the first text field
   */
  private final ConcurrentLinkedQueue<String> answers = new ConcurrentLinkedQueue<String>();
  private volatile boolean running;
  /** true: the whole organizer is started as ValsaTraOffice.main starts it */
  private final boolean organizer;
  private String userDir;

  /** the client state alone, without the main window */
  public ArchiveTestClient()
   {
    this(false);
   }

  /**
   * @param aOrganizer true starts the main window through ApplicationManager.start(), as
   *        ValsaTraOffice.main does, on the database found through the file "database"
   */
  public ArchiveTestClient(boolean aOrganizer)
   {
    organizer = aOrganizer;
   }

  @Override
  protected void before() throws Throwable
   {
    folder.create();
    String db = new File(folder.getRoot(), "valsatra").getAbsolutePath();
    try (Connection c = DriverManager.getConnection("jdbc:h2:" + db, "sa", "");
         InputStreamReader script = new InputStreamReader(getClass().getResourceAsStream("/database/create.sql"), StandardCharsets.UTF_8))
     {
      RunScript.execute(c, script);
     }
    if (organizer)
      startOrganizer(db);
    else
      startClient(db);
    startAnswering();
   }

  private void startOrganizer(String aDb) throws Throwable
   {
    userDir = System.getProperty("user.dir");
    System.setProperty("user.dir", folder.getRoot().getPath());
    Files.write(new File(folder.getRoot(), "database").toPath(), aDb.getBytes(StandardCharsets.UTF_8));
    PaperRegistry.createRegistry();
    BrushedmetalUtility.initializeUIManager();
    AppEnv.setLocalizedMessageFile("resources/PaperLocalizedStrings");
    AppEnv.createBatchJobHandler(10);
    ClientEnv.setApplicationFrame(new ApplicationFrame());
    edt(new Job()
     {
      public void run() throws Throwable
       {
        ClientEnv.getClientFrame().show();
        ApplicationManager.start();
       }
     });
    connection = ClientEnv.getClientConnection();
    nodeHandler = (SelectedNodeHandler)AppEnv.getStateRepository().get("NodeHandler");
    // the tree selects the archive root once it has loaded and restored its path
    for (int i = 0; i < 100 && (nodeHandler.getRecord() == null || nodeHandler.getRecord().getId() != ARCHIVE_ROOT); i++)
      Thread.sleep(50);
   }

  /** waits until the organizer's tree has loaded the node aId, and returns its tree node */
  public DefaultMutableTreeNode awaitTreeNode(final long aId) throws Throwable
   {
    final ModuleArchiveTree model = (ModuleArchiveTree)AppEnv.getStateRepository().get("ModuleTree");
    final ArrayList<DefaultMutableTreeNode> found = new ArrayList<DefaultMutableTreeNode>();
    for (int i = 0; i < 100 && found.isEmpty(); i++)
     {
      Thread.sleep(50);
      edt(new Job()
       {
        public void run()
         {
          if (model.getNodeMap().getChildrenTreeNodes(aId) != null)
            found.addAll(model.getNodeMap().getChildrenTreeNodes(aId));
         }
       });
     }
    assertEquals(1, found.size());
    return found.get(0);
   }

  private void startClient(String db) throws Throwable
   {
    AppEnv.setLocalizedMessageFile("resources/PaperLocalizedStrings");
    AppEnv.setClock(new PaperServerClock());
    AppEnv.createBatchJobHandler(2);
    BrushedmetalUtility.initializeUIManager();
    ClientEnv.setApplicationFrame(new ApplicationFrame());
    ServiceUtility.setConnectionPool(new AcpConnectionPool(ServiceUtility.createDatastore(), 4, "", db, "sa", null, 300000));
    connection = new AcpClientConnection();
    ClientEnv.setClientConnection(connection);
    AcpResponseMessage response = connection.connect();
    assertTrue(response.isSuccess());
    AcpUserLoginRecord login = (AcpUserLoginRecord)response.getObject();
    XMLResourceProperty property = new XMLResourceProperty();
    property.setPropertyData(login.getPersonRecord().getData());
    AppEnv.setPropertyFile(property);
    UserManager.createStateObject(login.getPersonRecord());
    SettingsManager.createStateObject(login.getSettings());
    nodeHandler = new SelectedNodeHandler();
    AppEnv.getStateRepository().set("NodeHandler", nodeHandler, null);
   }

  private void startAnswering()
   {
    running = true;
    Thread answerer = new Thread(new Runnable()
     {
      public void run()
       {
        while (running)
         {
          try
           {
            Thread.sleep(200);
            SwingUtilities.invokeAndWait(new Runnable() { public void run() { answerDialogs(); } });
           }
          catch (Throwable ex)
           {
            ex.printStackTrace();
           }
         }
       }
     }, "ArchiveTestClient answers");
    answerer.setDaemon(true);
    answerer.start();
   }

  @Override
  protected void after()
   {
    running = false;
    for (Window w : Window.getWindows())
      w.dispose();
    if (organizer)
     {
      if (ApplicationManager.getCurrent() != null)
        ApplicationManager.getCurrent().stop();
      // stop() cleared the info bus but left the caches on: they are configured again, so that
      // they hear of node changes in the tests that follow
      NodeCache.setConfiguration(-1);
      LobCache.setMemoryCacheConfiguration(-1, -1);
      System.setProperty("user.dir", userDir);
     }
    else
      AppEnv.finalizeBatchJobHandler();
    AppEnv.clearStateRepository();
    AppEnv.setPropertyFile(null);
    ClientEnv.setClientConnection(null);
    connection._deallocate();
    ServiceUtility.setConnectionPool(null);
    AppEnv.setClock(null);
    folder.delete();
   }

  /** queues answers for the dialogs the job opens, in order */
  public void answer(String... aAnswers)
   {
    for (String a : aAnswers)
      answers.add(a);
   }

  /** waits until every queued answer was given and the event thread has finished the last click */
  public void awaitAnswers() throws Throwable
   {
    for (int i = 0; i < 150 && !answers.isEmpty(); i++)
      Thread.sleep(100);
    assertTrue("dialogs not answered: " + answers, answers.isEmpty());
    edt(new Job() { public void run() { } });
   }

  private void answerDialogs()
   {
    String next = answers.peek();
    if (next == null)
      return;
    for (Window w : Window.getWindows())
     {
      if (!(w instanceof Dialog) || !w.isShowing())
        continue;
      if (next.startsWith("file:"))
       {
        JFileChooser chooser = find(w, JFileChooser.class);
        if (chooser != null)
         {
          answers.poll();
          chooser.setSelectedFile(new File(next.substring(5)));
          chooser.approveSelection();
          return;
         }
       }
      else if (next.startsWith("text:"))
       {
        javax.swing.text.JTextComponent text = find(w, javax.swing.text.JTextComponent.class);
        if (text != null && text.isShowing())
         {
          answers.poll();
          text.setText(next.substring(5));
          return;
         }
       }
      else if (next.startsWith("select:"))
       {
        JTree tree = find(w, JTree.class);
        DefaultMutableTreeNode node = tree == null ? null : findNode((DefaultMutableTreeNode)tree.getModel().getRoot(), next.substring(7));
        if (node != null)
         {
          answers.poll();
          tree.setSelectionPath(new TreePath(node.getPath()));
          return;
         }
       }
      else
       {
        ArrayList<AbstractButton> buttons = new ArrayList<AbstractButton>();
        collect(w, AbstractButton.class, buttons);
        for (AbstractButton b : buttons)
          if (next.equals(b.getText()) && b.isShowing() && b.isEnabled())
           {
            answers.poll();
            b.doClick();
            return;
           }
       }
     }
   }

  private static DefaultMutableTreeNode findNode(DefaultMutableTreeNode aNode, String aIdentifier)
   {
    Object o = aNode.getUserObject();
    if (o instanceof AcpNodeRecord && aIdentifier.equals(((AcpNodeRecord)o).getIdentifier()))
      return aNode;
    for (int i = 0; i < aNode.getChildCount(); i++)
     {
      DefaultMutableTreeNode found = findNode((DefaultMutableTreeNode)aNode.getChildAt(i), aIdentifier);
      if (found != null)
        return found;
     }
    return null;
   }

  private static <T> T find(Component aComponent, Class<T> aClass)
   {
    ArrayList<T> list = new ArrayList<T>();
    collect(aComponent, aClass, list);
    return list.isEmpty() ? null : list.get(0);
   }

  /** gathers the components of aClass inside aComponent */
  public static <T> void collect(Component aComponent, Class<T> aClass, List<T> aList)
   {
    if (aClass.isInstance(aComponent))
      aList.add(aClass.cast(aComponent));
    if (aComponent instanceof Container)
      for (Component c : ((Container)aComponent).getComponents())
        collect(c, aClass, aList);
   }

  /** runs a job on the event thread, as a click does, and rethrows what it throws */
  public void edt(final Job aJob) throws Throwable
   {
    final Throwable[] failure = new Throwable[1];
    SwingUtilities.invokeAndWait(new Runnable()
     {
      public void run()
       {
        try
         {
          aJob.run();
         }
        catch (Throwable ex)
         {
          failure[0] = ex;
         }
       }
     });
    if (failure[0] != null)
      throw failure[0];
   }

  public interface Job
   {
    void run() throws Throwable;
   }

  /** sends a message and asserts that the service answered with success */
  public AcpResponseMessage sendOk(AcpMessage aMessage)
   {
    AcpResponseMessage response = connection.send(aMessage);
    assertTrue(String.valueOf(response.getCause()), response.isSuccess());
    return response;
   }

  /** inserts aRecord under aParent as the New and Import jobs send it, and returns it as stored */
  public AcpNodeRecord insert(AcpNodeRecord aParent, AcpNodeRecord aRecord)
   {
    AcpNodeInsertReq insert = new AcpNodeInsertReq();
    insert.setNodeRecord(aRecord);
    insert.setParentRecord(aParent);
    return query(((Long)sendOk(insert).getObject()).longValue());
   }

  /** inserts a node of aType named aIdentifier under aParent */
  public AcpNodeRecord insert(AcpNodeRecord aParent, int aType, String aIdentifier)
   {
    AcpNodeRecord record = new AcpNodeRecord(aType);
    record.setIdentifier(aIdentifier);
    return insert(aParent, record);
   }

  /** inserts a black PNG image of the size given under the archive root and returns its id */
  public long insertImage(String aIdentifier, int aWidth, int aHeight) throws IOException
   {
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(new BufferedImage(aWidth, aHeight, BufferedImage.TYPE_INT_RGB), "png", png);
    AcpNodeRecord image = new AcpNodeRecord(6);
    image.setIdentifier(aIdentifier);
    image.getAttributes().set("extension", "png");
    image.getAttributes().set("width", aWidth);
    image.getAttributes().set("height", aHeight);
    AcpNodeLobInsertReq insert = new AcpNodeLobInsertReq();
    insert.setNodeRecord(image);
    insert.setLobData(png.toByteArray());
    insert.setParentRecord(query(ARCHIVE_ROOT));
    return ((Long)sendOk(insert).getObject()).longValue();
   }

  public AcpNodeRecord query(long aId)
   {
    Object o = sendOk(new AcpNodeQueryReq(aId)).getObject();
    return (AcpNodeRecord)(o instanceof List ? ((List<?>)o).get(0) : o);
   }

  @SuppressWarnings("unchecked")
  public ArrayList<AcpNodeRecord> children(long aId)
   {
    return (ArrayList<AcpNodeRecord>)sendOk(new AcpNodeChildrenQueryReq(aId)).getObject();
   }

  /** waits for the children of aId to reach aCount (jobs run on the batch threads) */
  public ArrayList<AcpNodeRecord> awaitChildren(long aId, int aCount) throws InterruptedException
   {
    ArrayList<AcpNodeRecord> list = children(aId);
    for (int i = 0; i < 100 && list.size() != aCount; i++)
     {
      Thread.sleep(50);
      list = children(aId);
     }
    return list;
   }

  /** selects a tree node holding aRecord, as the module tree does on a click */
  public DefaultMutableTreeNode select(AcpNodeRecord aRecord, DefaultMutableTreeNode aParent)
   {
    DefaultMutableTreeNode node = new DefaultMutableTreeNode(aRecord);
    if (aParent != null)
      aParent.add(node);
    nodeHandler.setNode(node);
    return node;
   }
 } // class ArchiveTestClient
