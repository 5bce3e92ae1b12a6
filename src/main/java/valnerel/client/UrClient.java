/*
 * Starts the program either as a human player reading moves from a file or as a computer player
 * connected over the network, chosen by the first argument. Logging is set up first, right after
 * the argument-count check. In "play" mode a File becomes the IO and a Parser reads from it, and a
 * UI chosen by the third argument takes over. Any other first argument is read as the host. Then
 * Net, Parser, Generator and AIUI are wired over one connection, the game is joined and the state
 * machine runs. Every bad argument or failed open ends in exit status 1.
 */
package valnerel.client;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.net.UnknownHostException;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Hauptklasse im Programm, die das Programm startet und je nach gewaehlten
 * Parametern einen Client oder einen menschlichen Spieler startet.
 */
public class UrClient {
    /**
     * Assigned only in initLog4j, so initLog4j must run before any log call; usage() is the one
     * path that may run earlier, and it does not log.
     */
    private static Logger log;
    private static boolean withAI = true;

    public static void main(String[] args) {
        // With no arguments usage() exits before args[0] is read.
        if (args.length < 1) usage();
        initLog4j();             
        
        // Only the exact word "play" selects the human player; every other first argument is
        // treated as the host name.
        if ( args[0].equals("play")) {
            //menschliche Spielerin
            if (args.length < 2) usage();
            String file = args[1];
            IO io = null;
      
	    try {
	        // On FileNotFoundException the error is logged and the process exits, so io is
	        // non-null when the Parser is built.
	        io = new File(file);
	    }
            catch (FileNotFoundException e) {
                log.error("File not found: " + file);
                System.exit(1);
            }
	    Parser parser = new Parser(io);
	    UI ui = null;

	    //UI waehlen
	    if (args.length >= 3) {
                String uiMode = args[2]; 
                // A third argument other than debug, term or gui ends in usage(); without a third
                // argument SwingUI is used.
                if (uiMode.equals("debug")) 
                    ui = new DefaultUI(parser);
                else if (uiMode.equals("term")) 
                    ui = new TerminalUI(parser);
                else if (uiMode.equals("gui")) 
                    ui = new SwingUI(parser);
                else
                    usage(); //unbekannte UI gewaehlt
            } 
	    else
		ui = new SwingUI(parser);

            //StateMachine abarbeiten
	    ui.start();
        } 
	else {
        //Computerspielerin wird uebergeben
	    if (args.length < 5) usage();
	    String host     = args[0];
	    // A non-numeric port makes Integer.parseInt throw NumberFormatException, which nothing
	    // here catches.
	    int port        = Integer.parseInt(args[1]);
	    String player   = args[2];
	    String game     = args[3];
	    String password = args[4];
	    
	    //KI-Strategie waehlen
	    boolean useAI	= true;
	    // Stays 0 without a sixth argument; only the exact strings "0", "1" and "2" are accepted,
	    // so "01" ends in usage().
	    int modus = 0;
	    if (args.length >= 6) {
		if (args[5].equals("0") ) {
		    modus = 0;
		}
		else if (args[5].equals("1") ) {
		    modus = 1;    
		}
		else if (args[5].equals("2") ) {
		    modus = 2;    
		}
		else
                    usage();
	    }
      
	    IO io  = null;
	    try {
	        io = new Net(host, port);
	    }
	    catch (UnknownHostException e) {
                log.error("Rechner " + host + " nicht gefunden.");
                System.exit(1);
	    }
	    catch (IOException e) {
                log.error("Vebindung abgelehnt.");
                System.exit(1);
	    }
	    Parser parser = new Parser(io);
	    // Parser and Generator share the same Net object, so reading and writing go over one
	    // connection.
	    Generator generator = new Generator(io);
	    
        //StateMachine zum Spiel verbinden
	    UI ui = new AIUI(parser, generator, modus);
	    // Sends game, password and player after the AIUI has been built and before ui.start() runs
	    // the state machine.
	    generator.connectToGame(game, password, player);
	    
        //StateMachine abarbeiten
	    ui.start();
        }
    }
    
    private static void usage() {
        System.out.println("usage:");
	System.out.println("  client: java -jar urClient.jar <ip> <port> <player> <game> <password> [ai_strategie: Integer (0..1)]");
	System.out.println("  player: java -jar urClient.jar play < file> [debug|term|gui]");
	System.exit(1);
    }    
    
    /**
     * The relative resource name is resolved against UrClient's package; if it is absent,
     * BasicConfigurator logs to the console at DEBUG level.
     */
    private static void initLog4j() {
        // search for log4j.config next to this class on the classpath:
        URL log4jconfig = UrClient.class.getResource("log4j.config");
        if (log4jconfig != null) {
            PropertyConfigurator.configure(log4jconfig);
            log = Logger.getLogger(UrClient.class);
		log.info("log4j initialized with log4j.config.");
        } else {
            BasicConfigurator.configure();
            Logger.getRootLogger().setLevel(Level.DEBUG);
            log = Logger.getLogger(UrClient.class);
		log.info("log4j initialized with BasicConfigurator.");
	}
	}
}
