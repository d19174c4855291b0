/*
 * Simulates one projectile's flight by replaying a shared table of progress values, loaded by
 * loadTrajectory(), which must run before fire(), step() or predictPath() index it. Position is
 * always a launch base plus an offset rotated by heading through cosA/sinA; integrate() recomputes
 * the offset from the current frame and restarts the arc from the impact point when it drops below
 * the floor. fire() sets the launch, step() advances one tick, and predictPath() runs ahead on the
 * same state and then restores it. update() runs after movement: it tests the segment from
 * startX/Y/Z to the current position against the planes z=±4016, the side walls and the back
 * walls, applies rebounds, decays spin, and reports a state code to level.notify. Its last step
 * copies the position into startX/Y/Z, which serves as the next tick's segment start.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class Shot extends Body implements Drawable {

    /**
     * A single animation row of five frames; update() selects a frame with angle / 36, and angle
     * stays within 0..179, so the index is always 0..4.
     */
    private static short[][] frameIndices = {{ 0, 1, 2, 3, 4 }};
    private static short[][] frameOffsets = {{ 1024, 2048, 3072, 4096, 5120 }};
    /**
     * Shared by every Shot; each entry is a progress value read by integrate(), and flight ends
     * one entry before trajectoryLength.
     */
    private static float trajectory[];
    private static int trajectoryLength;

    private Zone[] zones;
	private Level level;
	private Body shadow;

	private boolean bounced;
	boolean flying;

	private int frame;
	private int age;
	private int angle;

	private float progress;
	private float remaining;

	private float fallSpeed;
	float spin;
	float spinDecay;

	/**
	 * Origin of the current arc, reset on each launch, bounce or rebound; x = baseX +
	 * cosA*offsetX, y = baseY + offsetY, z = baseZ - sinA*offsetX.
	 */
	private float baseX;
	private float baseY;
	private float baseZ;
	private float offsetX;
	private float offsetY;
	/**
	 * Floor contact happens when offsetY < floorY; it is set to -y at launch and rebound, so
	 * contact means world y drops below 0, and to 0 after a floor bounce.
	 */
	private float floorY;
	float cosA;
	float sinA;

	private float velX;
	private float velY;
	float speed;
	/**
	 * Caps velY on the next floor bounce, then becomes 80% of that bounce's velY, so each bounce
	 * rises no higher than the last; fire() leaves the first bounce uncapped.
	 */
	private float peakY;
	private float dx;
	private float dy;

	int targetIndex;
    private boolean nearEdge;
    /**
     * Zone code seen when the previous tick crossed z=-4016 (lastRightRegion does the same for
     * z=+4016); -1 means no crossing, so the next crossing is never treated as the same zone.
     */
    private int lastLeftRegion = -1;
	private int lastRightRegion = -1;

    /**
     * Set by reset() and step() so predictPath() recomputes only when the flight has changed.
     */
    private boolean dirty;
	float[] pathX;
	float[] pathY;
	float[] pathZ;

	/**
	 * Position at the end of the previous update(); the crossing tests use it as the start of this
	 * tick's movement segment.
	 */
	float startX;
	private float startY;
	float startZ;
	private boolean inBounds = true;
    boolean landed;

	int pendingCount;
	Target hitTarget;
    Target target;
    Target bounceTarget;

    /**
     * Must run before any flight, because fire() reads trajectory[0] and step() stops against
     * trajectoryLength.
     */
    public static void loadTrajectory() throws IOException {
		trajectory = (float[]) readArray(0, 3, 4, new DataInputStream(openResource("shot.bin")));
		trajectoryLength = trajectory.length;
	}

	public static void releaseTrajectory() {
		trajectory = null;
	}

	/**
	 * The path arrays hold nine entries, one per look-ahead step in predictPath().
	 */
	public Shot(Level level) {
		super(7, 16, 5);
		shadow = new Body(8, 0, 1);
		shadow.animation = new Animation(this, 1, Animation.frameIndices, Animation.frameOffsets, false, false);
		this.level = level;
        this.zones = this.level.world.zones;
        this.animation = new Animation(this, 1, frameIndices, frameOffsets, false, false);
		pathX = new float[9];
		pathY = new float[9];
		pathZ = new float[9];
	}

	/**
	 * stop() clears flying first, so no integration runs until fire(); clearing both regions makes
	 * the next plane crossing count as a fresh entry.
	 */
	public final void reset(float x, float y, float z) {
		stop();
		this.x = startX = x;
		this.y = startY = y;
		this.z = startZ = z;
		lastLeftRegion = -1;
		lastRightRegion = -1;
		bounced = false;
		dirty = true;
		landed = false;
		inBounds = true;
        alive = true;
		bounceTarget = target = hitTarget = null;
		targetIndex = -1;
		nearEdge = false;
	}
	
	public final void setPosition(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	/**
	 * While flying, the base moves as well, because integrate() rebuilds x/z from base plus offset
	 * and would otherwise snap back on the next step.
	 */
	public final void move(float dx, float dz) {
		this.x += dx;
		this.z += dz;
		if (flying) {
			baseX += dx;
			baseZ += dz;
		}
	}
	
	/**
	 * A recorded hit takes precedence over the aimed target.
	 */
	public final Target getTarget() {
        if (hitTarget != null) {
            return hitTarget;
        }
		return target;
	}
	
	/**
	 * Compares squared distances, so the caller passes the radius squared, e.g. 100 for a radius
	 * of 10.
	 */
	public final boolean isWithinRadius(float x, float y, float z, float radiusSq) {
        final float dx = x - this.x;
        final float dy = y - this.y;
        final float dz = z - this.z;
		return dx * dx + dy * dy + dz * dz <= radiusSq;
    }

    /**
     * Launch setup: elevation is converted from degrees to radians, then split into the horizontal
     * speed velX and the vertical speed velY.
     */
    public final void fire(float hdg, float elevation, float power, float spinInput, Target target, int targetIndex) {
		this.target = target;
		this.targetIndex = targetIndex;
		setAngle(hdg);
		elevation *= 0.017453292f;
		velX = (float) Math.cos(elevation) * power;
		velY = (float) Math.sin(elevation) * power;
		peakY = Float.MAX_VALUE;
        float abs = Math.abs(spinInput);
        // Spin grows with power up to double the input: with power 100 the multiplier is 0.2, so
        // spinInput 10 gives (10+2)*0.012 = 0.144 and spinDecay = 100*0.144*0.0014 ≈ 0.0202. The
        // multiplier reaches 1 at a power of about 224.
        float multiplier = Math.min(power * power * 2e-05f, 1.0f);
        spin = (abs + multiplier * abs) * 0.012f;
        if (spinInput < 0.0f) {
            spin = -spin;
        }
		spinDecay = power * spin * 0.0014f;
		baseX = x;
		baseY = y;
		baseZ = z;
        floorY = -y;
        fallSpeed = 0.4f;
        frame = 0;
		age = 0;
		offsetX = 0.0f;
		offsetY = 0.0f;
		flying = true;
		// Precomputes the first step's delta and speed from a zero offset, exactly as integrate()
		// will, so speed is meaningful before the first step.
		progress = trajectory[frame];
        remaining = 1.0f - progress;
        float v = 20.0f * remaining;
        dx = velX * v;
        dy = v * (velY + 196.0f) - 196.0f * fallSpeed;
        speed = (float) Math.sqrt(dx * dx + dy * dy);
	}
	
	public final void stop() {
		flying = false;
		speed = spinDecay = spin = 0.0f;
	}

	/**
	 * Only the horizontal position returns to the previous tick's point; y is left unchanged.
	 */
	public final void snapBack() {
		if (flying) {
			move(startX - x, startZ - z);
		}
	}

	/**
	 * Runs up to nine steps ahead to fill pathX/pathY/pathZ, stopping where step() would at the end
	 * of the trajectory table, then restores every field integrate()
	 * touches, so prediction leaves the live flight unchanged. It only recomputes after reset() or
	 * step() set dirty.
	 */
	public final void predictPath() {
		if (dirty) {
			float savedFallSpeed = fallSpeed;
			int savedFrame = frame;
			int savedAge = age;
			float savedOffsetX = offsetX;
			float savedOffsetY = offsetY;
			float savedDx = dx;
			float savedDy = dy;
			float savedSpeed = speed;
			float savedVelX = velX;
			float savedVelY = velY;
			float savedPeakY = peakY;
			float savedBaseX = baseX;
			float savedBaseY = baseY;
			float savedBaseZ = baseZ;
			float savedX = x;
			float savedY = y;
			float savedZ = z;
			float savedFloorY = floorY;
			for (int i = 0; i < 9; ++i) {
				// Mirrors step()'s end-of-table stop; once it fails, the remaining entries repeat
				// the last position.
				if (flying && frame < trajectoryLength - 1) {
					integrate();
				}
				pathX[i] = x;
				pathY[i] = y;
				pathZ[i] = z;
				fallSpeed += 0.4f;
				frame++;
				age++;
			}
			fallSpeed = savedFallSpeed;
			frame = savedFrame;
			age = savedAge;
			offsetX = savedOffsetX;
			offsetY = savedOffsetY;
			dx = savedDx;
			dy = savedDy;
			speed = savedSpeed;
			velX = savedVelX;
			velY = savedVelY;
			peakY = savedPeakY;
			baseX = savedBaseX;
			baseY = savedBaseY;
			baseZ = savedBaseZ;
			x = savedX;
			y = savedY;
			z = savedZ;
			floorY = savedFloorY;
			// Any floor bounce during prediction set bounced, which would otherwise make update()
			// apply the heavy post-bounce spin change.
			bounced = false;
			dirty = false;
		}
	}

	/**
	 * Does nothing until fire() has set flying; after a floor bounce, frame goes from -1 to 0
	 * here, restarting the table.
	 */
	public final void step() {
		if (alive && flying) {
			integrate();
			dirty = true;
			fallSpeed += 0.4f;
			frame++;
			age++;
			// Stops after 1024 ticks, at the end of the table, or when slow and low, e.g. speed
			// 0.5 with y 0.3.
			if (age >= 1024 || frame >= trajectoryLength - 1 || (speed < 1.0f && y <= speed)) {
				stop();
			}
		}
	}

	/**
	 * Offsets are functions of the frame, not running sums: with progress 0.9, v = 2, so velX 10
	 * gives offsetX 20. dx/dy are the change from the last offset, and speed is their length.
	 */
	private void integrate() {
		progress = trajectory[frame];
        remaining = 1.0f - progress;
        float v = 20.0f * remaining;
        float prevOffsetX = offsetX;
		float prevOffsetY = offsetY;
		offsetX = velX * v;
		offsetY = v * (velY + 196.0f) - 196.0f * fallSpeed;
		dx = offsetX - prevOffsetX;
		dy = offsetY - prevOffsetY;
		speed = (float) Math.sqrt(dx * dx + dy * dy);
		// Reached the floor: bounce with damped velocity from the impact point
		if (offsetY < floorY) {
			// New velocities are scaled from the last step's delta, and velY is limited by peakY.
			// frame -1 and fallSpeed 0 become 0 and 0.4 after the caller increments them, matching
			// fire()'s start.
			velX = dx * 2.44f;
			velY = Math.min(-dy * 1.854f, peakY);
			peakY = velY * 8.0f / 10.0f;
            fallSpeed = 0.0f;
			frame = -1;
			// Moves the base to the impact point; baseY plus floorY puts y at floor level, and
			// floorY 0 then makes the base itself the floor.
			baseX += cosA * offsetX;
			baseY += floorY;
			baseZ -= sinA * offsetX;
			x = baseX;
			y = baseY;
            z = baseZ;
            floorY = offsetX = offsetY = 0.0f;
			// A very small horizontal delta zeroes speed, so step()'s slow-and-low test (0 <= y at
			// floor level) ends the flight.
			if (Math.abs(dx) < 0.06f) {
				speed = 0.0f;
			}
			bounced = true;
            landed = false;
			return;
		}
		x = baseX + cosA * offsetX;
		y = baseY + offsetY;
		z = baseZ - sinA * offsetX;
	}

	public final void update() {
		// -1 means this tick did not cross z=-4016; other values are codes that are resolved below
		// and passed to level.notify.
		int stateChange = -1;
        boolean sameZone;
        if (z < -4016.0f) {
			stateChange = 0;
			// The segment started before the plane, so the crossing point is interpolated: startZ
			// -4000 and z -4032 give depth -16 and dz -32, so the point lies halfway along dx and
			// dy.
			if (startZ >= -4016.0f) {
                float dx = x - startX;
				float dy = y - startY;
				float dz = z - startZ;
				float depth = -4016.0f - startZ;
                float intX = dx * depth / dz;
                float intY = dy * depth / dz;
                float x = intX + startX;
                float y = intY + startY;
				// Zone bits: +1 when |x|<342, +2 when |x|>390, +4 when y<220, +8 when y>268;
				// values between those bounds add nothing. So 5 lies inside both limits, while 0,
				// 1 and 4 touch a band.
				int zone = 0;
				if (x > -342.0f && x < 342.0f) {
					zone++;
				} else if (x < -390.0f || x > 390.0f) {
                    zone += 2;
				}
                if (y < 220.0f) {
					zone += 4;
                } else if (y > 268.0f) {
                    zone += 8;
				}
                // Compared with the zone from the previous tick's crossing, so a repeat takes the
                // containment branch instead of deflecting again.
                sameZone = zone == lastLeftRegion;
				lastLeftRegion = zone;
				switch (zone) {
					case 0:
						if (sameZone) {
							if (!(y < 244.0f && (x > 0.0f ? x < 366.0f : x > -366.0f))) {
								releaseBottomZones();
								stateChange = 1;
							} else {
								nearEdge = true;
								hitBottomZones();
								stateChange = 4;
							}
						} else {
							// Bit 0 is set when |x| exceeds 366 and bit 1 when y is below 244. For
							// example, x=370 and y=250 give a=-4 and state 1, so spin = 179*4/24 ≈
							// 29.8 and angle = -179*6/24 ≈ -44.75.
							int state = 0;
							float a;
							if (x <= 0.0f) {
								a = -366.0f - x;
								if (a > 0.0f) {
									state++;
								}
							} else {
								a = 366.0f - x;
								if (a < 0.0f) {
									state++;
								}
							}
							float b = 244.0f - y;
							if (b > 0.0f) {
								state += 2;
							}
							switch (state) {
								case 0:
									deflect(x, y, -4016.0f, 0.0f, 179.0f * b / 24.0f, 2.25f);
									break;
								case 1:
								case 2:
									deflectWithSpin(x, y, -4016.0f, heading - 90.0f, -179.0f * a / 24.0f, 179.0f * b / 24.0f,
											2.25f);
									break;
								case 3:
									reboundWithSpin(x, y, -4016.0f, heading - 90.0f, -179.0f * a / 24.0f, 2.25f);
									break;
							}
							level.sound.play(soundId(87), 1, 20);
							stateChange = 10;
						}
						break;
					case 1:
						if (sameZone) {
							if (y >= 244.0f) {
								releaseBottomZones();
								stateChange = 1;
							} else {
								nearEdge = true;
								hitBottomZones();
								stateChange = 4;
							}
						} else {
							deflect(x, y, -4016.0f, 0.0f, 179.0f * (244.0f - y) / 24.0f, 2.25f);
							level.sound.play(soundId(86), 1, 20);
							stateChange = 8;
						}
						break;
					case 4:
						if (sameZone) {
							if (!(y < 244.0f && (x > 0.0f ? x < 366.0f : x > -366.0f))) {
								releaseBottomZones();
								stateChange = 1;
							} else {
								nearEdge = true;
								hitBottomZones();
								stateChange = 4;
							}
						} else {
							reboundWithSpin(x, y, -4016.0f, heading - 90.0f,
									-179.0f * ((x <= 0.0f) ? (-366.0f - x) : (366.0f - x)) / 24.0f, 2.25f);
							level.sound.play(soundId(85), 1, 20);
							stateChange = 6;
						}
						break;
					case 5:
						if (hitTarget == null || hitTarget.state != 2) {
							nearEdge = true;
							hitBottomZones();
							stateChange = 4;
						}
						break;
					default:
						releaseBottomZones();
						stateChange = 1;
						break;
				}
			} else {
				// Already beyond the plane at the start of the tick: it stays contained while
				// nearEdge is set and is otherwise tested for release.
				if (nearEdge) {
					hitBottomZones();
				} else {
					releaseBottomZones();
				}
				lastLeftRegion = -1;
			}
		} else {
			// In front of the plane the region is forgotten; returning from beyond also clears
			// nearEdge.
			lastLeftRegion = -1;
			if (startZ < -4016.0f) {
				nearEdge = false;
			}
		}
		// With no crossing here, the z=+4016 plane is checked instead; deflection codes from
		// either plane (6–11) all set state 8.
		int state = stateChange;
		switch (stateChange) {
		case -1:
			state = updateState();
			switch (state) {
			case 7:
			case 9:
			case 11:
				setState(8);
				refresh();
				break;
			}
			break;
		case 6:
		case 8:
		case 10:
			setState(8);
			refresh();
			break;
        }
		// The code is reused as the value finally sent to level.notify; the wall checks may
		// override it.
		stateChange = state;
		// Side walls
        if (x < -2516.0f) {
			if (startX >= -2516.0f) {
				stateChange = 3;
            } else if (x < -2984.0f) {
				if (startX >= -2984.0f) {
					if (y <= 100.0f) {
						rebound(-2984.0f, y, z, 90.0f, 0.6f);
					} else {
						inBounds = false;
					}
				} else {
					checkFloor(x + 3000.0f);
				}
			}
        } else if (x > 2516.0f) {
			if (startX <= 2516.0f) {
				stateChange = 3;
            } else if (x > 2984.0f) {
				if (startX <= 2984.0f) {
					if (y <= 100.0f) {
						rebound(2984.0f, y, z, 90.0f, 0.6f);
					} else {
						inBounds = false;
					}
				} else {
					checkFloor(-x + 3000.0f);
				}
			}
		}
		// Back walls
        if (z < -4484.0f) {
			if (startZ >= -4484.0f) {
				if (y <= 100.0f) {
					rebound(x, y, -4484.0f, 0.0f, 0.6f);
				} else {
					inBounds = false;
				}
            } else {
                checkFloor(z + 4500.0f);
            }
        } else if (z > 4484.0f) {
            if (startZ <= 4484.0f) {
				if (y <= 100.0f) {
					rebound(x, y, 4484.0f, 0.0f, 0.6f);
				} else {
					inBounds = false;
				}
            } else {
                checkFloor(-z + 4500.0f);
            }
		}
		// After a bounce, spin turns the heading 25 times harder and both values drop to 40%.
		// Otherwise they decay by 7.2% per tick: spin 0.144 with decay 0.0202 becomes about 0.152.
		if (bounced) {
			setAngle(heading + spin * 25.0f);
            spin = (spin + spinDecay) * 0.4f;
            spinDecay *= 0.4f;
            bounced = false;
        } else {
			setAngle(heading + spin);
            spin = (spin + spinDecay) * 0.928f;
			spinDecay *= 0.928f;
		}
		// Rolls the sprite by speed and spin: speed 10 with no spin advances by 30, so angle 170
		// becomes (170+30+180)%180 = 20, which is frame 0.
		int a = (int) (((speed + Math.abs(spin) * 300.0f)) * 3.0f) % 180;
		angle = (angle + a + 180) % 180;
		animation.frameIndex = angle / 36;
        level.notify(stateChange);
        // Must come last, since every test above reads the previous position.
        startX = x;
		startY = y;
		startZ = z;
	}
	
	/**
	 * Mirrors heading about baseAngle (2*baseAngle - heading, so 30 becomes 150 at 90) and
	 * restarts the table from the given point, with velocity taken from the last step's delta
	 * times power.
	 */
	private void rebound(float x, float y, float z, float baseAngle, float power) {
		setAngle(-heading + baseAngle + baseAngle);
		velY = dy * power;
		velX = dx * power;
        fallSpeed = 0.4f;
        frame = 0;
        floorY = -y;
		this.y = baseY = y;
		this.x = baseX = x;
		this.z = baseZ = z;
		offsetY = offsetX = 0.0f;
		bounced = true;
	}

	private void reboundWithSpin(float x, float y, float z, float baseAngle, float spin, float power) {
		setAngle(-heading + baseAngle + baseAngle + spin);
		velY = dy * power;
		velX = dx * power;
        fallSpeed = 0.4f;
        frame = 0;
        floorY = -y;
		this.y = baseY = y;
		this.x = baseX = x;
		this.z = baseZ = z;
		offsetY = offsetX = 0.0f;
		bounced = true;
	}

	/**
	 * Rotates the unit vector built from (dy, dx)/speed by angle degrees and scales it by
	 * speed*power. A negative horizontal part is flipped along with heading, so the net heading is
	 * negated only when no flip happened.
	 */
	private void deflect(float x, float y, float z, float baseAngle, float angle, float power) {
		float vx = dy / speed;
        float vy = dx / speed;
        float angleRad = angle * 0.017453292f;
		float sinA = (float) Math.sin(angleRad);
		float cosA = (float) Math.cos(angleRad);
		float sp = speed * power;
		velY = (vx * cosA - sinA * vy) * sp;
		velX = (vy * cosA + vx * sinA) * sp;
		if (velX < 0.0f) {
			velX = -velX;
            heading = -heading;
		}
        fallSpeed = 0.4f;
        frame = 0;
        floorY = -y;
        this.y = baseY = y;
        this.x = baseX = x;
        this.z = baseZ = z;
		offsetY = offsetX = 0.0f;
		setAngle(-heading);
        bounced = true;
    }

	/**
	 * Like deflect(), but the final heading is mirrored about baseAngle and offset by spin; a flip
	 * negates spin as well.
	 */
	private void deflectWithSpin(float x, float y, float z, float baseAngle, float spin, float angle, float power) {
        float vx = dy / speed;
        float vy = dx / speed;
        float angleRad = angle * 0.017453292f;
		float sinA = (float) Math.sin(angleRad);
		float cosA = (float) Math.cos(angleRad);
		float sp = speed * power;
		velY = (vx * cosA - sinA * vy) * sp;
		velX = (vy * cosA + vx * sinA) * sp;
		if (velX < 0.0f) {
			velX = -velX;
            heading = -heading;
			spin = -spin;
		}
        fallSpeed = 0.4f;
        frame = 0;
        floorY = -y;
        this.y = baseY = y;
        this.x = baseX = x;
        this.z = baseZ = z;
		offsetY = offsetX = 0.0f;
		setAngle(-heading + baseAngle + baseAngle + spin);
        bounced = true;
    }

	/**
	 * Ends the flight once (y-100)*2 + depth <= 0: at x=-2990 the depth is 10, so y=90 gives -10
	 * and the shot dies.
	 */
	private void checkFloor(float x) {
		if ((y - 100.0f) * 2.0f + x <= 0.0f) {
			alive = false;
		}
	}

	/**
	 * Mirror of the z=-4016 block in update() for the z=+4016 plane: it uses lastRightRegion and
	 * zones[1], returns codes 2, 5, 7, 9 or 11, and uses the opposite sign on the side-spin term.
	 */
	private int updateState() {
        int stateChange = -1;
		if (z > 4016.0f) {
			stateChange = 0;
			if (startZ <= 4016.0f) {
                float dx = x - startX;
                float dy = y - startY;
                float dz = z - startZ;
				float depth = 4016.0f - startZ;
                float intX = dx * depth / dz;
                float intY = dy * depth / dz;
                float x = intX + startX;
                float y = intY + startY;
				int zone = 0;
				if (x > -342.0f && x < 342.0f) {
					zone++;
				} else if (x < -390.0f || x > 390.0f) {
                    zone += 2;
				}
                if (y < 220.0f) {
					zone += 4;
                } else if (y > 268.0f) {
                    zone += 8;
				}
                boolean sameZone = zone == lastRightRegion;
                lastRightRegion = zone;
				switch (zone) {
                    case 0:
						if (sameZone) {
							if (!(y < 244.0f && (x > 0.0f ? x < 366.0f : x > -366.0f))) {
								releaseTopZones();
								stateChange = 2;
							} else {
								nearEdge = true;
								hitTopZones();
								stateChange = 5;
							}
						} else {
							int state = 0;
							float a;
							if (x <= 0.0f) {
								a = -366.0f - x;
								if (a > 0.0f) {
									state++;
								}
							} else {
								a = 366.0f - x;
								if (a < 0.0f) {
									state++;
								}
							}
							float b = 244.0f - y;
							if (b > 0.0f) {
								state += 2;
							}
							switch (state) {
							case 0:
								deflect(x, y, 4016.0f, 0.0f, 179.0f * b / 24.0f, 2.25f);
								break;
							case 1:
							case 2:
								deflectWithSpin(x, y, 4016.0f, heading - 90.0f, 179.0f * a / 24.0f, 179.0f * b / 24.0f,
										2.25f);
								break;
							case 3:
								reboundWithSpin(x, y, 4016.0f, heading - 90.0f, 179.0f * a / 24.0f, 2.25f);
								break;
							}
							level.sound.play(soundId(87), 1, 20);
							stateChange = 11;
						}
						break;
					case 1:
						if (sameZone) {
							if (y >= 244.0f) {
								releaseTopZones();
								stateChange = 2;
							} else {
								nearEdge = true;
								hitTopZones();
								stateChange = 5;
							}
						} else {
							deflect(x, y, 4016.0f, 0.0f, 179.0f * (244.0f - y) / 24.0f, 2.25f);
							level.sound.play(soundId(86), 1, 20);
							stateChange = 9;
						}
						break;
					case 4:
						if (sameZone) {
							if (!(y < 244.0f && (x > 0.0f ? x < 366.0f : x > -366.0f))) {
								releaseTopZones();
								stateChange = 2;
							} else {
								nearEdge = true;
								hitTopZones();
								stateChange = 5;
							}
						} else {
							reboundWithSpin(x, y, 4016.0f, heading - 90.0f,
									179.0f * ((x <= 0.0f) ? (-366.0f - x) : (366.0f - x)) / 24.0f, 2.25f);
							level.sound.play(soundId(85), 1, 20);
							stateChange = 7;
						}
						break;
					case 5:
						if (hitTarget == null || hitTarget.state != 2) {
							nearEdge = true;
							hitTopZones();
							stateChange = 5;
						}
						break;
					default:
						releaseTopZones();
						stateChange = 2;
						break;
				}
			} else {
				if (nearEdge) {
					hitTopZones();
				} else {
					releaseTopZones();
				}
				lastRightRegion = -1;
			}
		} else {
			lastRightRegion = -1;
			if (startZ > 4016.0f) {
				nearEdge = false;
			}
		}
		return stateChange;
	}

	/**
	 * While contained beyond z=-4016, each limit the shot passes (|x|=366, y=244, z=-4260) is
	 * reported to zones[0] with side code 1, 2, 3 or 0, and the shot is pushed back to that limit.
	 */
	private void hitBottomZones() {
        if (x > 366.0f) {
            zones[0].trigger(this, 1, true);
			rebound(366.0f, y, z, 90.0f, 0.2f);
        } else if (x < -366.0f) {
            zones[0].trigger(this, 2, true);
			rebound(-366.0f, y, z, 90.0f, 0.2f);
        }
        if (y > 244.0f) {
            zones[0].trigger(this, 3, true);
            deflectWithSpin(x, 244.0f, z, 90.0f, 180.0f, 180.0f, 0.01f);
        }
        if (z < -4260.0f) {
            zones[0].trigger(this, 0, true);
            rebound(x, y, -4260.0f, 0.0f, 0.2f);
		}
	}

	private void hitTopZones() {
        if (x > 366.0f) {
            zones[1].trigger(this, 1, true);
			rebound(366.0f, y, z, 90.0f, 0.2f);
        } else if (x < -366.0f) {
            zones[1].trigger(this, 2, true);
			rebound(-366.0f, y, z, 90.0f, 0.2f);
        }
        if (y > 244.0f) {
            zones[1].trigger(this, 3, true);
            deflectWithSpin(x, 244.0f, z, 90.0f, 180.0f, 180.0f, 0.01f);
        }
        if (z > 4260.0f) {
            zones[1].trigger(this, 0, true);
            rebound(x, y, 4260.0f, 0.0f, 0.2f);
		}
	}

	/**
	 * Acts only when the shot is inside the limits; the previous position decides which limit it
	 * came through, and each is reported with false.
	 */
	private void releaseBottomZones() {
        if (z >= -4260.0f && y <= 244.0f && x >= -366.0f && x <= 366.0f) {
            if (startX > 366.0f) {
                zones[0].trigger(this, 1, false);
				rebound(366.0f, y, z, 90.0f, 0.2f);
            } else if (startX < -366.0f) {
                zones[0].trigger(this, 2, false);
				rebound(-366.0f, y, z, 90.0f, 0.2f);
            }
            if (startY >= 244.0f) {
                zones[0].trigger(this, 3, false);
                deflectWithSpin(x, 244.0f, z, 90.0f, 180.0f, 180.0f, 1.7f);
            }
            if (startZ < -4260.0f) {
                zones[0].trigger(this, 0, false);
                rebound(x, y, -4260.0f, 0.0f, 0.2f);
			}
		}
	}

	private void releaseTopZones() {
        if (z <= 4260.0f && y <= 244.0f && x >= -366.0f && x <= 366.0f) {
            if (startX > 366.0f) {
                zones[1].trigger(this, 1, false);
				rebound(366.0f, y, z, 90.0f, 0.2f);
            } else if (startX < -366.0f) {
                zones[1].trigger(this, 2, false);
				rebound(-366.0f, y, z, 90.0f, 0.2f);
            }
            if (startY >= 244.0f) {
                zones[1].trigger(this, 3, false);
                deflectWithSpin(x, 244.0f, z, 90.0f, 180.0f, 180.0f, 1.7f);
            }
            if (startZ > 4260.0f) {
                zones[1].trigger(this, 0, false);
                rebound(x, y, 4260.0f, 0.0f, 0.2f);
			}
		}
	}

	/**
	 * Reads heading back after setHeading instead of using the argument, so cosA/sinA match the
	 * value Body stored.
	 */
	private void setAngle(float angle) {
		super.setHeading(angle);
		angle = heading * 0.017453292f;
		cosA = (float) Math.cos(angle);
		sinA = (float) Math.sin(angle);
	}
	
	public final boolean isActive() {
		return alive && inBounds;
	}

	/**
	 * The shadow copies only x and z, so it follows the ground track whatever the shot's height.
	 */
	public final void drawShadow(int pass) {
		if (inBounds) {
			shadow.x = x;
			shadow.z = z;
			shadow.draw(null, false);
			shadow.update();
		}
	}
}
