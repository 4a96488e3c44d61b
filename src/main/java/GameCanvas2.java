/*
 * Runs one battle screen of a falling-piece match game as a single shared object: a 13 by 12 board
 * of byte tile codes, a queue and a launcher stack of pieces at the right edge, a carrier that
 * crosses the top and drops special items, and attack animations for both sides. Callers drive it
 * frame by frame through update methods such as updateQueue, slidePiece, tick, updateAnimations,
 * advance and the match resolvers, then through paint, which renders everything into an off-screen
 * image and copies that image to the screen. The board-sized grids hold tile codes, with emptyCell
 * marking a vacant cell. Many boolean flags and byte counters carry progress between the update
 * and draw methods. loadAssets must run for types 0 to 3 before painting, with type 0 before type
 * 3, because type 3 measures images loaded by type 0 and sets the row and column counts that every
 * board loop uses.
 */
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas2 {
	private static GameCanvas2 gameCanvas2;// Singleton instance.
	/**
	 * Graphics of the off-screen buffer image. It is obtained once, in loadAssets(0), when the
	 * buffer is created, and every playfield layer in drawScene draws into it instead of onto the
	 * screen.
	 */
	private Graphics backBuffer;
	/**
	 * Ten reusable score popups created in loadAssets(0). Match code takes the first slot whose
	 * visible flag is false, so when all ten are showing, a new match gets no popup.
	 */
	private ScoreDisplay[] scorePopups;
	/**
	 * Created in loadAssets(3). It picks the carrier's drop column and item and the kind of attack
	 * started after a clear; the result-screen bubbles use DrawUtil.random instead.
	 */
	private Random random;
	/**
	 * Becomes true in drawIntro once the last ready image has played. While it and introStarted
	 * are both false, paint covers the board with the help panel, and using an item in
	 * handleGameKey requires it to be true.
	 */
	public boolean active;
	/**
	 * Set by the first fire key press in handleGameKey. It starts the ready sequence in drawIntro
	 * and hides the help panel.
	 */
	public boolean introStarted;
	/**
	 * False while drawAttackAnimations is playing an attack on either side, and true again when
	 * one finishes; loadAssets(0) and resetState restore it to true.
	 */
	public boolean attackIdle;
	private short screenWidth;
	private short screenHeight;
	/**
	 * The stage and result labels are drawn at base plus offset. loadAssets(0) starts each base at
	 * minus the image width, fully off the left edge, and each offset at 0, so other code slides
	 * the labels in by changing these values.
	 */
	public short stageLabelX;
	public short resultLabelX;
	public short stageLabelOffsetX;
	public short resultLabelOffsetX;
	/**
	 * When true, the result screens of states 23 and 15 add the blinking prompts at the bottom
	 * corners.
	 */
	public boolean finished;
	/**
	 * Shared by both result screens and wrapped back to 0 at 127 so the byte never overflows.
	 */
	private byte blinkCounter;

	private boolean firstFrame = true;
	/**
	 * Two flash overlays tiled by drawFlashOverlay. Index 0 is switched on when a special item's
	 * area clear starts and index 1 when an attack match is resolved; drawFlashOverlay's own cycle
	 * also switches them.
	 */
	private boolean[] flashOn = new boolean[2];
	
	/**
	 * Mode flag per overlay for drawFlashOverlay: while true, a lit overlay switches itself off;
	 * while false, an unlit overlay switches itself back on. loadAssets(3) creates them all true,
	 * and the end of every attack animation sets them true again.
	 */
	private boolean[] vEnable;
	/**
	 * Tick counters for the two overlays. Their on and off switches happen on ticks that are
	 * multiples of 3, and each counter wraps at 127.
	 */
	private byte[] flashTicks = new byte[2];
	
	/**
	 * Gate that lets one clear light the flash and spawn a popup. applyMove and resolveMatches
	 * consume it by setting it false, and it is set true again when a clear finishes in
	 * drawBoardCells and on each updateAnimations call while attackClearType is 6. loadAssets(0)
	 * starts it true.
	 */
	private boolean cleared;
	/**
	 * Set by loadAssets(0); drawIntro consumes it once, together with MenuScreen.restartMusic,
	 * when sound is on.
	 */
	private boolean initialized;
	
	private Image buffer; // Off-screen image, copied to the screen at the end of each frame
	/**
	 * Seventeen background images loaded by loadAssets(0); drawBackground chooses which of them to
	 * tile from backgroundType.
	 */
	public Image[] groundImages;

	/**
	 * Two border images. loadAssets(3) derives the bar position, the bar width and the side-line
	 * tops from their sizes, so they must already be loaded when type 3 runs.
	 */
	private Image[] decorations;
	/**
	 * Four launcher sprites, indexed by animFrame in drawAnimation.
	 */
	public Image[] frameImages;

	/**
	 * Main playfield of tile codes, 13 rows by 12 columns, from which loadAssets(3) copies
	 * rowCount and colCount. A cell equal to emptyCell is vacant; the same cell shows different
	 * codes over time as the match and effect animations write their frame codes into it.
	 */
	private byte[][] board = new byte[13][12];
	/**
	 * Cells that removeMatches marks as part of a run of three; its second pass animates those
	 * cells and then empties them.
	 */
	private byte[][] matchedCells = new byte[13][12];
	private byte[][] cellsThree = new byte[13][12];
	
	/**
	 * Cells that applyMove chooses for a special item's area, each holding the code to clear.
	 * updateAnimations wipes the whole grid on every call while effectPhase is 1, so marks survive
	 * only while a countdown or a vanish keeps effectPhase at 0 or 2.
	 */
	private byte[][] targetCells = new byte[13][12];

	/**
	 * Three item panel images: drawItemPanel repeats index 0 as the slot background and draws
	 * index 2 as the end piece at both panel ends.
	 */
	public Image[] itemPanelImages;
	/**
	 * Six carrier sprites: frames 0 to 3 cycle while flying, frame 4 is set when the carrier
	 * starts releasing, and frame 5 once the item is let go.
	 */
	public Image[] carrierImages;
	/**
	 * Three digit strips, each drawn through a one-digit clip: index 0 for the countdown over a
	 * landed item in 8 px cells, index 1 for the combo count in 19 px cells, and index 2 for item
	 * counts in 6 px cells.
	 */
	public Image[] digitImages;
	/**
	 * Tiled over the background by drawFlashOverlay, once for each lit overlay.
	 */
	public Image flashImage;
	
	/**
	 * Drawn by drawCounter beside the combo digits while comboCount is above 0.
	 */
	public Image comboImage;
	/**
	 * Chosen by drawWarningMarkers from the height of the stack. Entries 0 and 1 come from the
	 * warning files, and entry 2 is the star image.
	 */
	private Image[] warningImages;
	private Image starImage;
	/**
	 * Four frames played at each of the four bubble spots on the state 23 result screen.
	 */
	private Image[] bubbleFrames;
	/**
	 * Three pieces of the bar drawn by drawItemPanel: icon 0 at the left end, icon 1 repeated
	 * along the bar, and icon 2 at the right end.
	 */
	private Image[] itemIcons;
	private Image victoryImage;
	/**
	 * Only entry 0 is drawn, as the result label of state 15.
	 */
	private Image[] guideImages;
	private Image heartImage;
	private Image[] effectImages;
	/**
	 * Pause menu rows; drawPauseMenu swaps in the matching selectedMenuItemImages entry for the
	 * row at cursorIndex.
	 */
	private Image[] menuItemImages;
	private Image[] selectedMenuItemImages;
	/**
	 * Twelve frames of the ready sequence; drawIntro shows indices 0 to 10 one after another.
	 */
	public Image[] readyImages;
	public Image selectImage;
	private Image arrowImage;
	/**
	 * Horizontal bob of the pause menu arrow. It cycles from 0 to 4 and advances on every second
	 * call of drawPauseMenu.
	 */
	private byte arrowOffsetX;
	/**
	 * Vertical position of the pause menu arrow. It is 55 for the first row and two item heights
	 * further down per row, and handleMenuKey keeps it in step with cursorIndex.
	 */
	public short arrowY;
	/**
	 * Index into readyImages during the intro. It is set to 13 once the sequence ends, which is
	 * past the array, so no ready frame is drawn afterwards.
	 */
	public byte introIndex;
	/**
	 * Shared by drawPauseMenu and drawSettingsPanel to pace their bobbing arrows; it wraps at 127.
	 */
	private byte animTimer;
	public byte introTick;
	/**
	 * Number of introTick steps that each ready frame stays on screen. It is used as a divisor, so
	 * it must be set to a nonzero value before the intro starts.
	 */
	public byte introFrameDelay;
	/**
	 * Selected pause menu row, from 0 to menuItemImages.length - 1.
	 */
	public byte cursorIndex;
	
	/**
	 * Tick counters for the four result-screen bubble spots; a spot's frame advances on every
	 * second tick.
	 */
	private byte[] frameTicks;
	/**
	 * Must be true, and the hero must have more than two hearts, for paint to draw the
	 * result-screen bubbles.
	 */
	public boolean bubblesOn;
	/**
	 * Current bubble frame, 0 to 3, for each of the four spots.
	 */
	private byte[] frameIndex;
	
	/**
	 * Which of the four bubble spots are playing. A spot that finishes its four frames switches
	 * itself off and turns on two random spots.
	 */
	private boolean[] animating;
	/**
	 * Six frames for attack kind 0, used by both the left and the right side in
	 * drawAttackAnimations.
	 */
	private Image[] arrowImages;

	/**
	 * Seven frames for attack kind 1, drawn centered on the size of frame 0.
	 */
	private Image[] flashFrames;
	/**
	 * Seven frames for attack kind 2, drawn standing on the bottom edge of the screen.
	 */
	private Image[] bounceFrames;
	/**
	 * Three frames for attack kind 3. Frame 0 is also drawn above the screen top while the frame
	 * index is below 2.
	 */
	private Image[] strikeFrames;
	/**
	 * Three frames for attack kind 4, cycled while the effect slides sideways.
	 */
	private Image[] lifeImages;
	/**
	 * Nine frames for attack kind 5, which drops from the top before playing its frames through.
	 */
	private Image[] dotImages;
	/**
	 * Cells of three-in-line runs of codes 6 and above that resolveMatches finds. Its second pass
	 * plays these cells through attackClearTiles and then empties them.
	 */
	private byte[][] attackMatchCells = new byte[13][12];
	/**
	 * Bonus item images indexed by itemImageIndex. loadAssets(0) loads twelve, and loadAssets(2)
	 * loads eleven only if type 0 has not already loaded them.
	 */
	public Image[] itemImages;
	
	/**
	 * Carrier edge turnarounds, counted by advance. drawCarrier zeroes it on every frame an item
	 * is carried, and more than two passes makes updateCarriedItem cancel the pending item and its
	 * area.
	 */
	private byte passCount;
	/**
	 * Five stage labels, indexed from the sum of both sides' heart counts.
	 */
	private Image[] stageImages;
	/**
	 * Current frame of each attack kind, 0 to 5, for the right side; leftFrame holds the same for
	 * the left side.
	 */
	private byte[] rightFrame = new byte[6];
	private byte[] leftFrame = new byte[6];
	/**
	 * Positions of the attack animations. The x values are recomputed every frame, rightSlide and
	 * leftSlide grow by 2 per frame for kind 4, and the drop y values grow for kind 5.
	 */
	private short rightX;
	
	private short offsetY;
	private short leftX;
	private short leftY;
	private short rightSlide;
	private short rightDropY;
	private short leftSlide;
	private short leftDropY;
	/**
	 * Frame table of six attack kinds by seven frames. resolveMatches fills it per kind, and
	 * matched cells in attackMatchCells show its entries in order.
	 */
	private byte[][] attackClearTiles;
	/**
	 * Attack kind whose match clear updateAnimations is advancing. Kinds 0 to 5 animate; 6 is the
	 * settled state that re-arms cleared and zeroes all frames; the starting value 7 matches no
	 * case, so nothing runs for it.
	 */
	private byte attackClearType = 7;
	/**
	 * Attack kind playing on each side in drawAttackAnimations, 0 to 5, with 6 meaning idle;
	 * loadAssets(0) and resetState set both sides to 6.
	 */
	private byte rightAttack;
	private byte leftAttack;
	/**
	 * Frame pacing counters for the two sides. A frame advances when the tick is a multiple of
	 * animSpeed, or of animSpeed + 1 for kind 3.
	 */
	private byte rightTick;
	private byte leftTick;
	/**
	 * Current frame, 0 to 6, into attackClearTiles for each attack kind.
	 */
	private byte[] attackClearFrames = new byte[6];
	private byte attackClearTick;
	/**
	 * Upcoming pieces shown in the queue column at the right. Its length, queueLength, is
	 * screenHeight / 40, which gives 8 on a 320 px tall screen.
	 */
	private byte[] blockTypes;
	/**
	 * Vertical offset of each queue piece below y 62. updateQueue moves the pieces up 4 px per
	 * call and recycles the one that passes -35 to the bottom.
	 */
	private short[] blockOffsets;
	private byte[] laneOrder;
	private boolean[] flagged;
	private byte queueLength;
	/**
	 * Codes from which new queue pieces are drawn at random. loadAssets(0) builds it for the
	 * hero's characterType, and resetState sets it to null so that it is rebuilt for the next
	 * match.
	 */
	public byte[] piecePool;
	/**
	 * Marker for an empty slot in the slide, drop, shot and falling-piece fields. It holds the
	 * same value that emptyCell starts with.
	 */
	private byte noPiece = 116;
	/**
	 * Piece moving left from the queue column toward the launcher column, and its x. The piece
	 * starts at screenWidth - 24 and moves 2 px per updateQueue call.
	 */
	private byte feedSlidePiece = noPiece;
	private short feedSlideX;

	/**
	 * Piece dropping down the launcher column after its slide, and its y, which goes back to 26
	 * after each delivery.
	 */
	private byte feedDropPiece = noPiece;
	private short feedDropY = 26;
	/**
	 * Fourteen launcher slots. updateQueue stores a delivered piece in the lowest-index empty
	 * slot, handleGameKey fires from the highest-index filled slot, and slot i is drawn i + 1
	 * cells above launcherY.
	 */
	private byte[] launcherCells;
	/**
	 * Board rows of the launcher and of the dropping feed piece, both recomputed from pixel y at
	 * the end of updateAnimations.
	 */
	private byte launcherRow;
	private byte feedDropRow;
	/**
	 * Code of a vacant cell. loadAssets(1) allocates tileImages with this many entries, so
	 * drawable codes run from 0 to emptyCell - 1 and an empty cell is never drawn from the board.
	 */
	public byte emptyCell = 116;
	/**
	 * Number of filled launcher slots. It goes up when a delivered piece is stored and down when a
	 * piece is fired.
	 */
	public byte ammo;
	/**
	 * Piece fired from the launcher, moving left one cell per slidePiece call, with its pixel
	 * position and its board cell.
	 */
	private byte shotPiece = noPiece;
	private boolean shotFlying = false;
	private short shotX;
	private short shotY;
	private byte shotRow;
	private byte shotCol;
	/**
	 * Piece falling after the shot stopped, with its cell and pixel position; tick moves it down
	 * and writes it into the board when it lands.
	 */
	private byte dropPiece = noPiece;
	private boolean shotFalling;
	private byte dropRow;
	private byte dropCol;
	private short dropX;
	private short dropY;
	/**
	 * Counts ticks while the shot flies; that count then sets how long the falling piece waits
	 * before its first step.
	 */
	private byte dropTick;
	/**
	 * True until the falling piece makes its first step, so tick counts only that first wait
	 * upward.
	 */
	private boolean firstMove = true;
	/**
	 * Copy of dropTick taken on each flying tick, which is the length of the flight.
	 */
	private byte flightTicks;
	public Image[] tileImages;
	/**
	 * Tick for the launcher idle animation. It starts at 1 and wraps at 127, at which point
	 * animFrame is set to 1.
	 */
	private byte animTick = 1;
	/**
	 * Set whenever cells are emptied. applyGravity runs only while it is true and then clears it.
	 */
	private boolean boardChanged = false;
	/**
	 * Chooses the tiling drawn by drawBackground, 0 to 12; any other value draws no background
	 * tiles, only the border.
	 */
	public byte backgroundType = 1;
	/**
	 * Current frameImages entry: 0 and 1 alternate while idle, 2 after the launcher moves, and 3
	 * while a clear plays or an item falls.
	 */
	private byte animFrame;
	/**
	 * Board size in use. It stays 0 until loadAssets(3) copies the board dimensions, and every
	 * board loop does nothing before then.
	 */
	private byte rowCount;
	private byte colCount;
	/**
	 * Pixel size of one board cell, used for every conversion between pixels and rows or columns.
	 */
	private byte cellWidth = 16;
	private byte cellHeight = 16;
	/**
	 * Offset that centers an oversized tile image on its cell, recomputed for each cell by
	 * drawBoardCells.
	 */
	private byte tileOffsetX;
	private byte tileOffsetY;
	/**
	 * Pixel origin of the board. A cell's top-left corner is boardLeft + col * cellWidth,
	 * boardMarginY + row * cellHeight, so the cell at row 2, column 3 sits at 66, 74.
	 */
	private byte boardLeft = 18;
	private byte boardMarginY = 42;
	/**
	 * Pixel y of the launcher base. loadAssets(3) sets it to screenHeight - 69, and handleGameKey
	 * moves it one cell at a time.
	 */
	private short launcherY;
	/**
	 * Smallest row index that holds a piece, found by findTopRow; drawWarningMarkers chooses its
	 * marker from it.
	 */
	private byte topRow;
	/**
	 * Blink state for the highest warning band, where blinkPhase 0 shows the marker and 1 hides
	 * it.
	 */
	private byte blinkPhase;
	private byte blinkTick;
	/**
	 * Counts per direction: index 0 horizontal, 1 vertical, 2 the top-left to bottom-right
	 * diagonal and 3 the other diagonal. tallyNeighbors fills neighborCounts, and countCellMatches
	 * fills the other three arrays.
	 */
	private byte[] neighborCounts = new byte[4];
	private byte[] scoreB = new byte[4];
	private byte[] doubleCounts = new byte[4];
	private byte[] pairCounts = new byte[4];
	/**
	 * Set true by every drawScene call and false by loadAssets(0).
	 */
	public boolean needsRedraw;
	/**
	 * Gem code whose removeMatches clear is animating; updateAnimations advances its clearFrames
	 * entry, and 7 means idle.
	 */
	private byte clearType = 7;
	private byte clearTick;
	/**
	 * Seven frame numbers, one per gem code 0 to 6, running from 4 to 9. removeMatches shows a
	 * matched cell as its code plus 6 times its frame.
	 */
	private byte[] clearFrames;
	/**
	 * Item waiting to be applied when the next queue piece recycles: 0 for none, otherwise the
	 * used item's image index plus 1.
	 */
	private byte pendingItem;
	/**
	 * Number of slot backgrounds that drawItemPanel draws in the item panel strip.
	 */
	private byte itemSlotCount = 8;
	/**
	 * Gem shimmer. updateAnimations sets flashReady when gemFlashTimer reaches a multiple of
	 * blinkInterval, and drawBoardCells then steps gemFlashFrame from 0 to 3 before clearing
	 * flashReady.
	 */
	private boolean flashReady = false;
	private byte gemFlashTick;
	private byte gemFlashFrame;
	private byte gemFlashTimer;
	/**
	 * Divisor checked against gemFlashTimer in updateAnimations; it must be nonzero.
	 */
	private byte blinkInterval = 100;
	/**
	 * Tick divisor that paces almost every frame animation in this class; it must be nonzero.
	 */
	public byte animSpeed;
	/**
	 * Carrier motion: 0 flies left, 1 flies right mirrored, and 2 holds still and releases the
	 * item.
	 */
	private byte carrierState = 0;
	private byte carrierFrame;
	/**
	 * Carrier position and the carried item's position, which moves with the carrier and starts 9
	 * px to its left. carriedItemOffset is the item's extra y, and it drops to 1 while the carrier
	 * releases.
	 */
	private short carrierX = 45;
	private short carriedItemX = 36;
	private byte carriedItemY = 10;
	private byte carriedItemOffset = 6;
	/**
	 * Ticks spent in the release state; the item is let go when this reaches a multiple of 6.
	 */
	private byte stateTick;
	/**
	 * The released item and its pixel position while it falls toward the board.
	 */
	private short releasedItemX;
	private short releasedItemY;
	private byte releasedItem;
	/**
	 * Board cell under the falling released item, recomputed by dropCarriedItem.
	 */
	private byte fallRow;
	private byte fallCol;
	private boolean itemFalling;
	/**
	 * Item the carrier holds, 0 when there is none. updateCarriedItem picks it from 63, 64 and 67
	 * to 72.
	 */
	private byte carriedItem;
	/**
	 * True from the moment a released item lands until its vanish, clear or countdown ends, or
	 * until the carrier cleanup cancels it.
	 */
	public static boolean itemOnBoard;
	/**
	 * Set when a released item lands. applyMove requires it before starting an area clear and
	 * clears it once the area has been checked.
	 */
	private boolean itemLanded;
	/**
	 * Set when a countdown ends with nothing in the item's area to clear. It blocks new carrier
	 * items and area clears until the vanish ends.
	 */
	private boolean fizzling;
	/**
	 * Item cell and walking cursors. applyMove starts them all at the item's cell and steps each
	 * one along a line or diagonal; altRow and altCol stay on the item for the vanish of codes 69
	 * to 72.
	 */
	private byte curRow;
	private byte curCol;
	private byte baseRow;
	private byte baseCol;
	private byte upLeftRow;
	private byte upLeftCol;
	private byte downRightRow;
	private byte downRightCol;
	private byte altRow;
	private byte altCol;
	/**
	 * Countdown over a landed item. drawTiles advances countdownStep every countdownDelay ticks of
	 * digitTimer while the game state is 13.
	 */
	private boolean countdownActive;
	private byte digitTimer;
	private byte countdownDelay = 5;
	/**
	 * Countdown frames. Only values below 6 are drawn, so the display shows 5, blank, 4, blank and
	 * so on down to 1, blank; the last index, 9, is the step at which applyMove acts.
	 */
	private byte[] countdownDigits = { 5, 6, 4, 6, 3, 6, 2, 6, 1, 6 };
	private byte countdownStep;
	/**
	 * Three tile codes played on the item's cell when it vanishes, one for each vanishStep from 0
	 * to 2.
	 */
	private byte[] vanishTiles = new byte[4];
	private byte vanishStep;
	/**
	 * Tick counter that paces clearStep while an area clear plays.
	 */
	private byte counter;
	/**
	 * Tick counters that pace vanishStep for items at altRow/altCol and at curRow/curCol
	 * respectively.
	 */
	private byte altVanishTick;
	private byte curVanishTick;
	/**
	 * Stays true until applyMove finds something in an item's area. If it is still true when the
	 * countdown ends, the item fizzles and only the item itself vanishes.
	 */
	private boolean nothingToClear = true;
	/**
	 * True while the item cell plays vanishTiles; set by resolveMatches, removeMatches or
	 * applyMove.
	 */
	private boolean vanishing;
	/**
	 * Nine frames played on each target cell during an area clear. Frames 0 and 1 are set per
	 * effect, frames 2 to 7 are fixed by loadAssets(3), and frame 8 is emptyCell, at which the
	 * cell is emptied.
	 */
	private byte[] clearSequence;
	private byte clearStep;
	/**
	 * True while drawBoardCells plays clearSequence over the item's area.
	 */
	private boolean clearing;
	/**
	 * Mirrors itemFalling in updateAnimations and blocks firing in handleGameKey.
	 */
	private boolean dropping;
	/**
	 * Item phase: 1 is idle and lets updateAnimations wipe targetCells and the area counters, 0
	 * runs during the countdown, and 2 during the vanish.
	 */
	private byte effectPhase;
	/**
	 * Code of the special item whose vanish or area clear is running, 0 when none is running.
	 */
	public static byte lastEffect;
	/**
	 * Set when an item of code 63 reaches the end of its countdown; when its vanish ends, the
	 * opponent's heal display is turned on.
	 */
	private boolean opponentHealPending;
	/**
	 * True from the carrier picking up an item until that item's effect ends; while true, no other
	 * item spawns.
	 */
	private boolean itemInPlay;
	/**
	 * Counts frames with no item on the board. A new item spawns when the count hits a multiple of
	 * spawnInterval, which must be nonzero.
	 */
	private byte spawnTick;
	/**
	 * drawRegion transform and anchor for the carrier: transform 0 with LEFT (4) when flying left,
	 * and transform 2, the MIDP mirror value, with RIGHT (8) when flying right.
	 */
	private byte carrierTransform;
	private byte carrierAnchor;

	/**
	 * x the carried item must reach for a release to count: 36 + (column - 1) * cellWidth for a
	 * random column.
	 */
	private short releaseX;
	public byte spawnInterval;
	/**
	 * Number of times the carried item has reached releaseX; once it passes maxReleases, the
	 * carrier switches to releasing.
	 */
	public byte releaseCount;
	/**
	 * Selected item panel slot, cycled by the right key over 0 to itemCount - 1.
	 */
	private byte selectedItem;
	public byte maxReleases;
	/**
	 * Number of visible item slots, recounted in loadAssets(0) and whenever a slot runs empty.
	 */
	private byte itemCount;
	private byte itemCursor;
	/**
	 * Seven item slots: visibility, draw position, image index (12 marks an empty slot) and
	 * remaining count.
	 */
	public boolean[] itemVisible;
	public short[] itemX;
	public short[] itemY;
	public byte[] itemImageIndex;
	public byte[] itemValue;
	private byte carrierY;
	/**
	 * itemPanelImages entry used for the panel ends when drawItemPanel is called with a nonzero
	 * mode; loadAssets(0) sets it to 2.
	 */
	private byte panelEndIndex;
	private byte carrierSpeed;
	/**
	 * Three-frame animation for special codes 61, 62, 65 and 66. markSpecialTiles sets it up, and
	 * drawBoardCells plays it at effectRow/effectCol.
	 */
	private byte[] effectFrames;
	private boolean effectPlaying;
	private byte effectType;
	private byte effectRow;
	private byte effectCol;
	private byte effectTick;
	private byte effectFrame;
	/**
	 * Combo run. removeMatches raises comboCount and zeroes comboTimer for each run of three, and
	 * updateComboTimer resets comboCount after frameLimit ticks without a new run.
	 */
	private static byte comboCount;
	private byte comboTimer;
	private byte frameLimit = 40;
	/**
	 * Feed stage for updateQueue: 0 scrolls the queue, 1 slides a piece left, and 2 drops it into
	 * the launcher.
	 */
	private byte feedStep;
	/**
	 * Only mode 0 animates the idle launcher in updateAnimations.
	 */
	private byte stickMode;
	/**
	 * Border geometry computed once by loadAssets(3) from the decoration images and the screen
	 * size.
	 */
	private short barWidth;
	private short barX;
	private short barRightX;
	private short leftLineTop;
	private short queueClipHeight;

	/**
	 * Top-left of the item panel; loadAssets(3) sets panelY to screenHeight - 62 and panelX to 50.
	 */
	public short panelY;
	public short panelX;
	
	private String[] messages; // Help text lines shown by drawMenu
    private byte pendingIndex;
    private byte carryStep;
    private boolean carrierActive;
    private byte cursorTick;
    private boolean restarted;
    public Image image;
    public byte phase;
    private byte piecesPending;
    private boolean gameOver;
    private boolean completed;

	/**
	 * Private, so getInstance is the only way to obtain the object. It sets the fields whose
	 * starting values are not Java defaults.
	 */
	private GameCanvas2() {
		effectPhase = 1;
		itemInPlay = false;
		spawnTick = 1;
		carrierAnchor = 4;
		itemCursor = 1;
		carrierY = 2;
		carrierSpeed = 2;
		effectFrames = new byte[3];
		feedStep = 0;
		stickMode = 0;
		// Five help lines, which drawMenu reads at indices 0 to 4.
		messages = new String[] { "\u80dc\u5229\u6761\u4ef6:\u4e94\u5c40\u4e09\u80dc\u5236",
				"\u4ea7\u751f\u653b\u51fb\u654c\u4eba\u7684\u9b54\u6cd5\u7403",
				"\u91ca\u653e\u9b54\u6cd5\u7684\u5c0f\u7cbe\u7075",
				"\u4ea7\u751f\u653b\u51fb\u4e3b\u89d2\u7684\u9b54\u6cd5\u7403",
				"\u751f\u547d\u503c\u51b3\u5b9a\u6e38\u620f\u80dc\u8d1f" };
	}

	/**
	 * Creates the shared object on the first call and returns that same object on every later
	 * call.
	 */
	public static GameCanvas2 getInstance() {
		if (gameCanvas2 == null) {
			gameCanvas2 = new GameCanvas2();
		}
		return gameCanvas2;
	}

	/**
	 * Screen size used for the back buffer, the launcher position, the queue length and all
	 * layout. It must be set before loadAssets types 0 and 3, because the buffer is created only
	 * once.
	 */
	public final void setSize(short width, short height) {
		screenWidth = width;
		screenHeight = height;
	}

	// Fills every used cell of all grids with the empty-cell value.
	private void clearGrids() {
		// Bounded by rowCount and colCount, so during the first loadAssets(0), before type 3 has
		// set them, this clears nothing; type 3 calls it again afterwards.
		for (byte row = 0; row < rowCount; row++) {
			for (byte col = 0; col < colCount; col++) {
				targetCells[row][col] = emptyCell;
				attackMatchCells[row][col] = emptyCell;
				cellsThree[row][col] = emptyCell;
				matchedCells[row][col] = emptyCell;
				board[row][col] = emptyCell;
			}
		}
	}

	// Draws the playfield, then the panel that belongs to the current state.
	public final void paint(Graphics graphics) {
		// The scene is drawn first so that the state panels below are painted over it.
		drawScene(graphics);
		// States 12, 25 and 26 add the pause menu, the settings panel and an empty panel
		// respectively.
		if (GameCanvas.state == 12) {
			drawPauseMenu(graphics);
		}
		if (GameCanvas.state == 25) {
			drawSettingsPanel(graphics);
		}
		if (GameCanvas.state == 26) {
			drawFrame(graphics);
		}

		// Until the first fire key sets introStarted, a help panel covers the board.
		if (!active && !introStarted) {
			DrawUtil.drawFrame(graphics, 5046272, 14854585, 27, 51, 189, 209, 2);
			graphics.setColor(80, 0, 0); // Dark red panel background
			graphics.fillRect(30, 54, 183, 203);

			drawMenu(graphics);// Help text with example images
		}
		// State 23 picks the stage label from both heart counts minus 1, so a total of 3 shows
		// stageImages[2]; the total must therefore be 1 to 5.
		if (GameCanvas.state == 23) {
			graphics.drawImage(stageImages[Hero.getInstance().heartCount + BattleHero.getInstance().heartCount - 1], stageLabelX
					+ stageLabelOffsetX, 55, Graphics.HCENTER | Graphics.VCENTER);
			if (victoryImage != null) {
				graphics.drawImage(victoryImage, resultLabelX + resultLabelOffsetX, 75, Graphics.TOP | Graphics.LEFT);
			}
			if (finished) {
				blinkCounter++;
				// Prompts are drawn when the counter modulo 5 is 0, 1 or 2, so they show for three
				// frames out of every five.
				if (blinkCounter % 5 < 3) {
					DrawUtil.drawOutlinedString(graphics, "\u7ee7\u7eed", 15, screenHeight - 30, 3355443, 16777215, 20);
					DrawUtil.drawOutlinedString(graphics, "\u8fd4\u56de", screenWidth - 40, screenHeight - 30, 3355443, 16777215,
							20);
				}
				if (blinkCounter >= 127) {
					blinkCounter = 0;
				}
			}
			// Bubbles at four fixed spots; each finished bubble starts up to two others at random
			if (Hero.getInstance().heartCount > 2) {
				// Each of the four spots plays the same four frames at its own position and
				// advances on every second tick. A spot that finishes stops and turns on two spots
				// at random, possibly itself or the same spot twice, so the chain keeps going.
				if (bubblesOn) {
					if (animating[0]) {
						graphics.drawImage(bubbleFrames[frameIndex[0]], 40, 30,
								Graphics.TOP | Graphics.LEFT);
						frameTicks[0]++;
						if (frameTicks[0] % 2 == 0) {
							frameIndex[0]++;
							if (frameIndex[0] > 3) {
								frameIndex[0] = 0;
								animating[0] = false;
								// The unsigned shift clears the sign bit, so the remainder is
								// always 0 to 3.
								animating[(DrawUtil.random.nextInt() >>> 1) % 4] = true;
								animating[(DrawUtil.random.nextInt() >>> 1) % 4] = true;
							}
						}
					}
					if (animating[1]) {
						graphics.drawImage(bubbleFrames[frameIndex[1]], 80, 80,
								Graphics.TOP | Graphics.LEFT);
						frameTicks[1]++;
						if (frameTicks[1] % 2 == 0) {
							frameIndex[1]++;
							if (frameIndex[1] > 3) {
								frameIndex[1] = 0;
								animating[1] = false;
								animating[(DrawUtil.random.nextInt() >>> 1) % 4] = true;
								animating[(DrawUtil.random.nextInt() >>> 1) % 4] = true;
							}
						}
					}
					if (animating[2]) {
						graphics.drawImage(bubbleFrames[frameIndex[2]], 140, 80,
								Graphics.TOP | Graphics.LEFT);
						frameTicks[2]++;
						if (frameTicks[2] % 2 == 0) {
							frameIndex[2]++;
							if (frameIndex[2] > 3) {
								frameIndex[2] = 0;
								animating[2] = false;
								animating[(DrawUtil.random.nextInt() >>> 1) % 4] = true;
								animating[(DrawUtil.random.nextInt() >>> 1) % 4] = true;
							}
						}
					}
					if (animating[3]) {
						graphics.drawImage(bubbleFrames[frameIndex[3]], 40, 120,
								Graphics.TOP | Graphics.LEFT);
						frameTicks[3]++;
						if (frameTicks[3] % 2 == 0) {
							frameIndex[3]++;
							if (frameIndex[3] > 3) {
								frameIndex[3] = 0;
								animating[3] = false;
								animating[(DrawUtil.random.nextInt() >>> 1) % 4] = true;
								animating[(DrawUtil.random.nextInt() >>> 1) % 4] = true;
							}
						}
					}
				}
			}
		}
		// State 15 forces the hero's animation state to 4 on every frame while this screen shows.
		if (GameCanvas.state == 15) {
			Hero.getInstance().animState = 4;
			graphics.drawImage(stageImages[Hero.getInstance().heartCount + BattleHero.getInstance().heartCount - 1], stageLabelX + stageLabelOffsetX, 55, Graphics.HCENTER| Graphics.VCENTER);
			graphics.drawImage(guideImages[0], resultLabelX + resultLabelOffsetX, 75,
					Graphics.TOP | Graphics.LEFT);
			if (finished) {
				blinkCounter++; // Increment blink counter for flashing text animation
				if (blinkCounter % 5 < 3) { // Create blinking effect (visible 3 out of 5 frames)
					DrawUtil.drawOutlinedString(graphics, "\u518d\u6765\u4e00\u6b21",
							15, screenHeight - 30, 3355443, 16777215, 20);
					DrawUtil.drawOutlinedString(graphics, "\u8fd4\u56de", screenWidth -40, screenHeight - 30, 3355443, 16777215, 20);
				}
				if (blinkCounter >= 127) {
					blinkCounter = 0;
				}
			}
		}
	}

	// Renders the playfield into the back buffer, then copies it to the screen.
	private void drawScene(Graphics graphics) {
		// Layers are drawn back to front into the back buffer: background, board, queue and
		// launcher stack, launcher sprite, item panel, carrier, warning marker, combo, intro, both
		// characters, attacks, then popups.
		needsRedraw = true;
		// The screen itself is also filled before the buffer is copied over it.
		graphics.setColor(16777215); // White background
		graphics.fillRect(0, 0, screenWidth, screenHeight); // Fill entire canvas with background
		backBuffer.setColor(16777215);
		backBuffer.fillRect(0, 0, screenWidth, screenHeight);

		drawBackground(backBuffer);
		drawBoardCells(backBuffer);
		drawTiles(backBuffer);
		drawAnimation(backBuffer);
		drawItemPanel(backBuffer, true, (byte) 0);
		drawCarrier(backBuffer);
		drawWarningMarkers(backBuffer);
		drawCounter(backBuffer);
		drawIntro(backBuffer);
		Hero.getInstance().render(backBuffer);
		Hero.getInstance().drawHp(backBuffer);
		BattleHero.getInstance().render(backBuffer);
		BattleHero.getInstance().drawGauge(backBuffer);
		drawAttackAnimations(backBuffer);
		// Each side's action or skill drawing is called once per attack kind, passing that kind's
		// current frame together with the side's current attack.
		for (byte b = 0; b < leftFrame.length; b++) {
			Hero.getInstance().animateAction(backBuffer, leftAttack, leftFrame[b]);
		}
		for (byte b = 0; b < rightFrame.length; b++) {
			BattleHero.getInstance().drawSkill(backBuffer, rightAttack, rightFrame[b]);
		}
		// Only visible popups are painted; hidden ones are free slots for the next match.
		for (byte b = 0; b < scorePopups.length; b++) {
			if (scorePopups[b].visible) {
				scorePopups[b].paint(backBuffer);
			}
		}
		// The clip is reset because several drawing methods leave their own clip in place.
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.drawImage(comboImage, 130, 50, Graphics.TOP | Graphics.LEFT);
		// Anchor 20 is TOP | LEFT (16 + 4), the value used for most images in this class.
		graphics.drawImage(buffer, 0, 0, 20);
	}

	/**
	 * Fills the help panel: hearts beside the win-rule line, then rows of example tiles, the
	 * carrier and a short health bar, each followed by one of the messages lines.
	 */
	private void drawMenu(Graphics graphics) {
		for (byte b = 0; b < 3; b++) {
			graphics.drawImage(heartImage, 30 + b * heartImage.getWidth(), 58,
					Graphics.TOP | Graphics.LEFT);
		}
		DrawUtil.drawOutlinedString(graphics, messages[0], 30, 70, 5046272, 16777215, 20);
		// Example tiles 55 to 60 side by side, one tile width apart from x 30.
		for (byte tile = 55; tile <= 60; tile++) {
			graphics.drawImage(tileImages[tile], 30 + (tile - 55) * tileImages[0].getWidth(), 98,
					Graphics.TOP | Graphics.LEFT);
		}
		DrawUtil.drawOutlinedString(graphics, messages[1], 30, 115, 5046272, 16777215, 20);
		graphics.drawImage(carrierImages[0], 40, 138, Graphics.TOP | Graphics.LEFT);
		DrawUtil.drawOutlinedString(graphics, messages[2], 30, 160, 5046272, 16777215, 20);
		// Tiles 65 and 66 are skipped, so the tiles after them move two places left
		for (byte tile = 64; tile <= 72; tile++) {
			if (tile != 65 && tile != 66) {
				// For example, tile 67 moves to slot 67 - 2 - 64 = 1, so it sits one tile width to
				// the right of tile 64.
				graphics.drawImage(
						tileImages[tile],
						30 + ((tile == 64 ? tile : tile - 2) - 64) * tileImages[0].getWidth(), 184,
						Graphics.TOP | Graphics.LEFT);
			}
		}
		DrawUtil.drawOutlinedString(graphics, messages[3], 30, 200, 5046272, 16777215, 20);
		// Thirty-two copies of the first health image placed 2 px apart form a bar, and the second
		// image is drawn once at x 28 over its left end.
		for (short s = 0; s < 32; s++) {
			graphics.drawImage(Hero.getInstance().hpImages[0], 30 + s * 2, 223,
					Graphics.TOP | Graphics.LEFT);
		}
		graphics.drawImage(Hero.getInstance().hpImages[1], 28, 223, Graphics.TOP | Graphics.LEFT);
		DrawUtil.drawOutlinedString(graphics, messages[4], 30, 235, 5046272, 16777215, 20);
	}

	/**
	 * Draws the pause panel with a bobbing arrow and five rows, spaced two item heights apart from
	 * y 55 to match arrowY.
	 */
	private void drawPauseMenu(Graphics graphics) {
		DrawUtil.drawFrame(graphics, 5046272, 14854585, 65, 41, 110, 160, 2); // Panel with red/tan colors
		graphics.setColor(80, 0, 0); // Dark red background
		graphics.fillRect(68, 44, 104, 154); // Fill panel background
		graphics.drawImage(arrowImage, 70 + arrowOffsetX, arrowY, Graphics.TOP | Graphics.LEFT);
		animTimer++;
		if (animTimer % 2 == 0) {
			arrowOffsetX++;
			if (arrowOffsetX > 4) {
				arrowOffsetX = 0;
			}
		}
		// Wrapping at 127 keeps the byte counter from overflowing.
		if (animTimer >= 127) {
			animTimer = 0;
		}
		// The row at cursorIndex uses its selected image; all the others use the plain one.
		for (byte b = 0; b < menuItemImages.length; b++) {
			graphics.drawImage(cursorIndex == b ? selectedMenuItemImages[b] : menuItemImages[b], 95,
					55 + b * (menuItemImages[0].getHeight() << 1), Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Draws the settings screen: a title, two rows with icons chosen from MenuScreen.rowIcons, a
	 * tick on a row whose icon is in its chosen state, the arrow at MenuScreen.settingsArrowY, a
	 * blinking mascot and a key hint line.
	 */
	public final void drawSettingsPanel(Graphics graphics) {
		DrawUtil.drawFrame(graphics, 5046272, 14854585, 27, 41, 189, 239, 2); // Large panel frame
		graphics.setColor(80, 0, 0); // Dark red background
		graphics.fillRect(30, 44, 183, 233); // Fill panel background

		graphics.drawImage(MenuScreen.titleImage, 85, 46, Graphics.TOP | Graphics.LEFT);
		graphics.setColor(3676419);
		graphics.drawRect(43, 94, 45, 2);
		graphics.setColor(15976738);
		graphics.fillRect(44, 95, 44, 1);

		graphics.drawImage(MenuScreen.soundLabelImages[0], 91, 88, Graphics.TOP | Graphics.LEFT);
		graphics.setColor(3676419);
		graphics.drawRect(151, 94, 50, 2);
		graphics.setColor(15976738);
		graphics.fillRect(152, 95, 49, 1);

		graphics.drawImage(MenuScreen.blockIcons[MenuScreen.rowIcons[0]], 95, 108, Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(MenuScreen.blockIcons[MenuScreen.rowIcons[1]], 95, 110 + MenuScreen.blockIcons[1].getHeight() + 10,
				Graphics.TOP | Graphics.LEFT);
		// The arrow bob shares animTimer with the pause menu and advances MenuScreen.bobOffset
		// through 0 to 4 on every second call.
		animTimer++;
		if (animTimer % 2 == 0) {
			MenuScreen.bobOffset++;
			if (MenuScreen.bobOffset > 4) {
				MenuScreen.bobOffset = 0;
			}
		}
		if (animTimer >= 127) {
			animTimer = 0;
		}
		// A tick is drawn beside row 0 when its icon index is 1, and beside row 1 when its icon
		// index is 2.
		if (MenuScreen.rowIcons[0] == 1) {
			graphics.drawImage(MenuScreen.tickImage, 94 + MenuScreen.blockIcons[1].getWidth(), 109,
					Graphics.TOP | Graphics.LEFT);
		}
		if (MenuScreen.rowIcons[1] == 2) {
			graphics.drawImage(MenuScreen.tickImage, 94 + MenuScreen.blockIcons[1].getWidth(), 134,
					Graphics.TOP | Graphics.LEFT);
		}
		graphics.drawImage(MenuScreen.arrowImage, 70 + MenuScreen.bobOffset, MenuScreen.settingsArrowY, Graphics.TOP | Graphics.LEFT);

		graphics.drawImage(MenuScreen.baseImage, screenWidth - 75, screenHeight - 60, Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(MenuScreen.mascotImage, screenWidth - 75, screenHeight - 135, Graphics.TOP | Graphics.LEFT);
		// The mascot's blink image shows when the frame counter modulo 25 is below 4, four frames
		// in every 25.
		MenuScreen.animFrame++;
		if (MenuScreen.animFrame % 25 < 4) {
			graphics.drawImage(MenuScreen.blinkIcon, screenWidth - 68, screenHeight - 123, Graphics.TOP | Graphics.LEFT);
		}
		if (MenuScreen.animFrame >= 127) {
			MenuScreen.animFrame = 0;
		}

		DrawUtil.drawOutlinedString(graphics, "\u786e\u5b9a/5\u9009\u62e9-\u53f3\u8f6f\u952e\u9000\u51fa", 32, screenHeight - 60, 255, 16777215, 20);
	}

	/**
	 * Draws only the empty panel frame and its background, for state 26.
	 */
	private static void drawFrame(Graphics graphics) {
		DrawUtil.drawFrame(graphics, 5046272, 14854585, 27, 41, 189, 239, 2); // Large panel frame
		graphics.setColor(80, 0, 0); // Dark red background
		graphics.fillRect(30, 44, 183, 233); // Fill panel background
	}

	// Key handling for the panel drawn by drawSettingsPanel.
	public final void handleSettingsKey(int key) {
		// Both the up and the down key toggle between the two rows, moving the arrow between y 105
		// and 132. The select key applies the current row, and -7 returns to the pause menu with
		// its first row selected and the music flagged to restart.
		switch (key) {
		case -1:
		case Canvas.KEY_NUM2:
			if (MenuScreen.settingsRow == 0) {
				MenuScreen.settingsRow = 1;
				MenuScreen.settingsArrowY = 132;
			} else {
				MenuScreen.settingsRow = 0;
				MenuScreen.settingsArrowY = 105;
			}
			break;
		case -2:
		case Canvas.KEY_NUM8:
			if (MenuScreen.settingsRow == 1) {
				MenuScreen.settingsRow = 0;
				MenuScreen.settingsArrowY = 105;
			} else {
				MenuScreen.settingsRow = 1;
				MenuScreen.settingsArrowY = 132;
			}
			break;
		case -5:
		case Canvas.KEY_NUM5:
				MenuScreen.applySettingsRow();
			break;
		case -7:
			MenuScreen.restartMusic = true;
			GameCanvas.state = 12;
			cursorIndex = 0;
			arrowY = 55;
			break;
		default:
			break;
		}
	}

	/**
	 * Only -7 and -6 do anything here: both return to pause menu state 12 with the cursor on its
	 * first row and the music flagged to restart. The other listed keys are consumed without
	 * effect.
	 */
	public final void handleBlankPanelKey(int key) {
		switch (key) {
		case -1:
		case Canvas.KEY_NUM2:
			break;
		case -2:
		case Canvas.KEY_NUM8:
			break;
		case -5:
		case Canvas.KEY_NUM5:
			break;
		case -7:
		case -6:
			MenuScreen.restartMusic = true;
			GameCanvas.state = 12;
			cursorIndex = 0;
			arrowY = 55;
			break;
		default:
			break;
		}
	}
	
	// == Draw background ==
	private void drawBackground(Graphics g) 
	{
		// Each case tiles the screen with one image or a checkerboard of two. With 32 px spacing
		// there are screenWidth / 32 + 1 columns, so a partial last column is covered, and
		// screenHeight / 32 rows; the leftover strip at the bottom, under 32 px, lies inside the
		// 65 px bottom bar drawn afterwards.
		switch (backgroundType) 
		{
			// With 48 px spacing there are screenWidth / 48 columns and one extra row; on a 240 px
			// wide screen that is exactly 5 columns.
			case 0:
				for(int i=0; i < screenWidth/48; i++)
					for(int j=0; j<screenHeight/48+1; j++)
						g.drawImage(groundImages[3], 48*i, 48*j, Graphics.TOP | Graphics.LEFT);
			break;
			case 1:
				for(int i = 0; i < screenWidth/32+1; i++)
					for(int j = 0; j < screenHeight/32; j++)
						if(i%2==0)
						{
							if(j%2!=0)
								g.drawImage(groundImages[7], 32*i, 32*j, Graphics.TOP | Graphics.LEFT);
							else
								g.drawImage(groundImages[6], 32*i, 32*j, Graphics.TOP | Graphics.LEFT);
						}
						else
						{
							if(j%2 == 0)
								g.drawImage(groundImages[7], 32*i, 32*j, Graphics.TOP | Graphics.LEFT);
							else
								g.drawImage(groundImages[6], 32*i, 32*j, Graphics.TOP | Graphics.LEFT);
						}
						
			break;
			case 2:
				for(int i=0; i < screenWidth/32+1; i++)
					for(int j=0; j<screenHeight/32; j++)
						g.drawImage(groundImages[13], 32*i, 32*j, Graphics.TOP | Graphics.LEFT);
			break;
			case 3:
				for(int i=0; i < screenWidth/48; i++)
					for(int j=0; j<screenHeight/48 +1; j++)
						g.drawImage(groundImages[14], 48*i, 48*j, Graphics.TOP | Graphics.LEFT);
			break;
			case 4:
				for(int i = 0; i < screenWidth/32+1; i++)
					for(int j = 0; j < screenHeight/32; j++)
						if(i%2==0)
						{
							if(j%2!=0)
								g.drawImage(groundImages[11], 32*i, 32*j, Graphics.TOP | Graphics.LEFT);
							else
								g.drawImage(groundImages[12], 32*i, 32*j, Graphics.TOP | Graphics.LEFT);
						}
						else
						{
							if(j%2 == 0)
								g.drawImage(groundImages[11], 32*i, 32*j, Graphics.TOP | Graphics.LEFT);
							else
								g.drawImage(groundImages[12], 32*i, 32*j, Graphics.TOP | Graphics.LEFT);
						}
						
			break;
			case 5:
				for(int i=0; i < screenWidth/48; i++)
					for(int j=0; j<screenHeight/48 +1; j++)
						g.drawImage(groundImages[8], 48*i, 48*j, Graphics.TOP | Graphics.LEFT);
			break;
			case 6:
				for(int i = 0; i < screenWidth/32+1; i++)
					for(int j = 0; j < screenHeight/32; j++)
						g.drawImage(groundImages[2], 32*i, 32*j, Graphics.TOP | Graphics.LEFT);
			break;
			case 7:
				for(int i = 0; i < screenWidth/32+1; i++)
					for(int j = 0; j < screenHeight/32; j++)
						if(i%2==0)
						{
							if(j%2!=0)
								g.drawImage(groundImages[4], 32*i, 32*j, Graphics.TOP | Graphics.LEFT);
							else
								g.drawImage(groundImages[5], 32*i, 32*j, Graphics.TOP | Graphics.LEFT);
						}
						else
						{
							if(j%2 == 0)
								g.drawImage(groundImages[4], 32*i, 32*j, Graphics.TOP | Graphics.LEFT);
							else
								g.drawImage(groundImages[5], 32*i, 32*j, Graphics.TOP | Graphics.LEFT);
						}
					
			break;
			case 8:
				// Case 8 takes the tile size from groundImages[0] instead of a fixed 32 px.
				for(int i = 0; i < screenWidth/groundImages[0].getWidth()+1; i++)
					for(int j = 0; j < screenHeight/(groundImages[0].getHeight()); j++)
						if(i%2==0)
						{
							if(j%2!=0)
								g.drawImage(groundImages[1], groundImages[1].getWidth()*i, groundImages[1].getHeight()*j, Graphics.TOP | Graphics.LEFT);
							else
								g.drawImage(groundImages[0], groundImages[0].getWidth()*i, groundImages[0].getHeight()*j, Graphics.TOP | Graphics.LEFT);
						}
						else
						{
							if(j%2 == 0)
								g.drawImage(groundImages[1], groundImages[1].getWidth()*i, groundImages[1].getHeight()*j, Graphics.TOP | Graphics.LEFT);
							else
								g.drawImage(groundImages[0], groundImages[0].getWidth()*i, groundImages[0].getHeight()*j, Graphics.TOP | Graphics.LEFT);
						}
			break;
			case 9:
				// Cases 9, 11 and 12 use a fixed 15 columns of 16 px, 240 px wide; cases 11 and 12
				// also use a fixed 20 rows, 320 px tall.
				for(int i=0; i < 15; i++)
					for(int j=0; j < screenHeight/16; j++)
						g.drawImage(groundImages[15], 16*i, 16*j, Graphics.TOP | Graphics.LEFT);
			break;
			case 10:
				for(int i = 0; i < screenWidth/32+1; i++)
					for(int j = 0; j < screenHeight/32; j++)
						if(i%2==0)
						{
							if(j%2!=0)
								g.drawImage(groundImages[9], 32*i, 32*j, Graphics.TOP | Graphics.LEFT);
							else
								g.drawImage(groundImages[10], 32*i, 32*j, Graphics.TOP | Graphics.LEFT);
						}
						else
						{
							if(j%2 == 0)
								g.drawImage(groundImages[9], 32*i, 32*j, Graphics.TOP | Graphics.LEFT);
							else
								g.drawImage(groundImages[10], 32*i, 32*j, Graphics.TOP | Graphics.LEFT);
						}
			break;
			case 11:
				if(firstFrame)
				{
					firstFrame = false;
				}
				for(int i=0; i < 15; i++)
					for(int j=0; j < 20; j++)
						g.drawImage(groundImages[16], 16*i, 16*j, Graphics.TOP | Graphics.LEFT);
			break;
			case 12:
				for(int i=0; i < 15; i++)
					for(int j=0; j < 20; j++)
						g.drawImage(groundImages[16], 16*i, 16*j, Graphics.TOP | Graphics.LEFT);
			break;
		}
		
		// -- draw bars --
		g.setColor(72,30,0);
		// The border is filled over the tiles: 15 px at the top, 4 px at the left, a strip at the
		// right edge, and 70 px from screenHeight - 65 at the bottom.
		g.fillRect(0, 0, screenWidth, 15);
		g.fillRect(0, 0, 4, screenHeight);
		g.fillRect(screenWidth-3, 0, 5, screenHeight);
		g.fillRect(0, screenHeight-65, screenWidth, 70);
		
		// -- background VFX --
		drawFlashOverlay(g);
		
		g.setColor(227,170,186);
		// The outline lines below are placed from the decoration image sizes and the bar values
		// that loadAssets(3) computed.
		g.fillRect(screenWidth - 29, decorations[1].getHeight() - 5, 3, screenHeight - decorations[1].getHeight() - 61);
		
		
		g.setColor(80,0,0);
		g.drawRect(screenWidth - 29, decorations[1].getHeight() - 6, 3, screenHeight - decorations[1].getHeight() - 61);
		
		//SCORE
		g.setClip(0, 0, screenWidth, screenHeight);
		g.drawImage(decorations[0], 0, 2, 20); 
		g.drawImage(decorations[1], barRightX, 2, Graphics.TOP | Graphics.LEFT); //right side of the top line
		g.drawLine(4, screenHeight - 63, screenWidth - 5, screenHeight - 63); // score bar up
		g.setColor(227,170,186);
		// Top bar between the two decorations: a 3 px light strip from barX - 1, wide enough to
		// meet the right decoration, then outlined above and below.
		g.fillRect(barX-1, 13, barWidth + 2, 3);
		
		g.setColor(80,0,0);
		g.drawLine(barX, 13, barRightX + 2, 13);
		g.drawLine(barX - 1, 16, barRightX + 2, 16);
		
		
		g.setColor(227,170,186);
		g.fillRect(4, leftLineTop, 3, screenHeight - decorations[0].getHeight() - 65); // left side line
		g.setColor(80,0,0);
		g.drawLine(4, leftLineTop, 4, screenHeight - 63);
		g.drawLine(7, leftLineTop, 7, screenHeight - 67);
		g.drawLine(7, screenHeight - 67, screenWidth - 4,  screenHeight - 67);
		
		
		g.setColor(227,170,186);
		g.fillRect(screenWidth - 6, decorations[1].getHeight(), 3, screenHeight - decorations[1].getHeight() - 65); // right side line outside
		g.setColor(227,170,186);
		g.fillRect(5, screenHeight - 66, screenWidth - 8, 3); // score bar inside
			//right side line inside
		g.setColor(80,0,0);
		g.drawLine(screenWidth - 7, decorations[1].getHeight(), screenWidth - 7, screenHeight - 67);
		g.drawLine(screenWidth - 4, decorations[1].getHeight(), screenWidth - 4, screenHeight - 63);
	}
	
	// == VFX logic ==
	private void drawFlashOverlay(Graphics g) 
	{
		// Each overlay is drawn while its flashOn entry is set. With vEnable true, a lit overlay
		// is turned off, and vEnable cleared, on the next tick that is a multiple of 3. With
		// vEnable false, the overlay is relit on the next multiple of 3 and then stays lit, since
		// nothing here turns it off while vEnable is false; the end of an attack animation clears
		// flashOn and sets vEnable back to true.
		if (flashOn[0]) 
		{
			for (int i = 0; i < screenWidth / 32 + 1; i++)
				for (int j = 0; j < screenHeight / 32; j++)
					g.drawImage(flashImage, 32 * i, 32 * j, Graphics.TOP | Graphics.LEFT);
			if (vEnable[0]) 
			{
				flashTicks[0]++;
				if (flashTicks[0] % 3 == 0) 
				{
					flashOn[0] = false;
					vEnable[0] = false;
				}
			}
		}
		if (flashOn[1]) 
		{
			for (int i = 0; i < screenWidth / 32 + 1; i++)
				for (int j = 0; j < screenHeight / 32; j++)
					g.drawImage(flashImage, 32 * i, 32 * j, Graphics.TOP | Graphics.LEFT);
			if (vEnable[1]) 
			{
				flashTicks[1]++;
				if (flashTicks[1] % 3 == 0) 
				{
					flashOn[1] = false;
					vEnable[1] = false;
				}
			}
		}
		if (!vEnable[0]) 
		{
			flashTicks[0]++;
			if (flashTicks[0] % 3 == 0) 
			{
				flashOn[0] = true;
			}
		}
		if (!vEnable[1]) 
		{
			flashTicks[1]++;
			if (flashTicks[1] % 3 == 0) 
			{
				flashOn[1] = true;
			}
		}
		// Wrap before the byte counters pass 127 and overflow.
		if (flashTicks[0] >= 127) flashTicks[0] = 0;
		if (flashTicks[1] >= 127) flashTicks[1] = 0;
	}

    // 绘制棋盘方块并推进各类特效动画
    private void drawBoardCells(Graphics g) {
        // 当动画未激活时，直接置闪烁帧为0
        if (!flashReady) {
            gemFlashFrame = 0;
        }
        // The shimmer frame steps every animSpeed ticks; after frame 3 it returns to 0 and stops
        // until updateAnimations sets flashReady again.
        if (flashReady) {
            gemFlashTick++;
            if (gemFlashTick % animSpeed == 0) {
                gemFlashFrame++;
            }
            if (gemFlashFrame > 3) {
                gemFlashFrame = 0;
                flashReady = false;
            }
            if (gemFlashTick >= 127) {
                gemFlashTick = 0;
            }
        }
        // Each image is centered on its cell by half of its excess size; a 20 px wide image gives
        // an offset of 2 and is drawn 2 px left of the cell.
        for (byte cardRow = 0; cardRow < rowCount; cardRow++) {
            for (byte cardCol = 0; cardCol < colCount; cardCol++) {
                if (board[cardRow][cardCol] != emptyCell) {
                    tileOffsetX = (byte) ((tileImages[board[cardRow][cardCol]].getWidth() - cellWidth) / 2);
                    tileOffsetY = (byte) ((tileImages[board[cardRow][cardCol]].getHeight() - cellHeight)
                            / 2);
                    // Example: code 3 at shimmer frame 2 draws tileImages[15].
                    if (board[cardRow][cardCol] < 24) {
                        // 小于24的方块按闪烁帧偏移取图
                        g.drawImage(tileImages[board[cardRow][cardCol]
                                + 6 * gemFlashFrame],   boardLeft + cardCol * cellWidth - tileOffsetX,
                                boardMarginY + cardRow * cellHeight - tileOffsetY, 20);
                    } else {
                        // These codes are bottom-aligned instead: the whole excess height goes
                        // above the cell, so a taller image rises from the cell's bottom edge.
                        if ((board[cardRow][cardCol] >= 105 && board[cardRow][cardCol] <= 108)
                                || (board[cardRow][cardCol] >= 115 && board[cardRow][cardCol] <= 116)) {
                            tileOffsetY = (byte) (tileImages[board[cardRow][cardCol]]
                                    .getHeight() - cellHeight);
                        }
                        g.drawImage(tileImages[board[cardRow][cardCol]],   boardLeft + cardCol * cellWidth - tileOffsetX,
                                boardMarginY + cardRow * cellHeight - tileOffsetY, 20);
                    }
                }
            }
        }
        // While vanishing, every special code from 63 to 72 except 65 and 66 is searched for
        // across the board. Each hit overwrites vanishTiles and lastEffect, so the last one found
        // decides; for code 70 the frames are 76, 70, 76.
        if (vanishing) {
            for (byte c = 63; c < 73; c++) {
                if (c >= 65 && c <= 66) {
                    continue;
                }
                for (byte cardRow = 0; cardRow < rowCount; cardRow++) {
                    for (byte cardCol = 0; cardCol < colCount; cardCol++) {
                        if (board[cardRow][cardCol] == 63) {
                            vanishTiles[0] = 78;
                            vanishTiles[1] = 63;
                            vanishTiles[2] = 78;
                            lastEffect = 63;
                        }
                        if (board[cardRow][cardCol] == 64) {
                            vanishTiles[0] = 78;
                            vanishTiles[1] = 64;
                            vanishTiles[2] = 78;
                            lastEffect = 64;
                        } else if (board[cardRow][cardCol] == c) {
                            vanishTiles[0] = (byte) (c + 6);
                            vanishTiles[1] = c;
                            vanishTiles[2] = (byte) (c + 6);
                            lastEffect = c;
                        }
                    }
                }
            }
            // The vanish plays vanishTiles on one cell: curRow/curCol for codes 63, 64, 67 and 68,
            // and altRow/altCol for 69 to 72, showing each frame for animSpeed ticks. After the
            // third frame the cell and its target are emptied and all item flags are reset, so a
            // new item can spawn.
            switch (lastEffect) {
                case 67:
                case 68:
                case 63:
                case 64:
                    // 特效格闪烁后消失
                    effectPhase = 2;
                    // The single-iteration loops only address the one item cell.
                    for (byte cardRow = curRow; cardRow < curRow + 1; cardRow++) {
                        for (byte cardCol = curCol; cardCol < curCol + 1; cardCol++) {
                            if (itemOnBoard) {
                                board[cardRow][cardCol] = vanishTiles[vanishStep];
                                curVanishTick++;
                                if (curVanishTick >= 127) {
                                    curVanishTick = 0;
                                }
                                if (curVanishTick % animSpeed == 0) {
                                    vanishStep++;
                                    if (vanishStep > 2) {
                                        board[cardRow][cardCol] = emptyCell;
                                        targetCells[cardRow][cardCol] = emptyCell;
                                        vanishing = false;
                                        curVanishTick = 0;
                                        vanishStep = 0;
                                        itemInPlay = false;
                                        countdownStep = 0;
                                        countdownActive = false;
                                        effectPhase = 1;
                                        boardChanged = true;
                                        fizzling = false;
                                        itemOnBoard = false;
                                        // An ended 63 item with a pending heal turns on the
                                        // opponent's heal display.
                                        switch (lastEffect) {
                                            case 63:
                                                if (opponentHealPending) {
                                                    BattleHero.getInstance().showingHeal = true;
                                                    opponentHealPending = false;
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        lastEffect = 0;
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 69:
                case 70:
                case 71:
                case 72:
                    effectPhase = 2;
                    for (byte cardRow = altRow; cardRow < altRow + 1; cardRow++) {
                        for (byte cardCol = altCol; cardCol < altCol + 1; cardCol++) {
                            if (itemOnBoard) {
                                board[cardRow][cardCol] = vanishTiles[vanishStep];
                                altVanishTick++;
                                if (altVanishTick >= 127) {
                                    altVanishTick = 0;
                                }
                                if (altVanishTick % animSpeed == 0) {
                                    vanishStep++;
                                    if (vanishStep > 2) {
                                        board[cardRow][cardCol] = emptyCell;
                                        targetCells[cardRow][cardCol] = emptyCell;
                                        lastEffect = 0;
                                        altVanishTick = 0;
                                        vanishing = false;
                                        vanishStep = 0;
                                        itemInPlay = false;
                                        countdownStep = 0;
                                        countdownActive = false;
                                        effectPhase = 1;
                                        boardChanged = true;
                                        fizzling = false;
                                        itemOnBoard = false;
                                    }
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            // Gravity is called on every frame of the vanish, but it only moves pieces once
            // boardChanged has been set.
            applyGravity();
        }

        // During an area clear, each target cell shows clearSequence[clearStep]; at step 8, whose
        // frame is emptyCell, the cell is emptied and a random left attack from 0 to 5 starts.
        // Cases 67 to 72 share the step advance after the switch, while 64 advances its own step
        // and leaves through the label, so it does not advance twice.
        doneClear: if (clearing) {
            switch (lastEffect) {
                case 69:
                case 70:
                case 71:
                case 72:
                    // 整盘非空格依次播放消除帧
                    clearSequence[0] = (byte) (lastEffect + 6);
                    clearSequence[1] = lastEffect;
                    for (byte cardRow = 0; cardRow < rowCount; cardRow++) {
                        for (byte cardCol = 0; cardCol < colCount; cardCol++) {
                            if (targetCells[cardRow][cardCol] != emptyCell) {
                                board[cardRow][cardCol] = clearSequence[clearStep];
                                if (clearStep == 8) {
                                    board[cardRow][cardCol] = targetCells[cardRow][cardCol] = emptyCell;
                                    leftAttack = (byte) ((random.nextInt() >>> 1) % 6);
                                    itemOnBoard = false;
                                    nothingToClear = true;
                                    itemInPlay = false;
                                    countdownActive = false;
                                    cleared = true;
                                    boardChanged = true;
                                    clearing = false;
                                }
                            }
                        }
                        applyGravity();
                    }
                    break;
                // 整行消除
                case 67:
                    // The row and column effects walk the item's board row or column directly
                    // instead of targetCells.
                    clearSequence[0] = 73;
                    clearSequence[1] = 67;
                    for (byte cardRow = curRow; cardRow < curRow + 1; cardRow++) {
                        for (byte colIdx = 0; colIdx < colCount; colIdx++) {
                            if (board[curRow][colIdx] != emptyCell) {
                                board[curRow][colIdx] = clearSequence[clearStep];
                                if (clearStep == 8) {
                                    board[curRow][colIdx] = emptyCell;
                                    leftAttack = (byte) ((random.nextInt() >>> 1) % 6);
                                    itemOnBoard = false;
                                    nothingToClear = true;
                                    boardChanged = true;
                                    itemInPlay = false;
                                    countdownActive = false;
                                    cleared = true;
                                    clearing = false;
                                }
                            }
                        }
                        applyGravity();
                    }
                    break;
                // 整列消除
                case 68:
                    clearSequence[0] = 74;
                    clearSequence[1] = 68;
                    for (byte cardRow = 0; cardRow < rowCount; cardRow++) {
                        for (byte colIdx = curCol; colIdx < curCol + 1; colIdx++) {
                            if (board[cardRow][colIdx] != emptyCell) {
                                board[cardRow][colIdx] = clearSequence[clearStep];
                                if (clearStep == 8) {
                                    board[cardRow][colIdx] = emptyCell;
                                    leftAttack = (byte) ((random.nextInt() >>> 1) % 6);
                                    itemOnBoard = false;
                                    nothingToClear = true;
                                    boardChanged = true;
                                    itemInPlay = false;
                                    countdownActive = false;
                                    cleared = true;
                                    boardChanged = true;
                                    clearing = false;
                                }
                            }
                        }
                        applyGravity();
                    }
                    break;
                case 64:
                    clearSequence[0] = 64;
                    clearSequence[1] = 64;
                    for (byte cardRow = 0; cardRow < rowCount; cardRow++) {
                        for (byte cardCol = 0; cardCol < colCount; cardCol++) {
                            if (targetCells[cardRow][cardCol] != emptyCell) {
                                board[cardRow][cardCol] = clearSequence[clearStep];
                                if (clearStep == 8) {
                                    targetCells[cardRow][cardCol] = board[cardRow][cardCol] = emptyCell;
                                    leftAttack = (byte) ((random.nextInt() >>> 1) % 6);
                                    itemOnBoard = false;
                                    nothingToClear = true;
                                    boardChanged = true;
                                    itemInPlay = false;
                                    countdownActive = false;
                                    cleared = true;
                                    boardChanged = true;
                                    clearing = false;
                                }
                            }
                        }
                        applyGravity();
                    }
                    // Code 64 advances its own step here, one step per animSpeed ticks, and
                    // finishes once clearStep passes 8.
                    counter++;
                    if (counter % animSpeed == 0) {
                        clearStep++;
                        if (clearStep > 8) {
                            leftAttack = (byte) ((random.nextInt() >>> 1) % 6);
                            itemOnBoard = false;
                            nothingToClear = true;
                            itemInPlay = false;
                            lastEffect = 0;
                            countdownActive = false;
                            cleared = true;
                            boardChanged = true;
                            applyGravity();
                            clearing = false;
                        }
                    }
                    break doneClear;
                default:
                    // Any other effect code advances no step.
                    break doneClear;
            }
            // Shared step advance: with animSpeed 3, the nine frames take about 27 ticks before
            // the finishing reset when clearStep reaches 9.
            counter++;
            if (counter % animSpeed == 0) {
                clearStep++;
                if (clearStep > 8) {
                    leftAttack = (byte) ((random.nextInt() >>> 1) % 6);
                    itemOnBoard = false;
                    nothingToClear = true;
                    boardChanged = true;
                    applyGravity();
                    itemInPlay = false;
                    countdownActive = false;
                    cleared = true;
                    clearing = false;
                    break doneClear;
                }
            }
        }
        // A special cell marked by markSpecialTiles plays its three effectFrames at
        // effectRow/effectCol, one frame per animSpeed ticks, and is then emptied. Code 61 starts
        // a random right attack and returns at once; 62, 65 and 66 turn on the hero's bonus and
        // shield slot 0, 1 or 2 respectively.
        if (effectPlaying) {
            effectBlock: switch (effectType) {
                case 61:
                case 62:
                case 65:
                case 66:
                    board[effectRow][effectCol] = effectFrames[effectFrame];
                    effectTick++;
                    if (effectTick % animSpeed == 0) {
                        effectFrame++;
                        if (effectFrame > 2) {
                            effectFrame = 0;
                            board[effectRow][effectCol] = emptyCell;
                            effectPlaying = false;
                            effectTick = 0;
                            boardChanged = true;
                            switch (effectType) {
                                case 61:
                                    rightAttack = (byte) ((random.nextInt() >>> 1) % 6);
                                    cleared = true;
                                    cleared = false;
                                    return;
                                case 62:
                                    Hero.getInstance().animState = 5;
                                    Hero.getInstance().bonusActive[0] = true;
                                    Hero.getInstance().shieldActive[0] = true;
                                    // Without bonus effect images, the position reset below, which
                                    // reads their width, is skipped.
                                    if (Hero.getInstance().bonusEffectImages == null) {
                                        break effectBlock;
                                    }
                                    break;
                                case 65:
                                    Hero.getInstance().animState = 5;
                                    Hero.getInstance().bonusActive[1] = true;
                                    Hero.getInstance().shieldActive[1] = true;
                                    if (Hero.getInstance().bonusEffectImages == null) {
                                        break effectBlock;
                                    }
                                    break;
                                case 66:
                                    Hero.getInstance().animState = 5;
                                    Hero.getInstance().bonusActive[2] = true;
                                    Hero.getInstance().shieldActive[2] = true;
                                    if (Hero.getInstance().bonusEffectImages == null) {
                                        break effectBlock;
                                    }
                                    break;
                                default:
                                    break effectBlock;
                            }
                            // The hero's effect starts one image width to the left of x 0, just
                            // off screen.
                            Hero.getInstance().effectX = -Hero.getInstance().bonusEffectImages[0].getWidth();
                            Hero.getInstance().effectOffsetX = 0;
                            Hero.getInstance().effectFrame = 0;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // 绘制底部面板、道具与得分
    public final void drawItemPanel(Graphics g, boolean highlight, byte difficultyMode) {
        g.setClip(0, 0, screenWidth, screenHeight);
        // Mode 0 always uses end piece 2, and other modes use panelEndIndex. The ends sit at
        // panelX - 6 and panelX + 133, the right one drawn through DrawUtil.drawImageWithMode with
        // mode 0.
        if (difficultyMode == 0) {
            g.drawImage(itemPanelImages[2], panelX + 5 - 11, panelY, 20);
            g.setClip(0, 0, screenWidth, screenHeight);
            DrawUtil.drawImageWithMode(g, itemPanelImages[2], 0, panelX + 133, panelY);
        } else {
            g.drawImage(itemPanelImages[panelEndIndex], panelX + 5 - 11, panelY, 20);
            g.setClip(0, 0, screenWidth, screenHeight);
            DrawUtil.drawImageWithMode(g, itemPanelImages[panelEndIndex], 0, panelX + 133, panelY);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        // The strip starts at boardLeft + 38, which is x 56, and is panelX + 76 wide; with panelX
        // 50 that is 126 px, room for exactly seven of the eight 18 px slots.
        g.setClip(boardLeft + 38, panelY, panelX + 76, 18);
        // 绘制面板格子
        for (byte cardCol = 0; cardCol < itemSlotCount; cardCol++) {
            g.drawImage(itemPanelImages[0], boardLeft + 38 + cardCol * 18, panelY, 20);
            g.setColor(16777215);
        }
        // 当前格高亮
        g.setClip(0, 0, screenWidth, screenHeight);
        if (highlight) {
            // Selection frame over slot selectedItem, 18 px per slot.
            g.drawImage(selectImage, boardLeft + 38 + selectedItem * 18, panelY, 20);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        drawItems(g, difficultyMode);
        if (highlight) {
            g.setColor(16711680);
            if (itemIcons != null) {
                // Nineteen pieces along y screenHeight - 35: piece 0 at x 70, pieces 1 to 17 at 70
                // plus their index times the middle icon's width, and piece 18 at a fixed x of
                // 160.
                for (byte i = 0; i < 19; i++) {
                    Image icon = null;
                    int x = 70;
                    switch (i) {
                        case 0:
                            icon = itemIcons[0];
                            break;
                        case 18:
                            icon = itemIcons[2];
                            x = 160;
                            break;
                        default:
                            icon = itemIcons[1];
                            x = 70 + i * itemIcons[1].getWidth();
                            break;
                    }
                    g.drawImage(icon, x, screenHeight - 35, 20);
                }
            }
            // The star and the score use fixed positions near the bottom of the screen.
            g.drawImage(starImage, 75, 289, 20);
            Hero.getInstance().drawScore(g, Hero.getInstance().score, 90, 290);
        }
    }

    // 绘制道具图标及其数字
    private void drawItems(Graphics g, byte level) {
        // Items are drawn only for level 0. Each visible slot shows its image at its stored
        // position, with the last digit of its count on top.
        if (level == 0) {
            for (byte idx = 0; idx < itemVisible.length; idx++) {
                if (itemVisible[idx]) {
                    g.drawImage(itemImages[itemImageIndex[idx]], itemX[idx], itemY[idx], 20);
                    drawDigit(itemValue[idx], g, itemX[idx], itemY[idx]);
                }
            }
        }
    }

    // 取个位数字，从数字图中裁剪绘制
    private void drawDigit(int value, Graphics g, int x, int y) {
        // Only the units digit is shown, through a 6 by 7 clip at x, y with the digit strip
        // shifted 6 px left per digit; a value of 37 draws the strip at x - 42 and shows the 7.
        int digitValue = value % 10;
        g.setClip(x, y, 6, 7);
        g.drawImage(digitImages[2], x - digitValue * 6, y, 20);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    // 根据最上方非空行的位置绘制警示标记，过高时闪烁
    private void drawWarningMarkers(Graphics g) {
        // The marker sits at the left edge at the top row's y, 42 + 16 * topRow. Rows 10 to 12 use
        // image 0, rows 5 to 9 image 2, and rows 0 to 4 image 1 with a blink; blinkPhase only
        // toggles in that highest band, and every band draws its marker only while blinkPhase is
        // 0.
        if (topRow >= 10 && topRow <= 12 && blinkPhase == 0) {
            g.drawImage(warningImages[0], 6, boardMarginY + cellHeight * topRow, 20);
        }
        if (topRow >= 5 && topRow <= 9 && blinkPhase == 0) {
            g.drawImage(warningImages[2], 6, boardMarginY + cellHeight * topRow, 20);
        }
        if (topRow <= 4) {
            if (blinkPhase == 0) {
                g.drawImage(warningImages[1], 6, boardMarginY + cellHeight * topRow, 20);
            }
            blinkTick++;
            // The phase flips on every call, so the highest marker shows on alternate frames.
            blinkPhase = (byte) ((blinkTick % 2 == 0) ? 1 : 0);
            if (blinkTick >= 127) {
                blinkTick = 0;
            }
        }
    }

    // 找到最上方的非空行索引
    public final void findTopRow() {
        // Starts at the last row, so an empty board, or one with pieces only in the last row,
        // gives rowCount - 1, which is 12 here; otherwise the smallest occupied row index wins.
        byte row = (byte) (rowCount - 1);
        for (byte cardRow = 0; cardRow < rowCount; cardRow++) {
            for (byte cardCol = 0; cardCol < colCount; cardCol++) {
                if (board[cardRow][cardCol] != emptyCell && cardRow < row) {
                    row = cardRow;
                }
            }
        }
        topRow = row;
    }

    // 数值大于0时绘制两位或一位数字
    private void drawCounter(Graphics g) {
        // Digits come from a strip of 19 px cells shown through a one-cell clip. For 23, the tens
        // 2 is drawn at x 90 with the strip moved 38 px left and the units 3 at x 110; a single
        // digit goes at x 105.
        if (comboCount > 0) {
            g.drawImage(comboImage, 130, 50, 20);
            if (comboCount > 9) {
                int ten = comboCount / 10;
                g.setClip(90, 50, 19, 21);
                g.drawImage(digitImages[1], 90 - ten * 19, 50, 20);
                g.setClip(110, 50, 19, 21);
                int unit = comboCount % 10;
                g.drawImage(digitImages[1], 110 - unit * 19, 50, 20);
            } else {
                int unit = comboCount % 10;
                g.setClip(105, 50, 19, 21);
                g.drawImage(digitImages[1], 105 - unit * 19, 50, 20);
            }
        }
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Returns the current combo count that drawCounter shows.
     */
    public static byte getDisplayValue() {
        return comboCount;
    }

    // 绘制开场动画与操作提示
    private void drawIntro(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        // Before the intro, the stage label is picked by the sum of Hero.heartCount and
        // BattleHero.heartCount without the minus 1 that paint uses, so that sum must be 0 to 4.
        if (!active && !introStarted && stageImages != null) {
            g.drawImage(stageImages[Hero.heartCount + BattleHero.heartCount], screenWidth >> 1, 35, 3);
        }
        if (!active) {
            if (introStarted) {
                // One-shot: when sound is on and a music restart has been requested, the first
                // intro frame after loadAssets(0) clears both the request and initialized.
                if (MenuScreen.soundOn && MenuScreen.restartMusic && initialized) {
                    MenuScreen.restartMusic = false;
                    initialized = false;
                }
                // The last ready frame is never drawn; frames 0 to length - 2 show in turn.
                if (introIndex < readyImages.length - 1) {
                    g.drawImage(readyImages[introIndex], screenWidth >> 1, (screenHeight >> 1) - 40, 3);
                }
                introTick++;
                // introFrameDelay must be nonzero. After index 11 passes the end, the index jumps
                // to 13 and the game becomes active, so the intro takes about twelve times
                // introFrameDelay ticks.
                if (introTick % introFrameDelay == 0) {
                    introIndex++;
                    if (introIndex > readyImages.length - 1) {
                        introIndex = 13;
                        System.gc();
                        active = true;
                    }
                }

                if (GameCanvas.font != null) {
                    g.setFont(GameCanvas.font);
                }
                // Two key hint lines stay on screen during the intro, the second one font height
                // plus 2 px lower.
                DrawUtil.drawOutlinedString(g, "右/6选择道具", 20, 160, 13260, 16777215, 20);
                DrawUtil.drawOutlinedString(g, "左/4使用道具", 20, 160 + GameCanvas.font.getHeight() + 2, 13260, 16777215, 20);
            }
        }
    }

    public final void resetAnimFrame() {
        animFrame = 0;
    }

    /**
     * Draws the launcher sprite in the right-hand column, 45 px from the right edge and just above
     * launcherY.
     */
    private void drawAnimation(Graphics g) {
        g.drawImage(this.frameImages[this.animFrame], screenWidth - 45,
                this.launcherY - 1, 20);
    }

    /**
     * Advances the per-frame timers: the launcher sprite, the gem shimmer, the removeMatches clear
     * frames, the resolveMatches attack clear frames, the idle item housekeeping, and finally the
     * launcher and feed rows.
     */
    public final void updateAnimations() {
        // A clear or a falling item shows launcher frame 3, and dropping mirrors itemFalling so
        // that firing waits until the item lands.
        if (clearing) {
            this.animFrame = 3;
        }
        if (this.itemFalling) {
            this.dropping = true;
            this.animFrame = 3;
        } else {
            this.dropping = false;
        }
        switch (this.stickMode) {
            case 0:
                // Frames toggle between 0 and 1 on each call while animTick modulo 14 is below 4,
                // four calls in every 14, so a frame set just above can be replaced in that
                // window.
                this.animTick += 1;
                if (this.animTick % 14 < 4) {
                    this.animFrame += 1;
                    if (this.animFrame > 1) {
                        this.animFrame = 0;
                    }
                }
                if (this.animTick >= 127) {
                    this.animTick = 0;
                    this.animFrame = 1;
                }
                break;
        }
        // The timer runs from 1 to 127 before wrapping to 0, and with blinkInterval 100 only 100
        // is a multiple in that range, so a shimmer starts once every 127 calls.
        this.gemFlashTimer += 1;
        if ((this.gemFlashTimer % this.blinkInterval == 0))
            this.flashReady = true;
        if (this.gemFlashTimer >= 127) {
            this.gemFlashTimer = 0;
        }
        // cells in 73..99, except 85..92, are wiped once an effect finishes
        switch (this.clearType) {
            case 0:
                this.clearTick++;
                if (this.clearTick % this.animSpeed == 0) {
                    this.clearFrames[0]++;
                    if (this.clearFrames[0] > 9) {
                        this.clearFrames[0] = 4;
                        this.clearType = 7;
                        this.flashOn[0] = false;
                        this.clearing = false;
                        byte i = 0;
                        while (i < this.rowCount) {
                            for (short j = 0; j < this.colCount; j++) {
                                if (((this.board[i][j] >= 85) && ((this.board[i][j] <= 92)))
                                        || ((this.board[i][j] < 73) || ((this.board[i][j] > 99))))
                                    continue;
                                this.board[i][j] = this.emptyCell;
                            }
                            i += 1;
                        }
                    }
                }
                break;
            case 1:
                this.clearTick++;
                if ((this.clearTick % this.animSpeed == 0)) {
                    this.clearFrames[1]++;
                    if (this.clearFrames[1] > 9) {
                        this.clearFrames[1] = 4;
                        this.flashOn[0] = false;
                        this.clearing = false;
                        this.clearType = 7;
                        byte i = 0;
                        while (i < this.rowCount) {
                            for (short j = 0; j < this.colCount; j++) {
                                if (((this.board[i][j] >= 85) && ((this.board[i][j] <= 92)))
                                        || ((this.board[i][j] < 73) || ((this.board[i][j] > 99))))
                                    continue;
                                this.board[i][j] = this.emptyCell;
                            }
                            i += 1;
                        }
                    }
                }
                break;
            case 2:
                this.clearTick++;
                if (this.clearTick % this.animSpeed == 0) {
                    this.clearFrames[2]++;
                    if (this.clearFrames[2] > 9) {
                        this.clearFrames[2] = 4;
                        this.flashOn[0] = false;
                        this.clearing = false;
                        this.clearType = 7;
                        byte i = 0;
                        while (i < this.rowCount) {
                            for (short j = 0; j < this.colCount; j++) {
                                if (((this.board[i][j] >= 85) && ((this.board[i][j] <= 92)))
                                        || ((this.board[i][j] < 73) || ((this.board[i][j] > 99))))
                                    continue;
                                this.board[i][j] = this.emptyCell;
                            }
                            i += 1;
                        }
                    }
                }
                break;
            case 3:
                this.clearTick++;
                if (this.clearTick % this.animSpeed == 0) {
                    this.clearFrames[3]++;
                    if (this.clearFrames[3] > 9) {
                        this.clearFrames[3] = 4;
                        this.clearType = 7;
                        this.flashOn[0] = false;
                        this.clearing = false;
                        byte i = 0;
                        while (i < this.rowCount) {
                            for (short j = 0; j < this.colCount; j++) {
                                if (((this.board[i][j] >= 85) && ((this.board[i][j] <= 92)))
                                        || ((this.board[i][j] < 73) || ((this.board[i][j] > 99))))
                                    continue;
                                this.board[i][j] = this.emptyCell;
                            }
                            i += 1;
                        }
                    }
                }
                break;
            case 4:
                this.clearTick++;
                if (this.clearTick % this.animSpeed == 0) {
                    this.clearFrames[4]++;
                    if (this.clearFrames[4] > 9) {
                        this.clearFrames[4] = 4;
                        this.flashOn[0] = false;
                        this.clearing = false;
                        this.clearType = 7;
                        byte i = 0;
                        while (i < this.rowCount) {
                            for (short j = 0; j < this.colCount; j++) {
                                if (((this.board[i][j] >= 85) && ((this.board[i][j] <= 92)))
                                        || ((this.board[i][j] < 73) || ((this.board[i][j] > 99))))
                                    continue;
                                this.board[i][j] = this.emptyCell;
                            }
                            i += 1;
                        }
                    }
                }
                break;
            case 5:
                this.clearTick++;
                if (this.clearTick % this.animSpeed == 0) {
                    this.clearFrames[5]++;
                    if (this.clearFrames[5] > 9) {
                        this.clearFrames[5] = 4;
                        this.flashOn[0] = false;
                        this.clearing = false;
                        this.clearType = 7;
                        byte i = 0;
                        while (i < this.rowCount) {
                            for (short j = 0; j < this.colCount; j++) {
                                if (((this.board[i][j] >= 85) && ((this.board[i][j] <= 92)))
                                        || ((this.board[i][j] < 73) || ((this.board[i][j] > 99))))
                                    continue;
                                this.board[i][j] = this.emptyCell;
                            }
                            i += 1;
                        }
                    }
                }
                break;
            case 7:
                // Idle: every frame is held at 4 so that the next clear starts there.
                for (byte i = 0; i < this.clearFrames.length; i++) {
                    this.clearFrames[i] = 4;
                }
                break;
        }
        if (this.clearTick >= 127) {
            this.clearTick = 0;
        }
        // Attack clears: the active kind's frame steps every animSpeed ticks, and after frame 6
        // the kind becomes 6 and leftover effect codes are wiped. Kind 6 then re-arms cleared and
        // zeroes every frame on each call until resolveMatches starts another clear.
        switch (this.attackClearType) {
            case 0:
                this.attackClearTick++;
                if ((this.attackClearTick % this.animSpeed == 0)) {
                    this.attackClearFrames[0]++;
                    if (this.attackClearFrames[0] > 6) {
                        this.attackClearFrames[0] = 0;
                        this.attackClearType = 6;
                        byte i = 0;
                        while (i < this.rowCount) {
                            for (short j = 0; j < this.colCount; j++) {
                                if (((this.board[i][j] >= 85) && ((this.board[i][j] <= 92)))
                                        || ((this.board[i][j] < 73) || ((this.board[i][j] > 99))))
                                    continue;
                                this.board[i][j] = this.emptyCell;
                            }
                            i += 1;
                        }
                    }
                }
                break;
            case 1:
                this.attackClearTick += 1;
                if (this.attackClearTick % this.animSpeed == 0) {
                    this.attackClearFrames[1] += 1;
                    if (this.attackClearFrames[1] > 6) {
                        this.attackClearFrames[1] = 6;
                        this.attackClearType = 6;
                        byte i = 0;
                        while (i < this.rowCount) {
                            for (short j = 0; j < this.colCount; j++) {
                                if (((this.board[i][j] >= 85) && ((this.board[i][j] <= 92)))
                                        || ((this.board[i][j] < 73) || ((this.board[i][j] > 99))))
                                    continue;
                                this.board[i][j] = this.emptyCell;
                            }
                            i++;
                        }
                    }
                }
                break;
            case 2:
                this.attackClearTick += 1;
                if (this.attackClearTick % this.animSpeed == 0) {
                    this.attackClearFrames[2]++;
                    if (this.attackClearFrames[2] > 6) {
                        this.attackClearFrames[2] = 0;
                        this.attackClearType = 6;
                        byte i = 0;
                        while (i < this.rowCount) {
                            for (short j = 0; j < this.colCount; j++) {
                                if (((this.board[i][j] >= 85) && ((this.board[i][j] <= 92)))
                                        || ((this.board[i][j] < 73) || ((this.board[i][j] > 99))))
                                    continue;
                                this.board[i][j] = this.emptyCell;
                            }
                            i += 1;
                        }
                    }
                }
                break;
            case 3:
                this.attackClearTick += 1;
                if (this.attackClearTick % this.animSpeed == 0) {
                    this.attackClearFrames[3] += 1;
                    if (this.attackClearFrames[3] > 6) {
                        this.attackClearFrames[3] = 0;
                        this.attackClearType = 6;
                        byte i = 0;
                        while (i < this.rowCount) {
                            for (short j = 0; j < this.colCount; j++) {
                                if (((this.board[i][j] >= 85) && ((this.board[i][j] <= 92)))
                                        || ((this.board[i][j] < 73) || ((this.board[i][j] > 99))))
                                    continue;
                                this.board[i][j] = this.emptyCell;
                            }
                            i += 1;
                        }
                    }
                }
                break;
            case 4:
                this.attackClearTick++;
                if (this.attackClearTick % this.animSpeed == 0) {
                    this.attackClearFrames[4]++;
                    if (this.attackClearFrames[4] > 6) {
                        this.attackClearFrames[4] = 0;
                        this.attackClearType = 6;
                        byte i = 0;
                        while (i < this.rowCount) {
                            for (short j = 0; j < this.colCount; j++) {
                                if (((this.board[i][j] >= 85) && ((this.board[i][j] <= 92)))
                                        || ((this.board[i][j] < 73) || ((this.board[i][j] > 99))))
                                    continue;
                                this.board[i][j] = this.emptyCell;
                            }
                            i++;
                        }
                    }
                }
                break;
            case 5:
                this.attackClearTick += 1;
                if (this.attackClearTick % this.animSpeed == 0) {
                    this.attackClearFrames[5] += 1;
                    if (this.attackClearFrames[5] > 6) {
                        this.attackClearFrames[5] = 0;
                        this.attackClearType = 6;
                        byte i = 0;
                        while (i < this.rowCount) {
                            for (short j = 0; j < this.colCount; j++) {
                                if (((this.board[i][j] >= 85) && ((this.board[i][j] <= 92)))
                                        || ((this.board[i][j] < 73) || ((this.board[i][j] > 99))))
                                    continue;
                                this.board[i][j] = this.emptyCell;
                            }
                            i +=  1;
                        }
                    }
                }
                break;
            case 6:
                this.cleared = true;
                for (byte i = 0; i < this.attackClearFrames.length; i++) {
                    this.attackClearFrames[i] = 0;
                }
                break;
        }
        // In the idle item phase, the area counters and the whole targetCells grid are reset on
        // every call.
        switch (this.effectPhase) {
            case 1:
                this.clearStep = 0;
                this.countdownStep = 0;
                this.pendingIndex = 0;
                byte i = 0;
                while (i < this.rowCount) {
                    for (byte j = 0; j < this.colCount; j++) {
                        this.targetCells[i][j] = this.emptyCell;
                    }
                    i += 1;
                }
                break;
        }
        if (this.attackClearTick >= 127) {
            this.attackClearTick = 0;
        }
        // Rows come from pixel y as y / 16 - 42 / 16, which is y / 16 - 2 in integer division.
        // launcherY 251 on a 320 px screen gives 15 - 2 - 1 = 12, the last row, and the feed start
        // y of 26 gives row -1.
        this.feedDropRow = (byte) (this.feedDropY / this.cellHeight - this.boardMarginY / this.cellHeight);
        this.launcherRow = (byte) (this.launcherY / this.cellHeight - this.boardMarginY / this.cellHeight - 1);
    }

    /**
     * Draws the queue column, the sliding and dropping feed piece, the launcher stack, a flying or
     * falling shot, a released item and the countdown digit over a landed item.
     */
    private void drawTiles(Graphics g) {
        for (byte i = 0; i < this.blockTypes.length; i++) {
            // Each queue piece is clipped to the column so pieces scrolled beyond the strip are
            // cut off; the clip top comes from the right decoration's width minus 20, and its
            // height from queueClipHeight.
            g.setClip(screenWidth - 24,
                    this.decorations[1].getWidth() - 20, 18,
                    this.queueClipHeight);
            g.drawImage(this.tileImages[this.blockTypes[i]], screenWidth - 24,
                    62 + this.blockOffsets[i], 20);
        }
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        if (this.feedSlidePiece != this.noPiece) {
            g.drawImage(this.tileImages[this.feedSlidePiece], this.feedSlideX, 26, 20);
        }
        if (this.feedDropPiece != this.noPiece) {
            g.drawImage(this.tileImages[this.feedDropPiece], screenWidth - 45, this.feedDropY, 20);
        }
        // The stack grows upward: slot i is drawn i + 1 cells above launcherY, 1 px higher still.
        for (byte i = 0; i < this.launcherCells.length; i++) {
            if (this.launcherCells[i] != this.emptyCell) {
                g.drawImage(this.tileImages[this.launcherCells[i]],
                        screenWidth - 45, this.launcherY - this.cellHeight - i * this.cellHeight - 1, 20);
            }
        }
        if (this.shotFlying
                && this.shotPiece != this.noPiece) {
            g.drawImage(this.tileImages[this.shotPiece], this.shotX - 1, this.shotY - 1, 20);
        }
        if (this.shotFalling
                && this.dropPiece != this.noPiece) {
            g.drawImage(this.tileImages[this.dropPiece], this.dropX - 1, this.dropY,
                    20);
        }
        if (this.itemFalling) {
            g.drawImage(this.tileImages[this.releasedItem],
                    this.releasedItemX, this.releasedItemY, 20);
        }
        if (itemOnBoard) {
            // The countdown runs only in game state 13 and not during a vanish; while it runs,
            // effectPhase is 0, which keeps targetCells from being wiped.
            if (this.countdownActive && !(this.vanishing) && (GameCanvas.state == 13)) {
                this.effectPhase = 0;
                this.digitTimer++;
                if (this.digitTimer % this.countdownDelay == 0
                        && GameCanvas.state == 13) {
                    this.countdownStep += 1;
                    // Stepping past the last entry clamps the step there and clears itemOnBoard,
                    // itemInPlay and countdownActive.
                    if (this.countdownStep > this.countdownDigits.length - 1) {
                        this.countdownStep = (byte) (this.countdownDigits.length - 1);
                        this.itemInPlay = false;
                        this.countdownActive = false;
                        itemOnBoard = false;
                    }
                }
                // Values of 6 are skipped, which gives the blink. The digit is clipped to an 8 by
                // 10 box a quarter cell inside the item's cell, with the strip shifted 8 px per
                // digit; for row 5, column 3 the box starts at x 70, y 126.
                if (this.countdownDigits[this.countdownStep] < 6) {
                    g.setClip(this.boardLeft + this.curCol * this.cellWidth + (this.cellWidth >> 2),
                            this.boardMarginY + this.curRow * this.cellHeight
                                    + (this.cellHeight >> 2), 8, 10);
                    g.drawImage(this.digitImages[0], this.boardLeft + this.curCol * this.cellWidth + (this.cellWidth >> 2)
                                    - this.countdownDigits[this.countdownStep] * 8, this.boardMarginY + this.curRow * this.cellHeight
                                    + (this.cellHeight >> 2), 20);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                }
            }
        }
    }

    /**
     * Feeds the launcher in three stages chosen by feedStep and updates both characters on every
     * call whatever the stage, so Hero and BattleHero only update when this method is called.
     */
    public final void updateQueue() {
        switch (this.feedStep) {
            case 0:
                // Every queue piece moves up 4 px. A piece that reaches -35 becomes the sliding
                // piece, its slot jumps to the bottom at 29 * (length - 1) - 8, which is 195 with
                // eight pieces, and the queue stops moving until that piece is delivered.
                for (byte i = 0; i < this.blockOffsets.length; i += 1) {
                    this.blockOffsets[i] -= 4;
                    if (this.blockOffsets[i] <= -35) {
                        this.feedSlidePiece = this.blockTypes[i];
                        this.blockOffsets[i] = (short) (29 * (this.blockTypes.length - 1) - 8);
                        this.feedStep = 1;
                        // The refilled slot gets a random pool piece unless an item is pending.
                        // Items 1 to 8 and 12 place a fixed special code, while items 9 to 11
                        // start a hero heal instead and leave the slot's old code; using the item
                        // with image index 0 gives pendingItem 1 and code 55.
                        switch (this.pendingItem) {
                            case 0:
                                // Random picks use the whole pool built for the character: 5, 7 or
                                // 8 entries.
                                switch (Hero.getInstance().characterType) {
                                    case 0:
                                        this.blockTypes[i] = this.piecePool[DrawUtil
                                                .randomBelow(5)];
                                        break;
                                    case 1:
                                        this.blockTypes[i] = this.piecePool[DrawUtil
                                                .randomBelow(7)];
                                        break;
                                    case 2:
                                        this.blockTypes[i] = this.piecePool[DrawUtil
                                                .randomBelow(8)];
                                        break;
                                }
                                break;
                            case 1:
                                this.blockTypes[i] = 55;
                                break;
                            case 2:
                                this.blockTypes[i] = 56;
                                break;
                            case 3:
                                this.blockTypes[i] = 59;
                                break;
                            case 4:
                                this.blockTypes[i] = 58;
                                break;
                            case 5:
                                this.blockTypes[i] = 57;
                                break;
                            case 6:
                                this.blockTypes[i] = 60;
                                break;
                            case 7:
                                this.blockTypes[i] = 65;
                                break;
                            case 8:
                                this.blockTypes[i] = 66;
                                break;
                            case 9:
                                Hero.getInstance().direction = 1;
                                Hero.getInstance().startHealEffect((byte) 0);
                                break;
                            case 10:
                                Hero.getInstance().direction = 1;
                                Hero.getInstance().startHealEffect((byte) 1);
                                break;
                            case 11:
                                Hero.getInstance().direction = 1;
                                Hero.getInstance().startHealEffect((byte) 2);
                                break;
                            case 12:
                                this.blockTypes[i] = 61;
                        }
                        this.pendingItem = 0;
                    }
                }
                Hero.getInstance().update();
                BattleHero.getInstance().update();
                break;
            case 1:
                // Slides 2 px per call; from x 216 on a 240 px wide screen it drops below 196
                // after 11 calls, at 194.
                this.feedSlideX -= 2;
                if (this.feedSlideX < 196) {
                    this.feedDropPiece = this.feedSlidePiece;
                    this.feedSlidePiece = this.noPiece;

                    this.feedSlideX = (short) (screenWidth - 24);
                    this.feedStep = 2;
                }
                Hero.getInstance().update();
                BattleHero.getInstance().update();
                break;
            case 2:
                // Drops one cell per call until its row passes the top of the loaded stack,
                // launcherRow - ammo - 1, or its y exceeds screenHeight - 34. feedDropRow is
                // refreshed only by updateAnimations.
                this.feedDropY += this.cellHeight;
                if ((this.feedDropRow > this.launcherRow - this.ammo - 1)
                        || (this.feedDropY > this.screenHeight - 34)) {
                    // The piece is stored in the first free launcher slot; if all fourteen slots
                    // are full, it is discarded.
                    for (byte i = 0; i < this.launcherCells.length; i++) {
                        if (this.launcherCells[i] == this.emptyCell) {
                            this.ammo++;
                            this.launcherCells[i] = this.feedDropPiece;
                            break;
                        }
                    }
                    this.feedDropY = 26;
                    this.feedSlidePiece = this.noPiece;
                    this.feedDropPiece = this.noPiece;
                    this.feedStep = 0;
                }
                Hero.getInstance().update();
                BattleHero.getInstance().update();
                break;
            default:
                Hero.getInstance().update();
                BattleHero.getInstance().update();
        }
    }

    /**
     * Gives every queue slot a random starting code from DrawUtil.randomBelow with bound 2, 4 or 6
     * for character types 0, 1 and 2; any other type leaves the slots as they are.
     */
    private void fillQueue() {
        for (byte i = 0; i < this.blockTypes.length; i++) {
            switch (Hero.getInstance().characterType) {
                case 0:
                    this.blockTypes[i] = (byte) DrawUtil.randomBelow(2);
                    break;
                case 1:
                    this.blockTypes[i] = (byte) DrawUtil.randomBelow(4);
                    break;
                case 2:
                    this.blockTypes[i] = (byte) DrawUtil.randomBelow(6);
            }
        }
    }

    public final boolean isBoardFull() {
        // The board is not full only while the loaded stack fits, that is 12 - launcherRow + ammo
        // is at most 13 (ammo at most launcherRow + 1), and either a piece is falling or the top
        // cell of column 6 is empty. With launcherRow 12, 13 loaded pieces fit and 14 do not.
        if ((12 - this.launcherRow
                + this.ammo <= 13)
                && ((this.shotFalling) || (this.board[0][6] == this.emptyCell))) {
            return false;
        }
        return true;
    }

    /**
     * Moves a fired shot one cell left per call, and turns it into a falling piece when the cell
     * to its left is occupied or it reaches column 0.
     */
    public final void slidePiece() {
        if (this.shotFlying) {
            this.shotX -= this.cellWidth;
            // Cell from pixel position: row y / 16 - 2, column x / 16 - 18 / 16, which is x / 16 -
            // 1. A shot fired at x 196 is at x 180 after one call, in column 10.
            this.shotRow = (byte) (this.shotY / this.cellHeight - this.boardMarginY / this.cellHeight);
            this.shotCol = (byte) (this.shotX /
                    this.cellWidth - this.boardLeft / this.cellHeight);
            // At or past the left edge the shot stops at x 16 without being turned into a falling
            // piece.
            if (this.shotX <= this.cellWidth) {
                this.shotFlying = false;
                this.shotX = this.cellWidth;
            }
        }
        if (this.shotFlying) {
            for (byte i = this.shotRow; i < this.shotRow + 1; i++) {
                for (byte j = this.shotCol; j < this.shotCol + 1; j++) {
                    // A hit copies the shot into the falling-piece fields, shifted by 1 px.
                    if (j > 0) {
                        if (this.board[i][(j - 1)] != this.emptyCell) {
                            this.dropPiece = this.shotPiece;
                            this.shotFlying = false;
                            this.shotFalling = true;
                            this.dropX = (short) (this.shotX - 1);
                            this.dropY = (short) (this.shotY - 1);
                            this.dropCol = this.shotCol;
                            this.dropRow = this.shotRow;
                        }
                    } else if (j == 0) {
                        this.dropPiece = this.shotPiece;
                        this.shotFlying = false;
                        this.shotFalling = true;
                        this.dropX = (short) (this.shotX - 1);
                        this.dropY = (short) (this.shotY - 1);
                    }
                }
            }
        }
    }
    /**
     * While the shot flies, dropTick counts its ticks and flightTicks follows it. Once falling,
     * dropTick keeps counting up to flightTicks + 2, a couple more ticks, for the first step, and
     * is then pinned at that value, so every later call moves the piece down one cell.
     */
    public final void tick() {
        byte row;
        if (this.shotFlying) {
            ++this.dropTick;
            this.flightTicks = this.dropTick;
        }
        if (this.shotFalling) {
            if (this.firstMove) {
                ++this.dropTick;
            }
            if (this.dropTick % (this.flightTicks + 2) == 0) {
                this.dropY += this.cellHeight;
                this.firstMove = false;
                this.dropTick = (byte)(this.flightTicks + 2);
            }
            // Cell from pixel position, with the same offsets as in slidePiece.
            this.dropRow = (byte)(this.dropY / this.cellHeight - this.boardMarginY / this.cellHeight);
            this.dropCol = (byte)(this.dropX / this.cellWidth - this.boardLeft / this.cellWidth);
            byte col;
            // Stop falling when cursor reaches the bottom or hits a filled cell
            if (this.dropY >= screenHeight - 68 - this.cellHeight) {
                board[this.dropRow - 1][this.dropCol] = this.dropPiece;
                this.shotFalling = false;
            }
            for (row = this.dropRow; row < this.dropRow + 1; ++row) {
                for (col = this.dropCol; col < this.dropCol + 1; ++col) {
                    // Landing on a piece: when the cell below is occupied, the piece is written
                    // into its current cell.
                    if (row < rowCount - 1 && board[row + 1][col] != emptyCell) {
                        board[row][col] = this.dropPiece;
                        this.shotFalling = false;
                    }
                }
            }
        }
    }
    /**
     * Counts, for each of the four line directions, how many of the cell's two neighbours hold the
     * same non-empty code. A count of 2 means the cell is the middle of a run of three.
     */
    private void tallyNeighbors(byte row, byte col) {
        byte index;
        // The loop body is empty; the update clause zeroes each count.
        for (index = 0; index < this.neighborCounts.length; this.neighborCounts[index++] = 0) {
        }
        // -- Horizontal neighbors (row direction)
        if (col > 0 && board[row][col] == board[row][col - 1] && board[row][col] != this.emptyCell) {
            neighborCounts[0]++;
        }
        if (col < this.colCount - 1 && board[row][col] == board[row][col + 1] && board[row][col] != this.emptyCell) {
            neighborCounts[0]++;
        }
        // -- Vertical neighbors (column direction)
        if (row > 0 && board[row][col] == board[row - 1][col] && board[row][col] != this.emptyCell) {
            this.neighborCounts[1]++;
        }
        if (row < this.rowCount - 1 && board[row][col] == board[row + 1][col] && board[row][col] != this.emptyCell) {
            this.neighborCounts[1]++;
        }
        // -- Top-left to bottom-right diagonal (\)
        if (row > 0 && col > 0 && board[row][col] == board[row - 1][col - 1] && board[row][col] != this.emptyCell) {
            this.neighborCounts[2]++;
        }
        if (row < this.rowCount - 1 && col < this.colCount - 1 && board[row][col] != this.emptyCell && board[row][col] == board[row + 1][col + 1]) {
            this.neighborCounts[2]++;
        }
        // -- Bottom-left to top-right diagonal (/)
        if (row > 0 && col < this.colCount - 1 && board[row][col] == board[row - 1][col + 1] && board[row][col] != this.emptyCell) {
            this.neighborCounts[3]++;
        }
        if (row < this.rowCount - 1 && col > 0 && board[row][col] == board[row + 1][col - 1] && board[row][col] != this.emptyCell) {
            this.neighborCounts[3]++;
        }
    }
    // -- Spawn score popups from matches and clear them --
    public final void resolveMatches(byte gemType) {
        byte row;
        for (row = 0; row < this.rowCount; ++row) {
            for (byte col = 0; col < this.colCount; ++col) {
                if (this.board[row][col] == gemType) {
                    this.countCellMatches(row, col, gemType);
                    // Writing both neighbours stays in range, because countCellMatches counts a
                    // direction only when both neighbours exist.
                    if (this.scoreB[0] > 1) {
                        this.board[row][col - 1] = this.board[row][col] = this.board[row][col + 1] = (byte)(gemType < 6 ? gemType + 55 : gemType);
                        if (itemOnBoard) this.vanishing = true;
                        if (this.flashReady) this.flashReady = false;
                    }
                    if (this.scoreB[1] > 1) {
                        this.board[row + 1][col] = this.board[row][col] = this.board[row - 1][col] = (byte)(gemType < 6 ? gemType + 55 : gemType);
                        if (itemOnBoard) this.vanishing = true;
                        this.flashReady = false;
                    }
                    if (this.scoreB[2] > 1) {
                        this.board[row - 1][col - 1] = this.board[row][col] = this.board[row + 1][col + 1] = (byte)(gemType < 6 ? gemType + 55 : gemType);
                        if (itemOnBoard) this.vanishing = true;
                        this.flashReady = false;
                    }
                    if (this.scoreB[3] > 1) {
                        this.board[row - 1][col + 1] = this.board[row][col] = this.board[row + 1][col - 1] = (byte)(gemType < 6 ? gemType + 55 : gemType);
                        if (itemOnBoard) this.vanishing = true;
                        this.flashReady = false;
                    }
                    // doubleCounts stays 0 for codes below 6, so only codes 6 and up reach
                    // attackMatchCells.
                    if (this.doubleCounts[0] > 1) {
                        this.attackMatchCells[row][col - 1] = this.attackMatchCells[row][col] = this.attackMatchCells[row][col + 1] = gemType;
                        if (itemOnBoard) this.vanishing = true;
                        this.flashReady = false;
                    }
                    if (this.doubleCounts[1] > 1) {
                        this.attackMatchCells[row + 1][col] = this.attackMatchCells[row][col] = this.attackMatchCells[row - 1][col] = gemType;
                        if (itemOnBoard) this.vanishing = true;
                        this.flashReady = false;
                    }
                    if (this.doubleCounts[2] > 1) {
                        this.attackMatchCells[row - 1][col - 1] = this.attackMatchCells[row][col] = this.attackMatchCells[row + 1][col + 1] = gemType;
                        if (itemOnBoard) this.vanishing = true;
                        this.flashReady = false;
                    }
                    if (this.doubleCounts[3] > 1) {
                        this.attackMatchCells[row - 1][col + 1] = this.attackMatchCells[row][col] = this.attackMatchCells[row + 1][col - 1] = gemType;
                        if (itemOnBoard) this.vanishing = true;
                        this.flashReady = false;
                    }
                    if (this.pairCounts[0] > 1) {
                        this.board[row][col - 1] = this.board[row][col] = this.board[row][col + 1] = (byte)(gemType < 6 ? gemType + 55 : gemType);
                        if (itemOnBoard) this.vanishing = true;
                        this.flashReady = false;
                    }
                    if (this.pairCounts[1] > 1) {
                        this.board[row + 1][col] = this.board[row][col] = this.board[row - 1][col] = (byte)(gemType < 6 ? gemType + 55 : gemType);
                        if (itemOnBoard) this.vanishing = true;
                        this.flashReady = false;
                    }
                    if (this.pairCounts[2] > 1) {
                        this.board[row - 1][col - 1] = this.board[row][col] = this.board[row + 1][col + 1] = (byte)(gemType < 6 ? gemType + 55 : gemType);
                        if (itemOnBoard) this.vanishing = true;
                        this.flashReady = false;
                    }
                    if (this.pairCounts[3] > 1) {
                        this.board[row - 1][col + 1] = this.board[row][col] = this.board[row + 1][col - 1] = (byte)(gemType < 6 ? gemType + 55 : gemType);
                        if (itemOnBoard) this.vanishing = true;
                        this.flashReady = false;
                    }
                }
            }
        }
        if (this.attackClearTick >= 127) {
            this.attackClearTick = 0;
        }
        for (row = 0; row < this.rowCount; ++row) {
            for (byte col = 0; col < this.colCount; ++col) {
                if (this.attackMatchCells[row][col] != gemType) continue;
                // Only the first marked cell found while cleared is true lights overlay 1, spawns
                // a popup and plays the sound; clearing the gate stops the rest of this clear from
                // repeating them.
                if (this.cleared) {
                    this.flashOn[1] = true;
                    // Use the first particle slot that is not visible
                    for (byte slot = 0; slot < scorePopups.length; ++slot) {
                        if (scorePopups[slot].visible) continue;
                        scorePopups[slot].setPosition(boardLeft + col * cellWidth, boardMarginY + row * cellHeight);
                        scorePopups[slot].visible = true;
                        scorePopups[slot].reset();
                        scorePopups[slot].animating = true;
                        // A pending shield slot 2 is consumed and gives 90 +
                        // DrawUtil.randomBelow(10) plus 100, 300 or 500 by character type;
                        // otherwise the popup value is 60 + DrawUtil.randomBelow(30).
                        if (Hero.getInstance().shieldActive[2]) {
                            int bonus = 0;
                            switch (Hero.getInstance().characterType) {
                                case 0:
                                    bonus = 100;
                                    break;
                                case 1:
                                    bonus = 300;
                                    break;
                                case 2:
                                    bonus = 500;
                                    break;
                                default:
                                    break;
                            }
                            scorePopups[slot].value = 90 + DrawUtil.randomBelow(10) + bonus;
                            Hero.getInstance().shieldActive[2] = false;
                        } else {
                            scorePopups[slot].value = 60 + DrawUtil.randomBelow(30);
                        }
                        break;
                    }
                    if (MenuScreen.soundOn) {
                        SoundManager.getInstance().restart((byte) 8);
                    }
                    this.cleared = false;
                }
                // Attack kind from the code: codes below 6 are the kind itself, and matched codes
                // have 55 subtracted. For 57 that is kind 2, whose frames are 87, 57, then 101 to
                // 105 from kind * 4 + 93.
                this.attackClearType = gemType < 6 ? gemType : (byte)(gemType - 55);
                if (gemType < 6) {
                    attackClearTiles[this.attackClearType][0] = (byte)(gemType + 85);
                    attackClearTiles[this.attackClearType][1] = (byte)(gemType + 55);
                } else {
                    attackClearTiles[this.attackClearType][0] = (byte)(gemType + 30);
                    attackClearTiles[this.attackClearType][1] = gemType;
                }
                for (byte pos = 2; pos < attackClearTiles[0].length; ++pos) {
                    attackClearTiles[this.attackClearType][pos] = (byte)(this.attackClearType * 4 + 93 + (pos - 2));
                }
                // The cell shows the kind's current frame; updateAnimations advances the frames.
                this.board[row][col] = attackClearTiles[this.attackClearType][this.attackClearFrames[this.attackClearType]];
                if (this.attackClearFrames[this.attackClearType] == 6) {
                    this.attackMatchCells[row][col] = this.board[row][col] = this.emptyCell;
                    this.vEnable[1] = false;
                    this.rightAttack = this.attackClearType;
                    this.boardChanged = true;
                    this.flashReady = true;
                }
            }
            // Gravity runs after each row, but only acts once boardChanged has been set.
            this.applyGravity();
        }
    }

	// This Method Is Used For Count Neighbour Tiles:
	private void countCellMatches(byte row, byte col, byte tile) {
		for (byte i = 0; i < neighborCounts.length; i++) {
			scoreB[i] = 0;
			doubleCounts[i] = 0;
			pairCounts[i] = 0;
		}
		// Example for code 2: a row of 57, 2, 57 counts scoreB[0] twice, once per partner, while
		// 2, 2, 2 counts nothing here, because the inner test excludes a line where left, centre
		// and right all equal the code.
		if (col > 0 && col < colCount - 1) {
			if (tile < 6) {
				if (board[row][col] == board[row][col - 1]
						|| board[row][col] == tile
						&& board[row][col - 1] == tile + 55
						&& board[row][col] != emptyCell) {
					if (board[row][col] != board[row][col - 1]
							|| board[row][col + 1] != board[row][col]
							|| board[row][col] != tile) {
						scoreB[0]++;
					}
				}
				if (board[row][col] == tile
						&& board[row][col + 1] == tile + 55
						|| board[row][col] == board[row][col + 1]
						&& board[row][col] != emptyCell) {
					if (board[row][col] != board[row][col - 1]
							|| board[row][col + 1] != board[row][col]
							|| board[row][col] != tile) {
						scoreB[0]++;
					}
				}
				if (board[row][col] == tile
						&& board[row][col - 1] == tile + 55
						&& board[row][col] != emptyCell) {
					if (board[row][col] != board[row][col - 1]
							|| board[row][col] != board[row][col + 1]
							|| board[row][col] != tile + 55
							|| board[row][col] == emptyCell) {
						pairCounts[0]++;
					}
				}
				if (board[row][col] == tile
						&& board[row][col + 1] == tile + 55
						&& board[row][col] != emptyCell) {
					if (board[row][col] != board[row][col - 1]
							|| board[row][col] != board[row][col + 1]
							|| board[row][col] != tile + 55
							|| board[row][col] == emptyCell) {
						pairCounts[0]++;
					}
				}
			} else {
				// For codes 6 and up, doubleCounts counts exactly equal neighbours, and the
				// remaining tests mirror the plain-code tests using the minus 55 partner.
				if (board[row][col] == board[row][col - 1]
						&& board[row][col] != emptyCell) {
					doubleCounts[0]++;
				}
				if (board[row][col] == board[row][col + 1]
						&& board[row][col] != emptyCell) {
					doubleCounts[0]++;
				}
				if (board[row][col] == board[row][col - 1]
						|| board[row][col] == tile
						&& board[row][col - 1] == tile - 55
						&& board[row][col] != emptyCell) {
					if (board[row][col] != board[row][col - 1]
							|| board[row][col] != board[row][col + 1]
							|| board[row][col] != tile
							|| board[row][col] == emptyCell) {
						pairCounts[0]++;
					}
				}
				if (board[row][col] == tile
						&& board[row][col + 1] == tile - 55
						|| board[row][col] == board[row][col + 1]
						&& board[row][col] != emptyCell) {
					if (board[row][col] != board[row][col - 1]
							|| board[row][col] != board[row][col + 1]
							|| board[row][col] != tile
							|| board[row][col] == emptyCell) {
						pairCounts[0]++;
					}
				}
				if (board[row][col] == tile
						&& board[row][col - 1] == tile - 55
						&& board[row][col] != emptyCell) {
					if (board[row][col] != board[row][col - 1]
							|| board[row][col] != board[row][col + 1]
							|| board[row][col] != tile - 55) {
						scoreB[0]++;
					}
					if (board[row][col] == tile
							&& board[row][col + 1] == tile - 55
							&& board[row][col] != emptyCell) {
						if (board[row][col] != board[row][col - 1]
								|| board[row][col] != board[row][col + 1]
								|| board[row][col] != tile - 55) {
							scoreB[0]++;
						}
					}
				}
			}
		}
		// Vertical direction, with the same tests applied to the cells above and below.
		if (row > 0 && row < rowCount - 1) {
			if (tile < 6) {
				if (board[row][col] == board[row - 1][col]
						|| board[row][col] == tile
						&& board[row - 1][col] == tile + 55
						&& board[row][col] != emptyCell) {
					if (board[row][col] != board[row + 1][col]
							|| board[row - 1][col] != board[row][col]
							|| board[row][col] != tile) {
						scoreB[1]++;
					}
				}
				if (board[row][col] == tile
						&& board[row + 1][col] == tile + 55
						|| board[row][col] == board[row + 1][col]
						&& board[row][col] != emptyCell) {
					if (board[row][col] != board[row + 1][col]
							|| board[row - 1][col] != board[row][col]
							|| board[row][col] != tile) {
						scoreB[1]++;
					}
				}
				if (board[row][col] == tile
						&& board[row - 1][col] == tile + 55
						&& board[row][col] != emptyCell) {
					if (board[row][col] != board[row - 1][col]
							|| board[row][col] != board[row + 1][col]
							|| board[row][col] != tile + 55
							|| board[row][col] == emptyCell) {
						pairCounts[1]++;
					}
				}
				if (board[row][col] == tile
						&& board[row + 1][col] == tile + 55
						&& board[row][col] != emptyCell) {
					if (board[row][col] != board[row - 1][col]
							|| board[row][col] != board[row + 1][col]
							|| board[row][col] != tile + 55
							|| board[row][col] == emptyCell) {
						pairCounts[1]++;
					}
				}
			} else {
				if (board[row][col] == board[row - 1][col]
						|| board[row][col] == tile
						&& board[row - 1][col] == tile - 55
						&& board[row][col] != emptyCell) {
					if (board[row][col] != board[row - 1][col]
							|| board[row][col] != board[row + 1][col]
							|| board[row][col] != tile
							|| board[row][col] == emptyCell) {
						pairCounts[1]++;
					}
				}
				if (board[row][col] == tile
						&& board[row + 1][col] == tile - 55
						|| board[row][col] == board[row + 1][col]
						&& board[row][col] != emptyCell) {
					if (board[row][col] != board[row - 1][col]
							|| board[row][col] != board[row + 1][col]
							|| board[row][col] != tile
							|| board[row][col] == emptyCell) {
						pairCounts[1]++;
					}
				}
				if (board[row][col] == board[row - 1][col]
						&& board[row][col] != emptyCell) {
					doubleCounts[1]++;
				}
				if (board[row][col] == board[row + 1][col]
						&& board[row][col] != emptyCell) {
					doubleCounts[1]++;
				}
				if (board[row][col] == board[row + 1][col]
						|| board[row][col] == tile
						&& board[row - 1][col] == tile - 55
						&& board[row][col] != emptyCell) {
					if (board[row][col] != board[row + 1][col]
							|| board[row - 1][col] != board[row][col]
							|| board[row][col] != tile - 55) {
						scoreB[1]++;
					}
					if (board[row][col] == tile
							&& board[row + 1][col] == tile - 55
							&& board[row][col] != emptyCell) {
						if (board[row][col] != board[row + 1][col]
								|| board[row - 1][col] != board[row][col]
								|| board[row][col] != tile - 55) {
							scoreB[1]++;
						}
					}
				}
			}
		}
		// Top-left to bottom-right diagonal; it needs the cell to be off every edge.
		if (row > 0 && col > 0 && row < rowCount - 1
				&& col < colCount - 1) {
			if (tile < 6) {
				if (board[row][col] == board[row - 1][col - 1]
						|| board[row][col] == tile
						&& board[row - 1][col - 1] == tile + 55
						&& board[row][col] != emptyCell) {
					if (board[row][col] != board[row - 1][col - 1]
							|| board[row][col] != board[row + 1][col + 1]
							|| board[row][col] != tile) {
						scoreB[2]++;
					}
				}
				if (board[row][col] == tile
						&& board[row + 1][col + 1] == tile + 55
						|| board[row][col] == board[row + 1][col + 1]
						&& board[row][col] != emptyCell) {
					if (board[row][col] != board[row - 1][col - 1]
							|| board[row][col] != board[row + 1][col + 1]
							|| board[row][col] != tile) {
						scoreB[2]++;
					}
				}
				if (board[row][col] == tile
						&& board[row - 1][col - 1] == tile + 55
						&& board[row][col] != emptyCell) {
					if (board[row][col] != board[row - 1][col - 1]
							|| board[row][col] != board[row + 1][col + 1]
							|| board[row][col] != tile + 55
							|| board[row][col] == emptyCell) {
						pairCounts[2]++;
					}
				}
				if (board[row][col] == tile
						&& board[row + 1][col + 1] == tile + 55
						&& board[row][col] != emptyCell) {
					if (board[row][col] != board[row - 1][col - 1]
							|| board[row][col] != board[row + 1][col + 1]
							|| board[row][col] != tile + 55
							|| board[row][col] == emptyCell) {
						pairCounts[2]++;
					}
				}
			} else {
				if (board[row][col] == board[row - 1][col - 1]
						|| board[row][col] == tile
						&& board[row - 1][col - 1] == tile - 55
						&& board[row][col] != emptyCell) {
					if (board[row][col] != board[row - 1][col - 1]
							|| board[row][col] != board[row + 1][col + 1]
							|| board[row][col] != tile
							|| board[row][col] == emptyCell) {
						pairCounts[2]++;
					}
				}
				if (board[row][col] == tile
						&& board[row + 1][col + 1] == tile - 55
						|| board[row][col] == board[row + 1][col + 1]
						&& board[row][col] != emptyCell) {
					if (board[row][col] != board[row - 1][col - 1]
							|| board[row][col] != board[row + 1][col + 1]
							|| board[row][col] != tile
							|| board[row][col] == emptyCell) {
						pairCounts[2]++;
					}
				}
				if (board[row][col] == board[row - 1][col - 1]
						&& board[row][col] != emptyCell) {
					doubleCounts[2]++;
				}
				if (board[row][col] == board[row + 1][col + 1]
						&& board[row][col] != emptyCell) {
					doubleCounts[2]++;
				}
				if (board[row][col] == tile
						&& board[row - 1][col - 1] == tile - 55
						&& board[row][col] != emptyCell) {
					if (board[row][col] != board[row - 1][col - 1]
							|| board[row][col] != board[row + 1][col + 1]
							|| board[row][col] != tile) {
						scoreB[2]++;
					}
					if (board[row][col] == tile
							&& board[row + 1][col + 1] == tile - 55
							&& board[row][col] != emptyCell) {
						if (board[row][col] != board[row - 1][col - 1]
								|| board[row][col] != board[row + 1][col + 1]
								|| board[row][col] != tile - 55) {
							scoreB[2]++;
						}
					}
				}
			}
		}
		// The other diagonal, above-right and below-left, under the same edge rule.
		if (row > 0 && col < colCount - 1 && row < rowCount - 1
				&& col > 0) {
			if (tile < 6) {
				if (board[row][col] == board[row - 1][col + 1]
						|| board[row][col] == tile
						&& board[row - 1][col + 1] == tile + 55
						&& board[row][col] != emptyCell) {
					if (board[row][col] != board[row - 1][col + 1]
							|| board[row][col] != board[row + 1][col - 1]
							|| board[row][col] != tile) {
						scoreB[3]++;
					}
				}
				if (board[row][col] == tile
						&& board[row + 1][col - 1] == tile + 55
						|| board[row][col] == board[row + 1][col - 1]
						&& board[row][col] != emptyCell) {
					if (board[row][col] != board[row - 1][col + 1]
							|| board[row][col] != board[row + 1][col - 1]
							|| board[row][col] != tile) {
						scoreB[3]++;
					}
				}
				if (board[row][col] == tile
						&& board[row - 1][col + 1] == tile + 55
						&& board[row][col] != emptyCell) {
					if (board[row][col] != board[row - 1][col + 1]
							|| board[row][col] != board[row + 1][col - 1]
							|| board[row][col] != tile + 55
							|| board[row][col] == emptyCell) {
						pairCounts[3]++;
					}
				}
				if (board[row][col] == tile
						&& board[row + 1][col - 1] == tile + 55
						&& board[row][col] != emptyCell) {
					if (board[row][col] != board[row - 1][col + 1]
							|| board[row][col] != board[row + 1][col - 1]
							|| board[row][col] != tile + 55
							|| board[row][col] == emptyCell) {
						pairCounts[3]++;
					}
				}
			} else {
				if (board[row][col] == board[row - 1][col + 1]
						|| board[row][col] == tile
						&& board[row - 1][col + 1] == tile - 55
						&& board[row][col] != emptyCell) {
					if (board[row][col] != board[row - 1][col + 1]
							|| board[row][col] != board[row + 1][col - 1]
							|| board[row][col] != tile
							|| board[row][col] == emptyCell) {
						pairCounts[3]++;
					}
				}
				if (board[row][col] == tile
						&& board[row + 1][col - 1] == tile - 55
						|| board[row][col] == board[row + 1][col - 1]
						&& board[row][col] != emptyCell) {
					if (board[row][col] != board[row - 1][col + 1]
							|| board[row][col] != board[row + 1][col - 1]
							|| board[row][col] != tile
							|| board[row][col] == emptyCell) {
						pairCounts[3]++;
					}
				}
				if (board[row][col] == board[row - 1][col + 1]
						&& board[row][col] != emptyCell) {
					doubleCounts[3]++;
				}
				if (board[row][col] == board[row + 1][col - 1]
						&& board[row][col] != emptyCell) {
					doubleCounts[3]++;
				}
				if (board[row][col] == tile
						&& board[row - 1][col + 1] == tile - 55
						&& board[row][col] != emptyCell) {
					if (board[row][col] != board[row - 1][col + 1]
							|| board[row][col] != board[row + 1][col - 1]
							|| board[row][col] != tile - 55) {
						scoreB[3]++;
					}
					if (board[row][col] == tile
							&& board[row + 1][col - 1] == tile - 55
							&& board[row][col] != emptyCell) {
						if (board[row][col] != board[row - 1][col + 1]
								|| board[row][col] != board[row + 1][col - 1]
								|| board[row][col] != tile - 55) {
							scoreB[3]++;
						}
					}
				}
			}
		}
	}

	// Advances the animation frame counter and stops the animation once the frame limit is reached:
	public final void updateComboTimer() {
		// comboTimer counts only while a combo is showing, and removeMatches zeroes it for each
		// new run, so the combo resets frameLimit (40) ticks after the last run.
		if (comboCount > 0) {
			comboTimer++;
			if (comboTimer >= frameLimit) {
				comboCount = 0;
			}
		}
		if (comboTimer >= 127) {
			comboTimer = 0;
		}
	}

	// This Method Is Used For Activate Special Tiles:
	public final void markSpecialTiles() {
		// special tile codes 61, 62, 65 and 66; 63 and 64 are skipped
		for (byte special = 61; special < 67; special++) {
			if (special < 63 || special > 64) {
				for (byte row = 0; row < rowCount; row++) {
					for (byte col = 0; col < colCount; col++) {
						// Each hit overwrites the effect fields, so only the last one found in the
						// scan plays. Codes 61 and 62 blink between empty and the code, 65 plays
						// 91, 65, 91, and 66 plays 92, 66, 92.
						if (board[row][col] == special) {
							switch (special) {
							case 61:
							case 62:
								this.effectFrames[0] = this.emptyCell;
								this.effectFrames[1] = special;
								this.effectFrames[2] = this.emptyCell;
								break;
							case 65:
								this.effectFrames[0] = 91;
								this.effectFrames[1] = special;
								this.effectFrames[2] = 91;
								break;
							case 66:
								this.effectFrames[0] = 92;
								this.effectFrames[1] = special;
								this.effectFrames[2] = 92;
							}
							this.effectPlaying = true;
							effectRow = row;
							effectCol = col;
							this.effectType = special;
						}
					}
				}
			}
		}
	}

	// This Method Is Used For Handle Tile Types:
	public final void handleTileType(byte tile) {
		// Calls applyMove for every cell holding the given code, in row-then-column order.
		for (byte row = 0; row < rowCount; row++) {
			for (byte col = 0; col < colCount; col++) {
				if (board[row][col] == tile) {
					applyMove(row, col, tile);
				}
			}
		}
	}

   /**
    * Two passes for one plain code. The first marks each run of three found by tallyNeighbors in
    * matchedCells and, for each run, plays a sound, raises the combo and shows one popup. The
    * second draws each marked cell as the code plus 6 times its clearFrames frame and empties it
    * at frame 9; code 1 shows 25 at frame 4 and 55 at frame 9.
    */
   public final void removeMatches(byte type)
   {
      byte row = 0;
      while (row < rowCount)
      {
         byte col = 0;
         while (col < colCount)
         {
            if (board[row][col] == type)
            {
               tallyNeighbors(row, col);
               // Writing col - 1 and col + 1 stays in range, because a count of 2 needs both
               // neighbours, each of which is checked against the board edge.
               if (neighborCounts[0] > 1)
               {
                  matchedCells[row][col + 1] = type;
                  matchedCells[row][col] = type;
                  matchedCells[row][col - 1] = type;
                  if (MenuScreen.soundOn)
                  {
                     SoundManager.getInstance().restart((byte) 8);
                  }
                  comboCount++;
                  comboTimer = 0;
                  // Each run restarts this code's clear animation at frame 4; clearFrames has
                  // seven entries, so the code must be below 7.
                  clearFrames[type] = 4;
                  if (itemOnBoard)
                  {
                     vanishing = true;
                  }
                  byte slot = 0;
                  // The run gets the first hidden popup slot; when all ten are visible, no popup
                  // is shown.
                  while (slot < scorePopups.length)
                  {
                     if (!scorePopups[slot].visible)
                     {
                        scorePopups[slot].setPosition(
                           boardLeft + col * cellWidth,
                           boardMarginY + row * cellHeight);
                        scorePopups[slot].visible = true;
                        scorePopups[slot].reset();
                        scorePopups[slot].animating = true;
                        if (Hero.getInstance().shieldActive[2])
                        {
                           int bonus = 0;
                           switch (Hero.getInstance().characterType)
                           {
                           case 0:
                              bonus = 100;
                              break;
                           case 1:
                              bonus = 300;
                              break;
                           case 2:
                              bonus = 500;
                              break;
                           }
                           scorePopups[slot].value =
                              90 + DrawUtil.randomBelow(10) + bonus;
                           Hero.getInstance().shieldActive[2] = false;
                        }
                        else
                        {
                           scorePopups[slot].value =
                              60 + DrawUtil.randomBelow(30);
                        }
                        break;
                     }
                     slot++;
                  }
               }
               if (neighborCounts[1] > 1)
               {
                  if (itemOnBoard)
                  {
                     vanishing = true;
                  }
                  if (MenuScreen.soundOn)
                  {
                     SoundManager.getInstance().restart((byte) 8);
                  }
                  comboCount++;
                  comboTimer = 0;
                  clearFrames[type] = 4;
                  byte slot = 0;
                  while (slot < scorePopups.length)
                  {
                     if (scorePopups[slot].visible)
                     {
                        slot++;
                     }
                     else
                     {
                        scorePopups[slot].setPosition(
                           boardLeft + col * cellWidth,
                           boardMarginY + row * cellHeight);
                        scorePopups[slot].visible = true;
                        scorePopups[slot].reset();
                        scorePopups[slot].animating = true;
                        int bonus;
                        if (Hero.getInstance().shieldActive[2])
                        {
                           bonus = 0;
                           switch (Hero.getInstance().characterType)
                           {
                           case 0:
                              bonus = 100;
                              break;
                           case 1:
                              bonus = 300;
                              break;
                           case 2:
                              bonus = 500;
                              break;
                           }
                           scorePopups[slot].value =
                              90 + DrawUtil.randomBelow(10) + bonus;
                           Hero.getInstance().shieldActive[2] = false;
                        }
                        else
                        {
                           scorePopups[slot].value =
                              60 + DrawUtil.randomBelow(30);
                        }
                        break;
                     }
                  }
                  matchedCells[row + 1][col] = type;
                  matchedCells[row][col] = type;
                  matchedCells[row - 1][col] = type;
               }
               if (neighborCounts[2] > 1)
               {
                  if (itemOnBoard)
                  {
                     vanishing = true;
                  }
                  if (MenuScreen.soundOn)
                  {
                     SoundManager.getInstance().restart((byte) 8);
                  }
                  comboCount++;
                  comboTimer = 0;
                  clearFrames[type] = 4;
                  byte slot = 0;
                  while (slot < scorePopups.length)
                  {
                     if (scorePopups[slot].visible)
                     {
                        slot++;
                     }
                     else
                     {
                        scorePopups[slot].setPosition(
                           boardLeft + col * cellWidth,
                           boardMarginY + row * cellHeight);
                        scorePopups[slot].visible = true;
                        scorePopups[slot].reset();
                        scorePopups[slot].animating = true;
                        int bonus;
                        if (Hero.getInstance().shieldActive[2])
                        {
                           bonus = 0;
                           switch (Hero.getInstance().characterType)
                           {
                           case 0:
                              bonus = 100;
                              break;
                           case 1:
                              bonus = 300;
                              break;
                           case 2:
                              bonus = 500;
                              break;
                           }
                           scorePopups[slot].value =
                              90 + DrawUtil.randomBelow(10) + bonus;
                           Hero.getInstance().shieldActive[2] = false;
                        }
                        else
                        {
                           scorePopups[slot].value =
                              60 + DrawUtil.randomBelow(30);
                        }
                        break;
                     }
                  }
                  matchedCells[row + 1][col + 1] = type;
                  matchedCells[row][col] = type;
                  matchedCells[row - 1][col - 1] = type;
               }
               if (neighborCounts[3] > 1)
               {
                  if (itemOnBoard)
                  {
                     vanishing = true;
                  }
                  if (MenuScreen.soundOn)
                  {
                     SoundManager.getInstance().restart((byte) 8);
                  }
                  comboCount++;
                  comboTimer = 0;
                  clearFrames[type] = 4;
                  byte slot = 0;
                  while (slot < scorePopups.length)
                  {
                     if (scorePopups[slot].visible)
                     {
                        slot++;
                     }
                     else
                     {
                        scorePopups[slot].setPosition(
                           boardLeft + col * cellWidth,
                           boardMarginY + row * cellHeight);
                        scorePopups[slot].visible = true;
                        scorePopups[slot].reset();
                        scorePopups[slot].animating = true;
                        int bonus;
                        if (Hero.getInstance().shieldActive[2])
                        {
                           bonus = 0;
                           switch (Hero.getInstance().characterType)
                           {
                           case 0:
                              bonus = 100;
                              break;
                           case 1:
                              bonus = 300;
                              break;
                           case 2:
                              bonus = 500;
                              break;
                           }
                           scorePopups[slot].value =
                              90 + DrawUtil.randomBelow(10) + bonus;
                           Hero.getInstance().shieldActive[2] = false;
                        }
                        else
                        {
                           scorePopups[slot].value =
                              60 + DrawUtil.randomBelow(30);
                        }
                        break;
                     }
                  }
                  matchedCells[row + 1][col - 1] = type;
                  matchedCells[row][col] = type;
                  matchedCells[row - 1][col + 1] = type;
               }
            }
            col++;
         }
         row++;
      }
      row = 0;
      while (row < rowCount)
      {
         byte col = 0;
         while (col < colCount)
         {
            if (matchedCells[row][col] == type)
            {
               // Setting clearType makes updateAnimations advance this code's frame.
               clearType = type;
               board[row][col] = (byte)
                  (matchedCells[row][col] + 6 * clearFrames[type]);
               if (clearFrames[type] == 9)
               {
                  matchedCells[row][col] = emptyCell;
                  board[row][col] = emptyCell;
                  vanishing = false;
                  boardChanged = true;
               }
            }
            col++;
         }
         // Gravity runs after each row, but only acts once a cell has been emptied.
         applyGravity();
         row++;
      }
   }

   /**
    * Moves the released item down one cell per call and lands it either on the bottom row or on
    * top of the first occupied cell.
    */
   public final void dropCarriedItem()
   {
      if (itemFalling)
      {
         releasedItemY += cellHeight;
         // Cell below the item: row y / 16 - 2 + 1, one row ahead, and column x / 16 - 1. An item
         // released at x 36 falls in column 1.
         fallRow = (byte) (releasedItemY / cellHeight - boardMarginY / cellHeight + 1);
         fallCol = (byte) (releasedItemX / cellWidth - 1);
         // Past y 42 + 11 * 16 = 218, the item is placed one row above fallRow, at the bottom.
         if (releasedItemY > boardMarginY + (rowCount - 2) * cellHeight)
         {
            board[fallRow - 1][fallCol] = releasedItem;
            itemFalling = false;
            itemOnBoard = true;
            itemLanded = true;
         }
         if (fallRow > -1)
         {
            byte row = fallRow;
            while (row < fallRow + 1)
            {
               byte col = fallCol;
               while (col < fallCol + 1)
               {
                  if (row < rowCount)
                  {
                     if (board[row][col] != emptyCell)
                     {
                        // A hit in row 0 means there is no room, so the item stops falling and is
                        // not placed.
                        if (row == 0)
                        {
                           itemFalling = false;
                        }
                        else
                        {
                           // Otherwise the item lands in the cell above the occupied one.
                           board[row - 1][col] = releasedItem;
                           itemFalling = false;
                           itemOnBoard = true;
                        }
                        itemLanded = true;
                     }
                  }
                  col++;
               }
               row++;
            }
         }
      }
   }

   /**
    * Only plain codes below 6 and codes 55 to 72 fall; other codes, such as the frames of running
    * animations, stay put. Rows are scanned from the top down, so a piece moved down is seen again
    * on the next row and can fall several cells in one pass; rowCount passes settle the board.
    */
   private void applyGravity()
   {
      if (boardChanged)
      {
         byte pass = 0;
         while (pass < rowCount)
         {
            byte col = 0;
            while (col < colCount)
            {
               byte row = 0;
               while (row < rowCount - 1)
               {
                  // drop plain pieces and pieces in 55..72 into an empty cell below
                  if ((board[row][col] < 6 || (board[row][col] >= 55 && board[row][col] <= 72))
                     && board[row + 1][col] == emptyCell)
                  {
                     board[row + 1][col] = board[row][col];
                     board[row][col] = emptyCell;
                  }
                  row++;
               }
               col++;
            }
            pass++;
         }
         boardChanged = false;
      }
   }

    // Loads images and resets state for the given phase when loadable; otherwise releases some resources.
    public final void loadAssets(byte type, boolean loadable) {
        if(loadable) {
        	// Type 0 resets per-match state and loads the common images, type 1 the board and
        	// panel images, type 2 the attack frames, and type 3 builds arrays and layout. Every
        	// image and array is created only when it is null, so repeated calls reuse them; type
        	// 3 reads the decorations loaded by type 0.
        	switch (type) {
			case 0:
				initialized = true;
				needsRedraw = false;
		        blinkPhase = 0;
		        countdownStep = 0;
		        blinkTick = 0;
		        this.introIndex = 0;
		        topRow = 6;
		        comboCount = 0;
		        vanishing = false;
		        countdownActive = false;
		        panelEndIndex = 2;
		        cursorIndex = 0;
		        itemCount = 0;
		        active = false;
		        itemLanded = false;
		        fizzling = false;
		        launcherRow = 0;
		        itemOnBoard = false;
		        introStarted = false;
		        arrowOffsetX = 0;
		        arrowY = 55;
		        ammo = 0;
		        launcherRow = 0;
		        ammo = 0;
		        cleared = true;
		        rightAttack = 6;
		        bubblesOn = false;
		        finished = false;
		        leftAttack = 6;
		        carrierFrame = 0;
		        carrierX = 45;
		        attackIdle = true;
		        stageLabelOffsetX = 0;
		        resultLabelOffsetX = 0;
		        clearGrids();
		        carriedItemX = 36;
		        if(launcherCells != null){
		        	for (byte i = 0; i < launcherCells.length; i += 1) {
			            launcherCells[i] = emptyCell;
			        }
		        }
		        finished = false;
		        

				if (victoryImage == null) {
					victoryImage = DrawUtil.loadImage("img_victory.png");
				}
				if (victoryImage != null) {
					// The labels start fully off the left edge.
					resultLabelX =(short) (-1 * victoryImage.getWidth());
				}
				if(bubbleFrames == null) {
					bubbleFrames = new Image[4];
					for(byte i = 0; i < bubbleFrames.length;) {
						bubbleFrames[i] = DrawUtil.loadImage("victory_0" + (i + 1) + ".png");
					
						++i;
					}
				}
				if(guideImages == null) {
					guideImages = new Image[2];
					guideImages[0] = DrawUtil.loadImage("img_word16.png");
					guideImages[1] = DrawUtil.loadImage("img_word18.png");
				}
				if(stageImages == null) {
					stageImages = new Image[5];
					for(byte i = 0; i < stageImages.length;) {
						stageImages[i] = DrawUtil.loadImage("stage_0" + (i + 1) + ".png");
						++i;
					}
				}
				if(stageImages != null) {
					stageLabelX =(short)  (-1 * stageImages[0].getWidth());
				}
				if(arrowImage == null) {
					arrowImage = DrawUtil.loadImage("img_arrow.png");
				}
				if(frameTicks == null) {
					frameTicks = new byte[4];
					for(byte i = 0; i < frameTicks.length;) {
						frameTicks[i] = 0;
						++i;
					}
				}
				for(byte i = 0;i < frameTicks.length;) {
					frameTicks[i] = 0;
					++i;
				}
				if(heartImage == null) {
					heartImage = DrawUtil.loadImage("img_heart.png");
				}
				if(itemVisible != null) {
					for(byte i = 0; i < itemVisible.length; i++) {
						if(itemVisible[i]) {
							itemCount++;
						}
					}
				}
				if(frameIndex == null) {
					frameIndex = new byte[4];
					for(byte i = 0; i < frameIndex.length;) {
						frameIndex[i] = 0;
						++i;
					}
				}
				for(byte i = 0; i < frameIndex.length;) {
					frameIndex[i] = 0;
					++i;
				}
				if(animating == null) {
					animating = new boolean[4];
					for(byte i = 0; i < animating.length;) {
						animating[i] = false;
						++i;
					}
				}
				for(byte i = 0; i < animating.length;) {
					animating[i] = false;
					++i;
				}
				
				
				// At least one bubble spot is turned on, and random spots keep being turned on
				// until a freshly sampled index is found on.
				do {
					animating[(DrawUtil.random.nextInt() >>> 1) % animating.length] = true;
				}while (!animating[(DrawUtil.random.nextInt() >>> 1) % animating.length]);
				
				if(groundImages == null) {
					groundImages = new Image[17];
					for(byte i = 0; i < groundImages.length;) {
						groundImages[i] = DrawUtil.loadImage("img_ground" + i + ".png");
						++i;
					}
				}
				// Built only when null, which means on the first call or after resetState. Type 0
				// gets 0, 1, 2, 55, 57; type 1 gets 0 to 3, 55, 57, 58; type 2 gets 0 to 5 plus
				// two random codes from 55 + DrawUtil.randomBelow(6).
				if(piecePool == null) {
					switch (Hero.getInstance().characterType){
						case 0:
							piecePool = new byte[5];
                                for(byte i = 0;i < 3;) {
                                	piecePool[i] = i;
                                		++i;
                                }
                                for(byte i = 3;i < piecePool.length;++i) {
                                	piecePool[3] = (byte)(piecePool[0] + 55);
    	        			        piecePool[4] = (byte)(piecePool[2] + 55);
    	        					}	 
							break;
						case 1:
							piecePool = new byte[7];
                                for(byte i = 0;i < 4;) {
                                	piecePool[i] = i;
                                		++i;
                                }
                                for(byte i = 4;i < piecePool.length;++i) {
                                	piecePool[4] = (byte)(piecePool[0] + 55);
    	        			        piecePool[5] = (byte)(piecePool[2] + 55);
    	        			        piecePool[6] = (byte)(piecePool[3] + 55);
    	        					}
							break;
						case 2:
							piecePool = new byte[8];
                                for(byte i = 0;i < 6;) {
                                	piecePool[i] = i;
                                		++i;
                                }
                                for(byte i = 6;i < piecePool.length;++i) {
                                	piecePool[i] = (byte) (55 + DrawUtil.randomBelow(6));
    	        					}
							break;
					}
				}
				// The buffer takes the screen size at its first creation and is never resized.
				if(buffer == null) {
					buffer = Image.createImage(this.screenWidth,this.screenHeight);
					backBuffer = buffer.getGraphics();
				}
				if(decorations == null) {
					decorations = new Image[2];
					for(byte i = 0; i < decorations.length;) {
						decorations[i] = DrawUtil.loadImage("decoration" + i + ".png");
						++i;
					}
				}
				if(frameImages == null) {
					frameImages = new Image[4];
					for(byte i = 0; i < frameImages.length;) {
						frameImages[i] = DrawUtil.loadImage("4_stick" + (i + 1) + ".png");
						++i;
					}
				}
				if(effectImages == null) {
					effectImages = new Image[3];
					for(byte i = 0; i < effectImages.length;) {
						effectImages[i] = DrawUtil.loadImage("img_effect" + i + ".png");
						++i;
					}
				}
				if(scorePopups == null) {
					scorePopups = new ScoreDisplay[10];
					for(byte i = 0; i < scorePopups.length;) {
						// The popups receive effectImages, which is why those are loaded just
						// before.
						scorePopups[i] = new ScoreDisplay(this.effectImages);
						++i;
					}
				}
				if(itemImages == null) {
					itemImages = new Image[12];
					for(byte i = 0; i < itemImages.length;) {
						itemImages[i] = DrawUtil.loadImage("bonus_" + i + ".png");
						++i;
	        			}
				}
				if(itemPanelImages == null) {
					itemPanelImages = new Image[3];
					for(byte i = 0; i < itemPanelImages.length;) {
						itemPanelImages[i] = DrawUtil.loadImage("4_item_" + i + ".png");
						++i;
					}
				}
				break;
			case 1:
				if(tileImages == null) {
		        	// One image per code below emptyCell, 116 images in all.
		        	tileImages = new Image[emptyCell];
		        	for(byte i = 0;i < tileImages.length;) {
		        		tileImages[i] = DrawUtil.loadImage("4_unit" + i + ".png");
	        			++i;
	        		}
				}
				if(carrierImages == null) {
					carrierImages = new Image[6];
					for(byte i = 0;i < carrierImages.length;) {
						carrierImages[i] = DrawUtil.loadImage("Monster_00" + (i + 1) + ".png");
            			++i;
            		}
				}
				if(selectImage == null) {
					selectImage = DrawUtil.loadImage("img_select.png");
				}
				if(warningImages == null) {
					warningImages = new Image[3];
					// Warning images 0 and 1 come from their own files, and entry 2 reuses the
					// star file.
					for(byte i = 0;i < 2;) {
						warningImages[i] = DrawUtil.loadImage("img_warning" + i + ".png");
            			++i;
            		}
					warningImages[2] = DrawUtil.loadImage("img_star.png");
				}
				if(readyImages == null) {
					readyImages = new Image[12];
					for(byte i = 0;i < readyImages.length;) {
						readyImages[i] = DrawUtil.loadImage("img_ready" + i + ".png");
            			++i;
            		}
				}
				if(itemVisible == null) {
					itemVisible = new boolean[7];
					for(byte i = 0; i < itemVisible.length;) {
						itemVisible[i] = false;
						++i;
					}
				}
				if(itemX == null) {
					itemX = new short[7];
					for(byte i = 0; i < itemX.length;) {
						itemX[i] = 0;
						++i;
					}
				}
				if(itemY == null) {
					itemY = new short[7];
					for(byte i = 0; i < itemY.length;) {
						itemY[i] = 0;
						++i;
					}
				}
				if(itemImageIndex == null) {
					itemImageIndex = new byte[7];
					for(byte i = 0; i < itemImageIndex.length;) {
						// 12 marks an empty slot, the same value handleGameKey writes when a slot
						// runs out.
						itemImageIndex[i] = 12;
						++i;
					}
				}
				if(itemValue == null) {
					itemValue = new byte[7];
					for(byte i = 0; i < itemValue.length;) {
						itemValue[i] = 0;
						++i;
					}
				}
				if(digitImages == null) {
					digitImages = new Image[3];
					digitImages[0] = DrawUtil.loadImage("num_01.png");
					digitImages[1] = DrawUtil.loadImage("num_02.png");
					digitImages[2] = DrawUtil.loadImage("num_03.png");
				}
				if(comboImage == null) {
					comboImage = DrawUtil.loadImage("img_double_hit.png");
				}
				if(starImage == null) {
					starImage = DrawUtil.loadImage("img_star.png");
				}

				if(menuItemImages == null) {
					menuItemImages = new Image[5];
					for(byte i = 0;i < menuItemImages.length;) {
						menuItemImages[i] = DrawUtil.loadImage("img_subItem" + i + ".png");
            			++i;
            		}
				}
				if(selectedMenuItemImages == null) {
					selectedMenuItemImages = new Image[5];
					for(byte i = 0;i < selectedMenuItemImages.length;) {
						selectedMenuItemImages[i] = DrawUtil.loadImage("img_subItem1" + i + ".png");
            			++i;
            		}
				}
				if(itemIcons == null) {
					itemIcons = new Image[3];
					for(byte i = 0;i < itemIcons.length;) {
						itemIcons[i] = DrawUtil.loadImage("img_item" + i + ".png");
            			++i;
            		}
				}
				break;
			case 2:
				if(arrowImages == null) {
					arrowImages = new Image[6];
					for(byte i = 0;i < arrowImages.length;){
						arrowImages[i] = DrawUtil.loadImage("magic_skill1"+ i +".png");
						i++;
					}
				}
				if(flashFrames == null) {
					flashFrames = new Image[7];
					for(byte i = 0;i < flashFrames.length;){
						flashFrames[i] = DrawUtil.loadImage("magic_skill2"+ i +".png");
						i++;
					}
				}
				if(bounceFrames == null) {
					bounceFrames = new Image[7];
					for(byte i = 0;i < bounceFrames.length;){
						bounceFrames[i] = DrawUtil.loadImage("magic_skill3"+ i +".png");
						i++;
					}
				}
				if(strikeFrames == null) {
					strikeFrames = new Image[3];
					for(byte i = 0;i < strikeFrames.length;){
						strikeFrames[i] = DrawUtil.loadImage("magic_skill4"+ i +".png");
						i++;
					}
				}
				if(lifeImages == null) {
					lifeImages = new Image[3];
					for(byte i = 0;i < lifeImages.length;){
						lifeImages[i] = DrawUtil.loadImage("magic_skill5"+ i +".png");
						i++;
					}
				}
				if(dotImages == null) {
					dotImages = new Image[9];
					for(byte i = 0;i < dotImages.length;){
						dotImages[i] = DrawUtil.loadImage("magic_skill6"+ i +".png");
						i++;
					}
				}
				
				// Loaded here only when type 0 has not already done so.
				if(itemImages == null) {
					itemImages = new Image[11];
					for(byte i = 0;i < itemImages.length;){
						itemImages[i] = DrawUtil.loadImage("bonus_"+ i +".png");
						i++;
					}
				}
				if(flashImage == null) {
					flashImage = DrawUtil.loadImage("flash.png");
				}
				break;
			case 3:
				if(random == null) {
					random = new Random();
				}
				if(clearSequence == null) {
					clearSequence = new byte[9];
					for(byte i = 2;i < 8;) {
						// Frames 2 to 7 are 'O' + 0 to 5, the codes 79 to 84, and frame 8 is
						// emptyCell, at which the clear empties the cell.
						clearSequence[i] = (byte)('O' + (i - 2));
        				++i;
        			}
					clearSequence[8] = this.emptyCell;
				}
				// The launcher base sits 69 px above the screen bottom, and the queue holds one
				// piece per 40 px of height, 8 on a 320 px screen.
				this.launcherY = (short) (this.screenHeight - 69);
				queueLength = (byte) (this.screenHeight / 40);
				if(blockTypes == null) {
					blockTypes = new byte[queueLength];
					blockOffsets = new short[queueLength];
					laneOrder = new byte[queueLength];
					flagged = new boolean[queueLength];
					for(byte i = 0;i < laneOrder.length;) {
        				laneOrder[i] = i;
        				flagged[i] = true;
        				++i;
        			}
					this.feedSlideX =(short) (this.screenWidth - 24);
					// The board size is taken from the array, 13 rows by 12 columns.
					rowCount = (byte) board.length;
                    colCount = (byte) board[0].length;
				}
				if (laneOrder != null) {
					for(byte i = 0;i < blockTypes.length; ++i) {
						laneOrder[i] = i;
        				flagged[i] = true;
        			}
					this.feedSlideX =(short) (this.screenWidth - 24);
					if(launcherCells == null) {
						// Fourteen launcher slots, all empty at the start.
						launcherCells = new byte[14];
						for(byte i = 0;i < launcherCells.length;) {
							launcherCells[i] = this.emptyCell;
							++i;
						}
					}
				}
				
				
				if(clearFrames == null) {
					clearFrames = new byte[7];
	        		for(byte i = 0;i < clearFrames.length;) {
	        			clearFrames[i] = 4;
	        			++i;
	        		}
				}
				if(vEnable == null) {
					vEnable = new boolean[2];
					for(byte i = 0;i < vEnable.length;) {
						vEnable[i] = true;
	        			++i;
	        		}
				}
				if(vEnable != null) {
		        	for(byte i = 0;i < vEnable.length;) {
		        		vEnable[i] = true;
	        			++i;
	        		}
	        	}
				offsetY = -118;
				// Entry 6, beyond the gem codes 0 to 5, holds emptyCell.
				clearFrames[6] = this.emptyCell;
				if(attackClearTiles == null) {
					attackClearTiles = new byte[6][7];
					// Only column 6 of each row is set to emptyCell here; resolveMatches fills the
					// other columns.
					for(byte i = 0;i < attackClearTiles.length;) {
						for(byte j = 6;j < attackClearTiles[i].length;) {
							attackClearTiles[i][j] = this.emptyCell;
	        				++j;
	        			}
	        			++i;
	        		}
				}
				// Layout is computed only on the first pass, while barX is still 0.
				if(barX == 0) {
					barX = (short) decorations[0].getWidth();
					barWidth = (short) (screenWidth - decorations[0].getWidth() - decorations[1].getWidth());
					barRightX = (short) (screenWidth - decorations[1].getWidth());
					leftLineTop = (short) decorations[0].getHeight();
					queueClipHeight = (short) (screenHeight - 44 - decorations[1].getHeight());
					panelY = (short) (screenHeight - 62);
					panelX = 50;
				}
				for(byte i = 0;i < this.blockTypes.length; ++i) {
					if (queueLength < 6) {
	                    blockTypes[i] = i;
	                 } else if (i < 6){
	                	 blockTypes[i] = i;
	                 } else {
	                    blockTypes[i] = (byte) (i - 5);
	                 }
	                // Queue pieces start 29 px apart, the spacing that updateQueue keeps when it
	                // recycles them.
	                blockOffsets[i] = (short) (i * 29);
        		}
				
				clearGrids();
				fillQueue();
				// The top cell of column 6 is the one isBoardFull tests.
				board[0][6] = this.emptyCell;
			// Type 3 falls through into type 4, which does nothing.
			case 4:
				break;
			}
        } else {
        	// With loadable false, type 0 drops references to a few images and arrays; loadAssets
        	// types 1 and 3 recreate them, because they are created whenever null.
        	switch (type) {
			case 0:
				comboImage = null;
				warningImages = null;
		        readyImages = null;
		        clearFrames = null;
		        vEnable = null;
		        clearSequence = null;
				break;
			}
        }
    }

    // Draws the attack animations of the right side (rightAttack) and the left side (leftAttack).
    private void drawAttackAnimations(Graphics g) {
        // Each right-side kind draws its frame with anchor LEFT | TOP and advances it every
        // animSpeed ticks, or animSpeed + 1 for kind 3. At its end BattleHero takes damage and
        // plays that kind's animation, the frame is reset, rightAttack becomes 6, boardChanged is
        // set, both overlays are switched off and both vEnable flags are set.
        switch (this.rightAttack) {
            case 0:
                this.rightX = (short) (this.screenWidth - 50);
                // getInstance() returns this same object.
                getInstance().attackIdle = false;
                this.offsetY = 0;
                // Kind 0 comes down 60 px per frame from the top; on the left side it is 50 px per
                // frame.
                g.drawImage(this.arrowImages[this.rightFrame[0]], this.rightX, this.offsetY + this.rightFrame[0] * 60, 4 | 16);
                this.rightTick++;
                if (this.rightTick % this.animSpeed == 0) {
                    if (this.rightFrame[0] == 3 && MenuScreen.soundOn) {
                        // WavTable.getInstance() is called on the cue frame whenever sound is on.
                        WavTable.getInstance();
                    }
                    this.rightFrame[0]++;
                    if (this.rightFrame[0] > this.arrowImages.length - 1) {
                        getInstance().attackIdle = true;
                        BattleHero.getInstance().rollDamage(this.rightAttack);
                        BattleHero.getInstance().beginAnim((byte) 0);
                        this.rightFrame[0] = 0;
                        this.rightAttack = 6;
                        this.flashOn[1] = false;
                        this.boardChanged = true;
                        this.vEnable[1] = true;

                        this.flashOn[0] = false;
                        this.flashOn[1] = false;
                        this.vEnable[0] = true;
                        this.vEnable[1] = true;
                    }
                }
                break;
            case 1:
                // Kind 1 frames are centered on the size of frame 0, so frames of other sizes
                // spread evenly around it.
                this.rightX = (short) (this.screenWidth - this.flashFrames[this.rightFrame[1]].getWidth() - 5);
                getInstance().attackIdle = false;
                g.drawImage(this.flashFrames[this.rightFrame[1]], this.rightX + (this.flashFrames[this.rightFrame[1]].getWidth() - this.flashFrames[0].getWidth()) / 2, this.screenHeight - 55 - (this.flashFrames[this.rightFrame[1]].getHeight() - this.flashFrames[0].getHeight()) / 2, 4 | 16);
                if (this.rightFrame[1] == 0 && MenuScreen.soundOn) {
                    WavTable.getInstance();
                }
                this.rightTick++;
                if (this.rightTick % this.animSpeed == 0) {
                    this.rightFrame[1]++;
                    if (this.rightFrame[1] > this.flashFrames.length - 1) {
                        this.rightFrame[1] = 0;

                        BattleHero.getInstance().beginAnim((byte) 1);
                        BattleHero.getInstance().rollDamage(this.rightAttack);
                        getInstance().attackIdle = true;

                        this.rightFrame[1] = 0;
                        this.rightAttack = 6;
                        this.boardChanged = true;
                        this.flashOn[1] = false;
                        this.vEnable[1] = true;

                        this.flashOn[0] = false;
                        this.flashOn[1] = false;
                        this.vEnable[0] = true;
                        this.vEnable[1] = true;
                    }
                }
                break;
            case 2:
                getInstance().attackIdle = false;
                this.rightX = (short) (this.screenWidth - this.bounceFrames[this.rightFrame[2]].getWidth() - 7);
                g.drawImage(this.bounceFrames[this.rightFrame[2]], this.rightX, this.screenHeight - this.bounceFrames[this.rightFrame[2]].getHeight(), 4 | 16);
                this.rightTick++;
                if (this.rightTick % this.animSpeed == 0) {
                    if (this.rightFrame[2] == 0 && MenuScreen.soundOn) {
                        WavTable.getInstance();
                    }
                    this.rightFrame[2]++;
                    if (this.rightFrame[2] > this.bounceFrames.length - 1) {
                        BattleHero.getInstance().beginAnim((byte) 2);
                        BattleHero.getInstance().rollDamage(this.rightAttack);
                        this.rightFrame[2] = 0;
                        this.rightAttack = 6;
                        this.flashOn[1] = false;
                        this.boardChanged = true;
                        this.vEnable[1] = true;
                        getInstance().attackIdle = true;

                        this.flashOn[0] = false;
                        this.flashOn[1] = false;
                        this.vEnable[0] = true;
                        this.vEnable[1] = true;
                    }
                }
                break;
            case 3:
                getInstance().attackIdle = false;
                this.rightX = (short) (this.screenWidth - this.strikeFrames[this.rightFrame[3]].getWidth());
                // The first two frames also draw frame 0 above the top edge, at y -70.
                if (this.rightFrame[3] < 2) {
                    g.drawImage(this.strikeFrames[0], this.rightX + 10, -70, 4 | 16);
                }
                g.drawImage(this.strikeFrames[this.rightFrame[3]], this.rightX, this.screenHeight - this.strikeFrames[this.rightFrame[3]].getHeight(), 4 | 16);
                this.rightTick++;
                if (this.rightTick % (this.animSpeed + 1) == 0) {
                    if (this.rightFrame[3] == 0 && MenuScreen.soundOn) {
                        WavTable.getInstance();
                    }
                    this.rightFrame[3]++;
                    if (this.rightFrame[3] > this.strikeFrames.length - 1) {

                        BattleHero.getInstance().rollDamage(this.rightAttack);

                        BattleHero.getInstance().beginAnim((byte) 3);

                        this.rightFrame[3] = 0;
                        this.rightAttack = 6;
                        this.boardChanged = true;
                        this.flashOn[1] = false;
                        this.vEnable[1] = true;
                        getInstance().attackIdle = true;

                        this.flashOn[0] = false;
                        this.flashOn[1] = false;
                        this.vEnable[0] = true;
                        this.vEnable[1] = true;
                    }
                }
                break;
            case 4:
                getInstance().attackIdle = false;
                this.rightX = (short) (this.screenWidth - BattleHero.getInstance().getBodyWidth() - 6);
                g.drawImage(this.lifeImages[this.rightFrame[4]], this.rightX + this.rightSlide, this.screenHeight - Hero.getInstance().getBodyHeight(), 4 | 16);
                // Kind 4 slides 2 px per frame and ends at the first frame advance after the slide
                // has reached 35, about 18 frames in at the earliest.
                this.rightSlide += 2;
                if (this.rightSlide == 2
                        && MenuScreen.soundOn) {
                    WavTable.getInstance();
                }
                this.rightTick++;
                if (this.rightTick % this.animSpeed == 0) {
                    this.rightFrame[4]++;
                    if (this.rightFrame[4] > this.lifeImages.length - 1) {
                        this.rightFrame[4] = 0;
                    }
                    if (this.rightSlide >= 35) {

                        BattleHero.getInstance().beginAnim((byte) 4);
                        BattleHero.getInstance().rollDamage(this.rightAttack);
                        this.rightFrame[4] = 0;
                        this.rightAttack = 6;
                        this.boardChanged = true;
                        this.flashOn[1] = false;
                        this.vEnable[1] = true;
                        this.rightSlide = 0;
                        getInstance().attackIdle = true;

                        this.flashOn[0] = false;
                        this.flashOn[1] = false;
                        this.vEnable[0] = true;
                        this.vEnable[1] = true;
                    }
                }
                break;
            case 5:
                this.rightX = 5;
                getInstance().attackIdle = false;
                this.rightX = (short) (this.screenWidth - this.dotImages[this.rightFrame[5]].getWidth() - 7);
                g.drawImage(this.dotImages[this.rightFrame[5]], this.rightX, this.rightDropY, 4 | 16);
                this.rightTick++;
                // Kind 5 drops 25 px per frame until it reaches the opponent's body top, then
                // advances one frame per call there.
                this.rightDropY += 25;
                if (this.rightDropY >= this.screenHeight - BattleHero.getInstance().getBodyHeight()) {
                    this.rightDropY = (short) (this.screenHeight - BattleHero.getInstance().getBodyHeight());
                    BattleHero.getInstance().beginAnim((byte) 5);
                    this.rightFrame[5]++;
                    if (this.rightFrame[5] == 2
                            && MenuScreen.soundOn) {
                        WavTable.getInstance();
                    }
                    if (this.rightFrame[5] > this.dotImages.length - 1) {

                        BattleHero.getInstance().rollDamage(this.rightAttack);
                        this.rightFrame[5] = 0;
                        this.rightAttack = 6;
                        this.boardChanged = true;
                        this.flashOn[1] = false;
                        this.vEnable[1] = true;
                        this.rightDropY = 0;
                        getInstance().attackIdle = true;

                        this.flashOn[0] = false;
                        this.flashOn[1] = false;
                        this.vEnable[0] = true;
                        this.vEnable[1] = true;
                    }
                }
                break;
        }

        // The left side mirrors the right, but each kind ends by having Hero take damage and show
        // the word for that kind, before switching both overlays off and setting both vEnable
        // flags.
        switch (this.leftAttack) {
            case 0:
                this.leftX = 0;
                this.leftY = 0;
                getInstance().attackIdle = false;
                g.drawImage(this.arrowImages[this.leftFrame[0]], this.leftX, this.leftY + this.leftFrame[0] * 50, 4 | 16);
                this.leftTick++;
                if (this.leftTick % this.animSpeed == 0) {
                    if (this.leftFrame[0] == 3 && MenuScreen.soundOn) {
                        WavTable.getInstance();
                    }
                    this.leftFrame[0]++;
                    if (this.leftFrame[0] > this.arrowImages.length - 1) {
                        Hero.getInstance().startDamage(this.leftAttack);
                        Hero.getInstance().startWord((byte) 0);
                        this.leftFrame[0] = 0;
                        this.leftAttack = 6;
                        this.boardChanged = true;
                        getInstance().attackIdle = true;
                        this.flashOn[0] = false;
                        this.flashOn[1] = false;
                        this.vEnable[0] = true;
                        this.vEnable[1] = true;
                    }
                }
                break;
            case 1:
                // Any exception while drawing kind 1 is caught and logged, and the attack keeps
                // its state for the next frame.
                try {
                    this.leftX = 5;
                    getInstance().attackIdle = false;
                    g.drawImage(this.flashFrames[this.leftFrame[1]], this.leftX - (this.flashFrames[this.leftFrame[1]].getWidth() - this.flashFrames[0].getWidth()) / 2, this.screenHeight - 55 - (this.flashFrames[this.leftFrame[1]].getHeight() - this.flashFrames[0].getHeight()) / 2, 4 | 16);
                    this.leftTick++;
                    if (this.leftTick % this.animSpeed == 0) {
                        if (this.leftFrame[1] == 0 && MenuScreen.soundOn) {
                            WavTable.getInstance();
                        }
                        this.leftFrame[1]++;
                        if (this.leftFrame[1] > this.flashFrames.length - 1) {
                            this.leftFrame[1] = 0;


                            Hero.getInstance().startDamage(this.leftAttack);
                            Hero.getInstance().startWord((byte) 1);
                            this.leftTick = 0;
                            this.leftAttack = 6;
                            this.boardChanged = true;
                            this.flashOn[0] = false;
                            this.vEnable[0] = true;
                            getInstance().attackIdle = true;

                            this.flashOn[0] = false;
                            this.flashOn[1] = false;
                            this.vEnable[0] = true;
                            this.vEnable[1] = true;

                        }
                    }
                } catch (Exception ex) {
                    System.out.println(new StringBuffer().append("异常1").append(this.leftFrame).toString());
                }
                break;
            case 2:
                this.leftX = 5;
                getInstance().attackIdle = false;
                g.drawImage(this.bounceFrames[this.leftFrame[2]], this.leftX, this.screenHeight - this.bounceFrames[this.leftFrame[2]].getHeight(), 4 | 16);
                this.leftTick++;
                if (this.leftTick % this.animSpeed == 0) {
                    if (this.leftFrame[2] == 0 && MenuScreen.soundOn) {
                        WavTable.getInstance();
                    }
                    this.leftFrame[2]++;
                    if (this.leftFrame[2] > this.bounceFrames.length - 1) {
                        Hero.getInstance().startDamage(this.leftAttack);
                        Hero.getInstance().startWord((byte) 2);
                        this.leftFrame[2] = 0;
                        this.leftAttack = 6;
                        this.boardChanged = true;
                        this.flashOn[0] = false;
                        this.vEnable[0] = true;
                        getInstance().attackIdle = true;

                        this.flashOn[0] = false;
                        this.flashOn[1] = false;
                        this.vEnable[0] = true;
                        this.vEnable[1] = true;

                    }
                }
                break;
            case 3:
                getInstance().attackIdle = false;
                this.leftX = 0;
                if (this.leftFrame[3] < 2) {
                    g.drawImage(this.strikeFrames[0], this.leftX + 10, -70, 4 | 16);
                }
                g.drawImage(this.strikeFrames[this.leftFrame[3]], this.leftX, this.screenHeight - this.strikeFrames[this.leftFrame[3]].getHeight(), 4 | 16);
                this.leftTick++;
                if (this.leftTick % (this.animSpeed + 1) == 0) {
                    if (this.leftFrame[3] == 0 && MenuScreen.soundOn) {
                        WavTable.getInstance();
                    }
                    this.leftFrame[3]++;
                    if (this.leftFrame[3] > this.strikeFrames.length - 1) {
                        Hero.getInstance().startWord((byte) 3);
                        Hero.getInstance().startDamage(this.leftAttack);
                        this.leftFrame[3] = 0;
                        this.leftAttack = 6;
                        this.boardChanged = true;
                        this.flashOn[0] = false;
                        this.vEnable[0] = true;
                        getInstance().attackIdle = true;

                        this.flashOn[0] = false;
                        this.flashOn[1] = false;
                        this.vEnable[0] = true;
                        this.vEnable[1] = true;
                    }
                }
                break;
            case 4:
                this.leftX = (short) (Hero.getInstance().getBodyWidth() - 5);
                getInstance().attackIdle = false;
                g.drawImage(this.lifeImages[this.leftFrame[4]], this.leftX - this.leftSlide, this.screenHeight - Hero.getInstance().getBodyHeight(), 4 | 16);

                if (this.leftSlide == 2
                        && MenuScreen.soundOn) {
                    WavTable.getInstance();
                }
                this.leftSlide += 2;
                this.leftTick++;
                if (this.leftTick % this.animSpeed == 0) {
                    this.leftFrame[4]++;
                    if (this.leftFrame[4] > this.lifeImages.length - 1) {
                        this.leftFrame[4] = 0;
                    }
                    if (this.leftSlide >= 35) {
                        Hero.getInstance().startWord((byte) 4);
                        Hero.getInstance().startDamage(this.leftAttack);
                        this.leftFrame[4] = 0;
                        this.leftAttack = 6;
                        this.boardChanged = true;
                        this.flashOn[0] = false;
                        this.vEnable[0] = true;
                        this.leftSlide = 0;
                        getInstance().attackIdle = true;

                        this.flashOn[0] = false;
                        this.flashOn[1] = false;
                        this.vEnable[0] = true;
                        this.vEnable[1] = true;

                    }
                }
                break;
            case 5:
                this.leftX = 5;
                getInstance().attackIdle = false;
                this.leftTick++;
                // On the left, kind 5 falls 18 px per frame, alternating frames 0 and 1 on the
                // way. Once landed at screenHeight minus half the body height minus 65, its frame
                // rises on every call, with one extra step each animSpeed + 8 ticks.
                this.leftDropY += 18;
                g.drawImage(this.dotImages[this.leftFrame[5]], this.leftX, this.leftDropY, 4 | 16);
                this.leftFrame[5]++;
                if (this.leftFrame[5] > 1 && this.leftDropY < this.screenHeight - (Hero.getInstance().getBodyHeight() >> 1) - 65) {
                    this.leftFrame[5] = 0;
                }
                if (this.leftDropY >= this.screenHeight - (Hero.getInstance().getBodyHeight() >> 1) - 65) {
                    this.leftDropY = (short) (this.screenHeight - (Hero.getInstance().getBodyHeight() >> 1) - 65);
                    if (this.leftTick % (this.animSpeed + 8) == 0) {
                        this.leftFrame[5]++;
                    }
                    if (this.leftFrame[5] == 2
                            && MenuScreen.soundOn) {
                        WavTable.getInstance();
                    }
                    if (this.leftFrame[5] > this.dotImages.length - 1) {
                        Hero.getInstance().startDamage(this.leftAttack);
                        Hero.getInstance().startWord((byte) 5);
                        this.leftFrame[5] = 0;
                        this.leftAttack = 6;
                        this.boardChanged = true;
                        this.flashOn[0] = false;
                        this.vEnable[0] = true;
                        this.leftDropY = 0;
                        getInstance().attackIdle = true;

                        this.flashOn[0] = false;
                        this.flashOn[1] = false;
                        this.vEnable[0] = true;
                        this.vEnable[1] = true;

                    }
                }
                break;
            case 6:
                // The idle left side keeps every frame at 0.
                for (int i = 0; i < this.leftFrame.length; i++) {
                    this.leftFrame[i] = 0;
                }
                break;
        }
        // Only rightTick is wrapped here.
        if (this.rightTick >= 127) {
            this.rightTick = 0;
        }
    }

    // Draws the carried item and the carrier flying across the top of the screen.
    private void drawCarrier(Graphics g) {
        // A carried item is drawn below the carrier, and drawing it zeroes passCount, so only
        // passes made without an item count toward updateCarriedItem's cleanup.
        if (this.carriedItem != 0) {
            this.passCount = 0;
            g.drawImage(this.tileImages[this.carriedItem], this.carriedItemX, this.carriedItemOffset + this.carriedItemY, 4 | 16);
        }
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        // Only the top 21 px of the carrier frame are drawn, using the transform and anchor that
        // advance chose for the direction.
        g.drawRegion(this.carrierImages[this.carrierFrame], 0, 0, this.carrierImages[this.carrierFrame].getWidth(), 21, this.carrierTransform, this.carrierX, this.carrierY, this.carrierAnchor | 16);
    }

    /**
     * Updates the carried item first, then moves the carrier according to its state.
     */
    public final void advance() {
        updateCarriedItem();
        switch (this.carrierState) {
            // Flies left carrierSpeed (2) px per call, bobbing y between 1 and 2 and cycling
            // frames 0 to 3; below x 35 it turns around and counts a pass. State 1 does the same
            // to the right and turns at 196.
            case 0:
                this.carrierTransform = 0;
                this.carrierAnchor = 4;
                this.carrierY++;
                if (this.carrierY > 2) {
                    this.carrierY = 1;
                }
                this.carrierFrame++;
                if (this.carrierFrame > 3) {
                    this.carrierFrame = 0;
                }

                this.carrierX -= this.carrierSpeed;
                this.carriedItemX -= this.carrierSpeed;
                if (this.carrierX < 35) {
                    this.passCount++;
                    this.carrierState = 1;
                }
                break;
            case 1:
                this.carrierTransform = 2;
                this.carrierAnchor = 8;

                this.carrierY++;
                if (this.carrierY > 2) {
                    this.carrierY = 1;
                }
                this.carrierFrame++;
                if (this.carrierFrame > 3) {
                    this.carrierFrame = 0;
                }

                this.carrierX += this.carrierSpeed;
                this.carriedItemX += this.carrierSpeed;

                if (this.carrierX > 196) {
                    this.passCount++;
                    this.carrierState = 0;
                }
                break;
            // Releasing: once the tick reaches a multiple of 6, the item starts falling from the
            // carried position, the carrier shows frame 5 and flies left again.
            case 2:
                this.carriedItemOffset = 1;
                this.stateTick++;
                if (this.stateTick % 6 == 0) {
                    this.carrierFrame = 5;
                    this.releasedItem = this.carriedItem;
                    this.releasedItemX = this.carriedItemX;
                    this.releasedItemY = this.carriedItemY;
                    this.itemFalling = true;
                    this.carriedItem = 0;
                    this.carriedItemOffset = 6;
                    this.releaseX = 0;
                    this.carrierState = 0;
                }
                if (this.stateTick >= 127) {
                    this.stateTick = 0;
                }
                break;
        }
    }

    // Clears the board after too many carrier passes, spawns a new carried item and counts releases.
    private void updateCarriedItem() {
        // After more than two passes without an item, the item on the board is cancelled, its
        // marked area emptied, and every code from 62 to 84 except 65 and 66 wiped from the board.
        if (this.passCount > 2) {
            itemOnBoard = false;
            this.fizzling = false;
            this.itemInPlay = false;
            this.carryStep = 0;
            this.flashOn[0] = false;
            for (int i = 0; i < this.rowCount; i++) {
                for (int j = 0; j < this.colCount; j++) {
                    if (this.targetCells[i][j] != this.emptyCell) {
                        this.board[i][j] = this.targetCells[i][j] = this.emptyCell;
                    }
                }
            }
            for (int i = 0; i < this.rowCount; i++) {
                for (int j = 0; j < this.colCount; j++) {
                    if (this.board[i][j] != 65 && this.board[i][j] != 66 && this.board[i][j] >= 62 && this.board[i][j] <= 84) {
                        this.board[i][j] = this.emptyCell;
                    }
                }
            }
        }
        if (!itemOnBoard) {
            // Counts only while no item is on the board, and wraps to 1.
            this.spawnTick++;
        }
        if (this.spawnTick >= 127) {
            this.spawnTick = 1;
        }
        // Only the top row is checked. A spawn needs an empty top cell, the spawn tick on a
        // multiple of spawnInterval, and no item landed, fizzling or in play; itemInPlay becomes
        // true on spawn, so the other top cells in the same scan do not spawn again.
        for (int i = 0; i < 1; i++) {
            for (int j = 0; j < this.colCount; j++) {
                if (!itemOnBoard && this.spawnTick % this.spawnInterval == 0 && !this.fizzling && !this.itemInPlay && this.board[i][j] == this.emptyCell) {
                    for (int row = 0; row < this.rowCount; row++) {
                        for (int col = 0; col < this.colCount; col++) {
                            // Leftover effect frame codes 73 to 84 are cleared first.
                            if (this.board[row][col] >= 73 && this.board[row][col] <= 84) {
                                this.targetCells[row][col] = this.board[row][col] = this.emptyCell;
                            }
                        }
                    }
                    // The column is 1 to 9, since rowCount - 4 = 9, which gives a release x from
                    // 36 to 164 in 16 px steps.
                    byte column = (byte) ((this.random.nextInt() >>> 1) % (this.rowCount - 4) + 1);
                    do {
                        // Drawn again until it is neither 65 nor 66, which leaves 63, 64 or 67 to
                        // 72.
                        this.carriedItem = (byte) ((this.random.nextInt() >>> 1) % 10 + 63);
                    } while (this.carriedItem == 65 || this.carriedItem == 66 || this.carriedItem == 73);
                    this.stateTick++;
                    this.spawnTick = 0;
                    this.releaseX = (short) (36 + (column - 1) * this.cellWidth);
                    this.carryStep = 0;
                    this.itemLanded = false;
                    this.itemInPlay = true;
                    this.releaseCount = 0;
                    this.spawnTick = 0;
                    this.passCount = 0;
                }
            }
        }
        // With carrierSpeed 2 and both x values even, the item passes every even x, so the exact
        // match is reached on each crossing; each crossing also clears targetCells.
        if (this.carriedItemX == this.releaseX) {
            for (int i = 0; i < this.rowCount; i++) {
                for (int j = 0; j < this.colCount; j++) {
                    if (this.targetCells[i][j] != this.emptyCell) {
                        this.targetCells[i][j] = this.emptyCell;
                    }
                }
            }
            this.releaseCount++;
            if (this.releaseCount > this.maxReleases) {
                this.carrierState = 2;
                this.carrierFrame = 4;
                this.carryStep = 0;
                this.carrierActive = false;
            }
        }
        if (this.spawnTick >= 127) {
            this.spawnTick = 0;
        }
    }

    /**
     * Play keys: fire shoots the top loaded piece, right cycles the item slot, left uses the
     * selected item, and down and up move the launcher one cell.
     */
    public final void handleGameKey(int k) {
        switch (k) {
            case -5:
            case Canvas.KEY_NUM5:
                if (!this.introStarted) {
                    this.introStarted = true;
                }
                // Fires only with ammo, a stack that fits, no shot flying or falling, no item
                // dropping, and an empty board cell in column colCount - 2 at the stack top, row
                // launcherRow - ammo + 1. With launcherRow 12 and three pieces, that is row 10,
                // column 10.
                if (this.ammo > 0 && 12 - this.launcherRow + this.ammo <= 13 && !this.shotFlying && !this.shotFalling && this.board[this.launcherRow - this.ammo + 1][this.colCount - 2] == this.emptyCell && !this.dropping) {
                    this.ammo--;
                    // Fires from the highest filled slot, starting 44 px from the right edge at
                    // that slot's height.
                    for (byte i = (byte) (this.launcherCells.length - 1); i >= 0; i--) {
                        if (this.launcherCells[i] != this.emptyCell) {
                            if (MenuScreen.soundOn) {
                                SoundManager.getInstance().restart((byte) 7);
                            }
                            this.shotY = (short) (this.launcherY - this.cellHeight - i * this.cellHeight);
                            this.shotX = (short) (this.screenWidth - 44);
                            this.shotFlying = true;
                            this.shotPiece = this.launcherCells[i];
                            this.launcherCells[i] = this.emptyCell;
                            this.dropTick = 0;
                            this.firstMove = true;
                            return;
                        }
                    }
                }
                break;
            case -4:
            case Canvas.KEY_NUM6:
                // Cycles over 0 to itemCount - 1; with no items, it stays at 0.
                if (this.selectedItem < this.itemCount) {
                    this.selectedItem++;
                    this.itemCursor++;
                }
                if (this.selectedItem >= this.itemCount) {
                    this.selectedItem = 0;
                    this.itemCursor = 1;
                }
                break;
            case -3:
            case Canvas.KEY_NUM4:
                // Using an item needs the game active and a visible slot with a count left; a new
                // item is queued only when none is pending.
                if (getInstance().active
                        && getInstance().itemVisible[this.selectedItem]
                        && getInstance().itemValue[this.selectedItem] > 0) {
                    if (this.pendingItem == 0) {
                        getInstance().itemValue[this.selectedItem]--;
                        System.out.println(new StringBuffer().append(getInstance().itemImageIndex[this.selectedItem]).toString());
                        this.pendingItem = (byte) (getInstance().itemImageIndex[this.selectedItem] + 1);
                    }
                    if (getInstance().itemValue[this.selectedItem] == 0) {

                        getInstance().itemVisible[this.selectedItem] = false;
                        getInstance().itemImageIndex[this.selectedItem] = 12;
                        this.itemCount = 0;

                        for (int i = 0; i < getInstance().itemVisible.length; i++) {
                            if (getInstance().itemVisible[i]) {
                                this.itemCount++;
                            }
                        }
                        if (this.itemCount > 0) {
                            this.selectedItem = (byte) (this.itemCount - 1);
                        }
                        // Shift the remaining items down over the emptied slots.
                        for (byte i = 0; i < getInstance().itemVisible.length; i++) {
                            for (byte slot = (byte) (getInstance().itemVisible.length - 1); slot > 0; slot--) {
                                if (!getInstance().itemVisible[slot - 1]) {
                                    getInstance().itemVisible[slot - 1] = getInstance().itemVisible[slot];
                                    getInstance().itemValue[slot - 1] = getInstance().itemValue[slot];
                                    getInstance().itemImageIndex[slot - 1] = getInstance().itemImageIndex[slot];
                                    getInstance().itemVisible[slot] = false;
                                    getInstance().itemValue[slot] = 0;
                                    getInstance().itemImageIndex[slot] = 12;
                                }
                            }
                        }
                        return;
                    }
                }
                break;
            case -2:
            case Canvas.KEY_NUM8:
                // Moving down stops once launcherY reaches 42 + 13 * 16 = 250.
                if (this.launcherY < this.boardMarginY + this.rowCount * this.cellHeight) {
                    this.launcherY += this.cellHeight;
                    this.animFrame = 2;
                    return;
                }
                break;
            case -1:
            case Canvas.KEY_NUM2:
                // Up from the last row needs at least one loaded piece; elsewhere it is allowed
                // above y 60 while ammo is at most launcherRow.
                if (this.launcherRow == this.rowCount - 1 && this.ammo > 0 && this.rowCount - 1 - this.launcherRow + this.ammo <= this.rowCount - 1) {
                    this.launcherY -= this.cellHeight;
                    this.animFrame = 2;
                    this.cursorTick = 0;
                    return;
                }
                if (this.launcherY > 60
                        && 6 - this.launcherRow + this.ammo <= 6) {
                    this.launcherY -= this.cellHeight;
                    this.animFrame = 2;
                    this.cursorTick = 0;
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Moves the pause cursor with wrap-around. arrowY steps two item heights per row, and the
     * bottom value 159 equals 55 plus four steps when the item images are 13 px tall.
     */
    public final void handleMenuKey(int k) {
        switch (k) {
            case -2:
            case Canvas.KEY_NUM8:
                if (this.cursorIndex == this.menuItemImages.length - 1) {
                    this.cursorIndex = 0;
                    this.arrowY = 55;
                } else {
                    this.cursorIndex++;
                    this.arrowY += this.menuItemImages[0].getHeight() << 1;
                }
                break;
            case -1:
            case Canvas.KEY_NUM2:
                if (this.cursorIndex == 0) {
                    this.cursorIndex = (byte) (this.menuItemImages.length - 1);
                    this.arrowY = 159;
                } else {
                    this.cursorIndex--;
                    this.arrowY -= this.menuItemImages[0].getHeight() << 1;
                }
                break;
            default:
                break;
        }
    }

    // Resolves the effect of the given piece placed at (row, col).
    private void applyMove(byte row, byte col, byte piece) {
        // step is the one-cell offset used by every line walk below.
        byte step = 1;

        switch (piece) {
            case 63: {
                curRow = row;
                curCol = col;

                // Code 63 records the item cell and starts the countdown; at its last step, if
                // nothing has been cleared, the item vanishes and a heal for the opponent is
                // queued.
                countdownActive = true;
                if (nothingToClear) {
                    if (countdownStep == countdownDigits.length - 1) {
                        vanishTiles[0] = 0x48;
                        vanishTiles[1] = 0x3F;
                        vanishTiles[2] = 0x48;
                        piece = 63;
                        lastEffect = piece;
                        flashReady = false;
                        vanishing = true;
                        opponentHealPending = true;
                    }
                }
                break;
            }

            case 64: { // eight neighbouring cells
                curRow = row;
                curCol = col;
                baseRow = row;
                baseCol = col;

                // Code 64 marks the item cell, and at the last countdown step, if the item has
                // landed and not fizzled, copies each occupied cell of the eight around it into
                // targetCells.
                countdownActive = true;
                targetCells[curRow][curCol] = piece;
                if (countdownStep == countdownDigits.length - 1) {
                    if (itemLanded && !fizzling) {
                        // Left
                        if (baseCol > 0 && board[baseRow][baseCol - 1] != emptyCell) {
                            targetCells[baseRow][baseCol - 1] = board[baseRow][baseCol - 1];
                            nothingToClear = false;
                        }
                        // Right
                        if (baseCol < colCount - 1 && board[baseRow][baseCol + 1] != emptyCell) {
                            targetCells[baseRow][baseCol + 1] = board[baseRow][baseCol + 1];
                            nothingToClear = false;
                        }
                        // Up
                        if (baseRow > 0 && board[baseRow - 1][baseCol] != emptyCell) {
                            targetCells[baseRow - 1][baseCol] = board[baseRow - 1][baseCol];
                            nothingToClear = false;
                        }
                        // Down
                        if (baseRow < rowCount - 1 && board[baseRow + 1][baseCol] != emptyCell) {
                            targetCells[baseRow + 1][baseCol] = board[baseRow + 1][baseCol];
                            nothingToClear = false;
                        }
                        if (baseRow > 0 && baseCol > 0) {
                            if (board[baseRow - 1][baseCol - 1] != emptyCell) {
                                targetCells[baseRow - 1][baseCol - 1] = board[baseRow - 1][baseCol - 1];
                                nothingToClear = false;
                            }
                        }
                        if (baseRow < rowCount - 1 && baseCol < colCount - 1) {
                            if (board[baseRow + 1][baseCol + 1] != emptyCell) {
                                targetCells[baseRow + 1][baseCol + 1] = board[baseRow + 1][baseCol + 1];
                                nothingToClear = false;
                            }
                        }
                        if (baseRow > 0 && baseCol < colCount - 1) {
                            if (board[baseRow - 1][baseCol + 1] != emptyCell) {
                                targetCells[baseRow - 1][baseCol + 1] = board[baseRow - 1][baseCol + 1];
                                nothingToClear = false;
                            }
                        }
                        if (baseRow < rowCount - 1 && baseCol > 0) {
                            if (board[baseRow + 1][baseCol - 1] != emptyCell) {
                                targetCells[baseRow + 1][baseCol - 1] = board[baseRow + 1][baseCol - 1];
                                nothingToClear = false;
                            }
                            itemLanded = false;
                        }
                        // When something was marked, the area clear starts; while the cleared gate
                        // is set, it also lights overlay 0 and restarts the clear counters.
                        if (!nothingToClear) {
                            if (cleared) {
                                flashOn[0] = true;
                                clearStep = 0;
                                counter = 0;
                                cleared = false;
                            }
                            vanishing = false;
                            nothingToClear = false;

                            piece = 64;
                            lastEffect = piece;

                            clearing = true;
                        }
                    }
                }
                // With nothing around it, the item fizzles and only its own cell vanishes.
                if (nothingToClear && countdownStep == countdownDigits.length - 1) {
                    vanishTiles[0] = 0x4D;
                    vanishTiles[1] = 0x40;
                    vanishTiles[2] = 0x4E;
                    piece = 64;
                    lastEffect = piece;
                    fizzling = true;
                    vanishing = true;
                }
                break;
            }

            case 67: { // whole row
                // Code 67: every occupied cell in the item's row other than the item itself starts
                // the clear, which drawBoardCells plays along that row.
                for (byte k = row; k < row + step; k++) {
                    for (byte h = 0; h < colCount; h++) {
                        if (board[k][h] == piece) {
                            curRow = k;
                            curCol = h;

                            countdownActive = true;
                        }
                        if (board[k][h] != piece && board[k][h] != emptyCell) {
                            if (countdownStep == countdownDigits.length - 1) {
                                if (itemLanded && !fizzling) {
                                    if (cleared) {
                                        flashOn[0] = true;
                                        clearStep = 0;
                                        counter = 0;
                                        cleared = false;
                                    }
                                    vanishing = false;
                                    nothingToClear = false;
                                    lastEffect = piece;
                                    clearing = true;
                                }
                                itemLanded = false;
                            }
                        }
                    }
                    if (nothingToClear && countdownStep == countdownDigits.length - 1) {
                        vanishTiles[0] = 0x49;
                        vanishTiles[1] = 0x43;
                        vanishTiles[2] = 0x49;
                        piece = 67;
                        lastEffect = piece;
                        fizzling = true;
                        vanishing = true;
                    }
                }

                break;
            }

            case 68: { // whole column
                System.out.println(fizzling);
                // Code 68 does the same for the item's column, with the fizzle check running once,
                // on the last row.
                for (byte j = 0; j < rowCount; j++) {
                    for (byte k = col; k < col + step; k++) {
                        if (board[j][k] == piece) {
                            curRow = j;
                            curCol = k;

                            countdownActive = true;
                        }

                        if (board[j][k] != piece && board[j][k] != emptyCell) {
                            if (countdownStep == countdownDigits.length - 1) {
                                if (itemLanded && !fizzling) {
                                    if (cleared) {
                                        flashOn[0] = true;
                                        clearStep = 0;
                                        counter = 0;
                                        cleared = false;
                                    }
                                    vanishing = false;
                                    nothingToClear = false;
                                    lastEffect = piece;
                                    clearing = true;
                                    itemLanded = false;
                                }
                            }
                        }
                    }
                    if (j == rowCount - step) {
                        if (nothingToClear && countdownStep == countdownDigits.length - 1) {
                            vanishTiles[0] = 0x4A;
                            vanishTiles[1] = 0x44;
                            vanishTiles[2] = 0x4A;
                            vanishing = true;
                            fizzling = true;
                            piece = 68;
                            lastEffect = piece;
                        }
                    }
                }

                break;
            }

            case 69: { // destroy diag up-right / down-left
                // Code 69 finds the item in its column, then walks up-right from it with the cur
                // cursor and down-left with the base cursor, marking every occupied cell that is
                // not the item.
                for (byte k = 0; k < rowCount; k++) {
                    for (byte h = col; h < col + step; h++) {
                        if (board[k][h] == piece) {
                            curRow = k;
                            curCol = h;
                            baseRow = k;
                            baseCol = h;
                            altRow = k;
                            altCol = h;
                            countdownActive = true;
                            targetCells[altRow][altCol] = piece;
                        }
                    }
                }
                if (countdownStep == countdownDigits.length - 1) {
                    if (itemLanded && !fizzling) {
                        // Each walk stops at the board edge; for an item at row 5, column 3, the
                        // up-right walk checks (4, 4) through (0, 8).
                        while (curCol < colCount - 1 && curRow > 0) {
                            if (countdownStep == countdownDigits.length - 1) {
                                if ((board[curRow - step][curCol + step] != emptyCell && board[curRow - step][curCol + step] != piece)) {
                                    targetCells[curRow - step][curCol + step] = board[curRow - step][curCol + step];
                                    nothingToClear = false;
                                    if (cleared) {
                                        flashOn[0] = true;
                                        clearStep = 0;
                                        counter = 0;
                                        cleared = false;
                                    }
                                    nothingToClear = false;

                                    clearSequence[0] = 0x4B;
                                    clearSequence[1] = 0x45;
                                    piece = 69;
                                    lastEffect = piece;
                                    clearing = true;
                                    flashReady = false;
                                }
                            }
                            curRow--;
                            curCol++;
                        }
                        while (baseRow < rowCount - 1 && baseCol > 0) {
                            if (countdownStep == countdownDigits.length - 1) {
                                if ((board[baseRow + step][baseCol - step] != emptyCell && board[baseRow + step][baseCol - step] != piece)) {
                                    targetCells[baseRow + step][baseCol - step] = board[baseRow + step][baseCol - step];
                                    nothingToClear = false;
                                    if (cleared) {
                                        flashOn[0] = true;
                                        clearStep = 0;
                                        counter = 0;
                                        cleared = false;
                                    }
                                    nothingToClear = false;

                                    clearSequence[0] = 0x4B;
                                    clearSequence[1] = 0x45;
                                    piece = 69;
                                    lastEffect = piece;
                                    clearing = true;
                                    flashReady = false;
                                }
                            }

                            baseRow++;
                            baseCol--;
                        }
                        itemLanded = false;
                    }
                }
                if (nothingToClear && countdownStep == countdownDigits.length - 1) {
                    vanishTiles[0] = 0x4B;
                    vanishTiles[1] = 0x45;
                    vanishTiles[2] = 0x4B;
                    piece = 69;
                    lastEffect = piece;
                    fizzling = true;
                    vanishing = true;
                }
                break;
            }

            case 70: { // destroy diag down-right / up-left
                // Code 70 uses the item's own cell and walks up-left with cur and down-right with
                // base.
                if (board[row][col] == piece) {
                    curRow = row;
                    curCol = col;
                    baseRow = row;
                    baseCol = col;
                    altRow = row;
                    altCol = col;
                    countdownActive = true;
                    targetCells[altRow][altCol] = piece;
                }
                if (countdownStep == countdownDigits.length - 1) {
                    if (itemLanded && !fizzling) {
                        while (curCol > 0 && curRow > 0) {
                            if (countdownStep == countdownDigits.length - 1) {
                                if ((board[curRow - step][curCol - step] != emptyCell && board[curRow - step][curCol - step] != piece)) {
                                    targetCells[curRow - step][curCol - step] = board[curRow - step][curCol - step];
                                    nothingToClear = false;
                                    if (cleared) {
                                        flashOn[0] = true;
                                        clearStep = 0;
                                        counter = 0;
                                        cleared = false;
                                    }
                                    nothingToClear = false;
                                    clearSequence[0] = 0x4C;
                                    clearSequence[1] = 0x46;
                                    piece = 70;
                                    lastEffect = piece;
                                    clearing = true;
                                    flashReady = false;
                                }
                            }

                            curRow--;
                            curCol--;
                        }
                        while (baseRow < rowCount - 1 && baseCol < colCount - 1) {
                            if (countdownStep == countdownDigits.length - 1) {
                                if ((board[baseRow + step][baseCol + step] != emptyCell && board[baseRow + step][baseCol + step] != piece)) {
                                    targetCells[baseRow + step][baseCol + step] = board[baseRow + step][baseCol + step];
                                    nothingToClear = false;
                                    if (cleared) {
                                        flashOn[0] = true;
                                        clearStep = 0;
                                        counter = 0;
                                        cleared = false;
                                    }
                                    nothingToClear = false;

                                    clearSequence[0] = 0x4C;
                                    clearSequence[1] = 0x46;
                                    piece = 70;
                                    lastEffect = piece;
                                    clearing = true;
                                    flashReady = false;
                                }
                            }
                            baseRow++;
                            baseCol++;
                        }

                        itemLanded = false;
                    }
                }
                if (nothingToClear && countdownStep == countdownDigits.length - 1) {
                    vanishTiles[0] = 0x4C;
                    vanishTiles[1] = 0x46;
                    vanishTiles[2] = 0x4C;
                    piece = 70;
                    lastEffect = piece;
                    fizzling = true;
                    vanishing = true;
                }
                break;
            }
            case 71: { // destroy cross
                if (board[row][col] == piece) {
                    curRow = row;
                    curCol = col;
                    baseRow = row;
                    baseCol = col;
                    altRow = row;
                    altCol = col;
                    countdownActive = true;
                    targetCells[altRow][altCol] = piece;
                }
                if (countdownStep == countdownDigits.length - 1) {
                    if (itemLanded && !fizzling) {
                        // Code 71 marks the item's row, then its column.
                        for (byte k = curRow; k < curRow + step; k++) {
                            for (byte h = 0; h < colCount; h++) {
                                if (board[k][h] != emptyCell && countdownStep == countdownDigits.length - 1 && board[k][h] != piece) {
                                    targetCells[k][h] = board[k][h];
                                    if (cleared) {
                                        flashOn[0] = true;
                                        clearStep = 0;
                                        counter = 0;
                                        cleared = false;
                                    }
                                    nothingToClear = false;
                                    clearSequence[0] = 0x4D;
                                    clearSequence[1] = 0x47;
                                    piece = 71;
                                    lastEffect = piece;
                                    clearing = true;
                                    flashReady = false;
                                }
                            }
                        }

                        for (byte k = 0; k < rowCount; k++) {
                            for (byte h = baseCol; h < baseCol + step; h++) {
                                if (board[k][h] != emptyCell && board[k][h] != piece) {
                                    targetCells[k][h] = board[k][h];
                                    if (cleared) {
                                        flashOn[0] = true;
                                        clearStep = 0;
                                        counter = 0;
                                        cleared = false;
                                    }
                                    nothingToClear = false;
                                    clearSequence[0] = 0x4D;
                                    clearSequence[1] = 0x47;
                                    piece = 71;
                                    lastEffect = piece;
                                    clearing = true;
                                    flashReady = false;
                                }
                            }
                        }
                    }
                    itemLanded = false;
                }
                if (nothingToClear && countdownStep == countdownDigits.length - 1) {
                    clearSequence[0] = 0x4D;
                    clearSequence[1] = 0x47;
                    vanishTiles[2] = 0x4D;
                    piece = 71;
                    lastEffect = piece;
                    fizzling = true;
                    vanishing = true;
                }
                break;
            }
            case 72: { // destroy X
                // Code 72 walks all four diagonals from the item, using cur, base, upLeft and
                // downRight as separate walkers.
                if (board[row][col] == piece) {
                    curRow = row;
                    curCol = col;
                    baseRow = row;
                    baseCol = col;
                    upLeftRow = row;
                    upLeftCol = col;
                    downRightRow = row;
                    downRightCol = col;
                    altRow = row;
                    altCol = col;
                    countdownActive = true;
                    targetCells[altRow][altCol] = piece;
                }
                if (countdownStep == countdownDigits.length - 1) {
                    if (itemLanded && !fizzling) {
                        while (curCol < colCount - 1 && curRow > 0) {
                            if (countdownStep == countdownDigits.length - 1) {
                                if ((board[curRow - step][curCol + step] != emptyCell && board[curRow - step][curCol + step] != piece)) {
                                    targetCells[curRow - step][curCol + step] = board[curRow - step][curCol + step];
                                    nothingToClear = false;
                                    if (cleared) {
                                        flashOn[0] = true;
                                        clearStep = 0;
                                        counter = 0;
                                        cleared = false;
                                    }
                                    nothingToClear = false;
                                    clearSequence[0] = 0x4E;
                                    clearSequence[1] = 0x48;
                                    piece = 72;
                                    lastEffect = piece;
                                    clearing = true;
                                    flashReady = false;
                                }
                            }
                            curRow--;
                            curCol++;
                        }
                        while (baseRow < rowCount - 1 && baseCol > 0) {
                            if (countdownStep == countdownDigits.length - 1) {
                                if ((board[baseRow + step][baseCol - step] != emptyCell && board[baseRow + step][baseCol - step] != piece)) {
                                    targetCells[baseRow + step][baseCol - step] = board[baseRow + step][baseCol - step];
                                    nothingToClear = false;
                                    if (cleared) {
                                        flashOn[0] = true;
                                        clearStep = 0;
                                        counter = 0;
                                        cleared = false;
                                    }
                                    nothingToClear = false;
                                    clearSequence[0] = 0x4E;
                                    clearSequence[1] = 0x48;
                                    piece = 72;
                                    lastEffect = piece;
                                    clearing = true;
                                    flashReady = false;
                                }
                            }

                            baseRow++;
                            baseCol--;
                        }
                        while (upLeftRow > 0 && upLeftCol > 0) {
                            if (countdownStep == countdownDigits.length - 1) {
                                if ((board[upLeftRow - step][upLeftCol - step] != emptyCell
                                        && board[upLeftRow - step][upLeftCol - step] != piece)) {
                                    targetCells[upLeftRow - step][upLeftCol - step] = board[upLeftRow - step][upLeftCol - step];
                                    nothingToClear = false;
                                    if (cleared) {
                                        flashOn[0] = true;
                                        clearStep = 0;
                                        counter = 0;
                                        cleared = false;
                                    }
                                    nothingToClear = false;
                                    clearSequence[0] = 0x4E;
                                    clearSequence[1] = 0x48;
                                    piece = 72;
                                    lastEffect = piece;
                                    clearing = true;
                                    flashReady = false;
                                }
                            }
                            upLeftRow--;
                            upLeftCol--;
                        }
                        while (downRightRow < rowCount - 1 && downRightCol < colCount - 1) {
                            if (countdownStep == countdownDigits.length - 1) {
                                if ((board[downRightRow + step][downRightCol + step] != emptyCell
                                        && board[downRightRow + step][downRightCol + step] != piece)) {
                                    targetCells[downRightRow + step][downRightCol + step] = board[downRightRow + step][downRightCol + step];
                                    nothingToClear = false;
                                    if (cleared) {
                                        flashOn[0] = true;
                                        clearStep = 0;
                                        counter = 0;
                                        cleared = false;
                                    }
                                    nothingToClear = false;
                                    clearSequence[0] = 0x4E;
                                    clearSequence[1] = 0x48;
                                    piece = 72;
                                    lastEffect = piece;
                                    clearing = true;
                                    flashReady = false;
                                }
                            }

                            downRightRow++;
                            downRightCol++;
                        }

                        itemLanded = false;
                    }
                }
                if (nothingToClear && countdownStep == countdownDigits.length - 1) {
                    vanishTiles[0] = 0x4E;
                    vanishTiles[1] = 0x48;
                    vanishTiles[2] = 0x4E;
                    piece = 72;
                    lastEffect = piece;
                    fizzling = true;
                    vanishing = true;
                }
                break;
            }


            default: {
                break;
            }
        }
    }

    // Puts the whole state back to its starting values
    public final void resetState()
    {
        // Needs launcherCells and blockOffsets, so loadAssets(3) must have run first. piecePool is
        // dropped here so that the next loadAssets(0) rebuilds it for the current character.
        restarted = true;
        introIndex = 0;
        active = false;

        for (byte i = 0; i < launcherCells.length; i++)
            launcherCells[i] = emptyCell;

        itemLanded = false;
        fizzling = false;
        attackIdle = true;
        rightAttack = 6;
        leftAttack = 6;
        piecePool = null;
        carrierState = 0;
        piecesPending = 0;
        itemFalling = false;
        carrierTransform = 0;
        feedDropPiece = noPiece;
        feedDropY = 26;
        launcherRow = 0;
        comboCount = 0;
        feedDropRow = 0;
        carrierAnchor = 4;
        passCount = 0;
        itemOnBoard = false;
        gameOver = false;
        spawnTick = 0;

        for (byte i = 0; i < rightFrame.length; i++)
            rightFrame[i] = 0;

        lastEffect = 0;
        releaseX = 0;
        introIndex = 0;
        animTimer = 0;
        cursorIndex = 0;
        passCount = 0;
        phase = 0;
        attackClearType = 7;
        rightAttack = 6;
        leftAttack = 6;
        rightTick = 0;
        leftTick = 0;
        attackClearTick = 0;
        animTick = 1;
        feedDropPiece = noPiece;
        feedSlidePiece = noPiece;
        shotPiece = noPiece;
        shotFlying = false;
        shotFalling = false;
        completed = false;
        launcherRow = 0;
        ammo = 0;
        ammo = 0;
        shotPiece = noPiece;
        shotFlying = false;
        dropPiece = noPiece;
        shotFalling = false;

        // Restores the 29 px queue spacing.
        for (byte i = 0; i < blockOffsets.length; i++)
            blockOffsets[i] = (short) (i * 29);

        feedStep = 0;

        for (byte i = 0; i < flashOn.length; i++)
            flashOn[i] = false;

        launcherRow = 0;
        ammo = 0;
        shotFalling = false;
    }
}
