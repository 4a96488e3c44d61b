import javax.microedition.lcdui.Image;

public final class GameCanvas2 {

	public boolean active;

	public short stage;

	private byte[][] board = new byte[13][12];

	public Image[] heroImages;

	public Image[] buttonImages;

	public byte emptyCell = 116;

	private byte rowCount;

	private byte colCount;

	private byte[] neighborCounts = new byte[4];

	private byte[] scoreB = new byte[4];

	private byte[] doubleCounts = new byte[4];

	private byte[] pairCounts = new byte[4];

	private byte[] effectFrames;

	private boolean effectActive2;

	private byte effectType;

	private byte effectRow;

	private byte effectCol;

	private static byte animating2;

	private byte comboCount2;

	private byte frameLimit;

	// This Method Is Used For Count Neighbour Tiles:
	private void countCellMatches(byte row, byte col, byte tile) {
		byte i = 0;
		while (true) {
			byte idx = i;
			if (i < neighborCounts.length) {
				scoreB[idx] = 0;
				doubleCounts[idx] = 0;
				pairCounts[idx] = 0;
				i = (byte) (idx + 1);
			} else {
				if (col > 0 && col < colCount - 1) {
					if (tile < 6) {
						if (board[row][col] == board[row][col - 1]
								|| board[row][col] == tile
								&& board[row][col - 1] == tile + 55
								&& board[row][col] != emptyCell) {
							if (board[row][col] != board[row][col - 1]
									|| board[row][col + 1] != board[row][col]
									|| board[row][col] != tile) {
								scoreB[0]++;
							}
						}
						if (board[row][col] == tile
								&& board[row][col + 1] == tile + 55
								|| board[row][col] == board[row][col + 1]
								&& board[row][col] != emptyCell) {
							if (board[row][col] != board[row][col - 1]
									|| board[row][col + 1] != board[row][col]
									|| board[row][col] != tile) {
								scoreB[0]++;
							}
						}
						if (board[row][col] == tile
								&& board[row][col - 1] == tile + 55
								&& board[row][col] != emptyCell) {
							if (board[row][col] != board[row][col - 1]
									|| board[row][col] != board[row][col + 1]
									|| board[row][col] != tile + 55
									|| board[row][col] == emptyCell) {
								pairCounts[0]++;
							}
						}
						if (board[row][col] == tile
								&& board[row][col + 1] == tile + 55
								&& board[row][col] != emptyCell) {
							if (board[row][col] != board[row][col - 1]
									|| board[row][col] != board[row][col + 1]
									|| board[row][col] != tile + 55
									|| board[row][col] == emptyCell) {
								pairCounts[0]++;
							}
						}
					} else {
						if (board[row][col] == board[row][col - 1]
								&& board[row][col] != emptyCell) {
							doubleCounts[0]++;
						}
						if (board[row][col] == board[row][col + 1]
								&& board[row][col] != emptyCell) {
							doubleCounts[0]++;
						}
						if (board[row][col] == board[row][col - 1]
								|| board[row][col] == tile
								&& board[row][col - 1] == tile - 55
								&& board[row][col] != emptyCell) {
							if (board[row][col] != board[row][col - 1]
									|| board[row][col] != board[row][col + 1]
									|| board[row][col] != tile
									|| board[row][col] == emptyCell) {
								pairCounts[0]++;
							}
						}
						if (board[row][col] == tile
								&& board[row][col + 1] == tile - 55
								|| board[row][col] == board[row][col + 1]
								&& board[row][col] != emptyCell) {
							if (board[row][col] != board[row][col - 1]
									|| board[row][col] != board[row][col + 1]
									|| board[row][col] != tile
									|| board[row][col] == emptyCell) {
								pairCounts[0]++;
							}
						}
						if (board[row][col] == tile
								&& board[row][col - 1] == tile - 55
								&& board[row][col] != emptyCell) {
							if (board[row][col] != board[row][col - 1]
									|| board[row][col] != board[row][col + 1]
									|| board[row][col] != tile - 55) {
								scoreB[0]++;
							}
							if (board[row][col] == tile
									&& board[row][col + 1] == tile - 55
									&& board[row][col] != emptyCell) {
								if (board[row][col] != board[row][col - 1]
										|| board[row][col] != board[row][col + 1]
										|| board[row][col] != tile - 55) {
									scoreB[0]++;
								}
							}
						}
					}
				}
				if (row > 0 && row < rowCount - 1) {
					if (tile < 6) {
						if (board[row][col] == board[row - 1][col]
								|| board[row][col] == tile
								&& board[row - 1][col] == tile + 55
								&& board[row][col] != emptyCell) {
							if (board[row][col] != board[row + 1][col]
									|| board[row - 1][col] != board[row][col]
									|| board[row][col] != tile) {
								scoreB[1]++;
							}
						}
						if (board[row][col] == tile
								&& board[row + 1][col] == tile + 55
								|| board[row][col] == board[row + 1][col]
								&& board[row][col] != emptyCell) {
							if (board[row][col] != board[row + 1][col]
									|| board[row - 1][col] != board[row][col]
									|| board[row][col] != tile) {
								scoreB[1]++;
							}
						}
						if (board[row][col] == tile
								&& board[row - 1][col] == tile + 55
								&& board[row][col] != emptyCell) {
							if (board[row][col] != board[row - 1][col]
									|| board[row][col] != board[row + 1][col]
									|| board[row][col] != tile + 55
									|| board[row][col] == emptyCell) {
								pairCounts[1]++;
							}
						}
						if (board[row][col] == tile
								&& board[row + 1][col] == tile + 55
								&& board[row][col] != emptyCell) {
							if (board[row][col] != board[row - 1][col]
									|| board[row][col] != board[row + 1][col]
									|| board[row][col] != tile + 55
									|| board[row][col] == emptyCell) {
								pairCounts[1]++;
							}
						}
					} else {
						if (board[row][col] == board[row - 1][col]
								|| board[row][col] == tile
								&& board[row - 1][col] == tile - 55
								&& board[row][col] != emptyCell) {
							if (board[row][col] != board[row - 1][col]
									|| board[row][col] != board[row + 1][col]
									|| board[row][col] != tile
									|| board[row][col] == emptyCell) {
								pairCounts[1]++;
							}
						}
						if (board[row][col] == tile
								&& board[row + 1][col] == tile - 55
								|| board[row][col] == board[row + 1][col]
								&& board[row][col] != emptyCell) {
							if (board[row][col] != board[row - 1][col]
									|| board[row][col] != board[row + 1][col]
									|| board[row][col] != tile
									|| board[row][col] == emptyCell) {
								pairCounts[1]++;
							}
						}
						if (board[row][col] == board[row - 1][col]
								&& board[row][col] != emptyCell) {
							doubleCounts[1]++;
						}
						if (board[row][col] == board[row + 1][col]
								&& board[row][col] != emptyCell) {
							doubleCounts[1]++;
						}
						if (board[row][col] == board[row + 1][col]
								|| board[row][col] == tile
								&& board[row - 1][col] == tile - 55
								&& board[row][col] != emptyCell) {
							if (board[row][col] != board[row + 1][col]
									|| board[row - 1][col] != board[row][col]
									|| board[row][col] != tile - 55) {
								scoreB[1]++;
							}
							if (board[row][col] == tile
									&& board[row + 1][col] == tile - 55
									&& board[row][col] != emptyCell) {
								if (board[row][col] != board[row + 1][col]
										|| board[row - 1][col] != board[row][col]
										|| board[row][col] != tile - 55) {
									scoreB[1]++;
								}
							}
						}
					}
				}
				if (row > 0 && col > 0 && row < rowCount - 1
						&& col < colCount - 1) {
					if (tile < 6) {
						if (board[row][col] == board[row - 1][col - 1]
								|| board[row][col] == tile
								&& board[row - 1][col - 1] == tile + 55
								&& board[row][col] != emptyCell) {
							if (board[row][col] != board[row - 1][col - 1]
									|| board[row][col] != board[row + 1][col + 1]
									|| board[row][col] != tile) {
								scoreB[2]++;
							}
						}
						if (board[row][col] == tile
								&& board[row + 1][col + 1] == tile + 55
								|| board[row][col] == board[row + 1][col + 1]
								&& board[row][col] != emptyCell) {
							if (board[row][col] != board[row - 1][col - 1]
									|| board[row][col] != board[row + 1][col + 1]
									|| board[row][col] != tile) {
								scoreB[2]++;
							}
						}
						if (board[row][col] == tile
								&& board[row - 1][col - 1] == tile + 55
								&& board[row][col] != emptyCell) {
							if (board[row][col] != board[row - 1][col - 1]
									|| board[row][col] != board[row + 1][col + 1]
									|| board[row][col] != tile + 55
									|| board[row][col] == emptyCell) {
								pairCounts[2]++;
							}
						}
						if (board[row][col] == tile
								&& board[row + 1][col + 1] == tile + 55
								&& board[row][col] != emptyCell) {
							if (board[row][col] != board[row - 1][col - 1]
									|| board[row][col] != board[row + 1][col + 1]
									|| board[row][col] != tile + 55
									|| board[row][col] == emptyCell) {
								pairCounts[2]++;
							}
						}
					} else {
						if (board[row][col] == board[row - 1][col - 1]
								|| board[row][col] == tile
								&& board[row - 1][col - 1] == tile - 55
								&& board[row][col] != emptyCell) {
							if (board[row][col] != board[row - 1][col - 1]
									|| board[row][col] != board[row + 1][col + 1]
									|| board[row][col] != tile
									|| board[row][col] == emptyCell) {
								pairCounts[2]++;
							}
						}
						if (board[row][col] == tile
								&& board[row + 1][col + 1] == tile - 55
								|| board[row][col] == board[row + 1][col + 1]
								&& board[row][col] != emptyCell) {
							if (board[row][col] != board[row - 1][col - 1]
									|| board[row][col] != board[row + 1][col + 1]
									|| board[row][col] != tile
									|| board[row][col] == emptyCell) {
								pairCounts[2]++;
							}
						}
						if (board[row][col] == board[row - 1][col - 1]
								&& board[row][col] != emptyCell) {
							doubleCounts[2]++;
						}
						if (board[row][col] == board[row + 1][col + 1]
								&& board[row][col] != emptyCell) {
							doubleCounts[2]++;
						}
						if (board[row][col] == tile
								&& board[row - 1][col - 1] == tile - 55
								&& board[row][col] != emptyCell) {
							if (board[row][col] != board[row - 1][col - 1]
									|| board[row][col] != board[row + 1][col + 1]
									|| board[row][col] != tile) {
								scoreB[2]++;
							}
							if (board[row][col] == tile
									&& board[row + 1][col + 1] == tile - 55
									&& board[row][col] != emptyCell) {
								if (board[row][col] != board[row - 1][col - 1]
										|| board[row][col] != board[row + 1][col + 1]
										|| board[row][col] != tile - 55) {
									scoreB[2]++;
								}
							}
						}
					}
				}
				if (row > 0 && col < colCount - 1 && row < rowCount - 1
						&& col > 0) {
					if (tile < 6) {
						if (board[row][col] == board[row - 1][col + 1]
								|| board[row][col] == tile
								&& board[row - 1][col + 1] == tile + 55
								&& board[row][col] != emptyCell) {
							if (board[row][col] != board[row - 1][col + 1]
									|| board[row][col] != board[row + 1][col - 1]
									|| board[row][col] != tile) {
								scoreB[3]++;
							}
						}
						if (board[row][col] == tile
								&& board[row + 1][col - 1] == tile + 55
								|| board[row][col] == board[row + 1][col - 1]
								&& board[row][col] != emptyCell) {
							if (board[row][col] != board[row - 1][col + 1]
									|| board[row][col] != board[row + 1][col - 1]
									|| board[row][col] != tile) {
								scoreB[3]++;
							}
						}
						if (board[row][col] == tile
								&& board[row - 1][col + 1] == tile + 55
								&& board[row][col] != emptyCell) {
							if (board[row][col] != board[row - 1][col + 1]
									|| board[row][col] != board[row + 1][col - 1]
									|| board[row][col] != tile + 55
									|| board[row][col] == emptyCell) {
								pairCounts[3]++;
							}
						}
						if (board[row][col] == tile
								&& board[row + 1][col - 1] == tile + 55
								&& board[row][col] != emptyCell) {
							if (board[row][col] != board[row - 1][col + 1]
									|| board[row][col] != board[row + 1][col - 1]
									|| board[row][col] != tile + 55
									|| board[row][col] == emptyCell) {
								pairCounts[3]++;
							}
						}
					} else {
						if (board[row][col] == board[row - 1][col + 1]
								|| board[row][col] == tile
								&& board[row - 1][col + 1] == tile - 55
								&& board[row][col] != emptyCell) {
							if (board[row][col] != board[row - 1][col + 1]
									|| board[row][col] != board[row + 1][col - 1]
									|| board[row][col] != tile
									|| board[row][col] == emptyCell) {
								pairCounts[3]++;
							}
						}
						if (board[row][col] == tile
								&& board[row + 1][col - 1] == tile - 55
								|| board[row][col] == board[row + 1][col - 1]
								&& board[row][col] != emptyCell) {
							if (board[row][col] != board[row - 1][col + 1]
									|| board[row][col] != board[row + 1][col - 1]
									|| board[row][col] != tile
									|| board[row][col] == emptyCell) {
								pairCounts[3]++;
							}
						}
						if (board[row][col] == board[row - 1][col + 1]
								&& board[row][col] != emptyCell) {
							doubleCounts[3]++;
						}
						if (board[row][col] == board[row + 1][col - 1]
								&& board[row][col] != emptyCell) {
							doubleCounts[3]++;
						}
						if (board[row][col] == tile
								&& board[row - 1][col + 1] == tile - 55
								&& board[row][col] != emptyCell) {
							if (board[row][col] != board[row - 1][col + 1]
									|| board[row][col] != board[row + 1][col - 1]
									|| board[row][col] != tile - 55) {
								scoreB[3]++;
							}
							if (board[row][col] == tile
									&& board[row + 1][col - 1] == tile - 55
									&& board[row][col] != emptyCell) {
								if (board[row][col] != board[row - 1][col + 1]
										|| board[row][col] != board[row + 1][col - 1]
										|| board[row][col] != tile - 55) {
									scoreB[3]++;
								}
							}
						}
					}
				}
				return;
			}
		}
	}

	// Advances the animation frame counter and stops the animation once the frame limit is reached:
	public final void clearSelection() {
		if (animating2 > 0) {
			comboCount2++;
			if (comboCount2 >= frameLimit) {
				animating2 = 0;
			}
		}
		if (comboCount2 >= 127) {
			comboCount2 = 0;
		}
	}

	// This Method Is Used For Activate Special Tiles:
	public final void markSpecialTiles() {
		// special tile codes 61, 62, 65 and 66; 63 and 64 are skipped
		for (byte special = 61; special < 67; special++) {
			if (special < 63 || special > 64) {
				for (byte row = 0; row < rowCount; row++) {
					for (byte col = 0; col < colCount; col++) {
						if (board[row][col] == special) {
							switch (special) {
							case 61:
							case 62:
								this.effectFrames[0] = this.emptyCell;
								this.effectFrames[1] = special;
								this.effectFrames[2] = this.emptyCell;
								break;
							case 65:
								this.effectFrames[0] = 91;
								this.effectFrames[1] = special;
								this.effectFrames[2] = 91;
								break;
							case 66:
								this.effectFrames[0] = 92;
								this.effectFrames[1] = special;
								this.effectFrames[2] = 92;
							}
							this.effectActive2 = true;
							effectRow = row;
							effectCol = col;
							this.effectType = special;
						}
					}
				}
			}
		}
	}

	// This Method Is Used For Handle Tile Types:
	public final void handleTileType(byte tile) {
		for (byte row = 0; row < rowCount; row++) {
			for (byte col = 0; col < colCount; col++) {
				if (board[row][col] == tile) {
					applyMove(row, col, tile);
				}
			}
		}
	}

}
