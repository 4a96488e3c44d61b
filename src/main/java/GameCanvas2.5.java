import javax.microedition.lcdui.Image;

/**
 * Core gameplay board state:
 * <ul>
 *   <li>Falling-piece handling on the gem grid.</li>
 *   <li>Match detection (horizontal / vertical / diagonal patterns).</li>
 *   <li>Marking and clearing of matched cells, with particle effects.</li>
 * </ul>
 *
 * <p>Board indexing convention: the first index is the row (grid Y),
 * the second index is the column (grid X).
 */
public final class GameCanvas2 {
    private ScoreDisplay[] particles;
    public boolean active;
    private short screenHeight;
    public short cursorY;
    public short stage;
    private boolean[] flags = new boolean[2];
    private boolean[] activeFlags;
    private boolean cleared;
    private byte[][] board = new byte[13][12];
    public Image backgroundImage;
    public Image background;
    public short baseSpeed;
    private byte[][] cellsFive = new byte[13][12];
    private byte[][] boardGrid;
    private byte health = 7;
    private byte gridRows;
    private byte[] lastIndexes = new byte[6];
    private byte penalty;
    public byte emptyCell = 116;
    private boolean isHinting = false;
    private byte dragStartRow;
    private byte baseValue = defaultSpeed;
    private boolean blocked;
    private byte dropRow;
    private byte dropCol;
    private short dropX;
    private short dropY;
    private byte dropIndex;
    private boolean firstMove = true;
    private byte winner;
    private boolean boardChanged = false;
    private byte rowCount;
    private byte colCount;
    private byte cellWidth = 16;
    private byte cellHeight = 16;
    private byte boardLeft = 18;
    private byte boardMarginY = 42;
    private byte[] neighborCounts = new byte[4];
    private byte[] scoreB = new byte[4];
    private byte[] doubleCounts = new byte[4];
    private byte[] pairCounts = new byte[4];
    private boolean flashReady = false;
    public static boolean changed;
    private boolean dirty;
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
            for (byte index = 0; index < this.colCount; ++index) {
                if (this.board[row][index] == gemType) {
                    this.countCellMatches(row, index, gemType);
                    if (this.scoreB[0] > 1) {
                        this.board[row][index - 1] = this.board[row][index] = this.board[row][index + 1] = (byte)(gemType + 55);
                        if (changed) this.dirty = true;
                        if (this.flashReady) this.flashReady = false;
                    }
                    if (this.scoreB[1] > 1) {
                        this.board[row + 1][index] = this.board[row][index] = this.board[row - 1][index] = (byte)(gemType < 6 ? gemType + 55 : gemType);
                        if (changed) this.dirty = true;
                        this.flashReady = false;
                    }
                    if (this.scoreB[2] > 1) {
                        this.board[row - 1][index - 1] = this.board[row][index] = this.board[row + 1][index + 1] = (byte)(gemType < 6 ? gemType + 55 : gemType);
                        if (changed) this.dirty = true;
                        this.flashReady = false;
                    }
                    if (this.scoreB[3] > 1) {
                        this.board[row - 1][index + 1] = this.board[row][index] = this.board[row + 1][index - 1] = (byte)(gemType < 6 ? gemType + 55 : gemType);
                        if (changed) this.dirty = true;
                        this.flashReady = false;
                    }
                    if (this.doubleCounts[0] > 1) {
                        this.cellsFive[row][index - 1] = this.cellsFive[row][index] = this.cellsFive[row][index + 1] = gemType;
                        if (changed) this.dirty = true;
                        this.flashReady = false;
                    }
                    if (this.doubleCounts[1] > 1) {
                        this.cellsFive[row + 1][index] = this.cellsFive[row][index] = this.cellsFive[row - 1][index] = gemType;
                        if (changed) this.dirty = true;
                        this.flashReady = false;
                    }
                    if (this.doubleCounts[2] > 1) {
                        this.cellsFive[row - 1][index - 1] = this.cellsFive[row][index] = this.cellsFive[row + 1][index + 1] = gemType;
                        if (changed) this.dirty = true;
                        this.flashReady = false;
                    }
                    if (this.doubleCounts[3] > 1) {
                        this.cellsFive[row - 1][index + 1] = this.cellsFive[row][index] = this.cellsFive[row + 1][index - 1] = gemType;
                        if (changed) this.dirty = true;
                        this.flashReady = false;
                    }
                    if (this.pairCounts[0] > 1) {
                        this.board[row][index - 1] = this.board[row][index] = this.board[row][index + 1] = (byte)(gemType < 6 ? gemType + 55 : gemType);
                        if (changed) this.dirty = true;
                        this.flashReady = false;
                    }
                    if (this.pairCounts[1] > 1) {
                        this.board[row + 1][index] = this.board[row][index] = this.board[row - 1][index] = (byte)(gemType < 6 ? gemType + 55 : gemType);
                        if (changed) this.dirty = true;
                        this.flashReady = false;
                    }
                    if (this.pairCounts[2] > 1) {
                        this.board[row - 1][index - 1] = this.board[row][index] = this.board[row + 1][index + 1] = (byte)(gemType < 6 ? gemType + 55 : gemType);
                        if (changed) this.dirty = true;
                        this.flashReady = false;
                    }
                    if (this.pairCounts[3] > 1) {
                        this.board[row - 1][index + 1] = this.board[row][index] = this.board[row + 1][index - 1] = (byte)(gemType < 6 ? gemType + 55 : gemType);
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
                    this.flags[1] = true;
                    // Use the first particle slot that is not visible
                    for (byte slot = 0; slot < particles.length; ++slot) {
                        if (particles[slot].visible) continue;
                        particles[slot].setPosition(boardLeft + col * 16, boardMarginY + row * 16);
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
                            particles[slot].value = 90 + Util.random(10) + bonus;
                            Hero.getInstance().shieldActive[2] = false;
                        } else {
                            particles[slot].value = 60 + Util.random(30);
                        }
                        break;
                    }
                    if (MenuScreen.active2) {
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
                    this.activeFlags[1] = false;
                    this.gridRows = this.health;
                    this.boardChanged = true;
                    this.flashReady = true;
                }
            }
            this.updateBoardState();
        }
    }
}
