import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas2 {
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
    private boolean[] activeFlags;
    private boolean cleared;
    private boolean isLoaded;
    private Image buffer;
    public Image[] cardImages;
    private Image[] decorations;
    public Image[] frameImages;
    private byte[][] board = new byte[13][12];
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
    public byte stepCount;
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
    public Image[] bonusImages2;
    private Image[] rankNumbers;
    private short offsetY;
    private byte[][] boardGrid;
    private byte gridRows;
    private byte ammo2;
    private byte[] blockTypes;
    private short[] blockOffsets;
    private byte[] laneOrder;
    private boolean[] flagged;
    private byte laneCount;
    public byte[] buffer2;
    private short bottomY;
    private byte[] cells;
    private byte cursor;
    public byte emptyCell = 116;
    public byte timer;
    public Image[] tileImages;
    private byte rowCount;
    private byte colCount;
    private short boardBottom;
    private byte bottomRow;
    private byte flashStep;
    private byte subStep;
    public boolean needsRedraw;
    private byte[] clearCounters;
    private byte comboCount;
    private short buttonHeight = 45;
    private short buttonWidth = 36;
    public static boolean changed;
    private boolean regularDown;
    private boolean fasterDown;
    private boolean comboShown;
    private byte chain;
    private boolean autoFallTriggered;
    private byte[] clearSequence;
    private byte bestRow;
    public boolean[] itemVisible;
    public short[] itemX;
    public short[] itemY;
    public byte[] itemImageIndex;
    public byte[] itemValue;
    private byte difficulty2;
    private static byte flashDirection;

    // Loads images and resets state for the given phase when loadable; otherwise releases some resources.
    public final void loadAssets(byte type, boolean loadable) {
        if(loadable) {
        	switch (type) {
			case 0:
				isLoaded = true;
				needsRedraw = false;
		        flashStep = 0;
		        chain = 0;
		        subStep = 0;
		        this.stepCount = 0;
		        bottomRow = 6;
		        flashDirection = (byte) 0;
		        autoFallTriggered = false;
		        comboShown = false;
		        difficulty2 = 2;
		        cursorIndex = 0;
		        bestRow = 0;
		        active = false;
		        regularDown = false;
		        fasterDown = false;
		        cursor = (byte) 0;
		        changed = false;
		        bonusActive = false;
		        mascotFrame = 0;
		        baseSpeed = 55;
		        timer = 0;
		        cursor = (byte) 0;
		        timer = 0;
		        cleared = true;
		        gridRows = 6;
		        paused = false;
		        finished = false;
		        ammo2 = 6;
		        comboCount = 0;
		        buttonHeight = 45;
		        firstRun = true;
		        cursorOffsetX = 0;
		        stage = 0;
		        clearGrids();
		        buttonWidth = 36;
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
							bestRow += (short) 1;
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
				if(dropFrames == null) {
					dropFrames = new Image[3];
					for(byte i = 0;i < dropFrames.length;){
						dropFrames[i] = DrawUtil.loadImage("magic_skill4"+ i +".png");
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
				
				
				if(clearCounters == null) {
					clearCounters = new byte[7];
	        		for(byte i = 0;i < clearCounters.length;) {
	        			clearCounters[i] = (byte) 4;
	        			++i;
	        		}
				}
				if(activeFlags == null) {
					activeFlags = new boolean[2];
					for(byte i = 0;i < activeFlags.length;) {
						activeFlags[i] = true;
	        			++i;
	        		}
				}
				if(activeFlags != null) {
		        	for(byte i = 0;i < activeFlags.length;) {
		        		activeFlags[i] = true;
	        			++i;
	        		}
	        	}
				offsetY = -118;
				clearCounters[6] = (byte) this.emptyCell;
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
				fillBlockTypes();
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
		        clearCounters = null;
		        activeFlags = null;
		        clearSequence = null;
				break;
			}
        }
    }
		
	private short barWidth;
	private short barX;
	private short barRightX;
	private short averageScore;
	private short bannerHeight;
	public short panelY;
	public short panelX;

}
