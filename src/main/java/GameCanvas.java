/*
 * Full-screen canvas that runs the game's loop thread as a byte state machine held in the static
 * state. Each frame, update advances the current state's timers or board logic, then paint draws
 * the matching screen, and keyPressed routes keys by the same state. Menu screens go to
 * MenuScreen; board states 12, 13, 15, 23, 25 and 26 go to the GameCanvas2 singleton. State 14 is
 * a loading screen whose growing bar width triggers asset loads at fixed values. hideNotify and
 * showNotify save and restore the state around interruptions.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
	private MenuScreen menu;
	public static short screenWidth;
	public static short screenHeight;
	/**
	 * Target frame length in milliseconds; run sleeps away whatever part of it a frame leaves
	 * unused.
	 */
	public static byte frameDelay = 80;
	/**
	 * Current screen. update, paint and both key handlers switch on it, and this class writes it
	 * both directly and through setState.
	 */
	public static byte state = 0;
	/**
	 * The state saved by hideNotify and restored by showNotify.
	 */
	private byte lastState = 0;
	public static Font font;
	/**
	 * While this is true, states 13 and 14 skip their per-frame work.
	 */
	private boolean paused;
	public static byte fontHeight;
	/**
	 * Loop condition for run; clearing it ends the thread after the current frame.
	 */
	public static boolean running;

	public GameCanvas() {
		this.setFullScreenMode(true);
		// The size is fixed at 240x320 rather than read from the canvas. The menu and the game
		// singletons take their layout from it below.
		GameCanvas.screenWidth = 240;
		GameCanvas.screenHeight = 320;
		// System face, plain style, small size.
		GameCanvas.font = Font.getFont(0, 0, 8);
		this.menu = new MenuScreen(GameCanvas.screenWidth, GameCanvas.screenHeight);
		GameCanvas.fontHeight = (byte) GameCanvas.font.getHeight();
		GameCanvas2.getInstance().setSize(GameCanvas.screenWidth, GameCanvas.screenHeight);
		BattleHero.getInstance().setPosition(GameCanvas.screenWidth, GameCanvas.screenHeight);
		Hero.getInstance().setViewSize(GameCanvas.screenWidth, GameCanvas.screenHeight);
		// Started last, so the loop never reaches the singletons before they are sized.
		this.startGameLoop();
	}

	public final void hideNotify() {
		this.paused = true;
		// An interruption during active play turns into the exit prompt (16). Because lastState is
		// saved after this, the player returns to the prompt rather than to a running board.
		if (GameCanvas.state == 13 && GameCanvas2.getInstance().active) {
			GameCanvas.state = 16;
		}
		SoundManager.getInstance().stop((byte) 5);
		this.lastState = GameCanvas.state;
	}

	public final void showNotify() {
		this.paused = false;
		// Music resumes only if sound is on and the restored state is not the exit prompt.
		if (this.lastState != 16 && MenuScreen.soundOn) {
			SoundManager.getInstance().restart((byte) 5);
		}
		GameCanvas.state = this.lastState;
	}

	public final void paint(final Graphics g) {
		g.setFont(GameCanvas.font);
		switch (GameCanvas.state) {
		case 0: {
			this.menu.paintBackdrop(g);
			break;
		}
		case 1: {
			this.menu.paintTitle(g);
			break;
		}
		case 2:
		case 3:
		case 4: {
			this.menu.paintSelectMenu(g);
			break;
		}
		case 5: {
			this.menu.paintHeroSelect(g);
			break;
		}
		case 6: {
			this.menu.paintIntro(g);
			break;
		}
		case 8: {
			this.menu.paintShop(g);
			break;
		}
		case 9: {
			this.menu.paintGrid(g);
			break;
		}
		case 10: {
			this.menu.paintBoard3(g);
			break;
		}
		case 14: {
			this.menu.drawTip(g);
			break;
		}
		case 11: {
			this.menu.drawBattle(g);
			break;
		}
		case 16: {
			this.menu.paintExitPrompt(g);
			break;
		}
		case 24: {
			this.menu.paintSoundPrompt(g);
			break;
		}
		case 12:
		case 13:
		case 15:
		case 23:
		case 25:
		case 26: {
			GameCanvas2.getInstance().paint(g);
			break;
		}
		case 19: {
			this.menu.paintHelp(g);
			break;
		}
		case 7: {
			break;
		}
		}
	}

	public static void setState(final byte state) {
		GameCanvas.state = state;
	}

	private void update() {
		switch (GameCanvas.state) {
		case 0: {
			// The splash lasts 60 frames, about 4.8 s at 80 ms each. It then unloads its assets
			// and loads and enters the sound prompt (24).
			++this.menu.splashTicks;
			if (this.menu.splashTicks >= 60) {
				GameCanvas.state = 24;
				this.menu.loadScreen((byte) 0, false);
				this.menu.loadScreen((byte) 24, true);
				return;
			}
			break;
		}
		case 1: {
			if (MenuScreen.soundOn && MenuScreen.restartMusic) {
				SoundManager.getInstance().restart((byte) 5);
				MenuScreen.restartMusic = false;
			}
			// While the opening counters run down, the box grows 2 px per frame. After that the
			// picture falls 13 px per frame, and once it passes 120 the logo rises 5 px per frame,
			// no higher than -20.
			this.menu.openSizeX += 2;
			this.menu.openSizeY += 2;
			--this.menu.openTicksLeftY;
			--this.menu.openTicksLeftX;
			if (this.menu.openTicksLeftY < 0) {
				this.menu.openSizeY = 0;
				this.menu.openSizeX = 0;
				this.menu.openTicksLeftX = 0;
				this.menu.openTicksLeftY = 0;
				this.menu.titlePictureY += 13;
				if (this.menu.titlePictureY >= 120) {
					this.menu.logoOffsetY -= 5;
					if (this.menu.logoOffsetY < -20) {
						this.menu.logoOffsetY = -20;
					}
				}
				// At the bottom edge the picture is clamped, the prompt shows and promptBlink
				// cycles through 0..5.
				if (this.menu.titlePictureY > GameCanvas.screenHeight - this.menu.titlePicture.getHeight()) {
					this.menu.titleInPlace = true;
					this.menu.promptShown = true;
					this.menu.titlePictureY = GameCanvas.screenHeight - this.menu.titlePicture.getHeight();
					++this.menu.promptBlink;
					if (this.menu.promptBlink > 5) {
						this.menu.promptBlink = 0;
					}
				}
			}
			++this.menu.titleTicks;
			if (this.menu.titleTicks >= 127) {
				this.menu.titleTicks = 0;
			}
			this.menu.updateSprites((byte) 0);
			break;
		}
		case 8: {
			this.menu.updateSprites((byte) 1);
			break;
		}
		case 9: {
			this.menu.updateSprites((byte) 1);
			break;
		}
		case 2: {
			if (MenuScreen.soundOn && MenuScreen.restartMusic) {
				SoundManager.getInstance().restart((byte) 5);
				MenuScreen.restartMusic = false;
			}
			break;
		}
		case 3:
		case 4: {
			return;
		}
		case 12: {
			// The net effect is that restartMusic ends up true only when sound is off.
			MenuScreen.restartMusic = true;
			if (MenuScreen.soundOn) {
				MenuScreen.restartMusic = false;
			}
			break;
		}
		case 13: {
			// The board steps run in a fixed order each frame. Animation and the queue advance
			// only while the board is active, and resolveMatches runs only for indices 0..6 and
			// 55..60.
			if (this.paused) {
				break;
			}
			if (GameCanvas2.getInstance().active) {
				GameCanvas2.getInstance().updateAnimations();
				GameCanvas2.getInstance().updateQueue();
				GameCanvas2.getInstance().advance();
			}
			GameCanvas2.getInstance().slidePiece();
			GameCanvas2.getInstance().tick();
			for (byte i = 0; i < 6; ++i) {
				GameCanvas2.getInstance().removeMatches(i);
			}
			for (byte i = 0; i < 61; ++i) {
				if (i > 6 && i < 55) {
					continue;
				}
				GameCanvas2.getInstance().resolveMatches(i);
			}
			GameCanvas2.getInstance().markSpecialTiles();
			GameCanvas2.getInstance().dropCarriedItem();
			GameCanvas2.getInstance().findTopRow();
			for (byte i = 63; i < 73; ++i) {
				GameCanvas2.getInstance().handleTileType(i);
			}
			GameCanvas2.getInstance().updateComboTimer();
			// A full board or a Hero with 0 HP ends the round into state 15 and credits BattleHero
			// a heart. The check waits for attackIdle so that pending attacks finish first.
			boolean roundEnded = GameCanvas2.getInstance().isBoardFull()
					&& GameCanvas2.getInstance().attackIdle;
			if (!roundEnded) {
				roundEnded = Hero.getHp() == 0
						&& GameCanvas2.getInstance().attackIdle;
			}
			if (roundEnded) {
				++BattleHero.heartCount;
				MenuScreen.restartMusic = true;
				this.menu.loadScreen((byte) 13, false);
				this.menu.loadScreen((byte) 15, true);
				setState((byte) 15);
			}
			// This is tested after the first check, so if both sides end in the same frame, both
			// heart counts rise and the state ends as 23.
			if (BattleHero.getInstance().hp == 0 && GameCanvas2.getInstance().attackIdle) {
				++Hero.heartCount;
				MenuScreen.restartMusic = true;
				setState((byte) 23);
			}
			break;
		}
		case 23:
		case 15: {
			if (GameCanvas.state == 23) {
				if (MenuScreen.soundOn && MenuScreen.restartMusic) {
					MenuScreen.restartMusic = false;
				}
			}
			if (GameCanvas.state == 15) {
				if (MenuScreen.soundOn && MenuScreen.restartMusic) {
					MenuScreen.restartMusic = false;
				}
			}
			// The stage label moves 30 px per frame up to x=140, then its offset drops 4 per frame
			// to -18. Only then does the result label do the same up to 80, and reaching -18 sets
			// finished.
			GameCanvas2.getInstance().stageLabelX += 30;
			if (GameCanvas2.getInstance().stageLabelX >= 140) {
				GameCanvas2.getInstance().stageLabelX = 140;
				GameCanvas2.getInstance().stageLabelOffsetX -= 4;
				if (GameCanvas2.getInstance().stageLabelOffsetX <= -18) {
					GameCanvas2.getInstance().stageLabelOffsetX = -18;
					GameCanvas2.getInstance().resultLabelX += 30;
					if (GameCanvas2.getInstance().resultLabelX >= 80) {
						if (Hero.heartCount > 2) {
							GameCanvas2.getInstance().bubblesOn = true;
						}
						GameCanvas2.getInstance().resultLabelX = 80;
						GameCanvas2.getInstance().resultLabelOffsetX -= 4;
						if (GameCanvas2.getInstance().resultLabelOffsetX <= -18) {
							GameCanvas2.getInstance().resultLabelOffsetX = -18;
							GameCanvas2.getInstance().finished = true;
						}
					}
				}
			}
			break;
		}
		case 14: {
			if (this.paused) {
				return;
			}
			// dotCount cycles 0..3, stepping on each loadTicks value that is a multiple of 3.
			if (this.menu.loadTicks % 3 == 0) {
				++this.menu.dotCount;
				if (this.menu.dotCount > 3) {
					this.menu.dotCount = 0;
				}
			}
			switch (this.menu.mode) {
			case 0: {
				if (MenuScreen.soundOn) {
					SoundManager.getInstance().stop((byte) 5);
					MenuScreen.restartMusic = true;
				}
				// The loads fire on exact widths (100, 140, 160, then state 2 at 180), so they
				// depend on barWidth landing on them in steps of 5.
				if (this.menu.loadTicks % 5 == 0) {
					this.menu.barWidth += 5;
					if (this.menu.barWidth == 100) {
						this.menu.loadScreen((byte) 2, true);
					}
					if (this.menu.barWidth == 140) {
						this.menu.loadScreen((byte) 25, true);
					}
					if (this.menu.barWidth == 160) {
						this.menu.loadScreen((byte) 8, true);
					}
					if (this.menu.barWidth == 180) {
						this.menu.shopIndex = 2;
						GameCanvas.state = 2;
					}
					break;
				}
				break;
			}
			case 3: {
				this.menu.shopIndex = 7;
				MenuScreen.restartMusic = true;
				if (MenuScreen.soundOn) {
					SoundManager.getInstance().stop((byte) 5);
					MenuScreen.restartMusic = true;
				}
				// Board assets load in four stages at widths 66, 96, 120 and 138. At 186 or more,
				// memory is collected and play starts in state 13.
				if (this.menu.loadTicks % 5 == 0) {
					this.menu.barWidth += 6;
					if (this.menu.barWidth == 66) {
						GameCanvas2.getInstance().loadAssets((byte) 0, true);
					}
					if (this.menu.barWidth == 96) {
						GameCanvas2.getInstance().loadAssets((byte) 1, true);
						Hero.getInstance().setImagesLoaded((byte) 0, true);
					}
					if (this.menu.barWidth == 120) {
						GameCanvas2.getInstance().loadAssets((byte) 2, true);
						BattleHero.getInstance().loadImages((byte) 0, true);
						// The extra tiles from index 55 onward load only while slot 55 is empty,
						// so a later game reuses them.
						if (GameCanvas2.getInstance().tileImages[55] == null) {
							for (byte i = 55; i < GameCanvas2.getInstance().tileImages.length; ++i) {
								GameCanvas2.getInstance().tileImages[i] = DrawUtil
										.loadImage("4_unit" + i + ".png");
							}
						}
					}
					if (this.menu.barWidth == 138) {
						GameCanvas2.getInstance().loadAssets((byte) 3, true);
						BattleHero.getInstance().loadImages((byte) (this.menu.character + 1), true);
					}
					if (this.menu.barWidth >= 186) {
						System.gc();
						GameCanvas.state = 13;
						MenuScreen.restartMusic = true;
						break;
					}
					break;
				}
				break;
			}
			case 4: {
				if (MenuScreen.soundOn) {
					SoundManager.getInstance().stop((byte) 5);
					MenuScreen.restartMusic = true;
				}
				if (this.menu.loadTicks % 5 == 0) {
					this.menu.barWidth += 6;
				}
				// Unlike the other modes, these width checks run on every frame, not only on
				// growth steps.
				if (this.menu.barWidth == 120) {
					this.menu.loadScreen((byte) 2, true);
				}
				if (this.menu.barWidth >= 186) {
					GameCanvas.state = 2;
					MenuScreen.restartMusic = true;
				}
				break;
			}
			}
			// loadTicks only wraps here; this method never increments it.
			if (this.menu.loadTicks >= 127) {
				this.menu.loadTicks = 0;
			}
			break;
		}
		}
	}

	private void startGameLoop() {
		GameCanvas.running = true;
		(new Thread(this)).start();
	}

	public final void run() {
		while (GameCanvas.running) {
			// If the used heap exceeds 2000 KB, collection is requested before the frame.
			if ((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024L > 2000L) {
				Runtime.getRuntime().gc();
			}
			final long frameStart = System.currentTimeMillis();
			this.update();
			this.repaint();
			// serviceRepaints blocks until paint returns, so update and paint for a frame never
			// overlap.
			this.serviceRepaints();
			final long frameEnd;
			// A frame that took 30 ms sleeps the remaining 50 ms; frames longer than frameDelay
			// run back to back.
			if ((frameEnd = System.currentTimeMillis()) - frameStart < GameCanvas.frameDelay) {
				try {
					Thread.sleep(GameCanvas.frameDelay - (frameEnd - frameStart));
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	public final void keyPressed(final int keyCode) {
		switch (GameCanvas.state) {
		case 1: {
			this.menu.handleTitleKey();
			break;
		}
		case 19: {
			this.menu.handleHelpKey(keyCode);
			break;
		}
		case 2:
		case 4: {
			this.menu.handleKey(keyCode);
			break;
		}
		case 5: {
			this.menu.handleNavigation(keyCode);
			break;
		}
		case 7: {
			break;
		}
		case 8: {
			this.menu.handleShopKey(keyCode);
			break;
		}
		case 9: {
			this.menu.handleNavigationKey(keyCode);
			break;
		}
		case 3: {
			this.menu.handleBackKey(keyCode);
			break;
		}
		case 6: {
			this.menu.moveCursor(keyCode);
			break;
		}
		case 24: {
			this.menu.handleSoundPromptKey(keyCode);
			break;
		}
		case 23: {
			this.menu.handleRoundWonKey(keyCode);
			break;
		}
		case 16: {
			this.menu.handleExitKey(keyCode);
			break;
		}
		case 12: {
			GameCanvas2.getInstance().handleMenuKey(keyCode);
			// After the menu handles the key, -7 resumes play with the cursor and arrow reset. -5
			// or 5 acts on cursorIndex: 0 resumes, 1 goes to state 25, 2 opens help, 3 fully
			// resets into the loading screen in mode 4, and 4 quits.
			switch (keyCode) {
			case -7: {
				GameCanvas2.getInstance().cursorIndex = 0;
				GameCanvas2.getInstance().arrowY = 55;
				GameCanvas.state = 13;
				break;
			}
			case -5:
			case Canvas.KEY_NUM5: {
				switch (GameCanvas2.getInstance().cursorIndex) {
				case 0: {
					MenuScreen.restartMusic = true;
					GameCanvas.state = 13;
					break;
				}
				case 4: {
					BombomMIDlet.instance.quit();
					break;
				}
				case 3: {
					Hero.getInstance().reset();
					BattleHero.getInstance().reset();
					GameCanvas2.getInstance().resetState();
					Hero.heartCount = 0;
					BattleHero.heartCount = 0;
					this.menu.loadScreen((byte) 13, false);
					this.menu.loadScreen((byte) 14, true);
					this.menu.mode = 4;
					MenuScreen.restartMusic = true;
					MenuScreen.helpFromMenu = true;
					GameCanvas.state = 14;
					break;
				}
				case 2: {
					MenuScreen.helpFromMenu = false;
					this.menu.loadScreen((byte) 19, true);
					GameCanvas.state = 19;
					break;
				}
				case 1: {
					MenuScreen.helpFromMenu = false;
					this.menu.loadScreen((byte) 4, true);
					GameCanvas.state = 25;
					break;
				}
				}
				break;
			}
			}
			break;
		}
		case 13: {
			GameCanvas2.getInstance().handleGameKey(keyCode);
			// -7 opens the exit prompt and -6 the pause menu, but only while the board is active.
			switch (keyCode) {
			case -7: {
				if (GameCanvas2.getInstance().active) {
					this.menu.loadScreen((byte) 16, true);
					setState((byte) 16);
					MenuScreen.restartMusic = true;
				}
				break;
			}
			case -6: {
				if (GameCanvas2.getInstance().active) {
					GameCanvas.state = 12;
				}
				break;
			}
			}
			break;
		}
		case 15: {
			this.menu.handleRoundLostKey(keyCode);
			break;
		}
		case 10: {
			this.menu.handleUnitKey(keyCode);
			break;
		}
		case 11: {
			this.menu.handleSlotKey(keyCode);
			break;
		}
		case 14: {
			break;
		}
		case 25: {
			GameCanvas2.getInstance().handleSettingsKey(keyCode);
			break;
		}
		case 26: {
			GameCanvas2.getInstance().handleBlankPanelKey(keyCode);
			break;
		}
		}
	}

	/**
	 * Releasing a key clears the menu flags in states 10 and 11 and resets the animation frame
	 * during play.
	 */
	public final void keyReleased(final int keyCode) {
		switch (GameCanvas.state) {
		case 10:
		case 11: {
			if (this.menu != null) {
				this.menu.clearFlags();
				break;
			}
			break;
		}
		case 13: {
			GameCanvas2.getInstance().resetAnimFrame();
			break;
		}
		}
	}
}
