import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas2 {
	private static GameCanvas2 gameCanvas2;// Singleton instance.
	private Graphics backBuffer;
	private ScoreDisplay[] particles;
	private Random random;
	public boolean active;
	public boolean bonusActive;
	public boolean firstRun;
	private short screenWidth;
	private short screenHeight;
	public short cursorX;
	public short cursorY;
	public short cursorOffsetX;
	public short stage;
	public boolean finished;
	private byte blinkCounter;

	private boolean firstFrame = true;
	private boolean[] flags = new boolean[2];
	
	private boolean[] activeFlags;
	private byte[] counts = new byte[2];
	
	private boolean cleared;
	private boolean initialized;
	
	private Image buffer; // Off-screen image, copied to the screen at the end of each frame
	public Image[] cardImages;

	private Image[] decorations;
	public Image[] frameImages;

	private byte[][] board = new byte[13][12];
	private byte[][] cellsTwo = new byte[13][12];
	private byte[][] cellsThree = new byte[13][12];
	
	private byte[][] backCells = new byte[13][12];

	public Image[] heroImages;
	public Image[] buttonImages;
	public Image[] digitImages;
	public Image backgroundImage;
	
	public Image background;
	private Image[] bonusImages;
	private Image cursorImage;
	private Image[] bubbleFrames;
	private Image[] itemIcons;
	private Image bonusImage;
	private Image[] guideImages;
	private Image digitImage;
	private Image[] effectImages;
	private Image[] cardBackImages;
	private Image[] selectedCardImages;
	public Image[] iconImages;
	public Image iconImage;
	private Image arrowImage;
	private byte mascotFrame;
	public short baseSpeed;
	public byte introIndex;
	private byte animTimer;
	public byte direction;
	public byte introFrameDelay;
	public byte cursorIndex;
	
	private byte[] frameTicks;
	public boolean paused;
	private byte[] frameIndex;
	
	private boolean[] animating;
	private Image[] arrowImages;

	private Image[] flashFrames;
	private Image[] bounceFrames;
	private Image[] dropFrames;
	private Image[] lifeImages;
	private Image[] dotImages;
	private byte[][] cellsFive = new byte[13][12];
	public Image[] bonusImages2;
	
	private byte idleTicks;
	private Image[] rankNumbers;
	private byte[] counters = new byte[6];
	private byte[] bottomFrameIdx = new byte[6];
	private short leftBound;
	
	private short offsetY;
	private short bottomX;
	private short bottomBound;
	private short centerX;
	private short centerY;
	private short bottomSpin;
	private short bottomSlideY;
	private byte[][] boardGrid;
	private byte health = 7;
	private byte gridRows;
	private byte ammo2;
	private byte combo;
	private byte bonus;
	private byte[] lastIndexes = new byte[6];
	private byte penalty;
	private byte[] blockTypes;
	private short[] blockOffsets;
	private byte[] laneOrder;
	private boolean[] flagged;
	private byte laneCount;
	public byte[] slotValues;
	private byte defaultSpeed = 116;
	private byte fallingTile = defaultSpeed;
	private short bottomY;

	private byte hintY = defaultSpeed;
	private short hintWidth = 26;
	private byte[] cells;
	private byte cursor;
	private byte currentRow;
	public byte emptyCell = 116;
	public byte ammo;
	private byte delay = defaultSpeed;
	private boolean isHinting = false;
	private short dragStartX;
	private short dragStartY;
	private byte dragStartRow;
	private byte dragStartCol;
	private byte baseValue = defaultSpeed;
	private boolean blocked;
	private byte dropRow;
	private byte dropCol;
	private short dropX;
	private short dropY;
	private byte dropIndex;
	private boolean firstMove = true;
	private byte winner;
	public Image[] tileImages;
	private byte difficulty = 1;
	private boolean boardChanged = false;
	public byte backgroundType = 1;
	private byte animFrame;
	private byte rowCount;
	private byte colCount;
	private byte cellWidth = 16;
	private byte cellHeight = 16;
	private byte offsetX;
	private byte offsetY2;
	private byte boardLeft = 18;
	private byte boardMarginY = 42;
	private short boardBottom;
	private byte bottomRow;
	private byte blinkPhase;
	private byte blinkTick;
	private byte[] neighborCounts = new byte[4];
	private byte[] scoreB = new byte[4];
	private byte[] doubleCounts = new byte[4];
	private byte[] pairCounts = new byte[4];
	public boolean needsRedraw;
	private byte clearState = 7;
	private byte attempt;
	private byte[] clearCounters;
	private byte deckSize;
	private byte cardsPerRow = 8;
	private boolean flashReady = false;
	private byte cursorRow;
	private byte cursorCol;
	private byte blinkTimer;
	private byte blinkPeriod = 100;
	public byte animSpeed;
	private byte hintCount = 0;
	private byte comboCount;
	private short buttonHeight = 45;
	private short buttonWidth = 36;
	private byte hoverBaseY = 10;
	private byte columnsCount = 6;
	private byte animCounter;
	private short dragX;
	private short dragY;
	private byte fallingColor;
	private byte fallRow;
	private byte fallCol;
	private boolean effectActive;
	private byte currentPiece;
	public static boolean changed;
	private boolean active3;
	private boolean blocked2;
	private byte curRow;
	private byte curCol;
	private byte baseRow;
	private byte baseCol;
	private byte anchorRow;
	private byte anchorCol;
	private byte cursorIndexC;
	private byte cursorIndexD;
	private byte altRow;
	private byte altCol;
	private boolean comboActive;
	private byte cursorTimer;
	private byte countdown = 5;
	private byte[] cursorFrames = { 5, 6, 4, 6, 3, 6, 2, 6, 1, 6 };
	private byte chain;
	private byte[] codeBuf = new byte[4];
	private byte comboStep;
	private byte counter;
	private byte dropTimer2;
	private byte patternCount;
	private boolean active2 = true;
	private boolean dirty;
	private byte[] clearSequence;
	private byte clearStep;
	private boolean clearing;
	private boolean dropping;
	private byte bonusLevel;
	public static byte currentLevel;
	private boolean achievementPending;
	private boolean cursorDone;
	private byte progress;
	private byte currentPlayer;
	private byte drawFlags;

	private short score;
	public byte spawnInterval;
	public byte landTicks;
	private byte extraTurns;
	public byte focus;
	private byte bestRow;
	private byte rounds;
	public boolean[] itemVisible;
	public short[] itemX;
	public short[] itemY;
	public byte[] itemImageIndex;
	public byte[] itemValue;
	private byte requiredWins;
	private byte difficulty2;
	private byte dropSpeed;
	private byte[] effectFrames;
	private boolean effectActive2;
	private byte effectType;
	private byte effectRow;
	private byte effectCol;
	private byte effectTick;
	private byte effectFrame;
	private static byte animating2;
	private byte comboCount2;
	private byte frameLimit = 40;
	private byte elapsed;
	private byte lastResult;
	private short barWidth;
	private short barX;
	private short barRightX;
	private short averageScore;
	private short bannerHeight;

	public short drawX;
	public short drawY;
	
	private String[] messages; // Help text lines shown by drawMenu

	private GameCanvas2() {
		byte[] descendingOrder = new byte[7];
		descendingOrder[0] = 6;
		descendingOrder[1] = 5;
		descendingOrder[2] = 4;
		descendingOrder[3] = 3;
		descendingOrder[4] = 2;
		descendingOrder[5] = 1;
		byte[] ascendingOrder = new byte[7];
		ascendingOrder[1] = 1;
		ascendingOrder[2] = 2;
		ascendingOrder[3] = 3;
		ascendingOrder[4] = 4;
		ascendingOrder[5] = 5;
		ascendingOrder[6] = 6;
		bonusLevel = 1;
		cursorDone = false;
		progress = 1;
		drawFlags = 4;
		rounds = 1;
		requiredWins = 2;
		dropSpeed = 2;
		effectFrames = new byte[3];
		elapsed = 0;
		lastResult = 0;
		messages = new String[] { "\u80dc\u5229\u6761\u4ef6:\u4e94\u5c40\u4e09\u80dc\u5236",
				"\u4ea7\u751f\u653b\u51fb\u654c\u4eba\u7684\u9b54\u6cd5\u7403",
				"\u91ca\u653e\u9b54\u6cd5\u7684\u5c0f\u7cbe\u7075",
				"\u4ea7\u751f\u653b\u51fb\u4e3b\u89d2\u7684\u9b54\u6cd5\u7403",
				"\u751f\u547d\u503c\u51b3\u5b9a\u6e38\u620f\u80dc\u8d1f" };
	}

	public static GameCanvas2 getInstance() {
		if (gameCanvas2 == null) {
			gameCanvas2 = new GameCanvas2();
		}
		return gameCanvas2;
	}

	public final void setSize(short width, short height) {
		screenWidth = width;
		screenHeight = height;
	}

	// Fills every used cell of all grids with the empty-cell value.
	private void clearGrids() {
		for (byte b = 0; b < rowCount; b = (byte) (b + 1)) {
			for (byte b2 = 0; b2 < colCount; b2 = (byte) (b2 + 1)) {
				byte empty = emptyCell;
				backCells[b][b2] = empty;
				cellsFive[b][b2] = empty;
				cellsThree[b][b2] = empty;
				cellsTwo[b][b2] = empty;
				board[b][b2] = empty;
			}
		}
	}

	// Draws the playfield, then the panel that belongs to the current state.
	public final void paint(Graphics graphics) {
		drawScene(graphics);
		if (GameCanvas.state == 12) {
			drawMascotPanel(graphics);
		}
		if (GameCanvas.state == 25) {
			drawHelpPanel(graphics);
		}
		if (GameCanvas.state == 26) {
			drawFrame(graphics);
		}

		if (!active && !bonusActive) {
			DrawUtil.drawFrame(graphics, 5046272, 14854585, 27, 51, 189, 209, 2);
			graphics.setColor(80, 0, 0); // Dark red panel background
			graphics.fillRect(30, 54, 183, 203);

			drawMenu(graphics);// Help text with example images
		}
		if (GameCanvas.state == 23) {
			graphics.drawImage(rankNumbers[Hero.getInstance().heartCount + BattleHero.getInstance().heartCount - 1], cursorX
					+ cursorOffsetX, 55, Graphics.HCENTER | Graphics.VCENTER);
			if (bonusImage != null) {
				graphics.drawImage(bonusImage, cursorY + stage, 75, Graphics.TOP | Graphics.LEFT);
			}
			if (finished) {
				blinkCounter++;
				if (blinkCounter % 5 < 3) {
					DrawUtil.drawOutlinedString(graphics, "\u7ee7\u7eed", 15, screenHeight - 30, 3355443, 16777215, 20);
					DrawUtil.drawOutlinedString(graphics, "\u8fd4\u56de", screenWidth - 40, screenHeight - 30, 3355443, 16777215,
							20);
				}
				if (blinkCounter >= 127) {
					blinkCounter = 0;
				}
				Hero.getInstance();
			}
			// Bubbles at four fixed spots; each finished bubble starts up to two others at random
			if (Hero.getInstance().heartCount > 2) {
				if (paused) {
					if (animating[0]) {
						graphics.drawImage(bubbleFrames[frameIndex[0]], 40, 30,
								Graphics.TOP | Graphics.LEFT);
						frameTicks[0]++;
						if (frameTicks[0] % 2 == 0) {
							frameIndex[0]++;
							if (frameIndex[0] > 3) {
								frameIndex[0] = 0;
								animating[0] = false;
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
		if (GameCanvas.state == 15) {
			Hero.getInstance().animState = 4;
			graphics.drawImage(rankNumbers[Hero.getInstance().heartCount + BattleHero.getInstance().heartCount - 1], cursorX + cursorOffsetX, 55, Graphics.HCENTER| Graphics.VCENTER);
			graphics.drawImage(guideImages[0], cursorY + stage, 75,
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
		needsRedraw = true;
		graphics.setColor(16777215); // White background
		graphics.fillRect(0, 0, screenWidth, screenHeight); // Fill entire canvas with background
		backBuffer.setColor(16777215);
		backBuffer.fillRect(0, 0, screenWidth, screenHeight);

		drawBackground(backBuffer);
		drawBorder(backBuffer);
		drawBoard(backBuffer);
		drawAnimation(backBuffer);
		drawGrid(backBuffer, true, (byte) 0);
		drawFrames(backBuffer);
		drawBonusMarkers(backBuffer);
		drawCounter(backBuffer);
		drawIntro(backBuffer);
		Hero.getInstance().render(backBuffer);
		Hero.getInstance().drawHp(backBuffer);
		BattleHero.getInstance().render(backBuffer);
		BattleHero.getInstance().drawGauge(backBuffer);
		drawOverlay(backBuffer);
		for (byte b = 0; b < bottomFrameIdx.length; b = (byte) (b + 1)) {
			Hero.getInstance().animateAction(backBuffer, ammo2, bottomFrameIdx[b]);
		}
		for (byte b = 0; b < counters.length; b = (byte) (b + 1)) {
			BattleHero.getInstance().drawSkill(backBuffer, gridRows, counters[b]);
		}
		for (byte b = 0; b < particles.length; b = (byte) (b + 1)) {
			if (particles[b].visible) {
				particles[b].paint(backBuffer);
			}
		}
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.drawImage(background, 130, 50, Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(buffer, 0, 0, 20);
	}

	private void drawMenu(Graphics graphics) {
		for (byte b = 0; b < 3; b = (byte) (b + 1)) {
			graphics.drawImage(digitImage, 30 + b * digitImage.getWidth(), 58,
					Graphics.TOP | Graphics.LEFT);
		}
		DrawUtil.drawOutlinedString(graphics, messages[0], 30, 70, 5046272, 16777215, 20);
		for (byte b2 = 55; b2 <= 60; b2 = (byte) (b2 + 1)) {
			graphics.drawImage(tileImages[b2], 30 + (b2 - 55) * tileImages[0].getWidth(), 98,
					Graphics.TOP | Graphics.LEFT);
		}
		DrawUtil.drawOutlinedString(graphics, messages[1], 30, 115, 5046272, 16777215, 20);
		graphics.drawImage(buttonImages[0], 40, 138, Graphics.TOP | Graphics.LEFT);
		DrawUtil.drawOutlinedString(graphics, messages[2], 30, 160, 5046272, 16777215, 20);
		// Tiles 65 and 66 are skipped, so the tiles after them move two places left
		for (byte b3 = 64; b3 <= 72; b3 = (byte) (b3 + 1)) {
			if (b3 != 65 && b3 != 66) {
				graphics.drawImage(
						tileImages[b3],
						30 + ((b3 == 64 ? b3 : b3 - 2) - 64) * tileImages[0].getWidth(), 184,
						Graphics.TOP | Graphics.LEFT);
			}
		}
		DrawUtil.drawOutlinedString(graphics, messages[3], 30, 200, 5046272, 16777215, 20);
		for (short s = 0; s < 32; s = (short) (s + 1)) {
			graphics.drawImage(Hero.getInstance().hpImages[0], 30 + s * 2, 223,
					Graphics.TOP | Graphics.LEFT);
		}
		graphics.drawImage(Hero.getInstance().hpImages[1], 28, 223, Graphics.TOP | Graphics.LEFT);
		DrawUtil.drawOutlinedString(graphics, messages[4], 30, 235, 5046272, 16777215, 20);
	}

	private void drawMascotPanel(Graphics graphics) {
		DrawUtil.drawFrame(graphics, 5046272, 14854585, 65, 41, 110, 160, 2); // Panel with red/tan colors
		graphics.setColor(80, 0, 0); // Dark red background
		graphics.fillRect(68, 44, 104, 154); // Fill panel background
		graphics.drawImage(arrowImage, 70 + mascotFrame, baseSpeed, Graphics.TOP | Graphics.LEFT);
		animTimer++;
		if (animTimer % 2 == 0) {
			mascotFrame++;
			if (mascotFrame > 4) {
				mascotFrame = 0;
			}
		}
		if (animTimer >= 127) {
			animTimer = 0;
		}
		for (byte b = 0; b < cardBackImages.length; b = (byte) (b + 1)) {
			graphics.drawImage(cursorIndex == b ? selectedCardImages[b] : cardBackImages[b], 95,
					55 + b * (cardBackImages[0].getHeight() << 1), Graphics.TOP | Graphics.LEFT);
		}
	}

	private void drawHelpPanel(Graphics graphics) {
		DrawUtil.drawFrame(graphics, 5046272, 14854585, 27, 41, 189, 239, 2); // Large panel frame
		graphics.setColor(80, 0, 0); // Dark red background
		graphics.fillRect(30, 44, 183, 233); // Fill panel background

		graphics.drawImage(MenuScreen.titleImage, 85, 46, Graphics.TOP | Graphics.LEFT);
		graphics.setColor(3676419);
		graphics.drawRect(43, 94, 45, 2);
		graphics.setColor(15976738);
		graphics.fillRect(44, 95, 44, 1);

		graphics.drawImage(MenuScreen.ballIcons[0], 91, 88, Graphics.TOP | Graphics.LEFT);
		graphics.setColor(3676419);
		graphics.drawRect(151, 94, 50, 2);
		graphics.setColor(15976738);
		graphics.fillRect(152, 95, 49, 1);

		graphics.drawImage(MenuScreen.blockIcons[MenuScreen.choices[0]], 95, 108, Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(MenuScreen.blockIcons[MenuScreen.choices[1]], 95, 110 + MenuScreen.blockIcons[1].getHeight() + 10,
				Graphics.TOP | Graphics.LEFT);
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
		if (MenuScreen.choices[0] == 1) {
			graphics.drawImage(MenuScreen.headerImage, 94 + MenuScreen.blockIcons[1].getWidth(), 109,
					Graphics.TOP | Graphics.LEFT);
		}
		if (MenuScreen.choices[1] == 2) {
			graphics.drawImage(MenuScreen.headerImage, 94 + MenuScreen.blockIcons[1].getWidth(), 134,
					Graphics.TOP | Graphics.LEFT);
		}
		graphics.drawImage(MenuScreen.arrowImage, 70 + MenuScreen.bobOffset, MenuScreen.boxHeight, Graphics.TOP | Graphics.LEFT);

		graphics.drawImage(MenuScreen.arrowIcon, screenWidth - 75, screenHeight - 60, Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(MenuScreen.bannerIcon, screenWidth - 75, screenHeight - 135, Graphics.TOP | Graphics.LEFT);
		MenuScreen.animFrame++;
		if (MenuScreen.animFrame % 25 < 4) {
			graphics.drawImage(MenuScreen.blinkIcon, screenWidth - 68, screenHeight - 123, Graphics.TOP | Graphics.LEFT);
		}
		if (MenuScreen.animFrame >= 127) {
			MenuScreen.animFrame = 0;
		}

		DrawUtil.drawOutlinedString(graphics, "\u786e\u5b9a/5\u9009\u62e9-\u53f3\u8f6f\u952e\u9000\u51fa", 32, screenHeight - 60, 255, 16777215, 20);
	}

	private static void drawFrame(Graphics graphics) {
		DrawUtil.drawFrame(graphics, 5046272, 14854585, 27, 41, 189, 239, 2); // Large panel frame
		graphics.setColor(80, 0, 0); // Dark red background
		graphics.fillRect(30, 44, 183, 233); // Fill panel background
	}

	// Key handling for the panel drawn by drawHelpPanel.
	public final void handleKey(int key) {
		switch (key) {
		case -1:
		case Canvas.KEY_NUM2:
			if (MenuScreen.difficulty == 0) {
				MenuScreen.difficulty = 1;
				MenuScreen.boxHeight = 132;
			} else {
				MenuScreen.difficulty = 0;
				MenuScreen.boxHeight = 105;
			}
			break;
		case -2:
		case Canvas.KEY_NUM8:
			if (MenuScreen.difficulty == 1) {
				MenuScreen.difficulty = 0;
				MenuScreen.boxHeight = 105;
			} else {
				MenuScreen.difficulty = 1;
				MenuScreen.boxHeight = 132;
			}
			break;
		case -5:
		case Canvas.KEY_NUM5:
				MenuScreen.toggleSound();
			break;
		case -7:
			MenuScreen.gameStarted = true;
			GameCanvas.state = 12;
			cursorIndex = 0;
			baseSpeed = 55;
			break;
		default:
			break;
		}
	}

	public final void handleKeyReleased(int key) {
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
			MenuScreen.gameStarted = true;
			GameCanvas.state = 12;
			cursorIndex = 0;
			baseSpeed = 55;
			break;
		default:
			break;
		}
	}
}
