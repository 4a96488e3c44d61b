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
	private boolean[] vFlag = new boolean[2];
	
	private boolean[] vEnable;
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
	public Image[] buttonImages2;
	public Image cursorImage2;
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
	private Image[] strikeFrames;
	private Image[] lifeImages;
	private Image[] dotImages;
	private byte[][] cellsFive = new byte[13][12];
	public Image[] bonusImages2;
	
	private byte passCount;
	private Image[] rankNumbers;
	private byte[] rightFrame = new byte[6];
	private byte[] leftFrame = new byte[6];
	private short rightX;
	
	private short offsetY;
	private short leftX;
	private short leftY;
	private short rightSlide;
	private short rightDropY;
	private short leftSlide;
	private short leftDropY;
	private byte[][] boardGrid;
	private byte health = 7;
	private byte rightAttack;
	private byte leftAttack;
	private byte rightTick;
	private byte leftTick;
	private byte[] lastIndexes = new byte[6];
	private byte penalty;
	private byte[] blockTypes;
	private short[] blockOffsets;
	private byte[] laneOrder;
	private boolean[] flagged;
	private byte laneCount;
	public byte[] buffer2;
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
	private byte animTick = 1;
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
	private byte clearType = 7;
	private byte clearState;
	private byte[] lastResult;
	private byte deckSize;
	private byte cardsPerRow = 8;
	private boolean flashReady = false;
	private byte cursorRow;
	private byte cursorCol;
	private byte cursorTimer;
	private byte blinkInterval = 100;
	public byte animSpeed;
	private byte carrierState = 0;
	private byte carrierFrame;
	private short carrierX = 45;
	private short carriedItemX = 36;
	private byte carriedItemY = 10;
	private byte carriedItemOffset = 6;
	private byte stateTick;
	private short dragX;
	private short dragY;
	private byte fallingColor;
	private byte fallRow;
	private byte fallCol;
	private boolean effectActive;
	private byte carriedItem;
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
	private byte digitTimer;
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
	public static byte lastEffect;
	private boolean achievementPending;
	private boolean cursorDone;
	private byte spawnTick;
	private byte carrierTransform;
	private byte carrierAnchor;

	private short releaseX;
	public byte spawnInterval;
	public byte releaseCount;
	private byte selectedItem;
	public byte maxReleases;
	private byte itemCount;
	private byte itemCursor;
	public boolean[] itemVisible;
	public short[] itemX;
	public short[] itemY;
	public byte[] itemImageIndex;
	public byte[] itemValue;
	private byte carrierY;
	private byte difficulty2;
	private byte carrierSpeed;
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
	private byte stickMode;
	private short barWidth;
	private short barX;
	private short barRightX;
	private short averageScore;
	private short bannerHeight;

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

	private GameCanvas2() {
		bonusLevel = 1;
		cursorDone = false;
		spawnTick = 1;
		carrierAnchor = 4;
		itemCursor = 1;
		carrierY = 2;
		carrierSpeed = 2;
		effectFrames = new byte[3];
		elapsed = 0;
		stickMode = 0;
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
		for (byte row = 0; row < rowCount; row++) {
			for (byte col = 0; col < colCount; col++) {
				backCells[row][col] = emptyCell;
				cellsFive[row][col] = emptyCell;
				cellsThree[row][col] = emptyCell;
				cellsTwo[row][col] = emptyCell;
				board[row][col] = emptyCell;
			}
		}
	}

	// Draws the playfield, then the panel that belongs to the current state.
	public final void paint(Graphics graphics) {
		drawScene(graphics);
		if (GameCanvas.state == 12) {
			drawPauseMenu(graphics);
		}
		if (GameCanvas.state == 25) {
			drawSettingsPanel(graphics);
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
		for (byte b = 0; b < leftFrame.length; b++) {
			Hero.getInstance().animateAction(backBuffer, leftAttack, leftFrame[b]);
		}
		for (byte b = 0; b < rightFrame.length; b++) {
			BattleHero.getInstance().drawSkill(backBuffer, rightAttack, rightFrame[b]);
		}
		for (byte b = 0; b < particles.length; b++) {
			if (particles[b].visible) {
				particles[b].paint(backBuffer);
			}
		}
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.drawImage(background, 130, 50, Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(buffer, 0, 0, 20);
	}

	private void drawMenu(Graphics graphics) {
		for (byte b = 0; b < 3; b++) {
			graphics.drawImage(digitImage, 30 + b * digitImage.getWidth(), 58,
					Graphics.TOP | Graphics.LEFT);
		}
		DrawUtil.drawOutlinedString(graphics, messages[0], 30, 70, 5046272, 16777215, 20);
		for (byte tile = 55; tile <= 60; tile++) {
			graphics.drawImage(tileImages[tile], 30 + (tile - 55) * tileImages[0].getWidth(), 98,
					Graphics.TOP | Graphics.LEFT);
		}
		DrawUtil.drawOutlinedString(graphics, messages[1], 30, 115, 5046272, 16777215, 20);
		graphics.drawImage(buttonImages[0], 40, 138, Graphics.TOP | Graphics.LEFT);
		DrawUtil.drawOutlinedString(graphics, messages[2], 30, 160, 5046272, 16777215, 20);
		// Tiles 65 and 66 are skipped, so the tiles after them move two places left
		for (byte tile = 64; tile <= 72; tile++) {
			if (tile != 65 && tile != 66) {
				graphics.drawImage(
						tileImages[tile],
						30 + ((tile == 64 ? tile : tile - 2) - 64) * tileImages[0].getWidth(), 184,
						Graphics.TOP | Graphics.LEFT);
			}
		}
		DrawUtil.drawOutlinedString(graphics, messages[3], 30, 200, 5046272, 16777215, 20);
		for (short s = 0; s < 32; s++) {
			graphics.drawImage(Hero.getInstance().hpImages[0], 30 + s * 2, 223,
					Graphics.TOP | Graphics.LEFT);
		}
		graphics.drawImage(Hero.getInstance().hpImages[1], 28, 223, Graphics.TOP | Graphics.LEFT);
		DrawUtil.drawOutlinedString(graphics, messages[4], 30, 235, 5046272, 16777215, 20);
	}

	private void drawPauseMenu(Graphics graphics) {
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
		for (byte b = 0; b < cardBackImages.length; b++) {
			graphics.drawImage(cursorIndex == b ? selectedCardImages[b] : cardBackImages[b], 95,
					55 + b * (cardBackImages[0].getHeight() << 1), Graphics.TOP | Graphics.LEFT);
		}
	}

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

	// Key handling for the panel drawn by drawSettingsPanel.
	public final void handleSettingsKey(int key) {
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
			baseSpeed = 55;
			break;
		default:
			break;
		}
	}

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
			baseSpeed = 55;
			break;
		default:
			break;
		}
	}
	
	// == Draw background ==
	private void drawBackground(Graphics g) 
	{
		switch (backgroundType) 
		{
			case 0:
				for(int i=0; i < screenWidth/48; i++)
					for(int j=0; j<screenHeight/48+1; j++)
						g.drawImage(cardImages[3], 48*i, 48*j, Graphics.TOP | Graphics.LEFT);
			break;
			case 1:
				for(int i = 0; i < screenWidth/32+1; i++)
					for(int j = 0; j < screenHeight/32; j++)
						if(i%2==0)
						{
							if(j%2!=0)
								g.drawImage(cardImages[7], 32*i, 32*j, Graphics.TOP | Graphics.LEFT);
							else
								g.drawImage(cardImages[6], 32*i, 32*j, Graphics.TOP | Graphics.LEFT);
						}
						else
						{
							if(j%2 == 0)
								g.drawImage(cardImages[7], 32*i, 32*j, Graphics.TOP | Graphics.LEFT);
							else
								g.drawImage(cardImages[6], 32*i, 32*j, Graphics.TOP | Graphics.LEFT);
						}
						
			break;
			case 2:
				for(int i=0; i < screenWidth/32+1; i++)
					for(int j=0; j<screenHeight/32; j++)
						g.drawImage(cardImages[13], 32*i, 32*j, Graphics.TOP | Graphics.LEFT);
			break;
			case 3:
				for(int i=0; i < screenWidth/48; i++)
					for(int j=0; j<screenHeight/48 +1; j++)
						g.drawImage(cardImages[14], 48*i, 48*j, Graphics.TOP | Graphics.LEFT);
			break;
			case 4:
				for(int i = 0; i < screenWidth/32+1; i++)
					for(int j = 0; j < screenHeight/32; j++)
						if(i%2==0)
						{
							if(j%2!=0)
								g.drawImage(cardImages[11], 32*i, 32*j, Graphics.TOP | Graphics.LEFT);
							else
								g.drawImage(cardImages[12], 32*i, 32*j, Graphics.TOP | Graphics.LEFT);
						}
						else
						{
							if(j%2 == 0)
								g.drawImage(cardImages[11], 32*i, 32*j, Graphics.TOP | Graphics.LEFT);
							else
								g.drawImage(cardImages[12], 32*i, 32*j, Graphics.TOP | Graphics.LEFT);
						}
						
			break;
			case 5:
				for(int i=0; i < screenWidth/48; i++)
					for(int j=0; j<screenHeight/48 +1; j++)
						g.drawImage(cardImages[8], 48*i, 48*j, Graphics.TOP | Graphics.LEFT);
			break;
			case 6:
				for(int i = 0; i < screenWidth/32+1; i++)
					for(int j = 0; j < screenHeight/32; j++)
						g.drawImage(cardImages[2], 32*i, 32*j, Graphics.TOP | Graphics.LEFT);
			break;
			case 7:
				for(int i = 0; i < screenWidth/32+1; i++)
					for(int j = 0; j < screenHeight/32; j++)
						if(i%2==0)
						{
							if(j%2!=0)
								g.drawImage(cardImages[4], 32*i, 32*j, Graphics.TOP | Graphics.LEFT);
							else
								g.drawImage(cardImages[5], 32*i, 32*j, Graphics.TOP | Graphics.LEFT);
						}
						else
						{
							if(j%2 == 0)
								g.drawImage(cardImages[4], 32*i, 32*j, Graphics.TOP | Graphics.LEFT);
							else
								g.drawImage(cardImages[5], 32*i, 32*j, Graphics.TOP | Graphics.LEFT);
						}
					
			break;
			case 8:
				for(int i = 0; i < screenWidth/cardImages[0].getWidth()+1; i++)
					for(int j = 0; j < screenHeight/(cardImages[0].getHeight()); j++)
						if(i%2==0)
						{
							if(j%2!=0)
								g.drawImage(cardImages[1], cardImages[1].getWidth()*i, cardImages[1].getHeight()*j, Graphics.TOP | Graphics.LEFT);
							else
								g.drawImage(cardImages[0], cardImages[0].getWidth()*i, cardImages[0].getHeight()*j, Graphics.TOP | Graphics.LEFT);
						}
						else
						{
							if(j%2 == 0)
								g.drawImage(cardImages[1], cardImages[1].getWidth()*i, cardImages[1].getHeight()*j, Graphics.TOP | Graphics.LEFT);
							else
								g.drawImage(cardImages[0], cardImages[0].getWidth()*i, cardImages[0].getHeight()*j, Graphics.TOP | Graphics.LEFT);
						}
			break;
			case 9:
				for(int i=0; i < 15; i++)
					for(int j=0; j < screenHeight/16; j++)
						g.drawImage(cardImages[15], 16*i, 16*j, Graphics.TOP | Graphics.LEFT);
			break;
			case 10:
				for(int i = 0; i < screenWidth/32+1; i++)
					for(int j = 0; j < screenHeight/32; j++)
						if(i%2==0)
						{
							if(j%2!=0)
								g.drawImage(cardImages[9], 32*i, 32*j, Graphics.TOP | Graphics.LEFT);
							else
								g.drawImage(cardImages[10], 32*i, 32*j, Graphics.TOP | Graphics.LEFT);
						}
						else
						{
							if(j%2 == 0)
								g.drawImage(cardImages[9], 32*i, 32*j, Graphics.TOP | Graphics.LEFT);
							else
								g.drawImage(cardImages[10], 32*i, 32*j, Graphics.TOP | Graphics.LEFT);
						}
			break;
			case 11:
				if(firstFrame)
				{
					firstFrame = false;
				}
				for(int i=0; i < 15; i++)
					for(int j=0; j < 20; j++)
						g.drawImage(cardImages[16], 16*i, 16*j, Graphics.TOP | Graphics.LEFT);
			break;
			case 12:
				for(int i=0; i < 15; i++)
					for(int j=0; j < 20; j++)
						g.drawImage(cardImages[16], 16*i, 16*j, Graphics.TOP | Graphics.LEFT);
			break;
		}
		
		// -- draw bars --
		g.setColor(72,30,0);
		g.fillRect(0, 0, screenWidth, 15);
		g.fillRect(0, 0, 4, screenHeight);
		g.fillRect(screenWidth-3, 0, 5, screenHeight);
		g.fillRect(0, screenHeight-65, screenWidth, 70);
		
		// -- background VFX --
		drawFlashOverlay(g);
		
		g.setColor(227,170,186);
		g.fillRect(screenWidth - 29, decorations[1].getHeight() - 5, 3, screenHeight - decorations[1].getHeight() - 61);
		
		
		g.setColor(80,0,0);
		g.drawRect(screenWidth - 29, decorations[1].getHeight() - 6, 3, screenHeight - decorations[1].getHeight() - 61);
		
		//SCORE
		g.setClip(0, 0, screenWidth, screenHeight);
		g.drawImage(decorations[0], 0, 2, 20); 
		g.drawImage(decorations[1], barRightX, 2, Graphics.TOP | Graphics.LEFT); //right side of the top line
		g.drawLine(4, screenHeight - 63, screenWidth - 5, screenHeight - 63); // score bar up
		g.setColor(227,170,186);
		g.fillRect(barX-1, 13, barWidth + 2, 3);
		
		g.setColor(80,0,0);
		g.drawLine(barX, 13, barRightX + 2, 13);
		g.drawLine(barX - 1, 16, barRightX + 2, 16);
		
		
		g.setColor(227,170,186);
		g.fillRect(4, averageScore, 3, screenHeight - decorations[0].getHeight() - 65); // left side line
		g.setColor(80,0,0);
		g.drawLine(4, averageScore, 4, screenHeight - 63);
		g.drawLine(7, averageScore, 7, screenHeight - 67);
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
		if (vFlag[0]) 
		{
			for (int i = 0; i < screenWidth / 32 + 1; i++)
				for (int j = 0; j < screenHeight / 32; j++)
					g.drawImage(backgroundImage, 32 * i, 32 * j, Graphics.TOP | Graphics.LEFT);
			if (vEnable[0]) 
			{
				counts[0]++;
				if (counts[0] % 3 == 0) 
				{
					vFlag[0] = false;
					vEnable[0] = false;
				}
			}
		}
		if (vFlag[1]) 
		{
			for (int i = 0; i < screenWidth / 32 + 1; i++)
				for (int j = 0; j < screenHeight / 32; j++)
					g.drawImage(backgroundImage, 32 * i, 32 * j, Graphics.TOP | Graphics.LEFT);
			if (vEnable[1]) 
			{
				counts[1]++;
				if (counts[1] % 3 == 0) 
				{
					vFlag[1] = false;
					vEnable[1] = false;
				}
			}
		}
		if (!vEnable[0]) 
		{
			counts[0]++;
			if (counts[0] % 3 == 0) 
			{
				vFlag[0] = true;
			}
		}
		if (!vEnable[1]) 
		{
			counts[1]++;
			if (counts[1] % 3 == 0) 
			{
				vFlag[1] = true;
			}
		}
		if (counts[0] >= 127) counts[0] = 0;
		if (counts[1] >= 127) counts[1] = 0;
	}

    // 绘制棋盘方块并推进各类特效动画
    private void drawBoardCells(Graphics g) {
        // 当动画未激活时，直接置闪烁帧为0
        if (!flashReady) {
            cursorCol = 0;
        }
        if (flashReady) {
            cursorRow++;
            if (cursorRow % animSpeed == 0) {
                cursorCol++;
            }
            if (cursorCol > 3) {
                cursorCol = 0;
                flashReady = false;
            }
            if (cursorRow >= 127) {
                cursorRow = 0;
            }
        }
        for (byte cardRow = 0; cardRow < rowCount; cardRow++) {
            for (byte cardCol = 0; cardCol < colCount; cardCol++) {
                if (board[cardRow][cardCol] != emptyCell) {
                    offsetX = (byte) ((tileImages[board[cardRow][cardCol]].getWidth() - cellWidth) / 2);
                    offsetY2 = (byte) ((tileImages[board[cardRow][cardCol]].getHeight() - cellHeight)
                            / 2);
                    if (board[cardRow][cardCol] < 24) {
                        // 小于24的方块按闪烁帧偏移取图
                        g.drawImage(tileImages[board[cardRow][cardCol]
                                + 6 * cursorCol],   boardLeft + cardCol * cellWidth - offsetX,
                                boardMarginY + cardRow * cellHeight - offsetY2, 20);
                    } else {
                        if ((board[cardRow][cardCol] >= 105 && board[cardRow][cardCol] <= 108)
                                || (board[cardRow][cardCol] >= 115 && board[cardRow][cardCol] <= 116)) {
                            offsetY2 = (byte) (tileImages[board[cardRow][cardCol]]
                                    .getHeight() - cellHeight);
                        }
                        g.drawImage(tileImages[board[cardRow][cardCol]],   boardLeft + cardCol * cellWidth - offsetX,
                                boardMarginY + cardRow * cellHeight - offsetY2, 20);
                    }
                }
            }
        }
        if (dirty) {
            for (byte c = 63; c < 73; c++) {
                if (c >= 65 && c <= 66) {
                    continue;
                }
                for (byte cardRow = 0; cardRow < rowCount; cardRow++) {
                    for (byte cardCol = 0; cardCol < colCount; cardCol++) {
                        if (board[cardRow][cardCol] == 63) {
                            codeBuf[0] = 78;
                            codeBuf[1] = 63;
                            codeBuf[2] = 78;
                            lastEffect = 63;
                        }
                        if (board[cardRow][cardCol] == 64) {
                            codeBuf[0] = 78;
                            codeBuf[1] = 64;
                            codeBuf[2] = 78;
                            lastEffect = 64;
                        } else if (board[cardRow][cardCol] == c) {
                            codeBuf[0] = (byte) (c + 6);
                            codeBuf[1] = c;
                            codeBuf[2] = (byte) (c + 6);
                            lastEffect = c;
                        }
                    }
                }
            }
            switch (lastEffect) {
                case 67:
                case 68:
                case 63:
                case 64:
                    // 特效格闪烁后消失
                    bonusLevel = 2;
                    for (byte cardRow = curRow; cardRow < curRow + 1; cardRow++) {
                        for (byte cardCol = curCol; cardCol < curCol + 1; cardCol++) {
                            if (changed) {
                                board[cardRow][cardCol] = codeBuf[comboStep];
                                patternCount++;
                                if (patternCount >= 127) {
                                    patternCount = 0;
                                }
                                if (patternCount % animSpeed == 0) {
                                    comboStep++;
                                    if (comboStep > 2) {
                                        board[cardRow][cardCol] = emptyCell;
                                        backCells[cardRow][cardCol] = emptyCell;
                                        dirty = false;
                                        patternCount = 0;
                                        comboStep = 0;
                                        cursorDone = false;
                                        chain = 0;
                                        comboActive = false;
                                        bonusLevel = 1;
                                        boardChanged = true;
                                        blocked2 = false;
                                        changed = false;
                                        switch (lastEffect) {
                                            case 63:
                                                if (achievementPending) {
                                                    BattleHero.getInstance().showingHeal = true;
                                                    achievementPending = false;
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
                    bonusLevel = 2;
                    for (byte cardRow = altRow; cardRow < altRow + 1; cardRow++) {
                        for (byte cardCol = altCol; cardCol < altCol + 1; cardCol++) {
                            if (changed) {
                                board[cardRow][cardCol] = codeBuf[comboStep];
                                dropTimer2++;
                                if (dropTimer2 >= 127) {
                                    dropTimer2 = 0;
                                }
                                if (dropTimer2 % animSpeed == 0) {
                                    comboStep++;
                                    if (comboStep > 2) {
                                        board[cardRow][cardCol] = emptyCell;
                                        backCells[cardRow][cardCol] = emptyCell;
                                        lastEffect = 0;
                                        dropTimer2 = 0;
                                        dirty = false;
                                        comboStep = 0;
                                        cursorDone = false;
                                        chain = 0;
                                        comboActive = false;
                                        bonusLevel = 1;
                                        boardChanged = true;
                                        blocked2 = false;
                                        changed = false;
                                    }
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            applyGravity();
        }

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
                            if (backCells[cardRow][cardCol] != emptyCell) {
                                board[cardRow][cardCol] = clearSequence[clearStep];
                                if (clearStep == 8) {
                                    board[cardRow][cardCol] = backCells[cardRow][cardCol] = emptyCell;
                                    leftAttack = (byte) ((random.nextInt() >>> 1) % 6);
                                    changed = false;
                                    active2 = true;
                                    cursorDone = false;
                                    comboActive = false;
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
                    clearSequence[0] = 73;
                    clearSequence[1] = 67;
                    for (byte cardRow = curRow; cardRow < curRow + 1; cardRow++) {
                        for (byte colIdx = 0; colIdx < colCount; colIdx++) {
                            if (board[curRow][colIdx] != emptyCell) {
                                board[curRow][colIdx] = clearSequence[clearStep];
                                if (clearStep == 8) {
                                    board[curRow][colIdx] = emptyCell;
                                    leftAttack = (byte) ((random.nextInt() >>> 1) % 6);
                                    changed = false;
                                    active2 = true;
                                    boardChanged = true;
                                    cursorDone = false;
                                    comboActive = false;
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
                                    changed = false;
                                    active2 = true;
                                    boardChanged = true;
                                    cursorDone = false;
                                    comboActive = false;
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
                            if (backCells[cardRow][cardCol] != emptyCell) {
                                board[cardRow][cardCol] = clearSequence[clearStep];
                                if (clearStep == 8) {
                                    backCells[cardRow][cardCol] = board[cardRow][cardCol] = emptyCell;
                                    leftAttack = (byte) ((random.nextInt() >>> 1) % 6);
                                    changed = false;
                                    active2 = true;
                                    boardChanged = true;
                                    cursorDone = false;
                                    comboActive = false;
                                    cleared = true;
                                    boardChanged = true;
                                    clearing = false;
                                }
                            }
                        }
                        applyGravity();
                    }
                    counter++;
                    if (counter % animSpeed == 0) {
                        clearStep++;
                        if (clearStep > 8) {
                            leftAttack = (byte) ((random.nextInt() >>> 1) % 6);
                            changed = false;
                            active2 = true;
                            cursorDone = false;
                            lastEffect = 0;
                            comboActive = false;
                            cleared = true;
                            boardChanged = true;
                            applyGravity();
                            clearing = false;
                        }
                    }
                    break doneClear;
                default:
                    break doneClear;
            }
            counter++;
            if (counter % animSpeed == 0) {
                clearStep++;
                if (clearStep > 8) {
                    leftAttack = (byte) ((random.nextInt() >>> 1) % 6);
                    changed = false;
                    active2 = true;
                    boardChanged = true;
                    applyGravity();
                    cursorDone = false;
                    comboActive = false;
                    cleared = true;
                    clearing = false;
                    break doneClear;
                }
            }
        }
        if (effectActive2) {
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
                            effectActive2 = false;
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
        if (difficultyMode == 0) {
            g.drawImage(heroImages[2], panelX + 5 - 11, panelY, 20);
            g.setClip(0, 0, screenWidth, screenHeight);
            DrawUtil.drawImageWithMode(g, heroImages[2], 0, panelX + 133, panelY);
        } else {
            g.drawImage(heroImages[difficulty2], panelX + 5 - 11, panelY, 20);
            g.setClip(0, 0, screenWidth, screenHeight);
            DrawUtil.drawImageWithMode(g, heroImages[difficulty2], 0, panelX + 133, panelY);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setClip(boardLeft + 38, panelY, panelX + 76, 18);
        // 绘制面板格子
        for (byte cardCol = 0; cardCol < cardsPerRow; cardCol++) {
            g.drawImage(heroImages[0], boardLeft + 38 + cardCol * 18, panelY, 20);
            g.setColor(16777215);
        }
        // 当前格高亮
        g.setClip(0, 0, screenWidth, screenHeight);
        if (highlight) {
            g.drawImage(cursorImage2, boardLeft + 38 + selectedItem * 18, panelY, 20);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        drawItems(g, difficultyMode);
        if (highlight) {
            g.setColor(16711680);
            if (itemIcons != null) {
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
            g.drawImage(cursorImage, 75, 289, 20);
            Hero.getInstance().drawScore(g, Hero.getInstance().score, 90, 290);
        }
    }

    // 绘制道具图标及其数字
    private void drawItems(Graphics g, byte level) {
        if (level == 0) {
            for (byte idx = 0; idx < itemVisible.length; idx++) {
                if (itemVisible[idx]) {
                    g.drawImage(bonusImages2[itemImageIndex[idx]], itemX[idx], itemY[idx], 20);
                    drawDigit(itemValue[idx], g, itemX[idx], itemY[idx]);
                }
            }
        }
    }

    // 取个位数字，从数字图中裁剪绘制
    private void drawDigit(int value, Graphics g, int x, int y) {
        int digitValue = value % 10;
        g.setClip(x, y, 6, 7);
        g.drawImage(digitImages[2], x - digitValue * 6, y, 20);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    // 根据最上方非空行的位置绘制警示标记，过高时闪烁
    private void drawWarningMarkers(Graphics g) {
        if (bottomRow >= 10 && bottomRow <= 12 && blinkPhase == 0) {
            g.drawImage(bonusImages[0], 6, boardMarginY + cellHeight * bottomRow, 20);
        }
        if (bottomRow >= 5 && bottomRow <= 9 && blinkPhase == 0) {
            g.drawImage(bonusImages[2], 6, boardMarginY + cellHeight * bottomRow, 20);
        }
        if (bottomRow <= 4) {
            if (blinkPhase == 0) {
                g.drawImage(bonusImages[1], 6, boardMarginY + cellHeight * bottomRow, 20);
            }
            blinkTick++;
            blinkPhase = (byte) ((blinkTick % 2 == 0) ? 1 : 0);
            if (blinkTick >= 127) {
                blinkTick = 0;
            }
        }
    }

    // 找到最上方的非空行索引
    public final void findTopRow() {
        byte row = (byte) (rowCount - 1);
        for (byte cardRow = 0; cardRow < rowCount; cardRow++) {
            for (byte cardCol = 0; cardCol < colCount; cardCol++) {
                if (board[cardRow][cardCol] != emptyCell && cardRow < row) {
                    row = cardRow;
                }
            }
        }
        bottomRow = row;
    }

    // 数值大于0时绘制两位或一位数字
    private void drawCounter(Graphics g) {
        if (animating2 > 0) {
            g.drawImage(background, 130, 50, 20);
            if (animating2 > 9) {
                int ten = animating2 / 10;
                g.setClip(90, 50, 19, 21);
                g.drawImage(digitImages[1], 90 - ten * 19, 50, 20);
                g.setClip(110, 50, 19, 21);
                int unit = animating2 % 10;
                g.drawImage(digitImages[1], 110 - unit * 19, 50, 20);
            } else {
                int unit = animating2 % 10;
                g.setClip(105, 50, 19, 21);
                g.drawImage(digitImages[1], 105 - unit * 19, 50, 20);
            }
        }
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    public static byte getDisplayValue() {
        return animating2;
    }

    // 绘制开场动画与操作提示
    private void drawIntro(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        if (!active && !bonusActive && rankNumbers != null) {
            g.drawImage(rankNumbers[Hero.heartCount + BattleHero.heartCount], screenWidth >> 1, 35, 3);
        }
        if (!active) {
            if (bonusActive) {
                if (MenuScreen.soundOn && MenuScreen.restartMusic && initialized) {
                    MenuScreen.restartMusic = false;
                    initialized = false;
                }
                if (introIndex < buttonImages2.length - 1) {
                    g.drawImage(buttonImages2[introIndex], screenWidth >> 1, (screenHeight >> 1) - 40, 3);
                }
                direction++;
                if (direction % introFrameDelay == 0) {
                    introIndex++;
                    if (introIndex > buttonImages2.length - 1) {
                        introIndex = 13;
                        System.gc();
                        active = true;
                    }
                }

                if (GameCanvas.font != null) {
                    g.setFont(GameCanvas.font);
                }
                DrawUtil.drawOutlinedString(g, "右/6选择道具", 20, 160, 13260, 16777215, 20);
                DrawUtil.drawOutlinedString(g, "左/4使用道具", 20, 160 + GameCanvas.font.getHeight() + 2, 13260, 16777215, 20);
            }
        }
    }

    public final void resetAnimFrame() {
        animFrame = 0;
    }

    private void drawAnimation(Graphics g) {
        g.drawImage(this.frameImages[this.animFrame], screenWidth - 45,
                this.boardBottom - 1, 20);
    }

    public final void updateAnimations() {
        if (clearing) {
            this.animFrame = 3;
        }
        if (this.effectActive) {
            this.dropping = true;
            this.animFrame = 3;
        } else {
            this.dropping = false;
        }
        switch (this.stickMode) {
            case 0:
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
        this.cursorTimer += 1;
        if ((this.cursorTimer % this.blinkInterval == 0))
            this.flashReady = true;
        if (this.cursorTimer >= 127) {
            this.cursorTimer = 0;
        }
        // cells in 73..99, except 85..92, are wiped once an effect finishes
        switch (this.clearType) {
            case 0:
                this.clearState++;
                if (this.clearState % this.animSpeed == 0) {
                    this.lastResult[0]++;
                    if (this.lastResult[0] > 9) {
                        this.lastResult[0] = 4;
                        this.clearType = 7;
                        this.vFlag[0] = false;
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
                this.clearState++;
                if ((this.clearState % this.animSpeed == 0)) {
                    this.lastResult[1]++;
                    if (this.lastResult[1] > 9) {
                        this.lastResult[1] = 4;
                        this.vFlag[0] = false;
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
                this.clearState++;
                if (this.clearState % this.animSpeed == 0) {
                    this.lastResult[2]++;
                    if (this.lastResult[2] > 9) {
                        this.lastResult[2] = 4;
                        this.vFlag[0] = false;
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
                this.clearState++;
                if (this.clearState % this.animSpeed == 0) {
                    this.lastResult[3]++;
                    if (this.lastResult[3] > 9) {
                        this.lastResult[3] = 4;
                        this.clearType = 7;
                        this.vFlag[0] = false;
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
                this.clearState++;
                if (this.clearState % this.animSpeed == 0) {
                    this.lastResult[4]++;
                    if (this.lastResult[4] > 9) {
                        this.lastResult[4] = 4;
                        this.vFlag[0] = false;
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
                this.clearState++;
                if (this.clearState % this.animSpeed == 0) {
                    this.lastResult[5]++;
                    if (this.lastResult[5] > 9) {
                        this.lastResult[5] = 4;
                        this.vFlag[0] = false;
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
                for (byte i = 0; i < this.lastResult.length; i++) {
                    this.lastResult[i] = 4;
                }
                break;
        }
        if (this.clearState >= 127) {
            this.clearState = 0;
        }
        switch (this.health) {
            case 0:
                this.penalty++;
                if ((this.penalty % this.animSpeed == 0)) {
                    this.lastIndexes[0]++;
                    if (this.lastIndexes[0] > 6) {
                        this.lastIndexes[0] = 0;
                        this.health = 6;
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
                this.penalty += 1;
                if (this.penalty % this.animSpeed == 0) {
                    this.lastIndexes[1] += 1;
                    if (this.lastIndexes[1] > 6) {
                        this.lastIndexes[1] = 6;
                        this.health = 6;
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
                this.penalty += 1;
                if (this.penalty % this.animSpeed == 0) {
                    this.lastIndexes[2]++;
                    if (this.lastIndexes[2] > 6) {
                        this.lastIndexes[2] = 0;
                        this.health = 6;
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
                this.penalty += 1;
                if (this.penalty % this.animSpeed == 0) {
                    this.lastIndexes[3] += 1;
                    if (this.lastIndexes[3] > 6) {
                        this.lastIndexes[3] = 0;
                        this.health = 6;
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
                this.penalty++;
                if (this.penalty % this.animSpeed == 0) {
                    this.lastIndexes[4]++;
                    if (this.lastIndexes[4] > 6) {
                        this.lastIndexes[4] = 0;
                        this.health = 6;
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
                this.penalty += 1;
                if (this.penalty % this.animSpeed == 0) {
                    this.lastIndexes[5] += 1;
                    if (this.lastIndexes[5] > 6) {
                        this.lastIndexes[5] = 0;
                        this.health = 6;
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
                for (byte i = 0; i < this.lastIndexes.length; i++) {
                    this.lastIndexes[i] = 0;
                }
                break;
        }
        switch (this.bonusLevel) {
            case 1:
                this.clearStep = 0;
                this.chain = 0;
                this.pendingIndex = 0;
                byte i = 0;
                while (i < this.rowCount) {
                    for (byte j = 0; j < this.colCount; j++) {
                        this.backCells[i][j] = this.emptyCell;
                    }
                    i += 1;
                }
                break;
        }
        if (this.penalty >= 127) {
            this.penalty = 0;
        }
        this.currentRow = (byte) (this.hintWidth / this.cellHeight - this.boardMarginY / this.cellHeight);
        this.cursor = (byte) (this.boardBottom / this.cellHeight - this.boardMarginY / this.cellHeight - 1);
    }

    private void drawTiles(Graphics g) {
        for (byte i = 0; i < this.blockTypes.length; i++) {
            g.setClip(screenWidth - 24,
                    this.decorations[1].getWidth() - 20, 18,
                    this.bannerHeight);
            g.drawImage(this.tileImages[this.blockTypes[i]], screenWidth - 24,
                    62 + this.blockOffsets[i], 20);
        }
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        if (this.fallingTile != this.defaultSpeed) {
            g.drawImage(this.tileImages[this.fallingTile], this.bottomY, 26, 20);
        }
        if (this.hintY != this.defaultSpeed) {
            g.drawImage(this.tileImages[this.hintY], screenWidth - 45, this.hintWidth, 20);
        }
        for (byte i = 0; i < this.cells.length; i++) {
            if (this.cells[i] != this.emptyCell) {
                g.drawImage(this.tileImages[this.cells[i]],
                        screenWidth - 45, this.boardBottom - this.cellHeight - i * this.cellHeight - 1, 20);
            }
        }
        if (this.isHinting
                && this.delay != this.defaultSpeed) {
            g.drawImage(this.tileImages[this.delay], this.dragStartX - 1, this.dragStartY - 1, 20);
        }
        if (this.blocked
                && this.baseValue != this.defaultSpeed) {
            g.drawImage(this.tileImages[this.baseValue], this.dropX - 1, this.dropY,
                    20);
        }
        if (this.effectActive) {
            g.drawImage(this.tileImages[this.fallingColor],
                    this.dragX, this.dragY, 20);
        }
        if (changed) {
            if (this.comboActive && !(this.dirty) && (GameCanvas.state == 13)) {
                this.bonusLevel = 0;
                this.digitTimer++;
                if (this.digitTimer % this.countdown == 0
                        && GameCanvas.state == 13) {
                    this.chain += 1;
                    if (this.chain > this.cursorFrames.length - 1) {
                        this.chain = (byte) (this.cursorFrames.length - 1);
                        this.cursorDone = false;
                        this.comboActive = false;
                        changed = false;
                    }
                }
                if (this.cursorFrames[this.chain] < 6) {
                    g.setClip(this.boardLeft + this.curCol * this.cellWidth + (this.cellWidth >> 2),
                            this.boardMarginY + this.curRow * this.cellHeight
                                    + (this.cellHeight >> 2), 8, 10);
                    g.drawImage(this.digitImages[0], this.boardLeft + this.curCol * this.cellWidth + (this.cellWidth >> 2)
                                    - this.cursorFrames[this.chain] * 8, this.boardMarginY + this.curRow * this.cellHeight
                                    + (this.cellHeight >> 2), 20);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                }
            }
        }
    }

    public final void updateQueue() {
        switch (this.elapsed) {
            case 0:
                for (byte i = 0; i < this.blockOffsets.length; i += 1) {
                    this.blockOffsets[i] -= 4;
                    if (this.blockOffsets[i] <= -35) {
                        this.fallingTile = this.blockTypes[i];
                        this.blockOffsets[i] = (short) (29 * (this.blockTypes.length - 1) - 8);
                        this.elapsed = 1;
                        switch (this.deckSize) {
                            case 0:
                                switch (Hero.getInstance().characterType) {
                                    case 0:
                                        this.blockTypes[i] = this.buffer2[DrawUtil
                                                .randomBelow(5)];
                                        break;
                                    case 1:
                                        this.blockTypes[i] = this.buffer2[DrawUtil
                                                .randomBelow(7)];
                                        break;
                                    case 2:
                                        this.blockTypes[i] = this.buffer2[DrawUtil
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
                        this.deckSize = 0;
                    }
                }
                Hero.getInstance().update();
                BattleHero.getInstance().update();
                break;
            case 1:
                this.bottomY -= 2;
                if (this.bottomY < 196) {
                    this.hintY = this.fallingTile;
                    this.fallingTile = this.defaultSpeed;

                    this.bottomY = (short) (screenWidth - 24);
                    this.elapsed = 2;
                }
                Hero.getInstance().update();
                BattleHero.getInstance().update();
                break;
            case 2:
                this.hintWidth += this.cellHeight;
                if ((this.currentRow > this.cursor - this.ammo - 1)
                        || (this.hintWidth > this.screenHeight - 34)) {
                    for (byte i = 0; i < this.cells.length; i++) {
                        if (this.cells[i] == this.emptyCell) {
                            this.ammo++;
                            this.cells[i] = this.hintY;
                            break;
                        }
                    }
                    this.hintWidth = 26;
                    this.fallingTile = this.defaultSpeed;
                    this.hintY = this.defaultSpeed;
                    this.elapsed = 0;
                }
                Hero.getInstance().update();
                BattleHero.getInstance().update();
                break;
            default:
                Hero.getInstance().update();
                BattleHero.getInstance().update();
        }
    }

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
        if ((12 - this.cursor
                + this.ammo <= 13)
                && ((this.blocked) || (this.board[0][6] == this.emptyCell))) {
            return false;
        }
        return true;
    }

    public final void slidePiece() {
        if (this.isHinting) {
            this.dragStartX -= this.cellWidth;
            this.dragStartRow = (byte) (this.dragStartY / this.cellHeight - this.boardMarginY / this.cellHeight);
            this.dragStartCol = (byte) (this.dragStartX /
                    this.cellWidth - this.boardLeft / this.cellHeight);
            if (this.dragStartX <= this.cellWidth) {
                this.isHinting = false;
                this.dragStartX = this.cellWidth;
            }
        }
        if (this.isHinting) {
            for (byte i = this.dragStartRow; i < this.dragStartRow + 1; i++) {
                for (byte j = this.dragStartCol; j < this.dragStartCol + 1; j++) {
                    if (j > 0) {
                        if (this.board[i][(j - 1)] != this.emptyCell) {
                            this.baseValue = this.delay;
                            this.isHinting = false;
                            this.blocked = true;
                            this.dropX = (short) (this.dragStartX - 1);
                            this.dropY = (short) (this.dragStartY - 1);
                            this.dropCol = this.dragStartCol;
                            this.dropRow = this.dragStartRow;
                        }
                    } else if (j == 0) {
                        this.baseValue = this.delay;
                        this.isHinting = false;
                        this.blocked = true;
                        this.dropX = (short) (this.dragStartX - 1);
                        this.dropY = (short) (this.dragStartY - 1);
                    }
                }
            }
        }
    }
    public final void tick() {
        byte row;
        if (this.isHinting) {
            ++this.dropIndex;
            this.winner = this.dropIndex;
        }
        if (this.blocked) {
            if (this.firstMove) {
                ++this.dropIndex;
            }
            if (this.dropIndex % (this.winner + 2) == 0) {
                this.dropY += this.cellHeight;
                this.firstMove = false;
                this.dropIndex = (byte)(this.winner + 2);
            }
            this.dropRow = (byte)(this.dropY / this.cellHeight - this.boardMarginY / this.cellHeight);
            this.dropCol = (byte)(this.dropX / this.cellWidth - this.boardLeft / this.cellWidth);
            byte col;
            // Stop falling when cursor reaches the bottom or hits a filled cell
            if (this.dropY >= screenHeight - 68 - this.cellHeight) {
                board[this.dropRow - 1][this.dropCol] = this.baseValue;
                this.blocked = false;
            }
            for (row = this.dropRow; row < this.dropRow + 1; ++row) {
                for (col = this.dropCol; col < this.dropCol + 1; ++col) {
                    if (row < rowCount - 1 && board[row + 1][col] != emptyCell) {
                        board[row][col] = this.baseValue;
                        this.blocked = false;
                    }
                }
            }
        }
    }
    private void tallyNeighbors(byte row, byte col) {
        byte index;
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
    // -- Spawn chain particles from matches and clear them --
    public final void resolveMatches(byte gemType) {
        byte row;
        for (row = 0; row < this.rowCount; ++row) {
            for (byte col = 0; col < this.colCount; ++col) {
                if (this.board[row][col] == gemType) {
                    this.countCellMatches(row, col, gemType);
                    if (this.scoreB[0] > 1) {
                        this.board[row][col - 1] = this.board[row][col] = this.board[row][col + 1] = (byte)(gemType < 6 ? gemType + 55 : gemType);
                        if (changed) this.dirty = true;
                        if (this.flashReady) this.flashReady = false;
                    }
                    if (this.scoreB[1] > 1) {
                        this.board[row + 1][col] = this.board[row][col] = this.board[row - 1][col] = (byte)(gemType < 6 ? gemType + 55 : gemType);
                        if (changed) this.dirty = true;
                        this.flashReady = false;
                    }
                    if (this.scoreB[2] > 1) {
                        this.board[row - 1][col - 1] = this.board[row][col] = this.board[row + 1][col + 1] = (byte)(gemType < 6 ? gemType + 55 : gemType);
                        if (changed) this.dirty = true;
                        this.flashReady = false;
                    }
                    if (this.scoreB[3] > 1) {
                        this.board[row - 1][col + 1] = this.board[row][col] = this.board[row + 1][col - 1] = (byte)(gemType < 6 ? gemType + 55 : gemType);
                        if (changed) this.dirty = true;
                        this.flashReady = false;
                    }
                    if (this.doubleCounts[0] > 1) {
                        this.cellsFive[row][col - 1] = this.cellsFive[row][col] = this.cellsFive[row][col + 1] = gemType;
                        if (changed) this.dirty = true;
                        this.flashReady = false;
                    }
                    if (this.doubleCounts[1] > 1) {
                        this.cellsFive[row + 1][col] = this.cellsFive[row][col] = this.cellsFive[row - 1][col] = gemType;
                        if (changed) this.dirty = true;
                        this.flashReady = false;
                    }
                    if (this.doubleCounts[2] > 1) {
                        this.cellsFive[row - 1][col - 1] = this.cellsFive[row][col] = this.cellsFive[row + 1][col + 1] = gemType;
                        if (changed) this.dirty = true;
                        this.flashReady = false;
                    }
                    if (this.doubleCounts[3] > 1) {
                        this.cellsFive[row - 1][col + 1] = this.cellsFive[row][col] = this.cellsFive[row + 1][col - 1] = gemType;
                        if (changed) this.dirty = true;
                        this.flashReady = false;
                    }
                    if (this.pairCounts[0] > 1) {
                        this.board[row][col - 1] = this.board[row][col] = this.board[row][col + 1] = (byte)(gemType < 6 ? gemType + 55 : gemType);
                        if (changed) this.dirty = true;
                        this.flashReady = false;
                    }
                    if (this.pairCounts[1] > 1) {
                        this.board[row + 1][col] = this.board[row][col] = this.board[row - 1][col] = (byte)(gemType < 6 ? gemType + 55 : gemType);
                        if (changed) this.dirty = true;
                        this.flashReady = false;
                    }
                    if (this.pairCounts[2] > 1) {
                        this.board[row - 1][col - 1] = this.board[row][col] = this.board[row + 1][col + 1] = (byte)(gemType < 6 ? gemType + 55 : gemType);
                        if (changed) this.dirty = true;
                        this.flashReady = false;
                    }
                    if (this.pairCounts[3] > 1) {
                        this.board[row - 1][col + 1] = this.board[row][col] = this.board[row + 1][col - 1] = (byte)(gemType < 6 ? gemType + 55 : gemType);
                        if (changed) this.dirty = true;
                        this.flashReady = false;
                    }
                }
            }
        }
        if (this.penalty >= 127) {
            this.penalty = 0;
        }
        for (row = 0; row < this.rowCount; ++row) {
            for (byte col = 0; col < this.colCount; ++col) {
                if (this.cellsFive[row][col] != gemType) continue;
                if (this.cleared) {
                    this.vFlag[1] = true;
                    // Use the first particle slot that is not visible
                    for (byte slot = 0; slot < particles.length; ++slot) {
                        if (particles[slot].visible) continue;
                        particles[slot].setPosition(boardLeft + col * cellWidth, boardMarginY + row * cellHeight);
                        particles[slot].visible = true;
                        particles[slot].reset();
                        particles[slot].animating = true;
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
                            particles[slot].value = 90 + DrawUtil.randomBelow(10) + bonus;
                            Hero.getInstance().shieldActive[2] = false;
                        } else {
                            particles[slot].value = 60 + DrawUtil.randomBelow(30);
                        }
                        break;
                    }
                    if (MenuScreen.soundOn) {
                        SoundManager.getInstance().restart((byte) 8);
                    }
                    this.cleared = false;
                }
                this.health = gemType < 6 ? gemType : (byte)(gemType - 55);
                if (gemType < 6) {
                    boardGrid[this.health][0] = (byte)(gemType + 85);
                    boardGrid[this.health][1] = (byte)(gemType + 55);
                } else {
                    boardGrid[this.health][0] = (byte)(gemType + 30);
                    boardGrid[this.health][1] = gemType;
                }
                for (byte pos = 2; pos < boardGrid[0].length; ++pos) {
                    boardGrid[this.health][pos] = (byte)(this.health * 4 + 93 + (pos - 2));
                }
                this.board[row][col] = boardGrid[this.health][this.lastIndexes[this.health]];
                if (this.lastIndexes[this.health] == 6) {
                    this.cellsFive[row][col] = this.board[row][col] = this.emptyCell;
                    this.vEnable[1] = false;
                    this.rightAttack = this.health;
                    this.boardChanged = true;
                    this.flashReady = true;
                }
            }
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
		if (animating2 > 0) {
			comboCount2++;
			if (comboCount2 >= frameLimit) {
				animating2 = 0;
			}
		}
		if (comboCount2 >= 127) {
			comboCount2 = 0;
		}
	}

	// This Method Is Used For Activate Special Tiles:
	public final void markSpecialTiles() {
		// special tile codes 61, 62, 65 and 66; 63 and 64 are skipped
		for (byte special = 61; special < 67; special++) {
			if (special < 63 || special > 64) {
				for (byte row = 0; row < rowCount; row++) {
					for (byte col = 0; col < colCount; col++) {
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
							this.effectActive2 = true;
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
		for (byte row = 0; row < rowCount; row++) {
			for (byte col = 0; col < colCount; col++) {
				if (board[row][col] == tile) {
					applyMove(row, col, tile);
				}
			}
		}
	}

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
               if (neighborCounts[0] > 1)
               {
                  cellsTwo[row][col + 1] = type;
                  cellsTwo[row][col] = type;
                  cellsTwo[row][col - 1] = type;
                  if (MenuScreen.soundOn)
                  {
                     SoundManager.getInstance().restart((byte) 8);
                  }
                  animating2++;
                  comboCount2 = 0;
                  lastResult[type] = 4;
                  if (changed)
                  {
                     dirty = true;
                  }
                  byte slot = 0;
                  while (slot < particles.length)
                  {
                     if (!particles[slot].visible)
                     {
                        particles[slot].setPosition(
                           boardLeft + col * cellWidth,
                           boardMarginY + row * cellHeight);
                        particles[slot].visible = true;
                        particles[slot].reset();
                        particles[slot].animating = true;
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
                           particles[slot].value =
                              90 + DrawUtil.randomBelow(10) + bonus;
                           Hero.getInstance().shieldActive[2] = false;
                        }
                        else
                        {
                           particles[slot].value =
                              60 + DrawUtil.randomBelow(30);
                        }
                        break;
                     }
                     slot++;
                  }
               }
               if (neighborCounts[1] > 1)
               {
                  if (changed)
                  {
                     dirty = true;
                  }
                  if (MenuScreen.soundOn)
                  {
                     SoundManager.getInstance().restart((byte) 8);
                  }
                  animating2++;
                  comboCount2 = 0;
                  lastResult[type] = 4;
                  byte slot = 0;
                  while (slot < particles.length)
                  {
                     if (particles[slot].visible)
                     {
                        slot++;
                     }
                     else
                     {
                        particles[slot].setPosition(
                           boardLeft + col * cellWidth,
                           boardMarginY + row * cellHeight);
                        particles[slot].visible = true;
                        particles[slot].reset();
                        particles[slot].animating = true;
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
                           particles[slot].value =
                              90 + DrawUtil.randomBelow(10) + bonus;
                           Hero.getInstance().shieldActive[2] = false;
                        }
                        else
                        {
                           particles[slot].value =
                              60 + DrawUtil.randomBelow(30);
                        }
                        break;
                     }
                  }
                  cellsTwo[row + 1][col] = type;
                  cellsTwo[row][col] = type;
                  cellsTwo[row - 1][col] = type;
               }
               if (neighborCounts[2] > 1)
               {
                  if (changed)
                  {
                     dirty = true;
                  }
                  if (MenuScreen.soundOn)
                  {
                     SoundManager.getInstance().restart((byte) 8);
                  }
                  animating2++;
                  comboCount2 = 0;
                  lastResult[type] = 4;
                  byte slot = 0;
                  while (slot < particles.length)
                  {
                     if (particles[slot].visible)
                     {
                        slot++;
                     }
                     else
                     {
                        particles[slot].setPosition(
                           boardLeft + col * cellWidth,
                           boardMarginY + row * cellHeight);
                        particles[slot].visible = true;
                        particles[slot].reset();
                        particles[slot].animating = true;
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
                           particles[slot].value =
                              90 + DrawUtil.randomBelow(10) + bonus;
                           Hero.getInstance().shieldActive[2] = false;
                        }
                        else
                        {
                           particles[slot].value =
                              60 + DrawUtil.randomBelow(30);
                        }
                        break;
                     }
                  }
                  cellsTwo[row + 1][col + 1] = type;
                  cellsTwo[row][col] = type;
                  cellsTwo[row - 1][col - 1] = type;
               }
               if (neighborCounts[3] > 1)
               {
                  if (changed)
                  {
                     dirty = true;
                  }
                  if (MenuScreen.soundOn)
                  {
                     SoundManager.getInstance().restart((byte) 8);
                  }
                  animating2++;
                  comboCount2 = 0;
                  lastResult[type] = 4;
                  byte slot = 0;
                  while (slot < particles.length)
                  {
                     if (particles[slot].visible)
                     {
                        slot++;
                     }
                     else
                     {
                        particles[slot].setPosition(
                           boardLeft + col * cellWidth,
                           boardMarginY + row * cellHeight);
                        particles[slot].visible = true;
                        particles[slot].reset();
                        particles[slot].animating = true;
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
                           particles[slot].value =
                              90 + DrawUtil.randomBelow(10) + bonus;
                           Hero.getInstance().shieldActive[2] = false;
                        }
                        else
                        {
                           particles[slot].value =
                              60 + DrawUtil.randomBelow(30);
                        }
                        break;
                     }
                  }
                  cellsTwo[row + 1][col - 1] = type;
                  cellsTwo[row][col] = type;
                  cellsTwo[row - 1][col + 1] = type;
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
            if (cellsTwo[row][col] == type)
            {
               clearType = type;
               board[row][col] = (byte)
                  (cellsTwo[row][col] + 6 * lastResult[type]);
               if (lastResult[type] == 9)
               {
                  cellsTwo[row][col] = emptyCell;
                  board[row][col] = emptyCell;
                  dirty = false;
                  boardChanged = true;
               }
            }
            col++;
         }
         applyGravity();
         row++;
      }
   }

   public final void dropCarriedItem()
   {
      if (effectActive)
      {
         dragY += cellHeight;
         fallRow = (byte) (dragY / cellHeight - boardMarginY / cellHeight + 1);
         fallCol = (byte) (dragX / cellWidth - 1);
         if (dragY > boardMarginY + (rowCount - 2) * cellHeight)
         {
            board[fallRow - 1][fallCol] = fallingColor;
            effectActive = false;
            changed = true;
            active3 = true;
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
                        if (row == 0)
                        {
                           effectActive = false;
                        }
                        else
                        {
                           board[row - 1][col] = fallingColor;
                           effectActive = false;
                           changed = true;
                        }
                        active3 = true;
                     }
                  }
                  col++;
               }
               row++;
            }
         }
      }
   }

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
        	switch (type) {
			case 0:
				initialized = true;
				needsRedraw = false;
		        blinkPhase = 0;
		        chain = 0;
		        blinkTick = 0;
		        this.introIndex = 0;
		        bottomRow = 6;
		        animating2 = 0;
		        dirty = false;
		        comboActive = false;
		        difficulty2 = 2;
		        cursorIndex = 0;
		        itemCount = 0;
		        active = false;
		        active3 = false;
		        blocked2 = false;
		        cursor = 0;
		        changed = false;
		        bonusActive = false;
		        mascotFrame = 0;
		        baseSpeed = 55;
		        ammo = 0;
		        cursor = 0;
		        ammo = 0;
		        cleared = true;
		        rightAttack = 6;
		        paused = false;
		        finished = false;
		        leftAttack = 6;
		        carrierFrame = 0;
		        carrierX = 45;
		        firstRun = true;
		        cursorOffsetX = 0;
		        stage = 0;
		        clearGrids();
		        carriedItemX = 36;
		        if(cells != null){
		        	for (byte i = 0; i < cells.length; i += 1) {
			            cells[i] = emptyCell;
			        }
		        }
		        finished = false;
		        

				if (bonusImage == null) {
					bonusImage = DrawUtil.loadImage("img_victory.png");
				}
				if (bonusImage != null) {
					cursorY =(short) (-1 * bonusImage.getWidth());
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
				if(rankNumbers == null) {
					rankNumbers = new Image[5];
					for(byte i = 0; i < rankNumbers.length;) {
						rankNumbers[i] = DrawUtil.loadImage("stage_0" + (i + 1) + ".png");
						++i;
					}
				}
				if(rankNumbers != null) {
					cursorX =(short)  (-1 * rankNumbers[0].getWidth());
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
				if(digitImage == null) {
					digitImage = DrawUtil.loadImage("img_heart.png");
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
				
				
				do {
					animating[(DrawUtil.random.nextInt() >>> 1) % animating.length] = true;
				}while (!animating[(DrawUtil.random.nextInt() >>> 1) % animating.length]);
				
				if(cardImages == null) {
					cardImages = new Image[17];
					for(byte i = 0; i < cardImages.length;) {
						cardImages[i] = DrawUtil.loadImage("img_ground" + i + ".png");
						++i;
					}
				}
				if(buffer2 == null) {
					switch (Hero.getInstance().characterType){
						case 0:
							buffer2 = new byte[5];
                                for(byte i = 0;i < 3;) {
                                	buffer2[i] = i;
                                		++i;
                                }
                                for(byte i = 3;i < buffer2.length;++i) {
                                	buffer2[3] = (byte)(buffer2[0] + 55);
    	        			        buffer2[4] = (byte)(buffer2[2] + 55);
    	        					}	 
							break;
						case 1:
							buffer2 = new byte[7];
                                for(byte i = 0;i < 4;) {
                                	buffer2[i] = i;
                                		++i;
                                }
                                for(byte i = 4;i < buffer2.length;++i) {
                                	buffer2[4] = (byte)(buffer2[0] + 55);
    	        			        buffer2[5] = (byte)(buffer2[2] + 55);
    	        			        buffer2[6] = (byte)(buffer2[3] + 55);
    	        					}
							break;
						case 2:
							buffer2 = new byte[8];
                                for(byte i = 0;i < 6;) {
                                	buffer2[i] = i;
                                		++i;
                                }
                                for(byte i = 6;i < buffer2.length;++i) {
                                	buffer2[i] = (byte) (55 + DrawUtil.randomBelow(6));
    	        					}
							break;
					}
				}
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
				if(particles == null) {
					particles = new ScoreDisplay[10];
					for(byte i = 0; i < particles.length;) {
						particles[i] = new ScoreDisplay(this.effectImages);
						++i;
					}
				}
				if(bonusImages2 == null) {
					bonusImages2 = new Image[12];
					for(byte i = 0; i < bonusImages2.length;) {
						bonusImages2[i] = DrawUtil.loadImage("bonus_" + i + ".png");
						++i;
	        			}
				}
				if(heroImages == null) {
					heroImages = new Image[3];
					for(byte i = 0; i < heroImages.length;) {
						heroImages[i] = DrawUtil.loadImage("4_item_" + i + ".png");
						++i;
					}
				}
				break;
			case 1:
				if(tileImages == null) {
		        	tileImages = new Image[emptyCell];
		        	for(byte i = 0;i < tileImages.length;) {
		        		tileImages[i] = DrawUtil.loadImage("4_unit" + i + ".png");
	        			++i;
	        		}
				}
				if(buttonImages == null) {
					buttonImages = new Image[6];
					for(byte i = 0;i < buttonImages.length;) {
						buttonImages[i] = DrawUtil.loadImage("Monster_00" + (i + 1) + ".png");
            			++i;
            		}
				}
				if(cursorImage2 == null) {
					cursorImage2 = DrawUtil.loadImage("img_select.png");
				}
				if(bonusImages == null) {
					bonusImages = new Image[3];
					for(byte i = 0;i < 2;) {
						bonusImages[i] = DrawUtil.loadImage("img_warning" + i + ".png");
            			++i;
            		}
					bonusImages[2] = DrawUtil.loadImage("img_star.png");
				}
				if(buttonImages2 == null) {
					buttonImages2 = new Image[12];
					for(byte i = 0;i < buttonImages2.length;) {
						buttonImages2[i] = DrawUtil.loadImage("img_ready" + i + ".png");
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
				if(background == null) {
					background = DrawUtil.loadImage("img_double_hit.png");
				}
				if(cursorImage == null) {
					cursorImage = DrawUtil.loadImage("img_star.png");
				}

				if(cardBackImages == null) {
					cardBackImages = new Image[5];
					for(byte i = 0;i < cardBackImages.length;) {
						cardBackImages[i] = DrawUtil.loadImage("img_subItem" + i + ".png");
            			++i;
            		}
				}
				if(selectedCardImages == null) {
					selectedCardImages = new Image[5];
					for(byte i = 0;i < selectedCardImages.length;) {
						selectedCardImages[i] = DrawUtil.loadImage("img_subItem1" + i + ".png");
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
				
				if(bonusImages2 == null) {
					bonusImages2 = new Image[11];
					for(byte i = 0;i < bonusImages2.length;){
						bonusImages2[i] = DrawUtil.loadImage("bonus_"+ i +".png");
						i++;
					}
				}
				if(backgroundImage == null) {
					backgroundImage = DrawUtil.loadImage("flash.png");
				}
				break;
			case 3:
				if(random == null) {
					random = new Random();
				}
				if(clearSequence == null) {
					clearSequence = new byte[9];
					for(byte i = 2;i < 8;) {
						clearSequence[i] = (byte)('O' + (i - 2));
        				++i;
        			}
					clearSequence[8] = this.emptyCell;
				}
				this.boardBottom = (short) (this.screenHeight - 69);
				laneCount = (byte) (this.screenHeight / 40);
				if(blockTypes == null) {
					blockTypes = new byte[laneCount];
					blockOffsets = new short[laneCount];
					laneOrder = new byte[laneCount];
					flagged = new boolean[laneCount];
					for(byte i = 0;i < laneOrder.length;) {
        				laneOrder[i] = i;
        				flagged[i] = true;
        				++i;
        			}
					this.bottomY =(short) (this.screenWidth - 24);
					rowCount = (byte) board.length;
                    colCount = (byte) board[0].length;
				}
				if (laneOrder != null) {
					for(byte i = 0;i < blockTypes.length; ++i) {
						laneOrder[i] = i;
        				flagged[i] = true;
        			}
					this.bottomY =(short) (this.screenWidth - 24);
					if(cells == null) {
						cells = new byte[14];
						for(byte i = 0;i < cells.length;) {
							cells[i] = this.emptyCell;
							++i;
						}
					}
				}
				
				
				if(lastResult == null) {
					lastResult = new byte[7];
	        		for(byte i = 0;i < lastResult.length;) {
	        			lastResult[i] = 4;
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
				lastResult[6] = this.emptyCell;
				if(boardGrid == null) {
					boardGrid = new byte[6][7];
					for(byte i = 0;i < boardGrid.length;) {
						for(byte j = 6;j < boardGrid[i].length;) {
							boardGrid[i][j] = this.emptyCell;
	        				++j;
	        			}
	        			++i;
	        		}
				}
				if(barX == 0) {
					barX = (short) decorations[0].getWidth();
					barWidth = (short) (screenWidth - decorations[0].getWidth() - decorations[1].getWidth());
					barRightX = (short) (screenWidth - decorations[1].getWidth());
					averageScore = (short) decorations[0].getHeight();
					bannerHeight = (short) (screenHeight - 44 - decorations[1].getHeight());
					panelY = (short) (screenHeight - 62);
					panelX = 50;
				}
				for(byte i = 0;i < this.blockTypes.length; ++i) {
					if (laneCount < 6) {
	                    blockTypes[i] = i;
	                 } else if (i < 6){
	                	 blockTypes[i] = i;
	                 } else {
	                    blockTypes[i] = (byte) (i - 5);
	                 }
	                blockOffsets[i] = (short) (i * 29);
        		}
				
				clearGrids();
				fillQueue();
				board[0][6] = this.emptyCell;
			case 4:
				break;
			}
        } else {
        	switch (type) {
			case 0:
				background = null;
				bonusImages = null;
		        buttonImages2 = null;
		        lastResult = null;
		        vEnable = null;
		        clearSequence = null;
				break;
			}
        }
    }

    // Draws the attack animations of the right side (rightAttack) and the left side (leftAttack).
    private void drawAttackAnimations(Graphics g) {
        switch (this.rightAttack) {
            case 0:
                this.rightX = (short) (this.screenWidth - 50);
                getInstance().firstRun = false;
                this.offsetY = 0;
                g.drawImage(this.arrowImages[this.rightFrame[0]], this.rightX, this.offsetY + this.rightFrame[0] * 60, 4 | 16);
                this.rightTick++;
                if (this.rightTick % this.animSpeed == 0) {
                    if (this.rightFrame[0] == 3 && MenuScreen.soundOn) {
                        WavTable.getInstance();
                    }
                    this.rightFrame[0]++;
                    if (this.rightFrame[0] > this.arrowImages.length - 1) {
                        getInstance().firstRun = true;
                        BattleHero.getInstance().rollDamage(this.rightAttack);
                        BattleHero.getInstance().beginAnim((byte) 0);
                        this.rightFrame[0] = 0;
                        this.rightAttack = 6;
                        this.vFlag[1] = false;
                        this.boardChanged = true;
                        this.vEnable[1] = true;

                        this.vFlag[0] = false;
                        this.vFlag[1] = false;
                        this.vEnable[0] = true;
                        this.vEnable[1] = true;
                    }
                }
                break;
            case 1:
                this.rightX = (short) (this.screenWidth - this.flashFrames[this.rightFrame[1]].getWidth() - 5);
                getInstance().firstRun = false;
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
                        getInstance().firstRun = true;

                        this.rightFrame[1] = 0;
                        this.rightAttack = 6;
                        this.boardChanged = true;
                        this.vFlag[1] = false;
                        this.vEnable[1] = true;

                        this.vFlag[0] = false;
                        this.vFlag[1] = false;
                        this.vEnable[0] = true;
                        this.vEnable[1] = true;
                    }
                }
                break;
            case 2:
                getInstance().firstRun = false;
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
                        this.vFlag[1] = false;
                        this.boardChanged = true;
                        this.vEnable[1] = true;
                        getInstance().firstRun = true;

                        this.vFlag[0] = false;
                        this.vFlag[1] = false;
                        this.vEnable[0] = true;
                        this.vEnable[1] = true;
                    }
                }
                break;
            case 3:
                getInstance().firstRun = false;
                this.rightX = (short) (this.screenWidth - this.strikeFrames[this.rightFrame[3]].getWidth());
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
                        this.vFlag[1] = false;
                        this.vEnable[1] = true;
                        getInstance().firstRun = true;

                        this.vFlag[0] = false;
                        this.vFlag[1] = false;
                        this.vEnable[0] = true;
                        this.vEnable[1] = true;
                    }
                }
                break;
            case 4:
                getInstance().firstRun = false;
                this.rightX = (short) (this.screenWidth - BattleHero.getInstance().getBodyWidth() - 6);
                g.drawImage(this.lifeImages[this.rightFrame[4]], this.rightX + this.rightSlide, this.screenHeight - Hero.getInstance().getBodyHeight(), 4 | 16);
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
                        this.vFlag[1] = false;
                        this.vEnable[1] = true;
                        this.rightSlide = 0;
                        getInstance().firstRun = true;

                        this.vFlag[0] = false;
                        this.vFlag[1] = false;
                        this.vEnable[0] = true;
                        this.vEnable[1] = true;
                    }
                }
                break;
            case 5:
                this.rightX = 5;
                getInstance().firstRun = false;
                this.rightX = (short) (this.screenWidth - this.dotImages[this.rightFrame[5]].getWidth() - 7);
                g.drawImage(this.dotImages[this.rightFrame[5]], this.rightX, this.rightDropY, 4 | 16);
                this.rightTick++;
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
                        this.vFlag[1] = false;
                        this.vEnable[1] = true;
                        this.rightDropY = 0;
                        getInstance().firstRun = true;

                        this.vFlag[0] = false;
                        this.vFlag[1] = false;
                        this.vEnable[0] = true;
                        this.vEnable[1] = true;
                    }
                }
                break;
        }

        switch (this.leftAttack) {
            case 0:
                this.leftX = 0;
                this.leftY = 0;
                getInstance().firstRun = false;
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
                        getInstance().firstRun = true;
                        this.vFlag[0] = false;
                        this.vFlag[1] = false;
                        this.vEnable[0] = true;
                        this.vEnable[1] = true;
                    }
                }
                break;
            case 1:
                try {
                    this.leftX = 5;
                    getInstance().firstRun = false;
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
                            this.vFlag[0] = false;
                            this.vEnable[0] = true;
                            getInstance().firstRun = true;

                            this.vFlag[0] = false;
                            this.vFlag[1] = false;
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
                getInstance().firstRun = false;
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
                        this.vFlag[0] = false;
                        this.vEnable[0] = true;
                        getInstance().firstRun = true;

                        this.vFlag[0] = false;
                        this.vFlag[1] = false;
                        this.vEnable[0] = true;
                        this.vEnable[1] = true;

                    }
                }
                break;
            case 3:
                getInstance().firstRun = false;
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
                        this.vFlag[0] = false;
                        this.vEnable[0] = true;
                        getInstance().firstRun = true;

                        this.vFlag[0] = false;
                        this.vFlag[1] = false;
                        this.vEnable[0] = true;
                        this.vEnable[1] = true;
                    }
                }
                break;
            case 4:
                this.leftX = (short) (Hero.getInstance().getBodyWidth() - 5);
                getInstance().firstRun = false;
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
                        this.vFlag[0] = false;
                        this.vEnable[0] = true;
                        this.leftSlide = 0;
                        getInstance().firstRun = true;

                        this.vFlag[0] = false;
                        this.vFlag[1] = false;
                        this.vEnable[0] = true;
                        this.vEnable[1] = true;

                    }
                }
                break;
            case 5:
                this.leftX = 5;
                getInstance().firstRun = false;
                this.leftTick++;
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
                        this.vFlag[0] = false;
                        this.vEnable[0] = true;
                        this.leftDropY = 0;
                        getInstance().firstRun = true;

                        this.vFlag[0] = false;
                        this.vFlag[1] = false;
                        this.vEnable[0] = true;
                        this.vEnable[1] = true;

                    }
                }
                break;
            case 6:
                for (int i = 0; i < this.leftFrame.length; i++) {
                    this.leftFrame[i] = 0;
                }
                break;
        }
        if (this.rightTick >= 127) {
            this.rightTick = 0;
        }
    }

    // Draws the carried item and the carrier flying across the top of the screen.
    private void drawCarrier(Graphics g) {
        if (this.carriedItem != 0) {
            this.passCount = 0;
            g.drawImage(this.tileImages[this.carriedItem], this.carriedItemX, this.carriedItemOffset + this.carriedItemY, 4 | 16);
        }
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.drawRegion(this.buttonImages[this.carrierFrame], 0, 0, this.buttonImages[this.carrierFrame].getWidth(), 21, this.carrierTransform, this.carrierX, this.carrierY, this.carrierAnchor | 16);
    }

    public final void advance() {
        updateCarriedItem();
        switch (this.carrierState) {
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
            case 2:
                this.carriedItemOffset = 1;
                this.stateTick++;
                if (this.stateTick % 6 == 0) {
                    this.carrierFrame = 5;
                    this.fallingColor = this.carriedItem;
                    this.dragX = this.carriedItemX;
                    this.dragY = this.carriedItemY;
                    this.effectActive = true;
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
        if (this.passCount > 2) {
            changed = false;
            this.blocked2 = false;
            this.cursorDone = false;
            this.carryStep = 0;
            this.vFlag[0] = false;
            for (int i = 0; i < this.rowCount; i++) {
                for (int j = 0; j < this.colCount; j++) {
                    if (this.backCells[i][j] != this.emptyCell) {
                        this.board[i][j] = this.backCells[i][j] = this.emptyCell;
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
        if (!changed) {
            this.spawnTick++;
        }
        if (this.spawnTick >= 127) {
            this.spawnTick = 1;
        }
        for (int i = 0; i < 1; i++) {
            for (int j = 0; j < this.colCount; j++) {
                if (!changed && this.spawnTick % this.spawnInterval == 0 && !this.blocked2 && !this.cursorDone && this.board[i][j] == this.emptyCell) {
                    for (int row = 0; row < this.rowCount; row++) {
                        for (int col = 0; col < this.colCount; col++) {
                            if (this.board[row][col] >= 73 && this.board[row][col] <= 84) {
                                this.backCells[row][col] = this.board[row][col] = this.emptyCell;
                            }
                        }
                    }
                    byte column = (byte) ((this.random.nextInt() >>> 1) % (this.rowCount - 4) + 1);
                    do {
                        this.carriedItem = (byte) ((this.random.nextInt() >>> 1) % 10 + 63);
                    } while (this.carriedItem == 65 || this.carriedItem == 66 || this.carriedItem == 73);
                    this.stateTick++;
                    this.spawnTick = 0;
                    this.releaseX = (short) (36 + (column - 1) * this.cellWidth);
                    this.carryStep = 0;
                    this.active3 = false;
                    this.cursorDone = true;
                    this.releaseCount = 0;
                    this.spawnTick = 0;
                    this.passCount = 0;
                }
            }
        }
        if (this.carriedItemX == this.releaseX) {
            for (int i = 0; i < this.rowCount; i++) {
                for (int j = 0; j < this.colCount; j++) {
                    if (this.backCells[i][j] != this.emptyCell) {
                        this.backCells[i][j] = this.emptyCell;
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

    public final void handleGameKey(int k) {
        switch (k) {
            case -5:
            case Canvas.KEY_NUM5:
                if (!this.bonusActive) {
                    this.bonusActive = true;
                }
                if (this.ammo > 0 && 12 - this.cursor + this.ammo <= 13 && !this.isHinting && !this.blocked && this.board[this.cursor - this.ammo + 1][this.colCount - 2] == this.emptyCell && !this.dropping) {
                    this.ammo--;
                    for (byte i = (byte) (this.cells.length - 1); i >= 0; i--) {
                        if (this.cells[i] != this.emptyCell) {
                            if (MenuScreen.soundOn) {
                                SoundManager.getInstance().restart((byte) 7);
                            }
                            this.dragStartY = (short) (this.boardBottom - this.cellHeight - i * this.cellHeight);
                            this.dragStartX = (short) (this.screenWidth - 44);
                            this.isHinting = true;
                            this.delay = this.cells[i];
                            this.cells[i] = this.emptyCell;
                            this.dropIndex = 0;
                            this.firstMove = true;
                            return;
                        }
                    }
                }
                break;
            case -4:
            case Canvas.KEY_NUM6:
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
                if (getInstance().active
                        && getInstance().itemVisible[this.selectedItem]
                        && getInstance().itemValue[this.selectedItem] > 0) {
                    if (this.deckSize == 0) {
                        getInstance().itemValue[this.selectedItem]--;
                        System.out.println(new StringBuffer().append(getInstance().itemImageIndex[this.selectedItem]).toString());
                        this.deckSize = (byte) (getInstance().itemImageIndex[this.selectedItem] + 1);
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
                if (this.boardBottom < this.boardMarginY + this.rowCount * this.cellHeight) {
                    this.boardBottom += this.cellHeight;
                    this.animFrame = 2;
                    return;
                }
                break;
            case -1:
            case Canvas.KEY_NUM2:
                if (this.cursor == this.rowCount - 1 && this.ammo > 0 && this.rowCount - 1 - this.cursor + this.ammo <= this.rowCount - 1) {
                    this.boardBottom -= this.cellHeight;
                    this.animFrame = 2;
                    this.cursorTick = 0;
                    return;
                }
                if (this.boardBottom > 60
                        && 6 - this.cursor + this.ammo <= 6) {
                    this.boardBottom -= this.cellHeight;
                    this.animFrame = 2;
                    this.cursorTick = 0;
                    return;
                }
                break;
            default:
                break;
        }
    }

    public final void handleMenuKey(int k) {
        switch (k) {
            case -2:
            case Canvas.KEY_NUM8:
                if (this.cursorIndex == this.cardBackImages.length - 1) {
                    this.cursorIndex = 0;
                    this.baseSpeed = 55;
                } else {
                    this.cursorIndex++;
                    this.baseSpeed += this.cardBackImages[0].getHeight() << 1;
                }
                break;
            case -1:
            case Canvas.KEY_NUM2:
                if (this.cursorIndex == 0) {
                    this.cursorIndex = (byte) (this.cardBackImages.length - 1);
                    this.baseSpeed = 159;
                } else {
                    this.cursorIndex--;
                    this.baseSpeed -= this.cardBackImages[0].getHeight() << 1;
                }
                break;
            default:
                break;
        }
    }

    // Resolves the effect of the given piece placed at (row, col).
    private void applyMove(byte row, byte col, byte piece) {
        byte step = 1;

        switch (piece) {
            case 63: {
                curRow = row;
                curCol = col;

                comboActive = true;
                if (active2) {
                    if (chain == cursorFrames.length - 1) {
                        codeBuf[0] = 0x48;
                        codeBuf[1] = 0x3F;
                        codeBuf[2] = 0x48;
                        piece = 63;
                        lastEffect = piece;
                        flashReady = false;
                        dirty = true;
                        achievementPending = true;
                    }
                }
                break;
            }

            case 64: { // eight neighbouring cells
                curRow = row;
                curCol = col;
                baseRow = row;
                baseCol = col;

                comboActive = true;
                backCells[curRow][curCol] = piece;
                if (chain == cursorFrames.length - 1) {
                    if (active3 && !blocked2) {
                        // Left
                        if (baseCol > 0 && board[baseRow][baseCol - 1] != emptyCell) {
                            backCells[baseRow][baseCol - 1] = board[baseRow][baseCol - 1];
                            active2 = false;
                        }
                        // Right
                        if (baseCol < colCount - 1 && board[baseRow][baseCol + 1] != emptyCell) {
                            backCells[baseRow][baseCol + 1] = board[baseRow][baseCol + 1];
                            active2 = false;
                        }
                        // Up
                        if (baseRow > 0 && board[baseRow - 1][baseCol] != emptyCell) {
                            backCells[baseRow - 1][baseCol] = board[baseRow - 1][baseCol];
                            active2 = false;
                        }
                        // Down
                        if (baseRow < rowCount - 1 && board[baseRow + 1][baseCol] != emptyCell) {
                            backCells[baseRow + 1][baseCol] = board[baseRow + 1][baseCol];
                            active2 = false;
                        }
                        if (baseRow > 0 && baseCol > 0) {
                            if (board[baseRow - 1][baseCol - 1] != emptyCell) {
                                backCells[baseRow - 1][baseCol - 1] = board[baseRow - 1][baseCol - 1];
                                active2 = false;
                            }
                        }
                        if (baseRow < rowCount - 1 && baseCol < colCount - 1) {
                            if (board[baseRow + 1][baseCol + 1] != emptyCell) {
                                backCells[baseRow + 1][baseCol + 1] = board[baseRow + 1][baseCol + 1];
                                active2 = false;
                            }
                        }
                        if (baseRow > 0 && baseCol < colCount - 1) {
                            if (board[baseRow - 1][baseCol + 1] != emptyCell) {
                                backCells[baseRow - 1][baseCol + 1] = board[baseRow - 1][baseCol + 1];
                                active2 = false;
                            }
                        }
                        if (baseRow < rowCount - 1 && baseCol > 0) {
                            if (board[baseRow + 1][baseCol - 1] != emptyCell) {
                                backCells[baseRow + 1][baseCol - 1] = board[baseRow + 1][baseCol - 1];
                                active2 = false;
                            }
                            active3 = false;
                        }
                        if (!active2) {
                            if (cleared) {
                                vFlag[0] = true;
                                clearStep = 0;
                                counter = 0;
                                cleared = false;
                            }
                            dirty = false;
                            active2 = false;

                            piece = 64;
                            lastEffect = piece;

                            clearing = true;
                        }
                    }
                }
                if (active2 && chain == cursorFrames.length - 1) {
                    codeBuf[0] = 0x4D;
                    codeBuf[1] = 0x40;
                    codeBuf[2] = 0x4E;
                    piece = 64;
                    lastEffect = piece;
                    blocked2 = true;
                    dirty = true;
                }
                break;
            }

            case 67: { // whole row
                for (byte k = row; k < row + step; k++) {
                    for (byte h = 0; h < colCount; h++) {
                        if (board[k][h] == piece) {
                            curRow = k;
                            curCol = h;

                            comboActive = true;
                        }
                        if (board[k][h] != piece && board[k][h] != emptyCell) {
                            if (chain == cursorFrames.length - 1) {
                                if (active3 && !blocked2) {
                                    if (cleared) {
                                        vFlag[0] = true;
                                        clearStep = 0;
                                        counter = 0;
                                        cleared = false;
                                    }
                                    dirty = false;
                                    active2 = false;
                                    lastEffect = piece;
                                    clearing = true;
                                }
                                active3 = false;
                            }
                        }
                    }
                    if (active2 && chain == cursorFrames.length - 1) {
                        codeBuf[0] = 0x49;
                        codeBuf[1] = 0x43;
                        codeBuf[2] = 0x49;
                        piece = 67;
                        lastEffect = piece;
                        blocked2 = true;
                        dirty = true;
                    }
                }

                break;
            }

            case 68: { // whole column
                System.out.println(blocked2);
                for (byte j = 0; j < rowCount; j++) {
                    for (byte k = col; k < col + step; k++) {
                        if (board[j][k] == piece) {
                            curRow = j;
                            curCol = k;

                            comboActive = true;
                        }

                        if (board[j][k] != piece && board[j][k] != emptyCell) {
                            if (chain == cursorFrames.length - 1) {
                                if (active3 && !blocked2) {
                                    if (cleared) {
                                        vFlag[0] = true;
                                        clearStep = 0;
                                        counter = 0;
                                        cleared = false;
                                    }
                                    dirty = false;
                                    active2 = false;
                                    lastEffect = piece;
                                    clearing = true;
                                    active3 = false;
                                }
                            }
                        }
                    }
                    if (j == rowCount - step) {
                        if (active2 && chain == cursorFrames.length - 1) {
                            codeBuf[0] = 0x4A;
                            codeBuf[1] = 0x44;
                            codeBuf[2] = 0x4A;
                            dirty = true;
                            blocked2 = true;
                            piece = 68;
                            lastEffect = piece;
                        }
                    }
                }

                break;
            }

            case 69: { // destroy diag up-right / down-left
                for (byte k = 0; k < rowCount; k++) {
                    for (byte h = col; h < col + step; h++) {
                        if (board[k][h] == piece) {
                            curRow = k;
                            curCol = h;
                            baseRow = k;
                            baseCol = h;
                            altRow = k;
                            altCol = h;
                            comboActive = true;
                            backCells[altRow][altCol] = piece;
                        }
                    }
                }
                if (chain == cursorFrames.length - 1) {
                    if (active3 && !blocked2) {
                        while (curCol < colCount - 1 && curRow > 0) {
                            if (chain == cursorFrames.length - 1) {
                                if ((board[curRow - step][curCol + step] != emptyCell && board[curRow - step][curCol + step] != piece)) {
                                    backCells[curRow - step][curCol + step] = board[curRow - step][curCol + step];
                                    active2 = false;
                                    if (cleared) {
                                        vFlag[0] = true;
                                        clearStep = 0;
                                        counter = 0;
                                        cleared = false;
                                    }
                                    active2 = false;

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
                            if (chain == cursorFrames.length - 1) {
                                if ((board[baseRow + step][baseCol - step] != emptyCell && board[baseRow + step][baseCol - step] != piece)) {
                                    backCells[baseRow + step][baseCol - step] = board[baseRow + step][baseCol - step];
                                    active2 = false;
                                    if (cleared) {
                                        vFlag[0] = true;
                                        clearStep = 0;
                                        counter = 0;
                                        cleared = false;
                                    }
                                    active2 = false;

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
                        active3 = false;
                    }
                }
                if (active2 && chain == cursorFrames.length - 1) {
                    codeBuf[0] = 0x4B;
                    codeBuf[1] = 0x45;
                    codeBuf[2] = 0x4B;
                    piece = 69;
                    lastEffect = piece;
                    blocked2 = true;
                    dirty = true;
                }
                break;
            }

            case 70: { // destroy diag down-right / up-left
                if (board[row][col] == piece) {
                    curRow = row;
                    curCol = col;
                    baseRow = row;
                    baseCol = col;
                    altRow = row;
                    altCol = col;
                    comboActive = true;
                    backCells[altRow][altCol] = piece;
                }
                if (chain == cursorFrames.length - 1) {
                    if (active3 && !blocked2) {
                        while (curCol > 0 && curRow > 0) {
                            if (chain == cursorFrames.length - 1) {
                                if ((board[curRow - step][curCol - step] != emptyCell && board[curRow - step][curCol - step] != piece)) {
                                    backCells[curRow - step][curCol - step] = board[curRow - step][curCol - step];
                                    active2 = false;
                                    if (cleared) {
                                        vFlag[0] = true;
                                        clearStep = 0;
                                        counter = 0;
                                        cleared = false;
                                    }
                                    active2 = false;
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
                            if (chain == cursorFrames.length - 1) {
                                if ((board[baseRow + step][baseCol + step] != emptyCell && board[baseRow + step][baseCol + step] != piece)) {
                                    backCells[baseRow + step][baseCol + step] = board[baseRow + step][baseCol + step];
                                    active2 = false;
                                    if (cleared) {
                                        vFlag[0] = true;
                                        clearStep = 0;
                                        counter = 0;
                                        cleared = false;
                                    }
                                    active2 = false;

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

                        active3 = false;
                    }
                }
                if (active2 && chain == cursorFrames.length - 1) {
                    codeBuf[0] = 0x4C;
                    codeBuf[1] = 0x46;
                    codeBuf[2] = 0x4C;
                    piece = 70;
                    lastEffect = piece;
                    blocked2 = true;
                    dirty = true;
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
                    comboActive = true;
                    backCells[altRow][altCol] = piece;
                }
                if (chain == cursorFrames.length - 1) {
                    if (active3 && !blocked2) {
                        for (byte k = curRow; k < curRow + step; k++) {
                            for (byte h = 0; h < colCount; h++) {
                                if (board[k][h] != emptyCell && chain == cursorFrames.length - 1 && board[k][h] != piece) {
                                    backCells[k][h] = board[k][h];
                                    if (cleared) {
                                        vFlag[0] = true;
                                        clearStep = 0;
                                        counter = 0;
                                        cleared = false;
                                    }
                                    active2 = false;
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
                                    backCells[k][h] = board[k][h];
                                    if (cleared) {
                                        vFlag[0] = true;
                                        clearStep = 0;
                                        counter = 0;
                                        cleared = false;
                                    }
                                    active2 = false;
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
                    active3 = false;
                }
                if (active2 && chain == cursorFrames.length - 1) {
                    clearSequence[0] = 0x4D;
                    clearSequence[1] = 0x47;
                    codeBuf[2] = 0x4D;
                    piece = 71;
                    lastEffect = piece;
                    blocked2 = true;
                    dirty = true;
                }
                break;
            }
            case 72: { // destroy X
                if (board[row][col] == piece) {
                    curRow = row;
                    curCol = col;
                    baseRow = row;
                    baseCol = col;
                    anchorRow = row;
                    anchorCol = col;
                    cursorIndexC = row;
                    cursorIndexD = col;
                    altRow = row;
                    altCol = col;
                    comboActive = true;
                    backCells[altRow][altCol] = piece;
                }
                if (chain == cursorFrames.length - 1) {
                    if (active3 && !blocked2) {
                        while (curCol < colCount - 1 && curRow > 0) {
                            if (chain == cursorFrames.length - 1) {
                                if ((board[curRow - step][curCol + step] != emptyCell && board[curRow - step][curCol + step] != piece)) {
                                    backCells[curRow - step][curCol + step] = board[curRow - step][curCol + step];
                                    active2 = false;
                                    if (cleared) {
                                        vFlag[0] = true;
                                        clearStep = 0;
                                        counter = 0;
                                        cleared = false;
                                    }
                                    active2 = false;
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
                            if (chain == cursorFrames.length - 1) {
                                if ((board[baseRow + step][baseCol - step] != emptyCell && board[baseRow + step][baseCol - step] != piece)) {
                                    backCells[baseRow + step][baseCol - step] = board[baseRow + step][baseCol - step];
                                    active2 = false;
                                    if (cleared) {
                                        vFlag[0] = true;
                                        clearStep = 0;
                                        counter = 0;
                                        cleared = false;
                                    }
                                    active2 = false;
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
                        while (anchorRow > 0 && anchorCol > 0) {
                            if (chain == cursorFrames.length - 1) {
                                if ((board[anchorRow - step][anchorCol - step] != emptyCell
                                        && board[anchorRow - step][anchorCol - step] != piece)) {
                                    backCells[anchorRow - step][anchorCol - step] = board[anchorRow - step][anchorCol - step];
                                    active2 = false;
                                    if (cleared) {
                                        vFlag[0] = true;
                                        clearStep = 0;
                                        counter = 0;
                                        cleared = false;
                                    }
                                    active2 = false;
                                    clearSequence[0] = 0x4E;
                                    clearSequence[1] = 0x48;
                                    piece = 72;
                                    lastEffect = piece;
                                    clearing = true;
                                    flashReady = false;
                                }
                            }
                            anchorRow--;
                            anchorCol--;
                        }
                        while (cursorIndexC < rowCount - 1 && cursorIndexD < colCount - 1) {
                            if (chain == cursorFrames.length - 1) {
                                if ((board[cursorIndexC + step][cursorIndexD + step] != emptyCell
                                        && board[cursorIndexC + step][cursorIndexD + step] != piece)) {
                                    backCells[cursorIndexC + step][cursorIndexD + step] = board[cursorIndexC + step][cursorIndexD + step];
                                    active2 = false;
                                    if (cleared) {
                                        vFlag[0] = true;
                                        clearStep = 0;
                                        counter = 0;
                                        cleared = false;
                                    }
                                    active2 = false;
                                    clearSequence[0] = 0x4E;
                                    clearSequence[1] = 0x48;
                                    piece = 72;
                                    lastEffect = piece;
                                    clearing = true;
                                    flashReady = false;
                                }
                            }

                            cursorIndexC++;
                            cursorIndexD++;
                        }

                        active3 = false;
                    }
                }
                if (active2 && chain == cursorFrames.length - 1) {
                    codeBuf[0] = 0x4E;
                    codeBuf[1] = 0x48;
                    codeBuf[2] = 0x4E;
                    piece = 72;
                    lastEffect = piece;
                    blocked2 = true;
                    dirty = true;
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
        restarted = true;
        introIndex = 0;
        active = false;

        for (byte i = 0; i < cells.length; i++)
            cells[i] = emptyCell;

        active3 = false;
        blocked2 = false;
        firstRun = true;
        rightAttack = 6;
        leftAttack = 6;
        buffer2 = null;
        carrierState = 0;
        piecesPending = 0;
        effectActive = false;
        carrierTransform = 0;
        hintY = defaultSpeed;
        hintWidth = 26;
        cursor = 0;
        animating2 = 0;
        currentRow = 0;
        carrierAnchor = 4;
        passCount = 0;
        changed = false;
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
        health = 7;
        rightAttack = 6;
        leftAttack = 6;
        rightTick = 0;
        leftTick = 0;
        penalty = 0;
        animTick = 1;
        hintY = defaultSpeed;
        fallingTile = defaultSpeed;
        delay = defaultSpeed;
        isHinting = false;
        blocked = false;
        completed = false;
        cursor = 0;
        ammo = 0;
        ammo = 0;
        delay = defaultSpeed;
        isHinting = false;
        baseValue = defaultSpeed;
        blocked = false;

        for (byte i = 0; i < blockOffsets.length; i++)
            blockOffsets[i] = (short) (i * 29);

        elapsed = 0;

        for (byte i = 0; i < vFlag.length; i++)
            vFlag[i] = false;

        cursor = 0;
        ammo = 0;
        blocked = false;
    }
}
