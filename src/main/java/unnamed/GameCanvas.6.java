package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
	public Engine game = null;

	public static int counter = 0;
	public long startTime = 0;
	private boolean fallPending = false;

	public static int currentScreen = 0;
	public static int activeCount;
	public static int bestScore;

	private int[] colors = { 10340018, 3052645 };

	private int action = 0;
	public static byte gameState = 0;
	private static StringBuffer inputBuffer;

	private static int flashCounter = 0;

	public static byte currentLevel;
	private int menuIndex2;
	private int selectedRow = 0;
	private int selectedCol = 0;
	private int fieldSubIndex = 0;
	private int flagIndex = 0;
	private int angleIndex = 0;

	/**
	 * firstVisible is the scroll offset and selectedRow the on-screen row, so selectedRow +
	 * firstVisible is the absolute entry index passed to every field write and remove.
	 */
	private int visibleRows;
	private int firstVisible;
	private boolean editing = false;
	private boolean confirming = false;
	private boolean cancelled = false;
	private boolean bonusTriggered = false;
	private boolean hasSelection = false;
	private int menuSelection;

	/**
	 * Order must match menuSelection: 0 adds, 1 deletes, 2 finishes. The array length is also the
	 * wrap modulus.
	 */
	private final String[] submenuLabels = { "添加", "删除", "完成" };
	private int bannerX = 320 - Config.cellSize * 3;

	private Counter ballPicker = new Counter();
	private Counter blockPicker = new Counter();
	private Counter hintRows = new Counter();
	private Counter penaltyRows = new Counter();

	/**
	 * Both tables are indexed by digitIndex, which wraps modulo 10, so each must keep exactly ten
	 * entries.
	 */
	private static final int indexesA[] = { 20, 11, 12, 13, 14, 15, 16, 17, 18, 19 };
	private static final int indexesB[] = { 20, 21, 22, 23, 24, 25, 26, 27, 28, 29 };
	private int digitIndex = 0;
	/**
	 * Indexed by angleIndex, which wraps modulo 6, so the table must keep six entries.
	 */
	private static final int angles[] = { 0, 45, 90, 180, 225, 270 };

	private byte[][] levelData;

	private static boolean skipIntro;
	private boolean actionPending;
	public static boolean needsRepaint;
	private int nextState;
	public static int introTimer;
	public Image backgroundImage;
	public static Image logoImage;

	// Handles the pending key code for the current editor page.
	private void handleUserInput()
	{
		// Pages 1 to 4 edit the lists in ballPicker, blockPicker, hintRows and penaltyRows. Keys
		// -1 to -4 are up, down, left and right, and -5 selects. Key -7 opens the
		// add/delete/finish submenu on pages 1 to 4. Keys 48 to 57 are '0' to '9', and 35 is '#'.
		switch (currentLevel) {

			case 0:
				switch (action) {
					case -7:
						setStep(1);
						setPanel(3);
						skipIntro = false;
						gameState = 13;
						needsRepaint = true;
						introTimer = 2;
						drawSplash(this.backgroundImage, -240, Config.offsets[0][0][1], (byte) 1);
						break;

					case -6:
					case -5:
						// Selecting only records the target state, 9 plus the index (index 3 gives
						// 12), and sets actionPending. No state switch is made here.
						switch (menuIndex2) {
							case 0:
								actionPending = true;
								nextState = 9;
								break;

							case 1:
								actionPending = true;
								nextState = 10;
								break;

							case 2:
								actionPending = true;
								nextState = 11;
								break;

							case 3:
								actionPending = true;
								nextState = 12;
								break;

							case 4:
								actionPending = true;
								nextState = 13;
								break;

							case 5:
								actionPending = true;
								nextState = 14;
								return;

							default:
								return;
						}
						break;

					case -2:
						// Wraps over five entries; up from 0 gives (0 - 1 + 5) % 5 = 4.
						menuIndex2 = (menuIndex2 + 1 + 5) % 5;
						break;

					case -1:
						menuIndex2 = (menuIndex2 - 1 + 5) % 5;
						break;
				}
				break;

			case 1:
				if (editing) { // 添加删除完成
					switch (action) {
						case -5:
							switch (menuSelection) {
								case 0:
									int countA = ballPicker.size;
									if (countA < 9) {
										loadLevelInto(1);
										int newCountA = countA + 1;
										// Adds only below nine entries, and once the count passes
										// visibleRows the view scrolls one row. Either way the
										// submenu closes and the cursor returns to column 0.
										if (newCountA > visibleRows) {
											firstVisible++;
										}
									}
									editing = false;
									selectedCol = 0;
									break;
								case 1:
									int sizeB = ballPicker.size;
									if (sizeB == 0) {
										editing = false;
										confirming = false;
									} else {
										// Removes by absolute index. Afterwards a scrolled list
										// shifts back one row; otherwise the cursor is clamped to
										// the new last row. With one entry, newSize is 0 and the
										// clamp sets selectedRow to -1, which the next check
										// resets to 0.
										ballPicker.remove(selectedRow + firstVisible);
										int newSize = sizeB - 1;
										if (firstVisible > 0) {
											firstVisible--;
										} else if (selectedRow >= newSize - 1) {
											selectedRow = newSize - 1;
										}
										if (newSize == 0) {
											selectedRow = 0;
										}
										editing = false;
										confirming = false;
									}
									break;
								case 2:
									editing = false;
									confirming = false;
									hasSelection = false;
									selectedRow = 0;
									selectedCol = 0;
									firstVisible = 0;
									digitIndex = 0;
									// Finishing clears cursor, scroll and entry state before
									// switching to page 7, so the next editor opened starts at the
									// top-left cell.
									currentLevel = 7;
									needsRepaint = true;
									introTimer = 2;
									drawSplash(logoImage, -240, Config.offsets[2][0][1], (byte) 0);
									break;
							}
							// Reset after every choice so the submenu always reopens on its first
							// label.
							menuSelection = 0;
							break;
						case -2: // 输入是下键的话
							// Wraps over the three submenu labels; up from 0 gives (0 - 1 + 3) % 3
							// = 2.
							menuSelection = (menuSelection + 1 + submenuLabels.length) % submenuLabels.length;
							break;
						case -1: // 输入是上键的话
							menuSelection = (menuSelection - 1 + submenuLabels.length) % submenuLabels.length;
							break;
					}
				} else {
					switch (action) {
						case -7: // 外键进入编辑状态
							confirming = cancelled = bonusTriggered = false;
							editing = true;
							break;

						case -5:
							if (ballPicker.size > 0) {
								// Columns 0, 1 and 6 are edited by cycling values with up and
								// down. Any other column opens digit entry: cancelled then gates
								// the digit and '#' keys, and flashCounter restarts at 0.
								if (selectedCol < 2 || selectedCol == 6) {
									confirming = true;
									break;
								}
								cancelled = true;
								loadCellText(selectedRow + firstVisible, selectedCol, 1);
								bonusTriggered = true;
								flashCounter = 0;
								break;
							} else {
								return;
							}

						case -4:
							// 向右移动列光标
							if (!hasSelection) {
								confirming = cancelled = bonusTriggered = false;
								// With fieldSubIndex at 1, column 3 is stepped over in either
								// direction, so it can never be selected then.
								selectedCol = (selectedCol + 1 + 7) % 7;
								if (selectedCol == 3 && fieldSubIndex == 1) {
									selectedCol = (selectedCol + 1 + 7) % 7;
								}
							} else {
								return;
							}
							break;

						case -3:
							// 向左移动列光标
							if (!hasSelection) {
								confirming = cancelled = bonusTriggered = false;
								// Adding the column count before the modulus keeps a left step
								// from going negative, since Java's % keeps the sign of the
								// dividend: (0 - 1 + 7) % 7 = 6.
								selectedCol = (selectedCol - 1 + 7) % 7;
								if (selectedCol == 3 && fieldSubIndex == 1) {
									selectedCol = (selectedCol - 1 + 7) % 7;
								}
							} else {
								return;
							}
							break;

						case -1: // 向上键
							if (confirming) {
								if (selectedCol == 0) {
									fieldSubIndex = (fieldSubIndex - 1 + 3) % 3;
									// While confirming, up and down write the next value straight
									// into the item. They wrap through 3 sub-indexes, the 6
									// entries of angles or the 10 of indexesB.
									setItemField(1, selectedRow + firstVisible, 0, fieldSubIndex);
								} else if (selectedCol == 1) {
									angleIndex = (angleIndex - 1 + 6) % 6;
									setItemField(1, selectedRow + firstVisible, 1, angles[angleIndex]);
								} else if (selectedCol == 6) {
									digitIndex = (digitIndex - 1 + 10) % 10;
									setItemField(1, selectedRow + firstVisible, 6, indexesB[digitIndex]);
								}
								break;
							}
							if (!cancelled) {
								if (firstVisible > 0) {
									firstVisible--;
								} else if (selectedRow > 0) {
									selectedRow--;
								}
								// Moving to another row resets every per-field cursor, so value
								// cycling restarts from the first entry, not from what the row
								// already holds.
								selectedCol = 0;
								fieldSubIndex = 0;
								angleIndex = 0;
								digitIndex = 0;
							}
							break;

						case -2: // 按下下键
							if (confirming) {
								if (selectedCol == 0) {
									fieldSubIndex = (fieldSubIndex + 1 + 3) % 3;
									setItemField(1, selectedRow + firstVisible, 0, fieldSubIndex);
								} else if (selectedCol == 1) {
									angleIndex = (angleIndex + 1 + 6) % 6;
									setItemField(1, selectedRow + firstVisible, 1, angles[angleIndex]);
								} else if (selectedCol == 6) {
									digitIndex = (digitIndex + 1 + 10) % 10;
									setItemField(1, selectedRow + firstVisible, 6, indexesB[digitIndex]);
								} else {
									return;
								}
								break;
							}
							if (!cancelled) {
								int totalItems = ballPicker.size;
								// On the last visible row the list scrolls instead of the cursor
								// moving, and firstVisible is capped at totalItems - visibleRows.
								// With 9 entries and 5 visible rows the offset stops at 4.
								if (selectedRow == visibleRows - 1) {
									if (totalItems > visibleRows) {
										firstVisible++;
										if (firstVisible >= totalItems - visibleRows) {
											firstVisible = totalItems - visibleRows;
										}
									}
								} else if (selectedRow < totalItems - 1) {
									selectedRow++;
								}

								selectedCol = 0;
								fieldSubIndex = 0;
								angleIndex = 0;
								digitIndex = 0;
							}
							break;

						case 49: // '1'
						case 50: // '2'
						case 51: // '3'
						case 52: // '4'
						case 53: // '5'
						case 54: // '6'
						case 55: // '7'
						case 56: // '8'
						case 57: // '9'
						case 48: // '0'
							if (cancelled) {
								if (hasSelection) {
									hasSelection = false;
								}
								// At most three digits are held. Each accepted key rewrites the
								// field at once from the whole buffer, and the first digit clears
								// hasSelection so left and right work again.
								if (inputBuffer.length() < 3) {
									inputBuffer.append(String.valueOf((char) action));
									setItemField(1, selectedRow + firstVisible, selectedCol, parseCounter(inputBuffer));
								}
							}
							break;

						case 35: // '#'
							if (inputBuffer != null) {
								if (inputBuffer.length() == 0) {
									return;
								}

								// '#' drops the last digit and is ignored on an empty buffer.
								// Emptying the buffer sets hasSelection, which makes left and
								// right return without moving, and leaves the field at its
								// previous value.
								inputBuffer.delete(inputBuffer.length() - 1, inputBuffer.length());
								if (inputBuffer.length() == 0) {
									hasSelection = true;
									break;
								}
								setItemField(1, selectedRow + firstVisible, selectedCol, parseCounter(inputBuffer));
							}
							break;
					}
				}
				break;

			case 2:
				if (editing) { // 添加删除完成
					switch (action) {
						case -5:
							switch (menuSelection) {
								case 0:
									int countA = blockPicker.size;
									if (countA < 9) {
										loadLevelInto(2);
										int newCountA = countA + 1;
										if (newCountA > visibleRows) {
											firstVisible++;
										}
									}
									editing = false;
									selectedCol = 0;
									break;
								case 1:
									int sizeB = blockPicker.size;
									if (sizeB == 0) {
										editing = false;
										confirming = false;
									} else {
										blockPicker.remove(selectedRow + firstVisible);
										int newSize = sizeB - 1;
										if (firstVisible > 0) {
											firstVisible--;
										} else if (selectedRow >= newSize - 1) {
											selectedRow = newSize - 1;
										}
										if (newSize == 0) {
											selectedRow = 0;
										}
										editing = false;
										confirming = false;
									}
									break;
								case 2:
									editing = false;
									confirming = false;
									hasSelection = false;
									selectedRow = 0;
									selectedCol = 0;
									firstVisible = 0;
									digitIndex = 0;
									currentLevel = 7;
									needsRepaint = true;
									introTimer = 2;
									drawSplash(logoImage, -240, Config.offsets[2][0][1], (byte) 0);
									break;
							}
							menuSelection = 0;
							break;
						case -2: // 输入是下键的话
							menuSelection = (menuSelection + 1 + submenuLabels.length) % submenuLabels.length;
							break;
						case -1: // 输入是上键的话
							menuSelection = (menuSelection - 1 + submenuLabels.length) % submenuLabels.length;
							break;
					}
				} else {
					switch (action) {
						case -7:
							confirming = cancelled = bonusTriggered = false;
							editing = true;
							break;

						case -5:
							if (blockPicker.size > 0) {
								// Only columns 0 and 1 cycle values on this page; columns 2 to 4
								// take digits.
								if (selectedCol < 2) {
									confirming = true;
									break;
								}

								cancelled = true;
								loadCellText(selectedRow + firstVisible, selectedCol, 2);
								bonusTriggered = true;
								flashCounter = 0;
								break;
							} else {
								return;
							}

						case -4:
							if (!hasSelection) {
								confirming = cancelled = bonusTriggered = false;
								// This page has five columns, so the wrap uses 5.
								selectedCol = (selectedCol + 1 + 5) % 5;
								if (selectedCol == 3 && fieldSubIndex == 1) {
									selectedCol = (selectedCol + 1 + 5) % 5;
								}
							} else {
								return;
							}
							break;

						case -3:
							if (!hasSelection) {
								confirming = cancelled = bonusTriggered = false;
								selectedCol = (selectedCol - 1 + 5) % 5;
								if (selectedCol == 3 && fieldSubIndex == 1) {
									selectedCol = (selectedCol - 1 + 5) % 5;
								}
							} else {
								return;
							}
							break;

						case -1:
							if (confirming) {
								if (selectedCol == 0) {
									fieldSubIndex = (fieldSubIndex - 1 + 3) % 3;
									setItemField(2, selectedRow + firstVisible, 0, fieldSubIndex);
									break;
								}

								if (selectedCol == 1) {
									angleIndex = (angleIndex - 1 + 6) % 6;
									setItemField(2, selectedRow + firstVisible, 1, angles[angleIndex]);
									break;
								} else {
									// While confirming, up and down do nothing on columns other
									// than 0 and 1.
									return;
								}
							}

							if (!cancelled) {
								if (firstVisible > 0) {
									firstVisible--;
								} else if (selectedRow > 0) {
									selectedRow--;
								}

								selectedCol = 0;
								fieldSubIndex = 0;
								// digitIndex is left unchanged here, unlike on pages 1 and 4.
								angleIndex = 0;
							}
							break;

						case -2:
							if (confirming) {
								if (selectedCol == 0) {
									fieldSubIndex = (fieldSubIndex + 1 + 3) % 3;
									setItemField(2, selectedRow + firstVisible, 0, fieldSubIndex);
									break;
								}

								if (selectedCol == 1) {
									angleIndex = (angleIndex + 1 + 6) % 6;
									setItemField(2, selectedRow + firstVisible, 1, angles[angleIndex]);
									break;
								} else {
									return;
								}
							}

							if (!cancelled) {
								int totalItems = blockPicker.size;
								if (selectedRow == visibleRows - 1) {
									if (totalItems > visibleRows) {
										firstVisible++;
										if (firstVisible >= totalItems - visibleRows) {
											firstVisible = totalItems - visibleRows;
										}
									}
								} else if (selectedRow < totalItems - 1) {
									selectedRow++;
								}

								selectedCol = 0;
								fieldSubIndex = 0;
								angleIndex = 0;
							}
							break;

						case 35:
							if (inputBuffer != null) {
								if (inputBuffer.length() == 0) {
									return;
								}

								inputBuffer.delete(inputBuffer.length() - 1, inputBuffer.length());
								if (inputBuffer.length() == 0) {
									hasSelection = true;
									break;
								}
								setItemField(2, selectedRow + firstVisible, selectedCol, parseCounter(inputBuffer));
							}
							break;

						case 48:
						case 49:
						case 50:
						case 51:
						case 52:
						case 53:
						case 54:
						case 55:
						case 56:
						case 57:
							if (cancelled) {
								if (hasSelection) {
									hasSelection = false;
								}

								if (inputBuffer.length() < 3) {
									inputBuffer.append(String.valueOf((char) action));
									setItemField(2, selectedRow + firstVisible, selectedCol, parseCounter(inputBuffer));
								}
							}
							break;
					}
				}
				break;

			case 3:
				if (editing) { // 添加删除完成
					switch (action) {
						case -5:
							switch (menuSelection) {
								case 0:
									int countA = hintRows.size;
									if (countA < 9) {
										loadLevelInto(3);
										int newCountA = countA + 1;
										if (newCountA > visibleRows) {
											firstVisible++;
										}
									}
									editing = false;
									selectedCol = 0;
									break;
								case 1:
									int sizeB = hintRows.size;
									if (sizeB == 0) {
										editing = false;
										confirming = false;
									} else {
										hintRows.remove(selectedRow + firstVisible);
										int newSize = sizeB - 1;
										if (firstVisible > 0) {
											firstVisible--;
										} else if (selectedRow >= newSize - 1) {
											selectedRow = newSize - 1;
										}
										if (newSize == 0) {
											selectedRow = 0;
										}
										editing = false;
										confirming = false;
									}
									break;
								case 2:
									editing = false;
									confirming = false;
									hasSelection = false;
									selectedRow = 0;
									selectedCol = 0;
									firstVisible = 0;
									digitIndex = 0;
									currentLevel = 7;
									needsRepaint = true;
									introTimer = 2;
									drawSplash(logoImage, -240, Config.offsets[2][0][1], (byte) 0);
									break;
							}
							menuSelection = 0;
							break;
						case -2: // 输入是下键的话
							menuSelection = (menuSelection + 1 + submenuLabels.length) % submenuLabels.length;
							break;
						case -1: // 输入是上键的话
							menuSelection = (menuSelection - 1 + submenuLabels.length) % submenuLabels.length;
							break;
					}
				} else {
					switch (action) {
						case -7:
							confirming = cancelled = bonusTriggered = false;
							editing = true;
							break;

						case -5:
							if (hintRows.size > 0) {
								// Column 0 toggles a flag and column 3 cycles an index; columns 1
								// and 2 take digits. There are four columns and none is skipped.
								if (selectedCol == 0 || selectedCol == 3) {
									confirming = true;
									break;
								}

								cancelled = true;
								loadCellText(selectedRow + firstVisible, selectedCol, 3);
								bonusTriggered = true;
								flashCounter = 0;
							} else {
								return;
							}
							break;

						case -4:
							if (!hasSelection) {
								confirming = cancelled = bonusTriggered = false;
								selectedCol = (selectedCol + 1 + 4) % 4;
								break;
							} else {
								return;
							}

						case -3:
							if (!hasSelection) {
								confirming = cancelled = bonusTriggered = false;
								selectedCol = (selectedCol - 1 + 4) % 4;
								break;
							} else {
								return;
							}

						case -2:
							if (confirming) {
								if (selectedCol == 0) {
									// The flag has two states and picks the table for column 3: 0
									// uses indexesA, 1 uses indexesB. Toggling it does not rewrite
									// column 3; the other table applies from the next change to
									// that column.
									flagIndex = (flagIndex + 1 + 2) % 2;
									setItemField(3, selectedRow + firstVisible, 0, flagIndex);
									break;
								}

								if (selectedCol == 3) {
									digitIndex = (digitIndex + 1 + 10) % 10;
									if (flagIndex == 0) {
										setItemField(3, selectedRow + firstVisible, 3, indexesA[digitIndex]);
										break;
									}

									setItemField(3, selectedRow + firstVisible, 3, indexesB[digitIndex]);
									break;
								} else {
									return;
								}
							}

							// While digit entry is active, down does nothing. Otherwise it moves
							// the row and resets flagIndex and digitIndex.
							if (cancelled) {
								break;
							}
							int totalItems = hintRows.size;
							if (selectedRow == visibleRows - 1) {
								if (totalItems > visibleRows) {
									firstVisible++;
									if (firstVisible >= totalItems - visibleRows) {
										firstVisible = totalItems - visibleRows;
									}
								}
							} else if (selectedRow < totalItems - 1) {
								selectedRow++;
							}
							selectedCol = 0;
							flagIndex = 0;
							digitIndex = 0;
							break;

						case -1:
							if (confirming) {
								if (selectedCol == 0) {
									flagIndex = (flagIndex - 1 + 2) % 2;
									setItemField(3, selectedRow + firstVisible, 0, flagIndex);
									break;
								}

								if (selectedCol == 3) {
									digitIndex = (digitIndex - 1 + 10) % 10;
									if (flagIndex == 0) {
										setItemField(3, selectedRow + firstVisible, 3, indexesA[digitIndex]);
										break;
									}

									setItemField(3, selectedRow + firstVisible, 3, indexesB[digitIndex]);
									break;
								} else {
									return;
								}
							}

							if (cancelled) {
								break;
							}
							if (firstVisible > 0) {
								firstVisible--;
							} else if (selectedRow > 0) {
								selectedRow--;
							}
							selectedCol = 0;
							flagIndex = 0;
							digitIndex = 0;
							break;

						case 35:
							if (inputBuffer != null) {
								if (inputBuffer.length() == 0) {
									return;
								}

								inputBuffer.delete(inputBuffer.length() - 1, inputBuffer.length());
								if (inputBuffer.length() == 0) {
									hasSelection = true;
									break;
								}
								setItemField(3, selectedRow + firstVisible, selectedCol, parseCounter(inputBuffer));
							}
							break;

						case 48:
						case 49:
						case 50:
						case 51:
						case 52:
						case 53:
						case 54:
						case 55:
						case 56:
						case 57:
							if (cancelled) {
								if (hasSelection) {
									hasSelection = false;
								}

								if (inputBuffer.length() < 3) {
									inputBuffer.append(String.valueOf((char) action));
									setItemField(3, selectedRow + firstVisible, selectedCol, parseCounter(inputBuffer));
								}
							}
							break;
					}
				}
				break;

			case 4:
				if (editing) { // 添加删除完成
					switch (action) {
						case -5:
							switch (menuSelection) {
								case 0:
									int countA = penaltyRows.size;
									if (countA < 9) {
										loadLevelInto(4);
										int newCountA = countA + 1;
										if (newCountA > visibleRows) {
											firstVisible++;
										}
									}
									editing = false;
									selectedCol = 0;
									break;
								case 1:
									int sizeB = penaltyRows.size;
									if (sizeB == 0) {
										editing = false;
										confirming = false;
									} else {
										penaltyRows.remove(selectedRow + firstVisible);
										int newSize = sizeB - 1;
										if (firstVisible > 0) {
											firstVisible--;
										} else if (selectedRow >= newSize - 1) {
											selectedRow = newSize - 1;
										}
										if (newSize == 0) {
											selectedRow = 0;
										}
										editing = false;
										confirming = false;
									}
									break;
								case 2:
									editing = false;
									confirming = false;
									hasSelection = false;
									selectedRow = 0;
									selectedCol = 0;
									firstVisible = 0;
									currentLevel = 7;
									needsRepaint = true;
									introTimer = 2;
									drawSplash(logoImage, -240, Config.offsets[2][0][1], (byte) 0);
									break;
							}
							menuSelection = 0;
							break;
						case -2: // 输入是下键的话
							menuSelection = (menuSelection + 1 + submenuLabels.length) % submenuLabels.length;
							break;
						case -1: // 输入是上键的话
							menuSelection = (menuSelection - 1 + submenuLabels.length) % submenuLabels.length;
							break;
					}
				} else {
					switch (action) {
						case -7: // 外键进入编辑状态
							confirming = cancelled = bonusTriggered = false;
							editing = true;
							break;

						case -5:
							if (penaltyRows.size > 0) {
								if (selectedCol < 2 || selectedCol == 6) {
									confirming = true;
									break;
								}

								cancelled = true;
								loadCellText(selectedRow + firstVisible, selectedCol, 4);
								bonusTriggered = true;
								flashCounter = 0;
								break;
							} else {
								return;
							}

						case -4:
							// 向右移动列光标
							if (!hasSelection) {
								confirming = cancelled = bonusTriggered = false;
								selectedCol = (selectedCol + 1 + 7) % 7;
								if (selectedCol == 3 && fieldSubIndex == 1) {
									selectedCol = (selectedCol + 1 + 7) % 7;
								}
							} else {
								return;
							}
							break;

						case -3:
							// 向左移动列光标
							if (!hasSelection) {
								confirming = cancelled = bonusTriggered = false;
								selectedCol = (selectedCol - 1 + 7) % 7;
								if (selectedCol == 3 && fieldSubIndex == 1) {
									selectedCol = (selectedCol - 1 + 7) % 7;
								}
							} else {
								return;
							}
							break;

						case -1: // 向上键
							if (confirming) {
								if (selectedCol == 0) {
									fieldSubIndex = (fieldSubIndex - 1 + 3) % 3;
									setItemField(4, selectedRow + firstVisible, 0, fieldSubIndex);
								} else if (selectedCol == 1) {
									angleIndex = (angleIndex - 1 + 6) % 6;
									setItemField(4, selectedRow + firstVisible, 1, angles[angleIndex]);
								} else if (selectedCol == 6) {
									digitIndex = (digitIndex - 1 + 10) % 10;
									// This page cycles column 6 through indexesA, where page 1
									// uses indexesB.
									setItemField(4, selectedRow + firstVisible, 6, indexesA[digitIndex]);
								} else {
									return;
								}
								break;
							}
							if (!cancelled) {
								if (firstVisible > 0) {
									firstVisible--;
								} else if (selectedRow > 0) {
									selectedRow--;
								}
								selectedCol = 0;
								fieldSubIndex = 0;
								angleIndex = 0;
								digitIndex = 0;
							}
							break;

						case -2: // 按下下键
							if (confirming) {
								if (selectedCol == 0) {
									fieldSubIndex = (fieldSubIndex + 1 + 3) % 3;
									setItemField(4, selectedRow + firstVisible, 0, fieldSubIndex);
								} else if (selectedCol == 1) {
									angleIndex = (angleIndex + 1 + 6) % 6;
									setItemField(4, selectedRow + firstVisible, 1, angles[angleIndex]);
								} else if (selectedCol == 6) {
									digitIndex = (digitIndex + 1 + 10) % 10;
									setItemField(4, selectedRow + firstVisible, 6, indexesA[digitIndex]);
								} else {
									return;
								}
								break;
							}
							if (!cancelled) {
								int totalItems = penaltyRows.size;
								if (selectedRow == visibleRows - 1) {
									if (totalItems > visibleRows) {
										firstVisible++;
										if (firstVisible >= totalItems - visibleRows) {
											firstVisible = totalItems - visibleRows;
										}
									}
								} else if (selectedRow < totalItems - 1) {
									selectedRow++;
								}
								selectedCol = 0;
								fieldSubIndex = 0;
								angleIndex = 0;
								digitIndex = 0;
							}
							break;

						case 49: // '1'
						case 50: // '2'
						case 51: // '3'
						case 52: // '4'
						case 53: // '5'
						case 54: // '6'
						case 55: // '7'
						case 56: // '8'
						case 57: // '9'
						case 48: // '0'
							if (cancelled) {
								if (hasSelection) {
									hasSelection = false;
								}
								if (inputBuffer.length() < 3) {
									inputBuffer.append(String.valueOf((char) action));
									setItemField(4, selectedRow + firstVisible, selectedCol, parseCounter(inputBuffer));
								}
							}
							break;

						case 35: // '#'
							if (inputBuffer != null) {
								if (inputBuffer.length() == 0) {
									return;
								}

								inputBuffer.delete(inputBuffer.length() - 1, inputBuffer.length());
								if (inputBuffer.length() == 0) {
									hasSelection = true;
									break;
								}
								setItemField(4, selectedRow + firstVisible, selectedCol, parseCounter(inputBuffer));
							}
							break;
					}
				}
				break;

			case 5:
				// Page 5 keys go to handleKeyAction.
				handleKeyAction();
				break;
		}
	}
}
