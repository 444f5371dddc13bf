// Stand-in for the applet's host (a browser's Java plug-in or appletviewer), which no longer
// runs here. It does the host's part only: it hands the applet its stub, shows it in a
// window, starts it, and stops and destroys it when the window closes.
// Start it with: java -cp target/classes stubs/AppletViewer.java
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.net.URL;

public class AppletViewer extends Frame implements AppletStub {

  private URL base;

// Host the applet in a window, as the host did for a local page
  public AppletViewer(Applet applet) throws MalformedURLException {
    super(applet.getClass().getName());
    // Code and document base are the folder the applet's class was loaded from
    base=new URL(applet.getClass().getResource(applet.getClass().getName()+".class"),".");
    applet.setStub(this);
    // Closing the window stops the applet and ends the program; a listener, since the 1.0
    // WINDOW_DESTROY never reaches the frame once a child holds the focus
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        applet.stop();
        applet.destroy();
        System.exit(0);
      }
    });
    add("Center",applet);
    resize(500,400);
    applet.init();
    show();
    applet.start();
  }

  public boolean isActive() {
    return true;
  }

  public URL getDocumentBase() {
    return base;
  }

  public URL getCodeBase() {
    return base;
  }

  /**
   * Always null in this stub, where a real applet host returns the value given for that name in
   * the page's applet tag.
   */
  public String getParameter(String name) {
    return null;
  }

  /**
   * Null here, unlike a real host, which gives the applet a context.
   */
  public AppletContext getAppletContext() {
    return null;
  }

  public void appletResize(int width, int height) {
  }

  public static void main(String [] args) throws MalformedURLException {
    new AppletViewer(new AccessVaxmail());
  }
}
