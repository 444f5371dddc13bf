import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.EventQueue;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the applet, hosted by the viewer stand-in, against the server stand-in, with events
 * sent through AWT as a user's would arrive. Each test enters the port first, which drops the
 * previous test's connection, since the server serves one connection after another.
 */
public class AccessVaxmailTest {

  @ClassRule
  public static TemporaryFolder mail=new TemporaryFolder();
  /**
   * The server's port as text, ready to be typed into the applet's port field.
   */
  static String port;
  static AccessVaxmail applet;
  static AppletViewer viewer;

  @BeforeClass
  public static void start() throws Exception {
    write("INBOX/1","From: SMITH\nSubject: Welcome\nHello\n");
    write("INBOX/2","From: JONES\nSubject: Lunch\nAt noon?\nBring the list.\n");
    write("Work/1","Subject: Report\nDue Friday\n");
    // Port 0 lets the system pick any free port, so the real one is read back from the listener.
    VaxmailServer server=new VaxmailServer(0,mail.getRoot());
    port=String.valueOf(server.listener.getLocalPort());
    Thread t=new Thread(server);
    // A daemon thread, so the server's endless accept loop doesn't keep the JVM alive after the
    // tests.
    t.setDaemon(true);
    t.start();
    applet=new AccessVaxmail();
    viewer=new AppletViewer(applet);
  }

  @AfterClass
  public static void stop() {
    viewer.dispose();
  }

  static void write(String name, String text) throws Exception {
    Path p=mail.getRoot().toPath().resolve(name);
    Files.createDirectories(p.getParent());
    Files.write(p,text.getBytes("ISO-8859-1"));
  }

// Type into the port field and hit return
  static void enter(String text) throws Exception {
    // invokeAndWait runs the edit on the event thread and returns only when it is done, so the
    // assertions that follow see its result.
    EventQueue.invokeAndWait(() -> {
      applet.portId.setText(text);
      applet.portId.dispatchEvent(new ActionEvent(applet.portId,ActionEvent.ACTION_PERFORMED,text));
    });
  }

// Click a row of a list
  static void select(List list, int row) throws Exception {
    EventQueue.invokeAndWait(() -> {
      list.select(row);
      // A programmatic select sends no ItemEvent in AWT, so the event a click would give is
      // dispatched by hand.
      list.dispatchEvent(new ItemEvent(list,ItemEvent.ITEM_STATE_CHANGED,Integer.valueOf(row),ItemEvent.SELECTED));
    });
  }

// Connect, open INBOX and read its second message
  static void readLunch() throws Exception {
    enter(port);
    select(applet.folders,0);
    // Row 1 is the second file in INBOX, the Lunch message.
    select(applet.subjects,1);
  }

  static void assertShows(String [] folders, String [] subjects, String text) {
    assertArrayEquals(folders,applet.folders.getItems());
    assertArrayEquals(subjects,applet.subjects.getItems());
    assertEquals(text,applet.messageBody.getText());
  }

  @Test
  public void portListsFolders() throws Exception {
    enter(port);
    assertArrayEquals(new String [] {"INBOX","Work"},applet.folders.getItems());
  }

// A server that sends a folder in two pieces, then closes before the zero length
  @Test
  public void portListsFolderSentInPiecesThenClosed() throws Exception {
    ServerSocket split=new ServerSocket(0);
    new Thread(() -> {
      try (Socket c=split.accept()) {
        // Waits for the applet's first command before answering.
        c.getInputStream().read(new byte[2]);
        // A length byte of 5, then only two of its five bytes; the other three follow after a
        // pause, and the socket then closes with no zero length, so the applet must join the
        // pieces and treat the close as the end.
        c.getOutputStream().write(new byte [] {5,'I','N'});
        Thread.sleep(300);
        c.getOutputStream().write(new byte [] {'B','O','X'});
      } catch (Exception e) {
      }
    }).start();
    enter(String.valueOf(split.getLocalPort()));
    // Only the listener closes here; the accepted connection stays with the thread above.
    split.close();
    assertArrayEquals(new String [] {"INBOX"},applet.folders.getItems());
  }

  @Test
  public void folderListsSubjects() throws Exception {
    enter(port);
    select(applet.folders,0);
    assertArrayEquals(new String [] {"Welcome","Lunch"},applet.subjects.getItems());
  }

  @Test
  public void subjectShowsMessage() throws Exception {
    readLunch();
    assertEquals("From: JONES\nSubject: Lunch\nAt noon?\nBring the list.\n",applet.messageBody.getText());
  }

  @Test
  public void failedPortLeavesAllEmpty() throws Exception {
    readLunch();
    // Not a number, so no connection can be made.
    enter("mail");
    assertShows(new String [0],new String [0],"");
    readLunch();
    // A port bound and then freed at once, so a connection to it is normally refused.
    ServerSocket closed=new ServerSocket(0);
    closed.close();
    enter(String.valueOf(closed.getLocalPort()));
    assertShows(new String [0],new String [0],"");
  }

  @Test
  public void portAgainClearsBeforeNewFolders() throws Exception {
    readLunch();
    enter(port);
    // Subjects and message text from the earlier reading are gone, and only the folders are listed
    // again.
    assertShows(new String [] {"INBOX","Work"},new String [0],"");
  }
}
