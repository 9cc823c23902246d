package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
	public GameMidlet midlet = null;
	public static int currentLevel = 0;
	public long startTime = 0L;
	public long stopTime = 0L;
	public boolean increasing = true;
	private boolean stepPending = false;
	private static int bonusCount = 0;
	public static int totalCount = 0;
	public static int spawnedCount = 0;
	public static int extraCount = 0;
	public static int activeCount;
	public static int totalScore = 0;
	private static int waitTicks;
	private static int sceneIndex;
	public static int difficulty;
	// each row: x, y, z, speed, state
	private int[][] panels = { { 90, 0, 290, 4, 0 }, { 150, 240, 290, -4, 0 }, { 40, 0, 290, 4, 0 },
			{ 206, 240, 290, -4, 0 } };
	private boolean released;
	private int releaseTicks;
	/**
	 * 26 entries; the nonzero run covers indexes 7..18.
	 */
	private int[] bounceEff = { 0, 0, 0, 0, 0, 0, 0, 2, 4, 6, 8, 10, 12, 12, 10, 8, 6, 4, 2, 0, 0, 0, 0, 0, 0, 0 };
	private boolean isBounce;
	private int bounceIdx;
	private boolean suspended = false;
	/**
	 * Static, so every canvas instance shares one board scene.
	 */
	public static Scene board = new Scene(new Vec2(0.0F, 10.0F), 4, new Rate(20, 5));
	public Scene effects = new Scene(new Vec2(0.0F, 10.0F), 4, new Rate(20, 5));
	/**
	 * Countdown length in milliseconds.
	 */
	private static int MAX_TIMER = 8000;
	private boolean fellOff = false;
	private boolean timeUp = false;
	public static boolean countdownStarted = false;
	private long countdownStart = 0L;
	public boolean refreshPending;
	public static byte state = 0;
	private boolean locked = false;
	private int gcTicks = 0;
	private static byte skillState;
	private int elapsedTicks = 0;
	private int extraTicks = 0;
	private int typeThreeHits;
	private int typeFourHits;
	private int typeFiveHits;
	private int hitTotal;
	private long countdownBonus;
	private boolean ready;
	private static int pendingIndex = 0;
	public static byte sceneLevel;
	private int panelLeft = 40;
	private int panelTop = 55;
	private int panelGap = 33;
	private boolean skillActive = false;
	private boolean skillShown = false;
	/**
	 * Ground line sits three rows above the 320-pixel screen bottom.
	 */
	private int groundY = 320 - GameData.rowHeight * 3;
	public byte subState;
	private static boolean tutorialDone;
	private boolean loaded;
	public ScrollText helpText;
	public static boolean demoMode;
	public static int demoStep;
	private boolean roundOver;
	public static Image backdrop;
	public int heldKey = 0;
	public int swingMin = -50;
	public int swingMax = 50;
	public int moveMin = -80;
	public int moveMax = 80;
	public int menuIndex = 0;
	public byte returnState = -1;
	public String[] menuItems = { "\u8fd4\u56de\u6e38\u620f", "\u5e2e\u52a9\u5173\u4e8e", "\u6e38\u620f\u8bbe\u7f6e",
			"\u9000\u51fa\u6e38\u620f" };

	// -4 moves right, -3 moves left, within the limits of the current difficulty
	private void updateScroll() {
		// Difficulty 1 clamps scrollX to moveMin..moveMax (−80..80), and 2 and 3 clamp it to
		// swingMin..swingMax (−50..50). Any other difficulty ignores the keys.
		switch (difficulty) {
		case 1:
			switch (heldKey) {
			case -4:
				GameData.scrollX++;
				if (GameData.scrollX >= moveMax) {
					GameData.scrollX = moveMax;
				}
				break;

			case -3:
				GameData.scrollX--;
				if (GameData.scrollX <= moveMin) {
					GameData.scrollX = moveMin;
					return;
				}
				break;

			default:
				break;
			}
			return;

		case 2:
		case 3:
			switch (heldKey) {
			case -4:
				GameData.scrollX++;
				if (GameData.scrollX >= swingMax) {
					GameData.scrollX = swingMax;
				}
				return;

			case -3:
				GameData.scrollX--;
				if (GameData.scrollX <= swingMin) {
					GameData.scrollX = swingMin;
					return;
				}
				return;

			default:
				return;
			}

		default:
			break;
		}
	}

	/**
	 * Builds a direction from cb + velo, clips v along it, then cuts at the projected centre ±
	 * radius. Callers use column 0 of each row as an edge index.
	 */
	private static int[][] sweep(Vec2[] v, Vec2 cb, float radius, Vec2 velo) {
		Vec2 sep = VecFactory.obtain(cb);

		if (sep == null) {
			sep = new Vec2(cb);
		}

		sep.add(velo);
		sep.normalize();

		Clipper clip = new Clipper(sep);
		clip.clip(true, v);
		float center = velo.project(sep);
		clip.cut(0, false, -radius + center);
		clip.cut(0, false, radius + center);

		return clip.result();
	}

	/**
	 * Tests effect body a against board body b. It returns a.effectId on contact and 0 otherwise.
	 * a's shape is always read as a Spark, so a must carry one.
	 */
	private int collide(Sprite a, Sprite b) {
		int damage = 0;

		if (b.shape instanceof Profile) {
			Trail w = (Trail) b.shape;
			Spark c = (Spark) a.shape;
			Vec2[] v = w.outline(b.position, b.angle);
			Vec2 cb = VecFactory.obtain(w.origin);

			if (cb == null) {
				cb = new Vec2(w.origin);
			}

			cb.set(b.position);

			int[][] hits = sweep(v, cb, c.radius, a.position);

			int intx = 0;
			Vec2 cvec = null;
			Vec2 loc = null;

			// Each sweep row's first entry is an edge start index. The edge closes back to vertex
			// 0, so with 4 vertices edge 3 runs v[3]→v[0].
			for (int flash = 0; flash < hits.length; flash++) {
				Vec2 va = v[hits[flash][0]];
				Vec2 vb = v[(hits[flash][0] + 1) % v.length];

				Segment seg = new Segment(va, vb);

				// Squared distances are compared so no square root is needed.
				if (seg.distanceSq(a.position) < c.radius * c.radius) {
					if (cvec == null) {
						cvec = VecFactory.obtain((Vec2) null);
						if (cvec == null) {
							cvec = new Vec2();
						}
					} else {
						cvec.x = 0.0F;
						cvec.y = 0.0F;
					}
					seg.closestPoint(a.position, cvec);

					if (loc == null) {
						loc = VecFactory.obtain(a.position);
						if (loc == null) {
							loc = new Vec2(a.position);
						}
					} else {
						Vec2 pos = a.position;
						loc.x = pos.getX();
						loc.y = pos.getY();
					}

					loc.add(cvec);
					loc.negate();
					loc.normalize();

					++intx;
				}
			}

			VecFactory.release(cvec);
			VecFactory.release(loc);

			if (intx > 0) {
				damage = a.effectId;
				effects.place(a);

				// Only hit types 3, 4 and 5 are tallied; other types still return damage.
				switch (a.hitType) {
				case 3:
					++typeThreeHits;
					break;

				case 4:
					++typeFourHits;
					break;

				case 5:
					++typeFiveHits;
					break;

				default:
					break;
				}
			}
		} else if (b.shape instanceof Spark) {
			Spark cc, bc;
			float xa = a.position.getX();
			float ya = a.position.getY();
			float xb = b.position.getX();
			float yb = b.position.getY();
			// The cheap collider test runs first, and the exact circle test runs only when it
			// passes.
			boolean hitTest = a.shape.collider().test(xa, ya,
					b.shape.collider(), xb, yb);

			if (!hitTest)
				return 0;

			cc = (Spark) a.shape;
			bc = (Spark) b.shape;

			boolean hitCircles = cc.collide(xa, ya, bc, xb, yb);

			if (!hitCircles) {
				return 0;
			}

			damage = a.effectId;
			effects.place(a);

			switch (a.hitType) {
			case 3:
				++typeThreeHits;
				break;

			case 4:
				++typeFourHits;
				break;

			case 5:
				++typeFiveHits;
				break;

			default:
				break;
			}
		} else if (b.shape instanceof Vector2) {
			Vector2 cc;
			Spark bc;
			float xb = b.position.getX();
			float yb = b.position.getY();
			float xa = a.position.getX();
			float ya = a.position.getY();
			boolean hitTest = b.shape.collider().test(xb, yb,
					a.shape.collider(), xa, ya);

			if (!hitTest)
				return 0;

			cc = (Vector2) b.shape;
			bc = (Spark) a.shape;

			Vec2[] v = cc.outline(b.position, b.angle);

			Segment[] sides = new Segment[] { new Segment(v[0], v[1]),
					new Segment(v[1], v[2]), new Segment(v[2], v[3]),
					new Segment(v[3], v[0]) };

			float rSq = bc.radius * bc.radius;

			// nearest side within the circle's radius
			int side = -1;
			float minDistSq = Float.MAX_VALUE;

			for (int i = 0; i < 4; ++i) {
				float distSq = sides[i].distanceSq(a.position);
				// Keeps the nearest side strictly inside the radius. The strict comparison lets
				// the lower index win ties.
				if (distSq < rSq && minDistSq > distSq) {
					minDistSq = distSq;
					side = i;
				}
			}

			if (side > -1) {
				Math.sqrt(minDistSq);
				float dist = 0.0F;

				Vec2 barVec = VecFactory.obtain((Vec2) null);
				if (barVec == null) {
					barVec = new Vec2();
				}
				sides[side].closestPoint(a.position, barVec);

				Vec2 normal = Geom.project(a.position, barVec);
				normal.normalize();

				VecFactory.release(barVec);

				damage = a.effectId;
				effects.place(a);

				switch (a.hitType) {
				case 3:
					++typeThreeHits;
					break;

				case 4:
					++typeFourHits;
					break;

				case 5:
					++typeFiveHits;
					break;

				default:
					break;
				}
			}
		}

		return damage;
	}

	private final void updateGame() {
		int type = 0;

		if (!fellOff && !timeUp) {
			if (countdownStarted
					&& System.currentTimeMillis() - (countdownStart + countdownBonus) - stopTime >= MAX_TIMER) {
				timeUp = true;
				roundOver = true;
				if (state == 3) {
					finishRound();
					showResult();
				}
				if (state == 5) {
					tutorialDone = true;
				}
				for (int i = 0; i < 4; i++) {
					// Only panels with zero speed change state: 4 on time-up here, 2 on a fall.
					if (panels[i][3] == 0) {
						panels[i][4] = 4;
					}
				}
				return;
			}

			if (stepPending) {
				advanceStep();
			}

			if (isBounce) {
				bounceIdx++;
				// The index wraps to 6, not 0. bounceEff[6] is 0 and index 7 starts the 2..12..2
				// rise, so the bump repeats without replaying the leading zeros; after the first
				// pass the index stays in 6..25.
				if (bounceIdx > bounceEff.length - 1) {
					bounceIdx = 6;
				}
			}

			if (increasing) {
				GameData.levelStage++;
				if (GameData.levelStage >= 27) {
					increasing = false;
				}
			} else {
				GameData.levelStage--;
				if (GameData.levelStage <= 0) {
					increasing = true;
				}
			}

			// Four physics substeps per update. updateScroll runs in each one, so scrollX moves up
			// to 4 units per update while a key is held.
			for (int i = 0; i < 4; i++) {
				updateScroll();
				board.step();
				VecFactory.reset();
			}

			BodyList bodies = board.bodies;
			Object body = null;
			float z = 0.0F;
			int cx = 0;
			for (int i = 0; i < bodies.size(); i++) {
				Sprite sprite = bodies.get(i);
				if (!(sprite instanceof NetSprite)) {
					BodyList effectBodies = effects.bodies;
					for (int j = 0; j < effectBodies.size(); j++) {
						int damage = collide(effectBodies.get(j), sprite);
						if (damage != 0) {
							// Effect ids 11..19 spawn every blockData row whose column 6 matches,
							// counting each spawn. Ids 21..29 remove matching bodies among the
							// first activeCount. Any other non-zero id has no effect here.
							if (damage >= 11 && damage <= 19) {
								for (int k = 0; k < GameData.blockData.length; k++) {
									if (GameData.blockData[k][6] == damage) {
										spawnBlock(GameData.blockData[k]);
										spawnedCount++;
									}
								}
							} else if (damage >= 21 && damage <= 29) {
								for (int k = 0; k < activeCount; k++) {
									Sprite another = board.bodies.get(k);
									if (another.effectId == damage) {
										board.place(another);
										activeCount--;
										// totalCount is rebuilt after every removal so it always
										// equals activeCount + bonusCount + extraCount.
										totalCount = activeCount + bonusCount + extraCount;
									}
								}
							}
						}
					}

					float y = sprite.position.getY();
					if (isBelowGround(y)) {
						fellOff = true;
						roundOver = true;
						for (int k = 0; k < 4; k++) {
							if (panels[k][3] == 0) {
								panels[k][4] = 2;
							}
						}
						// Only the first body found below ground is handled; the remaining bodies
						// are skipped this update.
						break;
					}
				}
			}
		}

		// This runs even after the round has ended, since it sits outside the fellOff/timeUp
		// guard.
		if (refreshPending) {
			refreshBodies();
			refreshPending = false;
		}

		// A collection is requested once every 300 updates.
		if (++gcTicks == 300) {
			System.gc();
			gcTicks = 0;
		}
	}

	private void handleMenuKey(int key) {
		switch (key) {
		case -7:
			state = 3;
			// stopTime holds the ms since startTime and is subtracted from the countdown check.
			stopTime = System.currentTimeMillis() - startTime;
			return;

		case -6:
			switch (menuIndex) {
			case 0:
				state = 3;
				stopTime = System.currentTimeMillis() - startTime;
				return;

			case 1:
				playTrack(7);
				loadScene(1);
				helpText = new ScrollText(GameData.textFont, 0, 36, 41, 162, 214);
				helpText.setText("\u6e38\u620f\u5e2e\u52a9\n\u6e38\u620f\u51713\u4e2a\u5927\u573a\u666f\uff0c\u5404\u753110\u4e2a\u5c0f\u5173\u5361\u7ec4\u6210\u3002\u5de6\u6216\u8005\u53f3\u952e\u79fb\u52a8\u540a\u81c2\uff0c\u4e2d\u952e\u653e\u4e0b\u56fe\u817e\u3002\u56fe\u817e\u5747\u653e\u4e0b,\u6e38\u620f\u8fdb\u5165\u5012\u8ba1\u65f6,\u5012\u8ba1\u65f6\u7ed3\u675f\u82e5\u6ca1\u6709\u56fe\u817e\u843d\u5230\u5730\u5e73\u7ebf\u4ee5\u4e0b,\u5219\u73a9\u5bb6\u8fc7\u5173\uff0c\u53cd\u4e4b\u6e38\u620f\u5931\u8d25\u3002\u53ef\u968f\u65f6\u6309\u53f3\u4e0b\u89d2\u89e6\u6478\u91cd\u73a9\u6b64\u5173\u3002\n\u6e38\u620f\u4e2d\u4f1a\u8bbe\u6709\u7ea2\u8272\u7834\u574f\u795e\uff0c\u89e6\u78b0\u4ee5\u540e\u4f1a\u6bc1\u6389\u4e00\u4e9b\u56fe\u817e\u67b6\uff1b\u7d2b\u8272\u51a5\u60f3\u795e\uff0c\u89e6\u78b0\u4f1a\u663e\u793a\u9690\u85cf\u56fe\u817e\u67b6\uff1b\u9ec4\u8272\u79ef\u5206\u795e\u89e6\u78b0\u5c06\u589e\u52a0\u79ef\u5206\u3002\n\u6a21\u5f0f\u4ecb\u7ecd\uff1a\n\u6e38\u620f\u5206\u4e3a\u4e09\u79cd\u96be\u5ea6\u6a21\u5f0f\uff0c\u4e00\u662f\u5de6\u53f3\u79fb\u52a8\u540a\u7ef3\u9876\u7aef\u63a7\u5236\u70b9\uff0c\u540a\u7ef3\u4e0d\u4f1a\u5de6\u53f3\u6446\u52a8\uff1b\u4e8c\u662f\u540a\u7ef3\u5c06\u5de6\u53f3\u6446\u52a8\uff0c\u4f46\u662f\u6446\u81c2\u4e0d\u589e\u52a0\u6389\u843d\u56fe\u817e\u7684\u60ef\u6027\uff1b\u4e09\u662f\u589e\u52a0\u6446\u52a8\u60ef\u6027\u3002\n\u6280\u80fd\u4ecb\u7ecd\uff1a\n\u9a71\u9b54\u5492\uff1a\u97001\u6280\u80fd\u70b9\uff0c\u53ef\u9a71\u9664\u6240\u5728\u5173\u5361\u4e2d\u6240\u6709\u795e\u7075\uff0c\u8c28\u614e\u4f7f\u7528\u54e6\u3002\n\u65f6\u63a7\u672f\uff1a\u97002\u6280\u80fd\u70b9\uff0c\u6240\u6709\u56fe\u817e\u843d\u4e0b\u540e\u8fdb\u5165\u5012\u8ba1\u65f6\u9636\u6bb5\uff0c\u53ef\u52a0\u5feb\u65f6\u95f43\u79d2\u949f\u3002\n\u5bc6\u5492\u5f03\uff1a\u97002\u6280\u80fd\u70b9\uff0c\u53ef\u53bb\u9664\u4efb\u610f\u4e00\u4e2a\u672a\u843d\u4e0b\u7684\u56fe\u817e\u3002\n\u86db\u795e\u796d\uff1a\u97003\u6280\u80fd\u70b9\uff0c\u7ed3\u51fa\u86db\u7f51\u63a5\u4f4f\u5c06\u8981\u843d\u5730\u7684\u56fe\u817e\uff0c\u8d85\u8fc7\u4e00\u4e2a\u56fe\u817e\u86db\u7f51\u4f1a\u7834\u54e6\u3002\n\u4f7f\u7528\u8bf4\u660e\uff1a\n\u6e38\u620f\u4e2d\u70b9\u51fbC\u8fdb\u5165\u6280\u80fd\u754c\u9762\uff0c\u6309\u5de6\u53f3\u952e\u9009\u62e9\u4f7f\u7528\u6280\u80fd\u3002\u8fdb\u5165\u6e38\u620f\u5c06\u83b7\u5f973\u4e2a\u6280\u80fd\u70b9\uff0c\u6bcf\u95ef\u8fc7\u4e00\u5173\u53ef\u83b7\u5f971\u4e2a\u6280\u80fd\u70b9\uff0c\u6bcf\u79cd\u6280\u80fd\u4e00\u5173\u53ea\u80fd\u4f7f\u7528\u4e00\u6b21\u3002\n\u6e38\u620f\u5173\u4e8e\n\u793a\u4f8b\u5de5\u4f5c\u5ba4\u8363\u8a89\u51fa\u54c1\n\u5ba2\u670d\u7535\u8bdd\uff1a\n010-00000000\nEmail:\nhelp@studio.example ");
				state = 17;
				return;

			case 2:
				state = 19;
				return;

			case 3:
				// Leaving the menu restores returnState. Scene and music are reloaded for 3 and 5,
				// and 12 resumes as 11 with subState 1. returnState is then cleared to −1.
				state = returnState;
				if (state == 3) {
					released = false;
					releaseTicks = 0;
					waitTicks = 0;
					elapsedTicks = 0;
					switch (sceneIndex) {
					case 0:
						loadScene(8);
						playTrack(6);
						break;

					case 1:
						loadScene(9);
						playTrack(6);
						break;

					case 2:
						loadScene(10);
						playTrack(6);
						break;

					default:
						break;
					}
					skillState = 0;
				} else if (state == 5) {
					loadScene(8);
					playTrack(3);
					sceneIndex = 0;
					sceneLevel = 7;
					demoMode = true;
					demoStep = 2;
					startSlide(backdrop, -240, GameData.layout[2][0][1], (byte) 0);
				} else if (state == 12) {
					state = 11;
					subState = 1;
				}
				resumeFromMenu();
				returnState = -1;
				break;

			default:
				break;
			}
			return;

		case -2:
			// Moving down wraps to the first item; with 4 items, index 3 goes to 0.
			menuIndex = ++menuIndex > menuItems.length - 1 ? 0 : menuIndex;
			return;

		case -1:
			// Moving up from index 0 wraps to the last item.
			menuIndex = --menuIndex < 0 ? menuItems.length - 1 : menuIndex;
			break;

		default:
			break;
		}
	}

	private void paintMenu(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
		for (int i = 0; i < menuItems.length; i++) {
			if (menuIndex == i) {
				// Selected item uses 0x04A0FD. −1 keeps only the low 24 bits, which is white.
				graphics.setColor(303357);
			} else {
				graphics.setColor(-1);
			}
			// Anchor 17 is HCENTER|TOP, so items are centred at y = 80, 110, 140, 170.
			graphics.drawString(menuItems[i], 120, 80 + i * 30, 17);
		}
		graphics.setColor(-1);
		// Anchors 36 (LEFT|BOTTOM) and 40 (RIGHT|BOTTOM) pin the soft-key labels to the bottom
		// corners of the 240×320 screen.
		graphics.drawString("\u786e\u5b9a", 0, 320, 36);
		graphics.drawString("\u8fd4\u56de", 240, 320, 40);
	}
}
