import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
	private MenuScreen game;
	public static short screenWidth;
	public static short screenHeight;
	public static byte frameDelay = 80;
	public static byte state = 0;
	private byte lastState = 0;
	public static Font font;
	private boolean paused;
	public static byte fontHeight;
	public static boolean running;

	public GameCanvas() {
		this.setFullScreenMode(true);
		GameCanvas.screenWidth = 240;
		GameCanvas.screenHeight = 320;
		GameCanvas.font = Font.getFont(0, 0, 8);
		this.game = new MenuScreen(GameCanvas.screenWidth, GameCanvas.screenHeight);
		GameCanvas.fontHeight = (byte) GameCanvas.font.getHeight();
		GameCanvas2.getInstance().setSize(GameCanvas.screenWidth, GameCanvas.screenHeight);
		BattleHero.getInstance().setPosition(GameCanvas.screenWidth, GameCanvas.screenHeight);
		Hero.getInstance().setViewSize(GameCanvas.screenWidth, GameCanvas.screenHeight);
		this.startGameLoop();
	}

	public final void hideNotify() {
		this.paused = true;
		if (GameCanvas.state == 13 && GameCanvas2.getInstance().active) {
			GameCanvas.state = 16;
		}
		final SoundManager instance = SoundManager.getInstance();
		SoundManager.getInstance();
		instance.stop((byte) 5);
		this.lastState = GameCanvas.state;
	}

	public final void showNotify() {
		this.paused = false;
		if (this.lastState != 16 && MenuScreen.active2) {
			final SoundManager instance = SoundManager.getInstance();
			SoundManager.getInstance();
			instance.restart((byte) 5);
		}
		GameCanvas.state = this.lastState;
	}

	public final void paint(final Graphics g) {
		g.setFont(GameCanvas.font);
		switch (GameCanvas.state) {
		case 0: {
			this.game.paintBackdrop(g);
			break;
		}
		case 1: {
			this.game.paintBoard(g);
			break;
		}
		case 2:
		case 3:
		case 4: {
			this.game.paintSelectMenu(g);
			break;
		}
		case 5: {
			this.game.paintBoard2(g);
			break;
		}
		case 6: {
			this.game.paintIntro(g);
			break;
		}
		case 8: {
			this.game.paintBattle(g);
			break;
		}
		case 9: {
			this.game.paintGrid(g);
			break;
		}
		case 10: {
			this.game.paintBoard3(g);
			break;
		}
		case 14: {
			this.game.drawTip(g);
			break;
		}
		case 11: {
			this.game.drawBattle(g);
			break;
		}
		case 16: {
			this.game.paintExitPrompt(g);
			break;
		}
		case 24: {
			this.game.paintSoundPrompt(g);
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
			this.game.drawBoard(g);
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
			++this.game.screenPhase;
			if (this.game.screenPhase >= 60) {
				GameCanvas.state = 24;
				this.game.setNextState((byte) 0, false);
				this.game.setNextState((byte) 24, true);
				return;
			}
			break;
		}
		case 1: {
			if (MenuScreen.active2 && MenuScreen.gameStarted) {
				final SoundManager instance = SoundManager.getInstance();
				SoundManager.getInstance();
				instance.restart((byte) 5);
				MenuScreen.gameStarted = false;
			}
			this.game.blockGapX += 2;
			this.game.blockGapY += 2;
			--this.game.blockHeight;
			--this.game.blockWidth;
			if (this.game.blockHeight < 0) {
				this.game.blockGapY = 0;
				this.game.blockGapX = 0;
				this.game.blockWidth = 0;
				this.game.blockHeight = 0;
				this.game.boardY += 13;
				if (this.game.boardY >= 120) {
					this.game.bottomY -= 5;
					if (this.game.bottomY < -20) {
						this.game.bottomY = -20;
					}
				}
				if (this.game.boardY > GameCanvas.screenHeight - this.game.boardImage.getHeight()) {
					this.game.animating = true;
					this.game.savedIndex = true;
					this.game.boardY = GameCanvas.screenHeight - this.game.boardImage.getHeight();
					++this.game.scrollOffset;
					if (this.game.scrollOffset > 5) {
						this.game.scrollOffset = 0;
					}
				}
			}
			++this.game.boardOffset;
			if (this.game.boardOffset >= 127) {
				this.game.boardOffset = 0;
			}
			this.game.updateSprites((byte) 0);
			break;
		}
		case 8: {
			this.game.updateSprites((byte) 1);
			break;
		}
		case 9: {
			this.game.updateSprites((byte) 1);
			break;
		}
		case 2: {
			if (MenuScreen.active2 && MenuScreen.gameStarted) {
				final SoundManager soundManager = SoundManager.getInstance();
				SoundManager.getInstance();
				soundManager.restart((byte) 5);
				MenuScreen.gameStarted = false;
			}
			break;
		}
		case 3:
		case 4: {
			return;
		}
		case 12: {
			MenuScreen.gameStarted = true;
			if (MenuScreen.active2) {
				MenuScreen.gameStarted = false;
			}
			break;
		}
		case 13: {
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
			boolean roundEnded = GameCanvas2.getInstance().isBoardFull()
					&& GameCanvas2.getInstance().firstRun;
			if (!roundEnded) {
				Hero.getInstance();
				roundEnded = Hero.getHp() == 0
						&& GameCanvas2.getInstance().firstRun;
			}
			if (roundEnded) {
				BattleHero.getInstance();
				++BattleHero.heartCount;
				MenuScreen.gameStarted = true;
				this.game.setNextState((byte) 13, false);
				this.game.setNextState((byte) 15, true);
				setState((byte) 15);
			}
			if (BattleHero.getInstance().hp == 0 && GameCanvas2.getInstance().firstRun) {
				Hero.getInstance();
				++Hero.heartCount;
				MenuScreen.gameStarted = true;
				setState((byte) 23);
			}
			break;
		}
		case 23:
		case 15: {
			if (GameCanvas.state == 23) {
				if (MenuScreen.active2 && MenuScreen.gameStarted) {
					MenuScreen.gameStarted = false;
				}
			}
			if (GameCanvas.state == 15) {
				if (MenuScreen.active2 && MenuScreen.gameStarted) {
					MenuScreen.gameStarted = false;
				}
			}
			GameCanvas2.getInstance().cursorX += 30;
			if (GameCanvas2.getInstance().cursorX >= 140) {
				GameCanvas2.getInstance().cursorX = 140;
				GameCanvas2.getInstance().cursorOffsetX -= 4;
				if (GameCanvas2.getInstance().cursorOffsetX <= -18) {
					GameCanvas2.getInstance().cursorOffsetX = -18;
					GameCanvas2.getInstance().cursorY += 30;
					if (GameCanvas2.getInstance().cursorY >= 80) {
						Hero.getInstance();
						if (Hero.heartCount > 2) {
							GameCanvas2.getInstance().paused = true;
						}
						GameCanvas2.getInstance().cursorY = 80;
						GameCanvas2.getInstance().stage -= 4;
						if (GameCanvas2.getInstance().stage <= -18) {
							GameCanvas2.getInstance().stage = -18;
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
			if (this.game.lastChoice % 3 == 0) {
				++this.game.itemIndex;
				if (this.game.itemIndex > 3) {
					this.game.itemIndex = 0;
				}
			}
			switch (this.game.mode) {
			case 0: {
				if (MenuScreen.active2) {
					final SoundManager soundManager = SoundManager.getInstance();
					SoundManager.getInstance();
					soundManager.stop((byte) 5);
					MenuScreen.gameStarted = true;
				}
				if (this.game.lastChoice % 5 == 0) {
					this.game.barWidth += 5;
					if (this.game.barWidth == 100) {
						this.game.setNextState((byte) 2, true);
					}
					if (this.game.barWidth == 140) {
						this.game.setNextState((byte) 25, true);
					}
					if (this.game.barWidth == 160) {
						this.game.setNextState((byte) 8, true);
					}
					if (this.game.barWidth == 180) {
						this.game.shopIndex = 2;
						GameCanvas.state = 2;
					}
					break;
				}
				break;
			}
			case 3: {
				this.game.shopIndex = 7;
				MenuScreen.gameStarted = true;
				if (MenuScreen.active2) {
					final SoundManager soundManager = SoundManager.getInstance();
					SoundManager.getInstance();
					soundManager.stop((byte) 5);
					MenuScreen.gameStarted = true;
				}
				if (this.game.lastChoice % 5 == 0) {
					this.game.barWidth += 6;
					if (this.game.barWidth == 66) {
						GameCanvas2.getInstance().loadAssets((byte) 0, true);
					}
					if (this.game.barWidth == 96) {
						GameCanvas2.getInstance().loadAssets((byte) 1, true);
						Hero.getInstance().setImagesLoaded((byte) 0, true);
					}
					if (this.game.barWidth == 120) {
						GameCanvas2.getInstance().loadAssets((byte) 2, true);
						BattleHero.getInstance().loadImages((byte) 0, true);
						if (GameCanvas2.getInstance().tileImages[55] == null) {
							for (byte i = 55; i < GameCanvas2.getInstance().tileImages.length; ++i) {
								GameCanvas2.getInstance().tileImages[i] = DrawUtil
										.loadImage("4_unit" + i + ".png");
							}
						}
					}
					if (this.game.barWidth == 138) {
						GameCanvas2.getInstance().loadAssets((byte) 3, true);
						BattleHero.getInstance().loadImages((byte) (this.game.character + 1), true);
					}
					if (this.game.barWidth >= 186) {
						System.gc();
						GameCanvas.state = 13;
						MenuScreen.gameStarted = true;
						break;
					}
					break;
				}
				break;
			}
			case 4: {
				if (MenuScreen.active2) {
					final SoundManager soundManager = SoundManager.getInstance();
					SoundManager.getInstance();
					soundManager.stop((byte) 5);
					MenuScreen.gameStarted = true;
				}
				if (this.game.lastChoice % 5 == 0) {
					this.game.barWidth += 6;
				}
				if (this.game.barWidth == 120) {
					this.game.setNextState((byte) 2, true);
				}
				if (this.game.barWidth >= 186) {
					GameCanvas.state = 2;
					MenuScreen.gameStarted = true;
				}
				break;
			}
			}
			if (this.game.lastChoice >= 127) {
				this.game.lastChoice = 0;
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
			if ((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024L > 2000L) {
				Runtime.getRuntime().gc();
			}
			final long frameStart = System.currentTimeMillis();
			this.update();
			this.repaint();
			this.serviceRepaints();
			final long frameEnd;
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
			this.game.resetIfStarted();
			break;
		}
		case 19: {
			this.game.handleTabKey(keyCode);
			break;
		}
		case 2:
		case 4: {
			this.game.handleKey(keyCode);
			break;
		}
		case 5: {
			this.game.handleNavigation(keyCode);
			break;
		}
		case 7: {
			GameCanvas2.getInstance();
			break;
		}
		case 8: {
			this.game.handleOptionKey(keyCode);
			break;
		}
		case 9: {
			this.game.handleNavigationKey(keyCode);
			break;
		}
		case 3: {
			this.game.handleBackKey(keyCode);
			break;
		}
		case 6: {
			this.game.moveCursor(keyCode);
			break;
		}
		case 24: {
			this.game.applyMode(keyCode);
			break;
		}
		case 23: {
			this.game.handleLevelKey(keyCode);
			break;
		}
		case 16: {
			this.game.handleExitKey(keyCode);
			break;
		}
		case 12: {
			GameCanvas2.getInstance().handleMenuKey(keyCode);
			switch (keyCode) {
			case -7: {
				GameCanvas2.getInstance().cursorIndex = 0;
				GameCanvas2.getInstance().baseSpeed = 55;
				GameCanvas.state = 13;
				break;
			}
			case -5:
			case 53: {
				switch (GameCanvas2.getInstance().cursorIndex) {
				case 0: {
					MenuScreen.gameStarted = true;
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
					Hero.getInstance();
					Hero.heartCount = 0;
					BattleHero.getInstance();
					BattleHero.heartCount = 0;
					this.game.setNextState((byte) 13, false);
					this.game.setNextState((byte) 14, true);
					this.game.mode = 4;
					MenuScreen.gameStarted = true;
					MenuScreen.musicOn = true;
					GameCanvas.state = 14;
					break;
				}
				case 2: {
					MenuScreen.musicOn = false;
					this.game.setNextState((byte) 19, true);
					GameCanvas.state = 19;
					break;
				}
				case 1: {
					MenuScreen.musicOn = false;
					this.game.setNextState((byte) 4, true);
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
			switch (keyCode) {
			case -7: {
				if (GameCanvas2.getInstance().active) {
					this.game.setNextState((byte) 16, true);
					setState((byte) 16);
					MenuScreen.gameStarted = true;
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
			this.game.handleFireKey(keyCode);
			break;
		}
		case 10: {
			this.game.handleUnitKey(keyCode);
			break;
		}
		case 11: {
			this.game.handleSlotKey(keyCode);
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

	public final void keyReleased(final int keyCode) {
		switch (GameCanvas.state) {
		case 10:
		case 11: {
			if (this.game != null) {
				this.game.clearFlags();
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
