package server;

import java.io.IOException;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class Server {

    /** All possible states of a client
     *  
     */
    public static enum ClientState {
    	/** Client is not connected / offline */
        OFFLINE,
        /** The very initial communication between client and server. */
        CONNECTED, 
        /** Hello phase. Clients presents its version, credentials under normal conditions */
        HELLO,
        /** Hello2 phase. Clients presents its version, under force update conditions */
        HELLO2,
        /** Hello3 phase. Clients presents its credentials under false versions conditions */
        HELLO3,
        /** User is authentificated and active on game*/
        AUTH, 
        /** Start a new game phase*/
        NEW_GAME,
        /** The current state between two clients when they are actually playing. */
        INGAME
    }

    /** Next id handed to a newly connected client */
    static long tid = 100;

    /** Account Manager */
    private final AccountsManager AM = new AccountsManager();
    
    boolean running; 
    /**
     * Static and assigned in populateGUI. logmsg appends to it.
     */
    static Text log;

    private Map<Long, ServerClient> connectedClients;
    
    private String ip;
    
    Display display;
    Shell shell;
    Listener listener;


    public Server(){
        running=false;
        
        ip = "127.0.0.1";

        // Keyed by client id. setupGameStage1 looks the opponent up here.
        connectedClients = new HashMap<Long, ServerClient>();
    }

    public static void main(String args[]) {
        Server server1 = new Server();
        server1.open();
    }

    private void open() {
        //creating window
    	display = new Display();
        shell = new Shell(display);

        //adding widgets to window
        populateGUI(shell);

        //opens window
        shell.open();

        // Wait until shell is not killed 
        while (!shell.isDisposed()) {
            // readAndDispatch returns false when no event is pending, so sleep waits for the next
            // one instead of spinning.
            if (!display.readAndDispatch())
                display.sleep();
        }

        display.dispose();

        //TODO close all threads and sockets
    }

    // Create the main SWT GUI
    private void populateGUI(Shell shell) {
        //set up main window
        shell.setSize(400, 400);
        shell.setLayout(new FillLayout());
        shell.setText("GaldaRex Strategic Server");

        // Create main vertical composite
        Composite c = new Composite(shell, SWT.BORDER);
        // With one column, the buttons and the log group stack vertically.
        c.setLayout(new GridLayout(1, false));
        GridData gridData = new GridData();
        gridData.verticalAlignment = SWT.TOP;
        gridData.horizontalAlignment = SWT.CENTER;
        gridData.minimumWidth = 50;
        gridData.minimumHeight = 30;
        gridData.widthHint = 80;
        gridData.heightHint = 50;

        // Create start button
        Button startBtn = new Button(c, SWT.PUSH);
        startBtn.setText("Start");
        startBtn.setLayoutData(gridData);
        startBtn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                start();
            }
        });

        // Create stop button
        Button stopBtn = new Button(c, SWT.PUSH);
        stopBtn.setText("Stop");
        stopBtn.setLayoutData(gridData);
        stopBtn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                stop();
            }
        });

        // Create text group
        Group logGrp = new Group(c, SWT.SHADOW_ETCHED_IN);
        logGrp.setLayout(new FillLayout());
        logGrp.setText("Server log:");
        // A fresh GridData lets the log group fill and grab the remaining space, while the buttons
        // keep their top-centred sizing.
        gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;
        gridData.verticalAlignment = GridData.FILL;
        gridData.grabExcessVerticalSpace = true;
        logGrp.setLayoutData(gridData);

        // Create log text box
        log = new Text(logGrp, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
        log.setText("Welcome, oh mighty admin!\nI am ready to work - just push the 'start' button. :-)\n\n");
    }

    // Add message to log from main or other parallel threads using the new Runnable
    void logmsg(final String msg) {
        // SWT widgets may only be touched on the display thread. asyncExec queues the append
        // there, so Listener and client threads can log without blocking.
        display.asyncExec(new Runnable() {
            public void run() {
                log.append(msg + "\n");
            }
        });
    }

    private void start() {
        if (running) {
            logmsg("I'm already running - shut me down first (I am not schizophrenic, yet).\n");
            return;
        } else {
            logmsg("Going up ...");
        }

        // ADMIN login 
        //TODO should check a file with encrypted pass or DB to get admin's password
        //... now just hardcoded for beginning
        boolean isInfoOK = getAM().checkCombination("God", "haha");
        // The admin is looked up and activated only when the hardcoded pair is accepted. Otherwise
        // start carries on without it.
        if(isInfoOK){
            Account admin = getAM().retrieveAccount("God", "haha");

            if(admin==null){
                logmsg("DB failure for God. Infidel!\n");
            } else {
                getAM().activateAccount(admin);
                logmsg("God reporting for duty, sir!");
            }
        }

        // Start the listener thread
        listener = new Listener();
        listener.start();
        running=true;
    }

    private void stop() {
        if (!running) {
            logmsg("I am not realy running, you know...\nYou might want trying to press the 'start' button first.\n");
            return;
        }

        // Otherwise stop the server
        logmsg("Shutting down ...");
        running=false;

        //stop main listener
        listener.shutdown();

        //stop connected clients (a copy: a dropped client leaves the map)
        for (ServerClient client : new LinkedList<ServerClient>(connectedClients.values()))
            dropClient(client);

        logmsg("Finitto la comedia.\n");
    }

    /**
     * Synchronized on the Server, so drops from stop() and from client threads run one at a time.
     */
    public synchronized void dropClient(ServerClient me){
    	me.shutdown();
    }

    // Server Listener thread - stops when shutdown() closes the server socket
    private class Listener extends Thread {
        private boolean listenerRunning = true;
        ServerSocket serverSocket;
        Socket clientSocket;

        public Listener() {
            // A daemon thread does not keep the JVM alive once the window loop in open() ends.
            setDaemon(true);
        }
        
        /**
         * Closing the socket is what unblocks accept() in run(). Clearing the flag alone would
         * leave the thread waiting for one more client. The close arrives there as a
         * SocketException.
         */
        public void shutdown(){
        	listenerRunning = false;
        	try {
        		if (serverSocket != null) // none before run() opened it, nor after a failed bind
    				serverSocket.close();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
        }

        public void run() {
            try {
                // Fixed port. If it is already taken, BindException is caught below and logged.
                serverSocket = new ServerSocket(7777);
                logmsg("Ready - listening for clients.\n");
                while (listenerRunning) {
                    clientSocket = serverSocket.accept();
                    //creating new client thread
                    ServerClient c = new ServerClient(Server.this, clientSocket, tid++);
                    c.start();
                }
            } catch (BindException ex) {
                running = false;
                logmsg("Could not listen on port 7777: " + ex.getMessage() + "\n");
            } catch (SocketException ex) {
                // If server was closed normally - it will arrive as SocketException - just ignore it
            } catch (IOException e) {
                System.out.println("Problems with sockets");
                e.printStackTrace();
            }
        }
    }
    
    /** Fill list with all connected clients*/
    public List<Tuple<Long,String>> getConnectedClientsList(Long filterClientID){
    	List<Tuple<Long,String>> list = new LinkedList<Tuple<Long,String>>();
    	//TODO poor filter
    	for (ServerClient c: connectedClients.values()) {
    		if (c==null){
    			logmsg("WE HAVE NULL!!!");
    			break;
    		}
    		if (c.getId()!=filterClientID)
    			list.add(new Tuple<Long,String>(c.getAccount().getUID(), c.getAccount().getName()));
    	}
    	return list;
    }
    
    public void setupGameStage1(ServerClient client, Long opponentID) {
    	//get the "other" client
		ServerClient c1 = client;
		// This is null when no connected client has opponentID, and the calls on c2 below then
		// throw NullPointerException.
		ServerClient c2 = connectedClients.get(opponentID);
	
		AM.storeAccount(c1.getAccount());
		AM.deactivateAccount(c1.getAccount());
		AM.storeAccount(c2.getAccount());
		AM.deactivateAccount(c2.getAccount());
		
		AM.addGame(c1.getAccount(),
			   c2.getAccount());
		
		//setup objects in clients
		c1.setOpponent(c2);
		c2.setOpponent(c1);
	}

	public void setIP(String ip) {
		this.ip = ip;
	}

	public String getIP() {
		return ip;
	}

	public Map<Long, ServerClient> getConnectedClients() {
		return connectedClients;
	}

	public AccountsManager getAM() {
		return AM;
	}
}
