/*
 * Builds every screen of the game once in the constructor and sends all their commands to one
 * commandAction, which acts on a command according to the screen it came from. The static show*
 * helpers switch between screens. The MIDlet lifecycle methods pass pause, resume and destroy on
 * to the game object held by the canvas. prev records the screen showBack returns to once a game
 * is over, exited or its level completed; while a game is running, showBack returns to the game
 * canvas instead. Scores and settings go through XonixStorage and XonixDDX, and needUpdateStore
 * marks a qualifying score that is waiting to be saved after game over.
 */
package games.xonix;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Xonix_MIDlet extends MIDlet implements CommandListener{
    public static Display display;
    /**
     * Screen that showBack shows when the game is over, exited or level-completed; it is set to
     * gameScreen by Start, to levelScreen by Exit on the level screen, and to titleScreen by
     * showGameOver.
     */
    public static Displayable prev;
    public static Form titleScreen;
    public static List gamemenuScreen;
    public static Form helpScreen,
                 levelScreen,
                 gameOverScreen,
                 gameOverScreen1;
    public static Form highScoresScreen;
    public static Xonix_canvas gameScreen;
    public static List settingScreen;
    public static Form aboutScreen;
    public static Form confirmScreen;
    public Image titleImage;
    private static Command startCommand,
                    exitCommand,
                    helpCommand,
                    pauseCommand,
                    menuCommand,
                    backCommand,
                    nextCommand,
                    selectCommand,
                    saveCommand, clearCommand;
    private static String[] menu;
    private static String menuresume;
    public static StringItem scorestr;
    public static StringItem scorestr1;

    private static String[] setting;
    private static boolean soundSet = true;
    /**
     * These labels become the text of menu entry 1: setSound shows soundOn while sound is enabled
     * and soundOff while it is disabled.
     */
    private static final String soundOn = "Sound Off";
    private static final String soundOff = "Sound On";
    private static String menuSound;

    /**
     * True only between showGameOver finding a qualifying score and Save on gameOverScreen; a
     * non-qualifying score sets it back to false.
     */
    static boolean needUpdateStore = false;

    public static XonixStorage STORE;
    public static XonixDDX DDX;

    /**
     * Order matters here: the canvas needs display, XonixDDX needs the high-score and settings
     * screens plus STORE, and setSound at the end writes into gamemenuScreen, so each of these
     * must already exist when it is used.
     */
    public Xonix_MIDlet() {
        // Assigned first because the canvas constructor reads pMIDlet.display to pick its colour
        // palette.
        display = Display.getDisplay(this);

        startCommand = new Command("Start", Command.SCREEN, 1);
        exitCommand = new Command("Exit", Command.EXIT, 1);
        helpCommand = new Command("Help", Command.SCREEN, 1);
        pauseCommand = new Command("Pause", Command.SCREEN, 1);
        menuCommand = new Command("Menu", Command.SCREEN, 1);
        backCommand = new Command("Back", Command.SCREEN, 1);
        nextCommand = new Command("Next", Command.SCREEN, 1);
        selectCommand = new Command("Select", Command.SCREEN, 1);
        clearCommand = new Command("Clear", Command.SCREEN, 10);
        saveCommand = new Command("Save", Command.SCREEN, 1);

        /* Initialization of titleScreen and it's commands */
        titleScreen = new Form("Mobile XONIX");
        titleScreen.setCommandListener(this);

        titleScreen.addCommand(startCommand);
        titleScreen.addCommand(exitCommand);

        /* Initialization of the title screen's Image */
        try {
            // If the image cannot be loaded, the exception is printed and the title form is left
            // without the picture.
            titleImage = Image.createImage("/games/xonix/xonix.png");
            titleScreen.append(new ImageItem(null, titleImage,
                                       ImageItem.LAYOUT_DEFAULT,
                                       "[XONIX IMAGE]"));
        }catch(Exception e)
        {e.printStackTrace();}

        /* Initialization of gameScreen */
        gameScreen = new Xonix_canvas(this);

        gameScreen.addCommand(menuCommand);
        gameScreen.addCommand(exitCommand);
        gameScreen.setCommandListener(this);

        /* Initialization of highScoresScreen and it's commands */
        highScoresScreen = new Form("HIGH SCORES");
        highScoresScreen.addCommand(backCommand);
        highScoresScreen.addCommand(clearCommand);
        highScoresScreen.setCommandListener(this);

        //settings Screen
        setting = new String[1];
        setting[0] = "Rotate CW";

        // Multiple-choice list with one entry; setSound copies STORE.SETTINGS into its selected
        // flags on every change.
        settingScreen = new List("Settings", Choice.MULTIPLE, setting, null);
        settingScreen.addCommand(backCommand);
        settingScreen.setCommandListener(this);

        /* Initialization of helpScreen and it's commands */
        helpScreen = new Form("Xonix Help");
        helpScreen.append("^ = rotate\n");
        helpScreen.append("v = down\n");
        helpScreen.append("< = left\n");
        helpScreen.append("> = right\n");

        helpScreen.addCommand(backCommand);
        helpScreen.setCommandListener(this);

        /* Initialization of aboutScreen and it's commands */
        aboutScreen = new Form("ABOUT");
        aboutScreen.append("Mobile Xonix v.0.56\n");
        aboutScreen.append("Copyright 2001 Example Games LTD. All rights reserved.\n");
        aboutScreen.append("www.games.example\n");

        aboutScreen.addCommand(backCommand);
        aboutScreen.setCommandListener(this);

        /* Initialization of confirmScreen and it's commands */
        confirmScreen= new Form("Confirmation");
        confirmScreen.append("Do you want to end the game?");

        confirmScreen.addCommand(backCommand);
        confirmScreen.addCommand(exitCommand);
        confirmScreen.setCommandListener(this);

        /* Initialization of gameOverScreen */
        gameOverScreen = new Form("GAME OVER");

        scorestr = new StringItem("", "");
        gameOverScreen.append(scorestr);
        gameOverScreen.append("");

        // This form offers no Back or Exit, so a player leaves it only by choosing Save.
        gameOverScreen.addCommand(clearCommand);
        gameOverScreen.addCommand(saveCommand);
        gameOverScreen.setCommandListener(this);

        /* Initialization of gameOverScreen1 */
        gameOverScreen1 = new Form("GAME OVER");


        scorestr1 = new StringItem("", "");
        gameOverScreen1.append(scorestr1);
        gameOverScreen1.append("");

        gameOverScreen1.addCommand(nextCommand);
        gameOverScreen1.addCommand(exitCommand);
        gameOverScreen1.setCommandListener(this);

        /* Initialization of levelScreen */
        levelScreen = new Form("Level");
        levelScreen.setCommandListener(this);
        levelScreen.addCommand(nextCommand);
        levelScreen.addCommand(exitCommand);

        // Storage is created before DDX, which receives it together with the screens it fills.
        STORE = new XonixStorage("xonixini");
        DDX = new XonixDDX( STORE, highScoresScreen, settingScreen);
        // The name item follows the score item; Clear empties it with setString("") and Save
        // passes it on through DDX.
        gameOverScreen.append(DDX.recordname);

        //in menu
        menuSound = soundOn;
        menuresume=new String("Resume");

        // Entry 1 starts as "Resume", but the setSound call at the end of the constructor replaces
        // its text with a sound label. Selecting entry 1 toggles sound rather than only resuming.
        menu = new String[5];
        menu[0] = "New game";
        menu[1] = menuresume;
        menu[2] = "High Scores";
        menu[3] = "Help";
        menu[4] = "About";

        /* Initialization of gamemenuScreen */
        gamemenuScreen = new List("Xonix", Choice.IMPLICIT, menu, null);
        gamemenuScreen.addCommand(selectCommand);
        gamemenuScreen.addCommand(backCommand);
        gamemenuScreen.setCommandListener(this);

        // setSound toggles SETTINGS[0], so it is inverted here first. The pair leaves the stored
        // value as it was and only syncs playSound, the settings list and the label of menu entry 1.
        STORE.SETTINGS[0] = !STORE.SETTINGS[0];
        setSound();
    }

    /**
     * Called on first launch and again after pauseApp; a paused game is resumed and p_all forces a
     * full redraw, and otherwise the title screen is shown.
     */
    public void startApp() throws MIDletStateChangeException {
      if( gameScreen.game.pauseflag ) {
       System.out.println("GAME RESUMES");
       gameScreen.game.resume();
       gameScreen.p_all = true;
	  }
      else {
       System.out.println("GAME STARTS");
       display.setCurrent(titleScreen);
      }
    }

    public void pauseApp() {
     gameScreen.game.pause();
    }

    /**
     * Only raises the game's gameOver flag; the game thread is not joined here.
     */
    public void destroyApp(boolean unconditional)
                throws MIDletStateChangeException {
      System.out.println("GAME OVER");
      gameScreen.game.gameOver = true;
    }



    /**********************************************************************
    *  Action on selection of commands                                    *
    **********************************************************************/
    public void commandAction(Command command, Displayable displayable) {
        // Any command forces the next paint to clear and redraw the whole canvas.
        gameScreen.p_all = true;

        /* titleScreen's commands*/
        if( displayable == titleScreen ) {
            if(command == startCommand) {
                // A game started from the title returns to the canvas through showBack.
                prev=gameScreen;

                // Empties the level form before the first level starts.
                levelScreenInit();

                gameScreen.init();
                gameScreen.start();
            }

            if(command == exitCommand){
                try{
                    // destroyApp(false) only flags the game as over, and notifyDestroyed then ends
                    // the MIDlet; the checked exception is ignored.
                    destroyApp(false);
                    notifyDestroyed();
                }
                catch( MIDletStateChangeException e) {
                }
            }
        }
        if(displayable == confirmScreen){
            if(command == backCommand){
               showBack();
            }
            if(command == exitCommand){
              try{
                destroyApp(false);
                notifyDestroyed();
              } catch(MIDletStateChangeException e){}
            }
        }

        /* gameScreen's commands*/
        if( displayable == gameScreen ) {
            if(command == pauseCommand) {
                if(gameScreen.game.pauseflag) {
                    gameScreen.game.resume();
		        } else {
		            gameScreen.game.pause();
		        }//end else
		    }

            if(command == menuCommand ) {
               showMenu();
		}
            if(command == exitCommand){
               // Exit during play asks for confirmation; Back on confirmScreen goes through
               // showBack, which returns to the game while it is still running.
               display.setCurrent(confirmScreen);
		}
	    }

        /* gamemenuScreen's commands*/
	    if( displayable == gamemenuScreen ){
	    	if(command == backCommand){
               showBack();
            }
            if( (command == selectCommand) || (command == List.SELECT_COMMAND)){
                int selectedIndex = gamemenuScreen.getSelectedIndex();
		if(selectedIndex == 0 ) {
                    //new game
                    endGame();
                    gameScreen.init();
                    gameScreen.start();
		}
		if(selectedIndex == 1 ) {
                    // Resume
                    setSound();
                    STORE.save();
                    showBack();
		}
		if(selectedIndex == 2 ) {
                    // High Scores
                    showHighScores();
  		}
		if(selectedIndex == 3 ) {
        	    // Help
                    showHelp();
		}
		if(selectedIndex == 4 ) {
                    // About
                    showAbout();
 		}
            }
        }

        /* gameOverScreen1's commands*/
        if( displayable == gameOverScreen1) {
          // gameOverScreen1 is shown for scores that do not qualify; Next leads to the high-score
          // table.
          if(command == nextCommand)
            showHighScores();
	  if(command == exitCommand) {
            try{
              destroyApp(false);
              notifyDestroyed();
            } catch(MIDletStateChangeException e){}
          }
        }

	    /* gameOverScreen's commands*/
	    if( displayable == gameOverScreen ){
            if(command == clearCommand )
              DDX.recordname.setString("");
            if(command == saveCommand ) {
              // Stores the entry through DDX, clears the pending flag and shows the refreshed
              // table.
              DDX.save(true,true);
              needUpdateStore = false;
              showHighScores();
            }
        }

	    /* helpScreen's commands*/
	    if( displayable == helpScreen		 ){
            if(command == backCommand){
               showBack();
            }
        }

        /* about's commands*/
        if( displayable == aboutScreen		 ){
            if(command == backCommand){
               showBack();
            }
        }

        /* highScoresScreen's commands*/
	    if( displayable == highScoresScreen ){
            if(command == backCommand){
               showBack();
            }
	    if(command == clearCommand ){
	       // Resets the stored data, writes it back through DDX and reloads the table so the
	       // cleared scores appear.
	       STORE.initdata();
	       DDX.save(true,false);
               DDX.load(true);
            }
        }

        /* levelScreen's commands*/
        if( displayable == levelScreen ){
            if(command == nextCommand){
                // Clears the level form and launches a new game thread without calling
                // gameScreen.init, so the game object keeps its state.
                levelScreenInit();
                gameScreen.start();
            }

            if(command == exitCommand){
                // Lets Back on the confirmation return to the level screen rather than to the
                // finished game.
                prev=levelScreen;
                display.setCurrent(confirmScreen);
            }
        }
    }



    void showHelp(){
       display.setCurrent(helpScreen);
    }

    void showAbout(){
       display.setCurrent(aboutScreen);
    }

    static void showTitle(){
       display.setCurrent(titleScreen);
    }  /* showTitle */

    static void showMenu(){
       display.setCurrent(gamemenuScreen);
    }

    static void showGame(){
       display.setCurrent(gameScreen);
    }

    static void showHighScores(){
       // Reloads the table from storage before every display.
       DDX.load(false);
       display.setCurrent(highScoresScreen);
    } /* showHighScores */

    static void showGameOver() {

      prev=titleScreen;
      // STORE.check returns -1 for a score that does not qualify; gameScreen.SCORE holds the value
      // from the last getScore call, and both forms show that value.
      if(STORE.check(gameScreen.SCORE) == -1 ) {
          scorestr1.setText("SCORE: "+gameScreen.SCORE);
          needUpdateStore = false;
          display.setCurrent(gameOverScreen1);
      } else {
          scorestr.setText("HIGHSCORE: "+gameScreen.SCORE);
          needUpdateStore = true;
          display.setCurrent(gameOverScreen);
      }
    }

    /**
     * While the game is still running this returns to the canvas; once it is over, exited or its
     * level is completed, it shows prev.
     */
    static void showBack(){
      if(gameScreen.game.gameOver || gameScreen.game.gameExit || gameScreen.game.levelCompleted){
                display.setCurrent(prev);
            }
      else
        showGame();
   }  /* showBack */

    static void levelScreenInit(){
       // Deleting item 0 once per item empties the form; with 3 items, three deletes of index 0
       // leave it empty.
       int size = levelScreen.size();
       for( int i = 0; i < size ; i++)
           levelScreen.delete(0);
           return;
   }
   // SOUND
   static void setSound(){
    if( STORE.SETTINGS[0] ){
      STORE.SETTINGS[0] = false;
      Xonix_game.playSound = false;
      gamemenuScreen.set(1,soundOff,null);
      }
      else {
        STORE.SETTINGS[0] = true;
        Xonix_game.playSound = true;
        gamemenuScreen.set(1,soundOn,null);
      }
    // The settings list carries SETTINGS into XonixDDX.save, so it follows every change.
    settingScreen.setSelectedFlags(STORE.SETTINGS);
   }
   static void endGame(){
    // The flags are set and notify is called while holding the game's monitor, which wakes a
    // thread waiting on it so it can see gameExit.
    synchronized( gameScreen.game ) {
                gameScreen.game.gameExit = true;
                gameScreen.game.pauseflag=false;
                gameScreen.paint_flag = false;
				gameScreen.game.notify();
			}
			levelScreenInit();
			try {
              // The join runs outside the synchronized block, so the game thread can still acquire
              // the game monitor while it finishes.
              gameScreen.gameThread.join();
            } catch(InterruptedException e){
                e.printStackTrace();
            }
   }

}
