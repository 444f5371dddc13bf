import java.applet.Applet;
import java.awt.Event;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.TextArea;
import java.awt.TextField;
import java.io.IOException;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * This class implements a mail reader,which
 * receives messages from a Vaxmail server
 * via TCP/IP
 */
public class AccessVaxmail extends Applet {

  TextArea messageBody;
  List folders;
  List subjects;
  TextField portId;

// Socket connection to Vaxmail server 
  private Socket s;
  private DataInputStream is;
  private OutputStream os;

// Initialise Applet
  public void init() {	
    folders=new List();
    subjects=new List();
    messageBody=new TextArea(5,40);
    messageBody.setEditable(false);
    // Port field starts at 2024; pressing return in it connects.
    portId=new TextField("2024");
    GridBagLayout layout=new GridBagLayout();
    setLayout(layout);
    GridBagConstraints c=new GridBagConstraints();
    // First row holds the label and port; second row splits 10/90 between folders and subjects;
    // the message body takes the last row and 80% of the spare height.
    c.fill=GridBagConstraints.BOTH;
    Label l=new Label("Enter the port ID of the mail server and hit enter");
    layout.setConstraints(l,c);
    add(l);
    c.gridwidth=GridBagConstraints.REMAINDER;
    layout.setConstraints(portId,c);
    add(portId);
    c.gridwidth=1;
    c.weighty=0.2;
    c.weightx=0.1;
    layout.setConstraints(folders,c);
    add(folders);
    c.weightx=0.9;
    c.gridwidth=GridBagConstraints.REMAINDER;
    layout.setConstraints(subjects,c);
    add(subjects);
    c.weighty=0.8;
    c.weightx=0.0;
    layout.setConstraints(messageBody,c);
    add(messageBody);
    validate();
  }

// Process selections on the list controls and return in the port field
  public boolean handleEvent(Event evt) {
    if (evt.target instanceof List) {
      List l=(List)evt.target;
      // For LIST_SELECT the event argument is the Integer index of the chosen row.
      if (evt.id==Event.LIST_SELECT) {
        if (l==folders)
          onFolderSelected(((Integer)evt.arg).intValue());
        else 
          onSubjectSelected(((Integer)evt.arg).intValue());
      }
    } else
      if (evt.id==Event.ACTION_EVENT) { // Hit return in port field
        if (s!=null) { 
          try {
            s.close();
          }  catch (IOException e) {
            System.err.println("Caught IOException: "+e.getMessage());
          }
        }
        // Cleared even if close failed, so a new connection is always attempted.
        s=null;
        System.err.println("Closed the socket");
        initialiseCommunications();
      }
    // Passing every event on keeps the default AWT handling.
    return super.handleEvent(evt);
  }

// Initialise the folder list
  private void initialiseFolders() {
    System.err.println("Initialising Folders");

    folders.clear();
    try {
      String command="lf"; // Command to use
      byte [] dname=new byte[command.length()];  
      // The deprecated getBytes keeps only the low 8 bits of each char, and the command goes out
      // with no length prefix or terminator.
      command.getBytes(0,command.length(),dname,0);
      os.write(dname,0,command.length()); // Send request
      os.flush();
      while (true) {
        System.err.println("Waiting for folder");
        // Each reply item is one length byte followed by that many bytes, so an item holds at most
        // 255 bytes, and a length of zero ends the list.
        int len=is.read(); // Read reply, a zero length ends the list
        if (len<=0)
          break;
        System.err.println("Got Folder len:");
        byte [] rname=new byte[len];
        is.readFully(rname,0,len);
        String result=new String(rname,0);
        System.err.println("Got Folder:"+result);
        folders.addItem(result);
      }
    } catch (IOException e) {
      System.err.println("Caught IOException: "+e.getMessage());
    }
    System.err.println("Initialised Folders");

  }

// When a folder is selected initialise the list of messages in it
  private void onFolderSelected(int index) {
    System.err.println("Initialising Subjects for "+folders.getSelectedItem());

    try {

      // The folder is sent by its name, not by its index.
      String command="sf "+folders.getSelectedItem(); // Command to use
      byte [] dname=new byte[command.length()];
      command.getBytes(0,command.length(),dname,0);
      os.write(dname,0,command.length()); // Send the message
      os.flush();
      int count=subjects.countItems()-1;
      // Removing row 0 once per item empties the list from the top.
      while(count >= 0) {  // Delete all the items from the list
        subjects.delItem(0);
        count--;
      }
      while (true) {
        System.err.println("Waiting for subject");
        int len=is.read(); // Read replies from server, a zero length ends them
        if (len<=0)
          break;
        byte [] rname=new byte[len];
        is.readFully(rname,0,len);
        String result=new String(rname,0);
        System.err.println("Got Subject:"+result);
        subjects.addItem(result);
      }
    } catch (IOException e) {
      System.err.println("Caught IOException: "+e.getMessage());
    }
    System.err.println("Initialised Subjects");

  }

// When a message is selected initialise the text box with its text  
  private void onSubjectSelected(int index) {
    System.err.println("Initialising Text for "+subjects.getSelectedItem());

    try {
      // List indices start at 0 but the server's message numbers start at 1, so the third subject
      // (index 2) sends "sm 3".
      String command="sm "+String.valueOf(index+1);// Command to use 
      byte [] dname=new byte[command.length()];
      command.getBytes(0,command.length(),dname,0);
      os.write(dname,0,command.length()); // Send the command
      os.flush();
      // Cleared before reading so the new message's lines replace the old text.
      messageBody.setText("");
      while (true) {
        System.err.println("Waiting for text");
        int len=is.read(); // Read replies, a zero length ends them
        if (len<=0)
          break;
        byte [] rname=new byte[len];
        is.readFully(rname,0,len);
        String result=new String(rname,0);
        System.err.println("Got text:"+result);
        messageBody.appendText(result);
        // Each reply item becomes one line of the message.
        messageBody.appendText("\n");
      }
    } catch (IOException e) {
      System.err.println("Caught IOException: "+e.getMessage());
    }
    System.err.println("Initialised text");

  }

// Initialise the socket connection when the port Id is changed
  private void initialiseCommunications() {
    System.err.println("Initialising Communications");
// First delete the selects
    int count;
    // Old folders, subjects and text are cleared first, so nothing from the previous server stays
    // on screen.
    count=subjects.countItems()-1;
    while(count >= 0) {  
      subjects.delItem(0);
      count--;
    }

    count=folders.countItems()-1;
    while (count >= 0) {
      folders.delItem(0);
      count--;
    }
    messageBody.setText("");

    try {
      Integer portNo=new Integer(portId.getText());
      // The host is always the one the applet was loaded from, since an applet may normally
      // connect only to its origin host.
      s=new Socket(getCodeBase().getHost(),portNo.intValue(),true);
      is=new DataInputStream(s.getInputStream());
      os=s.getOutputStream();
// Initialise the folders
      initialiseFolders();
    } catch (NumberFormatException e) {
      System.err.println("Caught NumberFormatException: "+e.getMessage());
    } catch (IOException e) {
      System.err.println("Caught IOException: "+e.getMessage());
    }
  }

// Close the socket when the applet is destroyed
  public void destroy() {
    finalize();
  }

  /**
   * Closes the socket if the applet is collected while still connected.
   */
  protected void finalize() {
    if (s!=null) { 
      try {
        s.close();
      }  catch (IOException e) {
        System.err.println("Caught IOException: "+e.getMessage());
      }
      s=null;
      System.err.println("Closed the socket");
    }

  }
}
