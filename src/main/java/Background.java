/*
 * Paints a widget's background in one of several styles, taken from the parent widget's bounds at
 * construction, by switching on the style code inside paint. Styles either fill with a palette
 * color, tile a shared image over the area, draw a bar from mirrored caps around tiled fill, or
 * draw arrows and coin artwork. Most image styles narrow the Graphics clip to draw each half, so
 * paint saves the incoming clip first and restores it on exit. Images come from static GameState
 * fields, which must be loaded before any paint call.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Background extends Widget {
	
	/**
	 * Fill color for styles 4, 7 and 11; the constructor switches it to the selected color for
	 * style 11.
	 */
	int color = Palette.backColor;
	/**
	 * Kept for its selected flag, and cast to GameDialog under style 13, so that style needs a
	 * GameDialog parent.
	 */
	private Widget parent = null;
	
	/**
	 * Copies the parent's position, size and scene once, so later changes to the parent's bounds
	 * do not move this background.
	 */
	public Background( short style, Widget parent ) {
		super( parent.x, parent.y, parent.width, parent.height, parent.scene );
		this.parent = parent;
		this.style = style;
		
		switch( style ) {
			case 11: color = Palette.selectedColor; break;
		}
	}
	
	public final void paint( Graphics g ) {
		// Every case may change the clip, so the caller's clip is saved here and restored at the
		// end.
		final int savedClipX = g.getClipX();
		final int savedClipY = g.getClipY();
		final int savedClipWidth = g.getClipWidth();
		final int savedClipHeight = g.getClipHeight();
		
		switch( style ) {
			case 2:
			{
				Image leftCap = GameState.leftCap;
				Image innerEdge = GameState.innerEdge;
				Image fill = GameState.titleFill;
				
				final int insetX = Palette.frameColors.length;
				final int insetY = Palette.frameColors.length;

				int innerX = x + insetX;
				int innerY = this.y + insetY;
				int innerWidth = width - ( insetX << 1 );
				int innerHeight = height;

				int leftCapWidth = leftCap.getWidth();
				int innerEdgeWidth = innerEdge.getWidth();
				int fillWidth = fill.getWidth();

				// The addition binds before the shift, so this is innerWidth minus twice (cap +
				// edge); for example 100 - 2*(10 + 4) = 72 px of fill.
				int fillSpan = innerWidth - ( leftCapWidth + innerEdgeWidth << 1 );
				boolean fillBack = true;
				if ( fillSpan >= 0 ) {
					if ( fillSpan != 0 ) {
						// Ceiling division: a 72 px span with 16 px tiles gives 72 / 16 = 4,
						// remainder 8, so 5 tiles, with the last one overrunning.
						final int tileCount = fillWidth >= fillSpan ? 1 : ( fillSpan % fillWidth == 0 ? fillSpan / fillWidth : ( fillSpan / fillWidth ) + 1 );
						for ( int i = 0; i < tileCount; i++ ) {

							AppUtils.drawTransformedImage( g, fill, innerX + ( i * fillWidth ) + leftCapWidth + innerEdgeWidth, innerY, 0 );
						}
					}
				} else if ( innerWidth < ( leftCapWidth << 1 ) + 0 ) {
					fillBack = false;
				}
				
				// Left half rounded up, so an odd width of 101 gives 51, and the right half's clip
				// starts at innerX + 51.
				int clipWidth = innerWidth % 2 == 0 ? innerWidth >> 1 : ( innerWidth >> 1 ) + 1;
				int clipX = innerX, clipY = innerY;
				int clipHeight = innerHeight;
				// The half clip is kept within the saved clip before the caps are drawn.
				if ( clipX < savedClipX ) clipX = savedClipX;
				if ( clipY < savedClipY ) clipY = savedClipY;
				if ( clipWidth > savedClipWidth ) clipWidth = savedClipWidth;
				if ( clipHeight > savedClipHeight ) clipHeight = savedClipHeight;
				
				g.setClip( clipX, clipY, clipWidth, clipHeight );
				AppUtils.drawTransformedImage( g, leftCap, innerX, innerY, 0 );
				if ( fillBack ) {
					AppUtils.drawTransformedImage( g, innerEdge, innerX + leftCapWidth, innerY, 0 );
				}
				
				// The right clip starts where the left one ends, so the transform-2 cap and edge,
				// placed from the right end, draw only into the right half.
				g.setClip( clipX + clipWidth, clipY, clipWidth, clipHeight );
				AppUtils.drawTransformedImage( g, leftCap, innerX + innerWidth - leftCapWidth, innerY, 2 );
				if ( fillBack ) {
					AppUtils.drawTransformedImage( g, innerEdge, innerX + innerWidth - leftCapWidth - innerEdgeWidth, innerY, 2 );
				}
			}
			break;	
				
			case 1:
			{
				tileImage( g, GameState.textureImage, savedClipX, savedClipY, savedClipWidth, savedClipHeight );
			}
			break;
			
			case 13:
			{			
				final int centerX = x + ( width >> 1 );
				final int centerY = y + ( height >> 1 );
				
				g.setColor( 0x0f0c00 );
				g.fillRect( x, y, width, height );
				
				GameDialog dialog = ( ( GameDialog ) parent );
				if ( dialog.style == 66 ) {
					// Circles are drawn from radius 25 down to 0, so each smaller disc covers the
					// centre of the larger one and gives a radial blend.
					for ( int i = 25; i >= 0; i-- ) {
						g.setColor( blendColor( 25, i, 0xe7e1ca, 0x151100 ) );
						g.fillArc( centerX - i, centerY - i, i << 1, i << 1, 0, 360 );
					}

					for ( int i = 11; i >= 0; i-- ) {
						g.setColor( blendColor( 11, i, 0xe7e1ca, 0x151100 ) );
						// Four smaller blends, each 65 px diagonally from the centre.
						g.fillArc( ( centerX - i ) - 65, ( centerY - i ) - 65, i << 1, i << 1, 0, 360 );
						g.fillArc( ( centerX - i ) + 65, ( centerY - i ) - 65, i << 1, i << 1, 0, 360 );
						g.fillArc( ( centerX - i ) - 65, ( centerY - i ) + 65, i << 1, i << 1, 0, 360 );
						g.fillArc( ( centerX - i ) + 65, ( centerY - i ) + 65, i << 1, i << 1, 0, 360 );
					}
				}
				
				// Four coin copies with transforms 0, 2, 1 and 3 meet at the centre point, one in
				// each quadrant around it.
				AppUtils.drawTransformedImage( g, GameState.coin, centerX - GameState.coin.getWidth(), centerY - GameState.coin.getHeight(), 0 );
				AppUtils.drawTransformedImage( g, GameState.coin, centerX, centerY - GameState.coin.getHeight(), 2 );
				AppUtils.drawTransformedImage( g, GameState.coin, centerX - GameState.coin.getWidth(), centerY, 1 );
				AppUtils.drawTransformedImage( g, GameState.coin, centerX, centerY, 3 );
				AppUtils.drawTransformedImage( g, GameState.coinShine, centerX - 11, centerY - 20, 0 );
			}
			break;
			
			case 3:
			{
				paintBar( g, GameState.barImage, GameState.barEdgeImage, savedClipX, savedClipY, savedClipWidth, savedClipHeight, 0, 0 );
			}
			break;
			
			case 5:
			case 8:
			case 9:
			case 15:
			{
				// Only a selected parent gets a highlight; unselected ones get just the border.
				if ( parent.selected ) {
					if ( ( GameState.currentScreen != null && GameState.currentScreen.focusWidget instanceof OptionList ) || ( GameState.dialog != null && GameState.dialog.scene.focusWidget instanceof OptionList ) ) {
						Image icon = null;
						switch ( style ) {
							case 5: icon = GameState.tab35Image; break;
							case 8: icon = GameState.tab17Image; break;
							case 9: icon = GameState.tab41Image; break;
							case 15: icon = GameState.tab28Image; break;
						}
						AppUtils.drawTransformedImage( g, icon, x, y, 0 );
						// This break leaves the outer switch, so the tab image replaces the border
						// when an option list has focus.
						break;
					} else {
						g.setColor( Palette.shadowColor );
						g.fillRect( x + 1, y+1, width-1, height-1 );
					}
				}
				g.setColor( Palette.colorBorder );
				g.drawRect( x, y, width - 1, height - 1 );
			}
			break;
			
			case 12: // icon background
			{
				paintBar( g, GameState.barImage, GameState.barEdgeImage, savedClipX, savedClipY, savedClipWidth, savedClipHeight, 0, 0 );
				
				if ( parent.selected ) {					
					// paintBar leaves the clip on the bar's right half, so the full saved clip is
					// restored before the centred icon is drawn.
					g.setClip( savedClipX, savedClipY, savedClipWidth, savedClipHeight );					
					AppUtils.drawTransformedImage( g, GameState.tab35Image, x + ( width - GameState.tab35Image.getWidth() >> 1 ), y + ( height - GameState.tab35Image.getHeight() >> 1 ), 0 );
				}
			}
			break;
			
			case 10:
			{
				tileImage( g, GameState.banner, savedClipX, savedClipY, savedClipWidth, savedClipHeight );
			}
			break;
			
			case 4:
			case 7:
			case 11:
			{
				g.setColor( color );
				g.fillRect( x, y, width, height );
			}
			break;
			
			case 6:
			{
				g.setColor( Palette.backColor );
				g.fillRect( x, y, width, height );				
				g.setColor( Palette.highlightColor );
				g.drawRect( x, y, width - 1, height - 1 );
			}
			break;
			
			// arrows centred on the widget, four of them when it is wide enough
			case 80:
			{
				Image arrow = GameState.scrollArrow;
				final int inset = Palette.frameColors.length;
				
				int arrowY = y + inset;
				int arrowWidth = arrow.getWidth();

				int xMiddle = this.x + ( width >> 1 );
				// The addition binds first: with a 10 px arrow and 3 frame colors, the outer pair
				// appears only when width exceeds 26.
				boolean outerArrows = ( width > ( arrowWidth + Palette.frameColors.length ) << 1 );

				g.setColor( Palette.backColor );
				g.fillRect( this.x, this.y, width, height );		
				
				AppUtils.drawTransformedImage( g, arrow, xMiddle, arrowY, 2 );
				AppUtils.drawTransformedImage( g, arrow, xMiddle - arrowWidth, arrowY, 0 );
				if ( outerArrows ) {
					AppUtils.drawTransformedImage( g, arrow, xMiddle - ( arrowWidth << 1 ), arrowY, 2 );
					AppUtils.drawTransformedImage( g, arrow, xMiddle + arrowWidth, arrowY, 0 );
				}
			}
			break;
			
			// pair of arrows clipped to a 100 px strip
			case 81:
			{
				Image arrow = GameState.scrollArrow;
				final int inset = Palette.frameColors.length;
				// Half the screen width beyond 240; a 320 px screen gives 40.
				final int screenOffset = ( ( GameState.screenWidth - 240 ) >> 1 );
				
				int arrowY = y + inset;
				int arrowWidth = arrow.getWidth();

				int xMiddle = this.x + ( 100 >> 1 );

				g.setColor( Palette.backColor );
				g.fillRect( this.x, this.y, width, height );		
				
				// The clip is a 100 px strip shifted by screenOffset, and the two arrows meet at x
				// + 50 + screenOffset.
				g.setClip(savedClipX + screenOffset, savedClipY, 100, savedClipHeight);
				AppUtils.drawTransformedImage( g, arrow, xMiddle - arrowWidth + screenOffset, arrowY, 0 );
				AppUtils.drawTransformedImage( g, arrow, xMiddle - arrowWidth + screenOffset + arrowWidth, arrowY, 2 );
			}
			break;
		}
		
		g.setClip( savedClipX, savedClipY, savedClipWidth, savedClipHeight );
	}
	
	/**
	 * The low byte is treated as r and the high byte as b, and they are packed back into the same
	 * positions, so the channel order is kept.
	 */
	private int blendColor( int steps, int step, int fromColor, int toColor ) {
		int r = interpolate( steps, fromColor & 0xff, toColor & 0xff, step );
		int g = interpolate( steps, ( fromColor >> 8 )  & 0xff, ( toColor >> 8 )  & 0xff, step );
		int b = interpolate( steps, ( fromColor >> 16 ) & 0xff, ( toColor >> 16 ) & 0xff, step );

		return ( b << 16 ) | ( g << 8 ) | r;
	}

	/**
	 * stepSize is the channel distance divided by steps with integer division, then scaled; from
	 * 202 to 0 over 25 steps, 202 / 25 = 8, so step 25 gives 202 - 200 = 2, and step 0 returns
	 * aFrom.
	 */
	private static int interpolate( int steps, int aFrom, int aTo, int stepsDone ) {
		if ( aFrom == aTo ) return aFrom;

		int stepSize = ( aFrom > aTo ? aFrom - aTo : aTo - aFrom ) / steps;
		stepSize *= stepsDone;
		if ( aFrom > aTo ) {
			return aFrom - stepSize;
		} else {
			return aFrom + stepSize;
		}
	}
	
	// Tiles the image over the whole rectangle. The origin of the tiling
	//is the origin of the image.
	private void tileImage( Graphics g, Image image, int clipX, int clipY, int clipWidth, int clipHeight ) {
		int x = this.x, y = this.y, width = this.width, height = this.height;
		// The widget rectangle is trimmed on its left and top to the clip, and its size is capped
		// at the clip size; tiles then start at the trimmed corner.
		if ( x < clipX ) { width -= clipX - x; x = clipX; }
		if ( y < clipY ) { height -= clipY - y; y = clipY; }
		if ( width > clipWidth ) width = clipWidth;
		if ( height > clipHeight ) height = clipHeight;
		
		g.setClip( x, y, width, height );
		int imageWidth = image.getWidth(), imageHeight = image.getHeight();
		// Tile counts round up, as in the bar fill, so the last row and column may run past the
		// clip and are cut off by it.
		int xLimit = ( width <= imageWidth ? 1 : ( width % imageWidth == 0 ? width / imageWidth : ( width / imageWidth ) + 1 ) );
		int yLimit = ( height <= imageHeight ? 1 : ( height % imageHeight == 0 ? height / imageHeight : ( height / imageHeight ) + 1 ) );

		for ( int i = 0; i < xLimit; i++ ) {
			for ( int j = 0; j < yLimit; j++ ) {
				AppUtils.drawTransformedImage( g, image, x + ( i * imageWidth ), y + ( j * imageHeight ), 0 );
			}
		}
	}
	
	private void paintBar( Graphics g, Image cap, Image fill, int cx, int cy, int cw, int ch, int capDx, int fillDx ) {
		int barX = this.x;
		int barY = this.y;
		int barWidth = this.width;
		int barHeight = this.height;

		int capWidth = cap.getWidth();

		// With a null fill only the two caps are drawn.
		if ( fill != null ) {
			int fillWidth = fill.getWidth();

			// Fill starts after the left cap and covers the width minus both caps; a bar no wider
			// than two caps gets no fill.
			int innerWidth = barWidth - ( capWidth << 1 );
			if ( innerWidth > 0 ) {
				final int tileCount = fillWidth >= innerWidth ? 1 : ( innerWidth % fillWidth == 0 ? innerWidth / fillWidth : ( innerWidth / fillWidth ) + 1 );
				for ( int i = 0; i < tileCount; i++ ) {
					AppUtils.drawTransformedImage( g, fill, barX + ( i * fillWidth ) + capWidth, barY, 0 );
				}
			}
		}
		
		// Same half-width split as in style 2, but over the whole bar width with no frame inset.
		int clipWidth = barWidth % 2 == 0 ? barWidth >> 1 : ( barWidth >> 1 ) + 1, clipX = barX, clipY = barY, clipHeight = barHeight;
		if ( clipX < cx ) clipX = cx;
		if ( clipY < cy ) clipY = cy;
		if ( clipWidth > cw ) clipWidth = cw;
		if ( clipHeight > ch ) clipHeight = ch;

		g.setClip( clipX, clipY, clipWidth, clipHeight );
		AppUtils.drawTransformedImage( g, cap, barX, barY, 0 );

		g.setClip( clipX + clipWidth, clipY, clipWidth, clipHeight );
		AppUtils.drawTransformedImage( g, cap, barX + barWidth - capWidth, barY, 2 );
	}
}
