/*
 * Keeps one battle combatant's hit points, per-level stats and image sets, and draws it each frame
 * with its face, skill effects, sliding word banners, floating damage and heal numbers and an hp
 * gauge. A caller sets a position, calls loadImages(0, true) and then the face-row load for the
 * level, and calls setLevel; after that update advances the pose state machine and drains hp while
 * render draws the result. rollDamage starts an hp drain that update carries out. drawSkill plays
 * skill frames and then hands a mode to the banner code, and each banner calls updateStatus when
 * it ends to choose the next state. One shared instance comes from getInstance.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All state lives in instance fields except maxHp and heartCount, which are static and so read and
 * written directly by other classes.
 */
public final class BattleHero {
   /**
    * Last value rolled by rollDamage; update drains at least this much from hp and drawNumber
    * shows it.
    */
   private short damage;
   public short hp;
   /**
    * Static cap written together with hp by setValues; updateStatus compares hp against a quarter
    * of it and update's state 8 compares against a third.
    */
   public static short maxHp;
   private static BattleHero instance = null;
   /**
    * Snapshot of hp taken when rollDamage fires; update stops draining once hp falls below startHp
    * minus damage.
    */
   public short startHp;
   /**
    * Body image per level, indexed by level 0 to 10; render aligns its right edge with posX.
    */
   public Image[] npcImages;
   private Image[] flashImages;
   /**
    * While true, drawHeal shows the heal number rising and adds the heal to hp when the number
    * finishes.
    */
   public boolean showingHeal;
   private boolean numberVisible;
   /**
    * Selects the banner case in drawAnimation; 6 matches no case, so only a phase banner draws
    * while mode is 6.
    */
   public byte mode;
   /**
    * Static count of heart icons that drawHearts lays out beside the gauge.
    */
   public static int heartCount;
   /**
    * Row into stats and selector for the per-level offsets and face row in render; valid values
    * are 0 to 10.
    */
   public byte level = 0;
   private byte heightOffset = 0;
   /**
    * Column of faceImages to draw; 10 skips the face entirely, which the idle state uses to blink.
    */
   private byte pose;
   /**
    * Shake offsets added to both body and face positions; drawSkill moves them each frame and
    * update sets or clears them.
    */
   private byte offsetX;
   private byte offsetY;
   /**
    * Banner position: slideX moves left in drawAnimation, slideY is picked at random on the
    * banner's first frame, and slideOffset nudges the banner back right by up to 16 pixels at the
    * end.
    */
   private short slideX;
   private short slideY;
   private short slideOffset;
   /**
    * Second banner selector, run after mode in drawAnimation; update sets it to 2 or 3 and each
    * phase case puts it back to 0 when its banner ends.
    */
   public byte phase = 0;
   /**
    * Pose state machine run by update; drawSkill, drawHeal and updateStatus also write it.
    */
   private byte state;
   /**
    * Hp per gauge cell, from stats column 2; drawGauge divides by it, so setLevel must run before
    * drawGauge or integer division by zero throws ArithmeticException.
    */
   public short step;
   private byte spriteWidthOffset;
   private byte spriteHeightOffset;
   private byte healOffset;
   /**
    * 2 means render skips the flash overlay; only drawSkill sets 1, while its effect plays.
    */
   private byte drawMode = 2;
   private short posX;
   private short posY;
   private boolean active;
   /**
    * Makes the next banner frame pick its image index and height before drawing.
    */
   private boolean firstFrame = true;
   /**
    * blinkCounter counts idle frames for blinking, frameCounter paces skill images, counter counts
    * banner hold frames and timer counts frames in timed states.
    */
   private byte blinkCounter;
   private byte frameCounter;
   private byte counter;
   /**
    * Which of the three skillImages draws next; only reset and drawSkill type 6 set it back to 0.
    */
   private byte skillIndex;
   private byte timer;
   /**
    * Set on every idle frame in update, so states 5 and 7 start their banner once per entry.
    */
   private boolean pending;
   private Image digitImage;
   private byte imageIndex;
   /**
    * Nine rows by ten pose columns; loadImages fills one row per load type and render picks the
    * row from the level.
    */
   private Image[][] faceImages;
   /**
    * Per skill image offsets: image i draws at posX - 45 + skillOffsetX[i] and posY -
    * skillOffsetY[i], 15 pixels lower for skill types 2 and 4.
    */
   private byte[] skillOffsetX = new byte[]{9, 0, 0};
   private byte[] skillOffsetY = new byte[]{73, 85, 83};
   private byte frameIndex;
   public Image[] skillImages;
   private Image heartImage;
   private boolean decaying = false;
   /**
    * Indexed [characterType][level][field]: field 0 is hp and the heal cap, field 1 the base that
    * rollDamage adds to, field 2 the gauge step; 3 character types by 11 levels. Full hp over step
    * comes to 31 or 32 in every row, e.g. 1200 / 37 = 32, so a full gauge fills about 32 two-pixel
    * cells.
    */
   public short[][][] stats = new short[][][]{
           {{1200, 95, 37}, {1400, 95, 43}, {1900, 100, 59}, {2100, 95, 65}, {2300, 110, 71},
                   {2600, 100, 81}, {2800, 120, 87}, {3000, 110, 93}, {3300, 90, 103}, {3500, 110, 109}, {4000, 150, 125}},
           {{2400, 190, 74}, {2800, 190, 86}, {3800, 200, 118}, {4200, 190, 130}, {4600, 220, 142},
                   {5200, 200, 162}, {5600, 240, 174}, {6000, 220, 186}, {6600, 180, 206}, {7000, 220, 218}, {8000, 300, 250}},
           {{4800, 380, 150}, {5600, 380, 174}, {7600, 400, 235}, {8400, 380, 262}, {9200, 440, 286},
                   {10400, 400, 323}, {11200, 480, 347}, {12000, 440, 374}, {13200, 360, 411}, {14000, 440, 438}, {16000, 600, 500}}};

   /**
    * Private so instances come only from getInstance.
    */
   private BattleHero() {
   }

   /**
    * Creates the instance on the first call and returns that same object on every later call.
    */
   public static BattleHero getInstance() {
      if (instance == null) {
         instance = new BattleHero();
      }

      return instance;
   }

   /**
    * Also moves slideX to x. loadImages(0, true) reads posX and posY to place the damage number,
    * so this must run before it.
    */
   public final void setPosition(short x, short y) {
      this.posX = x;
      this.posY = y;
      this.slideX = this.posX;
   }

   /**
    * Looks up the Hero's characterType row, so newLevel must be 0 to 10 and characterType 0 to 2
    * or the array access throws; hp is refilled to the new level's full value.
    */
   public final void setLevel(byte newLevel) {
      this.level = newLevel;
      this.setValues(getInstance().stats[Hero.getInstance().characterType][newLevel][0], getInstance().stats[Hero.getInstance().characterType][newLevel][1], getInstance().stats[Hero.getInstance().characterType][newLevel][2]);
   }

   /**
    * Draws the body for the level, then the face for the current pose unless pose is 10, then the
    * flash overlay while drawMode is not 2, then banner, damage number and heal number.
    */
   public final void render(Graphics g) {
      // heightOffset lifts the body top above posY, while spriteWidthOffset and spriteHeightOffset
      // place the face relative to posX and posY - 57.
      switch (this.level) {
         case 0:
            this.heightOffset = 75;
            this.spriteWidthOffset = 35;
            this.spriteHeightOffset = 0;
            this.spriteHeightOffset = 4;
            break;
         case 1:
            this.heightOffset = 79;
            this.spriteWidthOffset = 35;
            this.spriteHeightOffset = 10;
            break;
         case 2:
            this.heightOffset = 75;
            this.spriteWidthOffset = 36;
            this.spriteHeightOffset = 4;
            break;
         case 3:
            this.heightOffset = 77;
            this.spriteWidthOffset = 28;
            this.spriteHeightOffset = 0;
            break;
         case 4:
            this.heightOffset = 80;
            this.spriteWidthOffset = 35;
            this.spriteHeightOffset = 6;
            break;
         case 5:
            this.heightOffset = 77;
            this.spriteWidthOffset = 34;
            this.spriteHeightOffset = 1;
            break;
         case 6:
            this.heightOffset = 77;
            this.spriteWidthOffset = 37;
            this.spriteHeightOffset = 6;
            break;
         case 7:
            this.heightOffset = 77;
            this.spriteWidthOffset = 37;
            this.spriteHeightOffset = 6;
            break;
         case 8:
            this.heightOffset = 77;
            this.spriteWidthOffset = 31;
            this.spriteHeightOffset = 0;
            break;
         case 9:
            this.heightOffset = 77;
            this.spriteWidthOffset = 32;
            this.spriteHeightOffset = 5;
            break;
         case 10:
            this.heightOffset = 80;
            this.spriteWidthOffset = 37;
            this.spriteHeightOffset = 3;
      }

      // x is posX minus the image width plus the shake offset, so the body's right edge sits at
      // posX; anchor 20 is Graphics.TOP | Graphics.LEFT.
      g.drawImage(this.npcImages[this.level], this.posX - this.npcImages[this.level].getWidth() + this.offsetX, this.posY - this.heightOffset + this.offsetY, 20);
      if (this.pose != 10) {
         // Face rows by level: 0, 1, 2 and 4 use their own row, 3 and 5 share row 3, 6 and 7 use
         // rows 5 and 6, 8 and 9 share row 7 and 10 uses row 8; each row must be loaded by
         // loadImages first. While GameCanvas.state is 23, every level except 6 shows column 4
         // instead of the pose.
         switch (this.level) {
            case 3:
               if (GameCanvas.state == 23) {
                  // Also stores pose 4, which stays until update writes pose again.
                  this.pose = 4;
                  g.drawImage(this.faceImages[3][4], this.posX - this.spriteWidthOffset + this.offsetX, this.posY - 57 - this.spriteHeightOffset + this.offsetY, 20);
               } else if (this.pose == 9) {
                  g.drawImage(this.faceImages[3][this.pose], this.posX - this.spriteWidthOffset + this.offsetX, this.posY - 57 - this.spriteHeightOffset + this.offsetY, 20);
               } else {
                  // These overrides last only for this frame's face draw, because the switch at
                  // the top of render sets the offsets again on the next call.
                  this.spriteWidthOffset = 27;
                  this.spriteHeightOffset = -1;
                  g.drawImage(this.faceImages[3][this.pose], this.posX - this.spriteWidthOffset + this.offsetX, this.posY - 57 - this.spriteHeightOffset + this.offsetY, 20);
               }
               break;
            case 5:
               if (GameCanvas.state == 23) {
                  g.drawImage(this.faceImages[3][4], this.posX - this.spriteWidthOffset + this.offsetX, this.posY - 57 - this.spriteHeightOffset + this.offsetY, 20);
               } else if (this.pose == 9) {
                  g.drawImage(this.faceImages[3][this.pose], this.posX - this.spriteWidthOffset + this.offsetX, this.posY - 57 - this.spriteHeightOffset + this.offsetY, 20);
               } else {
                  this.spriteWidthOffset = 33;
                  this.spriteHeightOffset = 1;
                  g.drawImage(this.faceImages[3][this.pose], this.posX - this.spriteWidthOffset + this.offsetX, this.posY - 57 - this.spriteHeightOffset + this.offsetY, 20);
               }
               break;
            case 6:
               if (GameCanvas.state == 23) {
                  // Level 6 draws the same row and pose in all three branches; only the face x
                  // offset differs, 38 for state 23 or pose 9 and 37 otherwise.
                  this.spriteWidthOffset = 38;
                  this.spriteHeightOffset = 3;
                  g.drawImage(this.faceImages[this.level - 1][this.pose], this.posX - this.spriteWidthOffset + this.offsetX, this.posY - 57 - this.spriteHeightOffset + this.offsetY, 20);
               } else if (this.pose == 9) {
                  this.spriteWidthOffset = 38;
                  this.spriteHeightOffset = 3;
                  g.drawImage(this.faceImages[this.level - 1][this.pose], this.posX - this.spriteWidthOffset + this.offsetX, this.posY - 57 - this.spriteHeightOffset + this.offsetY, 20);
               } else {
                  this.spriteWidthOffset = 37;
                  this.spriteHeightOffset = 3;
                  g.drawImage(this.faceImages[this.level - 1][this.pose], this.posX - this.spriteWidthOffset + this.offsetX, this.posY - 57 - this.spriteHeightOffset + this.offsetY, 20);
               }
               break;
            case 7:
               if (GameCanvas.state == 23) {
                  g.drawImage(this.faceImages[this.level - 1][4], this.posX - this.spriteWidthOffset + this.offsetX, this.posY - 57 - this.spriteHeightOffset + this.offsetY, 20);
               } else {
                  g.drawImage(this.faceImages[this.level - 1][this.pose], this.posX - this.spriteWidthOffset + this.offsetX, this.posY - 57 - this.spriteHeightOffset + this.offsetY, 20);
               }
               break;
            case 8:
               if (GameCanvas.state == 23) {
                  g.drawImage(this.faceImages[7][4], this.posX - this.spriteWidthOffset + this.offsetX, this.posY - 57 - this.spriteHeightOffset + this.offsetY, 20);
               } else {
                  g.drawImage(this.faceImages[7][this.pose], this.posX - this.spriteWidthOffset + this.offsetX, this.posY - 57 - this.spriteHeightOffset + this.offsetY, 20);
               }
               break;
            case 9:
               if (GameCanvas.state == 23) {
                  g.drawImage(this.faceImages[7][4], this.posX - this.spriteWidthOffset + this.offsetX, this.posY - 57 - this.spriteHeightOffset + this.offsetY, 20);
               } else {
                  g.drawImage(this.faceImages[7][this.pose], this.posX - this.spriteWidthOffset + this.offsetX, this.posY - 57 - this.spriteHeightOffset + this.offsetY, 20);
               }
               break;
            case 10:
               if (GameCanvas.state == 23) {
                  g.drawImage(this.faceImages[8][4], this.posX - this.spriteWidthOffset + this.offsetX, this.posY - 57 - this.spriteHeightOffset + this.offsetY, 20);
               } else {
                  g.drawImage(this.faceImages[8][this.pose], this.posX - this.spriteWidthOffset + this.offsetX, this.posY - 57 - this.spriteHeightOffset + this.offsetY, 20);
               }
               break;
            default:
               if (GameCanvas.state == 23) {
                  g.drawImage(this.faceImages[this.level][4], this.posX - this.spriteWidthOffset + this.offsetX, this.posY - 57 - this.spriteHeightOffset + this.offsetY, 20);
               } else {
                  g.drawImage(this.faceImages[this.level][this.pose], this.posX - this.spriteWidthOffset + this.offsetX, this.posY - 57 - this.spriteHeightOffset + this.offsetY, 20);
               }
         }
      }

      // Only drawSkill sets drawMode to 1, so the flash frame covers the body only while a skill
      // effect plays.
      if (this.drawMode != 2) {
         g.drawImage(this.flashImages[this.level], this.posX - this.npcImages[this.level].getWidth() + this.offsetX, this.posY - this.heightOffset + this.offsetY, 20);
      }

      // Banner, damage number and heal number each set their own clip, so they come after the
      // sprites.
      this.drawAnimation(g);
      this.drawNumber(g);
      this.drawHeal(g);
      // Leaves the clip at the rectangle from the origin to (posX, posY) for whatever the caller
      // draws next.
      g.setClip(0, 0, this.posX, this.posY);
   }

   /**
    * Both sizes come from the level 0 body image whatever the current level, so npcImages must be
    * loaded.
    */
   public final short getBodyHeight() {
      return (short) this.npcImages[0].getHeight();
   }

   public final byte getBodyWidth() {
      return (byte) this.npcImages[0].getWidth();
   }

   /**
    * Called each frame of a skill with a rising frame count. Each type waits for its start frame,
    * then sets pose and state, draws skillImages[skillIndex] while skillIndex is below 3 and steps
    * skillIndex every second call. At its end frame it sets drawMode back to 2 and mode to the
    * type so drawAnimation plays the matching banner.
    */
   public final void drawSkill(Graphics g, byte skillType, byte frame) {
      switch (skillType) {
         case 0:
            if (frame > 3) {
               this.state = 6;
               this.drawMode = 1;
               this.pose = 6;
               if (this.skillIndex < 3) {
                  g.drawImage(this.skillImages[this.skillIndex], this.posX - 45 + this.skillOffsetX[this.skillIndex], this.posY - this.skillOffsetY[this.skillIndex], 20);
               }

               // frameCounter is a byte and wraps from 127 to -128, which keeps the even and odd
               // alternation, so skillIndex advances once per two calls and three images take six
               // calls.
               ++this.frameCounter;
               if (this.frameCounter % 2 == 0) {
                  ++this.skillIndex;
               }

               if (frame > 4) {
                  this.mode = skillType;
                  this.drawMode = 2;
                  this.pose = 6;
               }

               // offsetY goes to -4, then -8 is snapped back to 0, so it alternates between -4 and
               // 0 on each call.
               this.offsetY -= 4;
               if (this.offsetY < -4) {
                  this.offsetY = 0;
               }
            }
            break;
         case 1:
         case 3:
            if (frame > 0) {
               this.state = 1;
               this.drawMode = 1;
               this.pose = 1;
               if (this.skillIndex < 3) {
                  g.drawImage(this.skillImages[this.skillIndex], this.posX - 45 + this.skillOffsetX[this.skillIndex], this.posY - this.skillOffsetY[this.skillIndex], 20);
               }

               ++this.frameCounter;
               if (this.frameCounter % 2 == 0) {
                  ++this.skillIndex;
               }

               // Types 1 and 3 share pose 1 and state 1 but end differently: type 1 finishes after
               // frame 5 and shakes sideways, type 3 finishes after frame 1 and shakes vertically
               // only from its end frame on.
               if (skillType == 1) {
                  if (frame > 5) {
                     this.drawMode = 2;
                     this.counter = 0;
                     this.pose = 1;
                     this.mode = skillType;
                  }

                  // offsetX cycles through -2, -4 and 0 across calls; in type 1 each wrap also
                  // zeroes offsetY.
                  this.offsetX -= 2;
                  if (this.offsetX < -4) {
                     this.offsetX = 0;
                     this.offsetY = 0;
                  }
               } else {
                  if (frame > 1) {
                     this.drawMode = 2;
                     this.counter = 0;
                     this.pose = 1;
                     this.mode = skillType;
                     this.offsetY -= 2;
                     if (this.offsetY < -4) {
                        this.offsetY = 0;
                     }
                  }
               }
            }
            break;
         case 2:
            if (frame > 2) {
               this.state = 0;
               this.drawMode = 1;
               this.pose = 0;
               if (this.skillIndex < 3) {
                  // Types 2 and 4 draw the effect 15 pixels lower than the other types.
                  g.drawImage(this.skillImages[this.skillIndex], this.posX - 45 + this.skillOffsetX[this.skillIndex], this.posY - this.skillOffsetY[this.skillIndex] + 15, 20);
               }

               ++this.frameCounter;
               if (this.frameCounter % 2 == 0) {
                  ++this.skillIndex;
               }

               if (frame > 5) {
                  this.drawMode = 2;
                  this.state = 0;
                  this.counter = 0;
                  this.pose = 0;
                  this.mode = skillType;
               }

               this.offsetX -= 2;
               if (this.offsetX < -4) {
                  this.offsetX = 0;
               }
            }
            break;
         case 4:
            if (frame > 0) {
               this.state = 0;
               this.drawMode = 1;
               this.pose = 0;
               if (this.skillIndex < 3) {
                  g.drawImage(this.skillImages[this.skillIndex], this.posX - 45 + this.skillOffsetX[this.skillIndex], this.posY + 15 - this.skillOffsetY[this.skillIndex], 20);
               }

               ++this.frameCounter;
               if (this.frameCounter % 2 == 0) {
                  ++this.skillIndex;
               }

               if (frame > 2) {
                  this.drawMode = 2;
                  this.state = 0;
                  this.counter = 0;
                  this.pose = 0;
                  this.mode = skillType;
               }

               this.offsetX -= 2;
               if (this.offsetX < -4) {
                  this.offsetX = 0;
               }
            }
            break;
         case 5:
            if (frame > 1) {
               this.state = 2;
               this.drawMode = 1;
               this.pose = 2;
               if (this.skillIndex < 3) {
                  g.drawImage(this.skillImages[this.skillIndex], this.posX - 45 + this.skillOffsetX[this.skillIndex], this.posY - this.skillOffsetY[this.skillIndex], 20);
               }

               ++this.frameCounter;
               if (this.frameCounter % 2 == 0) {
                  ++this.skillIndex;
               }

               if (frame > 7) {
                  this.drawMode = 2;
                  this.counter = 0;
                  this.pose = 2;
                  this.mode = skillType;
               }

               this.offsetX -= 2;
               if (this.offsetX < -4) {
                  this.offsetX = 0;
                  this.offsetY = 0;
               }
            }
            break;
         // Type 6 draws nothing: it rewinds skillIndex for the next skill, picks a new state
         // through updateStatus and turns the flash off.
         case 6:
            this.skillIndex = 0;
            this.updateStatus();
            this.drawMode = 2;
      }
   }

   /**
    * Damage is stats column 1 for the current level plus Math.abs of DrawUtil.randomMod(spread),
    * plus a per-character bonus while Hero.shieldActive[1] is set; spread and bonus depend on
    * damageType 0 to 5. Other types return before touching any state.
    */
   public final void rollDamage(int damageType) {
      switch (damageType) {
         case 0: {
            int bonusDamage = 0;
            if (Hero.getInstance().shieldActive[1]) {
               switch (Hero.getInstance().characterType) {
                  case 0:
                     bonusDamage = 100;
                     break;
                  case 1:
                     bonusDamage = 200;
                     break;
                  case 2:
                     bonusDamage = 300;
               }

               // A sum under 10 is passed through DrawUtil.abs and multiplied by 100, e.g. 7
               // becomes 700. Example: character 1 at level 0, shield on, type 0: 190 base plus
               // 200 bonus plus 40 from the random term gives 430.
               this.damage = (short) (getInstance().stats[Hero.getInstance().characterType][getInstance().level][1] + bonusDamage + Math.abs(DrawUtil.randomMod(130)));
               if (this.damage < 10) {
                  this.damage = (short) (DrawUtil.abs(this.damage) * 100);
               } else {
                  this.damage = (short) DrawUtil.abs(this.damage);
               }
            } else {
               // Without the shield flag no bonus is added; the rest of the roll is the same.
               this.damage = (short) (getInstance().stats[Hero.getInstance().characterType][getInstance().level][1] + Math.abs(DrawUtil.randomMod(130)));
               if (this.damage < 10) {
                  this.damage = (short) (DrawUtil.abs(this.damage) * 100);
               } else {
                  this.damage = (short) DrawUtil.abs(this.damage);
               }
            }
            break;
         }
         case 1: {
            int bonusDamage = 0;
            if (Hero.getInstance().shieldActive[1]) {
               switch (Hero.getInstance().characterType) {
                  case 0:
                     bonusDamage = 120;
                     break;
                  case 1:
                     bonusDamage = 140;
                     break;
                  case 2:
                     bonusDamage = 160;
               }

               // Type 1 uses a random spread of 160 and bonuses of 120, 140 or 160 by character
               // type.
               this.damage = (short) (getInstance().stats[Hero.getInstance().characterType][getInstance().level][1] + bonusDamage + Math.abs(DrawUtil.randomMod(160)));
               if (this.damage < 10) {
                  this.damage = (short) (DrawUtil.abs(this.damage) * 100);
               } else {
                  this.damage = (short) DrawUtil.abs(this.damage);
               }
            } else {
               this.damage = (short) (getInstance().stats[Hero.getInstance().characterType][getInstance().level][1] + Math.abs(DrawUtil.randomMod(160)));
               if (this.damage < 10) {
                  this.damage = (short) (DrawUtil.abs(this.damage) * 100);
               } else {
                  this.damage = (short) DrawUtil.abs(this.damage);
               }
            }
            break;
         }
         case 2: {
            int bonusDamage = 0;
            if (Hero.getInstance().shieldActive[1]) {
               switch (Hero.getInstance().characterType) {
                  case 0:
                     bonusDamage = 100;
                     break;
                  case 1:
                     bonusDamage = 200;
                     break;
                  case 2:
                     bonusDamage = 300;
               }

               // Types 2 and 3 both use a spread of 140; they differ only in their bonuses.
               this.damage = (short) (getInstance().stats[Hero.getInstance().characterType][getInstance().level][1] + bonusDamage + Math.abs(DrawUtil.randomMod(140)));
               if (this.damage < 10) {
                  this.damage = (short) (DrawUtil.abs(this.damage) * 100);
               } else {
                  this.damage = (short) DrawUtil.abs(this.damage);
               }
            } else {
               this.damage = (short) (getInstance().stats[Hero.getInstance().characterType][getInstance().level][1] + Math.abs(DrawUtil.randomMod(140)));
               if (this.damage < 10) {
                  this.damage = (short) (DrawUtil.abs(this.damage) * 100);
               } else {
                  this.damage = (short) DrawUtil.abs(this.damage);
               }
            }
            break;
         }
         case 3: {
            int bonusDamage = 0;
            if (Hero.getInstance().shieldActive[1]) {
               switch (Hero.getInstance().characterType) {
                  case 0:
                     bonusDamage = 200;
                     break;
                  case 1:
                     bonusDamage = 400;
                     break;
                  case 2:
                     bonusDamage = 600;
               }

               // Type 3 has the largest shield bonuses: 200, 400 or 600.
               this.damage = (short) (getInstance().stats[Hero.getInstance().characterType][getInstance().level][1] + bonusDamage + Math.abs(DrawUtil.randomMod(140)));
               if (this.damage < 10) {
                  this.damage = (short) (DrawUtil.abs(this.damage) * 100);
               } else {
                  this.damage = (short) DrawUtil.abs(this.damage);
               }
            } else {
               this.damage = (short) (getInstance().stats[Hero.getInstance().characterType][getInstance().level][1] + Math.abs(DrawUtil.randomMod(140)));
               if (this.damage < 10) {
                  this.damage = (short) (DrawUtil.abs(this.damage) * 100);
               } else {
                  this.damage = (short) DrawUtil.abs(this.damage);
               }
            }
            break;
         }
         case 4: {
            int bonusDamage = 0;
            if (Hero.getInstance().shieldActive[1]) {
               switch (Hero.getInstance().characterType) {
                  case 0:
                     bonusDamage = 100;
                     break;
                  case 1:
                     bonusDamage = 200;
                     break;
                  case 2:
                     bonusDamage = 300;
               }

               // Type 4 uses a spread of 170 with the same bonuses as type 0.
               this.damage = (short) (getInstance().stats[Hero.getInstance().characterType][getInstance().level][1] + bonusDamage + Math.abs(DrawUtil.randomMod(170)));
               if (this.damage < 10) {
                  this.damage = (short) (DrawUtil.abs(this.damage) * 100);
               } else {
                  this.damage = (short) DrawUtil.abs(this.damage);
               }
            } else {
               this.damage = (short) (getInstance().stats[Hero.getInstance().characterType][getInstance().level][1] + Math.abs(DrawUtil.randomMod(170)));
               if (this.damage < 10) {
                  this.damage = (short) (DrawUtil.abs(this.damage) * 100);
               } else {
                  this.damage = (short) DrawUtil.abs(this.damage);
               }
            }
            break;
         }
         case 5: {
            int bonusDamage = 0;
            if (Hero.getInstance().shieldActive[1]) {
               switch (Hero.getInstance().characterType) {
                  case 0:
                     bonusDamage = 100;
                     break;
                  case 1:
                     bonusDamage = 300;
                     break;
                  case 2:
                     bonusDamage = 500;
               }

               // Type 5 uses the widest spread, 190, with bonuses of 100, 300 or 500.
               this.damage = (short) (getInstance().stats[Hero.getInstance().characterType][getInstance().level][1] + bonusDamage + Math.abs(DrawUtil.randomMod(190)));
               if (this.damage < 10) {
                  this.damage = (short) (DrawUtil.abs(this.damage) * 100);
               } else {
                  this.damage = (short) DrawUtil.abs(this.damage);
               }
            } else {
               this.damage = (short) (getInstance().stats[Hero.getInstance().characterType][getInstance().level][1] + Math.abs(DrawUtil.randomMod(190)));
               if (this.damage < 10) {
                  this.damage = (short) (DrawUtil.abs(this.damage) * 100);
               } else {
                  this.damage = (short) DrawUtil.abs(this.damage);
               }
            }
            break;
         }
         default:
            return;
      }

      // The drain itself runs in update, starting from this snapshot while decaying is true; the
      // floating number restarts from its base height.
      this.startHp = this.hp;
      this.decaying = true;
      this.numberVisible = true;
      this.numberAnim = 0;
   }

   /**
    * Index 0 sits furthest right, at posX - 80 + 3 heart widths + 2, and each later heart lies one
    * width to its left; four hearts fill slots 3 down to 0.
    */
   private void drawHearts(Graphics g) {
      if (heartCount > 0) {
         for(byte index = 0; index < heartCount; ++index) {
            g.drawImage(this.heartImage, this.posX - 80 + (3 - index) * this.heartImage.getWidth() + 2, this.posY - 30, 20);
         }

      }
   }

   /**
    * healAmount depends on characterType: 400, 600 or 999. If hp plus that amount stays under the
    * stats hp, the amount is shown; if it would overshoot while hp is still below the cap, only
    * the gap to the cap is shown. At full hp nothing is drawn, but the timer still runs.
    */
   private void drawHeal(Graphics g) {
      int healAmount = 0;
      if (this.showingHeal) {
         switch (Hero.getInstance().characterType) {
            case 0:
               healAmount = 400;
               break;
            case 1:
               healAmount = 600;
               break;
            case 2:
               healAmount = 999;
         }

         int num;
         if (healAmount + this.hp < stats[Hero.getInstance().characterType][this.level][0]) {
            // Each glyph is a 16 by 18 clip, and the strip is shifted left by glyph number times
            // 16: slot 10 draws first, then hundreds, tens and ones, e.g. 600 gives 6, 0, 0.
            g.setClip(this.posX - 60, this.posY - 50 - this.healOffset, 16, 18);
            g.drawImage(this.digitImage, this.posX - 60 - 160, this.posY - 50 - this.healOffset, 20);
            num = healAmount / 100;
            g.setClip(this.posX - 60 + 16, this.posY - 50 - this.healOffset, 16, 18);
            g.drawImage(this.digitImage, this.posX - 60 - num * 16 + 16, this.posY - 50 - this.healOffset, 20);
            num = healAmount % 100 / 10;
            g.setClip(this.posX - 60 + 32, this.posY - 50 - this.healOffset, 16, 18);
            g.drawImage(this.digitImage, this.posX - 60 - num * 16 + 32, this.posY - 50 - this.healOffset, 20);
            num = healAmount % 10;
            g.setClip(this.posX - 60 + 48, this.posY - 50 - this.healOffset, 16, 18);
            g.drawImage(this.digitImage, this.posX - 60 - num * 16 + 48, this.posY - 50 - this.healOffset, 20);
            this.state = 5;
         } else if (stats[Hero.getInstance().characterType][this.level][0] - this.hp < healAmount && stats[Hero.getInstance().characterType][this.level][0] - this.hp > 0) {
            g.setClip(this.posX - 60, this.posY - 50 - this.healOffset, 16, 18);
            g.drawImage(this.digitImage, this.posX - 60 - 160, this.posY - 50 - this.healOffset, 20);
            num = (stats[Hero.getInstance().characterType][this.level][0] - this.hp) / 100;
            g.setClip(this.posX - 60 + 16, this.posY - 50 - this.healOffset, 16, 18);
            g.drawImage(this.digitImage, this.posX - 60 - num * 16 + 16, this.posY - 50 - this.healOffset, 20);
            num = (stats[Hero.getInstance().characterType][this.level][0] - this.hp) % 100 / 10;
            g.setClip(this.posX - 60 + 32, this.posY - 50 - this.healOffset, 16, 18);
            g.drawImage(this.digitImage, this.posX - 60 - num * 16 + 32, this.posY - 50 - this.healOffset, 20);
            num = (stats[Hero.getInstance().characterType][this.level][0] - this.hp) % 10;
            g.setClip(this.posX - 60 + 48, this.posY - 50 - this.healOffset, 16, 18);
            g.drawImage(this.digitImage, this.posX - 60 - num * 16 + 48, this.posY - 50 - this.healOffset, 20);
            this.state = 5;
         }

         // The number rises 2 pixels a call; on the eleventh call healOffset reaches 22, the full
         // healAmount is added and hp is clamped to the stats cap rather than to maxHp.
         this.healOffset += 2;
         if (this.healOffset > 20) {
            this.hp += healAmount;
            if (this.hp >= stats[Hero.getInstance().characterType][this.level][0]) {
               this.hp = stats[Hero.getInstance().characterType][this.level][0];
            }

            this.healOffset = 0;
            this.showingHeal = false;
         }

      }
   }

   /**
    * Draws hearts, then hpImages[2] at x 175, then one 2-pixel cell of hpImages[0] per step of hp,
    * filling from the right end, then hpImages[1] on top. Example: step 37, hp 600: 600 / 37 = 16,
    * so cells 16 to 31 draw, at x 207 to 237.
    */
   public final void drawGauge(Graphics g) {
      this.drawHearts(g);
      g.drawImage(Hero.getInstance().hpImages[2], 175, this.posY - 18, 20);

      for(short gaugePixel = (short) (32 - this.hp / this.step); gaugePixel < 32; ++gaugePixel) {
         g.drawImage(Hero.getInstance().hpImages[0], 175 + gaugePixel * 2, this.posY - 18, 20);
      }

      g.drawImage(Hero.getInstance().hpImages[1], 173, this.posY - 20, 20);
   }

   /**
    * slideX starts one word-image width right of posX, using whichever imageIndex was picked last,
    * because the new index is only chosen on the first drawn frame.
    */
   public final void beginAnim(byte animType) {
      this.active = true;
      this.firstFrame = true;
      this.slideX = (short) (this.posX + Hero.getInstance().wordImages[this.imageIndex].getWidth());
      this.mode = animType;
      this.slideOffset = 0;
      this.counter = 0;
   }

   /**
    * Runs while active: the mode banner, then the phase banner. Each slides a word image left 25
    * pixels a call down to x 100, eases it back by 8 and then 16 pixels, holds until counter
    * passes 8, then turns active off and calls updateStatus. Both share slideX, slideOffset,
    * counter and firstFrame, and update pairs each phase with mode 6, which matches no case.
    */
   private void drawAnimation(Graphics g) {
      if (this.active) {
         g.setClip(0, 0, this.posX, this.posY);
         switch (this.mode) {
            case 0:
               if (this.firstFrame) {
                  this.imageIndex = (byte) (DrawUtil.randomBelow(3) + 8);
                  this.slideY = (short) (DrawUtil.randomBelow(155) + 65);
                  this.firstFrame = false;
               }

               g.drawImage(Hero.getInstance().wordImages[this.imageIndex], this.slideX + this.slideOffset, this.slideY, 20);
               // Example from slideX 300: eight calls bring it to 100, the ninth sets slideOffset
               // to 16 and counter to 1, and the seventeenth call pushes counter to 9 and ends the
               // banner.
               this.slideX -= 25;
               if (this.slideX <= 100) {
                  this.slideX = 100;
                  this.slideOffset += 8;
                  if (this.slideOffset >= 16) {
                     this.slideOffset = 16;
                     ++this.counter;
                  }
               }

               // Mode 0 leaves slideX at 100 and mode unchanged when it ends; the next beginAnim
               // sets slideX again.
               if (this.counter > 8) {
                  ++this.counter;
                  this.counter = 0;
                  this.slideOffset = 0;
                  this.active = false;
                  this.updateStatus();
               }
               break;
            case 1:
            case 3:
               if (this.firstFrame) {
                  this.imageIndex = (byte) (DrawUtil.randomBelow(2) + 10);
                  this.slideY = (short) (DrawUtil.randomBelow(155) + 65);
                  this.firstFrame = false;
               }

               g.drawImage(Hero.getInstance().wordImages[this.imageIndex], this.slideX + this.slideOffset, this.slideY, 20);
               this.slideX -= 25;
               if (this.slideX <= 100) {
                  this.slideX = 100;
                  this.slideOffset += 8;
                  if (this.slideOffset >= 16) {
                     this.slideOffset = 16;
                     ++this.counter;
                  }
               }

               if (this.counter > 8) {
                  ++this.counter;
                  this.counter = 0;
                  this.slideX = (short) (this.posX + Hero.getInstance().wordImages[this.imageIndex].getWidth());
                  this.slideOffset = 0;
                  this.active = false;
                  // Mode 6 matches no case, so if a phase trigger sets active again, this banner
                  // does not replay.
                  this.mode = 6;
                  this.updateStatus();
               }
               break;
            case 2:
            case 4:
               if (this.firstFrame) {
                  this.imageIndex = 2;
                  this.slideY = (short) (DrawUtil.randomBelow(155) + 65);
                  this.firstFrame = false;
               }

               g.drawImage(Hero.getInstance().wordImages[this.imageIndex], this.slideX + this.slideOffset, this.slideY, 20);
               this.slideX -= 25;
               if (this.slideX <= 100) {
                  this.slideX = 100;
                  this.slideOffset += 8;
                  if (this.slideOffset >= 16) {
                     this.slideOffset = 16;
                     ++this.counter;
                  }
               }

               if (this.counter > 8) {
                  ++this.counter;
                  this.counter = 0;
                  this.slideX = (short) (this.posX + Hero.getInstance().wordImages[this.imageIndex].getWidth());
                  this.slideOffset = 0;
                  this.active = false;
                  this.updateStatus();
               }
               break;
            case 5:
               if (this.firstFrame) {
                  this.imageIndex = (byte) DrawUtil.randomBelow(3);
                  this.slideY = (short) (DrawUtil.randomBelow(155) + 65);
                  this.firstFrame = false;
               }

               g.drawImage(Hero.getInstance().wordImages[this.imageIndex], this.slideX + this.slideOffset, this.slideY, 20);
               this.slideX -= 25;
               if (this.slideX <= 100) {
                  this.slideX = 100;
                  this.slideOffset += 8;
                  if (this.slideOffset >= 16) {
                     this.slideOffset = 16;
                     ++this.counter;
                  }
               }

               if (this.counter > 8) {
                  ++this.counter;
                  this.counter = 0;
                  this.slideX = (short) (this.posX + Hero.getInstance().wordImages[this.imageIndex].getWidth());
                  this.slideOffset = 0;
                  this.active = false;
                  this.updateStatus();
               }
         }

         switch (this.phase) {
            case 0:
            default:
               break;
            // Phase 1 always draws word image 3; the random imageIndex only sets the width used to
            // reset slideX when it ends.
            case 1:
               if (this.firstFrame) {
                  this.imageIndex = (byte) DrawUtil.randomBelow(3);
                  this.slideY = (short) (DrawUtil.randomBelow(155) + 65);
                  this.firstFrame = false;
               }

               g.drawImage(Hero.getInstance().wordImages[3], this.slideX + this.slideOffset, this.slideY, 20);
               this.slideX -= 25;
               if (this.slideX <= 100) {
                  this.slideX = 100;
                  this.slideOffset += 8;
                  if (this.slideOffset >= 16) {
                     this.slideOffset = 16;
                     ++this.counter;
                  }
               }

               if (this.counter > 8) {
                  ++this.counter;
                  this.counter = 0;
                  this.slideX = (short) (this.posX + Hero.getInstance().wordImages[this.imageIndex].getWidth());
                  this.slideOffset = 0;
                  this.phase = 0;
                  this.active = false;
                  this.updateStatus();
               }
               break;
            case 2:
               if (this.firstFrame) {
                  this.imageIndex = (byte) (DrawUtil.randomBelow(3) + 5);
                  this.slideY = (short) (DrawUtil.randomBelow(155) + 65);
                  this.firstFrame = false;
               }

               // Phase 2 slides images 5 and 7 like the others; index 6 ends the banner at once
               // without drawing.
               switch (this.imageIndex) {
                  case 5:
                  case 7:
                     g.drawImage(Hero.getInstance().wordImages[this.imageIndex], this.slideX + this.slideOffset, this.slideY, 20);
                     this.slideX -= 25;
                     if (this.slideX <= 100) {
                        this.slideX = 100;
                        this.slideOffset += 8;
                        if (this.slideOffset >= 16) {
                           this.slideOffset = 16;
                           ++this.counter;
                        }
                     }

                     if (this.counter > 8) {
                        ++this.counter;
                        this.counter = 0;
                        this.slideX = (short) (this.posX + Hero.getInstance().wordImages[this.imageIndex].getWidth());
                        this.slideOffset = 0;
                        this.phase = 0;
                        this.active = false;
                        this.updateStatus();
                     }
                     break;
                  case 6:
                     ++this.counter;
                     this.counter = 0;
                     this.active = false;
                     this.updateStatus();
               }
               break;
            // Phase 3 always draws word image 6, and its random imageIndex likewise only feeds the
            // slideX reset.
            case 3:
               if (this.firstFrame) {
                  this.imageIndex = (byte) DrawUtil.randomBelow(3);
                  this.slideY = (short) (DrawUtil.randomBelow(155) + 65);
                  this.firstFrame = false;
               }

               g.drawImage(Hero.getInstance().wordImages[6], this.slideX + this.slideOffset, this.slideY, 20);
               this.slideX -= 25;
               if (this.slideX <= 100) {
                  this.slideX = 100;
                  this.slideOffset += 8;
                  if (this.slideOffset >= 16) {
                     this.slideOffset = 16;
                     ++this.counter;
                  }
               }

               if (this.counter > 8) {
                  ++this.counter;
                  this.counter = 0;
                  this.slideX = (short) (this.posX + Hero.getInstance().wordImages[this.imageIndex].getWidth());
                  this.slideOffset = 0;
                  this.phase = 0;
                  this.active = false;
                  this.updateStatus();
               }
         }

      }
   }

   /**
    * Draws slot 11 of the strip at numberX, then the damage digits to its right, one 16-pixel clip
    * each, e.g. 1234 gives 1, 2, 3, 4 in four slots. The group rises 2 pixels per call and hides
    * after eleven calls, when numberAnim passes 20.
    */
   private void drawNumber(Graphics g) {
      if (this.numberVisible) {
         // digitImage is a strip of 16px-wide glyphs; each digit is clipped out of it
         g.setClip(this.numberX, this.numberY - this.numberAnim, 16, 18);
         g.drawImage(this.digitImage, this.numberX - 176, this.numberY - this.numberAnim, 20);
         int num;
         if (this.damage > 999) {
            num = this.damage / 1000;
            g.setClip(this.numberX + 16, this.numberY - this.numberAnim, 16, 18);
            g.drawImage(this.digitImage, this.numberX - num * 16 + 16, this.numberY - this.numberAnim, 20);
            num = this.damage % 1000 / 100;
            g.setClip(this.numberX + 32, this.numberY - this.numberAnim, 16, 18);
            g.drawImage(this.digitImage, this.numberX - num * 16 + 32, this.numberY - this.numberAnim, 20);
            num = this.damage % 100 / 10;
            g.setClip(this.numberX + 48, this.numberY - this.numberAnim, 16, 18);
            g.drawImage(this.digitImage, this.numberX - num * 16 + 48, this.numberY - this.numberAnim, 20);
            num = this.damage % 10;
            g.setClip(this.numberX + 64, this.numberY - this.numberAnim, 16, 18);
            g.drawImage(this.digitImage, this.numberX - num * 16 + 64, this.numberY - this.numberAnim, 20);
         } else if (this.damage > 99 && this.damage <= 999) {
            num = this.damage / 100;
            g.setClip(this.numberX + 16, this.numberY - this.numberAnim, 16, 18);
            g.drawImage(this.digitImage, this.numberX - num * 16 + 16, this.numberY - this.numberAnim, 20);
            num = this.damage % 100 / 10;
            g.setClip(this.numberX + 32, this.numberY - this.numberAnim, 16, 18);
            g.drawImage(this.digitImage, this.numberX - num * 16 + 32, this.numberY - this.numberAnim, 20);
            num = this.damage % 10;
            g.setClip(this.numberX + 48, this.numberY - this.numberAnim, 16, 18);
            g.drawImage(this.digitImage, this.numberX - num * 16 + 48, this.numberY - this.numberAnim, 20);
         } else if (this.damage > 9 && this.damage <= 99) {
            num = this.damage / 10;
            g.setClip(this.numberX + 16, this.numberY - this.numberAnim, 16, 18);
            g.drawImage(this.digitImage, this.numberX - num * 16 + 16, this.numberY - this.numberAnim, 20);
            num = this.damage % 10;
            g.setClip(this.numberX + 32, this.numberY - this.numberAnim, 16, 18);
            g.drawImage(this.digitImage, this.numberX - num * 16 + 32, this.numberY - this.numberAnim, 20);
         } else {
            num = this.damage % 10;
            g.setClip(this.numberX + 16, this.numberY - this.numberAnim, 16, 18);
            g.drawImage(this.digitImage, this.numberX - num * 16 + 16, this.numberY - this.numberAnim, 20);
         }

         this.numberAnim += 2;
         if (this.numberAnim > 20) {
            this.numberVisible = false;
         }

      }
   }

   /**
    * Set by loadImages(0, true) to 80 pixels left of posX and above posY.
    */
   private int numberX;
   private int numberY;

   /**
    * The first chain compares Hero.hp with this hp and Hero.maxHp with maxHp. The second chain
    * runs after it and wins: both hp at or below 0 gives 3, this hp under a quarter of maxHp gives
    * 8, otherwise GameCanvas2.lastEffect equal to 64 gives 5. If nothing matches, state keeps its
    * value. Example: maxHp 1200 makes the quarter 300.
    */
   private void updateStatus() {
      if (Hero.hp <= 0 && this.hp > 0) {
         this.state = 7;
      } else if (Hero.hp <= 0 && this.hp > 0) {
         this.state = 3;
      } else if (Hero.hp < Hero.maxHp / 4 && this.hp > maxHp / 4) {
         this.state = 7;
      } else if (this.hp <= 0) {
         this.state = 4;
      }

      if (this.hp <= 0 && Hero.hp <= 0) {
         this.state = 3;
      } else if (this.hp < maxHp / 4) {
         this.state = 8;
      } else if (GameCanvas2.lastEffect == 64) {
         this.state = 5;
      }
   }

   /**
    * Pixels the damage number has risen; rollDamage and reset set it back to 0.
    */
   private int numberAnim;

   /**
    * Also writes the static maxHp, so a level change sets the cap as well as refilling hp.
    */
   private void setValues(short hp, short damage, short step) {
      this.hp = hp;
      maxHp = hp;
      this.step = step;
   }

   /**
    * Grows by 4 on each draining call, so the drain speeds up.
    */
   private short decayStep;
   /**
    * Per-frame tick: drains hp after rollDamage, clamps hp at 0, then runs the pose state machine.
    */
   public final void update() {
      if (this.decaying) {
         // Totals drained after each call are 4, 12, 24, 40, 60, 84, 112, 144; the drain stops on
         // the first call that goes past damage. Example: damage 115 stops after 8 calls with 144
         // taken, 29 more than damage.
         decayStep += 4;
         hp -= decayStep;
         if (hp < startHp - damage) {
            decayStep = 0;
            decaying = false;
            // The shield flag that added the bonus in rollDamage is cleared when the drain ends,
            // so each setting of it covers one drain.
            if (Hero.getInstance().shieldActive[1])
            {
               Hero.getInstance().shieldActive[1] = false;
            }
         }
      }
      if (this.hp < 0) {
         this.hp = 0;
      }
      if (frameIndex >= 127)
      {
      frameIndex = 0;
      }
      // From idle, with timer at 0, states 0, 1, 2 and 6 hold their pose for 20, 15, 15 and 15
      // calls and state 5 for 10, then return to idle 9. States 3, 4 and 7 hold until other code
      // changes state; 8 holds until hp climbs above a third of maxHp.
      switch (this.state) {
         case 0:
            this.pose = 0;
            ++this.timer;
            if (this.timer % 20 == 0) {
               this.state = 9;
               this.timer = 0;
            }
            break;
         case 1:
            this.pose = 1;
            ++this.timer;
            if (this.timer % 15 == 0) {
               this.state = 9;
               this.timer = 0;
            }
            break;
         case 2:
            this.pose = 2;
            ++this.timer;
            if (this.timer % 15 == 0) {
               this.state = 9;
               this.timer = 0;
            }
            break;
         case 3:
            this.pose = 3;
            break;
         case 4:
            this.pose = 4;
            break;
         case 5:
            this.pose = 5;
            this.drawMode = 2;
            ++this.timer;
            this.offsetX = 4;
            // pending is true only after an idle frame, so the phase 2 banner starts once per
            // entry into state 5; mode 6 keeps the mode banner silent while the phase runs.
            if (this.pending) {
               this.firstFrame = true;
               this.active = true;
               this.phase = 2;
               this.mode = 6;
               this.pending = false;
            }

            if (this.timer % 10 == 0) {
               this.state = 9;
               this.timer = 0;
            }
            break;
         case 6:
            this.pose = 6;
            this.drawMode = 2;
            ++this.timer;
            if (this.timer % 15 == 0) {
               this.state = 9;
               this.timer = 0;
            }
            break;
         case 7:
            this.pose = 7;
            // beginAnim(6) resets slideX and the counters, and phase 3 then drives the banner.
            if (this.pending) {
               this.beginAnim((byte) 6);
               this.phase = 3;
               this.pending = false;
            }
            break;
         case 8:
            this.pose = 8;
            this.drawMode = 2;
            if (this.hp > maxHp / 3) {
               this.state = 9;
            }
            break;
         case 9:
            // blinkCounter counts up to 127 and restarts at 0; in each run of 38 counts the first
            // 5 show face pose 9 and the rest pose 10, which render skips. Example: counts 38 to
            // 42 show pose 9.
            ++this.blinkCounter;
            this.timer = 0;
            this.drawMode = 2;
            this.pose = (byte) (this.blinkCounter % 38 < 5 ? 9 : 10);
            if (this.blinkCounter >= 127) {
               this.blinkCounter = 0;
            }

            // Also arms the one-shot banner triggers of states 5 and 7 and clears the shake
            // offsets.
            this.pending = true;
            this.offsetX = 0;
            this.offsetY = 0;
      }

   }

   /**
    * With load true, type 0 resets heal and face state, places the damage number from posX and
    * posY, allocates the 9 by 10 face table and loads any still-null body, skill, flash, heart and
    * digit images. Types 1 to 9 each fill face row type - 1 with 10 frames and need type 0 first,
    * since it allocates the table. With load false, type 0 drops the body, skill and flash arrays.
    */
   public final void loadImages(byte loadType, boolean load) {
      int i;
      if (load) {
         switch (loadType) {
            case 0:
               this.numberY = this.posY - 80;
               this.numberX = this.posX - 80;
               this.pose = 9;
               this.state = 9;
               this.showingHeal = false;
               this.healOffset = 0;
               if (this.faceImages == null) {
                  this.faceImages = new Image[9][10];
               }

               if (this.heartImage == null) {
                  this.heartImage = DrawUtil.loadImage("img_heart.png");
               }

               if (this.npcImages == null) {
                  this.npcImages = new Image[11];

                  for(i = 0; i < this.npcImages.length; ++i) {
                     this.npcImages[i] = DrawUtil.loadImage("img_npc" + i + ".png");
                  }
               }

               if (skillImages == null) {
                  skillImages = new Image[3];

                  for(i = 0; i < skillImages.length; ++i) {
                     skillImages[i] = DrawUtil.loadImage("hero_skill" + i + ".png");
                  }
               }

               if (this.flashImages == null) {
                  this.flashImages = new Image[11];

                  for(i = 0; i < this.flashImages.length; ++i) {
                     this.flashImages[i] = DrawUtil.loadImage("img_flash" + i + ".png");
                  }
               }

               if (this.digitImage == null) {
                  this.digitImage = DrawUtil.loadImage("num_04.png");
               }
               break;
            case 1:
               // Row 0 loads img_npc_face1 to img_npc_face10; rows 1 to 8 load img_npc_face_ plus
               // row times 10 plus the frame, e.g. row 3 gets 30 to 39. A row is skipped when its
               // first frame is already loaded.
               if (this.faceImages[0][0] == null) {
                  for(int row = 0; row < 1; ++row) {
                     for(int frame = 0; frame < this.faceImages[0].length; ++frame) {
                        this.faceImages[row][frame] = DrawUtil.loadImage("img_npc_face" + (frame + 1) + ".png");
                     }
                  }
               }
               break;
            case 2:
               if (this.faceImages[1][0] == null) {
                  for(int row = 1; row < 2; ++row) {
                     for(int frame = 0; frame < this.faceImages[0].length; ++frame) {
                        this.faceImages[row][frame] = DrawUtil.loadImage("img_npc_face_" + (10 + frame) + ".png");
                     }
                  }
               }
               break;
            case 3:
               if (this.faceImages[2][0] == null) {
                  for(int row = 2; row < 3; ++row) {
                     for(int frame = 0; frame < this.faceImages[0].length; ++frame) {
                        this.faceImages[row][frame] = DrawUtil.loadImage("img_npc_face_" + (20 + frame) + ".png");
                     }
                  }
               }
               break;
            case 4:
               if (this.faceImages[3][0] == null) {
                  for(int row = 3; row < 4; ++row) {
                     for(int frame = 0; frame < this.faceImages[0].length; ++frame) {
                        this.faceImages[row][frame] = DrawUtil.loadImage("img_npc_face_" + (30 + frame) + ".png");
                     }
                  }
               }
               break;
            case 5:
               if (this.faceImages[4][0] == null) {
                  for(int row = 4; row < 5; ++row) {
                     for(int frame = 0; frame < this.faceImages[0].length; ++frame) {
                        this.faceImages[row][frame] = DrawUtil.loadImage("img_npc_face_" + (40 + frame) + ".png");
                     }
                  }
               }
               break;
            case 6:
               if (this.faceImages[5][0] == null) {
                  for(int row = 5; row < 6; ++row) {
                     for(int frame = 0; frame < this.faceImages[0].length; ++frame) {
                        this.faceImages[row][frame] = DrawUtil.loadImage("img_npc_face_" + (50 + frame) + ".png");
                     }
                  }
               }
               break;
            case 7:
               if (this.faceImages[6][0] == null) {
                  for(int row = 6; row < 7; ++row) {
                     for(int frame = 0; frame < this.faceImages[0].length; ++frame) {
                        this.faceImages[row][frame] = DrawUtil.loadImage("img_npc_face_" + (60 + frame) + ".png");
                     }
                  }
               }
               break;
            case 8:
               if (this.faceImages[7][0] == null) {
                  for(int row = 7; row < 8; ++row) {
                     for(int frame = 0; frame < this.faceImages[0].length; ++frame) {
                        this.faceImages[row][frame] = DrawUtil.loadImage("img_npc_face_" + (70 + frame) + ".png");
                     }
                  }
               }
               break;
            case 9:
               if (this.faceImages[8][0] == null) {
                  for(int row = 8; row < 9; ++row) {
                     for(int frame = 0; frame < this.faceImages[0].length; ++frame) {
                        this.faceImages[row][frame] = DrawUtil.loadImage("img_npc_face_" + (80 + frame) + ".png");
                     }
                  }
               }
         }
      } else {
         // Only the body, skill and flash arrays are released; faces, heart and digit images stay
         // loaded, and load type 0 reloads the dropped arrays.
         switch (loadType) {
            case 0:
               this.npcImages = null;
               skillImages = null;
               this.flashImages = null;
         }
      }

      // Runs after every load and unload call, yielding and then requesting a collection so
      // released images can be reclaimed.
      Thread.yield();
      System.gc();
   }

   /**
    * Returns per-fight animation state to idle without touching hp, level, position or images.
    * frameCounter is not reset, so after a reset the first skill image may hold for one or two
    * calls.
    */
   public final void reset() {
      this.skillIndex = 0;
      this.pose = 9;
      this.state = 9;
      this.phase = 0;
      this.active = false;
      this.firstFrame = true;
      this.numberVisible = false;
      this.damage = 0;
      this.numberAnim = 0;
      this.decaying = false;
   }
}
