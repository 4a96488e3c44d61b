/*
 * Drives the front-end screens from GameCanvas.state. GameCanvas calls a paint method and a key
 * handler for the current state. A handler moves on by calling loadScreen, which either loads a
 * screen's images and resets its variables or frees them, and then setting the new state. Counters
 * such as the title's opening sizes and the loading bar are public so GameCanvas.update can
 * advance them between paints. The sound settings are static and shared with GameCanvas2's in-game
 * panel, and the shop, the match progress and the round setup write straight into the Hero,
 * BattleHero and GameCanvas2 singletons.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The front end: splash, sound prompt, title, loading, menus, hero select, shop, round end and exit prompt.
public final class MenuScreen {
	// Sound settings, shared with GameCanvas2's in-game settings panel (state 25)
	public static boolean soundOn; // sound on
	public static boolean restartMusic; // (re)start the menu music on the next update
	public static boolean helpFromMenu; // help was opened from the main menu
	public static byte settingsRow = 1; // settings row under the arrow: 0 on, 1 off
	public static short settingsArrowY = 132; // y of the settings arrow: 105 on, 132 off
	public static byte[] rowIcons = { 0, 2 }; // blockIcons shown on the on / off rows
	/**
	 * Horizontal offset of the menu arrow, stepped through 0 to 4 by animateArrow.
	 */
	public static byte bobOffset;
	public static byte animFrame;
	public static Image titleImage;
	public static Image[] soundLabelImages;
	public static Image[] blockIcons; // 0 "on", 1 "on" lit, 2 "off" lit, 3 "off"
	public static Image tickImage; // tick on the active row
	public static Image arrowImage;
	public static Image baseImage;
	public static Image mascotImage;
	public static Image blinkIcon;

	// Splash (0)
	public byte splashTicks;
	// Title (1), animated by GameCanvas.update
	public byte openSizeX;
	public byte openSizeY;
	public byte openTicksLeftX;
	public byte openTicksLeftY;
	/**
	 * Top of the title picture; loadScreen(1) starts it at minus the picture's height, so it
	 * begins wholly above the screen, and paintTitle shows the logo only once it reaches 120.
	 */
	public int titlePictureY;
	public short logoOffsetY;
	public Image titlePicture;
	public boolean titleInPlace;
	public boolean promptShown;
	/**
	 * The prompt is drawn only while this is below 3, so its cycle sets the blink.
	 */
	public byte promptBlink;
	public byte titleTicks;
	// Loading (14)
	public short barWidth;
	public byte loadTicks;
	/**
	 * Number of dots after the loading text; drawTip cuts them from a three-character string, so
	 * it must stay between 0 and 3.
	 */
	public byte dotCount;
	/**
	 * Picks where the loading screen leads: handleTitleKey sets 0, startRound 3 and returnToMenu
	 * 4.
	 */
	public byte mode;
	// Shop (8): highlighted item kind
	public byte shopIndex;
	// Face row of the opponent (BattleHero.loadImages(character + 1))
	public byte character;

	private short screenWidth;
	private short screenHeight;
	private Image splashImage;
	private Image logoImage;
	private Image heroImage;
	private Image[] shopImages;
	private Sprite[] sprites;
	private byte animTimer;
	private byte menuIndex;
	private byte heroIndex;
	private byte level; // opponent, 0 to 10
	private byte tip;
	private String message; // shop answer to the last key
	/**
	 * Set by the key handlers of the unused states and cleared by clearFlags on release; while it
	 * is set, paintPlain draws the back label in the highlight colour.
	 */
	private boolean pressed;

	/**
	 * Order matches the menuIndex cases in handleKey: new game, settings, help, about, exit.
	 */
	private static final String[] MENU_ITEMS = { "新游戏", "设置", "帮助", "关于", "退出" };
	private static final String[] HERO_LEVELS = { "简单", "普通", "困难" };
	// Item kinds in the order of bonus_N.png / GameCanvas2.itemImages
	private static final String[] ITEM_NAMES = { "魔法球A", "魔法球B", "魔法球C", "魔法球D", "魔法球E", "魔法球F",
			"冰盾A", "冰盾B", "回复100", "回复200", "回复400", "随机魔法" };
	// Index into Hero.prices {80, 100, 200}: balls 80, shields and random magic 100, heals 80/100/200
	private static final byte[] PRICE_TIERS = { 0, 0, 0, 0, 0, 0, 1, 1, 0, 1, 2, 1 };
	// Opponent level -> face row (as BattleHero.render picks it)
	private static final byte[] FACE_ROWS = { 0, 1, 2, 3, 4, 3, 5, 6, 7, 7, 8 };
	private static final String[] TIPS = { "三个以上同色宝石相连就会消除,并产生攻击敌人的魔法球。",
			"右/6选择道具,左/4使用道具,道具可以在商店用积分购买。", "五局三胜,赢得比赛就能挑战下一个对手。" };
	private static final String HELP = "五局三胜,先赢三局者获胜。上/2、下/8移动发射位置,确定/5发射宝石。"
			+ "三个以上同色宝石相连即可消除,产生攻击敌人的魔法球。右/6选择道具,左/4使用道具。左软键暂停,右软键退出。";

	public MenuScreen(short width, short height) {
		this.screenWidth = width;
		this.screenHeight = height;
		this.loadScreen((byte) 0, true);
	}

	// Loads (load) or frees the images of a screen; loading also resets the screen's variables.
	public final void loadScreen(byte state, boolean load) {
		// Each case is a GameCanvas.state value. Images are loaded only while their field is null,
		// so loading a screen twice reuses them, but the screen's variables are reset on every
		// load.
		switch (state) {
		case 0:
			if (!load) {
				this.splashImage = null;
			} else if (this.splashImage == null) {
				this.splashImage = DrawUtil.loadImage("menu_splash.png");
			}
			break;
		case 1:
			if (load) {
				if (this.titlePicture == null) {
					this.titlePicture = DrawUtil.loadImage("menu_title.png");
				}
				if (this.logoImage == null) {
					this.logoImage = DrawUtil.loadImage("menu_logo.png");
				}
				this.loadSprites();
				this.openTicksLeftX = 30;
				this.openTicksLeftY = 30;
				this.openSizeX = 0;
				this.openSizeY = 0;
				this.titlePictureY = -this.titlePicture.getHeight();
				this.logoOffsetY = 100;
				this.titleInPlace = false;
				this.promptShown = false;
				this.promptBlink = 0;
				this.titleTicks = 0;
			} else {
				this.titlePicture = null;
				this.sprites = null;
			}
			break;
		case 2:
			if (load) {
				// Freeing the title drops its picture and the falling gems but keeps logoImage,
				// which the menu draws too.
				this.loadScreen((byte) 1, false); // the title is not shown again
				if (this.logoImage == null) {
					this.logoImage = DrawUtil.loadImage("menu_logo.png");
				}
				if (MenuScreen.arrowImage == null) {
					MenuScreen.arrowImage = DrawUtil.loadImage("img_arrow.png");
				}
				this.menuIndex = 0;
			} else {
				this.logoImage = null;
			}
			break;
		case 4:
		case 25:
			if (load) {
				if (MenuScreen.titleImage == null) {
					MenuScreen.titleImage = DrawUtil.loadImage("menu_set_title.png");
				}
				if (MenuScreen.soundLabelImages == null) {
					MenuScreen.soundLabelImages = new Image[1];
					MenuScreen.soundLabelImages[0] = DrawUtil.loadImage("menu_set_sound.png");
				}
				if (MenuScreen.blockIcons == null) {
					MenuScreen.blockIcons = new Image[4];
					for (byte i = 0; i < MenuScreen.blockIcons.length; ++i) {
						MenuScreen.blockIcons[i] = DrawUtil.loadImage("menu_block" + i + ".png");
					}
				}
				if (MenuScreen.tickImage == null) {
					MenuScreen.tickImage = DrawUtil.loadImage("menu_tick.png");
				}
				if (MenuScreen.arrowImage == null) {
					MenuScreen.arrowImage = DrawUtil.loadImage("img_arrow.png");
				}
				if (MenuScreen.baseImage == null) {
					MenuScreen.baseImage = DrawUtil.loadImage("menu_base.png");
				}
				if (MenuScreen.mascotImage == null) {
					MenuScreen.mascotImage = DrawUtil.loadImage("menu_mascot.png");
				}
				if (MenuScreen.blinkIcon == null) {
					MenuScreen.blinkIcon = DrawUtil.loadImage("menu_blink.png");
				}
				// setSound rewrites settingsRow, the arrow y and the row icons from soundOn, so an
				// arrow left on the other row by an unapplied move starts again on the active row.
				MenuScreen.setSound(MenuScreen.soundOn); // the arrow starts on the active row
			}
			break;
		case 5:
			if (load) {
				if (this.heroImage == null) {
					this.heroImage = DrawUtil.loadImage("hero_001.png");
				}
				// The selection starts on the hero chosen last, since handleNavigation stores the
				// pick in Hero.characterType.
				this.heroIndex = Hero.getInstance().characterType;
			} else {
				this.heroImage = null;
			}
			break;
		case 8:
			if (load) {
				if (this.shopImages == null) {
					// One image per item kind, so bonus_0 to bonus_11 line up by index with
					// ITEM_NAMES and PRICE_TIERS.
					this.shopImages = new Image[ITEM_NAMES.length];
					for (byte i = 0; i < this.shopImages.length; ++i) {
						this.shopImages[i] = DrawUtil.loadImage("bonus_" + i + ".png");
					}
				}
				// The shop reuses the title's gem sprites if they are still loaded; freeing either
				// screen drops them for both.
				this.loadSprites();
				this.shopIndex = 0;
				this.message = null;
			} else {
				this.shopImages = null;
				this.sprites = null;
			}
			break;
		case 14:
			if (load) {
				this.barWidth = 0;
				this.loadTicks = 0;
				this.dotCount = 0;
				// Each loading screen shows one tip, picked at random.
				this.tip = (byte) DrawUtil.randomBelow(TIPS.length);
			}
			break;
		default: // 13, 15, 16, 19, 24: nothing to load or free
			break;
		}
	}

	// Gems falling behind the title and the shop
	private void loadSprites() {
		// Six gem sprites, one per unit image, created once and kept until a screen using them is
		// freed.
		if (this.sprites == null) {
			this.sprites = new Sprite[6];
			for (byte i = 0; i < this.sprites.length; ++i) {
				this.sprites[i] = new Sprite(DrawUtil.loadImage("4_unit" + i + ".png"));
			}
		}
	}

	// Set 0: the title (fast rain); set 1: the shop (slow drift).
	public final void updateSprites(byte set) {
		// After the sprites are freed this just returns.
		final Sprite[] sprites = this.sprites;
		if (sprites == null) {
			return;
		}
		for (byte i = 0; i < sprites.length; ++i) {
			if (sprites[i].visible) {
				sprites[i].update();
				// A sprite goes invisible once its y reaches the screen height, that is, after it
				// has fallen off the bottom.
				sprites[i].visible = sprites[i].y < this.screenHeight;
			} else if (DrawUtil.randomBelow(20) == 0) {
				// The x range leaves 16 pixels at the right, and y -16 starts the gem just above
				// the top; on a 240-wide screen, for example, x stays below 224.
				sprites[i].setPosition((short) DrawUtil.randomBelow(this.screenWidth - 16), (short) -16);
				sprites[i].velocityY = (short) (set == 0 ? 6 : 2);
				sprites[i].visible = true;
			}
		}
	}

	private void paintSprites(Graphics g) {
		final Sprite[] sprites = this.sprites;
		if (sprites != null) {
			for (byte i = 0; i < sprites.length; ++i) {
				sprites[i].paint(g);
			}
		}
	}

	// On: row 0 ticked and lit; off: row 1.
	private static void setSound(boolean on) {
		// Worked case: on gives row 0, arrow y 105 and icons 1 and 3; off gives row 1, y 132 and
		// icons 0 and 2. soundOn changes only here, so moving settingsRow alone does nothing until
		// applySettingsRow commits it.
		MenuScreen.soundOn = on;
		MenuScreen.settingsRow = (byte) (on ? 0 : 1);
		MenuScreen.settingsArrowY = (short) (on ? 105 : 132);
		MenuScreen.rowIcons[0] = (byte) (on ? 1 : 0);
		MenuScreen.rowIcons[1] = (byte) (on ? 3 : 2);
	}

	// Applies the settings row under the arrow: music on or stopped.
	public static void applySettingsRow() {
		// Turns the row under the arrow into the real setting, then starts or stops sound 5 to
		// match.
		MenuScreen.setSound(MenuScreen.settingsRow == 0);
		if (MenuScreen.soundOn) {
			SoundManager.getInstance().restart((byte) 5);
		} else {
			SoundManager.getInstance().stop((byte) 5);
		}
	}

	/**
	 * Resets the clip to the whole screen before filling it black, so a clip left by earlier
	 * drawing cannot leave old pixels showing.
	 */
	private void clear(Graphics g) {
		g.setClip(0, 0, this.screenWidth, this.screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, this.screenWidth, this.screenHeight);
	}

	// The red panel GameCanvas2 uses, with a title
	private void paintPanel(Graphics g, String title) {
		// The frame spans 27..216 by 41..280 and the fill is inset 3 pixels on each side, covering
		// 30..213 by 44..277.
		DrawUtil.drawFrame(g, 5046272, 14854585, 27, 41, 189, 239, 2);
		g.setColor(80, 0, 0);
		g.fillRect(30, 44, 183, 233);
		DrawUtil.drawOutlinedString(g, title, this.screenWidth >> 1, 50, 5046272, 16776960,
				Graphics.TOP | Graphics.HCENTER);
	}

	private void paintSoftKeys(Graphics g, String left, String right) {
		if (left != null) {
			// Labels sit 30 pixels above the bottom, the left one at x 15 and the right one 40
			// pixels in from the right edge; anchor 20 is TOP|LEFT, and a null label is skipped.
			DrawUtil.drawOutlinedString(g, left, 15, this.screenHeight - 30, 3355443, 16777215, 20);
		}
		if (right != null) {
			DrawUtil.drawOutlinedString(g, right, this.screenWidth - 40, this.screenHeight - 30, 3355443, 16777215, 20);
		}
	}

	private void animateArrow() {
		++this.animTimer;
		// bobOffset advances on every second call and wraps after 4, so the arrow walks 0 to 4
		// pixels right over ten paints and then jumps back.
		if (this.animTimer % 2 == 0) {
			++MenuScreen.bobOffset;
			if (MenuScreen.bobOffset > 4) {
				MenuScreen.bobOffset = 0;
			}
		}
		// Resets before the byte counter would overflow from 127 to -128.
		if (this.animTimer >= 127) {
			this.animTimer = 0;
		}
	}

	// Splash (0)
	public final void paintBackdrop(Graphics g) {
		// The splash image is centred 20 pixels above the middle with the game name below it; the
		// image is skipped once freed.
		this.clear(g);
		if (this.splashImage != null) {
			g.drawImage(this.splashImage, this.screenWidth >> 1, (this.screenHeight >> 1) - 20,
					Graphics.HCENTER | Graphics.VCENTER);
		}
		DrawUtil.drawOutlinedString(g, "Bombom", this.screenWidth >> 1, (this.screenHeight >> 1) + 30, 5046272,
				16777215, Graphics.TOP | Graphics.HCENTER);
	}

	// Sound prompt (24)
	public final void paintSoundPrompt(Graphics g) {
		this.paintQuestion(g, "开启声音?");
	}

	public final void handleSoundPromptKey(int key) {
		switch (key) {
		// Soft left (-6), fire (-5) and 5 answer yes and also ask for the menu music to start;
		// soft right (-7) answers no.
		case -6:
		case -5:
		case Canvas.KEY_NUM5:
			MenuScreen.setSound(true);
			MenuScreen.restartMusic = true;
			break;
		case -7:
			MenuScreen.setSound(false);
			break;
		// Any other key leaves the prompt up without loading the title.
		default:
			return;
		}
		// The title is loaded before the state changes, so its first paint finds the picture
		// loaded and the opening counters reset.
		this.loadScreen((byte) 1, true);
		GameCanvas.state = 1;
	}

	// Exit prompt (16)
	public final void paintExitPrompt(Graphics g) {
		this.paintQuestion(g, "退出游戏?");
	}

	public final void handleExitKey(int key) {
		switch (key) {
		// Soft left quits through the MIDlet; soft right goes back to state 13 and asks for the
		// music to restart.
		case -6:
			BombomMIDlet.instance.quit();
			break;
		case -7:
			MenuScreen.restartMusic = true;
			GameCanvas.state = 13;
			break;
		default:
			break;
		}
	}

	private void paintQuestion(Graphics g, String question) {
		this.clear(g);
		// The box is 80 pixels high, centred vertically and 40 pixels in from each side; the fill
		// is inset by 3 pixels, and the text is raised by half a font height so it sits on the
		// middle line.
		DrawUtil.drawFrame(g, 5046272, 14854585, 40, (this.screenHeight >> 1) - 40, this.screenWidth - 80, 80, 2);
		g.setColor(80, 0, 0);
		g.fillRect(43, (this.screenHeight >> 1) - 37, this.screenWidth - 86, 74);
		DrawUtil.drawOutlinedString(g, question, this.screenWidth >> 1, (this.screenHeight >> 1) - (GameCanvas.fontHeight >> 1),
				5046272, 16777215, Graphics.TOP | Graphics.HCENTER);
		this.paintSoftKeys(g, "是", "否");
	}

	// Title (1): the screen opens from the centre, the picture drops in and the logo rises behind it.
	public final void paintTitle(Graphics g) {
		this.clear(g);
		g.setColor(3355494);
		// Opening phase: while either counter is nonzero, only a centred rectangle is drawn, sized
		// in sixtieths of the screen; openSizeX 30 on a 240-wide screen gives 120 pixels. At load
		// openTicksLeftX is 30, so the first frames take this path.
		if (this.openTicksLeftX > 0 || this.openSizeX > 0) {
			final int openWidth = this.screenWidth * this.openSizeX / 60;
			final int openHeight = this.screenHeight * this.openSizeY / 60;
			g.fillRect((this.screenWidth - openWidth) >> 1, (this.screenHeight - openHeight) >> 1, openWidth, openHeight);
			return;
		}
		g.fillRect(0, 0, this.screenWidth, this.screenHeight);
		this.paintSprites(g);
		// The logo stays hidden until the picture has dropped to y 120, then is drawn logoOffsetY
		// below y 70; the picture is drawn after it and so covers it.
		if (this.titlePictureY >= 120) {
			g.drawImage(this.logoImage, this.screenWidth >> 1, 70 + this.logoOffsetY, Graphics.TOP | Graphics.HCENTER);
		}
		g.drawImage(this.titlePicture, 0, this.titlePictureY, 20);
		if (this.promptShown && this.promptBlink < 3) {
			DrawUtil.drawOutlinedString(g, "按任意键继续", this.screenWidth >> 1, this.screenHeight - 30, 5046272,
					16777215, Graphics.TOP | Graphics.HCENTER);
		}
	}

	public final void handleTitleKey() {
		// Keys are ignored until the animation marks the title in place; the first key after that
		// starts loading mode 0, which ends in the main menu.
		if (this.titleInPlace) {
			this.loadScreen((byte) 14, true);
			this.mode = 0;
			GameCanvas.state = 14;
		}
	}

	// Loading (14): GameCanvas.update grows the bar every 5th frame counted here.
	public final void drawTip(Graphics g) {
		this.clear(g);
		DrawUtil.drawWrappedString(g, 16777215, TIPS[this.tip], 12, 24, 110, GameCanvas.fontHeight + 2);
		DrawUtil.drawOutlinedString(g, "加载中" + "...".substring(0, this.dotCount), 27, 210, 5046272, 16777215, 20);
		g.setColor(14854585);
		g.drawRect(26, 230, 187, 9);
		g.setColor(15976738);
		// The fill starts 1 pixel inside the 187-wide outline, so a barWidth of 186 fills the
		// inside completely.
		g.fillRect(27, 231, this.barWidth, 8);
		// Counting in paint ties loading to painted frames: an update without a paint does not
		// advance loadTicks.
		++this.loadTicks;
	}

	// Main menu (2), about (3) and sound settings (4)
	public final void paintSelectMenu(Graphics g) {
		this.clear(g);
		switch (GameCanvas.state) {
		case 2:
			if (this.logoImage != null) {
				g.drawImage(this.logoImage, this.screenWidth >> 1, 30, Graphics.TOP | Graphics.HCENTER);
			}
			for (byte i = 0; i < MENU_ITEMS.length; ++i) {
				// Entries are 30 pixels apart from y 120, and the selected one is drawn in the
				// highlight colour.
				DrawUtil.drawOutlinedString(g, MENU_ITEMS[i], this.screenWidth >> 1, 120 + i * 30, 5046272,
						this.menuIndex == i ? 16776960 : 16777215, Graphics.TOP | Graphics.HCENTER);
			}
			// The arrow animation is advanced from paint, so it bobs at the paint rate.
			this.animateArrow();
			// The arrow sits 2 pixels below its entry's top; menuIndex 3 puts it at 212, beside
			// the entry at 210.
			g.drawImage(MenuScreen.arrowImage, 60 + MenuScreen.bobOffset, 122 + this.menuIndex * 30, 20);
			DrawUtil.drawOutlinedString(g, "确定/5选择", this.screenWidth >> 1, this.screenHeight - 30, 3355443,
					16777215, Graphics.TOP | Graphics.HCENTER);
			break;
		case 3:
			this.paintPanel(g, "关于");
			DrawUtil.drawOutlinedString(g, "Bombom", this.screenWidth >> 1, 110, 5046272, 16777215,
					Graphics.TOP | Graphics.HCENTER);
			DrawUtil.drawOutlinedString(g, "宝石对战益智游戏", this.screenWidth >> 1, 140, 5046272, 16777215,
					Graphics.TOP | Graphics.HCENTER);
			this.paintSoftKeys(g, null, "返回");
			break;
		case 4:
			GameCanvas2.getInstance().drawSettingsPanel(g);
			break;
		}
	}

	// Main menu (2) and sound settings (4)
	public final void handleKey(int key) {
		if (GameCanvas.state == 4) { // the in-game settings panel's keys, but back goes to the menu
			// Back leaves without freeing the static settings images, so they stay loaded.
			if (key == -7) {
				GameCanvas.state = 2;
			} else {
				GameCanvas2.getInstance().handleSettingsKey(key);
			}
			return;
		}
		switch (key) {
		case -1:
		case Canvas.KEY_NUM2:
			// Adding the length before the modulo keeps the result non-negative, so up from entry
			// 0 wraps to 4.
			this.menuIndex = (byte) ((this.menuIndex + MENU_ITEMS.length - 1) % MENU_ITEMS.length);
			break;
		case -2:
		case Canvas.KEY_NUM8:
			this.menuIndex = (byte) ((this.menuIndex + 1) % MENU_ITEMS.length);
			break;
		case -5:
		case Canvas.KEY_NUM5:
			// Only hero select and settings load images here. About needs none, and help is
			// entered with helpFromMenu set so that its back key returns to this menu.
			switch (this.menuIndex) {
			case 0:
				this.loadScreen((byte) 5, true);
				GameCanvas.state = 5;
				break;
			case 1:
				this.loadScreen((byte) 4, true);
				GameCanvas.state = 4;
				break;
			case 2:
				MenuScreen.helpFromMenu = true;
				this.loadScreen((byte) 19, true);
				GameCanvas.state = 19;
				break;
			case 3:
				GameCanvas.state = 3;
				break;
			case 4:
				BombomMIDlet.instance.quit();
				break;
			}
			break;
		default:
			break;
		}
	}

	// About (3)
	public final void handleBackKey(int key) {
		// Only soft right leaves; other keys are ignored.
		if (key == -7) {
			GameCanvas.state = 2;
		}
	}

	// Help (19), from the main menu or the pause menu
	public final void paintHelp(Graphics g) {
		this.clear(g);
		this.paintPanel(g, "帮助");
		DrawUtil.drawWrappedString(g, 16777215, HELP, 11, 36, 74, GameCanvas.fontHeight + 2);
		this.paintSoftKeys(g, null, "返回");
	}

	public final void handleHelpKey(int key) {
		if (key != -7) {
			return;
		}
		// Otherwise help came from the pause menu: GameCanvas2's cursor goes back to its first
		// entry, with arrowY 55, before state 12 is shown again.
		if (MenuScreen.helpFromMenu) {
			GameCanvas.state = 2;
		} else {
			GameCanvas2.getInstance().cursorIndex = 0;
			GameCanvas2.getInstance().arrowY = 55;
			GameCanvas.state = 12;
		}
	}

	// Hero select (5): Hero.characterType 0-2
	public final void paintHeroSelect(Graphics g) {
		this.clear(g);
		this.paintPanel(g, "选择角色");
		if (this.heroImage != null) {
			g.drawImage(this.heroImage, this.screenWidth >> 1, 80, Graphics.TOP | Graphics.HCENTER);
		}
		// heroIndex is shown 1-based and also indexes hpLimits and HERO_LEVELS, so both need an
		// entry for each of the three heroes.
		DrawUtil.drawOutlinedString(g, "< 角色" + (this.heroIndex + 1) + " >", this.screenWidth >> 1, 170, 5046272,
				16776960, Graphics.TOP | Graphics.HCENTER);
		DrawUtil.drawOutlinedString(g, "生命: " + Hero.getInstance().hpLimits[this.heroIndex], this.screenWidth >> 1,
				195, 5046272, 16777215, Graphics.TOP | Graphics.HCENTER);
		DrawUtil.drawOutlinedString(g, "难度: " + HERO_LEVELS[this.heroIndex], this.screenWidth >> 1, 220, 5046272,
				16777215, Graphics.TOP | Graphics.HCENTER);
		this.paintSoftKeys(g, "确定", "返回");
	}

	public final void handleNavigation(int key) {
		switch (key) {
		case -1:
		case -3:
		case Canvas.KEY_NUM2:
		case Canvas.KEY_NUM4:
			// Adding 2 modulo 3 steps back one hero, so 0 goes to 2; up, left, 2 and 4 all step
			// back.
			this.heroIndex = (byte) ((this.heroIndex + 2) % 3);
			break;
		case -2:
		case -4:
		case Canvas.KEY_NUM8:
		case Canvas.KEY_NUM6:
			this.heroIndex = (byte) ((this.heroIndex + 1) % 3);
			break;
		case -5:
		case -6:
		case Canvas.KEY_NUM5:
			// a new match against the first opponent
			Hero.getInstance().characterType = this.heroIndex;
			// Opponent level and both heart counts start at zero, so the match begins afresh; the
			// hero image is freed before the shop loads.
			this.level = 0;
			Hero.heartCount = 0;
			BattleHero.heartCount = 0;
			this.loadScreen((byte) 5, false);
			this.loadScreen((byte) 8, true);
			GameCanvas.state = 8;
			break;
		case -7:
			this.loadScreen((byte) 5, false);
			// Back frees the hero image and returns to the main menu, leaving Hero.characterType
			// as it was.
			GameCanvas.state = 2;
			break;
		default:
			break;
		}
	}

	// Shop (8): items bought with the score go into GameCanvas2's item slots.
	public final void paintShop(Graphics g) {
		final Image[] images = this.shopImages; // freed when the round starts
		if (images == null) {
			return;
		}
		this.clear(g);
		this.paintSprites(g);
		this.paintPanel(g, "道具商店");
		final Hero hero = Hero.getInstance();
		final GameCanvas2 game = GameCanvas2.getInstance();
		DrawUtil.drawOutlinedString(g, "积分:" + hero.score, 36, 70, 5046272, 16777215, 20);
		DrawUtil.drawOutlinedString(g, "第" + (this.level + 1) + "关", this.screenWidth - 36, 70, 5046272, 16777215,
				Graphics.TOP | Graphics.RIGHT);
		for (byte i = 0; i < images.length; ++i) {
			// Twelve icons in a 4-column grid, 40 by 32 pixels apart; kind 5 sits at (92,126).
			g.drawImage(images[i], 52 + (i % 4) * 40, 94 + (i / 4) * 32, 20);
		}
		g.setColor(16776960);
		// The highlight is a 21-pixel square drawn 3 pixels up and left of the icon.
		g.drawRect(49 + (this.shopIndex % 4) * 40, 91 + (this.shopIndex / 4) * 32, 21, 21);
		final byte slot = this.findSlot(game, this.shopIndex);
		DrawUtil.drawOutlinedString(g, ITEM_NAMES[this.shopIndex], this.screenWidth >> 1, 184, 5046272, 16776960,
				Graphics.TOP | Graphics.HCENTER);
		// The price goes through PRICE_TIERS into Hero.prices; the owned count is 0 when no slot
		// holds the kind.
		DrawUtil.drawOutlinedString(g, "价格:" + hero.prices[PRICE_TIERS[this.shopIndex]] + " 拥有:"
				+ (slot < 0 ? 0 : game.itemValue[slot]), this.screenWidth >> 1, 204, 5046272, 16777215,
				Graphics.TOP | Graphics.HCENTER);
		for (byte i = 0; i < 7; ++i) {
			g.setColor(14854585);
			g.drawRect(57 + i * 18, 226, 17, 17);
			// Slots are drawn empty until buy has created GameCanvas2's arrays; a visible slot's
			// kind indexes the shop images, so it must be below 12.
			if (game.itemVisible != null && game.itemVisible[i]) {
				g.drawImage(images[game.itemImageIndex[i]], 58 + i * 18, 227, 20);
			}
		}
		if (this.message != null) {
			DrawUtil.drawOutlinedString(g, this.message, this.screenWidth >> 1, 250, 5046272, 16776960,
					Graphics.TOP | Graphics.HCENTER);
		}
		this.paintSoftKeys(g, "购买", "开始");
	}

	public final void handleShopKey(int key) {
		// Any key clears the last answer, so it stays on screen only until the next key.
		this.message = null;
		switch (key) {
		case -1:
		case Canvas.KEY_NUM2:
			// The 12 kinds form three rows of four: +8 modulo 12 is one row up (1 goes to 9) and
			// +11 is one step left (0 goes to 11), while down and right add 4 and 1.
			this.shopIndex = (byte) ((this.shopIndex + 8) % ITEM_NAMES.length);
			break;
		case -2:
		case Canvas.KEY_NUM8:
			this.shopIndex = (byte) ((this.shopIndex + 4) % ITEM_NAMES.length);
			break;
		case -3:
		case Canvas.KEY_NUM4:
			this.shopIndex = (byte) ((this.shopIndex + 11) % ITEM_NAMES.length);
			break;
		case -4:
		case Canvas.KEY_NUM6:
			this.shopIndex = (byte) ((this.shopIndex + 1) % ITEM_NAMES.length);
			break;
		case -5:
		case -6:
		case Canvas.KEY_NUM5:
			this.buy(this.shopIndex);
			break;
		case -7:
			this.startRound();
			break;
		default:
			break;
		}
	}

	// Slot holding an item kind, or -1
	private byte findSlot(GameCanvas2 game, byte kind) {
		// Returns the first visible slot holding that kind, so a kind bought twice stacks in one
		// slot; before the arrays exist nothing is found.
		if (game.itemVisible != null) {
			for (byte i = 0; i < game.itemVisible.length; ++i) {
				if (game.itemVisible[i] && game.itemImageIndex[i] == kind) {
					return i;
				}
			}
		}
		return -1;
	}

	private void buy(byte kind) {
		final Hero hero = Hero.getInstance();
		final GameCanvas2 game = GameCanvas2.getInstance();
		final short price = hero.prices[PRICE_TIERS[kind]];
		// The score is checked before free slots, so a full inventory with too little score
		// reports the score shortfall.
		if (hero.score < price) {
			this.message = "积分不足";
			return;
		}
		if (game.itemVisible == null) { // as GameCanvas2.loadAssets(1) makes them: 7 empty slots
			game.itemVisible = new boolean[7];
			game.itemX = new short[7];
			game.itemY = new short[7];
			game.itemImageIndex = new byte[7];
			game.itemValue = new byte[7];
			for (byte i = 0; i < 7; ++i) {
				// Kind 12 is one past the last item kind, and the slots also start invisible.
				game.itemImageIndex[i] = 12;
			}
		}
		// the slots of the panel under the board (GameCanvas2.drawItemPanel)
		for (byte i = 0; i < 7; ++i) {
			// Slot positions are rewritten on every purchase: 18 pixels apart from x 56, and 62
			// pixels above the bottom.
			game.itemX[i] = (short) (56 + i * 18);
			game.itemY[i] = (short) (this.screenHeight - 62);
		}
		byte slot = this.findSlot(game, kind);
		// With no stack of this kind, the first invisible slot is taken; the loop stops as soon as
		// slot is set.
		for (byte i = 0; slot < 0 && i < game.itemVisible.length; ++i) {
			if (!game.itemVisible[i]) {
				slot = i;
			}
		}
		// A missing free slot and a full stack both refuse the sale before any score is taken.
		if (slot < 0 || game.itemValue[slot] >= 9) { // a slot shows one digit
			this.message = "道具已满";
			return;
		}
		// Worked case: score 1000 and kind 0 at 80 leave 920, with one item in the first free
		// slot.
		hero.decreaseScore(price);
		game.itemVisible[slot] = true;
		game.itemImageIndex[slot] = kind;
		++game.itemValue[slot];
		this.message = "购买成功";
	}

	// Sets up a round against opponent `level` and loads the game.
	private void startRound() {
		final Hero hero = Hero.getInstance();
		final byte type = hero.characterType;
		// Hp starts full, at the limit for the chosen hero type, together with that type's step
		// size.
		hero.setHp(hero.hpLimits[type], hero.hpLimits[type], hero.stepSizes[type]);
		BattleHero.getInstance().setLevel(this.level);
		// Picks the opponent's face row from its level; level 5 gives row 3.
		this.character = FACE_ROWS[this.level];
		final GameCanvas2 game = GameCanvas2.getInstance();
		game.animSpeed = 2; // effect frames last 2 ticks
		game.introFrameDelay = 3; // "ready" intro frames last 3 ticks
		game.spawnInterval = 100; // ticks between the carrier's items
		game.maxReleases = 1; // passes over the release column before the item drops
		// The menu logo and the shop's images and sprites are freed before loading mode 3, which
		// ends in the round's state 13.
		this.loadScreen((byte) 2, false);
		this.loadScreen((byte) 8, false);
		this.loadScreen((byte) 14, true);
		this.mode = 3;
		GameCanvas.state = 14;
	}

	// Round lost (15) and round won (23), once GameCanvas2 has finished the result
	public final void handleRoundLostKey(int key) {
		this.handleRoundEnd(key);
	}

	public final void handleRoundWonKey(int key) {
		this.handleRoundEnd(key);
	}

	private void handleRoundEnd(int key) {
		// Keys do nothing until GameCanvas2 reports the result as finished; then soft left plays
		// on and soft right leaves for the menu.
		if (!GameCanvas2.getInstance().finished) {
			return;
		}
		switch (key) {
		case -6:
			this.playOn();
			break;
		case -7:
			this.returnToMenu();
			break;
		default:
			break;
		}
	}

	// Next round; a won match (best of five) goes to the next opponent, a lost one starts again.
	private void playOn() {
		// A heartCount above 2 means three round wins, which takes the match. Winning against
		// level 10, the last of the 11 FACE_ROWS entries, ends the game here, so level never goes
		// past 10.
		if (Hero.heartCount > 2 && this.level == 10) {
			this.returnToMenu(); // the last opponent is beaten
			return;
		}
		// Hero, opponent and board are reset before the level moves on.
		Hero.getInstance().reset();
		BattleHero.getInstance().reset();
		GameCanvas2.getInstance().resetState();
		if (Hero.heartCount > 2) {
			++this.level;
		}
		// Heart counts carry over between rounds and are cleared only once either side has three,
		// so a lost match replays the same level from 0 to 0.
		if (Hero.heartCount > 2 || BattleHero.heartCount > 2) {
			Hero.heartCount = 0;
			BattleHero.heartCount = 0;
		}
		this.startRound();
	}

	// As the pause menu's main-menu entry does
	private void returnToMenu() {
		Hero.getInstance().reset();
		BattleHero.getInstance().reset();
		GameCanvas2.getInstance().resetState();
		Hero.heartCount = 0;
		BattleHero.heartCount = 0;
		// State 13 has no case in loadScreen, so this frees nothing; loading mode 4 then ends in
		// the main menu, with the music asked to restart.
		this.loadScreen((byte) 13, false);
		this.loadScreen((byte) 14, true);
		this.mode = 4;
		MenuScreen.restartMusic = true;
		MenuScreen.helpFromMenu = true;
		GameCanvas.state = 14;
	}

	// States 6, 9, 10 and 11 are dispatched but no screen uses them: a dark page the right soft key leaves.
	public final void paintIntro(Graphics g) {
		this.paintPlain(g);
	}

	public final void paintGrid(Graphics g) {
		this.paintPlain(g);
	}

	public final void paintBoard3(Graphics g) {
		this.paintPlain(g);
	}

	public final void drawBattle(Graphics g) {
		this.paintPlain(g);
	}

	public final void moveCursor(int key) {
		this.leavePlain(key);
	}

	public final void handleNavigationKey(int key) {
		this.leavePlain(key);
	}

	/**
	 * Marks the key as held so the back label stays lit until clearFlags runs on release.
	 */
	public final void handleUnitKey(int key) {
		this.pressed = true;
		this.leavePlain(key);
	}

	public final void handleSlotKey(int key) {
		this.pressed = true;
		this.leavePlain(key);
	}

	// Key released in 10 and 11
	public final void clearFlags() {
		this.pressed = false;
	}

	private void paintPlain(Graphics g) {
		this.clear(g);
		DrawUtil.drawOutlinedString(g, "返回", this.screenWidth - 40, this.screenHeight - 30, 3355443,
				this.pressed ? 16776960 : 16777215, 20);
	}

	private void leavePlain(int key) {
		// Only soft right leaves, going to the main menu.
		if (key == -7) {
			GameCanvas.state = 2;
		}
	}
}
