import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The rules under a round, through GameCanvas2's, Hero's and BattleHero's own methods on a loaded game. */
public class RulesTest extends GameHarness {
    private GameCanvas2 gc;
    private byte[][] b;
    private byte empty;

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
        int[][] directions = { { 0, 1 }, { 1, 0 }, { 1, 1 }, { 1, -1 } }; // -, |, \, /
        for (int[] d : directions) {
            for (int gems = 2; gems <= 3; gems++) {
                call(gc, "clearGrids");
                int r = 6, c = 5;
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
        set(gc, "cursor", (byte) 12); // launcher at the bottom, as a round starts
        gc.ammo = 0;
        set(gc, "blocked", false);
        assertFalse(gc.isBoardFull());
        b[0][6] = 1;
        assertTrue(gc.isBoardFull());
        set(gc, "blocked", true); // a gem still falling
        assertFalse(gc.isBoardFull());
        set(gc, "blocked", false);
    }

    @Test
    public void hpStaysWithinItsBoundsAndAttacksLowerIt() throws Exception {
        Hero hero = Hero.getInstance();
        BattleHero opponent = BattleHero.getInstance();
        hero.reset();
        opponent.reset();
        hero.characterType = 0;
        Hero.scrollX = -30;
        hero.update();
        assertEquals(0, Hero.scrollX);
        Hero.scrollX = 5000;
        hero.update();
        assertEquals(hero.maxPositions[0], Hero.scrollX);
        opponent.progress = -30;
        opponent.update();
        assertEquals(0, opponent.progress);

        DrawUtil.random.setSeed(7);
        opponent.setLevel((byte) 0);
        short full = opponent.progress;
        opponent.rollDamage(0);
        for (int i = 0; i < 40; i++) opponent.update();
        assertTrue("opponent hit", opponent.progress < full && opponent.progress >= 0);

        hero.setScrollPosition(hero.maxPositions[0], hero.maxPositions[0], hero.spawnPositions[0]);
        hero.startAttack(0);
        for (int i = 0; i < 40; i++) hero.update();
        assertTrue("hero hit", Hero.scrollX < hero.maxPositions[0] && Hero.scrollX >= 0);
    }
}
