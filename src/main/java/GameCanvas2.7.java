import javax.microedition.lcdui.Image;

public final class GameCanvas2
{
   private ScoreDisplay[] particles;
   public  boolean        active;
   public  short          stage;
   private byte[][]       board = new byte[13][12];
   private byte[][]       cellsTwo = new byte[13][12];
   public  Image[]        digitImages;
   public  short          baseSpeed;
   public  byte           emptyCell = 116;
   private byte           dragStartRow;
   private boolean        boardChanged = false;
   private byte           rowCount;
   private byte           colCount;
   private byte           cellWidth = 16;
   private byte           cellHeight = 16;
   private byte           boardLeft = 18;
   private byte           boardMarginY = 42;
   private byte[]         neighborCounts = new byte[4];
   private byte           clearState = 7;
   private byte[]         clearCounters;
   private short          dragX;
   private short          dragY;
   private byte           fallingColor;
   private byte           fallRow;
   private byte           fallCol;
   private boolean        effectActive;
   public  static boolean changed;
   private boolean        active3;
   private boolean        dirty;
   private static byte    animating2;
   private byte           comboCount2;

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
               markCell(row, col);
               if (neighborCounts[0] > 1)
               {
                  byte[] rowUp = cellsTwo[row];
                  byte[] rowHere = cellsTwo[row];
                  cellsTwo[row][col + 1] = type;
                  rowHere[col] = type;
                  rowUp[col - 1] = type;
                  if (MenuScreen.active2)
                  {
                     SoundManager sound = SoundManager.getInstance();
                     SoundManager.getInstance().getClass();
                     sound.restart((byte) 8);
                  }
                  animating2++;
                  comboCount2 = 0;
                  clearCounters[type] = 4;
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
                           boardLeft + col * 16,
                           boardMarginY + row * 16);
                        particles[slot].visible = true;
                        particles[slot].reset();
                        particles[slot].animating = true;
                        int bonus;
                        if (Hero.getInstance().shieldActive[2])
                        {
                           int bv = 0;
                           switch (Hero.getInstance().characterType)
                           {
                           case 0:
                              bv = 100;
                              break;
                           case 1:
                              bv = 300;
                              break;
                           case 2:
                              bv = 600;
                              break;
                           }
                           bonus = bv;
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
                  if (MenuScreen.active2)
                  {
                     SoundManager sound = SoundManager.getInstance();
                     SoundManager.getInstance().getClass();
                     sound.restart((byte) 8);
                  }
                  animating2++;
                  comboCount2 = 0;
                  clearCounters[type] = 4;
                  byte slot2 = 0;
                  while (slot2 < particles.length)
                  {
                     if (particles[slot2].visible)
                     {
                        slot2++;
                     }
                     else
                     {
                        particles[slot2].setPosition(
                           boardLeft + col * 16,
                           boardMarginY + row * 16);
                        particles[slot2].visible = true;
                        particles[slot2].reset();
                        particles[slot2].animating = true;
                        int val2;
                        if (Hero.getInstance().shieldActive[2])
                        {
                           val2 = 0;
                           switch (Hero.getInstance().characterType)
                           {
                           case 0:
                              val2 = 100;
                              break;
                           case 1:
                              val2 = 300;
                              break;
                           case 2:
                              val2 = 500;
                              break;
                           }
                           particles[slot2].value =
                              90 + DrawUtil.randomBelow(10) + val2;
                           Hero.getInstance().shieldActive[2] = false;
                        }
                        else
                        {
                           particles[slot2].value =
                              60 + DrawUtil.randomBelow(30);
                        }
                        break;
                     }
                  }
                  byte[] r = cellsTwo[row - 1];
                  byte[] r2 = cellsTwo[row];
                  byte[] r3 = cellsTwo[row + 1];
                  r3[col] = type;
                  r2[col] = type;
                  r[col] = type;
               }
               if (neighborCounts[2] > 1)
               {
                  if (changed)
                  {
                     dirty = true;
                  }
                  if (MenuScreen.active2)
                  {
                     SoundManager sound = SoundManager.getInstance();
                     SoundManager.getInstance().getClass();
                     sound.restart((byte) 8);
                  }
                  animating2++;
                  comboCount2 = 0;
                  clearCounters[type] = 4;
                  byte slot3 = 0;
                  while (slot3 < particles.length)
                  {
                     if (particles[slot3].visible)
                     {
                        slot3++;
                     }
                     else
                     {
                        particles[slot3].setPosition(
                           boardLeft + col * 16,
                           boardMarginY + row * 16);
                        particles[slot3].visible = true;
                        particles[slot3].reset();
                        particles[slot3].animating = true;
                        int val3;
                        if (Hero.getInstance().shieldActive[2])
                        {
                           val3 = 0;
                           switch (Hero.getInstance().characterType)
                           {
                           case 0:
                              val3 = 100;
                              break;
                           case 1:
                              val3 = 300;
                              break;
                           case 2:
                              val3 = 500;
                              break;
                           }
                           particles[slot3].value =
                              90 + DrawUtil.randomBelow(10) + val3;
                           Hero.getInstance().shieldActive[2] = false;
                        }
                        else
                        {
                           particles[slot3].value =
                              60 + DrawUtil.randomBelow(30);
                        }
                        break;
                     }
                  }
                  byte[] r4 = cellsTwo[row - 1];
                  byte[] r5 = cellsTwo[row];
                  byte[] r6 = cellsTwo[row + 1];
                  r6[col + 1] = type;
                  r5[col] = type;
                  r4[col - 1] = type;
               }
               if (neighborCounts[3] > 1)
               {
                  if (changed)
                  {
                     dirty = true;
                  }
                  if (MenuScreen.active2)
                  {
                     SoundManager sound = SoundManager.getInstance();
                     SoundManager.getInstance().getClass();
                     sound.restart((byte) 8);
                  }
                  animating2++;
                  comboCount2 = 0;
                  clearCounters[type] = 4;
                  byte slot4 = 0;
                  while (slot4 < particles.length)
                  {
                     if (particles[slot4].visible)
                     {
                        slot4++;
                     }
                     else
                     {
                        particles[slot4].setPosition(
                           boardLeft + col * 16,
                           boardMarginY + row * 16);
                        particles[slot4].visible = true;
                        particles[slot4].reset();
                        particles[slot4].animating = true;
                        int val4;
                        if (Hero.getInstance().shieldActive[2])
                        {
                           val4 = 0;
                           switch (Hero.getInstance().characterType)
                           {
                           case 0:
                              val4 = 100;
                              break;
                           case 1:
                              val4 = 300;
                              break;
                           case 2:
                              val4 = 500;
                              break;
                           }
                           particles[slot4].value =
                              90 + DrawUtil.randomBelow(10) + val4;
                           Hero.getInstance().shieldActive[2] = false;
                        }
                        else
                        {
                           particles[slot4].value =
                              60 + DrawUtil.randomBelow(30);
                        }
                        break;
                     }
                  }
                  byte[] r7 = cellsTwo[row - 1];
                  byte[] r8 = cellsTwo[row];
                  byte[] r9 = cellsTwo[row + 1];
                  r9[col - 1] = type;
                  r8[col] = type;
                  r7[col + 1] = type;
               }
            }
            col++;
         }
         row++;
      }
      byte col2 = 0;
      while (col2 < rowCount)
      {
         byte slot5 = 0;
         while (slot5 < colCount)
         {
            if (cellsTwo[col2][slot5] == type)
            {
               clearState = type;
               board[col2][slot5] = (byte)
                  (cellsTwo[col2][slot5] + 6 * clearCounters[type]);
               if (clearCounters[type] == 9)
               {
                  cellsTwo[col2][slot5] = emptyCell;
                  board[col2][slot5] = emptyCell;
                  dirty = false;
                  boardChanged = true;
               }
            }
            slot5++;
         }
         applyGravity();
         col2++;
      }
   }

   public final void undo()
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
         byte row = 0;
         while (row < rowCount)
         {
            byte col = 0;
            while (col < colCount)
            {
               byte r = 0;
               while (r < rowCount - 1)
               {
                  // drop plain pieces and pieces in 55..72 into an empty cell below
                  if ((board[r][col] < 6 || (board[r][col] >= 55 && board[r][col] <= 72))
                     && board[r + 1][col] == emptyCell)
                  {
                     board[r + 1][col] = board[r][col];
                     board[r][col] = emptyCell;
                  }
                  r++;
               }
               col++;
            }
            row++;
         }
         boardChanged = false;
      }
   }
}
