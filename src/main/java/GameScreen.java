/*
 * Runs the whole game on one full-screen canvas. keyPressed only stores the key in static fields,
 * and each paint call draws the current screen and uses that stored key, so screens advance one
 * frame at a time. Two integer state machines drive it: screenState, changed through setScreen,
 * covers loading, menus, settings and results, and while it is 13, paintGame runs the in-game
 * states set through setGameState. All game data lives in shared static fields: the bag of pieces,
 * the racks in grid, the per-colour scores, and the HexBoard model drawn by a BoardRenderer. Saved
 * games and settings are written with DataOutputStream in a fixed field order and read back
 * through Storage in that same order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Canvas {
	// Compared with GuardTable.guards at the start of each method; on a mismatch the method does nothing.
	public static int checksum0 = 28334;
	public static int checksum1 = 61137;
	public static int checksum2 = 50727;
	public static int checksum3 = 38016;
	public static int checksum4 = 20125;
	public static int checksum5 = 46434;
	public static int checksum6 = 40213;
	public static int checksum7 = 13707;

	private static Ingenious midlet = null;
	private static TextFont font = null;
	private static TextFont nameFont = null;
	private static TextFont largeFont = null;
	public static AudioBase audio = null;
	/**
	 * Index of the chosen music option, kept at 0 or 1 by changeSelection, copied into audio.track
	 * when the game music restarts and saved as the last settings byte.
	 */
	private static int selection = 0;
	/**
	 * keyCode, gameAction and keyDown form a one-key latch: keyPressed sets them, paint reads
	 * them, and most handlers clear keyDown once they have acted, so one press is not handled
	 * again on later frames.
	 */
	public static int keyCode = 0;
	public static int gameAction = 0;
	public static boolean keyDown = false;
	/**
	 * Bag of undrawn pieces: fillPieceStack adds 120, takePiece removes a random one, and
	 * replaceRack puts swapped pieces back.
	 */
	public static Vector pieces = new Vector(120);
	public static Random random = new Random();
	/**
	 * Racks indexed [player][slot], where null is an empty slot; rows of inactive players stay all
	 * null after fillRacks.
	 */
	public static Cell[][] grid = null;
	/**
	 * Rack size: 6 slots with more than one player and 1 in solo play, set by fillRacks and
	 * restored by loadRacks.
	 */
	public static int columns = 0;

	/** The highlight mask. */
	public static int highlightMask = 0;
	/** The limit. */
	public static int limit = 18;
	/** The player count. */
	public static int playerCount = 0;
	/** The player types. */
	public static int[] playerTypes = new int[] {1, 2, 0, 0};
	/** The player names. */
	public static String[] playerNames = new String[] {
		GameText.playerNamePrefix + "1",
		GameText.playerNamePrefix + "2",
		GameText.playerNamePrefix + "3",
		GameText.playerNamePrefix + "4"
	};
	/** The display names. */
	public static String[] displayNames = new String[4];
	/** The scores. */
	public static byte[][] scores = null;
	/** The players. */
	public static ComputerPlayer[] aiPlayers = new ComputerPlayer[4];
	/**
	 * Player indices from best to worst as ordered by sortRanking, read by the end screens.
	 */
	public static int[] rankOrder = new int[4];
	/**
	 * Starts at 4, one past the last player, so the first nextTurn of a new game wraps to player
	 * 0, starts round 1 and shows the round overview.
	 */
	public static int currentPlayer = 4;

	/** The cursor index. */
	public static int cursorIndex = 0;
	/** The selected cell. */
	public static Cell selectedCell = null;
	/** The cursor x position. */
	public static int cursorX = 0;
	/** The cursor y position. */
	public static int cursorY = 0;
	/** The orientation. */
	public static int orientation = 3;
	/**
	 * Incremented by nextTurn each time play wraps past player 3, so it is 1 during every player's
	 * first turn; isValidMove uses a different board check in that round.
	 */
	public static int round = 0;
	/**
	 * Set by scorePlacement when a colour reaches the limit, so the next nextTurn keeps the same
	 * player and then clears it; also set after loading so the saved player keeps the turn.
	 */
	public static boolean bonusTurn = false;
	/**
	 * Row highlighted in the highscore table after enterHighscore, 0 when the result did not get
	 * in.
	 */
	public static int selectedResult = 0;
	/**
	 * Labels of the four save slots, stored in the settings record.
	 */
	public static String[] savedNames = new String[4];
	/**
	 * Set when the settings record could not be read; the next New Game from the main menu then
	 * shows the welcome screen with its tutorial offer before player setup.
	 */
	public static boolean settingsCorrupt = false;
	/**
	 * Volume read from settings; screen 1 applies it when sound is switched on, or half the
	 * maximum if it is 0.
	 */
	public static int volumeLevel = 0;
	/**
	 * Current top-level screen; setScreen reads the old value to tidy up the screen being left
	 * before storing the new one.
	 */
	public static int screenState = 0;
	public static Image[] guiImages = null;
	public static Image titleImage = null, titleGlowImage = null, backgroundImage = null, logoImage = null, scoreboardImage = null, scoreboardWideImage = null;
	public static Image borderTopImage = null, borderBottomImage = null, alertBoxImage = null, rackImage = null, rackSoloImage = null, rackSelectionImage = null, tutorialArrow1 = null, tutorialArrow2 = null;
	public static Image[] tileImages = null, zoomTileImages = null, colorImages = null;
	/**
	 * Created when screen 13 is entered and released when it is left.
	 */
	public static BoardRenderer boardView = null;
	public static HexBoard gameModel = null;
	/**
	 * Player slot being renamed in setup; -1 means none, which leaves the setup menu's default
	 * selection.
	 */
	public static int selectedPlayer = -1;
	/**
	 * Last save slot used, so the save and load lists open on it; -1 before any.
	 */
	public static int selectedSlot = -1;
	public static int logoY = 0;
	public static int topMargin = 0;
	public static int bottomMargin = 0;
	public static int margin = 2;
	/**
	 * Highlight tile indices for the BoardRenderer, pulsing 9, 10, 11, 10, 9; drawHighlight and
	 * the scoring animation take a position in this array, not a tile index.
	 */
	public static final int[] animationFrames = new int[] {9, 10, 11, 10, 9};
	/**
	 * Position in animationFrames during the scoring animation; nextAnimatedLine resets it for
	 * each line.
	 */
	public static int animationFrame = 0;
	/**
	 * Highscore table on show, 0 to 3; ListMenu keeps one table per player count, at index
	 * playerCount - 1.
	 */
	public static int highscoreTable = 0;
	/**
	 * Set when a game was loaded; screen 13 then keeps the loaded data, and nextTurn skips the
	 * bonus-turn message once.
	 */
	public static boolean loadedFromSave = false;
	public static boolean tutorialMode = false;
	/**
	 * Tutorial text index, -1 before the first text; setGameState(0) advances it unless play is
	 * resuming from the pause menu.
	 */
	public static int tutorialStep = -1;
	public static String manualPage1 = null;
	public static String manualPage2 = null;
	public static String manualPage3 = null;
	/**
	 * Graphics of the current paint call, used by all static drawing helpers, so they may only run
	 * during paint.
	 */
	public static Graphics graphics = null;
	/**
	 * Loading step: while screenState is 0, paint does one step per frame until introFrame reaches
	 * introFrameCount.
	 */
	public static int introFrame = 0;
	public static int introFrameCount = 32;
	/**
	 * Counts 0 to 7 and wraps; items drawn when it is below 4, or from 4 up, blink 4 frames on and
	 * 4 off.
	 */
	public static int blinkTick = 0;
	/**
	 * In-game state while screenState is 13; states with the sign bit set also draw the board.
	 */
	public static int gameState = 1;
	/**
	 * State to resume when the pause menu is closed with back.
	 */
	public static int returnState = -1;
	/**
	 * State to go back to when the score overview opened from a turn is closed.
	 */
	public static int previousState = -1;
	/**
	 * In the rack state, true while the keys work the rack and false while the player looks over
	 * the board.
	 */
	public static boolean selectMode = true;
	public static boolean zoomed = false;
	/**
	 * Scoring animation position: the placed tile (0 or 1, and 2 when done) and the direction 0 to
	 * 5, stepped by nextAnimatedLine.
	 */
	private static int animTile = 0;
	private static int animDirection = -1;
	/**
	 * Frame counter shared by the logo screens, the scoring animation and the pause after a rack
	 * swap; each of them resets it first.
	 */
	public static int animTick = 0;
	/**
	 * Tutorial only: set once the text has been scrolled to the bottom, which enables Continue.
	 */
	public static boolean continueAvailable = false;
	/**
	 * Wrapped lines of a pending message; while it is not null, paint draws the box at the end of
	 * the frame and holds the next frame.
	 */
	public static Vector messageLines = null;
	/**
	 * Left edge of the glow strip swept over the title; values at or below -5 keep it hidden.
	 */
	public static int glowX = -176;
	/**
	 * Vertical offset of sliding rack pieces, cut to 3/4 each frame until it reaches 0.
	 */
	public static int slideOffset = 0;
	public static final int[] colorPalette = {15597568, 56576, 30719, 16746496, 16776960, 11141307};
	/**
	 * Slide-in offset of the score charts and the amount it drops next frame; see startSlideIn.
	 */
	public static int barWidth = 0;
	public static int barStep = 0;
	/**
	 * First ranking row shown and whether more rows follow, both updated by drawRanking.
	 */
	public static int scrollIndex = 0;
	public static boolean hasMoreEntries = false;
	/**
	 * Horizontal scroll of the tiled background, kept between minus one image width and 0.
	 */
	private static int backgroundX = 0;

	public static final void changeSelection(int delta) {
		if (checksum0 != GuardTable.guards[0]) return;
		// Wraps between the two options: 1 + 1 becomes 0 and 0 - 1 becomes 1. During a game,
		// screen 13, the music restarts at once so the change is heard.
		selection += delta;
		if (selection > 1)
			selection = 0;
		if (selection < 0)
			selection = 1;
		if (screenState == 13)
			restartMusic();
	}

	public static final void restartMusic() {
		if (checksum3 != GuardTable.guards[3]) return;
		// The chosen option reaches the player through audio.track; play is then called looping
		// with a random argument of 1, 2 or 3.
		audio.track = selection;
		audio.stop();
		audio.play(1 + Math.abs(random.nextInt()) % 3, true);
	}

	/**
	 * Instantiates a new game screen.
	 *
	 * @param ingenious the ingenious
	 */
	public GameScreen(Ingenious ingenious) {
		midlet = ingenious;
		this.setFullScreenMode(true);
		// Audio exists from construction on, because the loading frames call loadSound on it.
		audio = AudioBase.create(midlet, 4, 6);
	}

	public static final Image loadImage(String s) {
		if (checksum1 != GuardTable.guards[1]) return null;
		Image image = null;
		try {
			// Returns null when the resource cannot be read or decoded.
			image = Image.createImage(s);
		}
		catch (Exception ex) {
		}
		return image;
	}

	/**
	 * Load frames.
	 *
	 * @param name the name
	 * @return the image[]
	 */
	public static final Image[] loadFrames(String name) {
		if (checksum6 != GuardTable.guards[6]) return null;
		Image frames[] = null;
		try {
			// Resource layout: a short frame count, then one short byte length per frame, then the
			// encoded images back to back.
			DataInputStream stream = new DataInputStream(
				Ingenious.instance.getClass().
				getResourceAsStream(name));
			short nFrames = stream.readShort();
			int[] frameSizes = new int[nFrames];

			frames = new Image[nFrames];
			int maxSize = 0;
			for (int i = 0; i < nFrames; i++) {
				frameSizes[i] = stream.readShort();
				if (frameSizes[i] > maxSize) maxSize = frameSizes[i];
			}
			// One buffer sized for the largest frame is reused; createImage reads only the first
			// frameSizes[i] bytes of it.
			byte[] buffer = new byte[maxSize];
			for (int i = 0; i < frameSizes.length; i++) {
				int pos = 0;
				int read;
				// read may return fewer bytes than asked, so it repeats until the frame is
				// complete or the stream ends.
				do {
					read = stream.read(buffer, pos, frameSizes[i] - pos);
					pos += read;
				} while (read != -1 && pos < frameSizes[i]);

				frames[i] = Image.createImage(buffer, 0, frameSizes[i]);
			}
			stream.close();
			System.gc();
		}
		catch (Exception ex) {
		}
		// After a failure the array comes back filled as far as it got, with null for frames not
		// yet created, or null if the header could not be read.
		return frames;
	}

	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.Canvas#keyPressed(int)
	 */
	public final void keyPressed(int key) {
		if (checksum6 != GuardTable.guards[6]) return;
		// Only stores the key; all reactions happen in the next paint.
		keyCode = key;
		gameAction = 0;
		keyDown = true;
		try {
			// getGameAction throws IllegalArgumentException for a code that is not a valid key,
			// which leaves gameAction at 0.
			gameAction = getGameAction(key);
		}
		catch (Exception ex) {
		}
	}

	public final void keyReleased(int key) {
		if (checksum2 != GuardTable.guards[2]) return;
	}

	/**
	 * Save piece stack.
	 *
	 * @param out the output stream
	 * @throws Exception the exception
	 */
	public static final void savePieceStack(DataOutputStream out) throws Exception {
		if (checksum6 != GuardTable.guards[6]) return;
		// Layout: a short count, then two bytes per piece; loadPieceStack reads the same layout.
		out.writeShort(pieces.size());
		for (int i = 0; i < pieces.size(); i++) {
			Cell piece = (Cell) pieces.elementAt(i);
			out.writeByte(piece.first);
			out.writeByte(piece.second);
		}
	}

	/**
	 * Load piece stack.
	 *
	 * @param inputstream the input stream
	 * @throws Exception the exception
	 */
	public static final void loadPieceStack(DataInputStream inputstream) throws Exception {
		if (checksum7 != GuardTable.guards[7]) return;
		// Replaces the bag rather than adding to it.
		pieces.removeAllElements();
		short stackSize = inputstream.readShort();
		for (int i = 0; i < stackSize; i++) {
			byte first = inputstream.readByte();
			byte second = inputstream.readByte();
			Cell piece = new Cell(first, second);
			pieces.addElement(piece);
		}
	}

	/**
	 * Fill piece stack.
	 */
	public static final void fillPieceStack() {
		if (checksum7 != GuardTable.guards[7]) return;
		// Five copies of each of the six doubles (0,0) to (5,5): 30 pieces.
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j <= 5; j++) {
				pieces.addElement(new Cell(j, j));
			}
		}

		// Six copies of each of the 15 mixed pairs with j < k: 90 pieces, 120 in all, matching the
		// Vector's initial capacity.
		for (int i = 0; i < 6; i++) {
			for (int j = 0; j <= 5; j++)
				for (int k = j + 1; k <= 5; k++) {
					pieces.addElement(new Cell(j, k));
				}
		}
	}

	/**
	 * Get piece.
	 *
	 * @return the Cell
	 */
	public static final Cell takePiece() {
		if (checksum3 != GuardTable.guards[3]) return null;
		if (pieces.size() > 0) {
			// Drawing a random element means the bag's order does not matter; an empty bag yields
			// null.
			int i = Math.abs(random.nextInt()) % pieces.size();
			Cell piece = (Cell) pieces.elementAt(i);

			pieces.removeElementAt(i);
			return piece;
		}
		else {
			return null;
		}
	}

	public static final void saveRacks(DataOutputStream out) throws Exception {
		if (checksum5 != GuardTable.guards[5]) return;
		// Layout: a short slot count, then for each of the four racks two colour bytes per piece
		// or one -1 byte per empty slot, so the record length varies.
		out.writeShort(columns);
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < columns; j++) {
				Cell piece;

				if ((piece = grid[i][j]) != null) {
					out.writeByte(piece.first);
					out.writeByte(piece.second);
					continue;
				}
				out.writeByte(-1);
			}
		}
	}

	public static final void loadRacks(DataInputStream dis) throws Exception {
		if (checksum2 != GuardTable.guards[2]) return;
		columns = dis.readShort();
		grid = new Cell[4][columns];
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < columns; j++) {
				byte first;
				// A -1 byte marks an empty slot and has no second byte.
				if ((first = dis.readByte()) != -1) {
					byte second = dis.readByte();
					grid[i][j] = new Cell(first, second);
				}
				else {
					grid[i][j] = null;
				}
			}
		}
	}

	/**
	 * Fill grid.
	 *
	 * @param cols the number of cols
	 */
	public static final void fillRacks(int cols) {
		if (checksum2 != GuardTable.guards[2]) return;
		// Only active players, type not 0, get pieces; other rows stay null.
		columns = cols;
		grid = new Cell[4][columns];
		for (int i = 0; i < 4; i++) {
			if (playerTypes[i] != 0) {
				for (int j = 0; j < columns; j++) {
					grid[i][j] = takePiece();
				}
			}
		}

		// The tutorial needs a (1,1) piece in player 0's rack; if none was drawn, slot 2 is
		// overwritten with one.
		if (tutorialMode) {
			boolean hasPair = false;
			for (int j = 0; j < columns; j++) {
				if (grid[0][j].first == 1 && grid[0][j].second == 1) {
					hasPair = true;
					break;
				}
			}

			if (!hasPair)
				grid[0][2] = new Cell(1, 1);
		}
	}

	/**
	 * Refill the empty slots of the current rack.
	 */
	public static final void refillEmptySlots() {
		if (checksum5 != GuardTable.guards[5]) return;
		// Tops up only empty slots of the current rack; a slot stays null once the bag is empty.
		for (int i = 0; i < columns; i++) {
			if (grid[currentPlayer][i] == null)
				grid[currentPlayer][i] = takePiece();
		}
	}

	/**
	 * Refill rack.
	 */
	public static final void replaceRack() {
		if (checksum0 != GuardTable.guards[0]) return;
		Cell[] oldPieces = new Cell[columns];
		for (int i = 0; i < columns; i++) {
			oldPieces[i] = grid[currentPlayer][i];
			// The new pieces are drawn before the old ones go back, so a swap cannot return the
			// same pieces.
			grid[currentPlayer][i] = takePiece();
		}

		for (int i = 0; i < columns; i++) {
			if (oldPieces[i] != null)
				pieces.addElement(oldPieces[i]);
		}
	}

	/**
	 * Gets the mask of empty rack slots.
	 *
	 * @return the int
	 */
	public static final int getEmptyMask() {
		if (checksum2 != GuardTable.guards[2]) return 0;
		int mask = 0;
		// Bit i is set for each empty slot i; e.g. empty slots 1 and 4 give 18. Used as
		// highlightMask so only the refilled pieces slide in.
		for (int i = 0; i < columns; i++) {
			if (grid[currentPlayer][i] == null)
				mask |= 1 << i;
		}
		return mask;
	}

	/**
	 * Gets the first occupied rack slot of the current player.
	 *
	 * @return the slot, or -1 if the rack is empty
	 */
	public static final int firstOccupiedSlot() {
		// Returns -1 for an empty rack, which scorePlacement uses to deny a bonus turn.
		if (checksum6 != GuardTable.guards[6]) return 0;
		for (int i = 0; i < columns; i++) {
			if (grid[currentPlayer][i] != null) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Gets the colors with the lowest score, padded with -4.
	 */
	public static final byte[] lowestColors(int player) {
		if (checksum7 != GuardTable.guards[7]) return null;
		// 37 is above any reachable score, whose top is the solo limit 36, so the first colour
		// always sets lowest.
		byte lowest = 37;
		for (int j = 0; j < 6; j++) {
			if (scores[player][j] < lowest) {
				lowest = scores[player][j];
			}
		}
		byte[] sorted = new byte[6];
		for (int j = 0; j < 6; j++) {
			sorted[j] = -4;
		}

		// Example: scores {3,1,5,1,7,2} give lowest 1 and the result {1,3,-4,-4,-4,-4}; the first
		// -4 ends the list.
		int k = 0;
		for (int j = 0; j < 6; j++) {
			if (scores[player][j] == lowest) {
				sorted[k++] = (byte) j;
			}
		}
		return sorted;
	}

	/**
	 * Checks whether no rack piece shows one of the lowest colors.
	 *
	 * @return true, if successful
	 */
	public static final boolean canSwapRack() {
		if (checksum4 != GuardTable.guards[4]) return false;
		// True when no rack piece has either half in one of the player's weakest colours, which is
		// the condition for a rack swap; the -4 padding ends the scan.
		byte[] sorted = lowestColors(currentPlayer);
		for (int i = 0; i < 6; i++) {
			if (sorted[i] == -4)
				break;
			for (int j = 0; j < columns; j++) {
				Cell cell;
				if ((cell = grid[currentPlayer][j]) != null
					&& (cell.first == sorted[i] || cell.second == sorted[i])) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Save player data.
	 *
	 * @param out the output stream
	 * @throws Exception the exception
	 */
	public static final void savePlayers(DataOutputStream out) throws Exception {
		if (checksum4 != GuardTable.guards[4]) return;
		// Layout per player: type byte, name in UTF, six score bytes; then the current player as a
		// byte and the round as a short.
		for (int i = 0; i < 4; i++) {
			out.writeByte(playerTypes[i]);
			out.writeUTF(playerNames[i]);
			for (int j = 0; j < 6; j++) {
				out.writeByte(scores[i][j]);
			}
		}
		out.writeByte(currentPlayer);
		out.writeShort(round);
	}

	/**
	 * Load player data.
	 *
	 * @param dis the input
	 * @throws Exception the exception
	 */
	public static final void loadPlayers(DataInputStream dis) throws Exception {
		if (checksum1 != GuardTable.guards[1]) return;
		// Fresh scores are allocated before reading, replacing any arrays from an earlier game.
		scores = new byte[4][6];
		for (int i = 0; i < 4; i++) {
			playerTypes[i] = dis.readByte();
			playerNames[i] = dis.readUTF();
			for (int j = 0; j < 6; j++) {
				scores[i][j] = dis.readByte();
			}
		}
		currentPlayer = dis.readByte();
		round = dis.readShort();
	}

	/**
	 * Next players turn.
	 */
	public static final void nextTurn() {
		// Advances to the next active player. Passing player 3 wraps to 0, starts a new round and
		// shows the round overview. A pending bonus turn keeps the same player
		// instead. Solo play always stays on player 0 and counts each non-bonus turn as a round.
		if (checksum2 != GuardTable.guards[2]) return;
		boolean newRound = false;
		if (playerCount == 1) {
			currentPlayer = 0;
			if (!bonusTurn)
				round++;
		}
		else {
			if (!bonusTurn) {
				while (true) {
					currentPlayer++;
					if (currentPlayer >= 4) {
						newRound = true;
						currentPlayer = 0;
						round++;
					}
					if (playerTypes[currentPlayer] != 0) {
						break;
					}
				}
			}
			else if (!loadedFromSave) {
				// Bonus turns are announced by sound and message, except on the first turn after
				// loading, where bonusTurn was only set to keep the saved player.
				audio.playEffect(8);
				showMessage(GameText.bonusTurnText);
			}
		}
		// Everything from here runs on every turn change, bonus turns included: the rack cursor
		// goes to the first filled slot, the board cursor to the centre, and zoom is left.
		bonusTurn = false;
		selectMode = true;
		cursorIndex = firstOccupiedSlot();
		selectedCell = grid[currentPlayer][cursorIndex];
		cursorX = gameModel.dimension / 2;
		cursorY = gameModel.dimension / 2;
		setZoom(false);
		// Solo play goes straight to the rack state; a new round shows the round overview, state
		// 1, unless a tutorial step takes over; otherwise humans get the rack state and computers
		// the thinking state.
		if (playerCount == 1) {
			setGameState(-2147483646);
		}
		else if (newRound) {
			if (tutorialMode && ((tutorialStep == -1 || tutorialStep == 8))) {
				setGameState(0);
			}
			else {
				setGameState(1);
			}
		}
		else if (tutorialMode &&
			((tutorialStep == 6) || (tutorialStep == 13) || (tutorialStep == 14))) {
			setGameState(0);
		}
		else {
			setGameState(playerTypes[currentPlayer] == 1 ? -2147483646 : -2147483642);
		}
	}

	/**
	 * Score the placed pair for the current player.
	 */
	public static final void scorePlacement() {
		// Adds both halves of the placed pair to the current player's colour scores, capped at
		// limit. Crossing the limit in a colour grants a bonus turn, but only while
		// the rack still holds a piece. Scores stay at or below 36, so the byte cast cannot wrap.
		if (checksum3 != GuardTable.guards[3]) return;
		int index = gameModel.indexOf(cursorX, cursorY);
		// The first half is scored at the cursor cell in orientation; the last scoreCell argument
		// is 0 here, 1 for the second half and -1 in previewScore.
		int score = gameModel.scoreCell(index, selectedCell.first, orientation, 0);
		byte oldScore = scores[currentPlayer][selectedCell.first];
		scores[currentPlayer][selectedCell.first] = (byte) Math.min(limit, oldScore + score);
		// Example with limit 18: oldScore 15 plus 4 gives 19, stored as 18, and since 15 < 18 <=
		// 19 a bonus turn follows if the rack still holds a piece.
		if (oldScore < limit && oldScore + score >= limit && firstOccupiedSlot() != -1) {
			bonusTurn = true;
		}

		// The second half lies on the neighbour in orientation and is scored with the opposite
		// direction, which points back at the first half.
		index = gameModel.neighbor(index, orientation);
		score = gameModel.scoreCell(index, selectedCell.second,
			HexBoard.oppositeDirection(orientation), 1);
		oldScore = scores[currentPlayer][selectedCell.second];
		scores[currentPlayer][selectedCell.second] = (byte) Math.min(limit, oldScore + score);
		if (oldScore < limit && oldScore + score >= limit && firstOccupiedSlot() != -1) {
			bonusTurn = true;
		}
	}

	public static final int previewScore() {
		if (checksum7 != GuardTable.guards[7]) return 0;
		int index;
		// The same two scoreCell calls as scorePlacement with -1 as last argument and no score
		// change; the tutorial uses it to demand a move worth at least 2.
		int score = gameModel.scoreCell(
			index = gameModel.indexOf(cursorX, cursorY), selectedCell.first,
			orientation, -1);
		score += gameModel.scoreCell(
			index = gameModel.neighbor(index, orientation),
			selectedCell.second, HexBoard.oppositeDirection(orientation), -1);
		return score;
	}

	/**
	 * Check game end condition.
	 *
	 * @return true, if successful
	 */
	public static final boolean isGameOver() {
		// The game ends when any player has every colour at the limit, otherwise when the board
		// reports noPairFits.
		if (checksum0 != GuardTable.guards[0]) return false;
		for (int i = 0; i < 4; i++) {
			// Inactive players keep all-zero scores, so only an active player with every colour at
			// the limit ends the game here.
			boolean stop = true;
			for (int j = 0; j < 6; j++) {
				if (scores[i][j] < limit) {
					stop = false;
					break;
				}
			}
			if (stop)
				return true;
		}
		return gameModel.noPairFits();
	}

	/**
	 * Sort players by score.
	 */
	public static final void sortRanking() {
		if (checksum4 != GuardTable.guards[4]) return;
		for (int i = 0; i < 4; i++)
			rankOrder[i] = i;

		// Three bubble passes over four entries fully sort them best first: a pair swaps when the
		// left player compares lower, and equal players keep index order.
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				if (compareScores(scores[rankOrder[j]], scores[rankOrder[j + 1]]) == -1) {
					int tmp = rankOrder[j];
					rankOrder[j] = rankOrder[j + 1];
					rankOrder[j + 1] = tmp;
				}
			}
		}
	}

	public static final int compareScores(byte[] score1, byte[] score2) {
		if (checksum3 != GuardTable.guards[3]) return 0;
		int[] p1 = new int[6];
		int[] p2 = new int[6];
		// Order the color indices by ascending score for both players.
		for (int i = 1; i < 6; i++) {
			int j;
			// Insertion sort of colour indices: p1 starts with 0 in place 0, and each index i goes
			// after every index whose score is not larger, so ties keep ascending index order.
			for (j = 0; j < i && score1[i] >= score1[p1[j]]; j++);
			for (int k = i; k > j; k--) {
				p1[k] = p1[k - 1];
			}
			p1[j] = i;

			for (j = 0; j < i && score2[i] >= score2[p2[j]]; j++);
			for (int k = i; k > j; k--) {
				p2[k] = p2[k - 1];
			}
			p2[j] = i;
		}

		// Compares the two sorted score lists from the weakest colour up, and the first difference
		// decides; e.g. sorted {3,4,6,...} against {3,5,5,...} gives -1 at the second place.
		for (int i = 0; i < 6; i++) {
			if (score1[p1[i]] > score2[p2[i]]) {
				return 1;
			}
			if (score1[p1[i]] < score2[p2[i]]) {
				return -1;
			}
		}
		return 0;
	}

	public static final boolean isValidMove(int cell, int direction) {
		if (checksum1 != GuardTable.guards[1]) return false;
		// round is 1 during every player's first turn, because nextTurn raises it only when play
		// wraps past player 3.
		if (round == 1) {
			return gameModel.fitsBesideFreeStart(cell, direction);
		}
		else {
			return gameModel.canLink(cell, direction);
		}
	}

	/**
	 * Setup player information.
	 */
	public static final void setupPlayers() {
		if (checksum7 != GuardTable.guards[7]) return;
		int k = 1;
		playerCount = 0;
		for (int i = 0; i < 4; i++) {
			if (playerTypes[i] != 0) {

				// Humans show their own name; computers get the computer prefix and a number that
				// counts computers only, so computers in slots 2 and 4 become prefix1 and prefix2.
				displayNames[i] = playerTypes[i] == 1 ? playerNames[i] :
						new StringBuffer().append(GameText.computerNamePrefix).append(k++).toString();

				playerCount++;
			}

			// Types 2, 3 and 4 create a ComputerPlayer with 0, 1 and 2 as second argument; types 0
			// and 1 create none.
			if (playerTypes[i] == 2)
				aiPlayers[i] = new ComputerPlayer(i, 0);
			else if (playerTypes[i] == 3)
				aiPlayers[i] = new ComputerPlayer(i, 1);
			else if (playerTypes[i] == 4) {
				aiPlayers[i] = new ComputerPlayer(i, 2);
			}
		}

		// Solo play needs 36 per colour, otherwise 18; the score charts scale their columns with
		// this limit.
		limit = playerCount == 1 ? 36 : 18;
	}

	/**
	 * Enter a human player's result into the highscore table.
	 */
	public static final void enterHighscore(int player) {
		if (checksum5 != GuardTable.guards[5]) return;
		// Only humans enter the table, with their six scores sorted ascending, weakest first.
		if (playerTypes[player] == 1) {
			byte sorted[] = new byte[6];
			System.arraycopy(scores[player], 0, sorted, 0, 6);

			for (int j = 0; j < 5; j++) {
				for (int k = 0; k < 5; k++) {
					if (sorted[k] > sorted[k + 1]) {
						byte tmp = sorted[k];
						sorted[k] = sorted[k + 1];
						sorted[k + 1] = tmp;
					}
				}
			}
			// The table is chosen by playerCount - 1; -1 from insert means no entry and is shown
			// as row 0.
			selectedResult = ListMenu.insert(playerCount - 1, playerNames[player], sorted);

			if (selectedResult == -1) {
				selectedResult = 0;
			}
		}
	}

	/**
	 * Save game.
	 */
	public static final boolean saveGame(int slot) {
		if (checksum0 != GuardTable.guards[0]) return false;
		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(stream);
			// Write order must match loadGame: pieces, racks, players, then the board.
			savePieceStack(out);
			saveRacks(out);
			savePlayers(out);
			gameModel.save(out);

			byte[] data = stream.toByteArray();
			out.close();

			// The slot label changes only after the record was written.
			if (!Storage.write(
					new StringBuffer().append("IngeniousGS").append(slot).toString(),
					data)) { return false; }

			setSaveName(slot);
			return true;
		}
		catch (Exception ex) { return false; }
	}

	/**
	 * Set save name.
	 */
	public static final void setSaveName(int slot) {
		if (checksum5 != GuardTable.guards[5]) return;
		// Starts at the longest display name so the first pass cuts nothing; each later pass cuts
		// every longer name to maxLen characters plus a dot until the label fits the screen width
		// less three guiImages[4] widths. E.g. if names Alexander and Bo do not fit, the second
		// pass gives Alexande. and Bo.
		int maxLen = 0;
		for (int j = 0; j < 4; j++) {
			if (playerTypes[j] != 0
					&& displayNames[j].length() > maxLen) {
				maxLen = displayNames[j].length();
			}
		}

		StringBuffer sb = new StringBuffer();
		do {
			sb.setLength(0);
			for (int j = 0; j < 4; j++) {
				if (playerTypes[j] != 0) {
					if (sb.length() > 0)
						sb.append(", ");

					if (displayNames[j].length() > maxLen) {
						sb.append(displayNames[j].substring(0, maxLen))
								.append('.');
					}
					else {
						sb.append(displayNames[j]);
					}
				}
			}
			sb.append(GameText.saveRoundPrefix).append(round)
					.append(")");

			maxLen--;
		} while (font.stringWidth(sb.toString()) > 176 - 3
				* guiImages[4].getWidth());

		savedNames[slot] = sb.toString();
		updateSaveLabels();
	}

	/**
	 * Load game.
	 */
	public static final boolean loadGame(int slot) {
		if (checksum6 != GuardTable.guards[6]) return false;
		try {
			byte[] bytes = null;
			// Record key is IngeniousGS plus the slot number, as in saveGame.
			if ((bytes = Storage.read("IngeniousGS" + slot)) == null) {
				return false;
			}
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes));
			// Read order mirrors saveGame; the board is rebuilt from the remaining bytes.
			loadPieceStack(dis);
			loadRacks(dis);
			loadPlayers(dis);

			gameModel = new HexBoard(dis);

			dis.close();
			// Only the data is loaded; the caller sets loadedFromSave and enters screen 13, which
			// rebuilds display names and computer players from the loaded types.
			return true;

		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Load settings.
	 */
	public static final void loadSettings() {
		if (checksum3 != GuardTable.guards[3]) return;
		try {
			// Layout: four save labels, then name and type for each player, then the volume and
			// music selection bytes, as written by saveSettings; any exception goes to the catch.
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(Storage.read("IngeniousSettings")));
			for (int i = 0; i < 4; i++) {
				savedNames[i] = dis.readUTF();
			}

			for (int i = 0; i < 4; i++) {
				playerNames[i] = dis.readUTF();
				playerTypes[i] = dis.readByte();
			}

			volumeLevel = dis.readByte();
			selection = dis.readByte();
			dis.close();
		}
		catch (Exception ex) {
			// On failure only the slot labels are reset; names and types keep their defaults or
			// what was read before the error.
			for (int i = 0; i < 4; i++) {
				savedNames[i] = GameText.emptySlot;
			}
			settingsCorrupt = true;
		}
	}

	/**
	 * Save settings.
	 */
	public static final void saveSettings() {
		if (checksum7 != GuardTable.guards[7]) return;
		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(stream);
			for (int i = 0; i < 4; i++) {
				out.writeUTF(savedNames[i]);
			}

			for (int i = 0; i < 4; i++) {
				out.writeUTF(playerNames[i]);
				out.writeByte(playerTypes[i]);
			}

			// Stores the volume the audio object currently has, so changes made in either settings
			// menu are kept.
			out.writeByte(audio.getVolumeLevel());
			out.writeByte(selection);
			byte[] data = stream.toByteArray();
			out.close();

			Storage.write("IngeniousSettings", data);
		}
		catch (Exception ex) {
		}
	}

	/**
	 * Change to this menu.
	 */
	public static final void setScreen(int screen) {
		if (checksum3 != GuardTable.guards[3]) return;
		// The first switch tidies up the screen being left, since screenState still holds it; the
		// second prepares the new screen.
		switch (screenState) {
			case 4:
				ScrollMenu.setLabel(134217732,
						GameText.volumeLabel + GameText.volumeLevels[audio.getVolumeLevel()]);

				ScrollMenu.setLabel(
						134217733,
						GameText.musicLabel
								+ GameText.musicNames[selection]);
				break;
			case 13:
				// Leaving a game drops all game objects so the next game or load starts fresh.
				pieces.removeAllElements();
				grid = null;
				gameModel = null;
				boardView = null;
				for (int j = 0; j < 4; j++) {
					aiPlayers[j] = null;
				}
				audio.track = 2;
				gameState = -1;
				break;
		}
		switch (screen) {
			case 2:
				logoImage = loadImage("/logo_exozet.png");
				animTick = 0;
				audio.play(0, true);
				break;
			case 3:
				logoImage = null;
				logoImage = loadImage("/logo_navigo.png");
				animTick = 0;
				break;
			case 4:
				logoImage = null;
				logoImage = loadImage("/logo.png");
				// (208 - height) >> 1 centres the logo, since - binds before >>; it then moves
				// down by a quarter of the title height.
				logoY = (208 - logoImage.getHeight() >> 1)
						+ titleImage.getHeight() / 4;
				break;
			case 5:
				ScrollMenu.setBounds((titleImage.getHeight() + (margin << 1)),
						(208 - bottomMargin - margin));
				ScrollMenu
						.setItemIds(new int[] { 0, 1, 2, 7, 3, 6 });
				audio.play(0, true);
				break;
			case 6:
				ScrollMenu.setItemIds(new int[] { 134217732,
						134217733 });

				break;
			case 8:
				ScrollMenu.setText(GameText.welcomeText);
				break;
			case 9:
				ScrollMenu.setBounds((titleImage.getHeight() + (margin << 1)),
						(208 - bottomMargin - margin));
				ScrollMenu.setItemIds(new int[] { 12, 13,
						134217736, 134217737, 134217738, 134217739 });
				for (int j = 0; j < 4; j++) {
					updatePlayerLabel(j);
				}
				if (selectedPlayer != -1) {
					ScrollMenu.selectItem(134217736 + selectedPlayer);
				}
				break;
			case 10:
				ListMenu.setFont(largeFont);
				ListMenu.setText(playerNames[selectedPlayer]);
				break;
			case 11:
				ScrollMenu.setItemIds(new int[] { 17, 18, 19, 20 });
				if (selectedSlot != -1) {
					ScrollMenu.selectItem(17 + selectedSlot);
				}
				break;
			case 12: {
				// Coming from another screen, the table for the current player count opens, at
				// least table 0; when re-entered by switching tables, the highlight returns to row
				// 0.
				if (screenState != 12) {
					highscoreTable = Math.max(0, playerCount - 1);
				}
				else {
					selectedResult = 0;
				}
				ScrollMenu.setBounds((topMargin + margin),
						(208 - bottomMargin - margin - font.lineHeight));

				StringBuffer sb = new StringBuffer(30);
				for (int j = 0; j < ListMenu.entryCount; j++) {
					sb.setLength(0);
					sb.append(j + 1).append(". ")
							.append(ListMenu.names[highscoreTable][j])
							.append(" ... ");
					// Only the first of each entry's six scores is listed; screen 12 shows all six
					// of the highlighted row along the bottom.
					sb.append(ListMenu.scores[highscoreTable][j][0]);
					ScrollMenu.setLabel(21 + j, sb.toString());
				}

				ScrollMenu.setItemIds(new int[] { 21, 22, 23, 24, 25 });
				ScrollMenu.selectItem(21 + selectedResult);
				break;
			}
			case 13:
				// A new game builds scores, players, bag, racks and board; a loaded game already
				// has them and only rebuilds display names and computer players.
				if (!loadedFromSave) {
					scores = new byte[4][6];
					setupPlayers();
					fillPieceStack();
					fillRacks(playerCount > 1 ? 6 : 1);
					int value;
					switch (playerCount) {
						case 3:
							value = -2;
							break;
						case 4:
							value = -3;
							break;
						default:
							value = -1;
							break;
					}
					gameModel = new HexBoard(7, (byte) value);

					// currentPlayer 4 and round 0 let the nextTurn below start round 1 with player
					// 0.
					currentPlayer = 4;
					round = 0;
					bonusTurn = false;
				}
				else {
					setupPlayers();
					// bonusTurn makes the following nextTurn keep the loaded currentPlayer.
					bonusTurn = true;
				}
				boardView = new BoardRenderer(gameModel);
				boardView.setBounds(0, topMargin, 176,
						(208 - topMargin - bottomMargin));
				nextTurn();
				restartMusic();
				loadedFromSave = false;
				break;
			case 14:
				for (int j = 0; j < 4; j++) {
					enterHighscore(j);
				}

				sortRanking();
				// A human winner gets a winner text here; otherwise the call goes straight on to
				// the ranking, and the return skips the tail so the nested call's screenState of
				// 15 is not overwritten with 14.
				if (playerTypes[rankOrder[0]] == 1) {
					audio.playEffect(8);
					ScrollMenu.setBounds(topMargin,
							208 - bottomMargin);

					ScrollMenu.setText(new StringBuffer()
							.append(displayNames[rankOrder[0]])
							.append(GameText.winnerSuffix)
							.toString());

					break;
				}
				audio.playEffect(9);
				setScreen(15);
				return;
			case 15:
				// Puts the rank before each active player's display name; the loop stops at the
				// first inactive player in rank order.
				for (int j = 0; j < 4 && playerTypes[rankOrder[j]] != 0; j++) {
					displayNames[rankOrder[j]] = new StringBuffer()
							.append(j + 1).append(". ")
							.append(displayNames[rankOrder[j]]).toString();

				}

				startSlideIn(208 - topMargin - bottomMargin);
				break;
			case 16:
				enterHighscore(0);
				audio.playEffect(8);
				break;
			case 17:
				ScrollMenu.setBounds(0,
						(208 - bottomMargin - margin));

				ScrollMenu.setText(manualPage1);
				break;
			case 18:
				ScrollMenu.setBounds(0,
						(208 - bottomMargin - margin));

				ScrollMenu.setText(manualPage2);
				break;
			case 19:
				ScrollMenu.setBounds(0,
						(208 - bottomMargin - margin));

				ScrollMenu.setText(manualPage3);
				break;
			case 20:
				ListMenu.setFont(largeFont);
				ListMenu.setText(playerNames[currentPlayer]);

				break;
		}
		// Every screen change drops the pending key so it does not act on the new screen.
		gameAction = 0;
		keyCode = 0;
		keyDown = false;
		screenState = screen;
	}

	/**
	 * Update the label of a player slot.
	 */
	public static final void updatePlayerLabel(int player) {
		if (checksum5 != GuardTable.guards[5]) return;
		int ptype = playerTypes[player];
		// E.g. a human in index 2 reads 3. and the name; other types show their type name.
		ScrollMenu.setLabel(134217736 + player,
				new StringBuffer().append(player + 1).append(". ")
						.append(ptype == 1
								? playerNames[player]
								: GameText.playerTypeNames[ptype]).toString());
	}

	/**
	 * Set labels in the load game screen.
	 */
	public static final void updateSaveLabels() {
		if (checksum5 != GuardTable.guards[5]) return;
		for (int i = 0; i < 4; i++) {
			ScrollMenu.setLabel(17 + i,
					new StringBuffer().append(i + 1).append(". ")
							.append(savedNames[i]).toString());

		}
	}

	/**
	 * Change the volume or music setting and update its label.
	 */
	public static final void handleSettingsItem(int item) {
		if (checksum4 != GuardTable.guards[4]) return;
		// Called with whatever ScrollMenu.handleKey returned; only the two setting ids react, and
		// ScrollMenu.selected tells whether LEFT or RIGHT changed them.
		switch (item) {
			case 134217732:
				if (ScrollMenu.selected == Canvas.LEFT) {
					audio.volumeDown();
				}
				else if (ScrollMenu.selected == Canvas.RIGHT) {
					audio.volumeUp();
				}
				ScrollMenu.setLabel(
						134217732,
						GameText.volumeLabel
								+ GameText.volumeLevels[audio.getVolumeLevel()]);

				return;
			case 134217733:
				if (ScrollMenu.selected == Canvas.LEFT) {
					changeSelection(-1);
				}
				else if (ScrollMenu.selected == Canvas.RIGHT) {
					changeSelection(1);
				}
				ScrollMenu
						.setLabel(
								134217733,
								GameText.musicLabel
										+ GameText.musicNames[selection]);

				break;
		}
	}

	public static final void checkHighscores() {
		if (checksum6 != GuardTable.guards[6]) return;
		// Finds the first human whose scores qualify and asks for a name on screen 20, which then
		// walks the remaining humans; with none, the results follow directly: 16 in solo play, 14
		// otherwise.
		for (int i = 0; i < 4; i++) {
			if (playerTypes[i] != 1)
				continue;
			if (ListMenu.getRank(playerCount - 1, scores[i]) != -1) {
				currentPlayer = i;
				setScreen(20);
				return;
			}
		}

		setScreen(playerCount == 1 ? 16 : 14);
	}

	/**
	 * Set up the tutorial: player 2 is a computer, players 3 and 4 are off.
	 */
	public static final void setupTutorial() {
		if (checksum1 != GuardTable.guards[1]) return;
		// Fixes a two-player game: the first player keeps its type, the second becomes type 2, a
		// computer with argument 0 in setupPlayers, and the last two are off.
		tutorialMode = true;
		tutorialStep = -1;
		playerTypes[1] = 2;
		playerTypes[2] = 0;
		playerTypes[3] = 0;
	}

	/**
	 * Redraw the game screen.
	 *
	 * @param g the graphics object
	 */
	public synchronized final void paint(Graphics g) {
		if (checksum7 != GuardTable.guards[7]) return;
		graphics = g;
		// Counts 0 to 7 once per paint for blinking.
		blinkTick++;
		if (blinkTick >= 8) {
			blinkTick = 0;
		}

		// A message drawn at the end of the previous frame stays on screen while this frame sleeps
		// 1 s plus 0.5 s per further line, e.g. 2 s for three lines; then it is dropped.
		if (messageLines != null) {
			try {
				Thread.sleep(1000 +
					((messageLines.size() - 1) * 500));
			}
			catch (Exception ex) {
			}
			messageLines = null;
		}

		switch (screenState) {
			case 0:
				drawLoading(GameText.loadingText, introFrame, introFrameCount);
				// Loading does one resource per paint, so the progress bar drawn above updates
				// between steps.
				switch (introFrame) {
					case 0:
						nameFont = new TextFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM, 16777215);
						font = new TextFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM, 16777215);
						largeFont = new TextFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE, 16777215);
						break;
					case 1:
						String[] pages;
						// The manual file must hold at least three strings; they feed screens 17
						// to 19.
						manualPage1 = (pages = GameText.readStringArray("/manual.xtxt"))[0];
						manualPage2 = pages[1];
						manualPage3 = pages[2];
						break;
					case 2:
						guiImages = loadFrames("/guigfx.dat");
						break;
					case 3:
						tileImages = loadFrames("/tiles.dat");
						break;
					case 4:
						zoomTileImages = loadFrames("/tileszoom.dat");
						break;
					case 5:
						scoreboardImage = loadImage("/scoreboard.png");
						break;
					case 6:
						scoreboardWideImage = loadImage("/scoreboard_36.png");
						break;
					case 7:
						borderTopImage = loadImage("/border_top.png");
						break;
					case 8:
						borderBottomImage = loadImage("/border_bottom.png");
						break;
					case 9:
						backgroundImage = loadImage("/bg.png");
						break;
					case 10:
						titleImage = loadImage("/title.png");
						break;
					case 11:
						titleGlowImage = loadImage("/title_glow.png");
						break;
					case 12:
						colorImages = loadFrames("/colors.dat");
						break;
					case 13:
						rackImage = loadImage("/rack.png");
						break;
					case 14:
						rackSoloImage = loadImage("/rack_solo.png");
						break;
					case 15:
						rackSelectionImage = loadImage("/rack_selection.png");
						break;
					case 16:
						alertBoxImage = loadImage("/alert_box.png");
						break;
					case 17:
						tutorialArrow1 = loadImage("/tutorial_arrows1.png");
						break;
					case 18:
						tutorialArrow2 = loadImage("/tutorial_arrows2.png");
						break;
					case 19:
						// Settings load at step 19, after the fonts and images, and set savedNames
						// before updateSaveLabels uses them at step 21.
						loadSettings();
						break;
					case 20:
						ListMenu.init(4, 5);
						ListMenu.load();
						break;
					case 21:
						String[] items = {
							GameText.newGameLabel,
							GameText.loadGameLabel,
							GameText.tutorialLabel,
							GameText.settingsLabel,
							GameText.volumeLabel,
							GameText.musicLabel,
							GameText.highscoresLabel,
							GameText.manualLabel,
							"",
							"",
							"",
							"",
							GameText.startLabel,
							GameText.rulesLabel,
							GameText.saveGameLabel,
							GameText.scoresLabel,
							GameText.mainMenuLabel,
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							""
						};
						ScrollMenu.setup(font, null, 176, guiImages, items);
						updateSaveLabels();
						// Header and button bar heights follow the font: a line height plus a
						// fifth of it, plus one pixel at the bottom.
						topMargin = font.lineHeight
							+ (font.lineHeight / 5);
						bottomMargin = font.lineHeight
							+ (font.lineHeight / 5) + 1;
						break;
					default:
						// Steps 22 to 31 load sounds 0 to 9, since introFrame - (32 - 4 - 6) is
						// introFrame - 22; step 32 moves to the sound question.
						if (introFrame == introFrameCount) {
							setScreen(1);
						}
						else {
							audio.loadSound(introFrame
								- (introFrameCount - 4 - 6));
						}
						break;
				}
				// Keys pressed during loading are discarded.
				introFrame++;
				keyDown = false;
				break;
			case 1:
				drawBackground();
				drawButtons(GameText.yesLabel, null, GameText.noLabel);
				font.drawString(g, GameText.soundQuestion, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
				if (keyDown) {
					// The key drawButtons pairs with the left label turns sound on, at half the
					// maximum if no volume was saved; the right-label key mutes.
					if (keyCode == -6) {
						if (volumeLevel == 0)
							volumeLevel = AudioBase.maxVolume / 2;
						audio.setVolumeLevel(volumeLevel);
						setScreen(2);
					}
					else if (keyCode == -7) {
						audio.setVolumeLevel(0);
						setScreen(2);
					}
					keyDown = false;
				}
				break;
			case 2:
				g.setColor(0);
				g.fillRect(0, 0, 176, 208);
				g.drawImage(logoImage, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
				animTick++;
				// Each logo stays for 15 frames.
				if (animTick >= 15) {
					setScreen(3);
				}
				break;
			case 3:
				g.setColor(0);
				g.fillRect(0, 0, 176, 208);
				g.drawImage(logoImage, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
				animTick++;
				if (animTick >= 15) {
					setScreen(4);
				}
				break;
			case 4:
				drawBackground();
				drawTitle();
				g.drawImage(logoImage, 88, logoY, Graphics.HCENTER | Graphics.TOP);
				// The prompt blinks with blinkTick, and any key continues.
				if (blinkTick >= 4) {
					font.drawString(g, GameText.pressKeyText, 88,
							208, Graphics.HCENTER | Graphics.BOTTOM);
				}
				if (keyDown) {
					setScreen(5);
				}
				break;
			case 5:
				drawBackground();
				drawTitle();
				drawButtons(GameText.selectLabel, null, GameText.exitLabel);
				ScrollMenu.paint(g);
				if (keyDown) {
					// handleKey returns the chosen item's id, or -2 for back, which here opens the
					// exit question.
					switch (ScrollMenu.handleKey(keyCode, gameAction)) {
						case -2:
							setScreen(7);
							break;
						case 0:
							// After a failed settings read, New Game shows the welcome screen once
							// before player setup.
							if (settingsCorrupt) {
								settingsCorrupt = false;
								setScreen(8);
								break;
							}
							selectedPlayer = -1;
							tutorialMode = false;
							setScreen(9);
							break;
						case 1:
							tutorialMode = false;
							setScreen(11);
							break;
						case 2:
							settingsCorrupt = false;
							setupTutorial();
							setScreen(13);
							break;
						case 3:
							setScreen(6);
							break;
						case 6:
							setScreen(12);
							break;
						case 7:
							setScreen(17);
							break;
					}
					keyDown = false;
				}
				break;
			case 6: {
				drawBackground();
				drawTitle();
				drawButtons(null, null, GameText.backLabel);
				ScrollMenu.paint(g);
				if (keyDown) {
					int action = 0;
					// The result goes to handleSettingsItem even when it is -2 or not a setting
					// id; that method reacts only to its two ids.
					handleSettingsItem(action = ScrollMenu.handleKey(keyCode, gameAction));
					if (action == -2) {
						setScreen(5);
						break;
					}
					keyDown = false;
				}
				break;
			}
			case 7:
				drawBackground();
				drawTitle();
				font.drawString(g, GameText.exitQuestion,
						88, 104, Graphics.HCENTER | Graphics.VCENTER);
				drawButtons(GameText.yesLabel, null, GameText.noLabel);
				if (keyDown) {
					if (keyCode == -6) {
						audio.stop();
						Ingenious.exitRequested = true;
						break;
					}
					else if (keyCode == -7) {
						setScreen(5);
					}
				}
				break;
			case 8:
				drawBackground();
				drawTitle();
				drawButtons(GameText.yesLabel, null, GameText.noLabel);
				ScrollMenu.paint(g);
				if (keyDown) {
					if (keyCode == -6) {
						setupTutorial();
						setScreen(13);
						break;
					}
					else if (keyCode == -7) {
						selectedPlayer = -1;
						tutorialMode = false;
						setScreen(9);
					}
				}
				break;
			case 9: {
				drawBackground();
				drawTitle();
				int item;
				String lbutton = null;
				// The left label depends on the highlighted item: Select for Start and Rules, Edit
				// for a human player slot, nothing otherwise.
				if (((item = ScrollMenu.getSelectedItem()) == 12)
					|| item == 13) {
					lbutton = GameText.selectLabel;
				}
				if (item >= 134217736 && item <= 134217739) {
					if (playerTypes[item - 134217736] == 1) {
						lbutton = GameText.editLabel;
					}
				}
				drawButtons(lbutton, null, GameText.backLabel);

				ScrollMenu.paint(g);
				if (keyDown) {
					int label = 0;
					if ((label = ScrollMenu.handleKey(keyCode,
							gameAction)) == -2) {
						setScreen(5);
					}
					else if (label == 12) {
						setScreen(13);
					}
					else if (label == 13) {
						setScreen(18);
					}
					else if (label >= 134217736
							&& label <= 134217739) {
						int id = label - 134217736;

						// The first player must stay human. LEFT and RIGHT cycle a slot's type
						// through 0 to 4 with wrap: below 0 the decrement runs a second time and
						// lands on 4, above 4 the increment runs a second time and lands on 0.
						if (ScrollMenu.selected == Canvas.LEFT) {
							if (id == 0) {
								showMessage(GameText.firstPlayerHumanText);
							}
							else if (--playerTypes[id] < 0) {
								if (--playerTypes[id] < 0) {
									playerTypes[id] = 4;
								}
							}
						}
						else if (ScrollMenu.selected == Canvas.RIGHT) {
							if (id == 0) {
								showMessage(GameText.firstPlayerHumanText);
							}
							else if (++playerTypes[id] > 4) {
								if (++playerTypes[id] > 4) {
									playerTypes[id] = 0;
								}
							}
						}
						else if (playerTypes[id] == 1) {
							// Fire on a human slot opens the name editor for it.
							selectedPlayer = id;
							setScreen(10);
						}
						updatePlayerLabel(id);
					}
					keyDown = false;
				}
				break;
			}
			case 10: {
				drawBackground();
				drawTitle();
				font.drawString(g, GameText.enterNameText, 88,
						104 - font.lineHeight,
						Graphics.HCENTER | Graphics.TOP);
				ListMenu.paint(g, 104);
				drawButtons(GameText.selectLabel, null, GameText.deleteLabel);
				if (keyDown) {
					// handleKey returns false when the editor did not use the key; only then can
					// the confirm keys store the name.
					if (!ListMenu.handleKey(keyCode, gameAction)) {
						if (keyCode == -6 || gameAction == Canvas.FIRE) {
							// The name goes to the player whose slot is still highlighted in the
							// setup menu.
							playerNames[ScrollMenu.getSelectedItem()
									- 134217736] = ListMenu.getText();

							setScreen(9);
						}
					}
					keyDown = false;
				}
				break;
			}
			case 11: {
				drawBackground();
				drawTitle();
				drawButtons(GameText.selectLabel, null, GameText.backLabel);
				ScrollMenu.paint(g);
				if (keyDown) {
					int slot = 0;
					if ((slot = ScrollMenu.handleKey(keyCode,
							gameAction)) >= 17 && slot <= 20) {
						// Save slots have menu ids 17 to 20, which map to slots 0 to 3.
						if (loadGame(slot - 17)) {
							selectedSlot = slot - 17;
							loadedFromSave = true;
							setScreen(13);
						}
						else {
							showMessage(GameText.loadFailedText);
						}
					}
					else if (slot == -2) {
						setScreen(5);
					}
					keyDown = false;
				}
				break;
			}
			case 12: {
				drawBackground();
				if (highscoreTable == 0) {
					drawHeader(new StringBuffer().append(GameText.highscoreTitle)
							.append(GameText.soloSuffix).toString());
				}
				else {
					drawHeader(new StringBuffer().append(GameText.highscoreTitle)
							.append(highscoreTable + 1).append(GameText.playersSuffix)
							.toString());
				}

				if (blinkTick < 4) {
					g.drawImage(guiImages[2], margin, margin, Graphics.LEFT | Graphics.TOP);
					g.drawImage(guiImages[3], 176 - margin, margin, Graphics.RIGHT | Graphics.TOP);
				}
				drawButtons(GameText.infoLabel, null, GameText.backLabel);
				ScrollMenu.paint(g);

				// All six scores of the highlighted entry are spread at 1/7 to 6/7 of the width.
				byte[] row = ListMenu.scores[highscoreTable][ScrollMenu.cursor];
				for (int i = 0; i < 6; i++) {
					font.drawString(g, String.valueOf(row[i]), 176 * (i + 1)
							/ 7, 208 - bottomMargin,
							Graphics.HCENTER | Graphics.BOTTOM);
				}

				if (keyDown) {
					// LEFT and RIGHT cycle the four tables and re-enter the screen to relabel the
					// rows; the left-label key opens the third manual page.
					if (gameAction == Canvas.LEFT) {
						if (--highscoreTable < 0) {
							highscoreTable = 3;
						}
						setScreen(12);
					}
					else if (gameAction == Canvas.RIGHT) {
						if (++highscoreTable >= 4) {
							highscoreTable = 0;
						}
						setScreen(12);
					}
					else if (keyCode == -6) {
						setScreen(19);
					}
					else {
						if (ScrollMenu.handleKey(keyCode,
								gameAction) == -2 || gameAction == Canvas.FIRE) {
							setScreen(5);
						}
					}
					keyDown = false;
				}
				break;
			}
			case 13:
				paintGame();
				break;
			case 14:
				drawBackground();
				g.drawImage(logoImage, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
				drawHeader(GameText.gameOverTitle);
				ScrollMenu.paint(g);
				drawButtons(GameText.continueLabel, null, null);
				if (keyDown) {
					if (keyCode == -6 || gameAction == Canvas.FIRE) {
						setScreen(15);
					}
					keyDown = false;
				}
				break;
			case 15:
				drawBackground();
				drawHeader(GameText.rankingTitle);
				drawRanking();
				drawButtons(GameText.continueLabel, null, null);
				if (keyDown) {
					if (keyCode == -6 || gameAction == Canvas.FIRE) {
						setScreen(5);
					}
					else if (gameAction == Canvas.UP) {
						if (scrollIndex > 0) {
							scrollIndex--;
						}
					}
					else if (gameAction == Canvas.DOWN) {
						if (hasMoreEntries) {
							scrollIndex++;
						}
					}
					keyDown = false;
				}
				break;
			case 16:
				drawBackground();
				drawHeader(GameText.resultTitle);

				drawScoreChart((176 - scoreboardWideImage.getWidth()) >> 1,
						(208 - scoreboardWideImage.getHeight()
								+ font.lineHeight) >> 1, 0, true);

				drawButtons(GameText.continueLabel, null, null);
				if (keyDown) {
					if (keyCode == -6 || gameAction == Canvas.FIRE) {
						setScreen(12);
					}
					keyDown = false;
				}
				break;
			case 17:
			case 18:
			case 19:
				drawBackground();
				drawButtons(null, null, GameText.backLabel);
				ScrollMenu.paint(g);
				if (keyDown) {
					// Manual pages scroll with the direction keys; back returns to the screen that
					// opened each page.
					ScrollMenu.moveFocus(gameAction);
					if (keyCode == -7) {
						switch (screenState) {
							case 17:
								setScreen(5);
								break;
							case 18:
								setScreen(9);
								break;
							case 19:
								setScreen(12);
								break;
						}
					}
					keyDown = false;
				}
				break;
			case 20: {
				drawBackground();
				drawTitle();
				font.drawString(g, GameText.newHighscoreText, 88,
						104 - font.lineHeight,
						Graphics.HCENTER | Graphics.TOP);
				ListMenu.paint(g, 104);
				drawButtons(GameText.selectLabel, null, GameText.deleteLabel);
				if (keyDown) {
					if (!ListMenu.handleKey(keyCode, gameAction)) {
						if (keyCode == -6 || gameAction == Canvas.FIRE) {
							// Stores the name, then moves currentPlayer to the next human whose
							// scores rank; the empty loop body only skips players.
							playerNames[currentPlayer] = ListMenu.getText();
							displayNames[currentPlayer] = playerNames[currentPlayer];
							while ((++currentPlayer < 4)
									&& ((playerTypes[currentPlayer] != 1) || (ListMenu
											.getRank(playerCount - 1, scores[currentPlayer]) == -1))) {
							}
							if (currentPlayer < 4) {
								setScreen(20);
							}
							else {
								setScreen(playerCount == 1 ? 16 : 14);
							}
						}
					}
					keyDown = false;
				}
				break;
			}
		}

		// Drawn last so the box covers the screen; the next paint holds it for reading.
		if (messageLines != null) {
			drawMessage();
		}
	}

	/**
	 * Set the next in-game state.
	 */
	public static final void setGameState(int state) {
		if (checksum6 != GuardTable.guards[6]) return;
		// Prepares the state being entered, then stores it and clears keyDown so the key that
		// caused the change is not used again.
		switch (state) {
			case -2147483645:
				// Entering placement puts the cursor on the middle row, keeping its column.
				cursorY = gameModel.dimension / 2;
				break;
			case -2147483638:
				setZoom(true);
				break;
			case -2147483637: {
				// Starts the animation at the first scoring line and plays a sound by the move's
				// total: one for 0, one for up to 3, one for up to 6 and one above.
				animTile = 0;
				animDirection = -1;
				animTick = 0;
				nextAnimatedLine();

				int score;
				if ((score = gameModel.totalScore()) == 0) {
					audio.playEffect(9);
					break;
				}
				else if (score <= 3) {
					audio.playEffect(6);
					break;
				}
				else if (score <= 6) {
					audio.playEffect(7);
					break;
				}

				audio.playEffect(8);

				break;
			}
			case 0: {
				// Returning from the pause menu, state 13, shows the same text again instead of
				// advancing the step.
				if (gameState != 13) {
					continueAvailable = false;
					tutorialStep++;
				}

				if (tutorialStep == 7) {
					slideOffset = rackImage.getHeight() * 2;
				}
				// On steps 1, 2, 6 and 7 the text ends above the rack, which those steps draw.
				int max = 208 - bottomMargin - margin;
				if ((tutorialStep == 1) || (tutorialStep == 2)
						|| (tutorialStep == 6)
						|| (tutorialStep == 7)) {
					max -= rackImage.getHeight();
				}
				ScrollMenu.setBounds((topMargin + margin), max);
				ScrollMenu.setText(GameText.tutorialTexts[tutorialStep]);
				break;
			}
			case 1:
				// The round overview slides the charts in from an 88-pixel offset.
				startSlideIn(88);
				break;
			case 4:
				ScrollMenu.setBounds((topMargin + margin),
						(208 - bottomMargin - margin));
				ScrollMenu.setText(GameText.swapQuestion);
				break;
			case 5:
				// Rack pieces start two rack heights low and slide up.
				slideOffset = rackImage.getHeight() * 2;
				animTick = 0;
				break;
			case 9:
				startSlideIn(88);
				// Remembers the turn state to go back to when the overview closes.
				previousState = gameState;
				break;
			case 13:
				ScrollMenu.setBounds((topMargin + margin),
						(208 - bottomMargin - margin));
				// The tutorial pause menu has no save item.
				if (tutorialMode) {
					ScrollMenu.setItemIds(new int[] { 15, 7,
						3, 16 });
				}
				else {
					ScrollMenu.setItemIds(new int[] { 15,
						14, 7, 3, 16 });
				}
				break;
			case 14:
				ScrollMenu.setItemIds(new int[] { 134217732,
						134217733 });
				break;
			case 15:
				ScrollMenu.setItemIds(new int[] { 17, 18, 19, 20 });
				if (selectedSlot != -1) {
					ScrollMenu.selectItem(17 + selectedSlot);
				}
				break;
			case 16:
				ScrollMenu.setBounds(0,
						(208 - bottomMargin - margin));
				ScrollMenu.setText(manualPage1);
				break;
		}
		gameState = state;
		keyDown = false;
	}

	/**
	 * Main Gamelogic.
	 */
	public static final void paintGame() {
		if (checksum0 != GuardTable.guards[0]) return;
		// State 7 leaves the last frame on screen, so the thinking text stays up while the
		// computer chooses; states with the sign bit set draw the board under everything else.
		if (gameState != 7) {
			drawBackground();
			if ((gameState & 0x80000000) != 0) {
				boardView.paint(graphics);
			}
		}
		switch (gameState) {
			case -2147483646:
				drawHeader(displayNames[currentPlayer]);
				if (!selectMode) {
					drawButtons(GameText.rackLabel, null, GameText.menuLabel);

					// With the rack hidden the whole view height is used for scrolling; with the
					// rack shown its height is left out.
					scrollToCursor(boardView.viewY, boardView.viewHeight);
				}
				else {
					drawButtons(GameText.boardLabel, GameText.selectLabel, GameText.menuLabel);

					drawCurrentScore();
					drawRack(currentPlayer, true);
					scrollToCursor(boardView.viewY,
							boardView.viewHeight - rackImage.getHeight());

				}

				if (keyDown) {
					blinkTick = 0;
					// The pound key opens the score overview, only with more than one player.
					if (keyCode == Canvas.KEY_POUND) {
						if (playerCount > 1) {
							setGameState(9);
						}
					}
					else if (gameAction == Canvas.LEFT) {
						// Moves to the previous filled slot with wrap; this needs the rack to hold
						// at least one piece.
						do {
							if (--cursorIndex < 0) {
								cursorIndex = columns - 1;
							}
						} while (grid[currentPlayer][cursorIndex] == null);
					}
					else if (gameAction == Canvas.RIGHT) {
						do {
							if (++cursorIndex >= columns) {
								cursorIndex = 0;
							}
						} while (grid[currentPlayer][cursorIndex] == null);
					}
					else if (gameAction == Canvas.UP) {
						// In the rack state UP and DOWN only move the board cursor straight up or
						// down, and only onto marked cells.
						if (gameModel.isMarked(cursorX, cursorY - 1)) {
							cursorY--;
						}
					}
					else if (gameAction == Canvas.DOWN) {
						if (gameModel.isMarked(cursorX, cursorY + 1)) {
							cursorY++;
						}
					}
					else if (keyCode == -6) {
						// The left-label key toggles between rack and board view.
						selectMode = !selectMode;
					}
					else if (keyCode == -7) {
						returnState = -2147483646;
						setGameState(13);
					}
					else if (gameAction == Canvas.FIRE) {
						// Fire in rack view picks the highlighted piece and enters placement; in
						// board view it only returns to rack view.
						if (selectMode) {
							highlightMask = 1 << cursorIndex;
							selectedCell = grid[currentPlayer][cursorIndex];
							// Tutorial steps 2, 15, 16 and 17 go back to the text after the pick;
							// on step 2 a piece other than (1,1) lowers the step so the same text
							// is shown again.
							if (tutorialMode && ((tutorialStep == 2)
									|| (tutorialStep == 15)
									|| (tutorialStep == 16) || (tutorialStep == 17))) {
								if ((tutorialStep == 2)
										&& ((selectedCell.first != 1) || (selectedCell.second != 1))) {
									tutorialStep--;
								}
								setGameState(0);
							}
							else {
								audio.playEffect(4);
								setGameState(-2147483645);
							}
						}
						else {
							selectMode = true;
						}
					}
					keyDown = false;
				}

				break;
			case -2147483645:
				drawHeader(displayNames[currentPlayer]);
				drawButtons(GameText.rotateLabel, GameText.selectLabel, GameText.menuLabel);
				drawPlacement();
				if (keyDown) {
					blinkTick = 0;
					// Star toggles zoom, pound opens the scores, 0 returns to the rack, and the
					// left-label key or 3 turns the pair forward and 1 back, through orientations
					// 0 to 5.
					if (keyCode == Canvas.KEY_STAR) {
						setZoom(!zoomed);
					}
					else if (keyCode == Canvas.KEY_POUND) {
						setGameState(9);
					}
					else if (keyCode == Canvas.KEY_NUM0) {
						setGameState(-2147483646);
					}
					else if (keyCode == -6 || keyCode == Canvas.KEY_NUM3) {
						if (++orientation >= 6) {
							orientation = 0;
						}
					}
					else if (keyCode == Canvas.KEY_NUM1) {
						if (--orientation < 0) {
							orientation = 5;
						}
					}
					else if (gameAction == Canvas.UP) {
						// UP and DOWN try the cell straight above or below, then the one to the
						// right, then the one to the left, moving only onto marked cells.
						if (gameModel.isMarked(cursorX, cursorY - 1)) {
							cursorY--;
						}
						else if (gameModel.isMarked(
								cursorX + 1, cursorY - 1)) {
							cursorY--;
							cursorX++;
						}
						else if (gameModel.isMarked(
								cursorX - 1, cursorY - 1)) {
							cursorY--;
							cursorX--;
						}
					}
					else if (gameAction == Canvas.DOWN) {
						if (gameModel.isMarked(cursorX, cursorY + 1)) {
							cursorY++;
						}
						else if (gameModel.isMarked(
								cursorX + 1, cursorY + 1)) {
							cursorY++;
							cursorX++;
						}
						else if (gameModel.isMarked(
								cursorX - 1, cursorY + 1)) {
							cursorY++;
							cursorX--;
						}
					}
					else if (gameAction == Canvas.LEFT) {
						// Hex rows are offset: from an even row the diagonal neighbours on the
						// left are at column x - 1, from an odd row at column x. LEFT tries the
						// same row first, then the row below, then above.
						boolean isEvenRow = cursorY % 2 == 0;
						if (gameModel.isMarked(cursorX - 1, cursorY)) {
							cursorX--;
						}
						else if (gameModel.isMarked(
								cursorX - (isEvenRow ? 1 : 0), cursorY + 1)) {
							if (isEvenRow) {
								cursorX--;
							}
							cursorY++;
						}
						else if (gameModel.isMarked(
								cursorX - (isEvenRow ? 1 : 0), cursorY - 1)) {
							if (isEvenRow) {
								cursorX--;
							}
							cursorY--;
						}
					}
					else if (gameAction == Canvas.RIGHT) {
						// RIGHT mirrors this: the diagonal neighbours on the right are at column x
						// on even rows and x + 1 on odd rows.
						boolean isEvenRow = cursorY % 2 == 0;
						if (gameModel.isMarked(cursorX + 1, cursorY)) {
							cursorX++;
						}
						else if (gameModel.isMarked(
								cursorX + (isEvenRow ? 0 : 1), cursorY + 1)) {
							if (!isEvenRow) {
								cursorX++;
							}
							cursorY++;
						}
						else if (gameModel.isMarked(
								cursorX + (isEvenRow ? 0 : 1), cursorY - 1)) {
							if (!isEvenRow) {
								cursorX++;
							}
							cursorY--;
						}
					}
					else if (keyCode == -7) {
						returnState = -2147483645;
						setGameState(13);
					}
					else if (gameAction == Canvas.FIRE) {
						int index;
						if (isValidMove(
								index = gameModel.indexOf(cursorX, cursorY), orientation)) {
							// Tutorial step 4 wants a move worth at least 2; a weaker or invalid
							// move lowers the step and repeats the instruction.
							if ((tutorialMode) && (tutorialStep == 4) && (previewScore() < 2)) {
								tutorialStep--;
								setGameState(0);
							}
							else {
								// The slot is emptied before scoring, so firstOccupiedSlot in
								// scorePlacement sees only the remaining pieces.
								grid[currentPlayer][cursorIndex] = null;
								gameModel.placePair(
										index, selectedCell.first, selectedCell.second,
										orientation);

								scorePlacement();
								if ((tutorialMode) && (tutorialStep == 4)) {
									setGameState(0);
								}
								else {
									setGameState(-2147483637);
								}
							}
						}
						else if ((tutorialMode) && (tutorialStep == 4)) {
							tutorialStep--;
							setGameState(0);
						}
						else {
							audio.playEffect(5);
							showMessage(GameText.invalidMoveText);
						}
					}
					keyDown = false;
				}

				// When zoomed the view follows the pair both ways; otherwise vertical scrolling
				// alone keeps the cursor in view.
				if (zoomed) {
					followCursor();
				}
				else {
					scrollToCursor(boardView.viewY, boardView.viewHeight);
				}
				break;
			case -2147483642:
				drawHeader(displayNames[currentPlayer]);
				drawButtons(null, null, null);
				drawCurrentScore();
				largeFont.drawString(graphics, GameText.thinkingText,
						88, 104, Graphics.HCENTER | Graphics.VCENTER);
				// The thinking text is painted this frame; the blocking move search runs in state
				// 7 on the next paint.
				setGameState(7);
				break;
			case -2147483638:
				drawHeader(displayNames[currentPlayer]);
				drawButtons(GameText.continueLabel, null, GameText.menuLabel);
				// Tutorial arrow over the placed pair; for orientations 0 and 5 the anchor moves
				// up a row or left a column, and image 1 is used for orientations 0 and 3, image 2
				// otherwise.
				if (blinkTick < 4) {
					int cX = cursorX;
					int cY = cursorY;
					if (orientation == 0) {
						cY--;
					}
					else if (orientation == 5) {
						cX--;
					}
					int x = (boardView.cellX(cX, cY)
							- (boardView.tileWidth >> 1) + boardView.originX);

					int y = (boardView.cellY(cY)
							- (boardView.tileHeight >> 1)
							+ boardView.originY);

					graphics.drawImage(orientation != 0 && orientation != 3 ? tutorialArrow2 : tutorialArrow1, x, y, Graphics.LEFT | Graphics.TOP);
				}
				if (keyDown) {
					if (keyCode == -7) {
						returnState = -2147483638;
						setGameState(13);
						return;
					}
					if ((keyCode == -6) || (gameAction == Canvas.FIRE)) {
						setGameState(0);
						return;
					}
				}
				break;
			case -2147483637:
				drawHeader(displayNames[currentPlayer]);
				drawButtons(null, null, null);
				// Both placed tiles use highlight frame 2 while their own lines animate and frame
				// 1 otherwise.
				drawHighlight(gameModel.scores[0][0],
						animTile == 0 ? 2 : 1);
				drawHighlight(gameModel.scores[1][0],
						animTile == 1 ? 2 : 1);
				// scores[p][0] is the board index of placed tile p, and scores[p][d + 1] the
				// length of its run in direction d. The highlight walks that many neighbours out
				// from the tile.
				if (animTile < 2) {
					int index = gameModel.scores[animTile][0];
					int count = gameModel.scores[animTile][animDirection + 1];
					for (int n = 0; n < count; n++) {
						drawHighlight(index = gameModel.neighbor(index, animDirection), animationFrame);
					}
					if ((tutorialMode) && (tutorialStep == 6)) {
						largeFont.drawString(graphics, GameText.tutorialScoreHint, 88, 104 + boardView.tileHeight, Graphics.HCENTER | Graphics.TOP);
					}
				}

				// Each animation frame lasts two paints, so each line's five frames take ten
				// paints before nextAnimatedLine moves on.
				animTick++;
				if (animTick >= 2) {
					animTick = 0;
					animationFrame++;
					if (animationFrame >= animationFrames.length) {
						nextAnimatedLine();
						// With both tiles done the turn ends: a finished game goes to game over, a
						// bonus turn keeps the player, a possible swap is offered to humans in
						// state 4 and made at once for computers, and otherwise empty slots are
						// refilled. Game over is checked before the bonus turn.
						if (animTile == 2) {
							if (isGameOver()) {
								setGameState(-2147483636);
							}
							else if (bonusTurn) {
								nextTurn();
							}
							else if ((canSwapRack()) && (playerCount > 1)) {
								if (playerTypes[currentPlayer] == 1) {
									setGameState(4);
								}
								else {
									replaceRack();
									nextTurn();
								}
							} else {
								refillEmptySlots();
								nextTurn();
							}
						}
					}
				}

				if (!zoomed)
					scrollToCursor(boardView.viewY, boardView.viewHeight);
				break;
			case -2147483636:
				drawHeader(new StringBuffer().append(GameText.roundLabel)
						.append(round).toString());
				drawButtons(GameText.continueLabel, null, null);
				largeFont.drawString(graphics, GameText.gameOverText, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
				if (keyDown) {
					if (keyCode == -6 || gameAction == Canvas.FIRE) {
						checkHighscores();
					}
					keyDown = false;
				}
				break;
			case 0:
				drawHeader(GameText.tutorialTitle);
				// Steps 2 and 7 show player 0's rack, sliding in on step 7; steps 1 and 6 show the
				// current score chart.
				if ((tutorialStep == 2) || (tutorialStep == 7)) {
					slideOffset = slideOffset * 3 / 4;
					drawRack(0, false);
				}
				if ((tutorialStep == 1) || (tutorialStep == 6)) {
					drawCurrentScore();
				}

				if (ScrollMenu.isAtBottom()) {
					continueAvailable = true;
				}

				drawButtons(continueAvailable ? GameText.continueLabel : null, null,
						GameText.menuLabel);

				// The text and its keys only respond once the rack slide has finished.
				if (slideOffset == 0) {
					ScrollMenu.paint(graphics);
					if (keyDown) {
						ScrollMenu.moveFocus(gameAction);
						if (keyCode == -7) {
							returnState = 0;
							setGameState(13);
						}
						else if ((continueAvailable)
								&& ((keyCode == -6) || (gameAction == Canvas.FIRE))) {
							// Each step continues into the state it demonstrates; step 19 leaves
							// tutorial mode and starts normal play, and unlisted steps show the
							// next text.
							switch (tutorialStep) {
								case 0:
									setGameState(1);
									break;
								case 2:
									setGameState(-2147483646);
									break;
								case 4:
									setGameState(-2147483645);
									break;
								case 5:
									setGameState(-2147483638);
									break;
								case 6:
									setGameState(-2147483637);
									break;
								case 8:
									setGameState(-2147483642);
									break;
								case 9:
									setGameState(1);
									break;
								case 13:
									setGameState(-2147483646);
									break;
								case 14:
									setGameState(-2147483642);
									break;
								case 15:
									setGameState(-2147483642);
									break;
								case 16:
									setGameState(-2147483645);
									break;
								case 17:
									setGameState(-2147483645);
									break;
								case 19:
									tutorialMode = false;
									setGameState(-2147483646);
									break;
								default:
									setGameState(0);
							}
						}

						keyDown = false;
					}
				}
				break;
			case 1:
				drawAllScores();
				drawHeader(new StringBuffer().append(GameText.roundLabel)
						.append(round).toString());
				drawButtons(GameText.continueLabel, null, GameText.menuLabel);
				if (keyDown) {
					if (keyCode == -7) {
						returnState = 1;
						setGameState(13);
					}
					else if (keyCode == -6 || gameAction == Canvas.FIRE) {
						// Tutorial steps 0, 9 and 17 return to the text after the overview;
						// otherwise the current player's turn starts.
						if (tutorialMode && ((tutorialStep == 0)
								|| (tutorialStep == 9) || (tutorialStep == 17))) {
							setGameState(0);
						}
						else {
							setGameState(playerTypes[currentPlayer] == 1 ? -2147483646
									: -2147483642);
						}
					}
					keyDown = false;
				}
				break;
			case 4:
				drawHeader(displayNames[currentPlayer]);
				drawCurrentScore();
				drawRack(currentPlayer, false);
				drawButtons(GameText.keepLabel, null, GameText.swapLabel);
				ScrollMenu.paint(graphics);
				if (keyDown) {
					if (keyCode == -6) {
						// Keeping refills only the empty slots and marks just those to slide;
						// swapping replaces the whole rack and marks every slot with a mask whose
						// 24 low bits are all set.
						highlightMask = getEmptyMask();
						refillEmptySlots();
						setGameState(5);
					}
					else if (keyCode == -7) {
						highlightMask = 16777215;
						replaceRack();
						setGameState(5);
					}
					keyDown = false;
				}
				break;
			case 5:
				drawHeader(displayNames[currentPlayer]);
				drawCurrentScore();
				drawRack(currentPlayer, false);
				drawButtons(null, null, null);
				ScrollMenu.paint(graphics);
				// After the slide ends the screen waits 10 more frames before the turn passes.
				if (slideOffset == 0) {
					animTick++;
					if (animTick >= 10)
						nextTurn();
				}
				// Integer 3/4 steps reach 0: from 40 the offset goes 30, 22, 16, 12, 9, 6, 4, 3,
				// 2, 1, 0.
				slideOffset = slideOffset * 3 / 4;
				break;
			case 7: {
				// The computer's move is applied in the same steps as a human's: set the cursor,
				// empty the slot, place the pair, score it.
				long start = System.currentTimeMillis();
				Candidate move = aiPlayers[currentPlayer].chooseMove(
					gameModel);
				cursorIndex = move.slot;
				cursorX = gameModel.columnOf(move.cell);
				cursorY = gameModel.rowOf(move.cell);
				orientation = move.direction;

				selectedCell = grid[currentPlayer][cursorIndex];

				int index = gameModel.indexOf(cursorX, cursorY);
				grid[currentPlayer][cursorIndex] = null;
				gameModel.placePair(
					index, selectedCell.first, selectedCell.second, orientation);

				scorePlacement();
				long elapsed;
				// Pads the computer's turn to at least one second in total, e.g. a 300 ms search
				// sleeps another 700 ms.
				if ((elapsed = System.currentTimeMillis() - start) < 1000L) {
					try {
						Thread.sleep(1000L - elapsed);
					}
					catch (Exception ex) {
					}
				}

				setGameState(-2147483637);
				break;
			}
			case 9:
				drawHeader(GameText.scoresTitle);
				drawAllScores();
				drawButtons(null, null, GameText.backLabel);
				if (keyDown) {
					// Any key returns to the turn state stored when the overview opened.
					setGameState(previousState);
				}
				break;
			case 13:
				drawHeader(GameText.pauseTitle);
				drawButtons(
						ScrollMenu.getSelectedItem() == 134217732 ? null
								: GameText.selectLabel, null,
						GameText.backLabel);

				ScrollMenu.paint(graphics);
				if (keyDown) {
					// Menu ids: -2 resumes the interrupted state, 3 opens settings, 7 the manual,
					// 14 the save slots, 15 the scores and 16 the main menu.
					switch (ScrollMenu.handleKey(keyCode,
							gameAction)) {
						case -2:
							setGameState(returnState);
							break;
						case 3:
							setGameState(14);
							break;
						case 7:
							setGameState(16);
							break;
						case 14:
							setGameState(15);
							break;
						case 15:
							setGameState(9);
							break;
						case 16:
							setScreen(5);
							break;
					}
					keyDown = false;
				}
				break;
			case 14:
				drawHeader(GameText.settingsTitle);
				drawButtons(null, null, GameText.backLabel);
				ScrollMenu.paint(graphics);
				if (keyDown) {
					int key = 0;
					handleSettingsItem(key = ScrollMenu.handleKey(keyCode, gameAction));
					if (key == -2) {
						setGameState(13);
					}
					keyDown = false;
				}
				break;
			case 15:
				drawHeader(GameText.saveTitle);
				drawButtons(GameText.selectLabel, null, GameText.backLabel);
				ScrollMenu.paint(graphics);
				if (keyDown) {
					int slot = 0;
					if ((slot = ScrollMenu.handleKey(keyCode,
							gameAction)) >= 17 && slot <= 20) {
						// A save, failed or not, shows a message and stays in the slot list.
						if (saveGame(slot - 17)) {
							showMessage(GameText.savedText);
							selectedSlot = slot - 17;
						}
						else {
							showMessage(GameText.saveFailedText);
						}
					}
					else if (slot == -2) {
						setGameState(13);
					}
					keyDown = false;
				}
				break;
			case 16:
				drawButtons(null, null, GameText.backLabel);
				ScrollMenu.paint(graphics);
				if (keyDown) {
					ScrollMenu.moveFocus(gameAction);
					if (keyCode == -7)
						setGameState(13);
					keyDown = false;
				}
				break;
		}
	}

	/**
	 * Target next tile for animation.
	 */
	public static final void nextAnimatedLine() {
		// Steps animDirection through the six directions of tile 0 and then tile 1, skipping directions
		// with a zero run. animTile reaching 2 means every scoring line has been shown. The
		// short-circuit stops scores[2] from being read.
		if (checksum1 != GuardTable.guards[1]) return;
		do {
			if (++animDirection == 6) {
				animDirection = 0;
				animTile++;
			}
		} while ((animTile < 2)
				&& (gameModel.scores[animTile][animDirection + 1] == 0));
		// Each new line plays all five highlight frames from the start.
		animationFrame = 0;
	}

	public static final int pairCenterX() {
		if (checksum3 != GuardTable.guards[3]) return 0;
		int a = boardView.cellX(cursorX, cursorY);

		int index = gameModel.indexOf(cursorX, cursorY);
		index = gameModel.neighbor(index,
				orientation);
		// + binds tighter than >>, so this averages the two cells' x and then adds half a tile:
		// the middle of the pair.
		return (a + boardView.cellX(gameModel.columnOf(index),
				gameModel.rowOf(index)) >> 1) + (boardView.tileWidth >> 1);
	}

	public static final int pairCenterY() {
		if (checksum6 != GuardTable.guards[6]) return 0;
		int a = boardView.cellY(cursorY);

		int index = gameModel.indexOf(cursorX, cursorY);
		index = gameModel.neighbor(index, orientation);
		return (a + boardView.cellY(gameModel.rowOf(index)) >> 1)
				+ (boardView.tileHeight >> 1);
	}

	/**
	 * Zoom onto selected pair.
	 *
	 * @param z whether to zoom in
	 */
	public static final void setZoom(boolean z) {
		if (checksum1 != GuardTable.guards[1]) return;
		zoomed = z;
		// Zooming in swaps to the large tiles and moves the offsets so the pair's centre lands in
		// the middle of the view; zooming out restores the small tiles and centres the whole
		// board.
		if (zoomed) {
			boardView.setTiles(zoomTileImages, 1, zoomTileImages[0].getHeight() * 11
						/ 48 + 1);
			int cX = pairCenterX();
			int cY = pairCenterY();
			boardView.offsetX -= cX - (boardView.viewX
					+ boardView.viewWidth / 2);

			boardView.offsetY -= cY - (boardView.viewY
					+ boardView.viewHeight / 2);

		}
		else {
			boardView.setTiles(tileImages, 1, tileImages[0].getHeight() * 11
					/ 48 + 1);
			boardView.offsetX = (boardView.viewWidth - boardView.contentWidth()) / 2;
			boardView.offsetY = (boardView.viewHeight - boardView.contentHeight()) / 2;
		}
	}

	public static final void followCursor() {
		if (checksum0 != GuardTable.guards[0]) return;
		int cX = pairCenterX();
		int cY = pairCenterY();
		int off;
		// Dead zone of a third of a tile either side of the view centre; outside it the view moves
		// a quarter of the overshoot per frame, e.g. a pair 20 pixels too far left raises offsetX
		// by 5.
		if ((off = cX - (boardView.viewX
				+ boardView.viewWidth / 2 - (boardView.tileWidth / 3))) < 0) {
			boardView.offsetX -= off / 4;
		}

		if ((off = cX - (boardView.viewX
				+ boardView.viewWidth / 2 + (boardView.tileWidth / 3))) > 0) {
			boardView.offsetX -= off / 4;
		}

		if ((off = cY - (boardView.viewY
				+ boardView.viewHeight / 2 - (boardView.tileHeight / 3))) < 0) {
			boardView.offsetY -= off / 4;
		}

		if ((off = cY - (boardView.viewY
				+ boardView.viewHeight / 2 + (boardView.tileHeight / 3))) > 0)
			boardView.offsetY -= off / 4;
	}

	/**
	 * Keep scroll on current Cursor position.
	 *
	 * @param topY the y
	 * @param h the h
	 */
	public static final void scrollToCursor(int topY, int h) {
		if (checksum7 != GuardTable.guards[7]) return;
		// The target starts at the centre cell's row, so a board that fits in h stays centred.
		int center = gameModel.cellCount / 2;
		int cY = boardView.cellY(gameModel.rowOf(center))
				+ (boardView.tileHeight >> 1);

		int off;
		// When the board is taller than h, the target moves toward the cursor row in proportion to
		// the overflow, reaching it when the overflow equals half the content height.
		if ((off = boardView.contentHeight() - h) > 0) {
			cY -= (cY - (boardView.cellY(cursorY) + (boardView.tileHeight >> 1)))
					* off / (boardView.contentHeight() >> 1);
		}
		if ((off = cY - (topY + (h >> 1))) == 0) {
			return;
		}

		// Eases toward the target: a quarter of the distance per frame but at least one pixel,
		// e.g. off 10 moves 2 and off 3 moves 1.
		if ((off < 4) && (off > -4)) {
			boardView.offsetY -= off > 0 ? 1 : -1;
		}
		else {
			boardView.offsetY -= off / 4;
		}
	}

	/**
	 * Draw highlight tile animationFrames[frame] over a cell.
	 */
	public static final void drawHighlight(int cell, int frame) {
		if (checksum1 != GuardTable.guards[1]) return;
		int x = gameModel.columnOf(cell);
		int y = gameModel.rowOf(cell);
		// frame is a position in animationFrames and must be 0 to 4; e.g. 2 draws tile 11.
		boardView.drawTile(graphics, animationFrames[frame], x, y);
	}

	/**
	 * Draw loading screen.
	 */
	public static final void drawLoading(String title, int frame, int frameCount) {
		if (checksum1 != GuardTable.guards[1]) return;
		graphics.setColor(0);
		graphics.fillRect(0, 0, 176, 208);
		if ((font != null) && (title != null)) {
			font.drawString(graphics, title, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
		}
		graphics.setColor(0xff0000);
		// Progress bar along the bottom edge: step 16 of 32 fills 88 pixels.
		graphics.fillRect(0, 206, (frame * 176) / frameCount, 2);
	}

	/**
	 * Show a message dialog.
	 *
	 * @param msg the msg
	 */
	public static final void showMessage(String msg) {
		if (checksum7 != GuardTable.guards[7]) return;
		// Only stores the wrapped lines; paint draws them after the current screen and holds them
		// on the next frame.
		messageLines = font.wrap(msg, 176);
	}

	/**
	 * Draw message dialog.
	 */
	public static final void drawMessage() {
		if (checksum4 != GuardTable.guards[4]) return;
		int lines;
		int h = (lines = messageLines.size()) * font.lineHeight;
		// The box image is drawn twice through clips, its top part anchored at the box top and its
		// bottom part at the box bottom, so one image frames any number of lines. E.g. two lines
		// of height 15 give h 30, base 89, top 84 and a 40-pixel box.
		int base = 208 - h >> 1;
		int top = base - 5;
		int baseHeight = h + 10;
		graphics.setClip(0, top, 176,
				baseHeight / 2 + 1);

		graphics.drawImage(alertBoxImage, 0, top, Graphics.LEFT | Graphics.TOP);
		graphics.setClip(0, top + baseHeight / 2, 176,
				baseHeight / 2 + 2);

		graphics.drawImage(alertBoxImage, 0,
				top + baseHeight, Graphics.LEFT | Graphics.BOTTOM);

		graphics.setClip(0, 0, 176, 208);

		// Lines are centred and stacked from base; the button bar is then redrawn empty over the
		// box.
		for (int i = 0; i < lines; i++) {
			font.drawString(graphics,
				(String) messageLines.elementAt(i), 88, base, Graphics.HCENTER | Graphics.TOP);

			base += font.lineHeight;
		}
		drawButtons(null, null, null);
	}

	/**
	 * Draw button bar at bottom.
	 *
	 * @param left the left
	 * @param center the center
	 * @param right the right
	 */
	public static final void drawButtons(String left, String center, String right) {
		if (checksum4 != GuardTable.guards[4]) return;
		graphics.drawImage(borderBottomImage, 0,
				208 - bottomMargin, Graphics.LEFT | Graphics.TOP);
		// Each label drops one pixel while its key is held: -6 for the left label, FIRE for the
		// centre and -7 for the right.
		if (left != null) {
			font.drawString(graphics, left, 2,
				208 + ((keyCode == -6) && (keyDown) ? 1 : 0),
				Graphics.LEFT | Graphics.BOTTOM);
		}

		if (center != null) {
			font.drawString(graphics, center, 88,
				208 + ((gameAction == Canvas.FIRE) && (keyDown) ? 1 : 0),
				Graphics.HCENTER | Graphics.BOTTOM);
		}

		if (right != null) {
			font.drawString(graphics, right, 174,
				208 + ((keyCode == -7) && (keyDown) ? 1 : 0),
				Graphics.RIGHT | Graphics.BOTTOM);
		}
	}

	/**
	 * Draw title header at top.
	 *
	 * @param screenName the screen name
	 */
	public static final void drawHeader(String screenName) {
		if (checksum2 != GuardTable.guards[2]) return;
		// The border is placed so its bottom edge meets topMargin.
		graphics.drawImage(borderTopImage, 0,
				topMargin - borderTopImage.getHeight(), Graphics.LEFT | Graphics.TOP);
		font.drawString(graphics, screenName, 88, 1, Graphics.HCENTER | Graphics.TOP);
	}

	/**
	 * Draw title screen background.
	 */
	public static final void drawTitle() {
		if (checksum4 != GuardTable.guards[4]) return;
		graphics.drawImage(titleImage, 88, margin, Graphics.HCENTER | Graphics.TOP);
		// A 5-pixel clip shows the glow as a strip moving 5 pixels right per frame; after the
		// right edge it restarts at -352, so it stays hidden for 70 frames before the next sweep.
		if (glowX > -5) {
			graphics.setClip(glowX, margin, 5,
					titleGlowImage.getHeight());

			graphics.drawImage(titleGlowImage, 88, margin, Graphics.HCENTER | Graphics.TOP);

			graphics.setClip(0, 0, 176, 208);
		}

		glowX += 5;
		if (glowX > 176) {
			glowX = -352;
		}
	}

	/**
	 * Draw rack.
	 *
	 * @param pIndex the player index
	 * @param drawSelection Draw Cell Selection if true
	 */
	public static final void drawRack(int pIndex, boolean drawSelection) {
		if (checksum6 != GuardTable.guards[6]) return;
		Image rack;
		int w = (rack = playerCount == 1 ? rackSoloImage : rackImage).getWidth();
		int h = rack.getHeight();
		// The rack sits at the bottom right, just above the button bar.
		int x = 176 - w - margin;
		int y = 208 - bottomMargin - h - margin;

		int width = rackSelectionImage.getWidth();
		int height = rackSelectionImage.getHeight() / 4;

		graphics.drawImage(rack, x, y, Graphics.LEFT | Graphics.TOP);
		// Slot centres are one selection width apart and centred on the rack; with 6 slots the
		// first is 2.5 widths left of the middle.
		x += w / 2 - ((columns - 1) * width) / 2;
		y += h / 2;
		for (int i = 0; i < columns; i++) {
			Cell piece = grid[pIndex][i];
			if (drawSelection && cursorIndex == i && blinkTick < 4) {
				graphics.setColor(0xff0000);
				graphics.drawImage(rackSelectionImage, x, y, Graphics.HCENTER | Graphics.VCENTER);
			}
			if (piece != null) {
				// Slots in highlightMask are drawn slideOffset lower, so they slide into place as
				// the offset shrinks; each piece shows its two colour images, one above and one
				// below the slot centre.
				int pieceY = (highlightMask & (1 << i)) != 0 ? y + slideOffset
						: y;
				graphics.drawImage(colorImages[piece.first], x,
						pieceY - height, Graphics.HCENTER | Graphics.VCENTER);
				graphics.drawImage(colorImages[piece.second], x,
						pieceY + height + 1, Graphics.HCENTER | Graphics.VCENTER);
			}
			x += width;
		}
	}

	/**
	 * Draw selected Cell and adjacent Cell.
	 */
	public static final void drawPlacement() {
		if (checksum2 != GuardTable.guards[2]) return;
		// Blinks the pair: tile first + 3 with highlight tile 11 at the cursor, and second + 3
		// with tile 10 at the neighbour, which is skipped when neighbor returns -1.
		if (blinkTick < 4) {
			boardView.drawTile(graphics, selectedCell.first + 3,
					cursorX, cursorY);
			boardView.drawTile(graphics, animationFrames[2], cursorX, cursorY);
			int index = gameModel.indexOf(cursorX, cursorY);
			if ((index = gameModel.neighbor(index, orientation)) != -1) {
				int cX = gameModel.columnOf(index);
				int cY = gameModel.rowOf(index);
				boardView.drawTile(graphics, selectedCell.second + 3,
						cX, cY);

				boardView.drawTile(graphics, animationFrames[1], cX, cY);
			}
		}
	}

	/**
	 * Draw score Chart.
	 *
	 * @param originX the left
	 * @param originY the top
	 * @param player the playerid
	 * @param isNamedrawn isnamedrawn
	 */
	public static final void drawScoreChart(int originX, int originY, int player,
			boolean isNamedrawn) {
		if (checksum5 != GuardTable.guards[5]) return;
		if (playerTypes[player] != 0) {
			Image sketch = playerCount == 1 ? scoreboardWideImage : scoreboardImage;

			if (isNamedrawn) {
				nameFont.drawString(graphics, displayNames[player],
						originX + (sketch.getWidth() >> 1), originY, Graphics.HCENTER | Graphics.BOTTOM);
			}

			graphics.drawImage(sketch, originX, originY, Graphics.LEFT | Graphics.TOP);

			// The width holds limit + 1 columns for scores 0 to limit, and each colour gets a box
			// at its score's column rather than a bar; e.g. a 115-pixel chart with limit 18 has
			// 6-pixel columns and score 18 starts 108 pixels in.
			int width = (sketch.getWidth() - 1) / (limit + 1);
			int height = (sketch.getHeight() - 1) / 6;
			// 36 is the highest possible score, so the first colour sets minscore; the vertical
			// line then marks the weakest colour, the one compareScores looks at first.
			byte minscore = 36;

			for (int i = 0; i < 6; i++) {
				if (scores[player][i] < minscore) {
					minscore = scores[player][i];
				}
				int x = originX + scores[player][i]
						* width;

				int y = originY + i * height;

				graphics.setColor(0x00000000);
				graphics.drawRect(x, y, width, height);

				graphics.setColor(colorPalette[i]);
				graphics.fillRect(x + 1, y + 1, width - 1, height - 1);
			}

			int x = originX + minscore * width;
			graphics.setColor(0x00000000);
			graphics.setStrokeStyle(1);
			graphics.drawLine(x, originY, x, originY + sketch.getHeight() - 1);

			graphics.setStrokeStyle(0);
		}
	}

	/**
	 * Start the slide-in animation.
	 *
	 * @param maxWidth the max width
	 */
	public static final void startSlideIn(int maxWidth) {
		if (checksum2 != GuardTable.guards[2]) return;
		// barWidth becomes the first triangular number not below maxWidth and barStep its last
		// term; drawing then subtracts barStep, barStep - 1, down to 1, so the offset ends at
		// exactly 0. E.g. 88 gives 1 + ... + 13 = 91 over 13 frames.
		int step = 0;
		barWidth = 0;
		do {
			barWidth += ++step;
		} while (barWidth < maxWidth);
		barStep = step;
	}

	/**
	 * Draw the score charts of all players.
	 */
	public static final void drawAllScores() {
		if (checksum6 != GuardTable.guards[6]) return;
		// A two-by-two grid of charts with equal gaps; barWidth pushes the charts outward and
		// apart vertically while the slide-in runs.
		int left = (176 - 2 * scoreboardImage.getWidth()) / 3;
		int right = 176 - scoreboardImage.getWidth() - left;
		int upper = 104 - margin - scoreboardImage.getHeight() - (barWidth >> 1);
		int bottom = 104 + margin + font.lineHeight + (barWidth >> 1);

		left -= barWidth;
		right += barWidth;
		drawScoreChart(left, upper, 0, true);
		drawScoreChart(right, upper, 1, true);
		drawScoreChart(left, bottom, 2, true);
		drawScoreChart(right, bottom, 3, true);
		// One slide step per paint.
		if (barStep > 0) {
			barWidth -= barStep;
			barStep--;
		}
	}

	/**
	 * Draw score from current player.
	 */
	public static final void drawCurrentScore() {
		if (checksum7 != GuardTable.guards[7]) return;
		drawScoreChart(margin, 208 - bottomMargin - scoreboardImage.getHeight() - margin,
				currentPlayer, false);
	}

	/**
	 * Draw the final ranking.
	 */
	public static final void drawRanking() {
		if (checksum6 != GuardTable.guards[6]) return;
		int lineHeight = (margin << 1) + nameFont.lineHeight
				+ scoreboardImage.getHeight();
		// As many chart rows as fit between the margins, at most playerCount; scrollIndex pages
		// through rankOrder, and the arrows show whether rows exist above or below.
		int maxlines = Math.min(playerCount, (208 - topMargin - bottomMargin)
				/ lineHeight);

		int left = (176 - scoreboardImage.getWidth()) >> 1;
		int top = (208 - maxlines * lineHeight) >> 1;
		// barWidth pushes the list down during the slide-in.
		top += nameFont.lineHeight + barWidth;

		for (int i = 0; i < maxlines; i++) {
			if (playerTypes[rankOrder[i + scrollIndex]] == 0) {
				break;
			}
			drawScoreChart(left, top, rankOrder[i + scrollIndex], true);
			top += lineHeight;
		}
		hasMoreEntries = scrollIndex + maxlines < playerCount;
		ScrollMenu.paintArrows(
			graphics, scrollIndex > 0, hasMoreEntries);
		if (barStep > 0) {
			barWidth -= barStep;
			barStep--;
		}
	}

	public static final void drawBackground() {
		if (checksum6 != GuardTable.guards[6]) return;
		int width = backgroundImage.getWidth();
		int x = backgroundX;
		// Tiles the image across the width from backgroundX, then scrolls left by width / 30 per
		// frame and wraps by one image width so the tiling stays continuous.
		do {
			graphics.drawImage(backgroundImage, x, 0, Graphics.LEFT | Graphics.TOP);
		} while ((x += width) < 176);
		backgroundX -= width / 30;
		if (backgroundX < -width)
			backgroundX += width;
	}
}
