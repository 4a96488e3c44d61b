import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameBoard {
    private Random rng;
    public boolean active;
    public boolean bonusActive;
    private short screenWidth;
    private short screenHeight;
    public short counter;
    private boolean[] vFlag = new boolean[2];
    private boolean[] vEnable;
    private byte[][] level = new byte[13][12];
    private byte[][] next = new byte[13][12];
    public Image[] carrierFrames;
    public Image[] panelImages;
    public Image backgroundImage;
    private Image[] menuItemImages;
    public Image[] tileImages;
    public short menuCursorY;
    public byte menuIndex;
    private Image[] sinkFrames;
    private Image[] burstFrames;
    private Image[] riseFrames;
    private Image[] strikeFrames;
    private Image[] slideFrames;
    private Image[] dropFrames;
    private byte passCount;
    private byte[] rightFrame = new byte[6];
    private byte[] leftFrame = new byte[6];
    private short rightX;
    private short rightY;
    private short leftX;
    private short leftY;
    private short rightSlide;
    private short rightDropY;
    private short leftSlide;
    private short leftDropY;
    private byte rightAttack;
    private byte leftAttack;
    private byte rightTick;
    private byte leftTick;
    private byte[] queuedPieces;
    private byte topRow;
    public byte emptyNum = 116;
    public byte queueCount;
    private byte droppingPiece = defaultPiece;
    private boolean dropping = false;
    private short dropX;
    private short dropY;
    private boolean dropLocked;
    private byte dropStep;
    private boolean dropVisible = true;
    public Image[] itemImages;
    private boolean attackFinished = false;
    private byte cursorBlink;
    private byte rows;
    private byte columns;
    private byte cellWidth = 16;
    private byte cellHeight = 16;
    private byte boardTop = 42;
    private short selectorY;
    private byte usedItem;
    public byte frameDelay;
    private byte carrierState = 0;
    private byte carrierFrame;
    private short carrierX = 45;
    private short carriedItemX = 36;
    private byte carriedItemY = 10;
    private byte carriedItemOffset = 6;
    private byte stateTick;
    private short releasedItemX;
    private short releasedItemY;
    private byte releasedItem;
    private boolean itemReleased;
    private byte carriedItem;
    public static boolean frozen;
    private boolean itemLanded;
    private boolean spawnBlocked;
    private byte carryStep;
    private boolean carrierActive;
    private boolean inputLocked;
    private boolean carrying;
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
    private byte carrierY;
    private byte carrierSpeed;
    private byte cursorTick;

    // Draws the attack animations of the right side (rightAttack) and the left side (leftAttack).
    private void drawBottomBarFrame(Graphics g) {
        switch (this.rightAttack) {
            case 0:
                this.rightX = (short) (this.screenWidth - 50);
                getInstance().firstRun = false;
                this.rightY = 0;
                g.drawImage(this.sinkFrames[this.rightFrame[0]], this.rightX, this.rightY + this.rightFrame[0] * 60, 4 | 16);
                this.rightTick++;
                if (this.rightTick % this.frameDelay == 0) {
                    if (this.rightFrame[0] == 3 && MenuScreen.active2) {
                        WavTable.getInstance();
                        WavTable.getInstance();
                    }
                    this.rightFrame[0]++;
                    if (this.rightFrame[0] > this.sinkFrames.length - 1) {
                        getInstance().firstRun = true;
                        BattleHero.getInstance().rollDamage(this.rightAttack);
                        BattleHero.getInstance().beginAnim((byte) 0);
                        this.rightFrame[0] = 0;
                        this.rightAttack = 6;
                        this.vFlag[1] = false;
                        this.attackFinished = true;
                        this.vEnable[1] = true;

                        this.vFlag[0] = false;
                        this.vFlag[1] = false;
                        this.vEnable[0] = true;
                        this.vEnable[1] = true;
                    }
                }
                break;
            case 1:
                this.rightX = (short) (this.screenWidth - this.burstFrames[this.rightFrame[1]].getWidth() - 5);
                getInstance().firstRun = false;
                g.drawImage(this.burstFrames[this.rightFrame[1]], this.rightX + (this.burstFrames[this.rightFrame[1]].getWidth() - this.burstFrames[0].getWidth()) / 2, this.screenHeight - 55 - (this.burstFrames[this.rightFrame[1]].getHeight() - this.burstFrames[0].getHeight()) / 2, 4 | 16);
                if (this.rightFrame[1] == 0 && MenuScreen.active2) {
                    WavTable.getInstance();
                    WavTable.getInstance();
                }
                this.rightTick++;
                if (this.rightTick % this.frameDelay == 0) {
                    this.rightFrame[1]++;
                    if (this.rightFrame[1] > this.burstFrames.length - 1) {
                        this.rightFrame[1] = 0;

                        BattleHero.getInstance().beginAnim((byte) 1);
                        BattleHero.getInstance().rollDamage(this.rightAttack);
                        getInstance().firstRun = true;

                        this.rightFrame[1] = 0;
                        this.rightAttack = 6;
                        this.attackFinished = true;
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
                this.rightX = (short) (this.screenWidth - this.riseFrames[this.rightFrame[2]].getWidth() - 7);
                g.drawImage(this.riseFrames[this.rightFrame[2]], this.rightX, this.screenHeight - this.riseFrames[this.rightFrame[2]].getHeight(), 4 | 16);
                this.rightTick++;
                if (this.rightTick % this.frameDelay == 0) {
                    if (this.rightFrame[2] == 0 && MenuScreen.active2) {
                        WavTable.getInstance();
                        WavTable.getInstance();
                    }
                    this.rightFrame[2]++;
                    if (this.rightFrame[2] > this.riseFrames.length - 1) {
                        BattleHero.getInstance().beginAnim((byte) 2);
                        BattleHero.getInstance().rollDamage(this.rightAttack);
                        this.rightFrame[2] = 0;
                        this.rightAttack = 6;
                        this.vFlag[1] = false;
                        this.attackFinished = true;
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
                if (this.rightTick % (this.frameDelay + 1) == 0) {
                    if (this.rightFrame[3] == 0 && MenuScreen.active2) {
                        WavTable.getInstance();
                        WavTable.getInstance();
                    }
                    this.rightFrame[3]++;
                    if (this.rightFrame[3] > this.strikeFrames.length - 1) {

                        BattleHero.getInstance().rollDamage(this.rightAttack);

                        BattleHero.getInstance().beginAnim((byte) 3);

                        this.rightFrame[3] = 0;
                        this.rightAttack = 6;
                        this.attackFinished = true;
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
                this.rightX = (short) (this.screenWidth - BattleHero.getInstance().getWidth2() - 6);
                g.drawImage(this.slideFrames[this.rightFrame[4]], this.rightX + this.rightSlide, this.screenHeight - Hero.getInstance().getHeight3(), 4 | 16);
                this.rightSlide += 2;
                if (this.rightSlide == 2
                        && MenuScreen.active2) {
                    WavTable.getInstance();
                    WavTable.getInstance();
                }
                this.rightTick++;
                if (this.rightTick % this.frameDelay == 0) {
                    this.rightFrame[4]++;
                    if (this.rightFrame[4] > this.slideFrames.length - 1) {
                        this.rightFrame[4] = 0;
                    }
                    if (this.rightSlide >= 35) {

                        BattleHero.getInstance().beginAnim((byte) 4);
                        BattleHero.getInstance().rollDamage(this.rightAttack);
                        this.rightFrame[4] = 0;
                        this.rightAttack = 6;
                        this.attackFinished = true;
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
                this.rightX = (short) (this.screenWidth - this.dropFrames[this.rightFrame[5]].getWidth() - 7);
                g.drawImage(this.dropFrames[this.rightFrame[5]], this.rightX, this.rightDropY, 4 | 16);
                this.rightTick++;
                this.rightDropY += 25;
                if (this.rightDropY >= this.screenHeight - BattleHero.getInstance().getHeight2()) {
                    this.rightDropY = (short) (this.screenHeight - BattleHero.getInstance().getHeight2());
                    BattleHero.getInstance().beginAnim((byte) 5);
                    this.rightFrame[5]++;
                    if (this.rightFrame[5] == 2
                            && MenuScreen.active2) {
                        WavTable.getInstance();
                        WavTable.getInstance();
                    }
                    if (this.rightFrame[5] > this.dropFrames.length - 1) {

                        BattleHero.getInstance().rollDamage(this.rightAttack);
                        this.rightFrame[5] = 0;
                        this.rightAttack = 6;
                        this.attackFinished = true;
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
                g.drawImage(this.sinkFrames[this.leftFrame[0]], this.leftX, this.leftY + this.leftFrame[0] * 50, 4 | 16);
                this.leftTick++;
                if (this.leftTick % this.frameDelay == 0) {
                    if (this.leftFrame[0] == 3 && MenuScreen.active2) {
                        WavTable.getInstance();
                        WavTable.getInstance();
                    }
                    this.leftFrame[0]++;
                    if (this.leftFrame[0] > this.sinkFrames.length - 1) {
                        Hero.getInstance().startAttack(this.leftAttack);
                        Hero.getInstance().startWord((byte) 0);
                        this.leftFrame[0] = 0;
                        this.leftAttack = 6;
                        this.attackFinished = true;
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
                    g.drawImage(this.burstFrames[this.leftFrame[1]], this.leftX - (this.burstFrames[this.leftFrame[1]].getWidth() - this.burstFrames[0].getWidth()) / 2, this.screenHeight - 55 - (this.burstFrames[this.leftFrame[1]].getHeight() - this.burstFrames[0].getHeight()) / 2, 4 | 16);
                    this.leftTick++;
                    if (this.leftTick % this.frameDelay == 0) {
                        if (this.leftFrame[1] == 0 && MenuScreen.active2) {
                            WavTable.getInstance();
                            WavTable.getInstance();
                        }
                        this.leftFrame[1]++;
                        if (this.leftFrame[1] > this.burstFrames.length - 1) {
                            this.leftFrame[1] = 0;


                            Hero.getInstance().startAttack(this.leftAttack);
                            Hero.getInstance().startWord((byte) 1);
                            this.leftTick = 0;
                            this.leftAttack = 6;
                            this.attackFinished = true;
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
                g.drawImage(this.riseFrames[this.leftFrame[2]], this.leftX, this.screenHeight - this.riseFrames[this.leftFrame[2]].getHeight(), 4 | 16);
                this.leftTick++;
                if (this.leftTick % this.frameDelay == 0) {
                    if (this.leftFrame[2] == 0 && MenuScreen.active2) {
                        WavTable.getInstance();
                        WavTable.getInstance();
                    }
                    this.leftFrame[2]++;
                    if (this.leftFrame[2] > this.riseFrames.length - 1) {
                        Hero.getInstance().startAttack(this.leftAttack);
                        Hero.getInstance().startWord((byte) 2);
                        this.leftFrame[2] = 0;
                        this.leftAttack = 6;
                        this.attackFinished = true;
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
                if (this.leftTick % (this.frameDelay + 1) == 0) {
                    if (this.leftFrame[3] == 0 && MenuScreen.active2) {
                        WavTable.getInstance();
                        WavTable.getInstance();
                    }
                    this.leftFrame[3]++;
                    if (this.leftFrame[3] > this.strikeFrames.length - 1) {
                        Hero.getInstance().startWord((byte) 3);
                        Hero.getInstance().startAttack(this.leftAttack);
                        this.leftFrame[3] = 0;
                        this.leftAttack = 6;
                        this.attackFinished = true;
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
                this.leftX = (short) (Hero.getInstance().getWidth3() - 5);
                getInstance().firstRun = false;
                g.drawImage(this.slideFrames[this.leftFrame[4]], this.leftX - this.leftSlide, this.screenHeight - Hero.getInstance().getHeight3(), 4 | 16);

                if (this.leftSlide == 2
                        && MenuScreen.active2) {
                    WavTable.getInstance();
                    WavTable.getInstance();
                }
                this.leftSlide += 2;
                this.leftTick++;
                if (this.leftTick % this.frameDelay == 0) {
                    this.leftFrame[4]++;
                    if (this.leftFrame[4] > this.slideFrames.length - 1) {
                        this.leftFrame[4] = 0;
                    }
                    if (this.leftSlide >= 35) {
                        Hero.getInstance().startWord((byte) 4);
                        Hero.getInstance().startAttack(this.leftAttack);
                        this.leftFrame[4] = 0;
                        this.leftAttack = 6;
                        this.attackFinished = true;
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
                g.drawImage(this.dropFrames[this.leftFrame[5]], this.leftX, this.leftDropY, 4 | 16);
                this.leftFrame[5]++;
                if (this.leftFrame[5] > 1 && this.leftDropY < this.screenHeight - (Hero.getInstance().getHeight3() >> 1) - 65) {
                    this.leftFrame[5] = 0;
                }
                if (this.leftDropY >= this.screenHeight - (Hero.getInstance().getHeight3() >> 1) - 65) {
                    this.leftDropY = (short) (this.screenHeight - (Hero.getInstance().getHeight3() >> 1) - 65);
                    if (this.leftTick % (this.frameDelay + 8) == 0) {
                        this.leftFrame[5]++;
                    }
                    if (this.leftFrame[5] == 2
                            && MenuScreen.active2) {
                        WavTable.getInstance();
                        WavTable.getInstance();
                    }
                    if (this.leftFrame[5] > this.dropFrames.length - 1) {
                        Hero.getInstance().startAttack(this.leftAttack);
                        Hero.getInstance().startWord((byte) 5);
                        this.leftFrame[5] = 0;
                        this.leftAttack = 6;
                        this.attackFinished = true;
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
    private void drawFrames(Graphics g) {
        if (this.carriedItem != 0) {
            this.passCount = 0;
            g.drawImage(this.itemImages[this.carriedItem], this.carriedItemX, this.carriedItemOffset + this.carriedItemY, 4 | 16);
        }
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.drawRegion(this.carrierFrames[this.carrierFrame], 0, 0, this.carrierFrames[this.carrierFrame].getWidth(), 21, this.carrierTransform, this.carrierX, this.carrierY, this.carrierAnchor | 16);
    }

    public final void advance() {
        init();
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
                    this.releasedItem = this.carriedItem;
                    this.releasedItemX = this.carriedItemX;
                    this.releasedItemY = this.carriedItemY;
                    this.itemReleased = true;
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
    private void init() {
        if (this.passCount > 2) {
            frozen = false;
            this.spawnBlocked = false;
            this.carrying = false;
            this.carryStep = 0;
            this.vFlag[0] = false;
            for (int i = 0; i < this.rows; i++) {
                for (int j = 0; j < this.columns; j++) {
                    if (this.next[i][j] != this.emptyNum) {
                        this.level[i][j] = this.next[i][j] = this.emptyNum;
                    }
                }
            }
            for (int i = 0; i < this.rows; i++) {
                for (int j = 0; j < this.columns; j++) {
                    if (this.level[i][j] != 65 && this.level[i][j] != 66 && this.level[i][j] >= 62 && this.level[i][j] <= 84) {
                        this.level[i][j] = this.emptyNum;
                    }
                }
            }
        }
        if (!frozen) {
            this.spawnTick++;
        }
        if (this.spawnTick >= 127) {
            this.spawnTick = 1;
        }
        for (int i = 0; i < 1; i++) {
            for (int j = 0; j < this.columns; j++) {
                if (!frozen && this.spawnTick % this.spawnInterval == 0 && !this.spawnBlocked && !this.carrying && this.level[i][j] == this.emptyNum) {
                    for (int row = 0; row < this.rows; row++) {
                        for (int col = 0; col < this.columns; col++) {
                            if (this.level[row][col] >= 73 && this.level[row][col] <= 84) {
                                this.next[row][col] = this.level[row][col] = this.emptyNum;
                            }
                        }
                    }
                    byte column = (byte) ((this.rng.nextInt() >>> 1) % (this.rows - 4) + 1);
                    do {
                        this.carriedItem = (byte) ((this.rng.nextInt() >>> 1) % 10 + 63);
                    } while (this.carriedItem == 65 || this.carriedItem == 66 || this.carriedItem == 73);
                    this.stateTick++;
                    this.spawnTick = 0;
                    this.releaseX = (short) (36 + (column - 1) * this.cellWidth);
                    this.carryStep = 0;
                    this.itemLanded = false;
                    this.carrying = true;
                    this.releaseCount = 0;
                    this.spawnTick = 0;
                    this.passCount = 0;
                }
            }
        }
        if (this.carriedItemX == this.releaseX) {
            for (int i = 0; i < this.rows; i++) {
                for (int j = 0; j < this.columns; j++) {
                    if (this.next[i][j] != this.emptyNum) {
                        this.next[i][j] = this.emptyNum;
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
            case 53:
                if (!this.bonusActive) {
                    this.bonusActive = true;
                }
                if (this.queueCount > 0 && 12 - this.topRow + this.queueCount <= 13 && !this.dropping && !this.dropLocked && this.level[this.topRow - this.queueCount + 1][this.columns - 2] == this.emptyNum && !this.inputLocked) {
                    this.queueCount--;
                    for (byte i = (byte) (this.queuedPieces.length - 1); i >= 0; i--) {
                        if (this.queuedPieces[i] != this.emptyNum) {
                            if (MenuScreen.active2) {
                                SoundManager.getInstance().restart((byte) 7);
                            }
                            this.dropY = (short) (this.selectorY - this.cellHeight - i * this.cellHeight);
                            this.dropX = (short) (this.screenWidth - 44);
                            this.dropping = true;
                            this.droppingPiece = this.queuedPieces[i];
                            this.queuedPieces[i] = this.emptyNum;
                            this.dropStep = 0;
                            this.dropVisible = true;
                            return;
                        }
                    }
                }
                break;
            case -4:
            case 54:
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
            case 52:
                if (getInstance().active
                        && getInstance().itemVisible[this.selectedItem]
                        && getInstance().itemValue[this.selectedItem] > 0) {
                    if (this.usedItem == 0) {
                        getInstance().itemValue[this.selectedItem]--;
                        System.out.println(new StringBuffer().append(getInstance().itemImageIndex[this.selectedItem]).toString());
                        this.usedItem = (byte) (getInstance().itemImageIndex[this.selectedItem] + 1);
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
                            for (byte i1 = (byte) (getInstance().itemVisible.length - 1); i1 > 0; i1--) {
                                if (!getInstance().itemVisible[i1 - 1]) {
                                    getInstance().itemVisible[i1 - 1] = getInstance().itemVisible[i1];
                                    getInstance().itemValue[i1 - 1] = getInstance().itemValue[i1];
                                    getInstance().itemImageIndex[i1 - 1] = getInstance().itemImageIndex[i1];
                                    getInstance().itemVisible[i1] = false;
                                    getInstance().itemValue[i1] = 0;
                                    getInstance().itemImageIndex[i1] = 12;
                                }
                            }
                        }
                        return;
                    }
                }
                break;
            case -2:
            case 56:
                if (this.selectorY < this.boardTop + this.rows * this.cellHeight) {
                    this.selectorY += this.cellHeight;
                    this.cursorBlink = 2;
                    return;
                }
                break;
            case -1:
            case 50:
                if (this.topRow == this.rows - 1 && this.queueCount > 0 && this.rows - 1 - this.topRow + this.queueCount <= this.rows - 1) {
                    this.selectorY -= this.cellHeight;
                    this.cursorBlink = 2;
                    this.cursorTick = 0;
                    return;
                }
                if (this.selectorY > 60
                        && 6 - this.topRow + this.queueCount <= 6) {
                    this.selectorY -= this.cellHeight;
                    this.cursorBlink = 2;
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
            case 56:
                if (this.menuIndex == this.menuItemImages.length - 1) {
                    this.menuIndex = 0;
                    this.menuCursorY = 55;
                } else {
                    this.menuIndex++;
                    this.menuCursorY = (short) (this.menuCursorY + (this.menuItemImages[0].getHeight() << 1));
                }
                break;
            case -1:
            case 50:
                if (this.menuIndex == 0) {
                    this.menuIndex = (byte) (this.menuItemImages.length - 1);
                    this.menuCursorY = 159;
                } else {
                    this.menuIndex--;
                    this.menuCursorY = (short) (this.menuCursorY - (this.menuItemImages[0].getHeight() << 1));
                }
                break;
            default:
                break;
        }
    }
}
