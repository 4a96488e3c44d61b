public final class GameBoard {
    public short stage;
    private boolean[] flags = new boolean[2];
    // ===== Board =====
    private boolean active;
    private byte[][] board = new byte[13][12];
    private byte[][] backCells = new byte[13][12];
    public byte emptyCell = 116;
    private byte rowCount, colCount;
    private boolean flashReady = false;

    // ===== Runtime state =====
    private boolean active3, blocked2;
    private byte curRow, curCol, baseRow, baseCol, anchorRow, anchorCol;
    private byte cursorIndexC, cursorIndexD, altRow, altCol;
    private boolean comboActive;
    private byte[] cursorFrames = {5, 6, 4, 6, 3, 6, 2, 6, 1, 6};
    private byte chain;
    private byte[] codeBuf = new byte[4];
    private byte counter;
    private boolean active2 = true;
    private boolean dirty;
    private byte[] clearSequence;
    private byte clearStep;
    private boolean clearing;
    public static byte lastEffect;
    private boolean achievementPending;

    // Resolves the effect of the given piece placed at (row, col).
    private void applyMove(byte row, byte col, byte piece) {
        byte mMode = 1;

        byte mooniePerSec;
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
                            if (active) {
                                flags[0] = true;
                                clearStep = 0;
                                counter = 0;
                                active = false;
                            }
                            dirty = false;
                            active2 = false;

                            mooniePerSec = 64;
                            piece = mooniePerSec;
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
                for (byte k = row; k < row + mMode; k++) {
                    for (byte h = 0; h < colCount; h++) {
                        if (board[k][h] == piece) {
                            curRow = k;
                            curCol = h;

                            comboActive = true;
                        }
                        if (board[k][h] != piece && board[k][h] != emptyCell) {
                            if (chain == cursorFrames.length - 1) {
                                if (active3 && !blocked2) {
                                    if (active) {
                                        flags[0] = true;
                                        clearStep = 0;
                                        counter = 0;
                                        active = false;
                                    }
                                    dirty = false;
                                    active2 = false;
                                    mooniePerSec = piece;
                                    lastEffect = mooniePerSec;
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
                    for (byte k = col; k < col + mMode; k++) {
                        if (board[j][k] == piece) {
                            curRow = j;
                            curCol = k;

                            comboActive = true;
                        }

                        if (board[j][k] != piece && board[j][k] != emptyCell) {
                            if (chain == cursorFrames.length - 1) {
                                if (active3 && !blocked2) {
                                    if (active) {
                                        flags[0] = true;
                                        clearStep = 0;
                                        counter = 0;
                                        active = false;
                                    }
                                    dirty = false;
                                    active2 = false;
                                    mooniePerSec = piece;
                                    lastEffect = mooniePerSec;
                                    clearing = true;
                                    active3 = false;
                                }
                            }
                        }
                    }
                    if (j == rowCount - mMode) {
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
                    for (byte h = col; h < col + mMode; h++) {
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
                                if ((board[curRow - mMode][curCol + mMode] != emptyCell && board[curRow - mMode][curCol + mMode] != piece)) {
                                    backCells[curRow - mMode][curCol + mMode] = board[curRow - mMode][curCol + mMode];
                                    active2 = false;
                                    if (active) {
                                        flags[0] = true;
                                        clearStep = 0;
                                        counter = 0;
                                        active = false;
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
                                if ((board[baseRow + mMode][baseCol - mMode] != emptyCell && board[baseRow + mMode][baseCol - mMode] != piece)) {
                                    backCells[baseRow + mMode][baseCol - mMode] = board[baseRow + mMode][baseCol - mMode];
                                    active2 = false;
                                    if (active) {
                                        flags[0] = true;
                                        clearStep = 0;
                                        counter = 0;
                                        active = false;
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
                                if ((board[curRow - mMode][curCol - mMode] != emptyCell && board[curRow - mMode][curCol - mMode] != piece)) {
                                    backCells[curRow - mMode][curCol - mMode] = board[curRow - mMode][curCol - mMode];
                                    active2 = false;
                                    if (active) {
                                        flags[0] = true;
                                        clearStep = 0;
                                        counter = 0;
                                        active = false;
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
                                if ((board[baseRow + mMode][baseCol + mMode] != emptyCell && board[baseRow + mMode][baseCol + mMode] != piece)) {
                                    backCells[baseRow + mMode][baseCol + mMode] = board[baseRow + mMode][baseCol + mMode];
                                    active2 = false;
                                    if (active) {
                                        flags[0] = true;
                                        clearStep = 0;
                                        counter = 0;
                                        active = false;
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
                        for (byte k = curRow; k < curRow + mMode; k++) {
                            for (byte h = 0; h < colCount; h++) {
                                if (board[k][h] != emptyCell && chain == cursorFrames.length - 1 && board[k][h] != piece) {
                                    backCells[k][h] = board[k][h];
                                    if (active) {
                                        flags[0] = true;
                                        clearStep = 0;
                                        counter = 0;
                                        active = false;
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
                            for (byte h = baseCol; h < baseCol + mMode; h++) {
                                if (board[k][h] != emptyCell && board[k][h] != piece) {
                                    backCells[k][h] = board[k][h];
                                    if (active) {
                                        flags[0] = true;
                                        clearStep = 0;
                                        counter = 0;
                                        active = false;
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
                                if ((board[curRow - mMode][curCol + mMode] != emptyCell && board[curRow - mMode][curCol + mMode] != piece)) {
                                    backCells[curRow - mMode][curCol + mMode] = board[curRow - mMode][curCol + mMode];
                                    active2 = false;
                                    if (active) {
                                        flags[0] = true;
                                        clearStep = 0;
                                        counter = 0;
                                        active = false;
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
                                if ((board[baseRow + mMode][baseCol - mMode] != emptyCell && board[baseRow + mMode][baseCol - mMode] != piece)) {
                                    backCells[baseRow + mMode][baseCol - mMode] = board[baseRow + mMode][baseCol - mMode];
                                    active2 = false;
                                    if (active) {
                                        flags[0] = true;
                                        clearStep = 0;
                                        counter = 0;
                                        active = false;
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
                                if ((board[anchorRow - mMode][anchorCol - mMode] != emptyCell
                                        && board[anchorRow - mMode][anchorCol - mMode] != piece)) {
                                    backCells[anchorRow - mMode][anchorCol - mMode] = board[anchorRow - mMode][anchorCol - mMode];
                                    active2 = false;
                                    if (active) {
                                        flags[0] = true;
                                        clearStep = 0;
                                        counter = 0;
                                        active = false;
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
                                if ((board[cursorIndexC + mMode][cursorIndexD + mMode] != emptyCell
                                        && board[cursorIndexC + mMode][cursorIndexD + mMode] != piece)) {
                                    backCells[cursorIndexC + mMode][cursorIndexD + mMode] = board[cursorIndexC + mMode][cursorIndexD + mMode];
                                    active2 = false;
                                    if (active) {
                                        flags[0] = true;
                                        clearStep = 0;
                                        counter = 0;
                                        active = false;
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
}
