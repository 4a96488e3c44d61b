import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas2 {

    public boolean active;
    private short screenWidth;
    private short screenHeight;
    public short cursorY;
    public short stage;
    private boolean[] flags = new boolean[2];
    private boolean cleared;
    public Image[] cardImages;
    private Image[] decorations;
    public Image[] frameImages;
    private byte[][] board = new byte[13][12];
    private byte[][] backCells = new byte[13][12];
    public Image[] digitImages;
    public Image backgroundImage;
    public Image[] iconImages;
    public Image logoImage;
    private byte health = 7;
    private byte[] lastIndexes = new byte[6];
    private byte penalty;
    private byte[] blockTypes;
    private short[] blockOffsets;
    public byte[] buffer2;
    // marks a tile slot that holds nothing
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
    public Image[] tileImages;
    private byte animTick = 1;
    private byte animFrame;
    private byte rowCount;
    private byte colCount;
    private byte cellW = 16;
    private byte cellH = 16;
    private byte boardLeft = 18;
    private byte boardMarginY = 42;
    private short boardBottom;
    private byte clearStep = 7;
    private byte clearState;
    private byte[] lastResult;
    private byte deckSize;
    private boolean dirty = false;
    private byte cursorTimer;
    private byte blinkInterval = 100;
    public byte animSpeed;
    private short dragX;
    private short dragY;
    private byte fallingColor;
    private boolean effectActive;
    public static boolean changed;
    private byte curRow;
    private byte curCol;
    private boolean comboActive;
    private byte digitTimer;
    private byte countdown = 5;
    private byte[] cursorFrames = {5, 6, 4, 6, 3, 6, 2, 6, 1, 6};
    private byte chain;
    private byte pendingIndex;
    private boolean digitHidden;
    private byte pendingCount;
    private boolean clearing;
    private boolean dropping;
    private byte bonusLevel;
    private boolean cursorDone;
    private byte elapsed;
    private byte comboStep;
    private short bannerHeight;

    public final void resetAnimFrame() {
        animFrame = 0;
    }

    private void drawFrame(Graphics g) {
        g.drawImage(this.frameImages[this.animFrame], screenWidth - 45,
                this.boardBottom - 1, 20);
    }

    public final void tick() {
        if (clearing) {
            this.animFrame = 3;
        }
        if (this.effectActive) {
            this.dropping = true;
            this.animFrame = 3;
        } else {
            this.dropping = false;
        }
        switch (this.comboStep) {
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
            this.dirty = true;
        if (this.cursorTimer >= 127) {
            this.cursorTimer = 0;
        }
        // cells in 73..99, except 85..92, are wiped once an effect finishes
        switch (this.clearStep) {
            case 0:
                this.clearState = (byte) (this.clearState + 1);
                if (this.clearState % this.animSpeed == 0) {
                    this.lastResult[0] = (byte) (this.lastResult[0] + 1);
                    if (this.lastResult[0] > 9) {
                        this.lastResult[0] = 4;
                        this.clearStep = 7;
                        this.flags[0] = false;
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
                this.clearState = (byte) (this.clearState + 1);
                if ((this.clearState % this.animSpeed == 0)) {
                    this.lastResult[1] = (byte) (this.lastResult[1] + 1);
                    if (this.lastResult[1] > 9) {
                        this.lastResult[1] = 4;
                        this.flags[0] = false;
                        this.clearing = false;
                        this.clearStep = 7;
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
                this.clearState = (byte) (this.clearState + 1);
                if (this.clearState % this.animSpeed == 0) {
                    this.lastResult[2] = (byte) (this.lastResult[2] + 1);
                    if (this.lastResult[2] > 9) {
                        this.lastResult[2] = 4;
                        this.flags[0] = false;
                        this.clearing = false;
                        this.clearStep = 7;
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
                this.clearState = (byte) (this.clearState + 1);
                if (this.clearState % this.animSpeed == 0) {
                    this.lastResult[3] = (byte) (this.lastResult[3] + 1);
                    if (this.lastResult[3] > 9) {
                        this.lastResult[3] = 4;
                        this.clearStep = 7;
                        this.flags[0] = false;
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
                this.clearState = (byte) (this.clearState + 1);
                if (this.clearState % this.animSpeed == 0) {
                    this.lastResult[4] = (byte) (this.lastResult[4] + 1);
                    if (this.lastResult[4] > 9) {
                        this.lastResult[4] = 4;
                        this.flags[0] = false;
                        this.clearing = false;
                        this.clearStep = 7;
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
                this.clearState = (byte) (this.clearState + 1);
                if (this.clearState % this.animSpeed == 0) {
                    this.lastResult[5] = (byte) (this.lastResult[5] + 1);
                    if (this.lastResult[5] > 9) {
                        this.lastResult[5] = 4;
                        this.flags[0] = false;
                        this.clearing = false;
                        this.clearStep = 7;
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
                this.penalty = (byte) (this.penalty + 1);
                if ((this.penalty % this.animSpeed == 0)) {
                    this.lastIndexes[0] = (byte) (this.lastIndexes[0] + 1);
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
                    this.lastIndexes[2] = (byte) (this.lastIndexes[2] + 1);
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
                this.penalty = (byte) (this.penalty + 1);
                if (this.penalty % this.animSpeed == 0) {
                    this.lastIndexes[4] = (byte) (this.lastIndexes[4] + 1);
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
                this.pendingCount = 0;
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
        this.currentRow = (byte) (this.hintWidth / this.cellH - this.boardMarginY / this.cellH);
        this.cursor = (byte) (this.boardBottom / this.cellH - this.boardMarginY / this.cellH - 1);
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
                        screenWidth - 45, this.boardBottom - this.cellH - i * this.cellH - 1, 20);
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
            if (this.comboActive && !(this.digitHidden) && (GameCanvas.state == 13)) {
                this.bonusLevel = 0;
                this.digitTimer = (byte) (this.digitTimer + 1);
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
                    g.setClip(this.boardLeft + this.curCol * this.cellW + (this.cellW >> 2),
                            this.boardMarginY + this.curRow * this.cellH
                                    + (this.cellH >> 2), 8, 10);
                    g.drawImage(this.digitImages[0], this.boardLeft + this.curCol * this.cellW + (this.cellW >> 2)
                                    - this.cursorFrames[this.chain] * 8, this.boardMarginY + this.curRow * this.cellH
                                    + (this.cellH >> 2), 20);
                    g.setClip(0, 0, this.screenWidth, this.screenHeight);
                }
            }
        }
    }

    public final void updateQueue() {
        switch (this.elapsed) {
            case 0:
                for (byte i = 0; i < this.blockOffsets.length; i += 1) {
                    this.blockOffsets[i] = (short) (this.blockOffsets[i] - 4);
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
                this.bottomY = (short) (this.bottomY - 2);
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
                this.hintWidth = (short) (this.hintWidth + this.cellH);
                if ((this.currentRow > this.cursor - this.ammo - 1)
                        || (this.hintWidth > this.screenHeight - 34)) {
                    for (byte i = 0; i < this.cells.length; i++) {
                        if (this.cells[i] == this.emptyCell) {
                            this.ammo = (byte) (this.ammo + 1);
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

    public final void updateHint() {
        if (this.isHinting) {
            this.dragStartX = (short) (this.dragStartX - this.cellW);
            this.dragStartRow = (byte) (this.dragStartY / this.cellH - this.boardMarginY / this.cellH);
            this.dragStartCol = (byte) (this.dragStartX /
                    this.cellW - this.boardLeft / this.cellH);
            if (this.dragStartX <= this.cellW) {
                this.isHinting = false;
                this.dragStartX = this.cellW;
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
}
