/*
 * Calls the game's rule methods directly on a loaded round: match removal, gravity, the full-board
 * test, hp clamping and damage, the hero's face, drawing damage digits, and sound restarts.
 * Private fields are set through the harness's reflection helpers. Before each test the board is
 * cleared, and b is the game's live board array, so writes to it are seen by the game at once. The
 * Hero, BattleHero and SoundManager singletons are shared across tests. Some tests put back the
 * fields they change, such as characterType, shotFalling, digitImage and the sound players.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

/** The rules under a round, through GameCanvas2's, Hero's and BattleHero's own methods on a loaded game. */
public class RulesTest extends GameHarness {
    private GameCanvas2 gc;
    private byte[][] b;
    private byte empty;
    /**
     * Each pair is a row step and a column step. For example, {1, -1} moves down and to the left,
     * which gives the / diagonal.
     */
    private static final int[][] DIRECTIONS = { { 0, 1 }, { 1, 0 }, { 1, 1 }, { 1, -1 } }; // -, |, \, /

    @Before
    public void emptyBoard() throws Exception {
        ensureRoundLoaded();
        gc = game();
        b = board();
        empty = gc.emptyCell;
        call(gc, "clearGrids");
    }

    @Test
    public void threeEqualGemsMatchInEachDirectionTwoDoNot() throws Exception {
        for (int[] d : DIRECTIONS) {
            for (int gems = 2; gems <= 3; gems++) {
                call(gc, "clearGrids");
                int r = 6, c = 5;
                // The run is centred on (6,5) because i - 1 runs from -1 upward. Along {1,1},
                // three gems sit at (5,4), (6,5) and (7,6), and two gems use only the first two
                // cells. A match need not empty its cells; it only has to change them from 2.
                for (int i = 0; i < gems; i++) b[r + (i - 1) * d[0]][c + (i - 1) * d[1]] = 2;
                gc.removeMatches((byte) 2);
                String what = gems + " gems along " + d[0] + "," + d[1];
                for (int i = 0; i < gems; i++) {
                    byte cell = b[r + (i - 1) * d[0]][c + (i - 1) * d[1]];
                    if (gems == 3) assertNotEquals(what + " marked", 2, cell);
                    else assertEquals(what + " left alone", 2, cell);
                }
            }
        }
    }

    @Test
    public void aGemFallsIntoTheCellClearedUnderIt() throws Exception {
        // Column 3 has 1 on the floor at row 12, a gap at row 11 and 2 at row 10. Gem 0 at (4,7)
        // shows that 0 counts as a gem distinct from empty. One applyGravity call lands both, and
        // it clears boardChanged.
        b[12][3] = 1;
        b[10][3] = 2; // b[11][3] was just cleared
        b[4][7] = 0;
        set(gc, "boardChanged", true);
        call(gc, "applyGravity");
        assertEquals(1, b[12][3]);
        assertEquals(2, b[11][3]);
        assertEquals(empty, b[10][3]);
        assertEquals("falls to the floor", 0, b[12][7]);
        assertEquals(false, get(gc, "boardChanged"));
    }

    @Test
    public void boardIsFullWhenTheTopMiddleCellIsFilled() throws Exception {
        set(gc, "launcherRow", (byte) 12); // launcher at the bottom, as a round starts
        gc.ammo = 0;
        set(gc, "shotFalling", false);
        assertFalse(gc.isBoardFull());
        b[0][6] = 1;
        assertTrue(gc.isBoardFull());
        set(gc, "shotFalling", true); // a gem still falling
        assertFalse(gc.isBoardFull());
        set(gc, "shotFalling", false);
    }

    @Test
    public void hpStaysWithinItsBoundsAndAttacksLowerIt() throws Exception {
        Hero hero = Hero.getInstance();
        BattleHero opponent = BattleHero.getInstance();
        // update clamps hp: -30 becomes 0, and 5000 becomes hpLimits[0] for characterType 0.
        hero.reset();
        opponent.reset();
        hero.characterType = 0;
        Hero.hp = -30;
        hero.update();
        assertEquals(0, Hero.hp);
        Hero.hp = 5000;
        hero.update();
        assertEquals(hero.hpLimits[0], Hero.hp);
        opponent.hp = -30;
        opponent.update();
        assertEquals(0, opponent.hp);

        // The fixed seed makes rollDamage repeatable. Forty updates give the hp time to step down,
        // and the result must stay at or above zero.
        DrawUtil.random.setSeed(7);
        opponent.setLevel((byte) 0);
        short full = opponent.hp;
        opponent.rollDamage(0);
        for (int i = 0; i < 40; i++) opponent.update();
        assertTrue("opponent hit", opponent.hp < full && opponent.hp >= 0);

        hero.setHp(hero.hpLimits[0], hero.hpLimits[0], hero.stepSizes[0]);
        hero.startDamage(0);
        for (int i = 0; i < 40; i++) hero.update();
        assertTrue("hero hit", Hero.hp < hero.hpLimits[0] && Hero.hp >= 0);
    }

    @Test
    public void shieldBonusOfAMatchIsTheSameInEachDirection() throws Exception {
        ScoreDisplay[] particles = (ScoreDisplay[]) get(gc, "scorePopups");
        Hero hero = Hero.getInstance();
        // With characterType 2 and its shield active, a three-gem match puts a value from 590 to
        // 599 in the first popup, whatever the direction. The popups are hidden first so that slot
        // 0 holds this match's popup.
        hero.characterType = 2;
        for (int[] d : DIRECTIONS) {
            call(gc, "clearGrids");
            for (ScoreDisplay p : particles) p.visible = false;
            for (int i = 0; i < 3; i++) b[6 + (i - 1) * d[0]][5 + (i - 1) * d[1]] = 2;
            hero.shieldActive[2] = true;
            gc.removeMatches((byte) 2);
            int v = particles[0].value;
            assertTrue("bonus along " + d[0] + "," + d[1] + ": " + v, v >= 590 && v < 600);
        }
        hero.characterType = 0;
    }

    @Test
    public void heroFaceFollowsBothHpBars() throws Exception {
        Hero hero = Hero.getInstance();
        BattleHero opponent = BattleHero.getInstance();
        hero.characterType = 0;
        opponent.setLevel((byte) 0);
        // Hp of 100 is under a quarter of the maximum, per the assertion message. The face is
        // preset to 9 so that a change is visible.
        hero.setHp((short) 100, hero.hpLimits[0], hero.stepSizes[0]);
        hero.animState = 9;
        call(hero, "updateState");
        assertEquals("under a quarter of its maximum HP", 8, hero.animState);
        Hero.hp = 0;
        call(hero, "updateState");
        assertEquals("hero down", 4, hero.animState);
        opponent.hp = 0;
        call(hero, "updateState");
        assertEquals("both down", 3, hero.animState);
    }

    @Test
    public void opponentDamageOfFourDigitsShowsEachDigit() throws Exception {
        BattleHero opponent = BattleHero.getInstance();
        // Glyph i has red channel i * 20, so the colour of a drawn pixel shows which glyph was
        // used. With numberX 20, the digits of 1234 take slots 1 to 4. Each slot is sampled at its
        // middle, x = 20 + i * 16 + 8, at y 109.
        Image strip = Image.createImage(192, 18); // twelve 16px glyphs, glyph i in red i * 20
        Graphics sg = strip.getGraphics();
        for (int i = 0; i < 12; i++) {
            sg.setColor(i * 20, 0, 0);
            sg.fillRect(i * 16, 0, 16, 18);
        }
        Object digits = get(opponent, "digitImage");
        set(opponent, "digitImage", strip);
        set(opponent, "numberX", 20);
        set(opponent, "numberY", 100);
        set(opponent, "numberAnim", 0);
        set(opponent, "damage", (short) 1234);
        set(opponent, "numberVisible", true);
        Image screen = Image.createImage(240, 320);
        call(opponent, "drawNumber", screen.getGraphics());
        set(opponent, "digitImage", digits);
        int[] px = new int[1];
        for (int i = 1; i <= 4; i++) {
            screen.getRGB(px, 0, 1, 20 + i * 16 + 8, 109, 1, 1);
            assertEquals("digit " + i + " of 1234", i * 20, (px[0] >> 16) & 0xFF);
        }
    }

    @Test
    public void restartPlaysTheFireAndDestroySoundsFromTheStart() throws Exception {
        SoundManager sound = SoundManager.getInstance();
        final List<String> calls = new ArrayList<>();
        Player player = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class<?>[] {Player.class},
                (p, m, a) -> {
                    calls.add(m.getName() + (a == null ? "" : Arrays.toString(a)));
                    return m.getReturnType() == long.class ? 0L : null;
                });
        String[] names = { "fireSoundPlayer", "destroySoundPlayer" };
        for (int i = 0; i < names.length; i++) {
            Object old = get(sound, names[i]);
            set(sound, names[i], player);
            calls.clear();
            // Sound 7 uses the fire player and sound 8 the destroy player. Each must rewind to 0,
            // stop, then start.
            sound.restart((byte) (7 + i));
            set(sound, names[i], old);
            assertEquals(names[i], "[setMediaTime[0], stop, start]", calls.toString());
        }
    }
}
