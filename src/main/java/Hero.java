/*
 * Keeps a battle character's state for a MIDP screen and draws it: hit points, score, hearts,
 * faces, body poses, word banners, a rising damage number and bonus slides. setViewSize, then
 * setImagesLoaded(0, true), must run before any drawing, since the draw code reads the loaded
 * images, the flag arrays and viewHeight. startDamage or startHealEffect fixes an amount, and each
 * update then steps hp toward it, clamps hp and advances the animState machine that picks face and
 * body frames. render draws those frames and advances the effect, banner and damage-number
 * animations. animateAction drives attack poses, and updateState compares hp with BattleHero's hp
 * to pick the next state.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The constructor is private, so getInstance is the only way to obtain the single shared object.
 */
public final class Hero
{
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static Hero instance = null; //存储自己的实列
    /**
     * Static, so setHp, getHp and every other reader share one value. update clamps it between 0
     * and hpLimits[characterType] each frame, after any damage or heal step.
     */
    public static short hp;//当前血量
    /**
     * Snapshot of hp taken by startDamage and startHealEffect; update stops the hp animation once
     * hp passes startHp minus or plus damageAmount.
     */
    public short startHp;//血条数据
    /**
     * Set by setHp. updateState compares hp with maxHp / 4, and update's low-hp state 8 exits once
     * hp exceeds maxHp / 3, both with integer division.
     */
    public static short maxHp;//初始血量
    /**
     * Raised by one each time a mode 7 word banner finishes; drawHearts draws this many heart
     * images.
     */
    public static int heartCount;//爱心次数
    /**
     * Expected to be 0, 1 or 2: it indexes hpLimits and the first level of BattleHero's stats
     * table, and it picks the shield reduction in startDamage.
     */
    public byte characterType;//角色类型
    /**
     * decreaseScore and increaseScore change it with no bounds; drawScore shows eight digits of
     * whatever value it is passed.
     */
    public int score = 1000;
    /**
     * 0 makes update lower hp and makes drawDamageNumber lead with strip cell 11. Any other value
     * raises hp and leads with cell 10. startDamage sets 0 and startHealEffect sets 1.
     */
    public byte direction;//移动方向
    /**
     * drawHp draws hp / stepSize bar segments 2 px apart, so this must not be zero. Example: hp
     * 1200 with step 37 gives 32 segments, 64 px of bar.
     */
    public short stepSize;//每格血量
    /**
     * 0 means none. update sets 2 from state 5 and 1 from state 8, and drawWord's second switch
     * plays the matching banner and then clears this back to 0.
     */
    public byte pendingBonus;//待定的奖励
    /**
     * Selects the banner set in drawWord's first switch. startWord stores its argument here and
     * animateAction stores the attack type. 6 has no case there, so only the pendingBonus banner
     * runs.
     */
    public byte mode;//状态动画模式
    /**
     * Loaded as the fill segment, the frame and the background, at indexes 0, 1 and 2.
     */
    public Image[] hpImages;//当前血条图片
    /**
     * Static and loaded once as 21 images, so it survives setImagesLoaded(0, false).
     */
    public static Image[] wordImages;
    private Image damageDigitImage;//伤害数字字段
    private Image heartImage;//爱心
    /**
     * bonusActive[0] draws index 2, bonusActive[1] draws index 0 and bonusActive[2] draws index 1.
     */
    public Image[] bonusEffectImages;//奖惩特效图
    private short wordX;//当前标记帧坐标
    private short wordY;
    private short wordOffset;//标记不动是偏移值
    /**
     * Each true flag makes drawBonusEffects slide its image in, and the flag clears itself when
     * the slide ends. All three share effectX, effectOffsetX and effectFrame, so two flags active
     * at once step those values twice per frame.
     */
    public boolean[] bonusActive;//标记可用性
    /**
     * Only index 0 is read. While it is set, startDamage subtracts the per-character reduction and
     * narrows the random spread, and update clears it when the hp drop ends, so it covers one hit.
     */
    public boolean[] shieldActive;//当前屏幕冰盾
    /**
     * setImagesLoaded starts it at minus the width of bonusEffectImages[0], just off the left
     * edge; drawBonusEffects adds 18 per frame until it parks.
     */
    public int effectX;//奖惩特效位置
    public byte effectOffsetX;//奖惩特效偏移
    public byte effectFrame;//奖惩特效帧序号
    /**
     * Index 0 is always drawn as the base body, and bodyImageIndex 1 draws index 1 on top of it.
     */
    public Image[] heroImages;//主角身体
    /**
     * 2 is past the end of the two-element heroImages array, and render skips the overlay for that
     * value.
     */
    private byte bodyImageIndex;//当前帧数据
    /**
     * Indexes faceImages 0 to 9. 10 means no face, and render checks for it before drawing. The
     * idle state switches between 9 and 10 to blink.
     */
    private byte faceIndex;
    /**
     * State for update's switch: 0, 1, 2, 5 and 6 time out into idle state 9, 3, 4 and 7 hold, and
     * 5 and 8 also queue a word banner.
     */
    public byte animState;
    /**
     * Counts idle frames for the blink and is reset once it reaches 127, the byte maximum, before
     * it can wrap negative.
     */
    private byte idleTimer;//闲置计时器
    private boolean wordActive;//文字动画激活标志
    public boolean damageVisible;//显示伤害数字
    public byte damageOffset;//伤害偏移
    /**
     * While this is true, the next drawWord frame picks wordIndex and a random wordY and then
     * clears it; startWord and reset set it again.
     */
    private boolean wordInit = true;//初始化标志
    private byte offsetY;//Y偏移 默认0
    private byte offsetX;//X偏移 默认0
    /**
     * startWord sizes the off-screen start from the current index, which is the one left by the
     * previous banner, because the new index is chosen only on drawWord's first frame.
     */
    private int wordIndex;//文字序号
    private short damageX;//伤害数字X坐标
    private short damageY;//伤害数字Y坐标
    /**
     * Counts the frames a banner spends parked; the banner ends when this passes 18.
     */
    private byte wordTimer = 0;//文字计时器
    /**
     * For each skill frame, the x position and the distance above viewHeight at which
     * animateAction draws skillImages.
     */
    private byte[] skillOffsetX;//X技能偏移
    private byte[] skillOffsetY;//Y技能偏移
    /**
     * Frames spent in the current timed animState. State 9 zeroes it every frame, so each timed
     * state entered from idle counts from 0.
     */
    private byte stateTimer;//切换数据
    /**
     * Keeps states 5 and 8 from restarting the banner every frame: they start one and clear this,
     * and only idle state 9 or setImagesLoaded sets it back.
     */
    private boolean wordReady;//是否可以攻击
    /**
     * Counts the frames on which render drew a face from faceIndex; as a byte it wraps from 127 to
     * -128.
     */
    public byte faceDrawCount;
    public Image[] skillImages;//主角技能图
    public Image[] faceImages;//主角表情图
    public Image scoreDigitImage;//得分图
    /**
     * Only values 0 to 2 are drawn. It keeps rising past that until animateAction case 6 resets
     * it.
     */
    private byte skillFrame;//技能帧序号
    private byte tickCounter;
    /**
     * skillFrame advances whenever this becomes even, so each skill image stays for about two
     * calls. It is not reset along with skillFrame.
     */
    private byte skillTick;
    /**
     * Grows by 4 on each update while moving, so the bar change speeds up; it returns to 0 when
     * the animation stops.
     */
    private short velocity;//速度
    private short viewWidth;//视图宽度
    private short viewHeight;//视图高度
    /**
     * Size of the damage or heal. update uses it as the hp animation distance and drawDamageNumber
     * displays it.
     */
    private short damageAmount;//伤害值
    private boolean moving;//移动标志
    /**
     * hp ceiling for each characterType; update clamps hp to it every frame.
     */
    public short[] hpLimits;//各角色血量上限
    public short[] prices;
    /**
     * Dividing each hpLimits entry by the matching entry here gives 32 whole segments: 1200/37,
     * 3600/112 and 4800/150 all round down to 32.
     */
    public short[] stepSizes;
    
    /**
     * Fills only the fixed tables. The image arrays and the flag arrays stay null until
     * setImagesLoaded(0, true).
     */
    private Hero()
    {
        this.skillOffsetX = new byte[] {9, 0, 0};
        this.skillOffsetY = new byte[] {73, 85, 83};
        this.wordReady = true;
        this.hpLimits = new short[] {1200, 3600, 4800};
        this.prices = new short[] {80, 100, 200};
        this.stepSizes = new short[] {37, 112, 150};
    }
    public static Hero getInstance()
    {
        if (instance == null)
        {
            instance = new Hero();
        }
        return instance;
    }
    /**
     * Call this before setImagesLoaded, which derives damageY from viewHeight. Every draw position
     * is measured up from viewHeight.
     */
    public final void setViewSize(short width, short height)
    {
        this.viewWidth = width;
        this.viewHeight = height;
    }
    /**
     * hp and maxHp are static, so this changes them for the whole class. step must be non-zero for
     * drawHp. startHp is left as it is.
     */
    public final void setHp(short current, short max, short step)
    {
        hp = current;
        maxHp = max;
        stepSize = step;
    }
    /**
     * Layers are drawn in this order: base body, face, body overlay, bonus slides, word banner,
     * damage number. Each call also advances those last three animations by one frame, so calling
     * it more than once per frame speeds them up.
     */
    public final void render(Graphics graphics)
    {
        // Anchor 20 is Graphics.TOP | Graphics.LEFT. The body sits 76 px above the bottom, shifted
        // by the shake offsets.
        graphics.drawImage(heroImages[0], offsetX, viewHeight - 76 + offsetY, 20);
        // GameCanvas state 15 forces face image 4 whatever faceIndex holds, and it is not counted
        // in faceDrawCount.
        if (GameCanvas.state == 15)
        {
            graphics.drawImage(faceImages[4], 11 + offsetX, viewHeight - 57 + offsetY, 20);
        }
        else if (faceIndex != 10)
        {
            graphics.drawImage(faceImages[faceIndex], 11 + offsetX, viewHeight - 57 + offsetY, 20);
            ++faceDrawCount;
        }
        if (bodyImageIndex != 2)
        {
            graphics.drawImage(heroImages[bodyImageIndex], offsetX, viewHeight - 76 + offsetY, 20);
        }
        drawBonusEffects(graphics);
        drawWord(graphics);
        drawDamageNumber(graphics);
        // drawDamageNumber leaves a 16 by 18 clip behind, so the full view clip is restored here
        // for later drawing.
        graphics.setClip(0, 0, viewWidth, viewHeight);
    }
    /**
     * There is no floor, so the score can go below zero.
     */
    public final void decreaseScore(int value)
    {
        score -= value;
    }
    public final void increaseScore(int value)
    {
        score += value;
    }
    /**
     * Sets damageAmount from entry 1 of BattleHero.stats for this characterType and BattleHero's
     * current level, plus a random spread. The unshielded spread argument is 40 for types 0 and 2,
     * 20 for types 4 and 5, 30 for type 3, and randomBelow(50) for type 1. With shieldActive[0]
     * the argument is 10 and a per-character reduction is subtracted.
     */
    public final void startDamage(int attackType)
    {
        switch (attackType)
        {
            case 0:
            {
                // The shield reduction by characterType is 80, 60 or 40; any other type keeps 0.
                // Example: stat 200, type 0, shield on and a random part of 5 give 200 - 80 + 5 =
                // 125.
                int shieldReduction = 0;
                switch (characterType)
                {
                    case 0:
                    {
                        shieldReduction = 80;
                        break;
                    }
                    case 1:
                    {
                        shieldReduction = 60;
                        break;
                    }
                    case 2:
                    {
                        shieldReduction = 40;
                        break;
                    }
                }
                if (shieldActive[0])
                {
                    this.damageAmount = (short)(BattleHero.getInstance().stats[this.characterType][BattleHero.getInstance().level][1] - shieldReduction+ Math.abs(DrawUtil.randomMod(10)));
                }
                else
                {
                    this.damageAmount = (short)(BattleHero.getInstance().stats[this.characterType][BattleHero.getInstance().level][1]+ Math.abs(DrawUtil.randomMod(40)));
                }
                this.damageAmount = (short)DrawUtil.abs(damageAmount);
                break;
            }
            case 2:
            {
                int shieldReduction = 0;
                switch (characterType)
                {
                    case 0:
                    {
                        shieldReduction = 80;
                        break;
                    }
                    case 1:
                    {
                        shieldReduction = 60;
                        break;
                    }
                    case 2:
                    {
                        shieldReduction = 40;
                        break;
                    }
                }
                if (shieldActive[0])
                {
                    this.damageAmount = (short)(BattleHero.getInstance().stats[this.characterType][BattleHero.getInstance().level][1] - shieldReduction+ Math.abs(DrawUtil.randomMod(10)));
                }
                else
                {
                    this.damageAmount = (short)(BattleHero.getInstance().stats[this.characterType][BattleHero.getInstance().level][1]+ Math.abs(DrawUtil.randomMod(40)));
                }
                this.damageAmount = (short)DrawUtil.abs(damageAmount);
                break;
            }
            case 4:
            {
                int shieldReduction = 0;
                switch (characterType)
                {
                    case 0:
                    {
                        shieldReduction = 80;
                        break;
                    }
                    case 1:
                    {
                        shieldReduction = 60;
                        break;
                    }
                    case 2:
                    {
                        shieldReduction = 40;
                        break;
                    }
                }
                if (shieldActive[0])
                {
                    this.damageAmount = (short)(BattleHero.getInstance().stats[this.characterType][BattleHero.getInstance().level][1] - shieldReduction+ Math.abs(DrawUtil.randomMod(10)));
                }
                else
                {
                    this.damageAmount = (short)(BattleHero.getInstance().stats[this.characterType][BattleHero.getInstance().level][1]+ Math.abs(DrawUtil.randomMod(20)));
                }
                this.damageAmount = (short)DrawUtil.abs(damageAmount);
                break;
            }
            case 5:
            {
                int shieldReduction = 0;
                switch (characterType)
                {
                    case 0:
                    {
                        shieldReduction = 80;
                        break;
                    }
                    case 1:
                    {
                        shieldReduction = 60;
                        break;
                    }
                    case 2:
                    {
                        shieldReduction = 40;
                        break;
                    }
                }
                if (shieldActive[0])
                {
                    this.damageAmount = (short)(BattleHero.getInstance().stats[this.characterType][BattleHero.getInstance().level][1] - shieldReduction+ Math.abs(DrawUtil.randomMod(10)));
                }
                else
                {
                    this.damageAmount = (short)(BattleHero.getInstance().stats[this.characterType][BattleHero.getInstance().level][1]+ Math.abs(DrawUtil.randomMod(20)));
                }
                this.damageAmount = (short)DrawUtil.abs(damageAmount);
                break;
            }
            case 3:
            {
                int shieldReduction = 0;
                switch (characterType)
                {
                    case 0:
                    {
                        shieldReduction = 80;
                        break;
                    }
                    case 1:
                    {
                        shieldReduction = 60;
                        break;
                    }
                    case 2:
                    {
                        shieldReduction = 40;
                        break;
                    }
                }
                if (shieldActive[0])
                {
                    this.damageAmount = (short)(BattleHero.getInstance().stats[this.characterType][BattleHero.getInstance().level][1] - shieldReduction+ Math.abs(DrawUtil.randomMod(10)));
                }
                else
                {
                    this.damageAmount = (short)(BattleHero.getInstance().stats[this.characterType][BattleHero.getInstance().level][1]+ Math.abs(DrawUtil.randomMod(30)));
                }
                this.damageAmount = (short)DrawUtil.abs(damageAmount);
                break;
            }
            case 1:
            {
                int shieldReduction = 0;
                switch (characterType)
                {
                    case 0:
                    {
                        shieldReduction = 80;
                        break;
                    }
                    case 1:
                    {
                        shieldReduction = 60;
                        break;
                    }
                    case 2:
                    {
                        shieldReduction = 40;
                        break;
                    }
                }
                if (shieldActive[0])
                {
                    // Type 1 draws its spread with randomBelow instead of randomMod, and it has
                    // the widest unshielded argument, 50.
                    this.damageAmount = (short)(BattleHero.getInstance().stats[this.characterType][BattleHero.getInstance().level][1] - shieldReduction+ Math.abs(DrawUtil.randomBelow( 10)));
                }
                else
                {
                    this.damageAmount = (short)(BattleHero.getInstance().stats[this.characterType][BattleHero.getInstance().level][1]+ Math.abs(DrawUtil.randomBelow( 50)));
                }
                this.damageAmount = (short)DrawUtil.abs(damageAmount);
                break;
            }
            default:
            {
                // Unknown attack types return before the animation flags are set, so hp, startHp
                // and the damage number are untouched.
                return;
            }
        }
        // startHp is taken from hp at this point, so update stops the drop once hp falls below
        // startHp - damageAmount.
        this.startHp = hp;
        this.moving = true;
        this.damageVisible = true;
        this.damageOffset = 0;
        this.direction = 0;
    }
    /**
     * The byte cast keeps the low 8 bits, so widths above 127 come back negative.
     */
    public final byte getBodyWidth()
    {
        return (byte)this.heroImages[0].getWidth();
    }
    public final byte getBodyHeight()
    {
        return (byte)this.heroImages[0].getHeight();
    }
    /**
     * Hearts start at x = 32 and step by the heart width, 30 px above the bottom. Example: 12 px
     * hearts land at 32, 44 and 56.
     */
    private void drawHearts(Graphics graphics)
    {
        if (heartCount > 0){
            for (byte i = 0; i < heartCount; ++i)
            {
                graphics.drawImage(heartImage, 30 + i * heartImage.getWidth() + 2, viewHeight - 30, 20);
            }
        }
    }
    /**
     * Heal types 0, 1 and 2 give 100, 200 and 400. Any other value keeps the previous damageAmount
     * but still starts the rise. update later clamps the result to hpLimits[characterType].
     */
    public final void startHealEffect(byte healType)
    {
        switch (healType)
        {
            case 0:
            {
                this.damageAmount = 100;
                break;
            }
            case 1:
            {
                this.damageAmount = 200;
                break;
            }
            case 2:
            {
                this.damageAmount = 400;
                break;
            }
        }
        this.startHp = hp;
        this.damageVisible = true;
        this.moving = true;
        this.direction = 1;
        this.damageVisible = true;
        this.damageOffset = 0;
    }
    /**
     * damageDigitImage is a strip of 16 px cells. Each glyph is drawn by shifting the strip left
     * by cell * 16 and clipping a 16 by 18 window. damageOffset lifts the number 2 px per frame:
     * it is drawn at offsets 0 through 20, 11 frames, and then hidden.
     */
    private void drawDamageNumber(Graphics graphics)
    {
        if (damageVisible)
        {
            if (direction == 0)
            {
                // The leading cell is strip cell 11 (176 / 16) for damage and cell 10 (160 / 16)
                // for heal.
                graphics.setClip(damageX, damageY - damageOffset, 16, 18);
                graphics.drawImage(damageDigitImage, damageX - 176, damageY - damageOffset, 20);
            }
            else
            {
                graphics.setClip(damageX, damageY - damageOffset, 16, 18);
                graphics.drawImage(damageDigitImage, damageX - 160, damageY - damageOffset, 20);
            }
            // Digits follow in 16 px cells after the leading cell. Example: 125 draws cell 1 at
            // damageX + 16, cell 2 at + 32 and cell 5 at + 48. Values of 1000 or more reach the
            // last branch and show only their ones digit.
            if (damageAmount > 99 && damageAmount <= 999)
            {
                int val = damageAmount / 100;
                graphics.setClip(damageX + 16, damageY - damageOffset, 16, 18);
                graphics.drawImage(damageDigitImage, damageX - val * 16 + 16, damageY - damageOffset, 20);
                val = damageAmount % 100 / 10;
                graphics.setClip(damageX + 32, damageY - damageOffset, 16, 18);
                graphics.drawImage(damageDigitImage, damageX - val * 16 + 32, damageY - damageOffset, 20);
                val = damageAmount % 10;
                graphics.setClip(damageX + 48, damageY - damageOffset, 16, 18);
                graphics.drawImage(damageDigitImage, damageX - val * 16 + 48, damageY - damageOffset, 20);
            }
            else if (damageAmount > 9 && damageAmount <= 99)
            {
                int val = damageAmount / 10;
                graphics.setClip(damageX + 16, damageY - damageOffset, 16, 18);
                graphics.drawImage(damageDigitImage, damageX - val * 16 + 16, damageY - damageOffset, 20);
                val = damageAmount % 10;
                graphics.setClip(damageX + 32, damageY - damageOffset, 16, 18);
                graphics.drawImage(damageDigitImage, damageX - val * 16 + 32, damageY - damageOffset, 20);
            }
            else
            {
                int val = damageAmount % 10;
                graphics.setClip(damageX + 16, damageY - damageOffset, 16, 18);
                graphics.drawImage(damageDigitImage, damageX - val * 16 + 16, damageY - damageOffset, 20);
            }
            damageOffset += 2;
            if (damageOffset > 20)
            {
                damageVisible = false;
            }
        }
    }
    /**
     * Called once per frame with the current attack frame count. Each type waits for a start
     * frame, then sets animState, a face and body overlay 1, draws skillImages[skillFrame] while
     * skillFrame is below 3, and shakes the body. Past a second frame it stores the type in mode,
     * drops the overlay and zeroes wordTimer. Type 6 ends the attack.
     */
    public final void animateAction(Graphics graphics,byte attackType,byte frame){
        switch(attackType){
            case 0:
            {
                // Type 0 starts after frame 3 and drops its overlay after frame 4. It stores 0 in
                // mode, the same value as its type.
                if (frame > 3)
                {
                    this.animState = 6;
                    this.bodyImageIndex = 1;
                    this.faceIndex = 6;
                    if(this.skillFrame<3)
                        graphics.drawImage(this.skillImages[this.skillFrame], this.skillOffsetX[this.skillFrame], this.viewHeight  - this.skillOffsetY[this.skillFrame], 20);
                    this.skillTick++;
                    if (this.skillTick % 2 == 0)
                    {
                        this.skillFrame++;
                    }
                    if (frame > 4)
                    {
                        this.bodyImageIndex = 2;
                        this.wordTimer = 0;
                        this.faceIndex = 6;
                        this.mode = 0;
                    }
                    // offsetY runs -4, then -8, and then -12 resets it to 0, a three-step bob.
                    this.offsetY -= 4;
                    if (this.offsetY < -8)
                    {
                        this.offsetY=0;
                    }
                }
                break;
            }
            case 1:
            {
                if(frame > 0)
                {
                    this.animState = 1;
                    this.bodyImageIndex = 1;
                    this.faceIndex = 1;
                    if(this.skillFrame<3)
                        graphics.drawImage(this.skillImages[this.skillFrame], this.skillOffsetX[this.skillFrame], this.viewHeight  - this.skillOffsetY[this.skillFrame], 20);
                    this.skillTick++;
                    if (this.skillTick % 2 == 0)
                    {
                        this.skillFrame++;
                    }
                    if (frame > 5)
                    {
                        this.mode = attackType;
                        this.bodyImageIndex = 2;
                        this.wordTimer = 0;
                        this.faceIndex = 1;
                    }
                    // offsetX runs 2, then 4, and then 6 resets it to 0. This case also zeroes
                    // offsetY at the reset.
                    this.offsetX += 2;
                    if (this.offsetX > 4)
                    {
                        this.offsetX=0;
                        this.offsetY=0;
                    }
                }
                break;
            }
            case 2:
            {
                if(frame > 0)
                {
                    this.animState = 0;
                    this.bodyImageIndex = 1;
                    this.faceIndex = 0;
                    if(this.skillFrame<3)
                        graphics.drawImage(this.skillImages[this.skillFrame], this.skillOffsetX[this.skillFrame], this.viewHeight  + 15 - this.skillOffsetY[this.skillFrame], 20);
                    this.skillTick++;
                    if (this.skillTick % 2 == 0)
                    {
                        this.skillFrame++;
                    }
                    if (frame > 5)
                    {
                        this.mode =attackType;
                        this.bodyImageIndex = 2;
                        this.animState = 0;
                        this.wordTimer = 0;
                        this.faceIndex = 0;
                    }
                    this.offsetX += 2;
                    if (this.offsetX > 4)
                    {
                        this.offsetX=0;
                    }
                }
                break;
            }
            case 3:
            {
                if (frame > 0)
                {
                    this.animState = 1;
                    this.bodyImageIndex = 1;
                    this.faceIndex = 1;
                    if(this.skillFrame<3)
                        graphics.drawImage(this.skillImages[this.skillFrame], this.skillOffsetX[this.skillFrame], this.viewHeight  - this.skillOffsetY[this.skillFrame], 20);
                    this.skillTick++;
                    if (this.skillTick % 2 == 0) {
                        this.skillFrame++;
                    }
                    if (frame > 1)
                    {
                        this.mode  = attackType;
                        this.bodyImageIndex = 2;
                        this.wordTimer = 0;
                        this.faceIndex = 1;
                        // Type 3 moves only after frame 1, stepping offsetY to 2, then 4, then
                        // back to 0.
                        this.offsetY += 2;
                        if (this.offsetY > 4)
                        {
                            this.offsetY=0;
                        }
                    }
                }
                break;
            }
            case 4:{
                if(frame > 0)
                {
                    this.animState = 0;
                    this.bodyImageIndex = 1;
                    this.faceIndex = 0;
                    if(this.skillFrame<3)
                        graphics.drawImage(this.skillImages[this.skillFrame], this.skillOffsetX[this.skillFrame], this.viewHeight  + 15 - this.skillOffsetY[this.skillFrame], 20);
                    this.skillTick++;
                    if (this.skillTick % 2 == 0)
                    {
                        this.skillFrame++;
                    }
                    if (frame > 1)
                    {
                        this.mode = attackType;
                        this.bodyImageIndex = 2;
                        this.animState = 0;
                        this.wordTimer = 0;
                        this.faceIndex = 0;
                    }
                    this.offsetX += 2;
                    if (this.offsetX > 4)
                    {
                        this.offsetX=0;
                    }
                }
                break;
            }
            case 5:{
                // Type 5 starts after frame 1 and drops its overlay after frame 7, the longest
                // span of any type.
                if(frame > 1){
                    this.animState = 2;
                    this.bodyImageIndex = 1;
                    this.faceIndex = 2;
                    if(this.skillFrame<3)
                        graphics.drawImage(this.skillImages[this.skillFrame], this.skillOffsetX[this.skillFrame], this.viewHeight  - this.skillOffsetY[this.skillFrame], 20);
                    this.skillTick++;
                    if (this.skillTick % 2 == 0)
                    {
                        this.skillFrame++;
                    }
                    if (frame > 7)
                    {
                        this.mode = attackType;
                        this.bodyImageIndex = 2;
                        this.wordTimer = 0;
                        this.faceIndex = 2;
                    }
                    this.offsetX += 2;
                    if (this.offsetX > 4)
                    {
                        this.offsetX=0;
                        this.offsetY=0;
                    }
                }
                break;
            }
            case 6:{
                // Resetting skillFrame lets the next attack start from the first skill image;
                // skillTick keeps its parity.
                this.skillFrame=0;
                this.updateState();
                break;
            }
        }
    }
    /**
     * The checks are ordered and the first match wins, comparing hp with BattleHero's hp.
     * BattleHero at or below 0 with hp above 0 gives 7. hp at or below 0 with BattleHero above 0
     * gives 4. Both at or below 0 gives 3. Otherwise the quarter tests below decide, and the final
     * branch sets 5 only when GameCanvas2.getDisplayValue() is at least 3, leaving animState
     * unchanged otherwise.
     */
    private void updateState()
    {
        if (BattleHero.getInstance().hp <= 0 && hp > 0)
        {
            this.animState = 7;
        }
        else if (hp <= 0 && BattleHero.getInstance().hp > 0)
        {
            this.animState = 4;
        }
        else if (hp <= 0 && BattleHero.getInstance().hp <= 0)
        {
            this.animState = 3;
        }
        else if (hp < maxHp / 4)
        {
            // Example: maxHp 1200 gives a threshold of 300, so hp 250 picks 8. hp of exactly 300
            // fails both this test and the strict > in the next one.
            this.animState = 8;
        }
        else if (BattleHero.getInstance().hp < BattleHero.getInstance().maxHp / 4 && hp > maxHp / 4)
        {
            this.animState = 7;
        }
        else
        {
            if (GameCanvas2.getDisplayValue() < 3)
            {
                return;
            }
            this.animState = 5;
        }
    }
    /**
     * Each active flag runs the same slide. effectX moves right 18 px per frame until it reaches
     * the image width + 10. effectOffsetX then steps back 8 px to -16, and effectFrame counts 7
     * parked frames before the flag clears. effectX and effectOffsetX stay parked afterwards until
     * setImagesLoaded(0, true) moves them back.
     */
    private void drawBonusEffects(Graphics graphics)
    {
        if (bonusActive[0])
        {
            graphics.drawImage(bonusEffectImages[2], effectX + effectOffsetX, viewHeight - 110, 20);
            effectX += 18;
            if (effectX >= bonusEffectImages[2].getWidth() + 10)
            {
                effectX = bonusEffectImages[2].getWidth() + 10;
                effectOffsetX -= 8;
                if (effectOffsetX <= -16)
                {
                    this.effectOffsetX=-16;
                    effectFrame++;
                    if (effectFrame > 6)
                    {
                        effectFrame = 0;
                        bonusActive[0] = false;
                    }
                }
            }
        }
        if (bonusActive[1])
        {
            graphics.drawImage(bonusEffectImages[0], effectX + effectOffsetX, viewHeight - 110,20);
            effectX += 18;
            if (effectX >= bonusEffectImages[0].getWidth() + 10)
            {
                effectX = bonusEffectImages[0].getWidth() + 10;
                effectOffsetX -= 8;
                if (effectOffsetX <= -16)
                {
                    this.effectOffsetX=-16;
                    effectFrame++;
                    if (effectFrame > 6)
                    {
                        effectFrame = 0;
                        bonusActive[1] = false;
                    }
                }
            }
        }
        if (bonusActive[2])
        {
            graphics.drawImage(bonusEffectImages[1], effectX + effectOffsetX, viewHeight - 110, 20);
            effectX += 18;
            if (effectX >= bonusEffectImages[1].getWidth() + 10)
            {
                effectX = bonusEffectImages[1].getWidth() + 10;
                effectOffsetX -= 8;
                if (effectOffsetX <= -16)
                {
                    this.effectOffsetX=-16;
                    effectFrame++;
                    if (effectFrame > 6)
                    {
                        effectFrame = 0;
                        bonusActive[2] = false;
                    }
                }
            }
        }
    }
    /**
     * Draw order is hearts, the bar background, one fill image for each stepSize of hp, and then
     * the frame on top, 2 px up and left of the background.
     */
    public final void drawHp(Graphics graphics)
    {
        drawHearts(graphics);
        graphics.drawImage(hpImages[2], 2, viewHeight - 18, 20);
        for (short i = 0; i < hp / stepSize; i++)
        {
            graphics.drawImage(hpImages[0], 2 + i * 2, viewHeight - 18, 20);
        }
        graphics.drawImage(hpImages[1], 0, viewHeight - 20, 20);
    }
    public static short getHp()
    {
        return hp;
    }
    /**
     * wordImages must already be loaded. mode picks the banner for drawWord's first switch, and 6
     * skips that switch so only a pending bonus banner plays. The banner starts just off the left
     * edge, sized by the previous wordIndex.
     */
    public final void startWord(byte wordType)
    {
        this.wordActive = true;
        this.wordInit = true;
        this.mode = wordType;
        this.wordX = (short)(-wordImages[wordIndex].getWidth());
        this.wordOffset = 0;
        this.wordTimer = 0;
    }
    /**
     * Every banner slides the same way. wordX grows 35 px per frame until it is clamped at 120,
     * wordOffset then steps back 8 px to -16, and wordTimer counts 19 parked frames before the
     * banner ends. Example: a 100 px word is drawn at -100, -65, -30, 5, 40, 75 and 110 before
     * parking. The mode switch runs first and the pendingBonus switch second, in the same frame.
     */
    private void drawWord(Graphics graphics)
    {
        if (wordActive)
        {
            graphics.setClip(0, 0, viewWidth, viewHeight);
            switch (mode)
            {
                case 0:
                {
                    if (wordInit)
                    {
                        // Mode 0 picks its word with randomBelow(3) + 8. Every banner sets wordY
                        // to 65 plus randomBelow(155).
                        wordIndex = DrawUtil.randomBelow(3) + 8;
                        wordY = (short)(65 + DrawUtil.randomBelow( 155));
                        wordInit = false;
                    }
                    graphics.drawImage(wordImages[wordIndex], wordX + wordOffset, wordY, 20);
                    wordX += 35;
                    if (wordX >= 120)
                    {
                        wordX = 120;
                        wordOffset -= 8;
                        if (wordOffset <= -16)
                        {
                            wordOffset=-16;
                            wordTimer++;
                        }
                    }
                    // When the banner ends, updateState picks the next face state. Control then
                    // reaches the pendingBonus switch, which returns at once when nothing is
                    // pending.
                    if (wordTimer > 18)
                    {
                        this.wordTimer=0;
                        this.wordOffset=0;
                        wordActive = false;
                        updateState();
                    }
                    break;
                }
                case 1:
                case 3:
                {
                    if (wordInit)
                    {
                        wordIndex = DrawUtil.randomBelow(2) + 10;
                        wordY = (short)(65 + DrawUtil.randomBelow(155));
                        wordInit = false;
                    }
                    graphics.drawImage(wordImages[wordIndex], wordX + wordOffset, wordY, 20);
                    wordX += 35;
                    if (wordX >= 120)
                    {
                        wordX = 120;
                        wordOffset -= 8;
                        if (wordOffset <= -16)
                        {
                            wordOffset=-16;
                            wordTimer++;
                        }
                    }
                    if (wordTimer > 18)
                    {
                        this.wordTimer=0;
                        this.wordOffset=0;
                        wordActive = false;
                        // On finishing, modes 1 and 3 switch mode to 6, so the mode switch is
                        // skipped until a new mode is stored.
                        mode = 6;
                        updateState();
                    }
                    break;
                }
                case 2:
                case 4:
                {
                    if (wordInit)
                    {
                        // Modes 2 and 4 always show wordImages[2], and when they end they move
                        // wordX back off the left edge.
                        wordIndex = 2;
                        wordY = (short)(65 + DrawUtil.randomBelow(155));
                        wordInit = false;
                    }
                    graphics.drawImage(wordImages[wordIndex], wordX + wordOffset, wordY, 20);
                    wordX += 35;
                    if (wordX >= 120)
                    {
                        wordX = 120;
                        wordOffset -= 8;
                        if (wordOffset <= -16)
                        {
                            wordOffset=-16;
                            wordTimer++;
                        }
                    }
                    if (wordTimer > 18)
                    {
                        this.wordTimer=0;
                        this.wordX=(short) (-wordImages[wordIndex].getWidth());
                        this.wordOffset=0;
                        wordActive = false;
                        updateState();
                    }
                    break;
                }
                case 5:
                {
                    if (wordInit)
                    {
                        wordIndex = DrawUtil.randomBelow(3);
                        wordY = (short)(65 + DrawUtil.randomBelow(155));
                        wordInit = false;
                    }
                    graphics.drawImage(wordImages[wordIndex], wordX + wordOffset, wordY, 20);
                    wordX += 35;
                    if (wordX >= 120)
                    {
                        wordX = 120;
                        wordOffset -= 8;
                        if (wordOffset <= -16)
                        {
                            wordOffset=-16;
                            wordTimer++;
                        }
                    }
                    if (wordTimer > 18)
                    {
                        this.wordTimer=0;
                        this.wordX=(short) (-wordImages[wordIndex].getWidth());
                        this.wordOffset=0;
                        wordActive = false;
                        this.updateState();
                    }
                    break;
                }
                case 7:{
                    if (wordInit)
                    {
                        wordIndex = DrawUtil.randomBelow(3) + 12;
                        wordY = (short)(65 + DrawUtil.randomBelow(155));
                        wordInit = false;
                    }
                    graphics.drawImage(wordImages[wordIndex], wordX + wordOffset, wordY, 20);
                    wordX += 35;
                    if (wordX >= 120)
                    {
                        wordX = 120;
                        wordOffset -= 8;
                        if (wordOffset <= -16)
                        {
                            wordOffset=-16;
                            wordTimer++;
                        }
                    }
                    if (wordTimer > 18)
                    {
                        this.wordTimer=0;
                        this.wordOffset=0;
                        wordActive = false;
                        this.updateState();

                        // A finished mode 7 banner adds one heart for drawHearts.
                        heartCount++;
                    }
                    break;
                }
            }
            switch (pendingBonus)
            {
                case 1:
                {
                    if (wordInit)
                    {
                         wordIndex = DrawUtil.randomBelow(3);
                        wordY = (short)(65 + DrawUtil.randomBelow(155));
                        wordInit = false;
                    }
                    // Pending bonus 1 always draws wordImages[3]. The random wordIndex chosen
                    // above only sizes the off-screen reset of wordX.
                    graphics.drawImage(wordImages[3], wordX + wordOffset, wordY, 20);
                    wordX += 35;
                    if (wordX >= 120)
                    {
                        wordX = 120;
                        wordOffset -= 8;
                        if (wordOffset <= -16)
                        {
                            wordOffset=-16;
                            wordTimer++;
                        }
                    }
                    if (wordTimer > 18)
                    {
                        this.wordTimer=0;
                        this.wordX=(short) (-wordImages[wordIndex].getWidth());
                    }
                    else
                    {
                        // Returning keeps wordActive set so the banner continues next frame. Only
                        // a finished banner reaches the shared cleanup below.
                        return;
                    }
                    break;
                }
                case 2:
                {
                    if (wordInit)
                    {
                        // Pending bonus 2 picks its word with randomBelow(3) + 5. Unlike case 1,
                        // it leaves wordX parked at 120 for startWord to reset.
                        wordIndex = DrawUtil.randomBelow(3) + 5;
                        wordY = (short)(65 + DrawUtil.randomBelow(155));
                        wordInit = false;
                    }
                    graphics.drawImage(wordImages[wordIndex], wordX + wordOffset, wordY, 20);
                    wordX += 35;
                    if (wordX >= 120)
                    {
                        wordX = 120;
                        wordOffset -= 8;
                        if (wordOffset <= -16)
                        {
                            wordOffset=-16;
                            wordTimer++;
                        }
                    }
                    if (wordTimer > 18)
                    {
                        this.wordTimer=0;
                    }
                    else
                    {
                        return;
                    }
                    break;
                }
                default:
                {
                    // With no pending bonus there is nothing more to do this frame.
                    return;
                }
            }
            // Shared end of a pending-bonus banner: clear the bonus, stop the banner and reselect
            // animState.
            this.wordOffset=0;
            this.pendingBonus=0;
            this.wordActive = false;
            updateState();
        }
    }
    /**
     * Runs once per frame: it steps the hp animation, clamps hp, then advances animState. The hp
     * step accelerates and can pass its target. Example: startHp 1000 and damage 30 give hp values
     * of 996, 988, 976 and then 960, which is below 970, so the drop stops 10 past the target.
     */
    public final void update()
    {
        if (moving)
        {
            if (direction == 0)
            {
                velocity += 4;
                hp -= velocity;
                if (hp < startHp - damageAmount)
                {
                    velocity=0;
                    this.moving = false;
                    // shieldActive[0] is cleared only here, when a drop finishes.
                    if (shieldActive[0])
                    {
                        shieldActive[0] = false;
                    }
                }
            }
            else
            {
                velocity += 4;
                hp += velocity;
                if (hp > startHp + damageAmount)
                {
                    velocity=0;
                    this.moving = false;
                }
            }
        }
        if (tickCounter >= 127)
        {
            tickCounter=0;
        }
        // Clamping after the step keeps any overshoot within 0 and hpLimits[characterType].
        if (hp < 0)
        {
            hp=0;
        }
        if (hp > hpLimits[characterType])
        {
            hp = hpLimits[characterType];
        }
        // Timed states count stateTimer to 20, 15 or 10 and then return to idle state 9. States 3,
        // 4 and 7 keep their face until something else changes animState.
        switch (animState)
        {
            case 0:
            {
                this.faceIndex = 0;
                stateTimer++;
                if (stateTimer % 20 == 0)
                {
                    animState = 9;
                    stateTimer = 0;
                }
                break;
            }
            case 1:
            {
                this.faceIndex = 1;
                stateTimer++;
                if (stateTimer % 15 == 0)
                {
                    animState = 9;
                    stateTimer = 0;
                }
                break;
            }
            case 2:
            {
                this.faceIndex = 2;
                stateTimer++;
                if (stateTimer % 15 == 0)
                {
                    animState = 9;
                    stateTimer = 0;
                }
                break;
            }
            case 3:
            {
                this.faceIndex = 3;
                break;
            }
            case 4:
            {
                this.faceIndex = 4;
                break;
            }
            case 5:
            {
                this.faceIndex = 5;
                this.bodyImageIndex = 2;
                stateTimer++;
                // State 5 holds the body 4 px left and, once per idle cycle, starts the pending
                // bonus 2 banner through mode 6.
                this.offsetX=-4;
                if (stateTimer % 10 == 0)
                {
                    animState = 9;
                    stateTimer = 0;
                }
                if (wordReady)
                {
                    this.startWord((byte)6);
                    this.pendingBonus=2;
                    wordReady = false;
                }
                break;
            }
            case 6:
            {
                this.faceIndex = 6;
                this.bodyImageIndex = 2;
                stateTimer++;
                if (stateTimer % 15 == 0)
                {
                    animState = 9;
                    stateTimer = 0;
                }
                break;
            }
            case 7:
            {
                this.faceIndex = 7;
                break;
            }
            case 8:
            {
                this.faceIndex = 8;
                this.bodyImageIndex = 2;
                // Low-hp state 8 has no timer. It returns to idle only when hp rises above maxHp /
                // 3, and it queues pending bonus 1 once.
                if (hp > maxHp/3){
                    animState = 9;
                }
                if (wordReady)
                {
                    this.startWord((byte)6);
                    this.pendingBonus=1;
                    wordReady = false;
                }
                break;
            }
            case 9:
            {
                ++idleTimer;
                this.stateTimer=0;
                this.bodyImageIndex = 2;
                // Blink: face 9 shows for the first 3 of every 38 idle frames and no face shows
                // otherwise. Example: idleTimer 38, 39 and 40 show face 9, and 41 hides it.
                if (idleTimer % 38 < 3)
                {
                    this.faceIndex = 9;
                }
                else
                {
                    this.faceIndex = 10;
                }
                if (idleTimer >= 127)
                {
                    idleTimer=0;
                }
                // Re-arms states 5 and 8 so they can start a banner again, and clears the shake
                // offsets.
                this.wordReady=true;
                this.offsetX=0;
                this.offsetY=0;
                break;
            }
        }
        if (idleTimer >= 127)
        {
            idleTimer=0;
        }
    }
    /**
     * scoreDigitImage is a strip of 8 px cells. Each of the eight digits is cut out by division
     * and modulo, then shown by shifting the strip left by digit * 8 and clipping an 8 by 10
     * window. Leading zeros are drawn, so 1000 shows as 00001000. Only values from 0 to 99,999,999
     * keep every digit within 0 to 9. The last clip stays set.
     */
    public final void drawScore(Graphics graphics, int score, int posX, int posY)
    {
        short dig = (short)(score / 10000000);
        graphics.setClip(posX, posY, 8, 10);
        graphics.drawImage(scoreDigitImage, posX - dig * 8, posY, 20);
        dig = (short)(score % 10000000 / 1000000);
        graphics.setClip(posX + 8, posY, 8, 10);
        graphics.drawImage(scoreDigitImage, posX + 8 - dig * 8,posY, 20);
        dig = (short)(score % 1000000 / 100000);
        graphics.setClip(posX + 16, posY, 8, 10);
        graphics.drawImage(scoreDigitImage, posX + 16 - dig * 8,posY, 20);
        dig = (short)(score % 100000 / 10000);
        graphics.setClip(posX + 24, posY, 8, 10);
        graphics.drawImage(scoreDigitImage, posX + 24 - dig * 8,posY, 20);
        dig = (short)(score % 10000 / 1000);
        graphics.setClip(posX + 32, posY, 8, 10);
        graphics.drawImage(scoreDigitImage, posX + 32 - dig * 8,posY, 20);
        dig = (short)(score % 1000 / 100);
        graphics.setClip(posX + 40, posY, 8, 10);
        graphics.drawImage(scoreDigitImage, posX + 40 - dig * 8,posY, 20);
        dig = (short)(score % 100 / 10);
        graphics.setClip(posX + 48, posY, 8, 10);
        graphics.drawImage(scoreDigitImage, posX + 48 - dig * 8,posY, 20);
        dig = (short)(score % 10);
        graphics.setClip(posX + 56, posY, 8, 10);
        graphics.drawImage(scoreDigitImage, posX + 56 - dig * 8, posY, 20);
    }
    public final void setImagesLoaded(byte imageType, boolean load)
    {
        if (load)
        {
            // imageType 0 is the only handled value. Any other value still reaches System.gc().
            switch (imageType)
            {
                case 0:
                {
                    // Loading also resets the animation to idle and places the damage number at
                    // (25, viewHeight - 80), so setViewSize must come first. Each image group
                    // loads only when it is null, so repeated calls reuse what is already held.
                    this.bodyImageIndex = 2;
                    this.faceIndex = 9;
                    this.effectOffsetX=0;
                    this.effectFrame=0;
                    this.animState = 9;
                    this.wordTimer=0;
                    damageX = 25;
                    damageY = (short)(this.viewHeight -80);
                    wordX=0;
                    if (heartImage == null)
                    {
                        heartImage = DrawUtil.loadImage("img_heart.png");
                    }
                    if (this.bonusEffectImages == null)
                    {
                        this.bonusEffectImages = new Image[3];
                        for (byte i = 0; i < this.bonusEffectImages.length; ++i)
                        {
                            this.bonusEffectImages[i] = DrawUtil.loadImage("img_bonusEffect" + i + ".png");
                        }
                    }
                    // This needs bonusEffectImages to be loaded, which the null check just above
                    // ensures.
                    this.effectX=-this.bonusEffectImages[0].getWidth();
                    if (wordImages == null)
                    {
                        wordImages = new Image[21];
                        for (byte i = 0; i < wordImages.length; ++i)
                        {
                            wordImages[i] = DrawUtil.loadImage("img_word" + i + ".png");
                        }
                    }
                    if (this.bonusActive == null)
                    {
                        this.bonusActive = new boolean[3];
                        for (byte i = 0; i < this.bonusActive.length; ++i)
                        {
                            this.bonusActive[i] = false;
                        }
                    }
                    if (this.shieldActive == null)
                    {
                        this.shieldActive = new boolean[3];
                        for (byte i = 0; i < this.shieldActive.length; ++i)
                        {
                            this.shieldActive[i] = false;
                        }
                    }
                    if (this.damageDigitImage == null)
                    {
                        this.damageDigitImage = DrawUtil.loadImage("num_04.png");
                    }
                    if (this.heroImages == null)
                    {
                        this.heroImages = new Image[2];
                        this.heroImages[0] = DrawUtil.loadImage("hero_001.png");
                        this.heroImages[1] = DrawUtil.loadImage("hero_002.png");
                    }
                    if (this.hpImages == null)
                    {
                        this.hpImages = new Image[3];
                        this.hpImages[0] = DrawUtil.loadImage("img_hp.png");
                        this.hpImages[1] = DrawUtil.loadImage("img_hpFrame.png");
                        this.hpImages[2] = DrawUtil.loadImage("img_hpBg.png");
                    }
                    if (this.skillImages == null)
                    {
                        this.skillImages = new Image[3];
                        for (byte i = 0; i < this.skillImages.length; ++i)
                        {
                            this.skillImages[i] = DrawUtil.loadImage("hero_skill" + i + ".png");
                        }
                    }
                    if (this.faceImages == null)
                    {
                        this.faceImages = new Image[10];
                        for (byte i = 0; i < this.faceImages.length; ++i)
                        {
                            // File numbers run from 1 while array indexes run from 0.
                            this.faceImages[i] = DrawUtil.loadImage("hero_face" + (i + 1) + ".png");
                        }
                    }
                    if (this.scoreDigitImage == null)
                    {
                        this.scoreDigitImage = DrawUtil.loadImage("num_01.png");
                    }
                    // Lets the first state 5 or 8 after loading start its banner.
                    this.wordReady = true;
                    break;
                }
            }
        }
        else
        {
            switch (imageType)
            {
                case 0:
                {
                    // Releasing drops only the body, face and skill images. Hearts, effects,
                    // words, the hp bar and the digit images stay loaded, and a later load reloads
                    // just these three.
                    this.heroImages=null;
                    this.faceImages=null;
                    this.skillImages=null;
                    break;
                }
            }
        }
        // Runs after both loading and releasing so that dropped references can be collected.
        System.gc();
    }
    /**
     * Returns the hero to idle with no banner, damage number, pending bonus or hp animation. hp,
     * score, heartCount, skillFrame, velocity and the offsets are left as they are.
     */
    public final void reset()
    {
        this.pendingBonus =0;
        this.mode=0;
        this.bodyImageIndex = 2;
        this.faceIndex = 9;
        this.direction = 0;
        this.animState = 9;
        this.moving = false;
        this.wordActive = false;
        this.damageVisible = false;
        this.damageVisible = false;
        this.wordInit = true;
        this.moving = false;
    }
}
