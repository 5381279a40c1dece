/*
 * A small SWT window for driving the server by hand. Connect opens a socket to localhost port 7777
 * and starts a daemon reader thread; two buttons send a hello or a fixed move message. Incoming
 * messages go into a log text box through display.asyncExec, because the reader thread is not the
 * UI thread. The connected flag is shared by the UI and reader threads, and a HELLO from the
 * server replaces the local clientID.
 */
package server;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import server.messages.MsgHello;
import server.messages.MsgMove;
import server.messages.ServerMessage;

public class TestClient {

	Text log;
	Socket serverSocket;
	ObjectInputStream in;
	ObjectOutputStream out;
	private volatile boolean connected;
	Display display;
	Shell shell;
	MsgReader reader;
	
	/**
	 * Only a starting value from a static counter; the first HELLO received from the server
	 * overwrites it.
	 */
	private volatile long clientID = numOfClients++;
	private static long numOfClients = 0;
	
	public static void main(String[] args){
		TestClient client = new TestClient();
		client.open();
	}	
	private void open() {		
		display = new Display();
		shell = new Shell(display);

		populateGUI(shell);

		shell.open();
		// Standard SWT loop: dispatch events, sleep when none are waiting, stop once the window is
		// closed.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}
		display.dispose();
	}

	private void populateGUI(Shell shell) {
		shell.setSize(400, 400);
		shell.setLayout(new FillLayout());
		shell.setText("GaldaRex Strategic Test Client");

		Composite composite = new Composite(shell, SWT.BORDER);
		composite.setLayout(new GridLayout(1, false));


		// The three buttons share this one GridData object.
		GridData gridData = new GridData();
		gridData.verticalAlignment = SWT.TOP;
		gridData.horizontalAlignment = SWT.CENTER;
		gridData.minimumWidth = 50;
		gridData.minimumHeight= 30;
		gridData.widthHint = 150;
		gridData.heightHint = 50;


		Button connectBtn = new Button(composite, SWT.PUSH);
		connectBtn.setText("connect");

		connectBtn.setLayoutData(gridData);
		connectBtn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				connect();				
			}
		});
		
		Button sndEmptyMsg = new Button(composite, SWT.PUSH);
		sndEmptyMsg.setText("Send Hello Msg");
		sndEmptyMsg.setLayoutData(gridData);
		sndEmptyMsg.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ServerMessage msg = new MsgHello(clientID);
				sendMsg(msg);
			}
		});
		
		Button sendMoveMsg = new Button(composite, SWT.PUSH);
		sendMoveMsg.setText("Send Move Msg");
		sendMoveMsg.setLayoutData(gridData);
		sendMoveMsg.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Point from = new Point(2, 2);
				Point to = new Point(2, 3);
				
				// A fixed move from (2,2) to (2,3), only to exercise relaying.
				ServerMessage msg = new MsgMove(from, to, clientID);
				sendMsg(msg);
			}
		});
		
		Group logGrp = new Group(composite, SWT.SHADOW_ETCHED_IN);
		logGrp.setLayout(new FillLayout());
		logGrp.setText("log:");
		gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.verticalAlignment = SWT.FILL;
		gridData.grabExcessVerticalSpace = true;
		logGrp.setLayoutData(gridData);

		log = new Text(logGrp, SWT.BORDER | SWT.MULTI);
		log.setText("Push some button\n");
		
	}
	private void connect() {
		try {
			// Connects on the UI thread, so the window blocks until the connection succeeds or
			// fails.
			serverSocket = new Socket("localhost", 7777);
			// Output is created before input, so the stream header goes out before this side waits
			// for the server's header; the server creates its input first, so neither end waits
			// forever.
			out = new ObjectOutputStream(serverSocket.getOutputStream());
			in = new ObjectInputStream(serverSocket.getInputStream());
			// Set before the reader starts, or its loop would exit at once.
			connected = true;						
			reader = new MsgReader();
			reader.start();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	public void sendMsg(final ServerMessage msg)
	{
		if (!connected) {
			logmsg("Not connected - push connect first");
			return;
		}
		// Every message is stamped with the current clientID, replacing any ID it already carries.
		msg.setClientID(clientID);
		try {
			out.writeObject(msg);
		} catch (SocketException e) {
			// Closing the socket also makes the reader's blocked read fail, and clearing connected
			// ends its loop.
			logmsg("Connection problems, closing the socket, disconnecting");
			try {
				serverSocket.close();
				connected = false;
			} catch (IOException e1) {
			}			
		} catch (IOException e) {			
			e.printStackTrace();
		}
	}
	private void logmsg(final String msg)
	{
		display.asyncExec(new Runnable(){
			public void run(){
				log.append(msg + "\n");
			}
		});
	}
	
	private class MsgReader extends Thread{
		public MsgReader() {
			setDaemon(true);
		}
		public void run(){
			// Runs until an I/O error clears connected; a ClassNotFoundException is only printed
			// and reading goes on.
			while (connected){
				try {
					ServerMessage msg = (ServerMessage) in.readObject();
					// A HELLO carries the ID the server assigned, which later messages then use.
					logmsg("Got message from server: " + msg.toString());
					if (msg.getType() == ServerMessage.Type.HELLO)
						clientID = msg.getClientID();
				} catch (IOException e) {
					logmsg("Connection problems, closing the socket, disconnecting");
					try {						
						serverSocket.close();
						connected = false;
					} catch (IOException e1) {
					}			
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
