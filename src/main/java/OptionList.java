/*
 * A focusable widget that shows an optional title and a list of string items in one of three
 * styles, all drawn with `GameState` images. Style 0 is single choice with a `checked` array,
 * style 2 is multiple choice with a `marked` array, and style 1 is a popup that shows only the
 * selected item between two arrows. Adding items resizes the state arrays through `syncState` and
 * recomputes width and height. `update` turns key flags into moves of `selectedIndex` or changes
 * of state, and `handleTouch` maps pointer hits onto an item or onto simulated key presses. After
 * each handled key, `notifyListener` reports to the running scene when the widget is dirty.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 选项列表
 * 
 */
public final class OptionList extends Widget {

	// ---成员---

	/**
	 * 当item为空白字符时的宽度
	 */
	private short blankWidth = 35;

	/**
	 * 标题文本
	 */
	private String text;

	/**
	 * 选项列表内的所有文本
	 */
	public Vector items;

	/**
	 * 单选样式时有效，选中为true，否则为false与items一一对应
	 */
	public boolean[] checked;

	/**
	 * 多选样式时有效，选中为true，否则为false与items一一对应
	 */
	public boolean[] marked = null;

	/**
	 * 当前选中的<code>item</code>下标
	 */
	byte selectedIndex;

	/**
	 * 是否水平排列，<code>true</code>为水平；<code>false</code>为垂直，单选与多选均有效<(> 默认水平排列
	 */
	boolean horizontal = true;

	/**
	 * 一个是否超过了右边的标志
	 */
	public boolean pastEnd = false;

	/**
	 * Set when `movePrevious` tries to go below index 0; cleared by any successful move and by
	 * `moveNext`, mirroring `pastEnd` at the other end.
	 */
	public boolean beforeStart = false;

	/**
	 * 设置是否为水平排列，默认为true
	 * 
	 * @param aHorizontal
	 *            true为水平排列，false为垂直排列
	 */
	public final void setHorizontal(boolean aHorizontal) {
		horizontal = aHorizontal;
		scale(false);
	}

	/**
	 * 构造也选项列表
	 * 
	 * @param aX
	 *            x坐标
	 * @param aY
	 *            y坐标
	 * @param aWidth
	 *            宽度
	 * @param aHeight
	 *            高度
	 * @param aStyle
	 *            风格
	 * @param aText
	 *            标题文本
	 */
	private OptionList(short aX, short aY, short aWidth, short aHeight,
			byte aStyle, String aText, PanelScreen aParent) {
		// The base class starts with zero size; the real size comes from the `scale(false)` call
		// below, once style, text and items exist, and an unknown style makes it throw
		// IllegalArgumentException.
		super(aX, aY, (short) 0, (short) 0, aParent);
		style = aStyle;
		text = aText;
		items = new Vector();
		focusable = true;

		scale(false);

	}

	/**
	 * 构造也选项列表
	 * 
	 * @param aX
	 *            x坐标
	 * @param aY
	 *            y坐标
	 * @param aStyle
	 *            风格
	 * @param aText
	 *            标题文本
	 */
	public OptionList(short aX, short aY, byte aStyle, String aText,
			PanelScreen aParent) {
		this(aX, aY, (short) 0, (short) 0, aStyle, aText, aParent);
	}

	/**
	 * 绘画自己
	 * 
	 * @param g
	 *            Graphics
	 */
	public final void paint(Graphics g) {
		// Focus colour wins over the enabled/disabled colours; the same colour is used for the
		// title and every item.
		int color = selected ? Palette.focusColor
				: (focusable ? Palette.textColor : Palette.colorDisabled);
		if (!(text == null || text.equals(""))) {
			if (smallFont) {
				AppUtils.drawSmallTextColor(g, text, x,
						y, color);
			} else {
				AppUtils.drawColoredText(g, text, x,
						y, color);
			}
		}
		// `optionsX` is used only by the popup style; the checkbox styles lay their items out from
		// `x` itself.
		int optionsX = x;
		if (!(text == null || text.equals("")))
			optionsX += this.measureText(text) + 8;
		/** 没有选项，也就是items.size()==0时不用画了 */
		if (this.items.isEmpty()) {
			return;
		}

		int iconX, iconY, textX, textY;
		int imgH, imgW;
		switch (style) {
		/** 多选样式 */
		case 2:
		/** 单选样式 */
		case 0:
			for (int i = 0; i < items.size(); i++) {
				iconX = iconY = textX = textY = 0;
				imgW = GameState.checkedImage.getWidth();
				imgH = GameState.checkedImage.getHeight();
				if (horizontal) {/** 水平 */
					// Each item's x is the sum of all earlier widths: with items "A" and "" before
					// it, the third icon starts at x + (imgW + 4 + width("A")) + 35.
					iconX = x;/**
							 * 图标的起始x坐标,
							 * 之所以这么写,主要是为了兼容当前选中的和没有选中的item的宽度,主要是为了兼容blankWidth
							 */
					for (int j = 0; j < i; j++) {
						String s;
						if ((s = (String) items.elementAt(j)) == null
								|| "".equals(s.trim()))
							iconX += blankWidth;
						else
							iconX += imgW + 4 + this.measureText(s);
					}
					/**
					 * 图标的y坐标
					 */
					iconY = this.y + ((22 - imgH) >> 1);
					/**
					 * 文本的x坐标
					 */
					textX = iconX + imgW + 4;
					/**
					 * 文本的y坐标
					 */
					textY = this.y
							+ ((22 - (smallFont ? 12
									: GameState.fontHeight)) >> 1);
				} else {/** 垂直 */
					iconX = x;
					// Vertical rows are 22 pixels apart and the icon is centred in each row; an
					// icon 14 high sits 4 pixels below the row top.
					iconY = this.y + ((22 - imgH) >> 1) + (i * 22);/**
																 * 图标的y坐标
																 */
					textX = iconX + imgW + 4;
					textY = this.y
							+ ((22 - (smallFont ? 12
									: GameState.fontHeight)) >> 1) + (i * 22);
				}
				switch (style) {
				case 0:
					if (checked[i]) {
						AppUtils.drawTransformedImage(g, GameState.checkedImage, iconX, iconY,
								0);
					} else {
						AppUtils.drawTransformedImage(g, GameState.uncheckedImage, iconX, iconY,
								0);
						// An unchecked single-choice icon also has its interior filled with the
						// fill colour, inset 2 pixels on each side.
						g.setColor(Palette.fillColor);
						g.fillRect(iconX + 2, iconY + 2, imgW - 4, imgH - 4);
					}
					break;
				case 2:
					if (marked[i]) {
						AppUtils.drawTransformedImage(g, GameState.checkedImage,
								iconX, iconY, 0);
					} else {
						AppUtils.drawTransformedImage(g, GameState.uncheckedImage, iconX, iconY,
								0);
					}
				}
				/** 画是否选中 */
				if (i == selectedIndex && this.selected) {
					// Focus is drawn as two nested rectangles around the current item's icon, only
					// while the widget itself has focus.
					g.setColor(Palette.focusColor);
					g.drawRect(iconX - 2, iconY - 2, imgW + 2 + 1, imgH + 2 + 1);
					g.drawRect(iconX - 3, iconY - 3, imgW + 2 + 3, imgH + 2 + 3);
				}
				if (this.smallFont)
					AppUtils.drawSmallTextColor(
							g, (String) items.elementAt(i), textX, textY,
							color);
				else
					AppUtils.drawColoredText(g,
							(String) items.elementAt(i), textX, textY, color);
			}
			break;
		case 1:/** 弹出单选样式 */
			// While focused, the arrows shift 2 pixels inward on one frame out of every four
			// (counter % 4 == 3), producing the blink.
			int blinkOffset = 0;
			int leftArrowX = optionsX;
			int itemWidth = this.measureText((String) items.elementAt(selectedIndex));
			int rightX = leftArrowX + GameState.arrowImage.getWidth() + 8 + itemWidth;// 向右移的位置;
			int arrowY = this.y + ((this.height - GameState.arrowImage.getHeight()) >> 1);
			if (this.selected) {
				if (GameState.frameCounter % 4 > 2) {
					blinkOffset = 2;
				}
				// The width depends on the selected item's text, so it is recomputed each frame
				// while the user may be cycling through items.
				this.setWidth(this.computeWidth());
				// 画选中边框
				g.setColor(Palette.focusColor);
				g.drawRect(this.x - 2, this.y - 1, this.width + 3, this.height);
			}
			g.drawImage(GameState.arrowImage, leftArrowX + blinkOffset, arrowY,
					Graphics.TOP | Graphics.LEFT);

			// 弹出单选框相对的x坐标（没超出时为0）
			int rightArrowX = rightX - blinkOffset;
			// 显示选中项的位置
			if (this.smallFont)
				AppUtils.drawSmallTextColor(
						g,
						(String) items.elementAt(selectedIndex),
						optionsX + GameState.arrowImage.getWidth() + 4,
						this.y, color);
			else
				AppUtils.drawColoredText(g,
						(String) items.elementAt(selectedIndex),
						optionsX + GameState.arrowImage.getWidth() + 4,
						this.y, color);
			AppUtils.drawTransformedImage(g, GameState.arrowImage, rightArrowX,
					arrowY, 2);
		}
	}

	/**
	 * 计算高度
	 * 
	 * @return short 当前高度
	 */
	private short computeHeight() {
		short aHeight = 0;
		switch (style) {
		/** 多项选择和单取项选择 */
		case 2:
		case 0:
			if (horizontal) {
				aHeight = 22;
			} else {
				aHeight = (short) (22 * items.size());
			}
			break;
		case 1:
			// The popup style is a single text line, 15 pixels for the small font or one more than
			// the game font height.
			aHeight = (short) (smallFont ? 15
					: GameState.fontHeight + 1);
			break;
		default:
			throw new IllegalArgumentException("类型不匹配");
		}
		return aHeight;
	}

	/**
	 * 设置标题文本
	 * 
	 * @param aText
	 *            String
	 */
	public final void setText(String aText) {
		text = aText;
		scale(false);
	}

	/**
	 * 设置选中的item
	 * 
	 * @param aSel
	 *            item下标
	 */
	public final void setSelected(byte aSel) {
		// With no items every index is rejected, so items must be added before selecting.
		if (aSel < 0 || aSel >= items.size()) {
			throw new IllegalArgumentException("参数不符合");
		}
		selectedIndex = aSel;
	}

	/**
	 * 添加一项
	 * 
	 * @param aItem
	 *            要添加的一项
	 */
	public final void addItem(String aItem) {
		if (aItem != null) {
			items.addElement(aItem);
			// A null item is ignored, so `items` never holds null through this method, unlike
			// `addItems`.
			syncState();
			scale(false);
		}
	}

	/**
	 * 添加多项
	 * 
	 * @param aItems
	 *            String[] 要添加的项
	 */
	public final void addItems(String[] aItems) {
		if (aItems == null || aItems.length == 0) {
			return;
		}
		for (int i = 0; i < aItems.length; i++) {
			items.addElement(aItems[i]);
		}
		syncState();
		scale(false);
	}

	/**
	 * 添加选项后同步选中状态数组，并更新尺寸
	 */
	private void syncState() {
		boolean[] previous;
		switch (style) {
		case 0:
			// On first fill, the single-choice style checks item 0; on later growth the old states
			// are copied and new items start unchecked.
			if (checked == null || checked.length == 0) {
				checked = new boolean[items.size()];
				for (int i = 0; i < checked.length; i++) {
					if (i == 0) {
						checked[i] = true;
					} else {
						checked[i] = false;
					}
				}
			} else {
				previous = checked;

				checked = new boolean[items.size()];
				int length = previous.length < items.size() ? previous.length : items
						.size();
				System.arraycopy(previous, 0, checked, 0, length);
				// 数组没有初始化
				for (int i = previous.length; i < checked.length; i++) {
					checked[i] = false;
				}
			}
			break;
		case 2:
			if (marked == null || marked.length == 0) {
				marked = new boolean[items.size()];
				for (int i = 0; i < marked.length; i++) {
					marked[i] = false;
				}
			} else {
				previous = marked;
				marked = new boolean[items.size()];
				int length = previous.length < items.size() ? previous.length : items
						.size();
				System.arraycopy(previous, 0, marked, 0, length);
				for (int i = previous.length; i < marked.length; i++) {
					marked[i] = false;
				}
			}
			break;
		}
		// 更新选项列表的宽度和高度
		this.setWidth(computeWidth());
		this.setHeight(computeHeight());
	}

	/**
	 * 计算宽度
	 * 
	 * @return short 当前宽度
	 */
	private short computeWidth() {
		short width = 0;
		switch (style) {
		/** 多项选择和单取项选择情形 */
		case 2:
		case 0:
			if (horizontal) {// 水平形式
				int itemCount = items.size();
				for (int i = 0; i < itemCount; i++) {
					String str;
					if ((str = (String) items.elementAt(i)) == null
							|| "".equals(str.trim())) {
						width += blankWidth;// 空白字符时的宽度
						continue;
					} else {
						// Horizontal width adds 4 more pixels per non-blank item than `paint` uses
						// for spacing; blank items count `blankWidth` and no icon.
						width += GameState.checkedImage.getWidth()// 图标宽
								+ 4 // 图标与文字空隙
								+ 4 // 项宽
								+ this.measureText(str);
						continue;
					}
				}
			} else {// 垂直形式
				// Vertical width is one icon plus 8 pixels plus the widest item text, found by a
				// max over all items.
				width += GameState.checkedImage.getWidth()// 图标宽
						+ 4 // 图标与文字空隙
						+ 4;
				short widest = (short) 0;
				/**
				 * 如果有值就算其宽度，否则返回0,取出其中最大的值
				 */
				if (items.size() > 0) {
					widest = (short) measureText((String) items.elementAt(0));
					int textWidth = 0;
					for (int i = 1; i < items.size(); i++) {
						if ((textWidth = (short) measureText((String) items
								.elementAt(i))) > widest) {
							widest = (short) textWidth;
						}
					}
				}
				width += widest;
			}
			break;
		case 1:
			if (!(text == null || text.equals(""))) {
				width = (short) (width + (measureText(text) + 8));
			}
			// The shift binds after the addition, so the arrows add (arrowW + 4) << 1; with arrows
			// 10 wide, a 30-pixel item and a 40-pixel title the width is 48 + 28 + 30 = 106.
			if (!items.isEmpty()) {
				/** 面板宽度＝面板文本宽度＋ 选中项长度＋图标 */
				width += (GameState.arrowImage.getWidth() + 4 << 1)
						+ measureText((String) items.elementAt(selectedIndex));
			}
			break;
		default:
			throw new IllegalArgumentException("类型不匹配");
		}
		return width;
	}

	/**
	 * 按当前字体计算文本的像素宽度
	 * 
	 * @param s
	 * @return int, 返回像素而不是汉字的个数
	 */
	private int measureText(String s) {
		return (smallFont ? AppUtils.smallTextWidth(s)
				: AppUtils.gameTextWidth(s));
	}

	/**
	 * 控件值改变，通知主面板
	 */
	private void notifyListener() {
		// The scene is told only when the base widget has marked itself dirty; -1 is the event
		// code passed for a value change.
		if (this.dirty) {
			GameState.runningScene.onEvent(this, (byte) -1);
		}
	}

	/**
	 * 更新，处理方向键与确认键
	 */
	public final void update() {
		if (!paused) {
			// Directions are tested in a fixed order and each branch returns after notifying, so
			// only one key is handled per update and confirm is checked only when no direction
			// flag is set.
			if (GameState.hasFlag(16384)) {/** 左键 */

				if (this.style == 1 && (!items.isEmpty())) {
					// 左键控制下拉框的左右两边控件逻辑
					if (this.selected) {
						// In the popup style, left and right wrap around: left from index 0 goes
						// to the last item.
						selectedIndex--;
						if (selectedIndex < 0) {
							selectedIndex = (byte) (items.size() - 1);
						}
					}
				} else if ((this.style == 0 || this.style == 2)
						&& !items.isEmpty()) {
					if (horizontal) {
						this.movePrevious();
					}
				}
				notifyListener();
				return;
			} else if (GameState.hasFlag(32768)) {/** 右键 */
				if (this.style == 1
						&& (!items.isEmpty())) {
					if (this.selected) {
						// 控制下拉框的左右两边控件逻辑
						selectedIndex++;
						if (selectedIndex > items.size() - 1) {
							selectedIndex = 0;
						}
					}
				} else if ((this.style == 0) // 多项选择可以直接操作
						|| style == 2) {
					if (!items.isEmpty()) {
						if (horizontal) {
							this.moveNext();
						}
					}
				}
				notifyListener();
				return;
			} else if (GameState.hasFlag(4096)) {/** 上键 */
				// 单选可用上下选择
				if (this.style == 0 // 多项选择可以直接操作
						|| style == 2) {
					if (!items.isEmpty()) {
						if (!horizontal) {
							this.movePrevious();
						}
					}
				}
				notifyListener();
				return;
			} else if (GameState.hasFlag(8192)) {/** 下键 */
				// 单选可用上下 选择
				if (this.style == 0
						|| style == 2) { // 多项选择可以直接操作
					if (!items.isEmpty()) {
						if (!horizontal) {
							this.moveNext();
						}
					}
				}
				notifyListener();
				return;
			}

			// Confirm on a single-choice item checks it exclusively; once it is already checked,
			// confirm falls through to the base widget's own handling, as it does for the popup
			// style.
			if (GameState.hasFlag(196608)) {/** 确认键 */
				switch (style) {
				case 0:
					if (items.isEmpty() || checked[selectedIndex] == true)
						super.update();
					else
						this.setChecked(selectedIndex, true);
					break;
				case 2:
					if (!items.isEmpty())
						this.setMarked(selectedIndex, !marked[selectedIndex]);
					break;
				default:
					super.update();
				}
				notifyListener();
				return;
			}
		}
		super.update();
	}

	/**
	 * 到下一个
	 */
	private boolean moveNext() {
		// Clamps at the last item instead of wrapping, recording the overrun in `pastEnd`.
		selectedIndex++;
		beforeStart = false;
		if (selectedIndex > items.size() - 1) {
			pastEnd = true;
			selectedIndex = (byte) (items.size() - 1);
			return false;
		}
		pastEnd = false;
		return true;
	}

	/**
	 * 到前一个
	 */
	private boolean movePrevious() {
		// Clamps at 0 and records the attempted move in `beforeStart`.
		selectedIndex--;
		pastEnd = false;
		if (selectedIndex < 0) {
			beforeStart = true;
			selectedIndex = 0;
			return false;
		}
		beforeStart = false;
		return true;
	}

	/**
	 * 计算虚拟键动作
	 */
	public final boolean handleTouch() {

		if (GameState.touchEnabled && GameState.hasFlag(268435456)) {
			switch (this.style) {
			case 0:
			case 2:
				int itemX = 0, itemY = 0, touchX, touchY;
				int hitWidth, hitHeight;
				int size = items.size();
				short listHeight = 0;
				// The touch area's height is 22 pixels per item, whatever the orientation.
				for (int i = 0; i < size; i++) {
					listHeight += 22;
				}
				if (!GameState.isPointerIn(x, y, this.width,
						listHeight))
					break;
				byte previousIndex = selectedIndex;
				boolean hit = false;

				/** 判断其中那一个被选中, ENTER */
				for (int i = 0; i < items.size(); i++) {
					// Hit boxes reuse `paint`'s layout: horizontally an icon plus gap plus text,
					// vertically the full widget width; both are icon-height tall.
					hitWidth = (itemX = itemY = 0);
					hitHeight = GameState.checkedImage.getHeight();
					if (horizontal) {/** 水平 */
						itemX = x;
						for (int j = 0; j < i; j++) {
							String s;
							if ((s = (String) items.elementAt(j)) == null
									|| "".equals(s.trim()))
								itemX += blankWidth;
							else
								itemX += GameState.checkedImage.getWidth() + 4
										+ this.measureText(s);
						}
						/**
						 * 图标的y坐标
						 */
						itemY = this.y + ((22 - hitHeight) >> 1);
						hitWidth = GameState.checkedImage.getWidth() + 4 + this
								.measureText((String) items.elementAt(i));
					} else {
						itemX = x;
						itemY = this.y + ((22 - hitHeight) >> 1) + (i * 22);
						hitWidth = this.width;
					}

					touchX = GameState.pointerX;
					touchY = GameState.pointerY;
					if ((touchX >= itemX && touchX <= (itemX + hitWidth))
							&& (touchY >= itemY && touchY <= (itemY + hitHeight))) {
						selectedIndex = (byte) i;
						hit = true;
						notifyListener();
						break;
					}
				}
				// Tapping the item that was already selected simulates pressing 131072, one of the
				// two bits `update` tests as confirm, so a second tap acts as confirm.
				if (hit && previousIndex == selectedIndex)
					GameState.pressKey(131072);
				return true;
			case 1:
				int arrowsX;
				if (!(GameState
						.isPointerIn(x, y, this.width, this.height)) || items.isEmpty())
					break;
				arrowsX = x;
				// Each arrow's touch zone covers the arrow plus half the item text; with arrows 10
				// wide and a 40-pixel item, the left zone spans 30 pixels from `arrowsX` and the
				// right zone starts 38 pixels after it.
				int halfWidth = (smallFont ? AppUtils.smallTextWidth((String) items
						.elementAt(selectedIndex)) : AppUtils.gameTextWidth((String) items
						.elementAt(selectedIndex))) >> 1;
				if (!(text == null || text.equals("")))
					arrowsX += (smallFont ? AppUtils.smallTextWidth(text)
							: AppUtils.gameTextWidth(text)) + 8;
				if (GameState.isPointerIn(arrowsX, y, GameState.arrowImage.getWidth()
						+ halfWidth, height)) {
					GameState.pressKey(16384);
				} else if (GameState.isPointerIn(arrowsX + GameState.arrowImage.getWidth()
						+ 8 + halfWidth, y, GameState.arrowImage
						.getWidth()
						+ halfWidth, height)) {
					GameState.pressKey(32768);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * 缩放
	 * 
	 * @param dims
	 *            是否只缩放大小
	 */
	public final void scale(boolean dims) {
		// Base scaling first, then this widget's own size, which depends on the style, orientation
		// and current items.
		super.scale(dims);
		this.setWidth(computeWidth());
		this.setHeight(computeHeight());
	}

	/**
	 * 设置单选样式中某一项的选中状态，选中时其余项均取消选中
	 * 
	 * @param index
	 * @param checkedvalue
	 */
	public final void setChecked(int index, boolean checkedvalue) {
		if (index < 0 || index > checked.length - 1) {
			throw new IndexOutOfBoundsException("index下标越界");
		}
		// Checking one item clears all the others; unchecking leaves no item checked.
		if (checkedvalue) {
			for (int i = 0; i < checked.length; i++) {
				if (i == index) {
					checked[i] = true;
				} else {
					checked[i] = false;
				}
			}
		} else {
			checked[index] = false;
		}
	}

	/**
	 * 设置
	 * 
	 * @param index
	 *            要设置的索引，<code>index</code>检查时多选样式的的合法范围<code>marked.length-1</code>
	 * @param checkedvalue
	 *            要设置的值，boolean
	 */
	public final void setMarked(int index, boolean checkedvalue) {
		if (index < 0 || index > marked.length - 1) {
			throw new IndexOutOfBoundsException("index下标越界");
		}
		marked[index] = checkedvalue;

	}

	/**
	 * 判断当前选中的的状态，单选样式时，只有<code>checked[selected]</code>
	 * 为true时返回选中，反之
	 * 
	 * @return
	 */
	public final boolean isCurrentChecked() {
		boolean result = false;
		switch (style) {
		case 0:
			// The popup style keeps no state array, so it always reports false.
			result = checked[selectedIndex];
			break;
		case 2:
			result = marked[selectedIndex];
			break;
		}
		return result;
	}

	/**
	 * 判断<code>index</code>的值是否为选中，是返回true，反之
	 * 
	 * @param aIndex
	 * @return
	 */
	public final boolean isChecked(byte aIndex) {
		boolean result = false;
		switch (style) {
		case 0:
			result = checked[aIndex];
			break;
		case 2:
			result = marked[aIndex];
			break;
		}
		return result;
	}

	/**
	 * 设置此控件被选中
	 */
	public final void select(boolean on, PanelScreen parent) {
		super.select(on, parent);
		this.notifyListener();
	}

	/**
	 * 设置此控件被选中
	 */
	public final void setSelected(boolean selected) {
		super.setSelected(selected);
		this.notifyListener();
	}
}
