/*
 * Drives a scrollable text-log screen for a scenario-based game, showing lines from earlier
 * GameText objects. genHistory rebuilds the buffer of past objects by walking the scenario table
 * and the recorded choices; setHistory then appends the current object and places the cursor on
 * the text being played. The cursor is historyBuffer with historyObjIdx, historyTextIdx and
 * historyTextTextsIdx. drawTextHistory reads that cursor each frame, and controlTextHistory moves
 * it from key and touch codes. destroy releases the bitmaps and clears bInit, so the next draw
 * reloads them through init.
 */
package com.renralia.g.ouji.en;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.jalraro.Font;
import com.jalraro.Graphics;
import com.renralia.AndroidSystem;

import java.util.Vector;

public class GameTextHistoryMan
{
	/**
	 * Index into historyScenario.texts of the ScenarioText being shown; reset by initHistory, set
	 * by setHistory and moved by keys 16 and 18.
	 */
	public static int historyTextIdx = 0;
	public static int historyMax; /* 履歴の一番最後のテキストになる */
	/**
	 * Stays null until setHistory runs, and drawTextHistory dereferences it, so setHistory must
	 * come before any draw.
	 */
	private GameText historyScenario = null;
	/**
	 * Position of historyScenario within historyBuffer; keys 16 and 18 step it to the previous or
	 * next buffered object.
	 */
	private int historyObjIdx = 0;
	/**
	 * Index of the last line of the current ScenarioText to draw; the draw loop stops after this
	 * line.
	 */
	private int historyTextTextsIdx = 0;
	/**
	 * Number of leading non-empty entries in historyScenario.select, or 0 when the object has no
	 * options.
	 */
	private int historySelectCount = 0;

	/**
	 * GameText objects in play order, oldest first; the last element is the one setHistory added.
	 */
	private Vector<GameText> historyBuffer = null;

	/**
	 * Spacing argument passed to UserInterfaceMan.drawText for every name and text line.
	 */
	private int space = 6;

	/**
	 * Only index 0 is loaded by name; the empty entry sizes the array, and loadAllowIcon builds
	 * its pressed image from index 0.
	 */
	private final String[] ALLOW_LEFT_IMG_NAME = {
			"button_arrow_left",
			""
	};
	private Bitmap[] allow_left_img = new Bitmap[ALLOW_LEFT_IMG_NAME.length];
	private final String[] ALLOW_RIGHT_IMG_NAME = {
			"button_arrow_right",
			""
	};
	private Bitmap[] allow_right_img = new Bitmap[ALLOW_RIGHT_IMG_NAME.length];
	/**
	 * Frame counter; (allow_anime >> 2) % 2 flips between 0 and 1 every 4 draws, so the arrows bob
	 * by 4 pixels.
	 */
	private int allow_anime = 0;

	/**
	 * Layout values in base units, multiplied by g.dSizeX or g.dSizeY before use.
	 */
	private final int ARROW_LEFT_XPOS = 17;
	private final int ARROW_RIGHT_XPOS = 704;
	private final int ARROW_YPOS = 202;

	/**
	 * Scaled arrow sizes used by the touch tests; they stay 0 until the first drawTextHistory
	 * computes them.
	 */
	private int ALLOW_LEFT_BMP_X = 0;
	private int ALLOW_RIGHT_BMP_X = 0;
	private int ALLOW_LEFTRIGHT_BMP_Y = 0;
	/**
	 * Scaled arrow positions, set once in init.
	 */
	private int allow_left_x = 0;
	private int allow_left_y = 0;
	private int allow_right_x = 0;
	private int allow_right_y = 0;
	/**
	 * Set while a press (_id 100) lands on an arrow and cleared on release, so the pressed image
	 * shows only while the finger is down.
	 */
	private boolean allow_left_on_flg = false;
	private boolean allow_right_on_flg = false;

	private final int HISTORY_TEXT_YPOS = 110;
	private int HISTORY_NAME_XPOS = 17;
	private int HISTORY_TEXT_XPOS = 17;

	private final int ORIGIN_X = 31;
	private final int ORIGIN_Y = 28;

	/**
	 * Base height of the text area; once a line's baseline passes its scaled value, the draw loop
	 * stops.
	 */
	private final int HISTRY_DRAW_SIZEY = 398;

	/**
	 * First line index of the current ScenarioText to draw; keys 17 and 19 scroll it.
	 */
	private int history_view_top;
	private int history_view_size;
	/**
	 * Set to 1 when the last draw ran out of room, and 0 otherwise; key 17 scrolls only when it is
	 * 1.
	 */
	private int history_view_max_count;
	/**
	 * Horizontal offset added to both the name and the text x position.
	 */
	public static int history_x;

	/**
	 * Screen base offset; controlTextHistory subtracts it from the key position to get coordinates
	 * relative to the display.
	 */
	private int touch_x = 0;
	private int touch_y = 0;
	/**
	 * Hit-test margin of 10 base units on every side of a button.
	 */
	private int touchRevisionX = 0;
	private int touchRevisionY = 0;

	/**
	 * Guards the one-time loading in init; destroy clears it.
	 */
	private boolean bInit = false;

	public GameTextHistoryMan()
	{
		// Created here so initHistory and genHistory can clear it without a null check.
		historyBuffer = new Vector<GameText>();
	}

	/**
	 * Called at the top of every drawTextHistory, but only the first call after construction or
	 * destroy does work: it loads the images and computes the touch and arrow positions.
	 */
	public void init( Graphics g )
	{
		if( !bInit )
		{
			loadBgIcon();
			loadAllowIcon();

			bInit = true;

			touch_x = g.dispbscx;
			touch_y = g.dispbscy;
			touchRevisionX = (int)(10 * g.dSizeX);
			touchRevisionY = (int)(10 * g.dSizeY);

			// Starts the close button unpressed when the screen opens.
			AppKoiGame.getViewMan().canvasGame.close_on_flg = false;

			allow_left_x = (int)(ARROW_LEFT_XPOS * g.dSizeX);
			allow_left_y = (int)(ARROW_YPOS * g.dSizeY);
			allow_right_x = (int)(ARROW_RIGHT_XPOS * g.dSizeX);
			allow_right_y = (int)(ARROW_YPOS * g.dSizeY);
			allow_left_on_flg = false;
			allow_right_on_flg = false;
		}		
	}

	/**
	 * Clears the buffer and the cursor; because historyScenario becomes null, setHistory is
	 * required before the next draw.
	 */
	public void initHistory()
	{
		historyBuffer.removeAllElements();
		historyScenario = null;
		historyObjIdx = 0;
		historyTextIdx = 0; /* 履歴用インデックス リセット */
		historyTextTextsIdx = 0; /* 履歴用インデックス リセット */
		history_view_top = 0; /* 履歴画面スクロール位置 初期化 */
	}

	/**
	 * Rebuilds historyBuffer from the scenario table, starting at key "1" and stopping at the
	 * first missing key or at the object now playing, which is not added. After each object, the
	 * next key is next_no; a recorded choice for that object's scenario_no overrides it. Example:
	 * select_selected {5,2,0,0} and an object with scenario_no "5" and select_next_no {"7","9"}
	 * give choice 2, so the walk continues at key 9.
	 */
	public void genHistory()
	{
		GameText targetText;

		/* ゲームを開始してすぐだったら、履歴を生成しない */
		historyBuffer.removeAllElements();
		// With play object id 0, the buffer is left empty.
		if( AppKoiGame.getGameDataMan().getPlayObjectId() == 0 ) return;

		int idx;

		idx = 1;
		do
		{
			targetText = AppKoiGame.getGameDataMan().gameScenarioTbl.get(Integer.toString(idx));

			if( targetText != null )
			{
				// The check comes before addElement, so the current object is excluded; setHistory
				// adds it.
				if( idx == AppKoiGame.getGameDataMan().getPlayObjectId() ) break;
				historyBuffer.addElement(targetText);
	
				AndroidSystem.LogV("targetText.next_no", ""+ targetText.next_no );
	
				/* 次のテキストシナリオの処理があれば行う */
				if( !targetText.next_no.equals("") )
				{
					idx = Integer.parseInt(targetText.next_no);
				}

				/* 選択済みの選択肢があれば、その分岐先に進む */
				for( int i = 0; i < AppKoiGame.getGameDataMan().select_selected.length; i+=2 )
				{
					AndroidSystem.LogV("select_selected[index + 1]", ""+ (int) AppKoiGame.getGameDataMan().select_selected[i + 1] );
					/* 選択肢を選んだ履歴データが無くなったら、ループを抜ける */
					if( AppKoiGame.getGameDataMan().select_selected[i + 1] == 0 )
					{
						break;
					}

					AndroidSystem.LogV("select_selected[index]", ""+ (int) AppKoiGame.getGameDataMan().select_selected[i] );
					// A match here overrides the next_no taken above, so a chosen branch takes
					// priority over the default successor.
					if( AppKoiGame.getGameDataMan().select_selected[i] == Integer.parseInt( targetText.scenario_no ) )
					{
						idx = Integer.parseInt(targetText.select_next_no[AppKoiGame.getGameDataMan().select_selected[i + 1] - 1]);
						AndroidSystem.LogV("objId", ""+ idx );
						break;
					}
				}
			}
		} while( targetText != null );
	}

	/**
	 * Adds the scenario-table GameText for objIdx, unless gameTextObj is already buffered, then
	 * moves the cursor to (textsIdx, textsTextsIdx) of the newest buffered object.
	 */
	public void setHistory( GameText gameTextObj, int objIdx, int textsIdx, int textsTextsIdx )
	{
		if( !historyBuffer.contains(gameTextObj) )
		{
			GameText tableText = AppKoiGame.getGameDataMan().gameScenarioTbl.get(Integer.toString(objIdx));
			/* 画像データを破棄する */
			int ssize = tableText.texts.size();
			Vector<ScenarioText> resetTexts = new Vector<ScenarioText>();
			for( int i = 0; i < ssize; i++ )
			{
				// elementAt returns the table's own ScenarioText, so the nulling below also clears
				// the images held by the scenario table entry.
				ScenarioText str = tableText.texts.elementAt(i);
				str.backImg = null;
				str.charImgL = null;
				str.charImgLB = null;
				str.charImgR = null;
				str.charImgRB = null;
				str.text_text = null;
				// Assumes each of the four arrays has at least 5 entries.
				for( int rs = 0; rs < 5; rs++ )
				{
					str.accessory1Img[rs] = null;
					str.charImgL30[rs] = null;
					str.charImgR30[rs] = null;
					str.accessory2Img[rs] = null;
				}
				resetTexts.addElement(str);
			}
			tableText.texts = resetTexts;
			historyBuffer.addElement(tableText);
		}

		/* 選択肢の位置を保持する */
		historyScenario = gameTextObj;
		// historyMax records the furthest text index reached; drawTextHistory compares the cursor
		// with it to decide which arrows to show.
		historyTextIdx = textsIdx;
		historyTextTextsIdx = textsTextsIdx;
		historyMax = textsIdx;
		// Points at the last element, which is the object just added or already present at the
		// end.
		historyObjIdx = historyBuffer.size() - 1;

		int selectCount = 0;
		historySelectCount = selectCount;
		// Counts leading options. Example: select {"A","B",""} sets selectCount to 1 before the
		// break, and the +1 makes it 2. When every entry is non-empty, the count equals the array
		// length.
		if( !historyScenario.select[0].equals("") )
		{
			for( int i = 0; i < historyScenario.select.length; i++ )
			{
				if( historyScenario.select[i].equals("") ) break;
				selectCount = i;
			}
			selectCount += 1;
			historySelectCount = selectCount;
		}
	}

	public void drawTextHistory( Graphics g )
	{
		// After destroy, this call reloads every image before anything is drawn.
		init( g );

		/* 背景を出力 */
		/* タイトル背景を出力 */
		g.drawImage( AppKoiGame.getViewMan().canvasMenu.img_bg,
					 (int)(ORIGIN_X * g.dSizeX),
					 (int)(ORIGIN_Y * g.dSizeY) );
		g.drawImage( AppKoiGame.getViewMan().canvasMenu.img_title_bg,
					 (int)(ORIGIN_X * g.dSizeX),
					 (int)(ORIGIN_Y * g.dSizeY) );

		// Drawn through canvasGame, whose img_close bitmaps destroy also clears.
		AppKoiGame.getViewMan().canvasGame.drawCloseBottan( g );

		/* ログテキスト部を出力 */
		ScenarioText	targetHistoryText = historyScenario.texts.elementAt(historyTextIdx);
		// The overflow limit is scaled here because dSizeY belongs to the Graphics passed in.
		history_view_size = (int) (HISTRY_DRAW_SIZEY * g.dSizeY);
		history_view_max_count = 0;

		/* 文字列座標 y軸はbaseline（ベースライン） */
		int drawx = 0, drawy = 0;

		// drawText takes a baseline y, so the font ascent is added to place the top of the first
		// line at the scaled HISTORY_TEXT_YPOS.
		drawy = (int)(HISTORY_TEXT_YPOS * g.dSizeY ) + AppKoiGame.getMediumFont().getAscent();
		drawx = (int)(ARROW_LEFT_XPOS * g.dSizeX);
		// The name starts to the right of the left arrow image, and the text is further indented
		// by one full-width space.
		drawx += (int)(allow_left_img[0].getWidth() * g.dSizeX); /* 左矢印画像分、右側にずらす */
		HISTORY_NAME_XPOS = drawx;

		drawx += AppKoiGame.getMediumFont().stringWidth("　");

		HISTORY_TEXT_XPOS = drawx;
		for( int i = history_view_top; i < targetHistoryText.texts.length; i++ )
		{
			g.setFont(AppKoiGame.getMediumFont());
			// Header 0 draws the name and its line in pink; any other header draws in black. The
			// header also indexes view_names.
			if( targetHistoryText.headers[i] == 0)
			{
				g.setColor( Graphics.getColorOfRGB( 246, 75, 166 ) );
			}
			else
			{
				g.setColor( Graphics.getColorOfRGB( 0, 0, 0 ) );
			}

			// drawText returns the baseline for the next line, so the name and its text stack
			// vertically and each loop pass continues below the previous one.
			drawy = UserInterfaceMan.drawText( g, AppKoiGame.getMediumFont(), AppKoiGame.getGameDataMan().view_names[targetHistoryText.headers[i]], history_x + HISTORY_NAME_XPOS, drawy, g.drawx - HISTORY_NAME_XPOS * 2, AppKoiGame.getGameDataMan().view_names[targetHistoryText.headers[i]].length(), space, false, false, 0 );
			drawy = UserInterfaceMan.drawText( g, AppKoiGame.getMediumFont(), targetHistoryText.texts[i], history_x + HISTORY_TEXT_XPOS, drawy, g.drawx - HISTORY_NAME_XPOS * 2, targetHistoryText.texts[i].length(), space, false, false, 0 );

			// Stops after the line the cursor points at, so lines not yet reached in play stay
			// hidden.
			if( historyTextTextsIdx == i )
			{
				break;
			}

			// Checked after drawing, so the line that crosses the limit is still shown; the flag
			// then permits scrolling down with key 17.
			if( history_view_size < drawy )
			{
				history_view_max_count = 1;
				break;
			}
		}

		boolean lallow = false;
		boolean rallow = false;

		// Recomputed every frame for the touch tests in controlTextHistory.
		ALLOW_LEFT_BMP_X = (int) (allow_left_img[0].getWidth() * g.dSizeX);
		ALLOW_LEFTRIGHT_BMP_Y = (int) (allow_left_img[0].getHeight() * g.dSizeY);
		ALLOW_RIGHT_BMP_X = (int) (allow_right_img[0].getWidth() * g.dSizeX);

		// Arrow choice depends only on the text index. Example with historyMax 3: index 3 shows
		// only the left arrow, index 0 only the right, and index 2 both. Any other case shows
		// none.
		if( historyTextIdx == historyMax )
		{
			lallow = true;
		}
		else if( historyTextIdx == 0 )
		{
			rallow = true;
		}
		else if( historyMax > 1 )
		{
			lallow = true;
			rallow = true;
		}

		allow_anime++;
		if( lallow )
		{
			// The pressed image shows only while a touch is held (keyTouch 100) and the press
			// began on this arrow.
			if( (CanvasViewMan.keyTouch == 100) &&
				allow_left_on_flg )
			{
				// The left arrow moves left and the right arrow moves right, so both bob outward
				// together.
				g.drawImage(allow_left_img[1],
							allow_left_x - (((allow_anime >> 2) % 2) * 4),
							allow_left_y);
			}
			else
			{
				g.drawImage(allow_left_img[0],
							allow_left_x - (((allow_anime >> 2) % 2) * 4),
							allow_left_y);
			}
		}

		if( rallow )
		{
			if( (CanvasViewMan.keyTouch == 100) &&
				allow_right_on_flg )
			{
				g.drawImage(allow_right_img[1],
							allow_right_x + (((allow_anime >> 2) % 2) * 4),
							allow_right_y);
			}
			else
			{
				g.drawImage(allow_right_img[0],
							allow_right_x + (((allow_anime >> 2) % 2) * 4),
							allow_right_y);
			}
		}
	}

	/**
	 * Handles one input event: _id 101 acts (keys 16–19 move the cursor or scroll, key 20 is a
	 * touch release), and _id 100 with key 20 only records which button is pressed. objIdx,
	 * textsIdx and textsTextsIdx give the play position, which limits forward movement. Returns 1
	 * after the close button has been released on and the screen destroyed, otherwise -1.
	 */
	public int controlTextHistory( int _id, int key, int objIdx, int textsIdx, int textsTextsIdx )
	{
		GameText scenarioObj;
		int disp_sline = -1;
		int y = CanvasViewMan.key_Posy - touch_y;
		int x = CanvasViewMan.key_Posx - touch_x;
		AndroidSystem.LogD( "History controlMenu", "y = " + y );
		AndroidSystem.LogD( "History controlMenu", "x = " + x );
		switch( _id )
		{
		case 101:
			/* 表示開始行を進める */
			if( key == 17 )
			{
				// Scrolls down only when the last draw overflowed.
				if( history_view_max_count == 1 )
					history_view_top++;
			}
			/* 前のテキストへ戻る */
			if( key == 16 )
			{
				// Steps back within the current object. If a branch was taken and the cursor is at
				// the first text of the chosen branch, it jumps back to the choice text, so the
				// unchosen branches are skipped. Example: select_begin_id "4", choice 2 and
				// select_id {"5","8"}: at index 7, back goes to 3.
				if( 0 <= historyTextIdx - 1 )
				{
					int selidx = 0;
					if( historySelectCount > 0 )
					{
						/* 選択肢があった場合 */
						selidx = historySelectCount;
					}

					int selectedNo = 0;
					scenarioObj = historyBuffer.elementAt(historyObjIdx);
					// getSelectData holds pairs of scenario number and 1-based choice; selectedNo
					// stays 0 when the object has no entry.
					for( int i = 0; i < AppKoiGame.getGameDataMan().getSelectData().length; i+=2 )
					{
						if( AppKoiGame.getGameDataMan().getSelectData()[i] == Integer.parseInt(scenarioObj.scenario_no) )
						{
							selectedNo = AppKoiGame.getGameDataMan().getSelectData()[i + 1];
							break;
						}
					}

					if( selidx != 0 &&
						Integer.parseInt(historyScenario.select_begin_id) - 1 < historyTextIdx )
					{
						// When options exist, the object needs a matching select-data entry;
						// otherwise index selectedNo - 1 is -1.
						if( historyTextIdx == Integer.parseInt(historyScenario.select_id[selectedNo - 1]) - 1 )
						{
							historyTextIdx = Integer.parseInt(historyScenario.select_begin_id) - 1;
						}
						else
						{
							historyTextIdx -= 1;
						}
					}
					else
					{
						historyTextIdx -= 1;
					}
					// The new text is shown in full, down to its last line.
					historyTextTextsIdx = historyScenario.texts.elementAt(historyTextIdx).texts.length - 1; /* テキストの長さ分に修正する */
				}
				else
				{
					int selidx = 0;
					/* 一つ前のオブジェクトに戻る処理 */
					/* historyObjIdx = -1になるなら処理をしない */
					if( historyObjIdx - 1 < 0 ) return disp_sline;
					historyObjIdx -= 1;
					historyScenario = historyBuffer.elementAt(historyObjIdx);
					/* 選択肢の生成 */
					selidx = 0;
					// The option count is recomputed for the newly entered object, using the same
					// counting as setHistory.
					historySelectCount = selidx;
					if( !historyScenario.select[0].equals("") )
					{
						for( int i = 0; i < historyScenario.select.length; i++ )
						{
							if( historyScenario.select[i].equals("") ) break;
							selidx = i;
						}
						selidx += 1;
						historySelectCount = selidx;
					}

					if( selidx != 0 )
					{
						int selectedNo = 0;
						scenarioObj = historyBuffer.elementAt(historyObjIdx);
						for( int i = 0; i < AppKoiGame.getGameDataMan().getSelectData().length; i+=2 )
						{
							if( AppKoiGame.getGameDataMan().getSelectData()[i] == Integer.parseInt(scenarioObj.scenario_no) )
							{
								selectedNo = AppKoiGame.getGameDataMan().getSelectData()[i + 1];
								break;
							}
						}

						/* selectedNo-1 -> idxを減らして選択した番号分の分岐先を取得する */
						historyTextIdx = Integer.parseInt(historyScenario.select_id[selectedNo - 1]) - 1;
						// Starts at the chosen branch and advances to the text marked isEnd, so
						// going back lands on the end of that branch instead of the object's last
						// text.
						while( !historyScenario.texts.elementAt(historyTextIdx).isEnd )
						{
							historyTextIdx++;
						}
						historyTextTextsIdx = historyScenario.texts.elementAt(historyTextIdx).texts.length - 1; /* テキストの長さ分に修正する */
					}
					else
					{
						// Without options, the last text of the object is the end of its path.
						historyTextIdx = historyScenario.texts.size() - 1;
						historyTextTextsIdx = historyScenario.texts.elementAt(historyTextIdx).texts.length - 1; /* テキストの長さ分に修正する */
					}					
				}
			}

			/* 表示開始行を戻す */
			if( key == 19 )
			{
				if( history_view_top > 0 )
					history_view_top--;
			}
			/* 次のテキストへ進む */
			if( key == 18 )
			{
				// Moves forward only once the whole current text is shown. In the newest object,
				// the limits are cut to the play position (textsIdx, textsTextsIdx), so forward
				// cannot pass what has been played.
				int textsTextMax = historyScenario.texts.elementAt(historyTextIdx).texts.length; /* 次のナンバーのテキスト最大長 */
				int textMax = historyScenario.texts.size(); /* 次のナンバー */
				if( historyObjIdx == historyBuffer.size() - 1 )
				{
					/* 表示しているテキストオブジェクトが一番大きい場合 */
					textMax = textsIdx + 1;
					if( historyTextIdx == textsIdx )
					{
						textsTextMax = textsTextsIdx + 1;
					}
				}

				// If lines of the current text are still hidden, nothing changes.
				if( historyTextTextsIdx + 1 >= textsTextMax )
				{
					/* textNoを次に進める */
					if( !historyScenario.texts.elementAt(historyTextIdx).isEnd
					&&  historyTextIdx + 1 < textMax )
					{
						/* 選択肢が選択されていたら、選択された分岐に移動する */
						if( historyScenario.texts.elementAt(historyTextIdx).text_no.equals(historyScenario.select_begin_id) )
						{
							// At the choice text, forward jumps to the start of the chosen branch
							// rather than the next text, mirroring the back step.
							int selectedNo = 0;
							scenarioObj = historyBuffer.elementAt(historyObjIdx);
							for( int i = 0; i < AppKoiGame.getGameDataMan().getSelectData().length; i+=2 )
							{
								if( AppKoiGame.getGameDataMan().getSelectData()[i] == Integer.parseInt(scenarioObj.scenario_no) )
								{
									selectedNo = AppKoiGame.getGameDataMan().getSelectData()[i + 1];
									break;
								}
							}

							/* selectedNo-1 -> idxを減らして選択した番号分の分岐先を取得する */
							historyTextIdx = Integer.parseInt(historyScenario.select_id[selectedNo - 1]) - 1;
						}
						else
						{
							historyTextIdx += 1;
						}

						// At the play position, only the lines already played are shown; elsewhere
						// the whole text is.
						if( historyObjIdx == objIdx - 1 &&
							historyTextIdx == textsIdx )
						{
							historyTextTextsIdx = textsTextsIdx;
						}
						else
						{
							historyTextTextsIdx = historyScenario.texts.elementAt(historyTextIdx).texts.length - 1; /* テキストの長さ分に修正する */
						}
					}
					else
					{
						/* 最後に達していれば、次のオブジェクトに進める */
						int selidx = 0;
						/* 最後の履歴なのでNo更新処理はし無い */
						if( historyObjIdx == historyBuffer.size() - 1 ) return disp_sline;

						historyObjIdx += 1;
						historyScenario = historyBuffer.elementAt(historyObjIdx);
						/* 選択肢の生成 */
						selidx = 0;
						historySelectCount = selidx;
						if( !historyScenario.select[0].equals("") ) {
							for( int i = 0; i < historyScenario.select.length; i++ )
							{
								if( historyScenario.select[i].equals("") ) break;
								selidx = i;
							}
							selidx += 1;
							historySelectCount = selidx;
						}

						// The next object opens at its first text; its line limit follows the same
						// play-position rule as above.
						historyTextIdx = 0;
						if( historyObjIdx == objIdx - 1 &&
							historyTextIdx == textsIdx )
						{
							historyTextTextsIdx = textsTextsIdx;
						}
						else
						{
							historyTextTextsIdx = historyScenario.texts.elementAt(historyTextIdx).texts.length - 1; /* テキストの長さ分に修正する */
						}
					}
				}
			}

			/* タッチ位置のボタンを処理する */
			if( key == 20 )
			{
				// The test uses strict inequalities with the margin on both sides. Example:
				// close_x 600, CLOSE_BMP_X 40 and a margin of 10 accept 590 < x < 650.
				if( (AppKoiGame.getViewMan().canvasGame.close_x - touchRevisionX) < (x) && (x) < (AppKoiGame.getViewMan().canvasGame.close_x + AppKoiGame.getViewMan().canvasGame.CLOSE_BMP_X + touchRevisionX) )
				{
					AndroidSystem.LogD( "History CLOSE X", "(" + AppKoiGame.getViewMan().canvasGame.close_x + "-" + touchRevisionX + ") = " + (AppKoiGame.getViewMan().canvasGame.close_x - touchRevisionX) + " < " + x + " && " + x + " < " + (AppKoiGame.getViewMan().canvasGame.close_x + AppKoiGame.getViewMan().canvasGame.CLOSE_BMP_X + touchRevisionX) + " = (" + AppKoiGame.getViewMan().canvasGame.close_x + "+" + AppKoiGame.getViewMan().canvasGame.CLOSE_BMP_X + "+" + touchRevisionX + ")" );
					if( (AppKoiGame.getViewMan().canvasGame.close_y - touchRevisionY) < (y) && (y) < (AppKoiGame.getViewMan().canvasGame.close_y + AppKoiGame.getViewMan().canvasGame.CLOSE_BMP_Y + touchRevisionY) )
					{
						AndroidSystem.LogD( "History CLOSE Y", "(" + AppKoiGame.getViewMan().canvasGame.close_y + "-" + touchRevisionY + ") = " + (AppKoiGame.getViewMan().canvasGame.close_y - touchRevisionY) + " < " + y + " && " + y + " < " + (AppKoiGame.getViewMan().canvasGame.close_y + AppKoiGame.getViewMan().canvasGame.CLOSE_BMP_Y + touchRevisionY) + " = (" + AppKoiGame.getViewMan().canvasGame.close_y + "+" + AppKoiGame.getViewMan().canvasGame.CLOSE_BMP_Y + "+" + touchRevisionY + ")" );

						AppKoiGame.getMediaMan().startSoundEffect(R.raw.se_02);
						// The images are released before returning 1.
						destroy();
						return 1;
					}
				}

				// Both arrows share one y band, so only the x test tells them apart.
				if( (allow_left_y - touchRevisionY) < (y) && (y) < (allow_left_y + ALLOW_LEFTRIGHT_BMP_Y + touchRevisionY) )
				{
					AndroidSystem.LogD( "History ALLOW LEFTRIGHT Y", "(" + allow_left_y + "-" + touchRevisionY + ") = " + (allow_left_y - touchRevisionY) + " < " + y + " && " + y + " < " + (allow_left_y + ALLOW_LEFTRIGHT_BMP_Y + touchRevisionY) + " = (" + allow_left_y + "+" + ALLOW_LEFTRIGHT_BMP_Y + "+" + touchRevisionY + ")" );
					if( (allow_left_x - touchRevisionX) < (x) && (x) < (allow_left_x + ALLOW_LEFT_BMP_X + touchRevisionX) )
					{
						AndroidSystem.LogD( "History ALLOW LEFT X", "(" + allow_left_x + "-" + touchRevisionX + ") = " + (allow_left_x - touchRevisionY) + " < " + x + " && " + x + " < " + (allow_left_x + ALLOW_LEFT_BMP_X + touchRevisionX) + " = (" + allow_left_x + "+" + ALLOW_LEFT_BMP_X + "+" + touchRevisionX + ")" );

						// Reuses the key-16 path so that a tap and a key press move the cursor the
						// same way.
						controlTextHistory( _id, 16, objIdx, textsIdx, textsTextsIdx );
						AppKoiGame.getMediaMan().startSoundEffect(R.raw.se_01);
					}

					if( (allow_right_x - touchRevisionX) < (x) && (x) < (allow_right_x + ALLOW_RIGHT_BMP_X + touchRevisionX) )
					{
						AndroidSystem.LogD( "Tutorial ALLOW RIGHT X", "(" + allow_right_x + "-" + touchRevisionX + ") = " + (allow_right_x - touchRevisionY) + " < " + x + " && " + x + " < " + (allow_right_x + ALLOW_RIGHT_BMP_X + touchRevisionX) + " = (" + allow_right_x + "+" + ALLOW_RIGHT_BMP_X + "+" + touchRevisionX + ")" );

						controlTextHistory( _id, 18, objIdx, textsIdx, textsTextsIdx );
						AppKoiGame.getMediaMan().startSoundEffect(R.raw.se_01);
					}
				}

				// Every release clears all pressed states, whatever was hit.
				AppKoiGame.getViewMan().canvasGame.close_on_flg = false;
				allow_left_on_flg = false;
				allow_right_on_flg = false;
			}
			break;
		case 100:
			/* 押下中のボタンの状態だけを記録する */
			if( key == 20 )
			{
				// Same hit areas as on release, but a press only marks the button so the draw
				// shows its pressed image.
				if( (AppKoiGame.getViewMan().canvasGame.close_x - touchRevisionX) < (x) && (x) < (AppKoiGame.getViewMan().canvasGame.close_x + AppKoiGame.getViewMan().canvasGame.CLOSE_BMP_X + touchRevisionX) )
				{
					AndroidSystem.LogD( "History CLOSE X", "(" + AppKoiGame.getViewMan().canvasGame.close_x + "-" + touchRevisionX + ") = " + (AppKoiGame.getViewMan().canvasGame.close_x - touchRevisionX) + " < " + x + " && " + x + " < " + (AppKoiGame.getViewMan().canvasGame.close_x + AppKoiGame.getViewMan().canvasGame.CLOSE_BMP_X + touchRevisionX) + " = (" + AppKoiGame.getViewMan().canvasGame.close_x + "+" + AppKoiGame.getViewMan().canvasGame.CLOSE_BMP_X + "+" + touchRevisionX + ")" );
					if( (AppKoiGame.getViewMan().canvasGame.close_y - touchRevisionY) < (y) && (y) < (AppKoiGame.getViewMan().canvasGame.close_y + AppKoiGame.getViewMan().canvasGame.CLOSE_BMP_Y + touchRevisionY) )
					{
						AndroidSystem.LogD( "History CLOSE Y", "(" + AppKoiGame.getViewMan().canvasGame.close_y + "-" + touchRevisionY + ") = " + (AppKoiGame.getViewMan().canvasGame.close_y - touchRevisionY) + " < " + y + " && " + y + " < " + (AppKoiGame.getViewMan().canvasGame.close_y + AppKoiGame.getViewMan().canvasGame.CLOSE_BMP_Y + touchRevisionY) + " = (" + AppKoiGame.getViewMan().canvasGame.close_y + "+" + AppKoiGame.getViewMan().canvasGame.CLOSE_BMP_Y + "+" + touchRevisionY + ")" );

						AppKoiGame.getViewMan().canvasGame.close_on_flg = true;
					}
				}

				if( (allow_left_y - touchRevisionY) < (y) && (y) < (allow_left_y + ALLOW_LEFTRIGHT_BMP_Y + touchRevisionY) )
				{
					AndroidSystem.LogD( "History ALLOW LEFTRIGHT Y", "(" + allow_left_y + "-" + touchRevisionY + ") = " + (allow_left_y - touchRevisionY) + " < " + y + " && " + y + " < " + (allow_left_y + ALLOW_LEFTRIGHT_BMP_Y + touchRevisionY) + " = (" + allow_left_y + "+" + ALLOW_LEFTRIGHT_BMP_Y + "+" + touchRevisionY + ")" );

					if( (allow_left_x - touchRevisionX) < (x) && (x) < (allow_left_x + ALLOW_LEFT_BMP_X + touchRevisionX) )
					{
						AndroidSystem.LogD( "History ALLOW LEFT X", "(" + allow_left_x + "-" + touchRevisionX + ") = " + (allow_left_x - touchRevisionY) + " < " + x + " && " + x + " < " + (allow_left_x + ALLOW_LEFT_BMP_X + touchRevisionX) + " = (" + allow_left_x + "+" + ALLOW_LEFT_BMP_X + "+" + touchRevisionX + ")" );

						allow_left_on_flg = true;
					}

					if( (allow_right_x - touchRevisionX) < (x) && (x) < (allow_right_x + ALLOW_RIGHT_BMP_X + touchRevisionX) )
					{
						AndroidSystem.LogD( "Tutorial ALLOW RIGHT X", "(" + allow_right_x + "-" + touchRevisionX + ") = " + (allow_right_x - touchRevisionY) + " < " + x + " && " + x + " < " + (allow_right_x + ALLOW_RIGHT_BMP_X + touchRevisionX) + " = (" + allow_right_x + "+" + ALLOW_RIGHT_BMP_X + "+" + touchRevisionX + ")" );

						allow_right_on_flg = true;
					}
				}
			}
			break;
		}

		return disp_sline;
	}

	/* 全ての画像データを解放する */
	public void destroy()
	{
		// Clearing bInit makes the next drawTextHistory run init again and reload what is released
		// here. The menu background and close images are shared with other views through
		// canvasMenu and canvasGame, so those views lose them too.
		bInit = false;
		allow_anime = 0;
		AppKoiGame.getViewMan().canvasMenu.img_bg = null;
		for( int i = 0; i < ALLOW_LEFT_IMG_NAME.length; i++ )
		{
			allow_left_img[i] = null;
		}
		for( int i = 0; i < ALLOW_RIGHT_IMG_NAME.length; i++ )
		{
			allow_right_img[i] = null;
		}
		for( int i = 0; i < AppKoiGame.getViewMan().canvasGame.img_close.length; i++ )
		{
			AppKoiGame.getViewMan().canvasGame.img_close[i] = null;
		}
		// Only a request to the collector; the bitmaps are freed once nothing else refers to them.
		System.gc();
	}

	/**
	 * Loads the two bitmaps that drawTextHistory draws first, storing them on canvasMenu.
	 */
	public void loadBgIcon() {
		/* 背景リソース読み込み */
		AppKoiGame.getViewMan().canvasMenu.img_bg = AndroidSystem.getBitmap(R.drawable.bg_menu);
		AndroidSystem.LogV("History IMG_BG", "bg_menu = OK");
		/* ウインドウ関連を出力 */
		AppKoiGame.getViewMan().canvasMenu.img_title_bg = AndroidSystem.getBitmap(R.drawable.bar_log);
		AndroidSystem.LogV("History IMG_TITLE", "bar_menu_log = OK");
	}

	/**
	 * Index 0 of each arrow array is loaded by resource name. Each later index is the same image
	 * with a dark overlay, used as the pressed look.
	 */
	public void loadAllowIcon() {
		/* 前へ・次へ アイコン読み込み（押下時の画像は暗くして生成する） */
		Bitmap copy_bmp_on;
		Bitmap create_bmp_on;

		for( int i = 0; i < ALLOW_LEFT_IMG_NAME.length; i++ )
		{
			// The pressed image is derived from index 0, so the loop must load index 0 first.
			if( i != 0 )
			{
				copy_bmp_on = allow_left_img[0].copy(Bitmap.Config.ARGB_8888, true);

				int bmpWidth = allow_left_img[0].getWidth();
				int bmpHeight = allow_left_img[0].getHeight();
				int[] transPixels = new int[bmpWidth * bmpHeight];
				int aRed = 8;
				int aGreen = 8;
				int aBlue = 8;
				copy_bmp_on.getPixels(transPixels, 0, bmpWidth, 0, 0, bmpWidth, bmpHeight);
				for( int by = 0; by < bmpHeight; by++ )
				{
					for( int bx = 0; bx < bmpWidth; bx++ )
					{
						int color = transPixels[bx + by * bmpWidth];
						// Only pixels at least half opaque are replaced, by near-black (8,8,8)
						// with an alpha computed as 51 (255/5 in integer division) minus the
						// original alpha. Pixels below half opacity keep their colour.
						if( Color.alpha(color) >= 0x80 ) {
							transPixels[bx + by * bmpWidth] = Color.argb(255 / 5 - (Color.alpha(color)), aRed, aGreen, aBlue);
						}
					}
				}

				copy_bmp_on.setPixels(transPixels, 0, bmpWidth, 0, 0, bmpWidth, bmpHeight);

				create_bmp_on = Bitmap.createBitmap(allow_left_img[0].getWidth(),
													allow_left_img[0].getHeight(), Bitmap.Config.ARGB_8888);
				Canvas cv = new Canvas(create_bmp_on);

				// Draws the original first and the overlay on top, giving the darkened pressed
				// image.
				cv.drawBitmap(allow_left_img[0], 0, 0, null);
				cv.drawBitmap(copy_bmp_on, 0, 0, null);

				allow_left_img[i] = create_bmp_on;
			}
			else
			{
				allow_left_img[i] = AndroidSystem.getBitmap(AndroidSystem.getDrawableRId(ALLOW_LEFT_IMG_NAME[i]));
			}
			AndroidSystem.LogV("History ALLOW_LEFT_IMG", i + " = " + ALLOW_LEFT_IMG_NAME[i]);
		}

		for( int i = 0; i < ALLOW_RIGHT_IMG_NAME.length; i++ )
		{
			// Same construction as for the left arrow, applied to the right arrow image.
			if( i != 0 )
			{
				copy_bmp_on = allow_right_img[0].copy(Bitmap.Config.ARGB_8888, true);

				int bmpWidth = allow_right_img[0].getWidth();
				int bmpHeight = allow_right_img[0].getHeight();
				int[] transPixels = new int[bmpWidth * bmpHeight];
				int aRed = 8;
				int aGreen = 8;
				int aBlue = 8;
				copy_bmp_on.getPixels(transPixels, 0, bmpWidth, 0, 0, bmpWidth, bmpHeight);
				for( int by = 0; by < bmpHeight; by++ )
				{
					for( int bx = 0; bx < bmpWidth; bx++ )
					{
						int color = transPixels[bx + by * bmpWidth];
						if( Color.alpha(color) >= 0x80 ) {
							transPixels[bx + by * bmpWidth] = Color.argb(255 / 5 - (Color.alpha(color)), aRed, aGreen, aBlue);
						}
					}
				}

				copy_bmp_on.setPixels(transPixels, 0, bmpWidth, 0, 0, bmpWidth, bmpHeight);

				create_bmp_on = Bitmap.createBitmap(allow_right_img[0].getWidth(),
													allow_right_img[0].getHeight(), Bitmap.Config.ARGB_8888);
				Canvas cv = new Canvas(create_bmp_on);

				cv.drawBitmap(allow_right_img[0], 0, 0, null);
				cv.drawBitmap(copy_bmp_on, 0, 0, null);

				allow_right_img[i] = create_bmp_on;
			}
			else
			{
				allow_right_img[i] = AndroidSystem.getBitmap(AndroidSystem.getDrawableRId(ALLOW_RIGHT_IMG_NAME[i]));
			}
			AndroidSystem.LogV("History ALLOW_RIGHT_IMG", i + " = " + ALLOW_RIGHT_IMG_NAME[i]);
		}
	}
}
