/*
 * Walks the front end through GameHarness, which advances frames and presses keys by hand, and
 * checks the resulting GameCanvas.state values and fields. The tests cover boot from splash to
 * main menu, turning sound on and off, help and about, choosing a hero with a purchase and a round
 * load, a refused purchase, and each loading mode's target. All tests share one booted game, so
 * each first puts it on a known screen, through toMainMenu or toShop or by setting the state
 * directly.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The front end MenuScreen draws and keys: boot, sound, help, about, new game, shop and loading. */
public class FrontEndTest extends GameHarness {
    @BeforeClass
    public static void boot() throws Exception {
        GameHarness.boot();
    }

    @Test
    public void bootsThroughSplashSoundPromptTitleAndLoadingToMainMenu() throws Exception {
        GameCanvas.state = 0;
        menu.splashTicks = 0;
        menu.loadScreen((byte) 0, true);
        // until returns the number of frames run before the condition held, so from splashTicks 0
        // the splash must last exactly 60 frames.
        assertEquals("splash frames", 60, until("sound prompt", 100, () -> GameCanvas.state == 24));
        // Answering no goes on to the title without turning sound on.
        key(SOFT_R);
        assertEquals(1, GameCanvas.state);
        key(FIRE); // the title ignores keys until it is in place
        assertEquals(1, GameCanvas.state);
        until("title in place", 100, () -> menu.titleInPlace);
        key(FIRE);
        assertEquals(14, GameCanvas.state);
        assertEquals(0, menu.mode);
        // Loading mode 0, started from the title, must end in the main menu (2).
        until("main menu", 300, () -> GameCanvas.state != 14);
        assertEquals(2, GameCanvas.state);
    }

    @Test
    public void soundPromptAndSettingsTurnSoundOnAndOff() throws Exception {
        GameCanvas.state = 24;
        key(SOFT_L);
        assertTrue("yes turns sound on", MenuScreen.soundOn);
        assertEquals(1, GameCanvas.state);
        GameCanvas.state = 24;
        key(SOFT_R);
        assertFalse("no turns sound off", MenuScreen.soundOn);

        toMainMenu();
        // One step down selects settings; the arrow starts on row 1 because loadScreen(4) calls
        // setSound with sound off.
        key(DOWN);
        key(FIRE); // "设置"
        assertEquals(4, GameCanvas.state);
        assertEquals("arrow on the active row (off)", 1, MenuScreen.settingsRow);
        frame();
        key(DOWN);
        assertEquals(0, MenuScreen.settingsRow);
        assertFalse("moving the arrow applies nothing", MenuScreen.soundOn);
        key(FIRE);
        assertTrue(MenuScreen.soundOn);
        key(DOWN);
        key(FIRE);
        assertFalse(MenuScreen.soundOn);
        key(SOFT_R);
        assertEquals(2, GameCanvas.state);
    }

    @Test
    public void helpAndAboutGoBackToMainMenu() throws Exception {
        toMainMenu();
        key(DOWN);
        key(DOWN);
        key(FIRE); // "帮助"
        assertEquals(19, GameCanvas.state);
        frame();
        key(FIRE);
        assertEquals("only back leaves help", 19, GameCanvas.state);
        key(SOFT_R);
        assertEquals(2, GameCanvas.state);

        toMainMenu();
        // Two steps up from the first entry wrap through exit to about.
        key(UP);
        key(UP);
        key(FIRE); // "关于"
        assertEquals(3, GameCanvas.state);
        frame();
        key(FIRE);
        assertEquals(3, GameCanvas.state);
        key(SOFT_R);
        assertEquals(2, GameCanvas.state);
    }

    @Test
    public void newGameChoosesHeroBuysAnItemAndLoadsTheRound() throws Exception {
        toMainMenu();
        Hero hero = Hero.getInstance();
        hero.characterType = 0;
        key(FIRE); // "新游戏"
        assertEquals(5, GameCanvas.state);
        frame();
        // Right moves the hero from 0 to 1, and confirming copies that into characterType.
        key(RIGHT);
        key(FIRE);
        assertEquals(8, GameCanvas.state);
        assertEquals(1, hero.characterType);

        hero.score = 1000;
        frame();
        key(FIRE); // buys the first item kind, price 80
        GameCanvas2 gc = game();
        assertEquals(1000 - hero.prices[0], hero.score);
        assertTrue(gc.itemVisible[0]);
        // The first free slot is 0, and it takes kind 0 with one item.
        assertEquals(0, gc.itemImageIndex[0]);
        assertEquals(1, gc.itemValue[0]);

        loadRound();
        // startRound sets hp to the limit of hero type 1.
        assertEquals(hero.hpLimits[1], Hero.hp);
        assertTrue(BattleHero.getInstance().hp > 0);
        assertTrue("the bought item is kept", gc.itemVisible[0]);
    }

    @Test
    public void purchaseRefusedWithoutEnoughScore() throws Exception {
        toShop();
        Hero.getInstance().score = 50;
        frame();
        key(FIRE);
        // 50 is below the cheapest price, so the score and the first slot stay unchanged.
        assertEquals(50, Hero.getInstance().score);
        GameCanvas2 gc = game();
        assertTrue(gc.itemVisible == null || !gc.itemVisible[0]);
    }

    @Test
    public void loadingModesReachTheirScreensFromAStaleBar() throws Exception {
        // Each pair is a loading mode and the state it must end in: modes 0 and 4 lead to the main
        // menu, and mode 3 leads to the round.
        byte[][] modes = { { 0, 2 }, { 3, 13 }, { 4, 2 } };
        for (byte[] m : modes) {
            if (m[0] == 3) toShop();
            // Stale values check that entering loading resets the bar and the tick count.
            menu.barWidth = 186; // left over from the last loading
            menu.loadTicks = 77;
            if (m[0] == 3) {
                key(SOFT_R); // the shop's start sets the round up and enters loading mode 3
            } else {
                menu.loadScreen((byte) 14, true);
                menu.mode = m[0];
                GameCanvas.state = 14;
            }
            assertEquals(m[0], menu.mode);
            until("loading mode " + m[0], 300, () -> GameCanvas.state != 14);
            assertEquals("target of mode " + m[0], m[1], GameCanvas.state);
        }
    }
}
