/*
 * Runs one level of a Xonix-style game on its own thread. run builds a rectangular field, places
 * area and border monsters, then loops through step, a repaint handshake with the canvas and a 1
 * ms sleep until gameOver, levelCompleted or gameExit is set. Each step moves the monsters, then
 * the player, then resolves collisions. It raises the canvas's static flags p_move and p_area so
 * the canvas knows what to redraw. When the player captures area, field is replaced by
 * Unit.pfield. pause and resume park and wake the loop through this object's monitor.
 */
package games.xonix;

import javax.microedition.lcdui.AlertType;

public class Xonix_game implements Runnable {

	public int fps = -1;

	public static int LineFuncSwith = 0;
	/**
	 * Bounds the retry loops that place monsters: after this many duplicate placements, the
	 * monster is not added.
	 */
	public static int TRY_TIMES = 100;

	static RandomEx rnd = new RandomEx();

	public static final int MAX_MONSTERS = 100; // maximum monsters

	static Xonix_canvas pCanvas = null;

	/**
	 * Area of the full field, set in initLevel; it is the denominator of squareCurPercent.
	 */
	public static int squareField = -1;

	/**
	 * Percent of the field the player must capture (set to 65 in initLevel), compared against
	 * squareCurPercent in collision.
	 */
	public static int squareReqPercent = -1;
	public static int squareCurPercent = -1;

	/**
	 * Field corners are (0,0) and (nX-1, nY-1).
	 */
	int nX = -1; // field size
	int nY = -1;

	// field
	Lines field = null;
	// player
	Player player = null;
	// monsters
	Monster[] monsters = null;
	int monstersNum = 0;
	boolean updateMonsters = false;

	int areaMonstersNum = 0;

	public boolean update = false;

	// game state
	boolean pauseflag = false;
	boolean gameOver = false;
	boolean levelCompleted = false;
	boolean gameExit = false;

	// level
	int level = 1;
	int areaMonstersNumLevel = -1;
	int borderMonstersNumLevel = -1;

	int score = -1;
	int scorePerOnePercent = 1;
	/**
	 * scoreNewLife is the step between bonus lives and scoreNextLife is the next threshold; with
	 * 120 they fall at 120, 240, 360 and so on.
	 */
	int scoreNewLife = -1;
	int scoreNextLife = -1;
	
	
	public static boolean playSound = true;

	/**
	 * Creates the field and player once and resets the per-game counters; the level itself is
	 * built only when run starts.
	 */
	public Xonix_game(Xonix_canvas par, int x, int y) {

		pCanvas = par;
		nX = x;
		nY = y;

		field = new Lines();
		field.closed = true;

		player = new Player(field);
		player.colorMove = Xonix_canvas.col_playermove;
		player.colorCut = Xonix_canvas.col_playercut;

		monsters = new Monster[MAX_MONSTERS]; // maximum monsters number

		init();

	}

	/**
	 * Resets per-game state (level 1, score 0, three lives); field and monsters are rebuilt by
	 * initLevel on each run.
	 */
	public void init() {

		level = 1;

		monstersNum = 0;
		areaMonstersNumLevel = 0;
		borderMonstersNumLevel = 0;
		score = 0;

		// data
		player.lifeLeft = 3;
		this.scoreNewLife = 120;
		scoreNextLife = this.scoreNewLife;

	}

	/**
	 * Plays exactly one level; level is incremented only on completion, so the next run builds a
	 * harder level.
	 */
	public void run() {

			initLevel();
			player.setNewStep(Unit.STEP_STOP);
			// Requests a full redraw for the first frame.
			Xonix_canvas.p_all = true;
			update = true;

			while (!gameOver && !levelCompleted && !gameExit) {

				synchronized (this) {
					step();
				}

				if (update) {
					synchronized (pCanvas.synchPaint) {
						update = true;
					}

					// The first wait lets any earlier frame finish before paint_flag is raised;
					// the second holds the game thread until the canvas has drawn this frame, so
					// state does not change mid-paint.
					waitForPaint();
					pCanvas.paint_flag = true;
					pCanvas.repaint();
					waitForPaint();
					update = false;
				}

				gameSleep(1);

				synchronized (this) {

					// The loop rechecks pauseflag after each wake, so only resume clearing the
					// flag lets the game continue.
					while (pauseflag) {
						try {
							wait(0);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

				}
			}

			score = pCanvas.getScore();

			if (gameOver) {
				Xonix_MIDlet.showGameOver();
			}

			if (levelCompleted && !gameOver && !gameExit) {
				Xonix_MIDlet.levelScreen.append("Level " + level
						+ " completed.\n" + squareCurPercent + "% of "
						+ squareReqPercent + "%\n" + "score: "
						+ Xonix_canvas.SCORE + " \n");
				level++;
				Xonix_MIDlet.display.setCurrent(Xonix_MIDlet.levelScreen);
			}
	}

	private void waitForPaint() {

		// wait(0) returns only on notify or interrupt on this object, so the loop ends only once
		// paint_flag becomes false. The flag is checked under this object's lock, which paint takes
		// to notify, so a frame that ends before the wait is not missed.
		synchronized (this) {

			while (pCanvas.paint_flag) { // Wait till all is drawed

				try {
					wait(0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Example: nX=40, nY=30 gives vertices (0,0), (39,0), (39,29), (0,29), and the player starts
	 * at (20,29) on the bottom edge.
	 */
	private void initLevel() {

		// area
		field.clear();
		field.addPoint(0, 0);
		field.addPoint(nX - 1, 0);
		field.addPoint(nX - 1, nY - 1);
		field.addPoint(0, nY - 1);
		squareField = field.calculateSquare();

		// player
		player.init();
		player.x = nX / 2;
		player.y = nY - 1;
		player.speedX = 1;
		player.speedY = 1;
		// squareCur equals squareField, so the captured percent starts at 100*(S-S)/S = 0.
		player.squareCur = squareField;

		// monsters
		areaMonstersNumLevel = level;
		areaMonstersNum = 0;

		borderMonstersNumLevel = 1;

		initMonsters();

		squareReqPercent = 65;
		squareCurPercent = 100 * (squareField - player.squareCur) / squareField;

		gameOver = false;
		levelCompleted = false;
		pauseflag = false;
		gameExit = false;

		rnd.randomize();
		LineFuncSwith = 0;
	}

	/**
	 * Order matters: monsters move first, then the player, then collision checks positions after
	 * both have moved. update starts false and is set only when something changed.
	 */
	public synchronized boolean step() {

		boolean res = false;
		update = false;

		stepMonsters();
		player.step();

		if (player.updateArea) {

			if (field != Unit.pfield) {

				field = Unit.pfield;
				// Example: squareField 1000 and squareCur 400 give 100*600/1000 = 60 percent
				// captured.
				squareCurPercent = 100
						* (squareField - player.squareCur)
						/ squareField;
			}
			Xonix_canvas.p_area = true;
			update = true;

		} else if (player.updateMove) {
			Xonix_canvas.p_move = true;
			update = true;
		}

		res = collision();

		if (player.updateArea) {
			Xonix_canvas.p_area = true;
		} else if (player.updateMove) {
			Xonix_canvas.p_move = true;
		}

		return res;
	}

	private void initMonsters() {

		clearMonsters();

		int i;

		// region monsters
		for (i = 0; i < areaMonstersNumLevel; i++) {
			addAreaMonster();
		}

		// border monsters
		for (i = 0; i < borderMonstersNumLevel; i++) {
			addBorderMonster(1);
		}

	}

	/**
	 * Picks a random interior point and a diagonal direction, retrying while any existing monster
	 * has the same position and direction; after TRY_TIMES clashes it gives up without adding.
	 */
	private void addAreaMonster() {

		int i;
		boolean bad = true;

		Point pt = null;
		Point dir = null;
		int ncount = 0;

		while (bad && ncount < TRY_TIMES) {

			bad = false;
			pt = getRandomPointInField();
			dir = getRandomDirection();

			for (i = 0; i < monstersNum; i++) {
				if (monsters[i].x == pt.x && monsters[i].y == pt.y
						&& monsters[i].directX == dir.x
						&& monsters[i].directY == dir.y) {
					bad = true;
					ncount++;
					break;
				}
			}

		}

		if (bad == true)
			return;

		int clr = Xonix_canvas.col_bg;

		// choose another color
		ncount = 0;
		while (clr == Xonix_canvas.col_bg && ncount < TRY_TIMES) {
			clr = rnd.getRandomInt(0, Xonix_MIDlet.display.numColors() - 1);
			if (clr == Xonix_canvas.col_bg)
				ncount--;
		}
		if (clr == Xonix_canvas.col_bg)
			clr = 0;

		addMonsterOn(Monster.TYPE_AREA, pt.x, pt.y, dir.x, dir.y, 0);
		areaMonstersNum++;

	}

	/**
	 * linenum is a 1-based index into the field's lines. The segment's end points are ordered so
	 * getRandomInt receives (min, max); the monster gets a random point on the segment and moves
	 * along it.
	 */
	private void addBorderMonster(int linenum) {

		int i;
		boolean bad = true;
		int ncount = 0;
		Point dir = null;
		int pos_x = 0;
		int pos_y = 0;

		while (bad && ncount < TRY_TIMES) {

			bad = false;
			dir = getRandomDirection();

			Point startpoint = field
					.startPointOfLine(linenum);
			Point endpoint = field.endPointOfLine(linenum);

			// vertical line
			if (field.isVertical(linenum)) {
				pos_x = startpoint.x;
				// order points by Y
				if (startpoint.y > endpoint.y) {
					int tempo = startpoint.y;
					startpoint.y = endpoint.y;
					endpoint.y = tempo;
				}

				pos_y = rnd.getRandomInt(startpoint.y, endpoint.y);
				dir.x = 0;
				// Values 50..99 give +1 and 0..49 give -1, an even split.
				dir.y = rnd.getRandomInt(0, 99);
				if (dir.y > 49)
					dir.y = 1;
				else
					dir.y = -1;
			} else { // horizontal line
				pos_y = startpoint.y;
				// order points by X
				if (startpoint.x > endpoint.x) {
					int tempo = startpoint.x;
					startpoint.x = endpoint.x;
					endpoint.x = tempo;
				}

				pos_x = rnd.getRandomInt(startpoint.x, endpoint.x);
				dir.y = 0;
				dir.x = rnd.getRandomInt(0, 99);
				if (dir.x > 49)
					dir.x = 1;
				else
					dir.x = -1;
			}

			// Only other border monsters count as clashes here.
			for (i = 0; i < monstersNum; i++) {
				if (monsters[i].type == Monster.TYPE_BORDER && monsters[i].x == pos_x
						&& monsters[i].y == pos_y
						&& monsters[i].directX == dir.x
						&& monsters[i].directY == dir.y) {
					bad = true;
					ncount++;
					break;
				}
			}

		}

		if (bad == true)
			return;

		int clr = Xonix_canvas.col_border;

		// choose another color
		ncount = 0;
		while (clr == Xonix_canvas.col_border && ncount < TRY_TIMES) {
			clr = rnd.getRandomInt(0, Xonix_MIDlet.display.numColors() - 1);
			if (clr == Xonix_canvas.col_border)
				ncount--;
		}
		if (clr == Xonix_canvas.col_border)
			clr = 0;

		addMonsterOn(Monster.TYPE_BORDER, pos_x, pos_y, dir.x, dir.y, 0);

	}

	private void throwBorderMonster(int i) {
		int linenum = -1;
		int startline = -1;

		// get border line
		linenum = field
				.pointBelongLine(monsters[i].x, monsters[i].y);

		startline = field.length >> 1;

		// get number of opposite line
		if (linenum < startline)
			linenum = startline + linenum;
		else
			linenum = linenum - startline;

		// correction to fit between 1 and linenumber
		if (linenum <= 0)
			linenum = field.length + linenum;
		else if (linenum > field.length)
			linenum = linenum - field.length;

		Point startpoint = field.startPointOfLine(linenum);

		Point endpoint = field.endPointOfLine(linenum);

		if (field.isVertical(linenum))
			startpoint.y = (startpoint.y + endpoint.y) / 2;
		else
			startpoint.x = (startpoint.x + endpoint.x) / 2;

		monsters[i].x = startpoint.x;
		monsters[i].y = startpoint.y;
	}

	/**
	 * Appends at index monstersNum and increments it; the array holds at most MAX_MONSTERS.
	 */
	private void addMonsterOn(int type, int x, int y, int dx, int dy, int color) {
		Monster pMon = new Monster(field, type);
		pMon.init();
		pMon.x = x;
		pMon.y = y;
		pMon.directX = dx;
		pMon.directY = dy;
		pMon.color = color;
		pMon.step = Monster.STEP_MOVE;

		monsters[monstersNum++] = pMon;
	}

	/**
	 * Moves each monster, then checks whether a border monster shares the player's cell while the
	 * player is in MODE_MOVE. Each monster's dirty flags are copied into the game's and cleared,
	 * so every change is reported once.
	 */
	private void stepMonsters() {
		int i;

		for (i = 0; i < monstersNum; i++) {
			monsters[i].step();

			if (monsters[i].type == Monster.TYPE_BORDER) {
				if (player.mode == Player.MODE_MOVE) {
					if (player.x == monsters[i].x && player.y == monsters[i].y) {
						/* DIE (from border monster) */
						System.out.println("DIE");
						if (!Xonix_canvas.special_immortality) {
							player.lifeLeft--;
							Xonix_canvas.p_area = true;
							if (playSound)
								AlertType.ERROR.playSound(Xonix_MIDlet.display);
							// Holds the game for 500 ms as a visible pause after a death.
							gameSleep(500);
							player.stopMove();
							throwBorderMonster(i);
						}
					}
				}
			}

			if (monsters[i].updateMove) {
				Xonix_canvas.p_move = true;
				update = true;
				monsters[i].updateMove = false;
			}
			if (monsters[i].updateArea) {
				Xonix_canvas.p_area = true;
				update = true;
				monsters[i].updateArea = false;
			}
		}

	}

	private void clearMonsters() {
		int i;
		for (i = 0; i < MAX_MONSTERS; i++) {
			monsters[i] = null;
		}
		monstersNum = 0;
	}

	/**
	 * Compacts the array: each null slot is filled by the next non-null entry, and the count
	 * becomes the first null index. Example: [A, null, B] with count 3 becomes [A, B, null] with
	 * count 2.
	 */
	private void updateMonsters() {

		int i, m;

		for (i = 0; i < monstersNum; i++) {
			if (monsters[i] == null) {
				// found null

				// find first not-null
				for (m = i + 1; m < monstersNum; m++) {
					if (monsters[m] != null) {
						monsters[i] = monsters[m];
						monsters[m] = null;
						break;
					}
				}
				if (monsters[i] == null) {
					break;
				}
			}
		}

		for (i = 0; i < monstersNum; i++) {
			if (monsters[i] == null)
				break;
		}

		monstersNum = i;
		updateMonsters = false;
	}

	/**
	 * Returns true only when an area monster touches the cut path; removed monsters are nulled
	 * during the loop and compacted afterwards.
	 */
	private boolean collision() {

		int i;
		int linenum;

		for (i = 0; i < monstersNum; i++) {
			switch (monsters[i].type) {
			case Monster.TYPE_BORDER:
				if (player.mode == Player.MODE_MOVE) {
					/* check collision with player */
					if (player.x == monsters[i].x && player.y == monsters[i].y) {
						/* DIE (from border monster) */
						System.out.println("DIE");
						if (!Xonix_canvas.special_immortality) {
							player.lifeLeft--;
							if (playSound)
								AlertType.ERROR.playSound(Xonix_MIDlet.display);
							gameSleep(500);
							player.stopMove();
							Xonix_canvas.p_area = true;
							throwBorderMonster(i);
						}
					} else {
						/* check for opened border remove */
						if (player.updateArea) {
							// After a capture, a border monster no longer on any line of the new
							// field (index below 1) is dropped.
							linenum = field
									.pointBelongLine(monsters[i].x, monsters[i].y);
							if (linenum < 1) {
								monsters[i] = null;
								updateMonsters = true;
							}
						}
					}

				}
				break;

			case Monster.TYPE_AREA:
				if (player.mode == Player.MODE_CUT) {
					// The player's current cell is appended so the open segment from the last
					// vertex to the player is included in the hit test; it is removed afterwards.
					player.cutWay.addPoint(player.x, player.y);

					linenum = player.cutWay.pointBelongLine(monsters[i].x,
							monsters[i].y);

					if (linenum > 0) {
						/* DIE (from area monster) */
						System.out.println("DIE");
						if (!Xonix_canvas.special_immortality) {
							player.lifeLeft--;
							if (playSound)
								AlertType.ERROR.playSound(Xonix_MIDlet.display);
							gameSleep(500);
							// The player returns to the first vertex of the cut path, where the
							// cut began.
							player.x = player.cutWay.Vertex[0].x;
							player.y = player.cutWay.Vertex[0].y;
							player.stopCut();
						}
						return true;
					}

					player.cutWay.removePoint(player.cutWay.length);
				} else if (player.updateArea) { /* check captured monsters */

					// An area monster now outside the field has been captured and is removed.
					if (!field.pointBelongArea(monsters[i].x, monsters[i].y)) {
						monsters[i] = null;
						areaMonstersNum--;
						updateMonsters = true;
					}

				}
			}
		}

		if (updateMonsters) {
			updateMonsters();
			// With no area monsters left, the percent is forced to 100 so the level completes.
			if (areaMonstersNum == 0)
				squareCurPercent = 100;
		}

		pCanvas.getScore();
		// At most one bonus life per step: a score of 130 against threshold 120 grants one life
		// and moves the threshold to 240.
		if (Xonix_canvas.SCORE >= scoreNextLife) {
			player.lifeLeft++;
			scoreNextLife += scoreNewLife;
		}

		// Lives are checked before completion, so a death on the capturing move still ends the
		// game.
		if (player.lifeLeft == 0) {
			gameOver = true;
		} else if (squareCurPercent >= squareReqPercent) {
			levelCompleted = true;
			System.out.println("Level completed");
		}

		return false;
	}

	public synchronized void pause() {
		if (!pauseflag)
			pauseflag = true;
	}

	/**
	 * notify wakes the run loop waiting in its pause loop on this monitor.
	 */
	public synchronized void resume() {

		if (pauseflag) {
			pauseflag = false;
			this.notify();
		}
	}

	/**
	 * The start point lies outside the bounding box, so the loop runs at least once; it samples
	 * strictly inside the box until the point is inside the area and on no border line. The field
	 * must contain such a cell.
	 */
	public Point getRandomPointInField() {
		Point pt = new Point();
		field.updateMinMax();

		pt.x = field.minX - 1;
		pt.y = field.minY - 1;

		while (!field.pointBelongArea(pt.x, pt.y) || field.pointBelongLine(pt.x, pt.y) > 0) {
			pt.x = rnd.getRandomInt(field.minX + 1,
					field.maxX - 1);
			pt.y = rnd.getRandomInt(field.minY + 1,
					field.maxY - 1);
		}

		return pt;
	}

	/**
	 * Each axis gets +1 for 51..100 and -1 for 0..50, so neither component is ever 0 and the
	 * direction is always diagonal.
	 */
	public Point getRandomDirection() {
		Point dir = new Point();
		dir.x = rnd.getRandomInt(0, 100);
		dir.y = rnd.getRandomInt(0, 100);
		if (dir.x > 50)
			dir.x = 1;
		else
			dir.x = -1;
		if (dir.y > 50)
			dir.y = 1;
		else
			dir.y = -1;
		return dir;
	}

	/**
	 * Draws from the display's color count until the result differs from the background color.
	 */
	public int getRandomColor() {
		int clr = Xonix_canvas.col_bg;

		while (clr == Xonix_canvas.col_bg) {
			clr = rnd.getRandomInt(0, Xonix_MIDlet.display.numColors() - 1);
		}

		return clr;
	}

	/**
	 * Being synchronized, the sleep holds this monitor, so pause and resume block until it ends.
	 */
	synchronized void gameSleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException ie) {
			ie.printStackTrace();
		}
	}

}
