import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Background extends Widget {
	
	int color = Palette.backColor;
	private Widget parent = null;
	
	public Background( short style, Widget parent ) {
		super( parent.x, parent.y, parent.width, parent.height, parent.scene );
		this.parent = parent;
		this.style = style;
		
		switch( style ) {
			case 11: color = Palette.selectedColor; break;
		}
	}
	
	public final void paint( Graphics g ) {
		final short x = this.x;
		final short y = this.y;
		final short width = this.width;
		final short height = this.height;
		final int CX = g.getClipX();
		final int CY = g.getClipY();
		final int CW = g.getClipWidth();
		final int CH = g.getClipHeight();
		
		switch( style ) {
			case 2:
			{
				Image leftCap = GameState.leftCap;
				Image innerEdge = GameState.innerEdge;
				Image mid = GameState.titleFill;
				
				final int hs = Palette.frameColors.length;
				final int vs = Palette.frameColors.length;

				int xi = x + hs;
				int yi = this.y + vs;
				int wi = width - ( hs << 1 );
				int hi = height;

				int leftCapWidth = leftCap.getWidth();
				int innerEdgeWidth = innerEdge.getWidth();
				int midWidth = mid.getWidth();

				int midWidth2 = wi - ( leftCapWidth + innerEdgeWidth << 1 );
				boolean fillBack = true;
				if ( midWidth2 >= 0 ) {
					if ( midWidth2 != 0 ) {
						final int mid1XLimit = midWidth >= midWidth2 ? 1 : ( midWidth2 % midWidth == 0 ? midWidth2 / midWidth : ( midWidth2 / midWidth ) + 1 );
						for ( int i = 0; i < mid1XLimit; i++ ) {

							AppUtils.drawTransformedImage( g, mid, xi + ( i * midWidth ) + leftCapWidth + innerEdgeWidth, yi, 0 );
						}
					}
				} else if ( wi < ( leftCapWidth << 1 ) + 0 ) {
					fillBack = false;
				}
				
				int clipWidth = wi % 2 == 0 ? wi >> 1 : ( wi >> 1 ) + 1;
				int clipX = xi, clipY = yi;
				int clipHeight = hi;
				if ( clipX < CX ) clipX = CX;
				if ( clipY < CY ) clipY = CY;
				if ( clipWidth > CW ) clipWidth = CW;
				if ( clipHeight > CH ) clipHeight = CH;
				
				g.setClip( clipX, clipY, clipWidth, clipHeight );
				AppUtils.drawTransformedImage( g, leftCap, xi, yi, 0 );
				if ( fillBack ) {
					AppUtils.drawTransformedImage( g, innerEdge, xi + leftCapWidth, yi, 0 );
				}
				
				g.setClip( clipX + clipWidth, clipY, clipWidth, clipHeight );
				AppUtils.drawTransformedImage( g, leftCap, xi + wi - leftCapWidth, yi, 2 );
				if ( fillBack ) {
					AppUtils.drawTransformedImage( g, innerEdge, xi + wi - leftCapWidth - innerEdgeWidth, yi, 2 );
				}
			}
			break;	
				
			case 1:
			{
				tileImage( g, GameState.textureImage, CX, CY, CW, CH );
			}
			break;
			
			case 13:
			{			
				final short w = width;
				final short h = height;
				final int XC = x + ( w >> 1 );
				final int YC = y + ( h >> 1 );
				
				g.setColor( 0x0f0c00 );
				g.fillRect( x, y, w, h );
				
				GameDialog popup = ( ( GameDialog ) parent );
				if ( popup.style == 66 ) {
					for ( int i = 25; i >= 0; i-- ) {
						g.setColor( blendColor( 25, i, 0xe7e1ca, 0x151100 ) );
						g.fillArc( XC - i, YC - i, i << 1, i << 1, 0, 360 );
					}

					for ( int i = 11; i >= 0; i-- ) {
						g.setColor( blendColor( 11, i, 0xe7e1ca, 0x151100 ) );
						g.fillArc( ( XC - i ) - 65, ( YC - i ) - 65, i << 1, i << 1, 0, 360 );
						g.fillArc( ( XC - i ) + 65, ( YC - i ) - 65, i << 1, i << 1, 0, 360 );
						g.fillArc( ( XC - i ) - 65, ( YC - i ) + 65, i << 1, i << 1, 0, 360 );
						g.fillArc( ( XC - i ) + 65, ( YC - i ) + 65, i << 1, i << 1, 0, 360 );
					}
				}
				
				AppUtils.drawTransformedImage( g, GameState.coin, XC - GameState.coin.getWidth(), YC - GameState.coin.getHeight(), 0 );
				AppUtils.drawTransformedImage( g, GameState.coin, XC, YC - GameState.coin.getHeight(), 2 );
				AppUtils.drawTransformedImage( g, GameState.coin, XC - GameState.coin.getWidth(), YC, 1 );
				AppUtils.drawTransformedImage( g, GameState.coin, XC, YC, 3 );
				AppUtils.drawTransformedImage( g, GameState.coinShine, XC - 11, YC - 20, 0 );
			}
			break;
			
			case 3:
			{
				paintBar( g, GameState.barImage, GameState.barEdgeImage, CX, CY, CW, CH, 0, 0 );
			}
			break;
			
			case 5:
			case 8:
			case 9:
			case 15:
			{
				Widget parent = this.parent;
				if ( parent.selected ) {
					if ( ( GameState.currentScreen != null && GameState.currentScreen.focusWidget instanceof OptionList ) || ( GameState.dialog != null && ( ( Widget ) GameState.dialog ).scene.focusWidget instanceof OptionList ) ) {
						Image icon = null;
						switch ( style ) {
							case 5: icon = GameState.tab35Image; break;
							case 8: icon = GameState.tab17Image; break;
							case 9: icon = GameState.tab41Image; break;
							case 15: icon = GameState.tab28Image; break;
						}
						AppUtils.drawTransformedImage( g, icon, x, y, 0 );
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
				paintBar( g, GameState.barImage, GameState.barEdgeImage, CX, CY, CW, CH, 0, 0 );
				Widget parent = this.parent;					
				
				if ( parent.selected ) {					
					g.setClip( CX, CY, CW, CH );					
					AppUtils.drawTransformedImage( g, GameState.tab35Image, x + ( width - GameState.tab35Image.getWidth() >> 1 ), y + ( height - GameState.tab35Image.getHeight() >> 1 ), 0 );
				}
			}
			break;
			
			case 10:
			{
				tileImage( g, GameState.banner, CX, CY, CW, CH );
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
				final int hs = Palette.frameColors.length;
				
				int arrowY = y + hs;
				int arrowWidth = arrow.getWidth();

				int xMiddle = this.x + ( width >> 1 );
				boolean enableLeftArrow = ( width > ( arrowWidth + Palette.frameColors.length ) << 1 );

				g.setColor( Palette.backColor );
				g.fillRect( this.x, this.y, width, height );		
				
				AppUtils.drawTransformedImage( g, arrow, xMiddle, arrowY, 2 );
				AppUtils.drawTransformedImage( g, arrow, xMiddle - arrowWidth, arrowY, 0 );
				if ( enableLeftArrow ) {
					AppUtils.drawTransformedImage( g, arrow, xMiddle - ( arrowWidth << 1 ), arrowY, 2 );
					AppUtils.drawTransformedImage( g, arrow, xMiddle + arrowWidth, arrowY, 0 );
				}
			}
			break;
			
			// pair of arrows clipped to a 100 px strip
			case 81:
			{
				Image arrow = GameState.scrollArrow;
				final int hs = Palette.frameColors.length;
				final int dx = ( ( GameState.screenWidth - 240 ) >> 1 );
				
				int arrowY = y + hs;
				int arrowWidth = arrow.getWidth();

				int xMiddle = this.x + ( 100 >> 1 );

				g.setColor( Palette.backColor );
				g.fillRect( this.x, this.y, width, height );		
				
				g.setClip(CX + dx, CY, 100, CH);
				AppUtils.drawTransformedImage( g, arrow, xMiddle - arrowWidth + dx, arrowY, 0 );
				AppUtils.drawTransformedImage( g, arrow, xMiddle - arrowWidth + dx + arrowWidth, arrowY, 2 );
			}
			break;
		}
		
		g.setClip( CX, CY, CW, CH );
	}
	
	private int blendColor( int step1, int steps2, int fromColor, int toColor ) {
		int r = interpolate( step1, fromColor & 0xff, toColor & 0xff, steps2 );
		int g = interpolate( step1, ( fromColor >> 8 )  & 0xff, ( toColor >> 8 )  & 0xff, steps2 );
		int b = interpolate( step1, ( fromColor >> 16 ) & 0xff, ( toColor >> 16 ) & 0xff, steps2 );

		return ( b << 16 ) | ( g << 8 ) | r;
	}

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
	
	// Перерисовка участка изображения на весь прямоугольник. Начало координат
	//совпадает с началом координат изображения.
	private void tileImage( Graphics g, Image image, int CX, int CY, int CW, int CH ) {
		int x = this.x, y = this.y, width = this.width, height = this.height;
		if ( x < CX ) { width -= CX - x; x = CX; }
		if ( y < CY ) { height -= CY - y; y = CY; }
		if ( width > CW ) width = CW;
		if ( height > CH ) height = CH;
		
		g.setClip( x, y, width, height );
		int iw = image.getWidth(), ih = image.getHeight();
		int xLimit = ( width <= iw ? 1 : ( width % iw == 0 ? width / iw : ( width / iw ) + 1 ) );
		int yLimit = ( height <= ih ? 1 : ( height % ih == 0 ? height / ih : ( height / ih ) + 1 ) );

		for ( int i = 0; i < xLimit; i++ ) {
			for ( int j = 0; j < yLimit; j++ ) {
				AppUtils.drawTransformedImage( g, image, x + ( i * iw ), y + ( j * ih ), 0 );
			}
		}
	}
	
	private void paintBar( Graphics g, Image mid, Image midEdge, int cx, int cy, int cw, int ch, int midDx, int midEdgeDx ) {
		int xi = this.x;
		int yi = this.y;
		int wi = this.width;
		int hi = this.height;

		int leftCapWidth = mid.getWidth();

		if ( midEdge != null ) {
			int midWidth = midEdge.getWidth();

			int innerWidth = wi - ( leftCapWidth << 1 );
			if ( innerWidth > 0 ) {
				final int mid1XLimit = midWidth >= innerWidth ? 1 : ( innerWidth % midWidth == 0 ? innerWidth / midWidth : ( innerWidth / midWidth ) + 1 );
				for ( int i = 0; i < mid1XLimit; i++ ) {
					AppUtils.drawTransformedImage( g, midEdge, xi + ( i * midWidth ) + leftCapWidth, yi, 0 );
				}
			}
		}
		
		int clipWidth = wi % 2 == 0 ? wi >> 1 : ( wi >> 1 ) + 1, clipX = xi, clipY = yi, clipHeight = hi;
		if ( clipX < cx ) clipX = cx;
		if ( clipY < cy ) clipY = cy;
		if ( clipWidth > cw ) clipWidth = cw;
		if ( clipHeight > ch ) clipHeight = ch;

		g.setClip( clipX, clipY, clipWidth, clipHeight );
		AppUtils.drawTransformedImage( g, mid, xi, yi, 0 );

		g.setClip( clipX + clipWidth, clipY, clipWidth, clipHeight );
		AppUtils.drawTransformedImage( g, mid, xi + wi - leftCapWidth, yi, 2 );
	}
}
