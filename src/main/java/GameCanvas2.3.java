import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas2 {
    private Random random;                      // 随机数生成器
    public boolean active;
    public boolean bonusActive;
    private short screenWidth;                  // 屏幕宽度
    private short screenHeight;                 // 屏幕高度
    public short stage;
    private boolean cleared;                    // 消除完成标志
    private boolean initialized;
    public Image[] cardImages;
    private byte[][] board = new byte[13][12];   // 当前棋盘
    private byte[][] backCells = new byte[13][12]; // 与棋盘对应的底层格子
    public Image[] heroImages;                  // 面板图片
    public Image[] buttonImages;
    public Image[] digitImages;                 // 数字字体图片
    public Image background;
    private Image[] bonusImages;               // 行警示标记图片
    private Image cursorImage;
    private Image[] itemIcons;                  // 底部横条图片（左端、中段、右端）
    public Image[] buttonImages2;               // 开场动画帧图片
    public Image cursorImage2;                  // 当前格高亮图片
    public short baseSpeed;
    public byte introIndex;                         // 开场动画帧索引
    public byte direction;                           // 开场动画周期计数
    public byte introFrameDelay;                 // 开场动画帧间隔（时钟周期）
    public Image[] bonusImages2;                // 道具图片
    private Image[] rankNumbers;
    private byte gridRows;
    private byte ammo2;
    public byte emptyCell = 116;                  // 空格子标识码
    public Image[] tileImages;                  // 方块图片
    private boolean boardChanged = false;       // 棋盘已变化标志
    private byte rowCount;                        // 棋盘行数
    private byte colCount;                        // 棋盘列数
    private byte cellWidth = 16;                  // 格子宽度
    private byte cellHeight = 16;                 // 格子高度
    private byte offsetX;                          // 绘制时图片水平偏移校正值
    private byte offsetY2;                         // 绘制时图片竖直偏移校正值
    private byte boardLeft = 18;                 // 棋盘左上角X
    private byte boardMarginY = 42;              // 棋盘上边距Y
    private byte bottomRow;                        // 最上方非空行索引
    private byte blinkPhase;                        // 标记闪烁状态（0/1）
    private byte blinkTick;                          // 闪烁计时器
    private byte cardsPerRow = 8;               // 面板格子数
    private boolean flashReady = false;         // 闪烁动画进行中标志
    private byte cursorRow;                        // 闪烁动画计时
    private byte cursorCol;                        // 闪烁动画帧
    public byte animSpeed;                         // 动画速度（每N次计时器刷新一帧）
    public static boolean changed; // 特效激活标志
    private boolean blocked2;
    private byte curRow;                           // 特效格行索引
    private byte curCol;                           // 特效格列索引
    private byte altRow;                         // 特效格行索引（69~72）
    private byte altCol;                           // 特效格列索引（69~72）
    private boolean comboActive;
    private byte chain;
    private byte[] codeBuf = new byte[4];                  // 特效格闪烁帧码
    private byte comboStep;                   // 特效格闪烁帧索引
    private byte counter;                     // 消除动画计时器
    private byte dropTimer2;                 // 特效计时器（69~72）
    private byte patternCount;               // 特效计时器（63/64/67/68）
    private boolean active2 = true;
    private boolean dirty;                     // 特效格动画进行中标志
    private byte[] clearSequence;                 // 消除动画帧码序列
    private byte clearStep;                            // 消除动画帧索引
    private boolean clearing;                    // 消除动画激活标志
    private byte bonusLevel;                     // 特效状态（2=动画中，1=已完成）
    public static byte currentLevel; // 当前特效码
    private boolean achievementPending;
    private boolean cursorDone;
    private byte extraTurns;
    public boolean[] itemVisible;                   // 道具是否显示
    public short[] itemX;                          // 道具X坐标
    public short[] itemY;                          // 道具Y坐标
    public byte[] itemImageIndex;                     // 道具图片索引
    public byte[] itemValue;                       // 道具数字
    private byte difficulty2;                          // 面板图片索引
    private byte[] effectFrames;                   // 特效帧码
    private boolean effectActive2;             // 特效激活标志
    private byte effectType;                       // 特效类型
    private byte effectRow; // 特效格行索引
    private byte effectCol; // 特效格列索引
    private byte effectTick; // 特效计时器
    private byte effectFrame;                         // 特效帧索引
    private static byte displayValue;           // 显示的两位数字
    public short panelY;                           // 面板Y坐标
    public short panelX;                   // 面板X坐标

    // 绘制棋盘方块并推进各类特效动画
    private void drawBorder(Graphics g) {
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
                            currentLevel = 63;
                        }
                        if (board[cardRow][cardCol] == 64) {
                            codeBuf[0] = 78;
                            codeBuf[1] = 64;
                            codeBuf[2] = 78;
                            currentLevel = 64;
                        } else if (board[cardRow][cardCol] == c) {
                            codeBuf[0] = (byte) (c + 6);
                            codeBuf[1] = c;
                            codeBuf[2] = (byte) (c + 6);
                            currentLevel = c;
                        }
                    }
                }
            }
            switch (currentLevel) {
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
                                        switch (currentLevel) {
                                            case 63:
                                                if (achievementPending) {
                                                    BattleHero.getInstance().showingDamage = true;
                                                    achievementPending = false;
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        currentLevel = 0;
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
                                        currentLevel = 0;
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
            switch (currentLevel) {
                case 69:
                case 70:
                case 71:
                case 72:
                    // 整盘非空格依次播放消除帧
                    clearSequence[0] = (byte) (currentLevel + 6);
                    clearSequence[1] = currentLevel;
                    for (byte cardRow = 0; cardRow < rowCount; cardRow++) {
                        for (byte cardCol = 0; cardCol < colCount; cardCol++) {
                            if (backCells[cardRow][cardCol] != emptyCell) {
                                board[cardRow][cardCol] = clearSequence[clearStep];
                                if (clearStep == 8) {
                                    board[cardRow][cardCol] = backCells[cardRow][cardCol] = emptyCell;
                                    ammo2 = (byte) ((random.nextInt() >>> 1) % 6);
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
                    clearSequence[0] = (byte) 73;
                    clearSequence[1] = (byte) 67;
                    for (byte cardCol = curRow; cardCol < curRow + 1; cardCol++) {
                        for (byte colIdx = 0; colIdx < colCount; colIdx++) {
                            if (board[curRow][colIdx] != emptyCell) {
                                board[curRow][colIdx] = clearSequence[clearStep];
                                if (clearStep == 8) {
                                    board[curRow][colIdx] = emptyCell;
                                    ammo2 = (byte) ((random.nextInt() >>> 1) % 6);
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
                    clearSequence[0] = (byte) 74;
                    clearSequence[1] = (byte) 68;
                    for (byte cardCol = 0; cardCol < rowCount; cardCol++) {
                        for (byte colIdx = curCol; colIdx < curCol + 1; colIdx++) {
                            if (board[cardCol][colIdx] != emptyCell) {
                                board[cardCol][colIdx] = clearSequence[clearStep];
                                if (clearStep == 8) {
                                    board[cardCol][colIdx] = emptyCell;
                                    ammo2 = (byte) ((random.nextInt() >>> 1) % 6);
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
                                    ammo2 = (byte) ((random.nextInt() >>> 1) % 6);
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
                            ammo2 = (byte) ((random.nextInt() >>> 1) % 6);
                            changed = false;
                            active2 = true;
                            cursorDone = false;
                            currentLevel = 0;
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
                    ammo2 = (byte) ((random.nextInt() >>> 1) % 6);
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
                                    gridRows = (byte) ((random.nextInt() >>> 1) % 6);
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
    public final void drawGrid(Graphics g, boolean highlight, byte difficultyMode) {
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
            g.drawImage(cursorImage2, boardLeft + 38 + extraTurns * 18, panelY, 20);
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
            for (byte idx = 0; idx < itemVisible.length; idx = (byte) (idx + 1)) {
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
    private void drawBonusMarkers(Graphics g) {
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
        if (displayValue > 0) {
            g.drawImage(background, 130, 50, 20);
            if (displayValue > 9) {
                int ten = displayValue / 10;
                g.setClip(90, 50, 19, 21);
                g.drawImage(digitImages[1], 90 - ten * 19, 50, 20);
                g.setClip(110, 50, 19, 21);
                int unit = displayValue % 10;
                g.drawImage(digitImages[1], 110 - unit * 19, 50, 20);
            } else {
                int unit = displayValue % 10;
                g.setClip(105, 50, 19, 21);
                g.drawImage(digitImages[1], 105 - unit * 19, 50, 20);
            }
        }
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    public static byte getDisplayValue() {
        return displayValue;
    }

    // 绘制开场动画与操作提示
    private void drawIntro(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        if (!active && !bonusActive && rankNumbers != null) {
            Hero.getInstance();
            int heroHearts = Hero.heartCount;
            BattleHero.getInstance();
            g.drawImage(rankNumbers[heroHearts + BattleHero.heartCount], screenWidth >> 1, 35, 3);
        }
        if (!active) {
            if (bonusActive) {
                if (MenuScreen.active2 && MenuScreen.gameStarted && initialized) {
                    MenuScreen.gameStarted = false;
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
}
