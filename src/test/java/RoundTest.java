/*
 * Drives a booted game through the harness's helpers (key presses, frames, polling with until, and
 * reflective get, set and call) to check a round from its intro to the screens it leads to. The
 * class boots the game once, so every test first moves to the shop or a round itself and relies on
 * whatever state the previous test left. Screens are checked as raw values of GameCanvas.state.
 * For example, 12 is the pause menu, 14 the loading screen with menu.mode choosing its target, 15
 * and 23 the lost and won results, 16 the exit prompt, and 2 the main menu.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** A round (state 13) and the screens it leads to: round end, pause menu and exit prompt. */
public class RoundTest extends GameHarness {
    /**
     * Runs once for the whole class, so the game and its singletons carry over from test to test.
     */
    @BeforeClass
    public static void boot() throws Exception {
        GameHarness.boot();
    }

    /**
     * Counts non-empty cells of the live board, comparing against the game's own emptyCell marker
     * rather than a constant.
     */
    private static int filledCells() throws Exception {
        int n = 0;
        for (byte[] row : board())
            for (byte c : row)
                if (c != game().emptyCell) n++;
        return n;
    }

    /**
     * Counts the non-empty entries of the private launcherCells array; it should equal ammo when
     * no gem is in transit.
     */
    private static int launcherGems() throws Exception {
        int n = 0;
        for (byte c : (byte[]) get(game(), "launcherCells"))
            if (c != game().emptyCell) n++;
        return n;
    }

    @Test
    public void introThenShootAndClearAMatchForScore() throws Exception {
        toShop();
        loadRound();
        GameCanvas2 gc = game();
        frames(10);
        // Ten frames are not enough to start play: the intro holds until FIRE is pressed.
        assertFalse("the intro waits for a key", gc.active);
        key(FIRE);
        until("intro done", 100, () -> gc.active);
        until("a gem in the launcher", 200, () -> gc.ammo > 0 && launcherGems() > 0);
        // The board is empty before the first shot, so exactly one filled cell afterwards means
        // the shot gem has landed.
        assertEquals(0, filledCells());
        key(FIRE);
        until("the shot gem lands", 60, () -> filledCells() == 1);

        // Three 1s in row 12, columns 3 to 5, form a horizontal match. The score is sampled after
        // placing them but before any frame runs, so any gain comes from clearing this match.
        call(gc, "clearGrids");
        byte[][] b = board();
        b[12][3] = b[12][4] = b[12][5] = 1;
        int score = Hero.getInstance().score;
        until("the match clears", 30, () -> b[12][3] == gc.emptyCell && b[12][4] == gc.emptyCell
                && b[12][5] == gc.emptyCell);
        assertTrue("the score popup adds to the score", Hero.getInstance().score > score);
    }

    @Test
    public void attackGemsHitTheOpponentAndTheCarriersMagicHitsTheHero() throws Exception {
        toRound();
        GameCanvas2 gc = game();
        call(gc, "clearGrids");
        byte[][] b = board();
        // Three 55s matched in a row damage the opponent. The opponent's hp is an instance field,
        // while the hero's, read below, is the static Hero.hp.
        b[12][3] = b[12][4] = b[12][5] = 55;
        short opponent = BattleHero.getInstance().hp;
        until("the opponent is hit", 300, () -> BattleHero.getInstance().hp < opponent);

        short hero = Hero.hp;
        // The 1 at column 2 and the 67 at column 6 share row 12. The two flags make the game treat
        // the item as already landed on the board.
        b[12][2] = 1;
        b[12][6] = 67; // the carrier's row magic, landed in a row with a gem
        set(gc, "itemOnBoard", true);
        set(gc, "itemLanded", true);
        until("the hero is hit", 600, () -> Hero.hp < hero);
    }

    @Test
    public void roundLeftWhileAGemGoesToTheLauncherDoesNotLeaveAPhantomInTheNext() throws Exception {
        toRound();
        GameCanvas2 gc = game();
        // A feedStep of 2 is the moment a gem is moving into the launcher. From pause cursor 0,
        // the first UP wraps to entry 4 and the second reaches entry 3, the main menu.
        until("a gem on its way to the launcher", 200, () -> (Byte) get(gc, "feedStep") == 2);
        key(SOFT_L);
        key(UP);
        key(UP);
        key(FIRE); // pause menu: main menu
        until("main menu", 400, () -> GameCanvas.state == 2);
        toShop();
        loadRound();
        key(FIRE);
        until("intro done", 100, () -> gc.active);
        until("ammo", 200, () -> gc.ammo > 0);
        // If the abandoned transit gem survived into the new round, the launcher would hold one
        // gem more than ammo.
        assertEquals("gems in the launcher = ammo", gc.ammo, launcherGems());
        key(FIRE);
        assertTrue("fire shoots a gem", (Boolean) get(gc, "shotFlying"));
    }

    @Test
    public void itemKeyUsesTheSelectedItem() throws Exception {
        toShop();
        // Buying here leaves itemValue[0] at 2 when the round starts, as asserted below.
        key(RIGHT); // the second item kind (魔法球B), a 56 gem
        key(FIRE);
        key(FIRE);
        loadRound();
        key(FIRE);
        GameCanvas2 gc = game();
        until("intro done", 100, () -> gc.active);
        assertEquals(2, gc.itemValue[0]);
        // 52 is the MIDP key code for the 4 key. Each press spends one item, and pendingItem
        // stores the item kind plus one.
        key(52);
        assertEquals(1, gc.itemValue[0]);
        assertEquals("item kind + 1", (byte) 2, get(gc, "pendingItem"));
        // pendingItem drops back to 0 once the next gem takes the item, and that gem then appears
        // as 56 in blockTypes.
        until("the next gem takes the item", 100, () -> (Byte) get(gc, "pendingItem") == 0);
        assertTrue(java.util.Arrays.toString((byte[]) get(gc, "blockTypes")).contains("56"));
        key(52);
        // Spending the last item hides slot 0 and resets its image index to 12.
        assertEquals(0, gc.itemValue[0]);
        assertFalse("the last item frees its slot", gc.itemVisible[0]);
        assertEquals(12, gc.itemImageIndex[0]);
    }

    @Test
    public void roundWonEndsMatchAtThreeThenEachKey() throws Exception {
        toRound();
        // With two hearts already, one frame at opponent hp 0 raises the hearts to 3 and shows the
        // won result (state 23). Keys do nothing until finished is set.
        Hero.heartCount = 2;
        BattleHero.getInstance().hp = 0;
        frame();
        assertEquals(23, GameCanvas.state);
        assertEquals(3, Hero.heartCount);
        key(SOFT_L);
        assertEquals("keys wait for the result", 23, GameCanvas.state);
        until("result shown", 100, () -> game().finished);
        key(SOFT_L); // the match is won: the next opponent
        // Mode 3 of the loading screen leads to the next opponent. That opponent is at level 1
        // with hearts cleared, and its hp comes from stats[0][1][0].
        assertEquals(14, GameCanvas.state);
        assertEquals(3, menu.mode);
        until("next round", 400, () -> GameCanvas.state == 13);
        assertEquals(1, BattleHero.getInstance().level);
        assertEquals(0, Hero.heartCount);
        assertEquals(BattleHero.getInstance().stats[0][1][0], BattleHero.getInstance().hp);

        key(FIRE);
        until("intro done", 100, () -> game().active);
        // A first win against the new opponent gives one heart. SOFT_R then leaves through mode 4
        // to the main menu, which also clears the hearts.
        BattleHero.getInstance().hp = 0;
        frame();
        assertEquals(1, Hero.heartCount);
        until("result shown", 100, () -> game().finished);
        key(SOFT_R);
        assertEquals(14, GameCanvas.state);
        assertEquals(4, menu.mode);
        until("main menu", 400, () -> GameCanvas.state != 14);
        assertEquals(2, GameCanvas.state);
        assertEquals(0, Hero.heartCount);
    }

    @Test
    public void roundLostAtZeroHpThenPlaysAgain() throws Exception {
        toRound();
        // Zero hero hp in one frame gives the opponent a heart and shows the lost result (state
        // 15). Playing again keeps that heart, refills the hero to hpLimits[0], and restarts the
        // intro.
        Hero.hp = 0;
        frame();
        assertEquals(15, GameCanvas.state);
        assertEquals(1, BattleHero.heartCount);
        key(SOFT_L);
        assertEquals("keys wait for the result", 15, GameCanvas.state);
        until("result shown", 100, () -> game().finished);
        key(SOFT_L); // "再来一次"
        assertEquals(14, GameCanvas.state);
        until("next round", 400, () -> GameCanvas.state == 13);
        assertEquals(1, BattleHero.heartCount);
        assertEquals(Hero.getInstance().hpLimits[0], Hero.hp);
        assertFalse(game().active);
    }

    @Test
    public void pauseMenuEntries() throws Exception {
        toRound();
        GameCanvas2 gc = game();
        // A frame runs between screens before the next key. Returning from settings resets the
        // cursor to 0.
        key(SOFT_L);
        assertEquals(12, GameCanvas.state);
        frame();
        key(FIRE); // 继续
        assertEquals(13, GameCanvas.state);

        key(SOFT_L);
        key(DOWN);
        assertEquals(1, gc.cursorIndex);
        key(FIRE); // settings
        assertEquals(25, GameCanvas.state);
        frame();
        key(SOFT_R);
        assertEquals(12, GameCanvas.state);
        assertEquals(0, gc.cursorIndex);

        key(DOWN);
        key(DOWN);
        key(FIRE); // help
        assertEquals(19, GameCanvas.state);
        frame();
        key(SOFT_R);
        assertEquals("help goes back to the pause menu", 12, GameCanvas.state);

        // UP lands on entry 4, quit. After assertQuits, the test stays in the pause menu, where UP
        // moves to entry 3, the main menu.
        key(UP);
        assertEquals(4, gc.cursorIndex);
        frame();
        assertQuits(FIRE); // quit

        key(UP);
        key(FIRE); // main menu
        assertEquals(14, GameCanvas.state);
        assertEquals(4, menu.mode);
        until("main menu", 400, () -> GameCanvas.state != 14);
        assertEquals(2, GameCanvas.state);
    }

    @Test
    public void exitPromptCancelsOrQuits() throws Exception {
        toRound();
        // SOFT_R opens the exit prompt (16). SOFT_R there cancels back to the round, and SOFT_L
        // quits.
        key(SOFT_R);
        assertEquals(16, GameCanvas.state);
        frame();
        key(SOFT_R);
        assertEquals(13, GameCanvas.state);
        key(SOFT_R);
        assertQuits(SOFT_L);
    }
}
