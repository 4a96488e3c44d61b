import javax.microedition.lcdui.Image;

public final class GameState {

    public boolean active;
    public boolean firstRun;
    public short stage;
    private boolean[] flags = new boolean[2];
    private boolean restarted;
    public Image image;
    public byte currentRound;
    private byte optionsMode;
    public byte cursorIndex;
    public byte phase;
    private byte tickCount;
    private byte[] counters = new byte[6];
    private byte stepLimit = 7;
    private byte gridRows;
    private byte gridColumns;
    private byte firstTimer;
    private byte secondTimer;
    private byte thirdTimer;
    private short[] offsets;
    public byte[] pendingData;
    // value that marks an empty cell
    private byte blankValue = 116;
    private byte previousCell = blankValue;
    private byte currentCell = blankValue;
    private short position = 26;
    private byte[] cells;
    private byte moveCount;
    private byte turnCount;
    public byte mode;
    private byte nextCell = blankValue;
    private boolean nextCellSet = false;
    private byte lastCell = blankValue;
    private boolean lastCellSet;
    private byte speed = 1;
    private byte pieceCount = 0;
    private byte piecesPending;
    private boolean processing;
    public static boolean jumpRequested;
    private boolean fillDone;
    private boolean blocked;
    private boolean gameOver;
    private boolean completed;
    public static byte currentLevel;
    private byte pieceDelay;
    private byte animIndex;
    private byte direction;
    private byte score;
    private static byte levelIndex;
    private byte frame;

    // Puts the whole state back to its starting values
    public final void redo()
    {
        restarted = true;
        currentRound = 0;
        active = false;

        for (byte i = 0; i < cells.length; i++)
            cells[i] = 116;

        fillDone = false;
        blocked = false;
        firstRun = true;
        gridRows = 6;
        gridColumns = 6;
        pendingData = null;
        pieceCount = 0;
        piecesPending = 0;
        processing = false;
        animIndex = 0;
        currentCell = blankValue;
        position = 26;
        moveCount = 0;
        levelIndex = 0;
        turnCount = 0;
        direction = 4;
        tickCount = 0;
        jumpRequested = false;
        gameOver = false;
        pieceDelay = 0;

        for (byte i = 0; i < counters.length; i++)
            counters[i] = 0;

        currentLevel = 0;
        score = 0;
        currentRound = 0;
        optionsMode = 0;
        cursorIndex = 0;
        tickCount = 0;
        phase = 0;
        stepLimit = 7;
        gridRows = 6;
        gridColumns = 6;
        firstTimer = 0;
        secondTimer = 0;
        thirdTimer = 0;
        speed = 1;
        currentCell = blankValue;
        previousCell = blankValue;
        nextCell = blankValue;
        nextCellSet = false;
        lastCellSet = false;
        completed = false;
        moveCount = 0;
        mode = 0;
        mode = 0;
        nextCell = blankValue;
        nextCellSet = false;
        lastCell = blankValue;
        lastCellSet = false;

        for (byte i = 0; i < offsets.length; i++)
            offsets[i] = (short) (i * 29);

        frame = 0;

        for (byte i = 0; i < flags.length; i++)
            flags[i] = false;

        moveCount = 0;
        mode = 0;
        lastCellSet = false;
    }
}
