// Stand-in for the Vaxmail server, which can't be had here. It serves the mail under MAILDIR
// to AccessVaxmail on 127.0.0.1 PORT, one connection after another until it is killed: each
// subfolder is a mail folder, each file in it one message, in file-name order.
// Start it with: java stubs/VaxmailServer.java PORT MAILDIR
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;

public class VaxmailServer implements Runnable {

  ServerSocket listener;
  private File mailDir;

  public VaxmailServer(int port, File mailDir) throws IOException {
    this.mailDir=mailDir;
    listener=new ServerSocket(port,50,InetAddress.getByName("127.0.0.1"));
  }

// Serve one connection after another
  public void run() {
    while (true) {
      try {
        Socket s=listener.accept();
        serve(s);
        s.close();
      } catch (IOException e) {
        System.err.println("Caught IOException: "+e.getMessage());
      }
    }
  }

// Answer the commands of one connection until it closes
  private void serve(Socket s) throws IOException {
    InputStream is=s.getInputStream();
    byte [] buf=new byte[1024];
    File folder=null;
    while (true) {
      // What one read returns is one command
      int n=is.read(buf);
      if (n<=0)
        break;
      String command=new String(buf,0,n,"ISO-8859-1");
      System.err.println("Command: "+command);
      ByteArrayOutputStream reply=new ByteArrayOutputStream();
      if (command.equals("lf")) {
        File [] dirs=sorted(mailDir);
        for (int i=0; i<dirs.length; i++)
          if (dirs[i].isDirectory())
            item(reply,dirs[i].getName());
      } else if (command.startsWith("sf ")) {
        folder=new File(mailDir,command.substring(3));
        File [] messages=sorted(folder);
        for (int i=0; i<messages.length; i++)
          item(reply,subject(messages[i]));
      } else if (command.startsWith("sm ") && folder!=null) {
        File [] messages=sorted(folder);
        int number;
        try {
          number=Integer.parseInt(command.substring(3));
        } catch (NumberFormatException e) {
          number=0;
        }
        if (number>=1 && number<=messages.length) {
          String [] lines=lines(messages[number-1]);
          for (int i=0; i<lines.length; i++)
            item(reply,lines[i]);
        }
      }
      // A zero length ends the list
      reply.write(0);
      s.getOutputStream().write(reply.toByteArray());
      s.getOutputStream().flush();
    }
  }

// The files in a folder by name, none if it is no folder
  private static File [] sorted(File dir) {
    File [] files=dir.listFiles();
    if (files==null)
      return new File[0];
    Arrays.sort(files);
    return files;
  }

// The lines of a message, header lines included
  private static String [] lines(File message) throws IOException {
    BufferedReader in=new BufferedReader(new InputStreamReader(new FileInputStream(message),"ISO-8859-1"));
    ArrayList<String> lines=new ArrayList<String>();
    String line;
    while ((line=in.readLine())!=null)
      lines.add(line);
    in.close();
    return lines.toArray(new String[0]);
  }

// The text of the Subject: header line, empty if there is none
  private static String subject(File message) throws IOException {
    String [] lines=lines(message);
    for (int i=0; i<lines.length && lines[i].length()>0; i++)
      if (lines[i].startsWith("Subject:"))
        return lines[i].substring(8).trim();
    return "";
  }

// Add one item, a length byte and its bytes: an empty text goes as one space, since a zero
// length ends the list, and a text over 255 bytes as several items
  private static void item(ByteArrayOutputStream reply, String text) throws IOException {
    byte [] b=text.getBytes("ISO-8859-1");
    if (b.length==0)
      b=new byte[] {' '};
    for (int i=0; i<b.length; i+=255) {
      int len=Math.min(255,b.length-i);
      reply.write(len);
      reply.write(b,i,len);
    }
  }

  public static void main(String [] args) throws IOException {
    new VaxmailServer(Integer.parseInt(args[0]),new File(args[1])).run();
  }
}
