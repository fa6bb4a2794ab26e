/*
 * Runs a three-level gallery menu. The first level is a grid of six character buttons. The second
 * is a paged grid of up to eight thumbnails per page for the chosen character and scenario mode.
 * The third is a scrollable full still with a title, an introduction and a save button. The host
 * calls drawMenu each frame and controlMenu for each touch, and both branch on the shared step
 * field; controlMenu moves step forward on a hit and back through the back button, which at the
 * first level calls destroy. Bitmaps load lazily, each button gets a darkened pressed copy, and
 * saving writes the still as a PNG and registers it with MediaStore through two dialogs posted to
 * akg.mHandler.
 */
package com.renralia.g.menu;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.provider.MediaStore;

import com.jalraro.Graphics;
import com.renralia.AndroidSystem;
import com.renralia.g.ouji.en.AppKoiGame;
import com.renralia.g.ouji.en.CanvasViewMan;
import com.renralia.g.ouji.en.CommonDef;
import com.renralia.g.ouji.en.R;
import com.renralia.g.ouji.en.UserInterfaceMan;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Relies on state inherited from TopMenuBase: bInit, cur, xPos, yPos, touch_x, touch_y,
 * touchRevisionX/Y and f. cur holds the highlighted list index or -1. xPos and yPos are rewritten
 * by drawMenu for the current step and then reused by controlMenu, so each touch is tested against
 * the layout of the last drawn frame.
 */
public class MenuStillViewer extends TopMenuBase {
    /**
     * Thumbnails per page. A thumbnail index i sits on page i / 8 + 1, in column i % 8 % 4 and row
     * i % 8 / 4, so index 13 lands on page 2, column 1, row 1.
     */
    public static final int MAX_SAM_LIST = 8;
    private static final int MAX_VIEW_SAM_LIST = 8;
    /**
     * Per-thumbnail unlock values kept in sam_getflag. Only GET opens the still; NO_GET shows the
     * no_image placeholder.
     */
    private static final int NO_GET = 0;
    private static final int GET = 1;
    /**
     * Page count of the character grid. At 1, the right-arrow test activeViewNo <
     * MAX_CHARACTER_VIEWNO is false on every page, so the character grid stays on its first page.
     */
    private static final int MAX_CHARACTER_VIEWNO = 1;
    
    /**
     * Column count of the thumbnail grid; with eight per page this gives two rows of four.
     */
    private static final int SAM_LISTX = 4;
    /**
     * Row count of the character grid, which fills column first: button j sits in column j / 3 and
     * row j % 3, so the six buttons form two columns of three.
     */
    private static final int CHARA_LISTY = 3;
    
    /**
     * Scaled sizes of the drawn bitmaps. They are static and rewritten during drawing, so every
     * instance shares the sizes from the last frame, and the hit tests in controlMenu read them.
     */
    private static int SELECT_CHARA_BMP_X = 0;
    private static int SELECT_CHARA_BMP_Y = 0;
    private static int SAM_BMP_X = 0;
    private static int SAM_BMP_Y = 0;
    private static int SCENARIO_BMP_X = 0;
    private static int SCENARIO_BMP_Y = 0;
    private static int SAVE_BMP_X = 0;
    private static int SAVE_BMP_Y = 0;
    /**
     * Pixel size of the saved image. It starts at the draw area and is replaced by the loaded
     * still's width and height in loadStillImage, so the save bitmap matches the still.
     */
    private static int STILL_IMG_X = CommonDef.DRAW_AREA_X;
    private static int STILL_IMG_Y = CommonDef.DRAW_AREA_Y;
    /**
     * Design-space offsets of the thumbnail grid, multiplied by dSizeX and dSizeY before use.
     */
    private static final int SAM_TOP_POSX = 75;
    private static final int SAM_TOP_POSY = 75;
    private static final int SAM_NEXT_POSX = 25;
    private static final int SAM_NEXT_POSY = 15;
    
    /**
     * Title bar text, picked by activeViewNo - 1, so its length must cover every character page.
     */
    private static final String[] TITLE = {"Scenes", "Scenes"};
    
    /**
     * Placeholders in the database title and introduction text, replaced with the player's last
     * and first names.
     */
    private static final String REPLACE_LNAME = "<!-- TMPL_VAR NAME=\"LAST_NAME\" -->";
    private static final String REPLACE_FNAME = "<!-- TMPL_VAR NAME=\"FIRST_NAME\" -->";
    
    /**
     * The save target is the external storage root + IMG_FOLDER_PATH + IMG_FOLDER_NAME + still
     * name + IMG_EXTENSION. Each folder is created one level at a time before the file is written.
     */
    private static final String IMG_FOLDER_PATH = "/gamestudio";
    private static final String IMG_FOLDER_NAME = "/Princess";
    private static final String IMG_EXTENSION = ".png";
    private static final String IMG_MIME_TYPE = "image/png";
    
    private static final String IMG_DOWNLOAD_MSG = "Do you want to save this image?";
    private static final String IMG_DOWNLOAD_YES = "YES";
    private static final String IMG_DOWNLOAD_NO = "NO";
    private static final String IMG_SAVE_MSG_OK = "The image has been successfully saved";
    private static final String IMG_SAVE_MSG_NG = "Data could not be saved.\nPlease check to ensure SD card is inserted properly.";
    private static final String IMG_SAVE_OK = "OK";
    
    /**
     * Host game object, set through setAppKoiGame before the first drawMenu; every draw and touch
     * path reaches the host through it.
     */
    AppKoiGame akg;
    /**
     * Graphics captured by init. controlMenu reads its scale factors, so init must have run
     * through drawMenu before the first touch is handled.
     */
    Graphics gra;
    
    /**
     * Values of step. The download and save steps last one frame each: drawMenu posts a dialog and
     * at once returns step to STEP_VIEW_IMAGE, and the dialog buttons set step again later.
     */
    private final int STEP_SELECT_CHARACTER = 0;
    private final int STEP_SELECT_IMAGE = 1;
    private final int STEP_VIEW_IMAGE = 2;
    private final int STEP_IMAGE_DOWNLOAD = 3;
    private final int STEP_IMAGE_SAVE = 4;

    private int step = STEP_SELECT_CHARACTER;
    /**
     * Scenario family of the thumbnails and stills. 0 reads the SAM_LIST/STILL_LIST tables, 1 the
     * EPILOGUE ones, 2 the ZOKUHEN ones and 3 the BANGAIHEN ones. It is also the index of the
     * highlighted scenario button.
     */
    private int scenario_mode = 0;
    /**
     * Buttons per character page. Page p shows CHARA_IMG_NAME indices 6 * (p - 1) through 6 * p -
     * 1.
     */
    private final int MAX_SELECT_LIST = 6;
    private final String[] CHARA_IMG_NAME = {"button_album_01",
                                             "button_album_02",
                                             "button_album_03",
                                             "button_album_04",
                                             "button_album_05",
                                             "button_album_06"};
    private final Bitmap[] chara_img = new Bitmap[CHARA_IMG_NAME.length];
    /**
     * Refers to the same name array as CHARA_IMG_NAME, so the pressed bitmaps are built from the
     * normal ones rather than loaded from separate resources.
     */
    private final String[] CHARA_IMG_ON_NAME = CHARA_IMG_NAME;
    private final Bitmap[] chara_img_on = new Bitmap[CHARA_IMG_ON_NAME.length];
    private final int SELECT_CHARA_XPOS = 80;
    private final int SELECT_CHARA_YPOS = 105;
    private final int SELECT_CHARA_XSPACE = 23;
    private final int SELECT_CHARA_YSPACE = 19;
    /**
     * Scaled gaps between character buttons, recomputed each frame from SELECT_CHARA_XSPACE and
     * SELECT_CHARA_YSPACE.
     */
    private int select_chara_xspace = 0;
    private int select_chara_yspace = 0;
    /**
     * One-based character id: list index + 1. It indexes the CommonDef SAM and STILL tables
     * directly, and bar_img as select_chara_id - 1.
     */
    private int select_chara_id = 0;
    
    /**
     * Name bar drawn at the top of the thumbnail step, one per character button, in the same
     * order.
     */
    private final String[] BAR_IMG_NAME = {"bar_chara_01", "bar_chara_02",
                                           "bar_chara_03", "bar_chara_04",
                                           "bar_chara_05", "bar_chara_06"}; 
    private final Bitmap[] bar_img = new Bitmap[BAR_IMG_NAME.length];
    
    /**
     * Starts empty, so destroy's loop over sam_img_name runs zero times while sam_img is still
     * null.
     */
    private String[] sam_img_name = new String[0];
    private Bitmap[] sam_img;
    /**
     * Unlock flags per thumbnail, indexed like sam_img. loadSamImage replaces them with the array
     * returned by getImage.
     */
    private int[] sam_getflag = new int[8];
    
    private int sam_xspace = 0;
    private int sam_yspace = 0;
    /**
     * Thumbnail index chosen last. Together with select_chara_id it picks the still in
     * loadStillImage.
     */
    private int select_sam_id = 0;
    
    private Bitmap still_img;
    /**
     * Design-space height of the scrolled still; it feeds scroll_max.
     */
    private final int SCROLL_MAX = 1333;
    /**
     * Lowest value still_img_y may reach, set in init as -(SCROLL_MAX * dSizeY - (drawy - bar
     * height * dSizeY)). With dSizeY 1, drawy 800 and a bar 80 pixels high, it is -(1333 - 720) =
     * -613, so the still can move up by 613 pixels.
     */
    private int scroll_max;
    /**
     * Vertical scroll offset of the still, kept between scroll_max and 0, and reset to 0 each time
     * a still is opened.
     */
    private int still_img_y;
    private String still_img_name = null;
    private String still_title = null;
    private String still_introduction = null;
    private final int STILL_INTRO_Y = 100;

    /**
     * Result text shown by the STEP_IMAGE_SAVE dialog. The save handler sets it to
     * img_save_okng[0] on success or to [1] after an exception.
     */
    private String img_save_msg = null;
    private String[] img_save_okng = {IMG_SAVE_MSG_OK, IMG_SAVE_MSG_NG};
    
    /**
     * One-based page numbers of the character grid and of the thumbnail grid; back navigation
     * resets both to 1.
     */
    private int activeViewNo = 1;
    private int activeImageViewNo = activeViewNo;
    /**
     * Thumbnail page count, set by loadSamImage; it stays 1 until then.
     */
    private int max_image_viewno = activeImageViewNo;
    /**
     * Frame counter for the arrow bob. (arrow_anime >> 2) % 2 * 4 gives 0 for four frames and 4
     * for the next four, so the arrow shifts by 4 pixels every four frames.
     */
    private int arrow_anime = 0;
    private final int ARROW_LEFT_XPOS = 0;
    private final int ARROW_RIGHT_XPOS = 800;
    private final int ARROW_YPOS = 220;
    /**
     * Scaled arrow positions set in init. The right arrow's left edge is (800 - arrow width) *
     * dSizeX; for example, (800 - 50) * 1.5 = 1125.
     */
    private int arrowLeftX = 0;
    private int arrowLeftY = 0;
    private int arrowRightX = 0;
    private int arrowRightY = 0;
    
    /**
     * Set by an aType 100 touch on an active arrow so drawMenu shows the pressed image; cleared by
     * the aType 101 handling.
     */
    private boolean arrowLeftOnFlg = false;
    private boolean arrowRightOnFlg = false;
    
    /**
     * Entry 0 names the loaded arrow. Entry 1 is filled in loadCharaSelectBar with a darkened copy
     * of entry 0, so its name is never looked up as a resource.
     */
    private final String[] ALLOW_LEFT_IMG_NAME = {"button_arrow_left", ""};
    private Bitmap[] allow_left_img = new Bitmap[ALLOW_LEFT_IMG_NAME.length];

    private final String[] ALLOW_RIGHT_IMG_NAME = {"button_arrow_right", ""};
    private Bitmap[] allow_right_img = new Bitmap[ALLOW_RIGHT_IMG_NAME.length];
    
    /**
     * Scenario mode buttons, one per scenario_mode value; the button at index 1 is skipped when
     * drawing.
     */
    private final String[] SCENARIO_IMG_OFF_NAME = {"button_album_main",
                                                    "button_album_conti_gray",
                                                    "button_album_conti",
                                                    "button_album_extra_gray"};
    private final Bitmap[] scenario_img_off = new Bitmap[SCENARIO_IMG_OFF_NAME.length];
    /**
     * Same array as SCENARIO_IMG_OFF_NAME. scenario_img holds darkened copies built from the off
     * images and marks the selected mode.
     */
    private final String[] SCENARIO_IMG_NAME = SCENARIO_IMG_OFF_NAME;
    private final Bitmap[] scenario_img = new Bitmap[SCENARIO_IMG_NAME.length];
    private final int SCENARIO_IMG_X = 490;
    private final int SCENARIO_IMG_Y = 3;
    private final int SCENARIO_IMG_XSPACE = 15;
    /**
     * Number of scenario entries checked against TopMenu.PLAY_AVAIVABLE_SCENARIO when a touch may
     * change the mode.
     */
    private final int NOW_PLAY_SCENARIO = 4;
    private int scenario_x = 0;
    private int scenario_y = 0;
    private int scenario_img_xspace = 0;
    
    /**
     * Index 0 is the save button and index 1 its darkened pressed copy; both are created the first
     * time the still step is drawn.
     */
    private final Bitmap[] save_img = new Bitmap[2];
    private int save_x = 0;
    private int save_y = 0;
    /**
     * Set by an aType 100 touch over the save button to show the pressed image; cleared on aType
     * 101.
     */
    private boolean save_on_flg = false;
    
    
    public MenuStillViewer() {
    }

    /**
     * Must be called before any other method, since every path reaches the host through akg.
     */
    public void setAppKoiGame(AppKoiGame aAkg) {
        akg = aAkg;
    }
    
    // 初期化処理
    public void init(Graphics aGra) {
        // Runs once per opening of the menu. bInit stays true until destroy clears it, so later
        // frames skip the reload and keep step, pages and selections.
        if (bInit == false) {
            // Needs akg set already, because the background and buttons are stored on its view
            // manager and in this object's arrays.
            loadCharaSelectBar();
            
            // No list entry is highlighted until a touch hits one.
            cur = -1;
            AppKoiGame.getViewMan().canvasMenu.back_on_flg = false;
            save_on_flg = false;
            bInit = true;
            step = STEP_SELECT_CHARACTER;
            scenario_mode = 0;
            
            // Origin of the drawing area on screen. controlMenu subtracts it from raw key
            // positions to get drawing-area coordinates.
            touch_x = aGra.dispbscx;
            touch_y = aGra.dispbscy;
            
            // Touch margin of 10 design pixels scaled to the screen, which widens the back-button
            // hit box on each side.
            touchRevisionX = (int)(aGra.dSizeX * 10);
            touchRevisionY = (int)(aGra.dSizeY * 10);
            
            scroll_max = -((int)(SCROLL_MAX * aGra.dSizeY) - (aGra.drawy - (int)(AndroidSystem.getBitmap(R.drawable.bar).getHeight() * aGra.dSizeY)));
            
            arrowLeftX = (int)(ARROW_LEFT_XPOS * aGra.dSizeX);
            arrowLeftY = (int)(ARROW_YPOS * aGra.dSizeY);
            // getArrowX is the unscaled bitmap width. It is subtracted in design space before
            // scaling so the right arrow ends at design x 800.
            arrowRightX = (int)((ARROW_RIGHT_XPOS - getArrowX()) * aGra.dSizeX);
            arrowRightY = (int)(ARROW_YPOS * aGra.dSizeY);
            
            // Reset here so that reopening after destroy starts on the first page.
            activeViewNo = 1;
            activeImageViewNo = activeViewNo;
            
            gra = aGra;
            
        }
    }
    
    // メニューの表示内容の描画
    @Override
    public void drawMenu(Graphics aGra) {
        // init does nothing after the first frame, so calling it on every draw only has an effect
        // right after construction or destroy.
        init(aGra);
        aGra.drawImage(akg.getViewMan().canvasMenu.img_bg, 0, 0);
        
        switch (step) {
            case STEP_SELECT_CHARACTER:

                // Layout values are recomputed each frame from the current scale and stored in
                // fields, so controlMenu hit-tests with the same numbers.
                this.xPos = (int)(SELECT_CHARA_XPOS * aGra.dSizeX);
                this.yPos = (int)(SELECT_CHARA_YPOS * aGra.dSizeY);
                // Every character button is placed and hit-tested with the first bitmap's size.
                SELECT_CHARA_BMP_X = (int) (chara_img[0].getWidth() * aGra.dSizeX);
                SELECT_CHARA_BMP_Y = (int) (chara_img[0].getHeight() * aGra.dSizeY);
                select_chara_xspace = (int)(SELECT_CHARA_XSPACE * aGra.dSizeX);
                select_chara_yspace = (int)(SELECT_CHARA_YSPACE * aGra.dSizeY);
                
                akg.getViewMan().canvasMenu.drawTitleBar(aGra, TITLE[activeViewNo - 1]);
                int j = 0;
                // Indices of the current page. j restarts at 0, so a button's grid position does
                // not depend on the page.
                int minNo = MAX_SELECT_LIST * (activeViewNo - 1);
                int maxNo = MAX_SELECT_LIST * activeViewNo;
                for (int i = minNo; i < maxNo; i++) {
                    // When CanvasViewMan.keyTouch is 100 and cur equals this index, the darkened
                    // copy is drawn instead of the normal image.
                    if (CanvasViewMan.keyTouch == 100 && cur == i) {
                        if (chara_img_on[i] != null) {
                            aGra.drawImage(chara_img_on[i],
                                           this.xPos + (SELECT_CHARA_BMP_X + select_chara_xspace) * (j / CHARA_LISTY),
                                           this.yPos + (SELECT_CHARA_BMP_Y + select_chara_yspace) * (j % CHARA_LISTY));
                        }
                    } else {
                        if (chara_img[i] != null) {
                            aGra.drawImage(chara_img[i],
                                           this.xPos + (SELECT_CHARA_BMP_X + select_chara_xspace) * (j / CHARA_LISTY),
                                           this.yPos + (SELECT_CHARA_BMP_Y + select_chara_yspace) * (j % CHARA_LISTY));
                        }
                    }
                    j++;
                }
                break;
            case STEP_SELECT_IMAGE:
                // select_chara_id is one-based, so character 1 uses bar_img[0].
                aGra.drawImage(bar_img[select_chara_id - 1],
                               0,
                               0);
                
                // Drawn first so that SCENARIO_BMP_X/Y and scenario_x/y are set before controlMenu
                // tests the mode buttons.
                drawScenarioModeChangeBottan(aGra);
                
                this.xPos = (int)(SAM_TOP_POSX * aGra.dSizeX);
                this.yPos = (int)(SAM_TOP_POSY * aGra.dSizeY);
                sam_xspace = (int)(SAM_NEXT_POSX * aGra.dSizeX);
                sam_yspace = (int)(SAM_NEXT_POSY * aGra.dSizeY);
                // An empty list leaves SAM_BMP_X/Y at their old values, and the loop below draws
                // nothing.
                if (sam_img_name.length > 0) {
                    SAM_BMP_X = (int) (sam_img[0].getWidth() * aGra.dSizeX);
                    SAM_BMP_Y = (int) (sam_img[0].getHeight() * aGra.dSizeY);
                }
                // The loop stops at sam_img.length, so the last page may show fewer than eight
                // thumbnails.
                for (int i = (activeImageViewNo - 1) * MAX_SAM_LIST; i < activeImageViewNo * MAX_SAM_LIST; i++) {
                    if (i >= sam_img.length) {
                        break;
                    }
                    // Position example: with xPos 75, SAM_BMP_X 100 and sam_xspace 25, index 6 is
                    // in column 2 and drawn at x = 75 + 125 * 2 = 325, in row 1.
                    aGra.drawImage(sam_img[i],
                                this.xPos + (SAM_BMP_X + sam_xspace) * (i % MAX_SAM_LIST % SAM_LISTX),
                                this.yPos + (SAM_BMP_Y + sam_yspace) * (i % MAX_SAM_LIST / SAM_LISTX));
                    // The pressed thumbnail gets a black fillRop rectangle of the bitmap's
                    // unscaled size drawn over it.
                    if (CanvasViewMan.keyTouch == 100 && cur == i) {
                        aGra.setColor(Graphics.getColorOfRGB(0, 0, 0));
                        aGra.fillRop(this.xPos + (SAM_BMP_X + sam_xspace) * (i % MAX_SAM_LIST % SAM_LISTX),
                                     this.yPos + (SAM_BMP_Y + sam_yspace) * (i % MAX_SAM_LIST / SAM_LISTX),
                                     sam_img[i].getWidth(),
                                     sam_img[i].getHeight(),
                                     300);
                    }
                }
                
                // The right arrow shows while a later page exists. The else-if shows the left
                // arrow only when that test fails, which is on the last page of two or more, so a
                // middle page shows only the right arrow.
                if (max_image_viewno > 1 && activeImageViewNo >= 1 && activeImageViewNo < max_image_viewno) {
                    arrow_anime++;
                    // The pressed image shows while keyTouch is 100 and the flag set by
                    // controlMenu is still on.
                    if (CanvasViewMan.keyTouch == 100 && arrowRightOnFlg) {
                        aGra.drawImage(allow_right_img[1], arrowRightX + (arrow_anime >> 2) % 2 * 4, arrowRightY);
                    } else {
                        aGra.drawImage(allow_right_img[0], arrowRightX + (arrow_anime >> 2) % 2 * 4, arrowRightY);
                    }
                } else if (max_image_viewno > 1 && activeImageViewNo > 1) {
                    arrow_anime++;
                    if (CanvasViewMan.keyTouch == 100 && arrowLeftOnFlg) {
                        aGra.drawImage(allow_left_img[1], arrowLeftX - (arrow_anime >> 2) % 2 * 4, arrowLeftY);
                    } else {
                        aGra.drawImage(allow_left_img[0], arrowLeftX - (arrow_anime >> 2) % 2 * 4, arrowLeftY);
                    }
                }
                break;
            case STEP_VIEW_IMAGE:
                // The still starts just under the title bar and moves up as still_img_y goes
                // negative, at most to scroll_max.
                aGra.drawImage(still_img,
                               0,
                               (int)(AndroidSystem.getBitmap(R.drawable.bar).getHeight() * aGra.dSizeY) + still_img_y);
                akg.getViewMan().canvasMenu.drawTitleBar(aGra, still_title);
                
                aGra.setColor(Graphics.getColorOfRGB(255, 255, 255));
                // White band 100 design pixels tall along the bottom edge, behind the introduction
                // text.
                aGra.fillRop(0,
                             aGra.drawy - (int)(aGra.dSizeY * 100),
                             aGra.drawx,
                             (int)(aGra.dSizeY * 100),
                             -56);
                aGra.setColor(Graphics.getColorOfRGB(0, 0, 0));
                
                // Text starts one full-width space in from the left. Its y is 100d - (2 * line
                // height + 2) + drawy - 100d = drawy - 2 * line height - 2, which leaves two lines
                // above the bottom. The width is the screen minus two such spaces.
                UserInterfaceMan.drawText(aGra,
                                          this.f,
                                          this.still_introduction,
                                          this.f.stringWidth("　"),
                                          (int)(aGra.dSizeY * 100) - (this.f.getHeight() * 2 + 2) + (aGra.drawy - (int)(aGra.dSizeY * 100)),
                                          aGra.drawx - this.f.stringWidth("　") * 2,
                                          this.still_introduction.length(),
                                          2,
                                          true,
                                          false,
                                          0);
                // Drawn last among the still's layers so it sits above the text band; it also sets
                // save_x and save_y for controlMenu.
                drawSaveBottan(aGra);

                break;
            case STEP_IMAGE_DOWNLOAD:
                // The dialog is built inside a Runnable posted to akg.mHandler rather than in this
                // draw call. step is reset right after posting, so only one dialog is posted.
                akg.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AndroidSystem.con);
                        alertDialogBuilder.setMessage(IMG_DOWNLOAD_MSG);
                        alertDialogBuilder.setPositiveButton(IMG_DOWNLOAD_YES, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    /* =============================
                                     *  写真保存用Layout作成
                                     * ============================= */
                                    Bitmap bmp = Bitmap.createBitmap(STILL_IMG_X, STILL_IMG_Y, Bitmap.Config.ARGB_8888);
                                    // The still is copied into a fresh ARGB_8888 bitmap of
                                    // STILL_IMG_X by STILL_IMG_Y, the size recorded when the still
                                    // was loaded.
                                    Canvas cv = new Canvas(bmp);

                                    Paint p = new Paint();
                                    p.setTextSize(30f);
                                    p.setAntiAlias(false);
                                    p.setColor(Color.WHITE);
                                    cv.drawBitmap(still_img, 0, 0, null);

                                    /* =============================
                                     *  写真保存処理
                                     * ============================= */
                                    // 保存先設定
                                    File file_to_basedir = new File(Environment.getExternalStorageDirectory(), "");
                                    // mkdir creates only one level, so the top folder is made
                                    // before the nested one. The results are not checked, so an
                                    // existing folder does not stop the save.
                                    File file_to_dir_top = new File(file_to_basedir.getPath() + IMG_FOLDER_PATH, "");
                                    file_to_dir_top.mkdir();
                                    File file_to_dir = new File(file_to_basedir.getPath() + IMG_FOLDER_PATH + IMG_FOLDER_NAME, "");
                                    file_to_dir.mkdir();
                                    // The file name is the still's resource name plus .png, so
                                    // saving the same still again targets the same path.
                                    File file_to_appdir = new File(file_to_basedir.getPath() + IMG_FOLDER_PATH + IMG_FOLDER_NAME, still_img_name + IMG_EXTENSION);
                                    AndroidSystem.LogV("IMG SAVE", "PATH1 = " + file_to_basedir.getPath());
                                    AndroidSystem.LogV("IMG SAVE", "PATH2 = " + file_to_appdir.getParent());
                                    AndroidSystem.LogV("IMG SAVE", "PATH3 = " + file_to_appdir);
                                    // Removing the old file and any MediaStore row with the same
                                    // title first lets a repeat save replace the earlier copy.
                                    file_to_appdir.delete();
                                    // DBからの削除
                                    ContentResolver contentResolver = akg.getContentResolver();
                                    contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "title = ?", new String[]{still_img_name});

                                    // 写真の作成
                                    if (file_to_appdir.createNewFile()) {
                                        AndroidSystem.LogV("IMG SAVE", "FILE NAME = " + file_to_appdir);
                                        // 写真出力
                                        FileOutputStream fileoutput = new FileOutputStream(file_to_appdir, false);
                                        // The PNG is encoded fully in memory first. PNG is
                                        // lossless, so the quality argument 0 does not change the
                                        // output.
                                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                        bmp.compress(Bitmap.CompressFormat.PNG, 0, bos);
                                        byte[] b = bos.toByteArray();
                                        AndroidSystem.LogV("IMG SAVE", "SIZE = " + b.length);
                                        // finally closes the stream even when write or flush
                                        // throws; the exception then reaches the outer catch and
                                        // selects the failure message.
                                        try {
                                            fileoutput.write(b);
                                            fileoutput.flush();
                                        } finally {
                                            fileoutput.close();
                                        }
                                        // DBへの保存
                                        contentResolver = akg.getContentResolver();
                                        // The row points DATA at the written file and reads SIZE
                                        // after the write, so it describes the bytes just saved.
                                        ContentValues values = new ContentValues(7);
                                        values.put(MediaStore.Images.ImageColumns.TITLE, still_img_name);
                                        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, still_img_name + IMG_EXTENSION);
                                        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
                                        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, IMG_MIME_TYPE);
                                        values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
                                        values.put(MediaStore.Images.ImageColumns.DATA, file_to_appdir.getPath());
                                        values.put(MediaStore.Images.ImageColumns.SIZE, file_to_appdir.length());
                                        contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                    }
                                    img_save_msg = img_save_okng[0];
                                    AndroidSystem.LogV("IMG SAVE", IMG_SAVE_OK);

                                } catch (Exception e) {
                                    // Any exception from the folder, file, stream or MediaStore
                                    // calls lands here and selects the failure text.
                                    img_save_msg = img_save_okng[1];
                                    AndroidSystem.LogE("IMG SAVE", e.toString());
                                }

                                // Both outcomes move to STEP_IMAGE_SAVE, so the next drawMenu
                                // posts the result dialog.
                                step = STEP_IMAGE_SAVE;
                            }
                        });
                        alertDialogBuilder.setNegativeButton(IMG_DOWNLOAD_NO, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining returns to the still without a result dialog.
                                step = STEP_VIEW_IMAGE;
                            }
                        });

                        // The dialog is not cancelable, so it closes only through a button, and
                        // each button handler sets step.
                        alertDialogBuilder.setCancelable(false);
                        akg.alertDialog = alertDialogBuilder.create();
                        akg.alertDialog.show();
                    }
                });

                // Without this reset, every frame would post another dialog while the first one is
                // open.
                step = STEP_VIEW_IMAGE;
                break;
            case STEP_IMAGE_SAVE:
                akg.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder alertDialogBuilder =
                            new AlertDialog.Builder(AndroidSystem.con);
                        // img_save_msg was set by the save handler before step moved to this
                        // value.
                        alertDialogBuilder.setTitle(img_save_msg);
                        alertDialogBuilder.setPositiveButton(IMG_SAVE_OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                step = STEP_VIEW_IMAGE;
                            }
                        });

                        alertDialogBuilder.setCancelable(false);
                        akg.alertDialog = alertDialogBuilder.create();
                        akg.alertDialog.show();
                    }
                });

                // Reset at once for the same reason as the download step; the OK button later sets
                // the same value again.
                step = STEP_VIEW_IMAGE;
                break;
            default:
                break;
        }
        
        akg.getViewMan().canvasMenu.drawBackBottan(aGra);
        
    }
    
    // メニュー画面処理
    @Override
    public int controlMenu(int aType, int aParam) {
        int result = -1;
        // Raw key position minus the drawing-area origin from init, so all hit boxes below are in
        // drawing-area pixels.
        int touch_Y = CanvasViewMan.key_Posy - touch_y;
        int touch_X = CanvasViewMan.key_Posx - touch_x;
        
        AndroidSystem.LogD("StillViewer controlMenu", "y = " + touch_Y);
        AndroidSystem.LogD("StillViewer controlMenu", "x = " + touch_X);
        
        // aType 100 only marks pressed states for drawing, and aType 101 performs the action. Both
        // first test the back button with the touch margin.
        if (aType == 100) {
            touchRevisionX = (int)(gra.dSizeX * 10);
            touchRevisionY = (int)(gra.dSizeY * 10);
            if (akg.getViewMan().canvasMenu.back_x - touchRevisionX < touch_X && touch_X < akg.getViewMan().canvasMenu.back_x + akg.getViewMan().canvasMenu.BACK_BMP_X + touchRevisionX) {
                AndroidSystem.LogD("StillViewer BACK X","(" + akg.getViewMan().canvasMenu.back_x + "-" + touchRevisionX + ") = " + (akg.getViewMan().canvasMenu.back_x - touchRevisionX) + " < " + touch_X + " && " + touch_X + " < " + (akg.getViewMan().canvasMenu.back_x + akg.getViewMan().canvasMenu.BACK_BMP_X + touchRevisionX) + " = (" + akg.getViewMan().canvasMenu.back_x + "+" + akg.getViewMan().canvasMenu.BACK_BMP_X + "+" + touchRevisionX + ")");
                if ((akg.getViewMan().canvasMenu.back_y - touchRevisionY < touch_Y && touch_Y < akg.getViewMan().canvasMenu.back_y + akg.getViewMan().canvasMenu.BACK_BMP_Y + touchRevisionY)) {
                    AndroidSystem.LogD("StillViewer BACK Y","(" + akg.getViewMan().canvasMenu.back_y + "-" + touchRevisionY + ") = " + (akg.getViewMan().canvasMenu.back_y - touchRevisionY) + " < " + touch_Y + " && " + touch_Y + " < " + (akg.getViewMan().canvasMenu.back_y + akg.getViewMan().canvasMenu.BACK_BMP_Y + touchRevisionY) + " = (" + akg.getViewMan().canvasMenu.back_y + "+" + akg.getViewMan().canvasMenu.BACK_BMP_Y + "+" + touchRevisionY + ")");
                    akg.getViewMan().canvasMenu.back_on_flg = true;
                }
            }
        } else if (aType == 101) {
            touchRevisionX = (int)(gra.dSizeX * 10);
            touchRevisionY = (int)(gra.dSizeY * 10);
            
            // 「戻る」ボタン判定
            if (akg.getViewMan().canvasMenu.back_x - touchRevisionX < touch_X && touch_X < akg.getViewMan().canvasMenu.back_x + akg.getViewMan().canvasMenu.BACK_BMP_X + touchRevisionX) {
                AndroidSystem.LogD("StillViewer BACK X","(" + akg.getViewMan().canvasMenu.back_x + "-" + touchRevisionX + ") = " + (akg.getViewMan().canvasMenu.back_x - touchRevisionX) + " < " + touch_X + " && " + touch_X + " < " + (akg.getViewMan().canvasMenu.back_x + akg.getViewMan().canvasMenu.BACK_BMP_X + touchRevisionX) + " = (" + akg.getViewMan().canvasMenu.back_x + "+" + akg.getViewMan().canvasMenu.BACK_BMP_X + "+" + touchRevisionX + ")");
                if (akg.getViewMan().canvasMenu.back_y - touchRevisionY < touch_Y && touch_Y < akg.getViewMan().canvasMenu.back_y + akg.getViewMan().canvasMenu.BACK_BMP_Y + touchRevisionY) {
                    AndroidSystem.LogD("StillViewer BACK Y","(" + akg.getViewMan().canvasMenu.back_y + "-" + touchRevisionY + ") = " + (akg.getViewMan().canvasMenu.back_y - touchRevisionY) + " < " + touch_Y + " && " + touch_Y + " < " + (akg.getViewMan().canvasMenu.back_y + akg.getViewMan().canvasMenu.BACK_BMP_Y + touchRevisionY) + " = (" + akg.getViewMan().canvasMenu.back_y + "+" + akg.getViewMan().canvasMenu.BACK_BMP_Y + "+" + touchRevisionY + ")");
                    // Back from the still (step 2) goes to the thumbnails, and back from the
                    // thumbnails goes to the character grid. At the character grid, back closes
                    // the menu through destroy and returns 0. Pages and cur reset so the new level
                    // starts fresh, and -2 is returned.
                    if (step > STEP_SELECT_CHARACTER) {
                        step--;
                        activeViewNo = 1;
                        activeImageViewNo = 1;
                        cur = -1;
                        akg.getViewMan().canvasMenu.back_on_flg = false;
                        return -2;
                    } else {
                        destroy();
                        return 0;
                    }
                }
            }
        }

        switch (step) {
            case STEP_SELECT_CHARACTER:
                // The margin is zero for the grids, so a touch must fall strictly inside a button.
                touchRevisionX = (int)(0 * gra.dSizeX);
                touchRevisionY = (int)(0 * gra.dSizeY);
                if (aType == 100) {
                    for (int i = 0; i < MAX_SELECT_LIST; i++) {
                        // Uses the same column i / 3 and row i % 3 formula that drawMenu uses for
                        // j.
                        if (xPos + (SELECT_CHARA_BMP_X + select_chara_xspace) * (i / CHARA_LISTY) - touchRevisionX < touch_X && touch_X < xPos + SELECT_CHARA_BMP_X + (SELECT_CHARA_BMP_X + select_chara_xspace) * (i / CHARA_LISTY) + touchRevisionX) {
                            AndroidSystem.LogD("StillViewer Selected X","" + xPos +"+(" + SELECT_CHARA_BMP_X + "+" + select_chara_xspace + ")*(" + i + "/" + CHARA_LISTY + ")-" + touchRevisionX + " = " + (xPos + (SELECT_CHARA_BMP_X + select_chara_xspace) * (i / CHARA_LISTY) - touchRevisionX) + " < " + touch_X + " && " + touch_X + " < " + (xPos + SELECT_CHARA_BMP_X + (SELECT_CHARA_BMP_X + select_chara_xspace) * (i / CHARA_LISTY) + touchRevisionX) + " = (" + xPos + "+" + SELECT_CHARA_BMP_X + "(" + SELECT_CHARA_BMP_X + "+" + select_chara_xspace + ")*(" + i + "/" + CHARA_LISTY + ")+" + touchRevisionX);
                            if (yPos + (SELECT_CHARA_BMP_Y + select_chara_yspace) * (i % CHARA_LISTY) - touchRevisionY < touch_Y && touch_Y < yPos + SELECT_CHARA_BMP_Y + (SELECT_CHARA_BMP_Y + select_chara_yspace) * (i % CHARA_LISTY) + touchRevisionY) {
                                AndroidSystem.LogD("StillViewer Selected Y","" + yPos +"+(" + SELECT_CHARA_BMP_Y + "+" + select_chara_yspace + ")*(" + i + "%" + CHARA_LISTY + ")-" + touchRevisionY + " = " + (yPos + (SELECT_CHARA_BMP_Y + select_chara_yspace) * (i % CHARA_LISTY) - touchRevisionY) + " < " + touch_Y + " && " + touch_Y + " < " + (yPos + SELECT_CHARA_BMP_Y + (SELECT_CHARA_BMP_Y + select_chara_yspace) * (i % CHARA_LISTY) + touchRevisionY) + " = (" + yPos + "+" + SELECT_CHARA_BMP_Y + "(" + SELECT_CHARA_BMP_Y + "+" + select_chara_yspace + ")*(" + i + "%" + CHARA_LISTY + ")+" + touchRevisionY);
                                // The index adds the page offset; on page 1, button 4 gives cur =
                                // 6 * 0 + 4 = 4.
                                if (CHARA_IMG_NAME[(MAX_SELECT_LIST * (activeViewNo - 1)) + i] != null) {
                                    cur = (MAX_SELECT_LIST * (activeViewNo - 1)) + i;
                                    AndroidSystem.LogD("StillViewer Selected", "cur = " + cur);
                                }

                            }
                        }
                    }
                    
                    // ◀▶判定
                    if (this.arrowLeftY - touchRevisionY < touch_Y && touch_Y < this.arrowLeftY + getArrowY() * gra.dSizeY + touchRevisionY) {
                        AndroidSystem.LogD("MenuStillViewer ARROW LEFTRIGHT Y","(" + arrowLeftY + "-" + touchRevisionY + ") = " + (arrowLeftY - touchRevisionY) + " < " + touch_Y + " && " + touch_Y + " < " + (arrowLeftY + getArrowY() * gra.dSizeY + touchRevisionY) + " = (" + arrowLeftY + "+" + getArrowY() * gra.dSizeY + "+" + touchRevisionY + ")");
                        // Both arrows use arrowLeftY and the right arrow's bitmap size from
                        // getArrowX and getArrowY as their hit box.
                        if (this.arrowLeftX - touchRevisionX < touch_X && touch_X < this.arrowLeftX + getArrowX() * gra.dSizeX + touchRevisionX) {
                            AndroidSystem.LogD("MenuStillViewer ARROW LEFT X","(" + arrowLeftX + "-" + touchRevisionX + ") = " + (arrowLeftX - touchRevisionY) + " < " + touch_X + " && " + touch_X + " < " + (arrowLeftX + getArrowX() * gra.dSizeX + touchRevisionX) + " = (" + arrowLeftX + "+" + getArrowX() * gra.dSizeX + "+" + touchRevisionX + ")");
                            // Only marks the press; the page change waits for aType 101.
                            if (activeViewNo > 1) {
                                arrowLeftOnFlg = true;
                            }
                        }
                        if (this.arrowRightX - touchRevisionX < touch_X && touch_X < this.arrowRightX + getArrowX() * gra.dSizeX + touchRevisionX) {
                            AndroidSystem.LogD("MenuStillViewer ARROW RIGHT X","(" + arrowRightX + "-" + touchRevisionX + ") = " + (arrowRightX - touchRevisionY) + " < " + touch_X + " && " + touch_X + " < " + (arrowRightX + getArrowX() * gra.dSizeX + touchRevisionX) + " = (" + arrowRightX + "+" + getArrowX() * gra.dSizeX + "+" + touchRevisionX + ")");
                            if (activeViewNo >= 1 && activeViewNo < MAX_CHARACTER_VIEWNO) {
                                arrowRightOnFlg = true;
                            }
                        }
                    }
                    
                } else if (aType == 101) {
                    for (int i = 0; i < MAX_SELECT_LIST; i++) {
                        if (xPos + (SELECT_CHARA_BMP_X + select_chara_xspace) * (i / CHARA_LISTY) - touchRevisionX < touch_X && touch_X < xPos + SELECT_CHARA_BMP_X + (SELECT_CHARA_BMP_X + select_chara_xspace) * (i / CHARA_LISTY) + touchRevisionX) {
                            AndroidSystem.LogD("StillViewer Selected X","" + xPos +"+(" + SELECT_CHARA_BMP_X + "+" + select_chara_xspace + ")*(" + i + "/" + CHARA_LISTY + ")-" + touchRevisionX + " = " + (xPos + (SELECT_CHARA_BMP_X + select_chara_xspace) * (i / CHARA_LISTY) - touchRevisionX) + " < " + touch_X + " && " + touch_X + " < " + (xPos + SELECT_CHARA_BMP_X + (SELECT_CHARA_BMP_X + select_chara_xspace) * (i / CHARA_LISTY) + touchRevisionX) + " = (" + xPos + "+" + SELECT_CHARA_BMP_X + "(" + SELECT_CHARA_BMP_X + "+" + select_chara_xspace + ")*(" + i + "/" + CHARA_LISTY + ")+" + touchRevisionX);
                            if (yPos + (SELECT_CHARA_BMP_Y + select_chara_yspace) * (i % CHARA_LISTY) - touchRevisionY < touch_Y && touch_Y < yPos + SELECT_CHARA_BMP_Y + (SELECT_CHARA_BMP_Y + select_chara_yspace) * (i % CHARA_LISTY) + touchRevisionY) {
                                AndroidSystem.LogD("StillViewer Selected Y","" + yPos +"+(" + SELECT_CHARA_BMP_Y + "+" + select_chara_yspace + ")*(" + i + "%" + CHARA_LISTY + ")-" + touchRevisionY + " = " + (yPos + (SELECT_CHARA_BMP_Y + select_chara_yspace) * (i % CHARA_LISTY) - touchRevisionY) + " < " + touch_Y + " && " + touch_Y + " < " + (yPos + SELECT_CHARA_BMP_Y + (SELECT_CHARA_BMP_Y + select_chara_yspace) * (i % CHARA_LISTY) + touchRevisionY) + " = (" + yPos + "+" + SELECT_CHARA_BMP_Y + "(" + SELECT_CHARA_BMP_Y + "+" + select_chara_yspace + ")*(" + i + "%" + CHARA_LISTY + ")+" + touchRevisionY);
                                if (CHARA_IMG_NAME[(MAX_SELECT_LIST * (activeViewNo - 1)) + i] != null) {
                                    // Stored one-based, so the first button yields id 1.
                                    this.select_chara_id = (MAX_SELECT_LIST * (activeViewNo - 1)) + i + 1;
                                    AndroidSystem.LogD("StillViewer Selected", "select_chara_id = " + this.select_chara_id);
                                    // Loads the name bars first, then the thumbnails for the
                                    // current scenario_mode, which carries over from any earlier
                                    // character in the same session.
                                    loadCharaNameBar();
                                    loadSamImage();
                                    step = STEP_SELECT_IMAGE;
                                    return 5;
                                }

                            }
                        }
                    }
                    
                    // ◀▶判定
                    if (this.arrowLeftY - touchRevisionY < touch_Y && touch_Y < this.arrowLeftY + getArrowY() * gra.dSizeY + touchRevisionY) {
                        AndroidSystem.LogD("MenuStillViewer ARROW LEFTRIGHT Y","(" + arrowLeftY + "-" + touchRevisionY + ") = " + (arrowLeftY - touchRevisionY) + " < " + touch_Y + " && " + touch_Y + " < " + (arrowLeftY + getArrowY() * gra.dSizeY + touchRevisionY) + " = (" + arrowLeftY + "+" + getArrowY() * gra.dSizeY + "+" + touchRevisionY + ")");
                        if (this.arrowLeftX - touchRevisionX < touch_X && touch_X < this.arrowLeftX + getArrowX() * gra.dSizeX + touchRevisionX) {
                            AndroidSystem.LogD("MenuStillViewer ARROW LEFT X","(" + arrowLeftX + "-" + touchRevisionX + ") = " + (arrowLeftX - touchRevisionY) + " < " + touch_X + " && " + touch_X + " < " + (arrowLeftX + getArrowX() * gra.dSizeX + touchRevisionX) + " = (" + arrowLeftX + "+" + getArrowX() * gra.dSizeX + "+" + touchRevisionX + ")");
                            if (activeViewNo > 1) {
                                // The sound plays only when the page actually changes.
                                akg.getMediaMan().startSoundEffect(R.raw.se_01);
                                activeViewNo--;
                            }
                        }
                        if (this.arrowRightX - touchRevisionX < touch_X && touch_X < this.arrowRightX + getArrowX() * gra.dSizeX + touchRevisionX) {
                            AndroidSystem.LogD("MenuStillViewer ARROW RIGHT X","(" + arrowRightX + "-" + touchRevisionX + ") = " + (arrowRightX - touchRevisionY) + " < " + touch_X + " && " + touch_X + " < " + (arrowRightX + getArrowX() * gra.dSizeX + touchRevisionX) + " = (" + arrowRightX + "+" + getArrowX() * gra.dSizeX + "+" + touchRevisionX + ")");
                            if (activeViewNo >= 1 && activeViewNo < MAX_CHARACTER_VIEWNO) {
                                akg.getMediaMan().startSoundEffect(R.raw.se_01);
                                activeViewNo++;
                            }
                        }
                    }
                    // Any aType 101 touch that reaches here clears the highlight and the arrow
                    // press flags, whatever it hit.
                    cur = -1;
                    arrowLeftOnFlg = false;
                    arrowRightOnFlg = false;
                    
                    akg.getViewMan().canvasMenu.back_on_flg = false;
                }
                break;
            case STEP_SELECT_IMAGE:
                touchRevisionX = (int)(0 * gra.dSizeX);
                touchRevisionY = (int)(0 * gra.dSizeY);
                if (aType == 100) {
                    // Only indices on the visible page are tested, and the loop ends at the list's
                    // end, as in drawMenu.
                    int minNo = MAX_SAM_LIST * (activeImageViewNo - 1);
                    int maxNo = MAX_SAM_LIST * activeImageViewNo;
                    for (int i = minNo; i < maxNo; i++) {
                        if (i >= sam_img.length) {
                            break;
                        }
                        if (xPos + (SAM_BMP_X + sam_xspace) * (i % MAX_SAM_LIST % SAM_LISTX) - touchRevisionX < touch_X && touch_X < xPos + SAM_BMP_X + (SAM_BMP_X + sam_xspace) * (i % MAX_SAM_LIST % SAM_LISTX) + touchRevisionX) {
                            AndroidSystem.LogD("StillViewer Selected X","" + xPos +"+(" + SAM_BMP_X + "+" + sam_xspace + ")*(" + i % MAX_SAM_LIST + "%" + SAM_LISTX + ")-" + touchRevisionX + " = " + (xPos + (SAM_BMP_X + sam_xspace) * (i % MAX_SAM_LIST % SAM_LISTX) - touchRevisionX) + " < " + touch_X + " && " + touch_X + " < " + (xPos + SAM_BMP_X + (SAM_BMP_X + sam_xspace) * (i % MAX_SAM_LIST % SAM_LISTX) + touchRevisionX) + " = (" + xPos + "+" + SAM_BMP_X + "(" + SAM_BMP_X + "+" + sam_xspace + ")*(" + i % MAX_SAM_LIST + "%" + SAM_LISTX + ")+" + touchRevisionX);
                            if (yPos + (SAM_BMP_Y + sam_yspace) * (i % MAX_SAM_LIST / SAM_LISTX) - touchRevisionY < touch_Y && touch_Y < yPos + SAM_BMP_Y + (SAM_BMP_Y + sam_yspace) * (i % MAX_SAM_LIST / SAM_LISTX) + touchRevisionY) {
                                AndroidSystem.LogD("StillViewer Selected Y","" + yPos +"+(" + SAM_BMP_Y + "+" + sam_yspace + ")*(" + i % MAX_SAM_LIST + "/" + SAM_LISTX + ")-" + touchRevisionY + " = " + (yPos + (SAM_BMP_Y + sam_yspace) * (i % MAX_SAM_LIST / SAM_LISTX) - touchRevisionY) + " < " + touch_Y + " && " + touch_Y + " < " + (yPos + SAM_BMP_Y + (SAM_BMP_Y + sam_yspace) * (i % MAX_SAM_LIST / SAM_LISTX) + touchRevisionY) + " = (" + yPos + "+" + SAM_BMP_Y + "(" + SAM_BMP_Y + "+" + sam_yspace + ")*(" + i % MAX_SAM_LIST + "/" + SAM_LISTX + ")+" + touchRevisionY);
                                // Marks the thumbnail for the darkened fillRop in drawMenu.
                                cur = i;
                                AndroidSystem.LogD("StillViewer Selected", "cur = " + cur);
                            }
                        }
                    }
                    
                    // ◀▶判定
                    if (this.arrowLeftY - touchRevisionY < touch_Y && touch_Y < this.arrowLeftY + getArrowY() * gra.dSizeY + touchRevisionY) {
                        AndroidSystem.LogD("MenuStillViewer ARROW LEFTRIGHT Y","(" + arrowLeftY + "-" + touchRevisionY + ") = " + (arrowLeftY - touchRevisionY) + " < " + touch_Y + " && " + touch_Y + " < " + (arrowLeftY + getArrowY() * gra.dSizeY + touchRevisionY) + " = (" + arrowLeftY + "+" + getArrowY() * gra.dSizeY + "+" + touchRevisionY + ")");
                        if (this.arrowLeftX - touchRevisionX < touch_X && touch_X < this.arrowLeftX + getArrowX() * gra.dSizeX + touchRevisionX) {
                            AndroidSystem.LogD("MenuStillViewer ARROW LEFT X","(" + arrowLeftX + "-" + touchRevisionX + ") = " + (arrowLeftX - touchRevisionY) + " < " + touch_X + " && " + touch_X + " < " + (arrowLeftX + getArrowX() * gra.dSizeX + touchRevisionX) + " = (" + arrowLeftX + "+" + getArrowX() * gra.dSizeX + "+" + touchRevisionX + ")");
                            if (activeImageViewNo > 1) {
                                arrowLeftOnFlg = true;
                            }
                        }
                        if (this.arrowRightX - touchRevisionX < touch_X && touch_X < this.arrowRightX + getArrowX() * gra.dSizeX + touchRevisionX) {
                            AndroidSystem.LogD("MenuStillViewer ARROW RIGHT X","(" + arrowRightX + "-" + touchRevisionX + ") = " + (arrowRightX - touchRevisionY) + " < " + touch_X + " && " + touch_X + " < " + (arrowRightX + getArrowX() * gra.dSizeX + touchRevisionX) + " = (" + arrowRightX + "+" + getArrowX() * gra.dSizeX + "+" + touchRevisionX + ")");
                            if (activeImageViewNo >= 1 && activeImageViewNo < max_image_viewno) {
                                arrowRightOnFlg = true;
                            }
                        }
                    }
                    
                } else if (aType == 101) {
                    // シナリオ種類の変更
                    for (int i = 0; i < NOW_PLAY_SCENARIO; i++) {
                        // Only modes enabled in TopMenu.PLAY_AVAIVABLE_SCENARIO respond to a
                        // touch.
                        if (TopMenu.PLAY_AVAIVABLE_SCENARIO[i] == true) {
                            int skippedSlots = 0;
                            // Modes after index 0 move one slot left because the button at index 1
                            // is not drawn: index 2 tests slot 1 and index 3 tests slot 2.
                            if (i > 0) {
                                skippedSlots = 1;
                            }
                            // The area is the button's own image in its slot (i - skippedSlots).
                            if ((this.scenario_x) + (SCENARIO_BMP_X + scenario_img_xspace) * (i - skippedSlots) - touchRevisionX < touch_X && touch_X < (this.scenario_x + (SCENARIO_BMP_X + scenario_img_xspace) * (i - skippedSlots) + SCENARIO_BMP_X + touchRevisionX)) {
                                AndroidSystem.LogD("StillViewer SCENARIO_MODE X","(" + scenario_x +"+(" + SCENARIO_BMP_X + "+" + scenario_img_xspace + ")*" + i + ")-" + touchRevisionX + " = " + (this.scenario_x + (SCENARIO_BMP_X + scenario_img_xspace) * (i - skippedSlots) - touchRevisionX) + " < " + touch_X + " && " + touch_X + " < " + (this.scenario_x + (SCENARIO_BMP_X + scenario_img_xspace) * (i - skippedSlots + 1) + SCENARIO_BMP_X + touchRevisionX) + " = (" + scenario_x + "+(" + SCENARIO_BMP_X + "+" + scenario_img_xspace + ")*" + (i - skippedSlots + 1) + "+" + SCENARIO_BMP_X + ")+" + touchRevisionX);
                                if (this.scenario_y - touchRevisionY < touch_Y && touch_Y < this.scenario_y + SCENARIO_BMP_Y + touchRevisionY) {
                                    AndroidSystem.LogD("StillViewer SCENARIO_MODE Y","" + scenario_y + "-" + touchRevisionY + " = " + (this.scenario_y - touchRevisionY) + " < " + touch_Y + " && " + touch_Y + " < " + (this.scenario_y + SCENARIO_BMP_Y + touchRevisionY) + " = " + scenario_y + "+" + SCENARIO_BMP_Y + "+" + touchRevisionY);
                                    // Changing mode reloads the thumbnail list, and loadSamImage
                                    // returns it to its first page.
                                    scenario_mode = i;
                                    loadSamImage();
                                    return 5;
                                }
                            }
                            
                        }
                    }
                    
                    int minNo = (MAX_SAM_LIST * (activeImageViewNo - 1));
                    int maxNo = (MAX_SAM_LIST * activeImageViewNo);
                    for (int i = minNo; i < maxNo; i++) {
                        if (i >= sam_img.length) {
                            break;
                        }
                        if (xPos + (SAM_BMP_X + sam_xspace) * (i % MAX_SAM_LIST % SAM_LISTX) - touchRevisionX < touch_X && touch_X < xPos + SAM_BMP_X + (SAM_BMP_X + sam_xspace) * (i % MAX_SAM_LIST % SAM_LISTX) + touchRevisionX) {
                            AndroidSystem.LogD("StillViewer Selected X","" + xPos +"+(" + SAM_BMP_X + "+" + sam_xspace + ")*(" + i % MAX_SAM_LIST + "%" + SAM_LISTX + ")-" + touchRevisionX + " = " + (xPos + (SAM_BMP_X + sam_xspace) * (i % MAX_SAM_LIST % SAM_LISTX) - touchRevisionX) + " < " + touch_X + " && " + touch_X + " < " + (xPos + SAM_BMP_X + (SAM_BMP_X + sam_xspace) * (i % MAX_SAM_LIST % SAM_LISTX) + touchRevisionX) + " = (" + xPos + "+" + SAM_BMP_X + "(" + SAM_BMP_X + "+" + sam_xspace + ")*(" + i % MAX_SAM_LIST + "%" + SAM_LISTX + ")+" + touchRevisionX);
                            if (yPos + (SAM_BMP_Y + sam_yspace) * (i % MAX_SAM_LIST / SAM_LISTX) - touchRevisionY < touch_Y && touch_Y < yPos + SAM_BMP_Y + (SAM_BMP_Y + sam_yspace) * (i % MAX_SAM_LIST / SAM_LISTX) + touchRevisionY) {
                                AndroidSystem.LogD("StillViewer Selected Y","" + yPos +"+(" + SAM_BMP_Y + "+" + sam_yspace + ")*(" + i % MAX_SAM_LIST + "/" + SAM_LISTX + ")-" + touchRevisionY + " = " + (yPos + (SAM_BMP_Y + sam_yspace) * (i % MAX_SAM_LIST / SAM_LISTX) - touchRevisionY) + " < " + touch_Y + " && " + touch_Y + " < " + (yPos + SAM_BMP_Y + (SAM_BMP_Y + sam_yspace) * (i % MAX_SAM_LIST / SAM_LISTX) + touchRevisionY) + " = (" + yPos + "+" + SAM_BMP_Y + "(" + SAM_BMP_Y + "+" + sam_yspace + ")*(" + i % MAX_SAM_LIST + "/" + SAM_LISTX + ")+" + touchRevisionY);
                                // Recorded even for a locked thumbnail, but only a GET flag opens
                                // the still.
                                select_sam_id = i;
                                AndroidSystem.LogD("StillViewer Selected", "select_sam_id = " + select_sam_id);
                                if (sam_getflag[i] == GET) {
                                    // The still is loaded before step changes, so the next frame
                                    // draws it with its title and introduction.
                                    loadStillImage();
                                    step = STEP_VIEW_IMAGE;
                                    // Every opened still starts scrolled to the top.
                                    still_img_y = 0;
                                    return 5;
                                }

                            }
                        }
                    }
                    
                    // ◀▶判定
                    if (this.arrowLeftY - touchRevisionY < touch_Y && touch_Y < this.arrowLeftY + getArrowY() * gra.dSizeY + touchRevisionY) {
                        AndroidSystem.LogD("MenuStillViewer ARROW LEFTRIGHT Y","(" + arrowLeftY + "-" + touchRevisionY + ") = " + (arrowLeftY - touchRevisionY) + " < " + touch_Y + " && " + touch_Y + " < " + (arrowLeftY + getArrowY() * gra.dSizeY + touchRevisionY) + " = (" + arrowLeftY + "+" + getArrowY() * gra.dSizeY + "+" + touchRevisionY + ")");
                        if (this.arrowLeftX - touchRevisionX < touch_X && touch_X < this.arrowLeftX + getArrowX() * gra.dSizeX + touchRevisionX) {
                            AndroidSystem.LogD("MenuStillViewer ARROW LEFT X","(" + arrowLeftX + "-" + touchRevisionX + ") = " + (arrowLeftX - touchRevisionY) + " < " + touch_X + " && " + touch_X + " < " + (arrowLeftX + getArrowX() * gra.dSizeX + touchRevisionX) + " = (" + arrowLeftX + "+" + getArrowX() * gra.dSizeX + "+" + touchRevisionX + ")");
                            if (activeImageViewNo > 1) {
                                akg.getMediaMan().startSoundEffect(R.raw.se_01);
                                activeImageViewNo--;
                            }
                        }
                        if (this.arrowRightX - touchRevisionX < touch_X && touch_X < this.arrowRightX + getArrowX() * gra.dSizeX + touchRevisionX) {
                            AndroidSystem.LogD("MenuStillViewer ARROW RIGHT X","(" + arrowRightX + "-" + touchRevisionX + ") = " + (arrowRightX - touchRevisionY) + " < " + touch_X + " && " + touch_X + " < " + (arrowRightX + getArrowX() * gra.dSizeX + touchRevisionX) + " = (" + arrowRightX + "+" + getArrowX() * gra.dSizeX + "+" + touchRevisionX + ")");
                            if (activeImageViewNo >= 1 && activeImageViewNo < max_image_viewno) {
                                akg.getMediaMan().startSoundEffect(R.raw.se_01);
                                activeImageViewNo++;
                            }
                        }
                    }
                    // Clears pressed state after the release, as in the character step.
                    cur = -1;
                    arrowLeftOnFlg = false;
                    arrowRightOnFlg = false;
                    akg.getViewMan().canvasMenu.back_on_flg = false;
                }
                break;
            case STEP_VIEW_IMAGE:
                // The save button gets a 10-design-pixel margin, unlike the grids.
                touchRevisionX = (int)(10 * gra.dSizeX);
                touchRevisionY = (int)(10 * gra.dSizeY);
                if (aType == 100) {
                    if (save_x - touchRevisionX < touch_X && touch_X < save_x + SAVE_BMP_X + touchRevisionX) {
                        AndroidSystem.LogD("StillViewer SAVE X","(" + save_x + "-" + touchRevisionX + ") = " + (save_x - touchRevisionX) + " < " + touch_X + " && " + touch_X + " < " + (save_x + SAVE_BMP_X + touchRevisionX) + " = (" + save_x + "+" + SAVE_BMP_X + "+" + touchRevisionX + ")");
                         if ((save_y - touchRevisionY < touch_Y && touch_Y < save_y + SAVE_BMP_Y + touchRevisionY)) {
                            AndroidSystem.LogD("StillViewer SAVE Y","(" + save_y + "-" + touchRevisionY + ") = " + (save_y - touchRevisionY) + " < " + touch_Y + " && " + touch_Y + " < " + (save_y + SAVE_BMP_Y + touchRevisionY) + " = (" + save_y + "+" + SAVE_BMP_Y + "+" + touchRevisionY + ")");
                             save_on_flg = true;
                         }
                    }
                } else if (aType == 101) {
                    if (save_x - touchRevisionX < touch_X && touch_X < save_x + SAVE_BMP_X + touchRevisionX) {
                        AndroidSystem.LogD("StillViewer SAVE X","(" + save_x + "-" + touchRevisionX + ") = " + (save_x - touchRevisionX) + " < " + touch_X + " && " + touch_X + " < " + (save_x + SAVE_BMP_X + touchRevisionX) + " = (" + save_x + "+" + SAVE_BMP_X + "+" + touchRevisionX + ")");
                        if (save_y - touchRevisionY < touch_Y && touch_Y < save_y + SAVE_BMP_Y + touchRevisionY) {
                            AndroidSystem.LogD("StillViewer SAVE Y","(" + save_y + "-" + touchRevisionY + ") = " + (save_y - touchRevisionY) + " < " + touch_Y + " && " + touch_Y + " < " + (save_y + SAVE_BMP_Y + touchRevisionY) + " = (" + save_y + "+" + SAVE_BMP_Y + "+" + touchRevisionY + ")");
                            // drawMenu posts the confirmation dialog on the next frame.
                            step = STEP_IMAGE_DOWNLOAD;
                            save_on_flg = false;
                            return 5;
                        }
                    }
                    // A release outside the button only drops its pressed look.
                    save_on_flg = false;
                }
                break;
            default:
                break;
        }
        
        return result;
    }

    /**
     * Width of the right-arrow bitmap in unscaled bitmap pixels, fetched on each call; callers
     * multiply by dSizeX.
     */
    public int getArrowX() {
        return AndroidSystem.getBitmap(R.drawable.button_arrow_right).getWidth();
    }

    /**
     * Unscaled height of the right-arrow bitmap, used for the hit boxes of both arrows.
     */
    public int getArrowY() {
        return AndroidSystem.getBitmap(R.drawable.button_arrow_right).getHeight();
    }
    
    @Override
    public void execFunc() {
        // Clears the highlight and the back button's pressed state.
        cur = -1;
        akg.getViewMan().canvasMenu.back_on_flg = false;
    }
    
    // 終了処理
    private void destroy() {
        // Clearing bInit makes the next drawMenu run init, which reloads the character buttons and
        // resets step and pages.
        bInit = false;
        akg.getViewMan().canvasMenu.img_bg = null;
        for (int i = 0; i < CHARA_IMG_NAME.length; i++) {
            chara_img[i] = null;
        }
        for (int i = 0; i < CHARA_IMG_ON_NAME.length; i++) {
            chara_img_on[i] = null;
        }
        for (int i = 0; i < ALLOW_LEFT_IMG_NAME.length; i++) {
            allow_left_img[i] = null;
        }
        for (int i = 0; i < ALLOW_RIGHT_IMG_NAME.length; i++) {
            allow_right_img[i] = null;
        }
        
        AndroidSystem.LogD("VOL","destroy 2 = OK!");
        
        for (int i = 0; i < BAR_IMG_NAME.length; i++) {
            bar_img[i] = null;
        }
        
        for (int i = 0; i < SCENARIO_IMG_NAME.length; i++) {
            scenario_img[i] = null;
        }
        for (int i = 0; i < SCENARIO_IMG_OFF_NAME.length; i++) {
            scenario_img_off[i] = null;
        }
        // After loadSamImage, sam_img_name and sam_img have matching lengths, so this loop clears
        // every thumbnail.
        for (int i = 0; i < sam_img_name.length; i++) {
            sam_img[i] = null;
        }
        for (int i = 0; i < save_img.length; i++) {
            save_img[i] = null;
        }
        still_img = null;
        
        
        // Also drops the background, back-button and title bitmaps held by canvasMenu.
        for (int i = 0; i < akg.getViewMan().canvasMenu.img_back.length; i++) {
            akg.getViewMan().canvasMenu.img_back[i] = null;
        }
        akg.getViewMan().canvasMenu.img_title = null;
        // Requests a garbage collection once the references are dropped.
        System.gc();
    }
    
    // 描画座標の調整処理
    public void controlMove(int y) {
        // The drag distance is divided by 7 with truncation toward zero, so a move of -70 scrolls
        // up by 10 and a move of 6 does not scroll. Moving up stops at scroll_max and moving down
        // stops at 0.
        int temp = y / 7;
        
        // up
        if (temp < 0) {
            // Example: still_img_y -600, temp -20 and scroll_max -613 give -620, which fails the
            // test, so the offset is clamped to -613.
            if ((this.still_img_y + temp) > scroll_max) {
                this.still_img_y = (this.still_img_y + temp);
            } else {
                this.still_img_y = scroll_max;
            }
        }
        // down
        if (temp > 0) {
            // Downward moves stop at 0, so the still's top never moves below the bar.
            if ((this.still_img_y + temp) < 0) {
                this.still_img_y = (this.still_img_y + temp);
            } else {
                this.still_img_y = 0;
            }
        }
    }
    
    public void loadCharaSelectBar() {        
        // The background is stored on canvasMenu, where drawMenu draws it and destroy clears it.
        akg.getViewMan().canvasMenu.img_bg = AndroidSystem.getBitmap(R.drawable.bg_page);
        AndroidSystem.LogV("StillViewer IMG", "bg_page = OK");
        
        for (int i = 0; i < CHARA_IMG_NAME.length; i++) {
            // A null name leaves its slot null, and drawMenu skips null bitmaps.
            if (CHARA_IMG_NAME[i] != null) {
                chara_img[i] = AndroidSystem.getBitmap(AndroidSystem.getDrawableRId(CHARA_IMG_NAME[i]));
            }
            AndroidSystem.LogV("StillViewer SELECTBAR", i + " = " + CHARA_IMG_NAME[i]);
        }
        
        for (int i = 0; i < CHARA_IMG_ON_NAME.length; i++) {
            if (CHARA_IMG_ON_NAME[i] != null) {

                // 押下時用に暗くした画像を元画像に重ねて作成
                Bitmap copy_bmp_on = chara_img[i].copy(Bitmap.Config.ARGB_8888, true);
                
                // The copy is mutable so its pixels can be replaced. chara_img[i] must already be
                // loaded by the loop above.
                int width = chara_img[i].getWidth();
                int height = chara_img[i].getHeight();
                int[] source_pixels = new int[width * height];
                copy_bmp_on.getPixels(source_pixels, 0, width, 0, 0, width, height);
                int source_pixel;
                
                // Pixels with alpha 128 or more become near-black (8, 8, 8) at alpha * 51 / 255,
                // so 255 gives 51 and 200 gives 40. Pixels under 128 keep their original value.
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        source_pixel = source_pixels[y * width + x];
                        if (Color.alpha(source_pixel) >= 128) {
                        } else {
                            continue;
                        }
                        source_pixels[y * width + x] = Color.argb(Color.alpha(source_pixel) * 51 / 255, 8, 8, 8);
                    }
                }
                copy_bmp_on.setPixels(source_pixels, 0, width, 0, 0, width, height);
                
                // Drawing the original and then the tinted copy onto a blank bitmap darkens the
                // opaque parts of the button by about a fifth, since 51 / 255 = 0.2.
                Bitmap create_bmp_on = Bitmap.createBitmap(chara_img[i].getWidth(), chara_img[i].getHeight(), Bitmap.Config.ARGB_8888);
                Canvas cv = new Canvas(create_bmp_on);
                cv.drawBitmap(chara_img[i], 0, 0, null);
                cv.drawBitmap(copy_bmp_on, 0, 0, null);
                
                chara_img_on[i] = create_bmp_on;
            }
            AndroidSystem.LogV("StillViewer SELECTBAR_ON", i + " = " + CHARA_IMG_ON_NAME[i]);
        }
        
        // Order matters: index 0 is loaded in the first pass, and index 1 is derived from it in
        // the second.
        for (int i = 0; i < ALLOW_LEFT_IMG_NAME.length; i++) {
            if (i != 0) {

                Bitmap copy_bmp_on = allow_left_img[0].copy(Bitmap.Config.ARGB_8888, true);
                
                int width = allow_left_img[0].getWidth();
                int height = allow_left_img[0].getHeight();
                int[] source_pixels = new int[width * height];
                copy_bmp_on.getPixels(source_pixels, 0, width, 0, 0, width, height);
                int source_pixel;
                
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        source_pixel = source_pixels[y * width + x];
                        if (Color.alpha(source_pixel) >= 128) {
                        } else {
                            continue;
                        }
                        source_pixels[y * width + x] = Color.argb(Color.alpha(source_pixel) * 51 / 255, 8, 8, 8);
                    }
                }
                copy_bmp_on.setPixels(source_pixels, 0, width, 0, 0, width, height);
                
                Bitmap create_bmp_on = Bitmap.createBitmap(allow_left_img[0].getWidth(), allow_left_img[0].getHeight(), Bitmap.Config.ARGB_8888);
                Canvas cv = new Canvas(create_bmp_on);
                cv.drawBitmap(allow_left_img[0], 0, 0, null);
                cv.drawBitmap(copy_bmp_on, 0, 0, null);
                
                allow_left_img[i] = create_bmp_on;
            } else {
                allow_left_img[i] = AndroidSystem.getBitmap(AndroidSystem.getDrawableRId(ALLOW_LEFT_IMG_NAME[i]));
            }
            AndroidSystem.LogV("History ALLOW_LEFT_IMG", i + " = " + ALLOW_LEFT_IMG_NAME[i]);
        }
        
        // Same derivation as the left arrow: entry 0 is loaded, then entry 1 is built from it.
        for (int i = 0; i < ALLOW_RIGHT_IMG_NAME.length; i++) {
            if (i != 0) {

                Bitmap copy_bmp_on = allow_right_img[0].copy(Bitmap.Config.ARGB_8888, true);
                
                int width = allow_right_img[0].getWidth();
                int height = allow_right_img[0].getHeight();
                int[] source_pixels = new int[width * height];
                copy_bmp_on.getPixels(source_pixels, 0, width, 0, 0, width, height);
                int source_pixel;
                
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        source_pixel = source_pixels[y * width + x];
                        if (Color.alpha(source_pixel) >= 128) {
                        } else {
                            continue;
                        }
                        source_pixels[y * width + x] = Color.argb(Color.alpha(source_pixel) * 51 / 255, 8, 8, 8);
                    }
                }
                copy_bmp_on.setPixels(source_pixels, 0, width, 0, 0, width, height);
                
                Bitmap create_bmp_on = Bitmap.createBitmap(allow_right_img[0].getWidth(), allow_right_img[0].getHeight(), Bitmap.Config.ARGB_8888);
                Canvas cv = new Canvas(create_bmp_on);
                cv.drawBitmap(allow_right_img[0], 0, 0, null);
                cv.drawBitmap(copy_bmp_on, 0, 0, null);
                
                allow_right_img[i] = create_bmp_on;
            } else {
                allow_right_img[i] = AndroidSystem.getBitmap(AndroidSystem.getDrawableRId(ALLOW_RIGHT_IMG_NAME[i]));
            }
            AndroidSystem.LogV("History ALLOW_RIGHT_IMG", i + " = " + ALLOW_RIGHT_IMG_NAME[i]);
        }
    }
    
    /**
     * Loads only bars that are still null, so repeat calls after the first character choice do no
     * work until destroy clears them.
     */
    public void loadCharaNameBar() {
        for (int i = 0; i < BAR_IMG_NAME.length; i++) {
            if (bar_img[i] == null) {
                if (BAR_IMG_NAME[i] != null) {
                    bar_img[i] = AndroidSystem.getBitmap(AndroidSystem.getDrawableRId(BAR_IMG_NAME[i]));
                }
                AndroidSystem.LogV("StillViewer NAMEBAR", i + " = " + BAR_IMG_NAME[i]);
            }
        }
    }
    
    private void loadSamImage() {
        // A new list always opens on its first page.
        activeImageViewNo = 1;
        // The flags are cleared and handed to the game data manager before loading; getImage later
        // supplies the flags for this character and mode.
        for (int i = 0; i < MAX_SAM_LIST; i++) {
            sam_getflag[i] = NO_GET;
        }
        akg.getGameDataMan().setImage(sam_getflag);
        boolean check = true;
        try {
            if (scenario_mode == 0) {
                sam_img_name = CommonDef.SAM_LIST[select_chara_id];
            } else if (scenario_mode == 1) {
                sam_img_name = CommonDef.SAM_LIST_EPILOGUE[select_chara_id];
            } else if (scenario_mode == 2) {
                sam_img_name = CommonDef.SAM_LIST_ZOKUHEN[select_chara_id];
            } else if (scenario_mode == 3) {
                sam_img_name = CommonDef.SAM_LIST_BANGAIHEN[select_chara_id];
            }
            // When loading fails, check is false and locked entries get the placeholder. An
            // IOException leaves the flags cleared, so every entry gets the placeholder.
            sam_img = new Bitmap[sam_img_name.length];
            check = akg.getGameDataMan().loadScratchpadUserImage(scenario_mode, select_chara_id);
            sam_getflag = akg.getGameDataMan().getImage();
        } catch (IOException e) {
            AndroidSystem.LogE("loadSamImage", e.toString());
        }
        // Unlocked entries load their image from file bytes, and the rest get the shared no_image
        // placeholder.
        for (int i = 0; i < sam_img_name.length; i++) {
            if (sam_getflag[i] == GET) {
                byte[] b = AndroidSystem.loadFileData(sam_img_name[i]);
                sam_img[i] = AndroidSystem.getBitmapForFile(b, 0, b.length);
                AndroidSystem.LogV("StillViewer SAMNAIL", i + " = " + sam_img_name[i]);
            } else if (sam_getflag[i] == NO_GET || check == false) {
                sam_img[i] = AndroidSystem.getBitmap(R.drawable.no_image);
                AndroidSystem.LogV("StillViewer SAMNAIL", i + " = no_image");
            }
        }
        // The page count is the ceiling of length / 8: 12 thumbnails give 1 + 1 = 2 pages, 16 give
        // 2, and an empty list gives 0.
        max_image_viewno = sam_img_name.length / MAX_SAM_LIST;
        if ((sam_img_name.length % MAX_SAM_LIST) != 0) {
            max_image_viewno = max_image_viewno + 1;
        }
    }
    
    private void loadStillImage() {
        // The two-level tables are indexed by the one-based character id and the zero-based
        // thumbnail index.
        if (scenario_mode == 0) {
            still_img_name = CommonDef.STILL_LIST[select_chara_id][select_sam_id];
        } else if (scenario_mode == 1) {
            still_img_name = CommonDef.STILL_LIST_EPILOGUE[select_chara_id][select_sam_id];
        } else if (scenario_mode == 2) {
            still_img_name = CommonDef.STILL_LIST_ZOKUHEN[select_chara_id][select_sam_id];
        } else if (scenario_mode == 3) {
            still_img_name = CommonDef.STILL_LIST_BANGAIHEN[select_chara_id][select_sam_id];
        }
        
        // The still's own size goes into the static STILL_IMG_X and STILL_IMG_Y for the save
        // bitmap.
        byte[] b = AndroidSystem.loadFileData(still_img_name);
        still_img = AndroidSystem.getBitmapForFile(b, 0, b.length);
        STILL_IMG_X = still_img.getWidth();
        STILL_IMG_Y = still_img.getHeight();
        AndroidSystem.LogV("StillViewer STILL", "NAME = " + still_img_name);
        
        String sql = null;
        try {
            // Parameter binding passes the file name as a value, and only the first result row is
            // used.
            sql = " SELECT title, introduction FROM mast_chara_image WHERE file_name = ?";
            String[] param = {still_img_name};
            String[][] result_data = akg.getViewMan().sqlite.getDataArray(sql, param);
            still_title = result_data[0][0];
            still_introduction = result_data[0][1];
  
            // replace takes the placeholder and the user's name literally, so a '$' or '\' in
            // the name is kept as typed.
            still_title = still_title.replace(REPLACE_LNAME, akg.getGameDataMan().getUserLName());
            still_title = still_title.replace(REPLACE_FNAME, akg.getGameDataMan().getUserFName());
            still_introduction = still_introduction.replace(REPLACE_LNAME, akg.getGameDataMan().getUserLName());
            still_introduction = still_introduction.replace(REPLACE_FNAME, akg.getGameDataMan().getUserFName());
            
            AndroidSystem.LogV("StillViewer STILL", "TITLE = " + still_title);
            AndroidSystem.LogV("StillViewer STILL", "INTRODUCTION = " + still_introduction);
        } catch(Exception e) {
            // When the query or a replace fails, still_title and still_introduction keep their
            // previous values.
            AndroidSystem.LogE("Exception Error", e.toString());
            AndroidSystem.LogE("SQL ERROR", "SQL = [" + sql + "]");
        }
    }
    
    private void drawScenarioModeChangeBottan(Graphics aGra) {
        // Off images load once and stay cached until destroy clears them.
        for (int i = 0; i < SCENARIO_IMG_OFF_NAME.length; i++) {
            if (scenario_img_off[i] == null) {
                scenario_img_off[i] = AndroidSystem.getBitmap(AndroidSystem.getDrawableRId(SCENARIO_IMG_OFF_NAME[i]));
                AndroidSystem.LogV("StillViewer SCENARIO_IMG_OFF", i + " = " + SCENARIO_IMG_OFF_NAME[i]);
            }
        }
        for (int i = 0; i < SCENARIO_IMG_NAME.length; i++) {
            // Each darkened copy is built once from its off image, with the same tint as in
            // loadCharaSelectBar.
            if (scenario_img[i] == null) {
                // 選択中表示用に暗くした画像を元画像に重ねて作成
                Bitmap copy_bmp_on = scenario_img_off[i].copy(Bitmap.Config.ARGB_8888, true);
                
                int width = scenario_img_off[i].getWidth();
                int height = scenario_img_off[i].getHeight();
                int[] source_pixels = new int[width * height];
                copy_bmp_on.getPixels(source_pixels, 0, width, 0, 0, width, height);
                int source_pixel;
                
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        source_pixel = source_pixels[y * width + x];
                        if (Color.alpha(source_pixel) >= 128) {
                        } else {
                            continue;
                        }
                        source_pixels[y * width + x] = Color.argb(Color.alpha(source_pixel) * 51 / 255, 8, 8, 8);
                    }
                }
                copy_bmp_on.setPixels(source_pixels, 0, width, 0, 0, width, height);
                
                Bitmap create_bmp_on = Bitmap.createBitmap(scenario_img_off[i].getWidth(), scenario_img_off[i].getHeight(), Bitmap.Config.ARGB_8888);
                Canvas cv = new Canvas(create_bmp_on);
                cv.drawBitmap(scenario_img_off[i], 0, 0, null);
                cv.drawBitmap(copy_bmp_on, 0, 0, null);
                
                scenario_img[i] = create_bmp_on;
                
                AndroidSystem.LogV("StillViewer SCENARIO_IMG", i + " = " + SCENARIO_IMG_NAME[i]);
            }
        }
        // Every mode button uses the first bitmap's scaled size for layout and hit tests.
        SCENARIO_BMP_X = (int)(scenario_img[0].getWidth() * aGra.dSizeX);
        SCENARIO_BMP_Y = (int)(scenario_img[0].getHeight() * aGra.dSizeY);
        scenario_x = (int)(SCENARIO_IMG_X * aGra.dSizeX);
        scenario_y = (int)(SCENARIO_IMG_Y * aGra.dSizeY);
        scenario_img_xspace = (int)(SCENARIO_IMG_XSPACE * aGra.dSizeX);
        
        // 2番目のボタンは表示しない
        int temp_scenario_x = scenario_x;
        // Three buttons are drawn, at scenario_x, scenario_x + s and scenario_x + 2 * s, where s
        // is the scaled width plus the gap.
        for (int i = 0; i < SCENARIO_IMG_NAME.length; i++) {
            if (i != 1) {
                // The current mode shows its darkened copy, and the other modes show their normal
                // image.
                if (i == scenario_mode) {
                    aGra.drawImage(scenario_img[i], temp_scenario_x, scenario_y);
                } else {
                    aGra.drawImage(scenario_img_off[i], temp_scenario_x, scenario_y);
                }
                // The x position moves forward only for drawn buttons, which keeps the hit-test
                // slot math (i - skippedSlots) in step.
                temp_scenario_x += SCENARIO_BMP_X + scenario_img_xspace;
            }
        }
    }
    
    private void drawSaveBottan(Graphics aGra) {
        // The sizes are taken from the button bitmap when it first loads and again after the
        // pressed copy is built; both have the same dimensions.
        if (save_img[0] == null) {
            save_img[0] = AndroidSystem.getBitmap(R.drawable.button_save_image);
            SAVE_BMP_X = (int)(save_img[0].getWidth() * aGra.dSizeX);
            SAVE_BMP_Y = (int)(save_img[0].getHeight() * aGra.dSizeY);
        }
        if (save_img[1] == null) {
            // 押下時用に暗くした画像を元画像に重ねて作成
            Bitmap copy_bmp_on = save_img[0].copy(Bitmap.Config.ARGB_8888, true);
            
            int width = save_img[0].getWidth();
            int height = save_img[0].getHeight();
            int[] source_pixels = new int[width * height];
            copy_bmp_on.getPixels(source_pixels, 0, width, 0, 0, width, height);
            int source_pixel;
            
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    source_pixel = source_pixels[y * width + x];
                    if (Color.alpha(source_pixel) >= 128) {
                    } else {
                        continue;
                    }
                    source_pixels[y * width + x] = Color.argb(Color.alpha(source_pixel) * 51 / 255, 8, 8, 8);
                }
            }
            copy_bmp_on.setPixels(source_pixels, 0, width, 0, 0, width, height);
            
            Bitmap create_bmp_on = Bitmap.createBitmap(save_img[0].getWidth(), save_img[0].getHeight(), Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(create_bmp_on);
            cv.drawBitmap(save_img[0], 0, 0, null);
            cv.drawBitmap(copy_bmp_on, 0, 0, null);
            
            save_img[1] = create_bmp_on;
            
            SAVE_BMP_X = (int)(save_img[1].getWidth() * aGra.dSizeX);
            SAVE_BMP_Y = (int)(save_img[1].getHeight() * aGra.dSizeY);
        }
        // Right-aligned at the top edge; with drawx 1280 and a button 120 wide, save_x is 1160.
        save_x = aGra.drawx - SAVE_BMP_X;
        save_y = 0;
        // The pressed image shows only while keyTouch is 100 and an aType 100 touch on the button
        // has set save_on_flg.
        if (CanvasViewMan.keyTouch == 100 && save_on_flg) {
            aGra.drawImage(save_img[1], save_x, save_y);
        } else {
            aGra.drawImage(save_img[0], save_x, save_y);
        }
        
    }
}
