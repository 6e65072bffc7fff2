/*
 * A rectangle is widened at construction so that edges at or past the screen border reach further
 * outward, then painted in one of nine styles picked by type and coloured by colorScheme, and
 * tested for overlap against other rectangles. The widening reads GameEngine.viewOffsetX/Y only
 * once, so later changes to those offsets do not move existing widgets. paint adds the caller's
 * offset to every coordinate and sets its own clip in each style, replacing whatever clip the
 * caller had.
 */
import javax.microedition.lcdui.Graphics;

/**
 * This class is used for quickly rendering common UI elements.
 */
public final class Widget {

	public int x;
	public int y;
	public int height;
	public int width;
	public boolean removed;
	/**
	 * Values 0 to 4 select the colours in setFillColor and setHighlightColor; any other value
	 * leaves the current Graphics colour unchanged.
	 */
	public int colorScheme;
	/**
	 * Values 0 to 8 select a style in paint, and any other value draws nothing; hitTest also reads
	 * it to exempt type 3.
	 */
	public byte type;

	/**
	 * Creates a simple 2D axis aligned rectangular shape and extends the edges
	 * touching the screen border by GameEngine.viewOffsetX/Y
	 */
	public Widget(int x, int y, int width, int height, int colorScheme, byte type) {

		//set type
		this.type = type;
		//set color scheme
		this.colorScheme = colorScheme;
		//set position
		this.x = x;
		this.y = y;
		//set size
		this.width = width;
		this.height = height;
		this.removed = false;

		//compensate for device specific screen insets
		if (this.x <= 0) {
			// Moving x left and adding the same amount to width keeps the right edge in place, so
			// the check below still tests the original right edge.
			this.x = this.x - (24 + GameEngine.viewOffsetX);
			this.width = this.width + (24 + GameEngine.viewOffsetX);
		}
		// Example: x=0, width=128, viewOffsetX=0 becomes x=-24, width=152 in the step above;
		// x+width is still 128, so width grows again to 176.
		if ((this.x + this.width) >= 128) {
			this.width = this.width + (24 + GameEngine.viewOffsetX);
		}
		if (this.y <= 0) {
			// The vertical edges grow by viewOffsetY alone, without the extra 24 used
			// horizontally.
			this.y = this.y - GameEngine.viewOffsetY;
			this.height = this.height + GameEngine.viewOffsetY;
		}
		if ((this.y + this.height) >= 128) {
			this.height = this.height + GameEngine.viewOffsetY;
		}
	}

	public final void paint(Graphics g, int offsetX, int offsetY) {

		//select rendering method on type
		switch (type) {

			//generic
			case 0: {
				
				g.setClip(offsetX + this.x, offsetY + this.y, this.width, this.height);
				setFillColor(g, 0);
				g.fillRect(offsetX + this.x, offsetY + this.y, this.width, this.height);

				setHighlightColor(g, 0);
				// The four highlight lines trace a rectangle inset by one pixel, from x+1 to
				// x+width-2 and y+1 to y+height-2.
				g.drawLine(offsetX + this.x + 1, offsetY + this.y + 1,
						offsetX + this.x + this.width - 2, offsetY + this.y + 1);
				g.drawLine(offsetX + this.x + 1, offsetY + this.y + this.height - 2,
						offsetX + this.x + this.width - 2, offsetY + this.y + this.height - 2);
				g.drawLine(offsetX + this.x + 1, offsetY + this.y + this.height - 2,
						offsetX + this.x + 1, offsetY + this.y + 1);
				g.drawLine(offsetX + this.x + this.width - 2, offsetY + this.y + this.height - 2,
						offsetX + this.x + this.width - 2, offsetY + this.y + 1);

				break;
			}

			//checker
			case 1: {
				
				g.setClip(offsetX + this.x, offsetY + this.y, this.width, this.height);
				setFillColor(g, 0);				
				g.fillRect(offsetX + this.x + 1, offsetY + this.y + 1, this.width - 2, this.height - 2);
				setHighlightColor(g, 0);	


				//checker 
				int cy = (this.height >> 4) + 1;
				// Rows are predecremented from (height>>4)+1, so they run from height>>4 down to
				// 0: height 40 gives rows 2, 1, 0 at y offsets 32, 16, 0. Each row has 16-pixel
				// squares every 32 pixels, with odd rows shifted left by 16 to alternate; the clip
				// trims squares that spill past the edges.
				while (--cy >= 0) {
					int cx = (this.width >> 5) + 1;
					while (--cx >= 0) {
						g.fillRect(offsetX + this.x + (cx << 5) - ((cy % 2) << 4),
								offsetY + this.y + (cy << 4), 16, 16);
					}
				}

				//border
				g.setColor(0, 0, 0);
				g.drawRect(offsetX + this.x, offsetY + this.y, this.width - 1, this.height - 1);

				break;
			}

			//half checker 
			case 2: {

				g.setClip(offsetX + this.x, offsetY + this.y, this.width, this.height);
				setFillColor(g, 0);
				g.fillRect(offsetX + this.x + 1, offsetY + this.y + 1, this.width - 2, this.height - 2);
				setHighlightColor(g, 0);

				//half checker 
				int cy = (this.height >> 3) + 1;
				// Same pattern at half scale: 8-pixel squares every 16 pixels, with odd rows
				// shifted left by 8. Width 20 gives columns 1 and 0 at x offsets 16 and 0, or 8
				// and -8 on odd rows.
				while (--cy >= 0) {
					int cx = (this.width >> 4) + 1;
					while (--cx >= 0) {
						g.fillRect(offsetX + this.x + (cx << 4) - ((cy % 2) << 3),
								offsetY + this.y + (cy << 3), 8, 8);
					}
				}

				//border
				g.setColor(0, 0, 0);
				g.drawRect(offsetX + this.x, offsetY + this.y, this.width - 1, this.height - 1);

				break;
			}

			//waves 
			case 3: {
				
				g.setClip(offsetX + this.x, offsetY + this.y, this.width, this.height);
				//background
				g.setColor(0, 0, 255);
				// The fill leaves the top 8 pixels open for the wedges drawn below.
				g.fillRect(offsetX + this.x, offsetY + this.y + 8, this.width, this.height - 8);
				//foreground
				int wy = (this.width >> 4) + 2;
				// Wedges run from (width>>4)+1 down to 0, 16 pixels apart, each a 45-degree slice
				// drawn in the same blue. Subtracting GameEngine.timer%16 slides the row left as
				// the timer advances and wraps every 16 ticks; the extra wedge keeps the right end
				// covered when the row is shifted by up to 15.
				while (--wy >= 0) {
					g.fillArc(offsetX + this.x + (wy << 4) - (GameEngine.timer % 16),
							offsetY + this.y, 16, 16, 0, 45);
				}

				break;
			}

			//slashes
			case 4: {

				g.setClip(offsetX + this.x, offsetY + this.y, this.width, this.height);
				setFillColor(g, 0);
				g.fillRect(offsetX + this.x, offsetY + this.y, this.width, this.height);
				setHighlightColor(g, 0);

				int sx = this.width >> 4;
				// sx runs from (width>>4)-1 down to -(width>>5): width 64 gives 3 down to -2, so
				// lines start at x offsets 48 through -32 in 16-pixel steps. Each line descends
				// height pixels to the right, and a mirrored set runs from the right edge. The
				// negative starts begin left of the widget so its lower-left area also gets lines.
				while (--sx >= -(this.width >> 5)) {
					g.drawLine(offsetX + this.x + (sx << 4), offsetY + this.y + 1,
							offsetX + this.x + (sx << 4) + this.height, offsetY + this.y + this.height - 1);
					g.drawLine(offsetX + this.x + this.width - (sx << 4), offsetY + this.y + 1,
							offsetX + this.x + (this.width - (sx << 4)) - this.height, offsetY + this.y + this.height - 1);
				}

				//borders
				g.setColor(0, 0, 0);
				g.drawRect(offsetX + this.x, offsetY + this.y, this.width - 1, this.height - 1);
				g.setColor(255, 255, 255);
				// The white rectangle sits one pixel inside the black outer border.
				g.drawRect(offsetX + this.x + 1, offsetY + this.y + 1, this.width - 3, this.height - 3);

				break;
			}

			//window
			case 5: {
				
				g.setClip(offsetX + this.x, offsetY + this.y, this.width, this.height);
				setFillColor(g, 0);
				g.fillRect(offsetX + this.x, offsetY + this.y, this.width, this.height);

				//black border 1
				g.setColor(0, 0, 0);
				g.drawRect(offsetX + this.x, offsetY + this.y, this.width - 1, this.height - 1);
				// Two nested black rectangles give a two-pixel outer border.
				g.drawRect(offsetX + this.x + 1, offsetY + this.y + 1, this.width - 2, this.height - 2);

				//header
				setHighlightColor(g, 0);
				g.drawRect(offsetX + this.x + 2, offsetY + this.y + 2, this.width - 4, this.height - 4);
				// A 4-pixel header bar is drawn in the highlight colour, with a black line at y+7
				// beneath it.
				g.fillRect(offsetX + this.x + 2, offsetY + this.y + 2, this.width - 4, 4);
				g.setColor(0, 0, 0);
				g.drawLine(offsetX + this.x + 2, offsetY + this.y + 7,
						offsetX + this.x + this.width - 4, offsetY + this.y + 7);

				break;
			}

			//menu sheet
			case 6: {

				g.setClip(offsetX + this.x, offsetY + this.y, this.width, this.height);
				g.setColor(163, 191, 201);
				// The body fill starts 16 pixels down, leaving the top strip for the tabs.
				g.fillRect(offsetX + this.x, offsetY + this.y + 16, this.width, this.height - 16);
				g.setColor(0, 0, 0);
				g.drawRect(offsetX + this.x, offsetY + this.y + 1, this.width - 1, this.height - 2);
				g.drawRect(offsetX + this.x + 1, offsetY + this.y + 2, this.width - 2, this.height - 3);

				// The clip moves in by two pixels on the left and top only, so the tabs cannot
				// overdraw the border pixels drawn there.
				g.setClip(offsetX + this.x + 2, offsetY + this.y + 2, this.width - 2, this.height - 2);
				//tab divider
				g.setColor(0, 0, 0);
				g.drawRect(offsetX + this.x, offsetY + this.y + 1, this.width, 15);

				// One tab every 64 pixels, from (width>>6)+1 down to 0: width 128 gives px offsets
				// 128, 64 and 0, and the tab at 128 falls outside the clip.
				int ddx = (this.width >> 6) + 2;
				while (--ddx >= 0) {

					int px = offsetX + this.x + (ddx << 6);
					//tab
					g.setColor(151, 159, 167);
					// Each tab is 32 pixels wide and half the widget's height, with white double
					// lines on its sides and bottom.
					g.fillRect(px, offsetY + this.y, 32, this.height >> 1);
					g.setColor(0, 0, 0);
					g.drawRect(px, offsetY + this.y, 32, this.height >> 1);

					//tab joints
					g.setColor(255, 255, 255);
					g.drawLine(px + 1, offsetY + this.y + 1,
							px + 1, offsetY + this.y + (this.height >> 1) - 2);
					g.drawLine(px + 2, offsetY + this.y + 1,
							px + 2, offsetY + this.y + (this.height >> 1) - 2);

					g.drawLine(px + 31, offsetY + this.y + 1,
							px + 31, offsetY + this.y + (this.height >> 1) - 2);
					g.drawLine(px + 30, offsetY + this.y + 1,
							px + 30, offsetY + this.y + (this.height >> 1) - 2);

					g.drawLine(px + 2, offsetY + this.y + (this.height >> 1) - 1,
							px + 30, offsetY + this.y + (this.height >> 1) - 1);
					g.drawLine(px + 2, offsetY + this.y + (this.height >> 1) - 2,
							px + 30, offsetY + this.y + (this.height >> 1) - 2);

					//soft cloth
					g.setColor(245, 223, 157);
					// The cloth fills the remaining 31 pixels of each 64-pixel period, starting
					// just past the tab, and is split by a divider 48 pixels from the tab's left
					// edge.
					g.fillRect(px + 33, offsetY + this.y + 3, 31, 10);
					g.setColor(235, 203, 137);
					g.fillRect(px + 33, offsetY + this.y + 12, 31, 4);

					//divider line
					g.setColor(133, 161, 171);
					g.drawLine(px + 48, offsetY + this.y + 16, px + 48, offsetY + this.y + this.height - 1);

				}


				break;
			}

			//smooth window
			case 7: {

				// The clip is one pixel wider and taller because drawRect(x, y, width, height)
				// covers width+1 by height+1 pixels; without it the right and bottom outer lines
				// would be cut off.
				g.setClip(offsetX + this.x, offsetY + this.y, this.width + 1, this.height + 1);
				g.setColor(127, 138, 155);
				// The face is inset by 3, inside a black outline and two lighter bevel rectangles.
				g.fillRect(offsetX + this.x + 3, offsetY + this.y + 3, this.width - 6, this.height - 6);
				g.setColor(0, 0, 0);
				g.drawRect(offsetX + this.x, offsetY + this.y, this.width, this.height);
				g.drawRect(offsetX + this.x + 3, offsetY + this.y + 3, this.width - 6, this.height - 6);
				g.setColor(165, 181, 189);
				g.drawRect(offsetX + this.x + 1, offsetY + this.y + 1, this.width - 2, this.height - 2);
				g.drawRect(offsetX + this.x + 2, offsetY + this.y + 2, this.width - 4, this.height - 4);

				break;
			}


			//tool tip
			case 8: {

				g.setClip(offsetX + this.x, offsetY + this.y, this.width, this.height);
				g.setColor(127, 138, 155);
				g.fillRect(offsetX + this.x, offsetY + this.y, this.width, this.height);

				g.setColor(251, 157, 9);
				// This 8-pixel header band gets a white centre line, then is filled with amber,
				// which is also the colour of the vertical stripes.
				g.drawRect(offsetX + this.x, offsetY + this.y, this.width, 8);
				g.setColor(255, 255, 255);
				g.drawLine(offsetX + this.x + 1, offsetY + this.y + 4,
						offsetX + this.x + this.width, offsetY + this.y + 4);
				g.setColor(255, 192, 41);
				g.fillRect(offsetX + this.x + 1, offsetY + this.y + 1, this.width - 2, 7);


				// Stripes start at ((width-2)>>4)-1: width 50 gives 48>>4=3, so lines at x offsets
				// 32, 16 and 0, dropping from the header to the bottom; the line at 0 is covered
				// by the black border.
				int sx = (this.width - 2) >> 4;
				while (--sx >= 0) {
					g.drawLine(offsetX + this.x + (sx << 4), offsetY + this.y + 8,
							offsetX + this.x + (sx << 4), offsetY + this.y + this.height);
				}

				g.setColor(0, 0, 0);
				g.drawRect(offsetX + this.x, offsetY + this.y, this.width - 1, this.height - 1);

				break;
			}

		}

	}

	/**
	 * mod is subtracted from each channel, and paint always passes 0. Each result must stay within
	 * 0 to 255 or Graphics.setColor throws IllegalArgumentException, so scheme 0 accepts only mod
	 * 0.
	 */
	private void setFillColor(Graphics g, int mod) {

		switch (colorScheme) {

			case 0: {
				g.setColor(0 - mod, 0 - mod, 0 - mod);
				break;
			}

			case 1: {
				g.setColor(255 - mod, 217 - mod, 9 - mod);
				break;
			}

			case 2: {
				g.setColor(255 - mod, 198 - mod, 1 - mod);
				break;
			}

			case 3: {
				g.setColor(68 - mod, 87 - mod, 143 - mod);
				break;
			}

			case 4: {
				g.setColor(160 - mod, 145 - mod, 150 - mod);
				break;
			}

		}
	}

	private void setHighlightColor(Graphics g, int mod) {
		
		// The same rule on mod applies here, bounded by each scheme's smallest channel; for
		// example, scheme 2 allows at most 18.
		switch (colorScheme) {

			case 0: {
				g.setColor(255 - mod, 255 - mod, 255 - mod);
				break;
			}

			case 1: {
				g.setColor(253 - mod, 53 - mod, 213 - mod);
				break;
			}

			case 2: {
				g.setColor(180 - mod, 117 - mod, 18 - mod);
				break;
			}

			case 3: {
				g.setColor(74 - mod, 119 - mod, 158 - mod);
				break;
			}

			case 4: {
				g.setColor(214 - mod, 209 - mod, 213 - mod);
				break;
			}

		}
	}

	/**
	 * Basic collision detection between two axis aligned rectangular objects.
	 */
	public final boolean hitTest(int secondX, int secondY, int secondW, int secondH, int secondType) {
		
		// Edge comparisons below are inclusive, so rectangles that only touch still count as a
		// hit: with x=0 and width=10, eastEdge is 10, and secondX=10 returns true.
		int westEdge = this.x;
		int northEdge = this.y;
		int eastEdge = this.x + this.width;
		int southEdge = this.y + this.height;

		//objects of type 5 never collide with waves (type 3)
		if (secondType == 5) {
			// Only a type 5 argument against this type 3 widget is exempt; a type 5 widget tested
			// against secondType 3 still goes to the box test.
			if (this.type == 3) {
				return false;
			}
		}

		//container intersecting check
		if ((secondX <= eastEdge) && 
			((secondX + secondW) >= westEdge) && 
			(secondY <= southEdge) && 
			((secondY + secondH) >= northEdge)) {
			
			return true;
		} else {
			
			return false;
		}
	}
}
