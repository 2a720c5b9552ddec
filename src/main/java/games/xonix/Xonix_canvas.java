/*
 * Draws the game field on a Canvas and turns key presses into steps for the game's player. The
 * constructor divides the screen into pieces of pieceSize pixels, picks a palette from the
 * display's capabilities and creates the Xonix_game, which start() runs on a new thread. Painting
 * is incremental: the static flags p_all, p_area, p_move and p_info choose what paint redraws, and
 * the broader ones also schedule the narrower ones they need. The player and monster positions
 * from the previous paint are kept so their old squares can be erased. paint draws while holding
 * synchPaint and then notifies on the game object, and keyPressed takes synchPaint and then the
 * game monitor before it steers, so steering never runs during a paint.
 */
package games.xonix;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Xonix_canvas extends Canvas {
    //---------------------------------------------------------------------------------------------------
    // iDEN platform support
    //---------------------------------------------------------------------------------------------------
    final static boolean iDEN = true;
    final static int iDEN_identYk = 10;

    //---------------------------------------------------------------------------------------------------
    // INTIALIZATION
    //---------------------------------------------------------------------------------------------------
    public static Xonix_MIDlet pMIDlet = null;

    //---------------------------------------------------------------------------------------------------
    // COLOR
    //---------------------------------------------------------------------------------------------------

    public static final int COLOR_RED            = 0xff0000;
    public static final int COLOR_BLUE           = 0x0000ff;
   	public static final int COLOR_YELLOW         = 0x9F9F00;
    public static final int COLOR_ALMOST_WHITE   = 0xdfffff;

    /**
     * Every colour stays -1 until InitColors assigns the palette in the constructor.
     */
    static int		col_bg = -1;						// background color
    static int		col_area = -1;					// area color
    static int		col_border = -1;					// border color
    static int      col_player = -1;                 // player color
    static int		col_playermove = -1;				// color of player movment
    static int      col_playercut = -1;              // player cutting color
    static int      col_info = -1;                   // color of info string


    // Graphics pointer
    static Graphics sG = null;

    //---------------------------------------------------------------------------------------------------
    // Repaint the whole canvas
    //---------------------------------------------------------------------------------------------------
    public static final int				ACHOR = Graphics.TOP | Graphics.LEFT;

    private boolean			pause = false;		// pause flag

    /**
     * Set by the MIDlet on every command and on resume; paint clears it after a full redraw.
     */
    static boolean              p_all   = false;    // repaint all flag, hand set
    static boolean              p_fps   = false;    // fps information flag, hand set
    static boolean              p_move  = false;    // players movment flag
    static boolean              p_area  = false;    // change area flag
    static boolean              p_info  = false;

    //---------------------------------------------------------------------------------------------------
    // SIZE
    //---------------------------------------------------------------------------------------------------
    int			W = -1;							    // Width
    int			H = -1;							    // Height

    /**
     * pieceSize and playerSize are equal, so ComputeSizes gets a margin of 0 and each player or
     * monster square fills exactly one piece.
     */
    int			pieceSize = 3;						// piece size
    int         playerSize = 3;                     // player size
    int			fontSizeH = -1;						// height of main font

    // field
    int			fieldX = -1;						// X Y position
    int			fieldY = -1;						// X Y position
    int			fieldSizeX = -1;				    // field size
    int			fieldSizeY = -1;                    // field size
    /**
     * Grid dimensions in pieces; the constructor passes them to Xonix_game.
     */
    int         nX = -1;                            // num of pieces in X direction
    int         nY = -1;                            // num of peices in Y direction

    Font normalFont, largeFont, smallFont;
    // Game
    Xonix_game game;
    Thread gameThread;

	/**
	 * Positions drawn by the last paint, used to erase the player there; they stay -1 until the
	 * first paint.
	 */
	int playerX_old = -1;
	int playerY_old = -1;
    int playerMode_old = -1;
    int halfPiece = -1;

    int monsterX_old[];
    int monsterY_old[];

    // For synchronization with game thread
    public Object synchPaint = new Object();
    /**
     * True only while paint is drawing inside synchPaint; endGame also sets it to false.
     */
    boolean paint_flag = false;

    /**
     * Static, and written only by getScore; showGameOver reads it after the game ends.
     */
    static int SCORE = -1;
    public static boolean special_immortality = false;
    public static boolean special_getscore = false;

    /**
     * Digits typed on keys 5, 7 and 8 build input; once input equals root, rootpass unlocks the
     * actions on keys 1 to 3 and stays set.
     */
    private boolean 	rootpass = false;
    private static String	root = new String("7785");
    private static String	input = new String();

    //*********************************************************************************************
    // Constructor
    //*********************************************************************************************
    public Xonix_canvas(Xonix_MIDlet pMIDlet) {
              // Assigns the static field through this, so the last canvas created sets it for all.
              this.pMIDlet = pMIDlet;

              W = getWidth();
              H = getHeight();

              normalFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
              smallFont  = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
              largeFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE);

	          // Must be set before ComputeSizes, which places the field just below one line of the
	          // small font.
	          fontSizeH = smallFont.getHeight();

	          ComputeSizes();
              InitColors();

              // ComputeSizes has to run first so nX and nY are known; InitColors has to run before
              // the player's colours are copied below.
              game = new Xonix_game(this, nX, nY);

              game.player.colorMove = col_playermove;
              game.player.colorCut = col_playercut;
              // The player starts in the move colour.
              game.player.color = col_playermove;

              // Old monster positions are kept for every slot of the game's monster array.
              monsterX_old = new int[ Xonix_game.MAX_MONSTERS ];
              monsterY_old = new int[ Xonix_game.MAX_MONSTERS ];
    }

    public void init() {

      game.init();
    }

    /**
     * Resets the paint flags, shows the canvas and starts a new thread over the same game object
     * on each call; the thread is stored so endGame can join it.
     */
    public void start() {
      p_all = false;
      p_move = false;
      p_area = false;
      p_info = false;
      paint_flag = false;
      pMIDlet.display.setCurrent(this);
	  gameThread = new Thread(game);
	  gameThread.start();
    }


    //*********************************************************************************************
    // PAINT
    //*********************************************************************************************
    //*********************************************************************************************
    // Just repaint the whole canvas
    //*********************************************************************************************
    protected void paint( Graphics sG_new ) {
        // Drawing happens under synchPaint, and keyPressed takes the same lock, so the player
        // cannot be steered halfway through a frame.
        synchronized(synchPaint) {

            paint_flag = true;

            sG = sG_new;

            //---------------------------------------------------------------------------------------------------
            // Flag p_all
            //---------------------------------------------------------------------------------------------------
            if( p_all ) {
                // Clear video memory
                sG.setColor( col_bg );
                // Clears the whole canvas, then schedules the field and the info line in this same
                // paint; p_move is dropped because the field redraw covers it.
                sG.fillRect( 0 , 0 , W , H );
                p_move = false;
                p_area = true;
                p_info = true;
                p_all  = false;
            }

            //---------------------------------------------------------------------------------------------------
            // Flag p_area
            //---------------------------------------------------------------------------------------------------
            if( p_area ) {
              // Clean video memory in game field

                // Clean video memory in game field
                sG.setColor( col_bg );
                // Clears the field, then redraws the border lines, the player and the monsters;
                // the info line is scheduled as well.
                sG.fillRect( fieldX , fieldY , fieldSizeX , fieldSizeY );

                // Paint area
                sG.setColor( col_border );
                paint_border();

                sG.setColor( game.player.color );
                paint_player( game.player.x, game.player.y ); // Paint player

                paint_monsters();
              p_area = false;
              p_move = false;
              p_info = true;
            }

		//---------------------------------------------------------------------------------------------------
        // Flag p_move
        //---------------------------------------------------------------------------------------------------
            if( p_move ) {
              // Redraw a player
                // Clear a player
                if( playerMode_old == Player.MODE_MOVE) // player on border
                    sG.setColor( col_border );
                else
                    sG.setColor( col_bg );
                // The old player square is refilled with the colour of what lay under it: border
                // while the player was in move mode, background otherwise.
                paint_player( playerX_old, playerY_old );
                // All old squares are erased before any new one is drawn, so a monster that did
                // not move is redrawn instead of being wiped out.
                paint_monstersClear();

                sG.setColor( game.player.color );
                // In cut mode the cut trail is drawn before the player square.
                if( game.player.mode == Player.MODE_CUT ) {
                  paint_playerCut();
                }
                paint_player( game.player.x, game.player.y );
                paint_monsters();

             p_move = false;
            }

        //---------------------------------------------------------------------------------------------------
        // Flag p_info
        //---------------------------------------------------------------------------------------------------
          if( p_info ) {
              paint_info();
              p_info = false;
          }
		  // Recorded on every paint, whatever flags were set, so the next move paint erases the
		  // squares actually on screen.
		  playerX_old = game.player.x;
		  playerY_old = game.player.y;
          playerMode_old = game.player.mode;

          for(int i = 0; i < game.monstersNum; i++) {
              monsterX_old[ i ] = game.monsters[ i ].x;
              monsterY_old[ i ] = game.monsters[ i ].y;
          }

          paint_flag = false;
        }

        // Taken after synchPaint is released; notify requires holding the game monitor and wakes
        // one thread waiting on it.
        synchronized(game) {
            game.notify();
        }

	}

    //*****************************************************************************************************
    // Paint player
    //*****************************************************************************************************
    private void paint_player( int x, int y ) {
           // Draws a playerSize square at the piece's top-left corner; with fieldX 1 and x 2, the
           // square starts at pixel 1 + 2 * 3 = 7.
           sG.fillRect( fieldX + x * pieceSize, fieldY + y * pieceSize, playerSize, playerSize );
    }
    //*****************************************************************************************************
    // Paint player's cutting way
    //*****************************************************************************************************
    private void paint_playerCut() {

           // The trail is a polyline through the cut vertices plus a segment from the last vertex
           // to the player. halfPiece offsets each end to the centre of a piece; with pieceSize 3,
           // halfPiece is 1.
           int length = game.player.cutWay.length;

           if( length < 1 )
               return;

           // With one vertex only the closing segment to the player is drawn, and with none
           // nothing is drawn.
           if(length > 1) {
               for(int i = 1; i < length; i++ ) {
                   sG.drawLine(     fieldX + game.player.cutWay.Vertex[ i - 1 ].x * pieceSize + halfPiece, fieldY + game.player.cutWay.Vertex[ i - 1 ].y * pieceSize + halfPiece,
                                    fieldX + game.player.cutWay.Vertex[ i ].x * pieceSize + halfPiece, fieldY + game.player.cutWay.Vertex[ i ].y * pieceSize + halfPiece );
               }
           }
           sG.drawLine(     fieldX + game.player.x * pieceSize + halfPiece, fieldY + game.player.y * pieceSize + halfPiece,
                            fieldX + game.player.cutWay.Vertex[ length - 1 ].x * pieceSize + halfPiece, fieldY + game.player.cutWay.Vertex[ length - 1 ].y * pieceSize + halfPiece );
    }

    /**
     * Uses the positions from the previous paint, indexed the same way as the game's monster
     * array.
     */
    private void paint_monstersClear() {
        for(int i = 0; i < game.monstersNum; i++) {
            // Border monsters move on the border, so their old square is refilled with the border
            // colour.
            if( game.monsters[ i ].type == Monster.TYPE_BORDER)
                sG.setColor(col_border);
            else
                 sG.setColor(col_bg);
            sG.fillRect( fieldX + monsterX_old[ i ] * pieceSize, fieldY + monsterY_old[ i ] * pieceSize, playerSize, playerSize );
        }
    }

    private void paint_monster( int x, int y) {
           sG.fillRect( fieldX + x * pieceSize, fieldY + y * pieceSize, playerSize, playerSize );
    }

    private void paint_borderMove() {
        for(int i = 0; i <= game.field.length; i++) {
             paint_line( i );
        }
    }

    /**
     * Lines are numbered from 1 to field.length, and any other index draws nothing. The endpoints
     * are swapped so that start is the smaller end. A horizontal line from x 2 to x 5 becomes 3 *
     * 3 + 1 = 10 by 3 pixels, and a vertical one from y 2 to y 5 becomes 3 by (3 + 1) * 3 = 12
     * pixels.
     */
    private void paint_line( int index ) {

       if( index < 1 || index > game.field.length ) return;

       int width = 0;
       int height = 0;

       Point start = game.field.startPointOfLine(index);
       Point end = game.field.endPointOfLine(index);

       if( start.y == end.y ) {
           height = pieceSize;
           if( start.x > end.x ) {
             int xxx = start.x;
             start.x = end.x;
             end.x = xxx;
           }
           int deltaX  = end.x - start.x;
           width = ( deltaX ) * pieceSize + 1;
       }
       // When start and end are the same point, this branch runs after the horizontal one and
       // gives a single pieceSize square. If neither coordinate matches, width and height stay 0
       // and nothing is drawn.
       if( start.x == end.x  ) {
           width = pieceSize;
           if( start.y > end.y) {
             int yyy = start.y;
             start.y = end.y;
             end.y = yyy;
           }
           int deltaY  = end.y - start.y;
           height = ( deltaY + 1) * pieceSize;
       }
       sG.fillRect( fieldX + start.x * pieceSize, fieldY + start.y * pieceSize, width, height );

       return;
    }

    private void paint_monsters() {
        // Each monster is drawn in its own colour, so any colour set before this call is lost.
        for(int i = 0; i < game.monstersNum; i++ ) {
            sG.setColor( game.monsters[ i ].color );
            sG.fillRect( fieldX + game.monsters[ i ].x * pieceSize, fieldY + game.monsters[ i ].y * pieceSize, playerSize, playerSize );
        }
    }
//*****************************************************************************************************
// paint area
//*****************************************************************************************************
    private void paint_border() {
             for(int i = 0; i <= game.field.length; i++) {
                   paint_line( i );
               }
    }
    //*****************************************************************************************************
    // Paint information
    //*****************************************************************************************************
    private void paint_info() {
        sG.setColor(col_bg);
        // Clears the strip above the field, fieldY - 1 pixels high, before the info text is drawn
        // again.
        sG.fillRect( 0 , 0 , W , fieldY - 1 );


        String s = "";
        for( int i = 0 ; i < game.player.lifeLeft ; i++) {
            s += "*";
        }


        sG.setColor(col_info);
        sG.setFont( smallFont );
        // The text reads current percent, required percent, score and one star per life left, for
        // example "40%(75%)  1200 **". getScore also updates SCORE.
        sG.drawString(""+ game.squareCurPercent+"%("+ game.squareReqPercent+"%)"+"  "+ getScore() + " "+ s,
                       0, 0, Graphics.LEFT | Graphics.TOP );

    }


    //*****************************************************************************************************
    //	CONTROL
    //*****************************************************************************************************
    public void keyPressed(int code) {

    //---------------------------------------------------------------------------------------------------
    // Verify security code
    //---------------------------------------------------------------------------------------------------
        if( input.compareTo(root) == 0) rootpass = true;

        switch ( code ){

            // While locked, keys 1 to 3 and any other key outside 5, 7 and 8 reset input; once
            // unlocked, key 1 adds 100 points, key 2 flips LineFuncSwith between 0 and 1, and key
            // 3 toggles immortality.
            case Canvas.KEY_NUM1:
                if( rootpass ) {
                    game.score += 100;
                    p_info = true;
                }else
                    input = "";
            break;
            case Canvas.KEY_NUM2:
                if( rootpass ) {
                   if(Xonix_game.LineFuncSwith == 0) {Xonix_game.LineFuncSwith = 1;}
                   else {Xonix_game.LineFuncSwith = 0;}
                   p_info = true;
                }else
                    input = "";
            break;
            case Canvas.KEY_NUM3:
                if( rootpass ) {
                    special_immortality = !special_immortality;
                }else
                    input = "";
            break;

            case Canvas.KEY_NUM5:
                if( !rootpass )
                  input += "5";
            break;
            case Canvas.KEY_NUM7:
                if( !rootpass )
                  input += "7";
            break;
            case Canvas.KEY_NUM8:
                if( !rootpass )
                  input += "8";
            break;
            default:
                if( !rootpass )
                  input = "";
            }

        // Directions are passed to setNewStep as the player's STEP_ codes. FIRE toggles pause
        // instead.
        int Action = getGameAction(code);
//*************************************************************************************************************
// Steering the player
        int key = -1;
        // Locks are taken in the order synchPaint then game; paint never holds both at once, and
        // endGame takes only the game lock.
        synchronized(synchPaint) {
          synchronized(game) {
                 switch(Action) {
                    case Canvas.UP:
                        key = Player.STEP_UP;
                    break;
                    case Canvas.DOWN:
                      key = Player.STEP_DOWN;
                    break;
                    case Canvas.LEFT:
                      key = Player.STEP_LEFT;
                    break;
                    case Canvas.RIGHT:
                      key = Player.STEP_RIGHT;
                    break;
				    case Canvas.FIRE:
                     {
			            if (game.pauseflag) {
                        game.resume();
                            } else {
                        game.pause();
                         }
			         }
                    break;
                }

                // key stays -1 for FIRE and for keys with no direction, so setNewStep is called
                // only for the four directions.
                if (key != -1)
                  game.player.setNewStep(key);
            }
        }
    }

    public int getScore() {
      // The score is the game's points plus a bonus per captured percent; with score 500, 10 per
      // percent and 40%, the result is 900.
      SCORE = game.score + game.scorePerOnePercent * game.squareCurPercent;
      return SCORE;
    }

    public boolean isPaused() {
        return pause;
    }
    //*****************************************************************************************************
    //	SERVICE
    //*****************************************************************************************************
    private void ComputeSizes() {
            // Keeps a 10-pixel strip free at the bottom. For a 128 by 160 screen with a 14-pixel
            // font, H becomes 150, the field spans 42 by 45 pieces of 126 by 135 pixels, and it is
            // centred at fieldX (128 - 126) / 2 = 1.
            H -= 10;
            int deltaX = (pieceSize - playerSize)/2;
            if( deltaX < 0 )
                deltaX*=(-1);
            // field
            fieldX = deltaX;
            fieldY = fontSizeH + deltaX;
            fieldSizeX  = W - fieldX - deltaX;
            fieldSizeY  = H - fieldY - deltaX;

            nX = fieldSizeX / pieceSize ; //num of pieces in X direction
            nY = fieldSizeY / pieceSize ; //num of peices in Y direction
	        fieldSizeX = nX*pieceSize;
	        fieldSizeY = nY*pieceSize;
            fieldX = (W - fieldSizeX)/2;
            halfPiece = pieceSize >> 1;
    }

    /**
     * The arguments map in order to background, area, border, move, cut and info colours;
     * col_player is not set here.
     */
    private void SetColor(int col0, int col1, int col2, int col3, int col4, int col5) {
        col_bg         = col0;
        col_area       = col1;
        col_border     = col2;
        col_playermove = col3;
        col_playercut  = col4;
        col_info  = col5;
    }
    //*****************************************************************************************************
    //  Initialization of colors
    //*****************************************************************************************************
    private void InitColors() {
        // Colour displays and displays with two colours or fewer get the same palette; only
        // greyscale displays with more than two colours get white, grey and black.
        boolean isColor = pMIDlet.display.isColor();
        int numColors = pMIDlet.display.numColors();

        if (isColor)
        {
            //colors for CLDC color mode
            SetColor(COLOR_ALMOST_WHITE,          // Background
                     COLOR_BLUE,                  // Rect area
                     COLOR_YELLOW,                // Area border
                     COLOR_BLUE,                  // Player in movement
                     COLOR_RED,                   // Cutting color
                     COLOR_RED                   // Info
            );
        }
        else if (numColors > 2)
        {
            //colors for MIDP monochrome mode (>2 colors), will be set, if not isColor, not rgb mode
            SetColor(0xffffff, 0xffffff, 0x808080,
                     0x000000, 0x000000, 0x000000
            );
        }
        else
        {
            //by default colors for MIDP black&white mode are set
            SetColor(COLOR_ALMOST_WHITE,          // Background
                     COLOR_BLUE,                  // Rect area
                     COLOR_YELLOW,                // Area border
                     COLOR_BLUE,                  // Player in movement
                     COLOR_RED,                   // Cutting color
                     COLOR_RED                   // Info
            );
        }
    }

}
