/*
 * Downloads a packed scenario archive over HTTP into the shared data buffer, indexes the files
 * packed inside it, and builds the in-memory story model from tag callbacks. A download method
 * (downloadScenarioFromSever, downloadnextScenarioFromSever, downloadnextPrologueFromSever or
 * downloadScenarioFromAsset) fills data, then convertGameData calls loadDownloadScenario to record
 * each embedded file's offset and size and hands the same bytes, with this object, to a
 * WbxmlParser. The pack and endTag methods take one tag at a time: pack writes values into the
 * current GameText or ScenarioText, and endTag files a finished page into its scenario and a
 * finished scenario into gameScenarioTbl. The server downloads block their own thread while a
 * retry dialog runs on the handler thread, sharing the volatile dl_step and the dialog flags with
 * its click listeners.
 */
package com.renralia.g.ouji.en;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;

import com.jalraro.ConnectionException;
import com.jalraro.Graphics;
import com.jalraro.UIException;
import com.renralia.AndroidSystem;
import com.renralia.g.biton.ExtGraphics;
import com.renralia.g.biton.ItemData;
import com.renralia.g.biton.WbxmlParser;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Names used here but declared nowhere in this class, such as touroku_FName, touroku_LName,
 * pad_status, select_selected and touroku_score, can only come from ScratchPadMan or its
 * ancestors, since the file has no static imports or enclosing class.
 */
public class GameDataMan extends ScratchPadMan
{

    public static String contents_name;
    public static String device;
    public static int uidType;
    public static String subScriberId;
    public static String resversion;
    /**
     * Download progress handshake: set to 1 when a server download starts, to 2 by either
     * retry-dialog button, and back to 0 when the method finishes. It is volatile because the
     * download thread polls it in a sleep loop while the click listener writes it on the handler's
     * thread; without volatile the loop could keep reading a stale 1.
     */
    public static volatile int dl_step;
    private static final String TAG = "GameDataMan";
    public static int top_menu;
    /**
     * Width in bytes of the big-endian length field that starts every record in the downloaded
     * archive; getInt reads exactly these four bytes.
     */
    private static final int FILE_SIZE = 4;
    /**
     * Width in bytes of the fixed name field that follows each record's length;
     * loadDownloadScenario trims it and cuts off any extension.
     */
    private static final int FILE_NAME = 10;
    public static final int UID_TYPE_NOSIM = 1;
    public static boolean window_off;
    public static boolean scenario_select_flag;
    public static int[] dlfile = new int[6];
    public static int op_msg_speed;
    public static int op_volume;
    public static int auto_play_speed = -1;
    public static int op_vibration;
    public static boolean mail_mag_flag = true;
    public static String charaId;
    public static int alart_personal_info_flag = 0;
    public static int latestVersion = 0;
    public static float forceUpdateVersion = 0;
    public String paramStartURL = null;
    public String paramNewsURL = null;
    public String paramAppId = null;
    public String paramAppVer = null;

    public int app3Flag = 0;

    public int scriptAppFlag = 0;

    public boolean paramSndOptionVisible = false;
    public boolean paramGameFontFlag = false;
    public boolean paramMsgSpeedFlag = false;
    public int paramMsgSpeed = 0;

    private int lImageNum = 0;
    private int rImageNum = 0;
    private int a1ImageNum = 0;
    private int a2ImageNum = 0;

    /**
     * 1024 * 400 = 409,600 bytes.
     */
    public final int paramDataSize = 1024 * 400;

    public String bootURL = null, accessURL = null, cgiURL = null;

    /**
     * Colours in this group are packed as 0xRRGGBB ints, which the R, G and B getters below split
     * with masks and shifts.
     */
    private int backColor = 0;
    /**
     * setColor is not an independent colour: setJamData copies one of plfColor, ysColor or nsColor
     * into it, and the getJamData channel getters read only setColor.
     */
    private int plfColor = 0, setColor = 0, ysColor = 0, nsColor = 0;
    private int fontSpeed = 0;

    public AndroidSystem androidsystem;

    /**
     * Replaced with a fresh table at the start of every download method, so anything stored by the
     * previous scenario is dropped before new bitmaps are loaded.
     */
    public Hashtable<String, Object> gameResTbl = null;

    /**
     * Maps an embedded file name, without extension, to the offset in data where its payload
     * begins; filled by loadDownloadScenario.
     */
    public Hashtable<String, Integer> gameResPos = null;

    /**
     * Maps the same file names to their payload length in bytes; an entry here and in gameResPos
     * together locate one file inside data.
     */
    public Hashtable<String, Integer> gameResSize = null;
    // 各フレーム情報の保持領域 ゲームごとに一つのみ

    public Hashtable<String, GameText> gameScenarioTbl = null;

    public int game_id = 0;

    public String game_name;

    /**
     * 駆動アプリ名</BR>
     */
    public String app_name = null;

    /**
     * 画面識別名(*32)</BR>
     */
    public String[] view_names = new String[32];

    /**
     * テキストイメージ</BR>
     */
    public String textImageName = null;

    /**
     * イメージリスト（ストーリー制限なし）</BR>
     */
    public Vector<String> imageNames;

    /**
     * サウンドリスト（制限なし）</BR>
     */
    public Vector<String> soundNames;

    /**
     * ストーリー</BR>
     */
    public GameText currentGameText = null;

    /**
     * The page being assembled from text_* tags; created on text_no and cleared by endTag("text")
     * after it has been added to currentGameText.
     */
    public ScenarioText currentScenarioText = null;

    /**
     * Allocates empty resource and scenario tables so the getters and loadDownloadScenario can
     * clear them without null checks, and keeps the game object for the dialogs built later.
     */
    public GameDataMan(AppKoiGame akg)
    {
        gameResTbl = new Hashtable<String, Object>();
        gameResPos = new Hashtable<String, Integer>();
        gameResSize = new Hashtable<String, Integer>();

        gameScenarioTbl = new Hashtable<String, GameText>();

        this.akg = akg;
        // contents_name is static, so every construction overwrites it with the app_name string
        // resource.
        contents_name = akg.getResources().getString(R.string.app_name);
    }

    // URL
    public void setJamParam()
    {
        CommonDef.URL_SCENARIO_DL = WebUrlDef.URL_DOMAIN + "/src/mkt_story/";
        CommonDef.URL_CHARA_MAIL = WebUrlDef.URL_DOMAIN + "/mkt/cgi-bin/appli" + "/send_mail.cgi?";
        CommonDef.URL_CHARGE_CHECK = WebUrlDef.URL_DOMAIN + "/mkt/cgi-bin/appli" + "/buy_check.cgi?";
        CommonDef.URL_PUSH_NOTIFICATION = WebUrlDef.URL_DOMAIN + "/mkt/cgi-bin/token" + "/token_recerver.cgi?";
    }

    /**
     * Tag callback that dispatches on tagName and stores body's string into the model.
     * Scenario-level tags (next_no, select_*) write into currentGameText and page-level tags
     * (text_*) write into currentScenarioText, so they rely on scenario_no and text_no having
     * arrived first; unknown tag names fall through and change nothing.
     */
    public void pack(String tagName, ItemData body)
    {
        // A "game" tag starts a new game: lists, the scenario table and the view names are reset
        // before any child tags arrive, and the method returns at once.
        if (tagName.equals("game"))
        {
            textImageName = null;
            imageNames = new Vector<String>();
            soundNames = new Vector<String>();
            gameScenarioTbl = new Hashtable<String, GameText>();
            for (int i = 0; i < view_names.length; i++)
            {
                view_names[i] = null;
            }
            // Non-null sentinel in the last slot, which stops the view_name loop from ever writing
            // there.
            view_names[31] = "";
            return;
        }

        if (tagName.equals("game_id"))
        {
            // 親IDの初期化
            game_id = Integer.parseInt(body.getStringData());
        } else if (tagName.equals("app_name"))
        {
            // 駆動アプリ名の初期化
            app_name = body.getStringData();
        } else if (tagName.equals("game_name"))
        {
            game_name = body.getStringData();
        } else if (tagName.equals("view_name"))
        {
            // 画面識別名
            for (int i = 0; i < view_names.length; i++)
            {
                if (view_names[i] == null)
                {
                    // The name is passed through UserInterfaceMan.parseScenarioText together with
                    // touroku_FName and touroku_LName before storing, as are the choice labels and
                    // the page text below; once all 31 open slots are taken, the break is never
                    // reached and the value is dropped.
                    view_names[i] = UserInterfaceMan.parseScenarioText(body.getStringData(), touroku_FName, touroku_LName);
                    break;
                }
            }
        } else if (tagName.equals("textImage"))
        {
            // テキストイメージ
            textImageName = body.getStringData();
        } else if (tagName.equals("image"))
        {
            // イメージリスト
            if (body.getStringData() != null && !body.getStringData().trim().equals(""))
            {
                imageNames.addElement(body.getStringData());
            }
        } else if (tagName.equals("sound"))
        {
            // サウンドリスト
            if (body.getStringData() != null && !body.getStringData().trim().equals(""))
            {
                soundNames.addElement(body.getStringData());
            }
        } else if (tagName.equals("scenario_no"))
        {
            // 以下、シナリオリストからのデータ
            // シナリオ番号
            currentGameText = new GameText(body.getStringData(), this);
        } else if (tagName.equals("next_no"))
        {
            // 次のシナリオ番号
            currentGameText.next_no = body.getStringData();
        } else if (tagName.equals("select_a"))
        {
            // The choice tags select_a to select_h map to slots 0 to 7 of the select,
            // select_point, select_id and select_next_no arrays.
            currentGameText.select[0] = UserInterfaceMan.parseScenarioText(body.getStringData(), touroku_FName, touroku_LName);
        } else if (tagName.equals("select_b"))
        {
            currentGameText.select[1] = UserInterfaceMan.parseScenarioText(body.getStringData(), touroku_FName, touroku_LName);
        } else if (tagName.equals("select_c"))
        {
            currentGameText.select[2] = UserInterfaceMan.parseScenarioText(body.getStringData(), touroku_FName, touroku_LName);
        } else if (tagName.equals("select_d"))
        {
            currentGameText.select[3] = UserInterfaceMan.parseScenarioText(body.getStringData(), touroku_FName, touroku_LName);
        } else if (tagName.equals("select_e"))
        {
            currentGameText.select[4] = UserInterfaceMan.parseScenarioText(body.getStringData(), touroku_FName, touroku_LName);
        } else if (tagName.equals("select_f"))
        {
            currentGameText.select[5] = UserInterfaceMan.parseScenarioText(body.getStringData(), touroku_FName, touroku_LName);
        } else if (tagName.equals("select_g"))
        {
            currentGameText.select[6] = UserInterfaceMan.parseScenarioText(body.getStringData(), touroku_FName, touroku_LName);
        } else if (tagName.equals("select_h"))
        {
            currentGameText.select[7] = UserInterfaceMan.parseScenarioText(body.getStringData(), touroku_FName, touroku_LName);
        } else if (tagName.equals("select_a_point"))
        {
            // An empty body skips the parse, so the slot keeps whatever value GameText set; a body
            // that is not a decimal integer makes Integer.parseInt throw NumberFormatException.
            if (!body.getStringData().equals(""))
            {
                currentGameText.select_point[0] = Integer.parseInt(body.getStringData());
            }
        } else if (tagName.equals("select_b_point"))
        {
            if (!body.getStringData().equals(""))
            {
                currentGameText.select_point[1] = Integer.parseInt(body.getStringData());
            }
        } else if (tagName.equals("select_c_point"))
        {
            if (!body.getStringData().equals(""))
            {
                currentGameText.select_point[2] = Integer.parseInt(body.getStringData());
            }
        } else if (tagName.equals("select_d_point"))
        {
            if (!body.getStringData().equals(""))
            {
                currentGameText.select_point[3] = Integer.parseInt(body.getStringData());
            }
        } else if (tagName.equals("select_e_point"))
        {
            if (!body.getStringData().equals(""))
            {
                currentGameText.select_point[4] = Integer.parseInt(body.getStringData());
            }
        } else if (tagName.equals("select_f_point"))
        {
            if (!body.getStringData().equals(""))
            {
                currentGameText.select_point[5] = Integer.parseInt(body.getStringData());
            }
        } else if (tagName.equals("select_g_point"))
        {
            if (!body.getStringData().equals(""))
            {
                currentGameText.select_point[6] = Integer.parseInt(body.getStringData());
            }
        } else if (tagName.equals("select_h_point"))
        {
            if (!body.getStringData().equals(""))
            {
                currentGameText.select_point[7] = Integer.parseInt(body.getStringData());
            }
        } else if (tagName.equals("select_a_id"))
        {
            currentGameText.select_id[0] = body.getStringData();
        } else if (tagName.equals("select_b_id"))
        {
            currentGameText.select_id[1] = body.getStringData();
        } else if (tagName.equals("select_c_id"))
        {
            currentGameText.select_id[2] = body.getStringData();
        } else if (tagName.equals("select_d_id"))
        {
            currentGameText.select_id[3] = body.getStringData();
        } else if (tagName.equals("select_e_id"))
        {
            currentGameText.select_id[4] = body.getStringData();
        } else if (tagName.equals("select_f_id"))
        {
            currentGameText.select_id[5] = body.getStringData();
        } else if (tagName.equals("select_g_id"))
        {
            currentGameText.select_id[6] = body.getStringData();
        } else if (tagName.equals("select_h_id"))
        {
            currentGameText.select_id[7] = body.getStringData();
        } else if (tagName.equals("select_a_next_no"))
        {
            currentGameText.select_next_no[0] = body.getStringData();
        } else if (tagName.equals("select_b_next_no"))
        {
            currentGameText.select_next_no[1] = body.getStringData();
        } else if (tagName.equals("select_c_next_no"))
        {
            currentGameText.select_next_no[2] = body.getStringData();
        } else if (tagName.equals("select_d_next_no"))
        {
            currentGameText.select_next_no[3] = body.getStringData();
        } else if (tagName.equals("select_e_next_no"))
        {
            currentGameText.select_next_no[4] = body.getStringData();
        } else if (tagName.equals("select_f_next_no"))
        {
            currentGameText.select_next_no[5] = body.getStringData();
        } else if (tagName.equals("select_g_next_no"))
        {
            currentGameText.select_next_no[6] = body.getStringData();
        } else if (tagName.equals("select_h_next_no"))
        {
            currentGameText.select_next_no[7] = body.getStringData();
        } else if (tagName.equals("select_begin_id"))
        {
            currentGameText.select_begin_id = body.getStringData();
        } else if (tagName.equals("text_no"))
        {
            // A new page resets the four append counters so that its image and accessory arrays
            // fill from index 0 again.
            lImageNum = 0;
            rImageNum = 0;
            a1ImageNum = 0;
            a2ImageNum = 0;
            currentScenarioText = new ScenarioText(body.getStringData());
        } else if (tagName.equals("text_end"))
        {
            // Only the exact string "YES" marks the page as the end; any other value leaves isEnd
            // as ScenarioText initialised it.
            if (body.getStringData().equals("YES"))
            {
                currentScenarioText.isEnd = true;
            }
        } else if (tagName.equals("text_mode"))
        {
            // An empty body selects MODE_NORMAL and the two literal values select the other modes;
            // any other text leaves text_mode unchanged.
            if (body.getStringData().equals(""))
            {
                currentScenarioText.text_mode = ScenarioText.MODE_NORMAL;
            } else if (body.getStringData().equals("フルスクリーン"))
            {
                currentScenarioText.text_mode = ScenarioText.MODE_FULL_SCREEN;
            } else if (body.getStringData().equals("着うた"))
            {
                currentScenarioText.text_mode = ScenarioText.MODE_UTA;
            }
        } else if (tagName.equals("text_backImg"))
        {
            currentScenarioText.text_backImg = body.getStringData();
        } else if (tagName.equals("text_charImgR"))
        {
            // With scriptAppFlag 0 the tag sets the single right-image field; otherwise successive
            // tags append to text_charImgR30, and once rImageNum reaches the array length further
            // tags are dropped.
            if (scriptAppFlag == 0)
            {
                currentScenarioText.text_charImgR = body.getStringData();
                return;
            }
            if (rImageNum < currentScenarioText.text_charImgR30.length)
            {
                currentScenarioText.text_charImgR30[rImageNum] = body.getStringData();
                rImageNum++;
            }
            return;
        } else if (tagName.equals("text_charImgL"))
        {
            // Same scheme as the right image: single field when scriptAppFlag is 0, otherwise
            // appended to text_charImgL30 with lImageNum as the next free index.
            if (scriptAppFlag == 0)
            {
                currentScenarioText.text_charImgL = body.getStringData();
                return;
            }
            if (lImageNum < currentScenarioText.text_charImgL30.length)
            {
                currentScenarioText.text_charImgL30[lImageNum] = body.getStringData();
                lImageNum++;
            }
            return;
        } else if (tagName.equals("text_charImgRB"))
        {
            // Only stored when scriptAppFlag is 0; with a non-zero flag the branch ends without
            // any write.
            if (scriptAppFlag == 0)
            {
                currentScenarioText.text_charImgRB = body.getStringData();
                return;
            }
        } else if (tagName.equals("text_charImgLB"))
        {
            if (scriptAppFlag == 0)
            {
                currentScenarioText.text_charImgLB = body.getStringData();
                return;
            }
        } else if (tagName.equals("text_accessory_1"))
        {
            // Accessories are only recorded when scriptAppFlag is non-zero, appended through
            // a1ImageNum up to the array length; with flag 0 nothing is written.
            if (scriptAppFlag != 0)
            {
                if (a1ImageNum < currentScenarioText.text_accessory_1.length)
                {
                    currentScenarioText.text_accessory_1[a1ImageNum] = body.getStringData();
                    a1ImageNum++;
                }
                return;
            }
        } else if (tagName.equals("text_accessory_2"))
        {
            if (scriptAppFlag != 0)
            {
                if (a2ImageNum < currentScenarioText.text_accessory_2.length)
                {
                    currentScenarioText.text_accessory_2[a2ImageNum] = body.getStringData();
                    a2ImageNum++;
                }
                return;
            }
        } else if (tagName.equals("text_voice"))
        {
            currentScenarioText.text_voice = body.getStringData();
        } else if (tagName.equals("text_brind"))
        {
            // Six literal values map to the fade constants; any other string leaves text_brind
            // unchanged.
            if (body.getStringData().equals("IN"))
            {
                currentScenarioText.text_brind = ScenarioText.BRIND_IN;
            } else if (body.getStringData().equals("OUT"))
            {
                currentScenarioText.text_brind = ScenarioText.BRIND_OUT;
            } else if (body.getStringData().equals("BLACK_OUT"))
            {
                currentScenarioText.text_brind = ScenarioText.BLACK_OUT;
            } else if (body.getStringData().equals("BLACK_IN"))
            {
                currentScenarioText.text_brind = ScenarioText.BLACK_IN;
            } else if (body.getStringData().equals("WHITE_OUT"))
            {
                currentScenarioText.text_brind = ScenarioText.WHITE_OUT;
            } else if (body.getStringData().equals("WHITE_IN"))
            {
                currentScenarioText.text_brind = ScenarioText.WHITE_IN;
            }
        } else if (tagName.equals("text_size"))
        {
            // Only "NORMAL" and "BIG" are recognised; other values keep the existing size.
            if (body.getStringData().equals("NORMAL"))
            {
                currentScenarioText.text_size = ScenarioText.TEXT_NORMAL;
            } else if (body.getStringData().equals("BIG"))
            {
                currentScenarioText.text_size = ScenarioText.TEXT_BIG;
            }
        } else if (tagName.equals("text_char_vive"))
        {
            // The three vibration flags are switched on by "YES" and never switched off here.
            if (body.getStringData().equals("YES"))
            {
                currentScenarioText.text_char_vive = ScenarioText.EXT_ON;
            }
        } else if (tagName.equals("text_str_vive"))
        {
            if (body.getStringData().equals("YES"))
            {
                currentScenarioText.text_str_vive = ScenarioText.EXT_ON;
            }
        } else if (tagName.equals("text_device_vive"))
        {
            if (body.getStringData().equals("YES"))
            {
                currentScenarioText.text_device_vive = ScenarioText.EXT_ON;
            }
        } else if (tagName.equals("text_scroll"))
        {
            // "YES" selects the plain scroll effect and the four direction strings select the
            // directional ones; the two ifs cannot both match one value, and other strings leave
            // text_scroll unchanged.
            if (body.getStringData().equals("YES"))
            {
                currentScenarioText.text_scroll = ScenarioText.SCROLL_EFF;
            }
            if (body.getStringData().equals("L-R"))
            {
                currentScenarioText.text_scroll = ScenarioText.LR_SCROLL_EFF;
            } else if (body.getStringData().equals("R-L"))
            {
                currentScenarioText.text_scroll = ScenarioText.RL_SCROLL_EFF;
            } else if (body.getStringData().equals("T-B"))
            {
                currentScenarioText.text_scroll = ScenarioText.TB_SCROLL_EFF;
            } else if (body.getStringData().equals("B-T"))
            {
                currentScenarioText.text_scroll = ScenarioText.BT_SCROLL_EFF;
            }
        } else if (tagName.equals("text_flush"))
        {
            if (body.getStringData().equals("YES"))
            {
                currentScenarioText.text_flush = ScenarioText.FLASH_EFF;
            }
        } else if (tagName.equals("text_text"))
        {
            // Page text goes through the same parseScenarioText substitution as choice labels
            // before endTag splits it.
            currentScenarioText.text_text = UserInterfaceMan.parseScenarioText(body.getStringData(), touroku_FName, touroku_LName);
        }
    }

    /**
     * Closing-tag callback. "scenario" files currentGameText under its scenario_no; Hashtable.put
     * replaces an earlier scenario with the same number. "text" splits the page, strips the
     * numeric header from each piece, and appends the page to currentGameText, so a text element
     * has to sit inside an open scenario.
     */
    public void endTag(String tagName)
    {
        if (tagName.equals("scenario"))
        {
            gameScenarioTbl.put(currentGameText.scenario_no, currentGameText);
            // Cleared so that stray scenario-level tags cannot write into a scenario that is
            // already stored.
            currentGameText = null;
        } else if (tagName.equals("text"))
        {
            // splitText fills currentScenarioText.texts from the page; headers is then sized to
            // match it one for one.
            ScenarioText.splitText(currentScenarioText);

            currentScenarioText.headers = new int[currentScenarioText.texts.length];
            for (int i = 0; i < currentScenarioText.texts.length; i++)
            {
                // Pieces of three or more characters are expected to begin with a bracketed
                // number; "[12]Hello" gives head "[12]", headers[i] = 12 and the text "Hello".
                // Shorter pieces keep their text and header 0, the int default.
                if (currentScenarioText.texts[i].length() >= 3)
                {
                    String head = currentScenarioText.texts[i].substring(0, currentScenarioText.texts[i].indexOf("]") + 1);
                    currentScenarioText.headers[i] = Integer.parseInt(head.substring(1, head.indexOf("]")));
                    currentScenarioText.texts[i] = currentScenarioText.texts[i].substring(head.length());
                }
            }

            currentGameText.texts.addElement(currentScenarioText);
            currentScenarioText = null;
        }
    }

    /**
     * Returns a one-row table whose only row is CommonDef.WBXML_CODEPAGE_ARRAY23; the inner array
     * created by new String[1][1] is replaced, not filled.
     */
    public String[][] getCodePage23()
    {
        String[][] ret = new String[1][1];

        ret[0] = CommonDef.WBXML_CODEPAGE_ARRAY23;
        return ret;
    }

    /**
     * Same shape as getCodePage23, wrapping CommonDef.WBXML_CODEPAGE_ARRAY30 as the single row.
     */
    public String[][] getCodePage30()
    {
        String[][] ret = new String[1][1];
        ret[0] = CommonDef.WBXML_CODEPAGE_ARRAY30;
        return ret;
    }

    /**
     * Raw bytes of the last download, shared with loadDownloadScenario, which indexes and returns
     * this same array rather than a copy.
     */
    byte[] data = null;
    private AppKoiGame akg;

    /**
     * Fetches app_name + ".dat" from the prologue folder under CommonDef.URL_SCENARIO_DL with
     * AndroidSystem.httpGetData, showing a progress bar at 30 and then 100. Any exception is
     * replaced by a new IOException without a cause, so callers only learn that it failed.
     */
    public void downloadScenarioFromAsset() throws OwnException, java.io.IOException, ConnectionException, NegativeArraySizeException
    {
        data = null;
        String scenario_file_name;
        scenario_file_name = AppKoiGame.getGameDataMan().app_name;
        scenario_file_name += ".dat";
        try
        {
            gameResTbl = new Hashtable<String, Object>();
            System.gc();
            AndroidSystem.LogV("Voltage", "-----------ぷろろーぐ-----------------");

            // The loading background, cancel button and gauge bitmaps must be set on gra before
            // drawProg is called, since the progress screen is drawn from these fields; they are
            // set to null again once the data has arrived.
            AppKoiGame.getViewMan().gra.bmp_menuBg = AndroidSystem.getBitmap(R.drawable.bg_load);
            AppKoiGame.getViewMan().gra.bmp_cancelBtn = AndroidSystem.getBitmap(R.drawable.button_cancel);
            AppKoiGame.getViewMan().gra.bmp_progbar = AndroidSystem.getBitmap(R.drawable.gage_no);
            AppKoiGame.getViewMan().gra.bmp_progmeter = AndroidSystem.getBitmap(R.drawable.gage_full);
            AppKoiGame.getViewMan().gra.setLoadMessage("", "Loading…");
            AppKoiGame.getViewMan().gra.drawProg(30, true);

            String url = CommonDef.URL_SCENARIO_DL + "prologue/" + scenario_file_name;
            AndroidSystem.LogV("Voltage", "SC = " + url);

            data = AndroidSystem.httpGetData(url, false);
            AppKoiGame.getViewMan().gra.drawProg(100, true);

            AppKoiGame.getViewMan().gra.bmp_menuBg = null;
            AppKoiGame.getViewMan().gra.bmp_cancelBtn = null;
            AppKoiGame.getViewMan().gra.bmp_progbar = null;
            AppKoiGame.getViewMan().gra.bmp_progmeter = null;

        } catch (Exception e)
        {
            throw new IOException();
        } finally
        {
            System.gc();
        }
    }

    private final String DIALOG_REDL_MSG = "Download failed due to partial communication failure.\n"
            + "Do you want to try again?";
    private final String DIALOG_YES = "Yes";
    private final String DIALOG_NO = "No";
    private boolean dialogFlg = false;
    private boolean redownloadFlg = false;

    /**
     * Works out the story folder and first scenario id from the menu genre and charaId, checks the
     * id in SQLite, downloads the scenario file and the stills, and starts the scenario. An empty
     * response opens a retry dialog and blocks; "Yes" re-runs this method, "No" returns to menu
     * mode 3 without throwing. Every other failure leaves as a plain IOException.
     */
    public void downloadScenarioFromSever() throws OwnException, java.io.IOException, ConnectionException, NegativeArraySizeException
    {
        data = null;
        String url = null, sql = null;
        String scenario_id = "";
        try
        {
            gameResTbl = new Hashtable<String, Object>();
            System.gc();

            AppKoiGame.getViewMan().gra.bmp_menuBg = AndroidSystem.getBitmap(R.drawable.bg_load);
            AppKoiGame.getViewMan().gra.bmp_cancelBtn = AndroidSystem.getBitmap(R.drawable.button_cancel);
            AppKoiGame.getViewMan().gra.bmp_progbar = AndroidSystem.getBitmap(R.drawable.gage_no);
            AppKoiGame.getViewMan().gra.bmp_progmeter = AndroidSystem.getBitmap(R.drawable.gage_full);

            /* URL */
            String[] param =
            {""};
            // Genre picks the column of SCENARIO_START_ID and the folder offset: 0 adds nothing, 1
            // adds 10, 2 adds 1000 and 3 adds 100. With charaId "3" and genre 1, param holds
            // SCENARIO_START_ID[3][1] and chara_id is 13. Any other genre leaves param as {""} and
            // chara_id at its previous value.
            if (AppKoiGame.getViewMan().getMenuObj().getGenreId() == 0)
            {
                param = new String[]
                {
                    CommonDef.SCENARIO_START_ID[Integer.parseInt(charaId)][0]
                };
                chara_id = Integer.parseInt(charaId);
            } else if (AppKoiGame.getViewMan().getMenuObj().getGenreId() == 1)
            {
                param = new String[]
                {
                    CommonDef.SCENARIO_START_ID[Integer.parseInt(charaId)][1]
                };
                chara_id = Integer.parseInt(charaId) + 10;
            } else if (AppKoiGame.getViewMan().getMenuObj().getGenreId() == 2)
            {
                param = new String[]
                {
                    CommonDef.SCENARIO_START_ID[Integer.parseInt(charaId)][2]
                };
                chara_id = Integer.parseInt(charaId) + 1000;
            } else if (AppKoiGame.getViewMan().getMenuObj().getGenreId() == 3)
            {
                param = new String[]
                {
                    CommonDef.SCENARIO_START_ID[Integer.parseInt(charaId)][3]
                };
                chara_id = Integer.parseInt(charaId) + 100;
            }
            // Folder URL, e.g. CommonDef.URL_SCENARIO_DL + "13/" for chara_id 13.
            url = CommonDef.URL_SCENARIO_DL + String.valueOf(chara_id) + "/";

            try
            {
                // The query selects the same id it filters on, so a row coming back confirms that
                // the id exists in mast_scenario, and that id becomes the file name.
                sql = " SELECT scenario_id FROM mast_scenario WHERE scenario_id = ? LIMIT 1";
                // If the lookup fails, the download fails.
                scenario_id = AppKoiGame.getViewMan().sqlite.getDataArray(sql, param)[0][0];
            } catch (Exception e)
            {
                try
                {
                    AndroidSystem.LogE("Exception Error", e.toString());
                    AndroidSystem.LogE("SQL ERROR", "SQL = [" + sql + "]");
                } catch (Exception e1)
                {
                    // The error message is only set if logging itself throws; the IOException
                    // below follows either way.
                    AppKoiGame.getErrorDialog().setErrorMessage("通信エラーが発生しました。\nアプリを終了します。");
                }
                throw new IOException();
            }

            // dl_step is 1 for a normal run. The retry dialog sets it to 2 once the user answers,
            // on the UI thread; the download waits for that answer.
            dl_step = 1;
            System.gc();
            AndroidSystem.LogV("Memory", "freeMemory[KB] = " + UserInterfaceMan.getMemory());

            // プログレスバー表示
            AppKoiGame.getViewMan().gra.setLoadMessage("", "Loading…");
            AppKoiGame.getViewMan().gra.drawProg(30, true);

            //Scenario dl
            String scenario_file_name;
            scenario_file_name = scenario_id;
            scenario_file_name += ".dat";
            AndroidSystem.LogV("URL:", url + scenario_file_name);
            // The scenario body is fetched first and the stills second; an empty body is not
            // examined until after the still download.
            data = AndroidSystem.httpGetData(url + scenario_file_name, false);
            AndroidSystem.LogE("Voltage", "-------------Still DL ----------------");
            // A true result from DownloadMan.downloadStillFromServer is handled as failure and
            // ends the download with an IOException.
            if (DownloadMan.downloadStillFromServer(chara_id))
            {
                AndroidSystem.LogE("Voltage", "Still DL ERR");
                throw new IOException();
            }
            AppKoiGame.getViewMan().gra.drawProg(80, true);
            // An empty body triggers the retry dialog. It is built on the handler's thread through
            // mHandler.post, cannot be cancelled, and both buttons set dl_step to 2, so only a
            // button press ends the wait below; dialogFlg keeps a second dialog from being shown
            // while one is open.
            if (data.length == 0)
            {
                AppKoiGame.mHandler.post(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AndroidSystem.con);
                        alertDialogBuilder.setMessage(DIALOG_REDL_MSG);
                        alertDialogBuilder.setPositiveButton(DIALOG_YES, new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                redownloadFlg = true;
                                dl_step = 2;
                            }
                        });
                        alertDialogBuilder.setNegativeButton(DIALOG_NO, new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dl_step = 2;
                                redownloadFlg = false;
                            }
                        });
                        alertDialogBuilder.setCancelable(false);
                        akg.alertDialog = alertDialogBuilder.create();

                        if (!dialogFlg)
                        {
                            dialogFlg = true;
                            akg.alertDialog.show();
                        }

                    }
                });
                // Polls every 100 ms until a button moves dl_step off 1. If this ran on the thread
                // mHandler posts to, the posted dialog could never run and the loop would not end,
                // so this method has to be called from a worker thread.
                while (dl_step == 1)
                {
                    Thread.sleep(100);
                }
            }

            // dl_step is 2 only when the dialog was answered; a non-empty download skips this
            // block with dl_step still 1.
            if (dl_step == 2)
            {
                if (redownloadFlg)
                {
                    try
                    {
                        data = null;
                        AppKoiGame.getViewMan().gra.bmp_menuBg = null;
                        AppKoiGame.getViewMan().gra.bmp_cancelBtn = null;
                        AppKoiGame.getViewMan().gra.bmp_progbar = null;
                        AppKoiGame.getViewMan().gra.bmp_progmeter = null;
                        dialogFlg = false;
                        redownloadFlg = false;
                        System.gc();
                        // Retry calls this method again, which resets state and downloads from the
                        // start. Errors in the retry are logged and rethrown.
                        downloadScenarioFromSever();
                    } catch (Exception e)
                    {
                        AndroidSystem.LogE("downloadScenarioFromSever:", e.toString());
                        throw new IOException();
                    }
                } else
                {
                    // On "No" the method returns normally after switching to menu mode 3, so a
                    // caller sees no exception for a declined retry.
                    AppKoiGame.getViewMan().canvasMenu.scenarioTrdObj.DOWNLOAD_COMP_MSG_FLAG = false;
                    AppKoiGame.getViewMan().getMenuObj().setMenuMode(3);
                }
            }
            System.gc();

            // Reached with dl_step 1 only after a non-empty first download: resets the ExtGraphics
            // destroy flags, drops the progress bitmaps and starts the scenario.
            if (dl_step == 1)
            {
                AppKoiGame.getViewMan().gra.drawProg(90, true);
                ExtGraphics.destroy = false;
                ExtGraphics.destroy_free = false;

                AppKoiGame.getViewMan().gra.bmp_menuBg = null;
                AppKoiGame.getViewMan().gra.bmp_cancelBtn = null;
                AppKoiGame.getViewMan().gra.bmp_progbar = null;
                AppKoiGame.getViewMan().gra.bmp_progmeter = null;
                AppKoiGame.getViewMan().getMenuObj().scenarioTrdObj.startNormalScenario();
            }
            // Reset so the next download starts from a clean handshake state.
            dl_step = 0;
        } catch (Exception e)
        {
            AndroidSystem.LogE("downloadScenarioFromSever:", e.toString());
            throw new IOException();
        } finally
        {
            // 画像開放
            AppKoiGame.getViewMan().gra.bmp_menuBg = null;
            // The finally block runs on every exit, success included, clearing both dialog flags
            // and calling scenarioTrdObj.destroy() after startNormalScenario has been called.
            AppKoiGame.getViewMan().gra.bmp_cancelBtn = null;
            AppKoiGame.getViewMan().gra.bmp_progbar = null;
            AppKoiGame.getViewMan().gra.bmp_progmeter = null;
            dialogFlg = false;
            redownloadFlg = false;
            AppKoiGame.getViewMan().getMenuObj().scenarioTrdObj.destroy();
            System.gc();
        }
    }

    /**
     * Story folder id set only by downloadScenarioFromSever (starting at 0);
     * downloadnextPrologueFromSever passes whatever value it holds to the still download.
     */
    private int chara_id = 0;

    /**
     * Same flow as downloadScenarioFromSever, but the file is named after app_name, nothing is
     * started when it succeeds, and a declined retry throws. The folder id uses the same genre
     * offsets.
     */
    public void downloadnextScenarioFromSever() throws OwnException, java.io.IOException, ConnectionException, NegativeArraySizeException
    {
        data = null;
        String url = null;
        try
        {
            // Kept local, so this download does not change chara_id; for a genre outside 0 to 3 it
            // stays 0 and the folder is "0/".
            int next_chara_id = 0;
            gameResTbl = new Hashtable<String, Object>();
            System.gc();

            AppKoiGame.getViewMan().gra.bmp_menuBg = AndroidSystem.getBitmap(R.drawable.bg_load);
            AppKoiGame.getViewMan().gra.bmp_cancelBtn = AndroidSystem.getBitmap(R.drawable.button_cancel);
            AppKoiGame.getViewMan().gra.bmp_progbar = AndroidSystem.getBitmap(R.drawable.gage_no);
            AppKoiGame.getViewMan().gra.bmp_progmeter = AndroidSystem.getBitmap(R.drawable.gage_full);

            /* URL */
            if (AppKoiGame.getViewMan().getMenuObj().getGenreId() == 0)
            {
                next_chara_id = Integer.parseInt(charaId);
            } else if (AppKoiGame.getViewMan().getMenuObj().getGenreId() == 1)
            {
                next_chara_id = Integer.parseInt(charaId) + 10;
            } else if (AppKoiGame.getViewMan().getMenuObj().getGenreId() == 2)
            {
                next_chara_id = Integer.parseInt(charaId) + 1000;
            } else if (AppKoiGame.getViewMan().getMenuObj().getGenreId() == 3)
            {
                next_chara_id = Integer.parseInt(charaId) + 100;
            }
            url = CommonDef.URL_SCENARIO_DL + String.valueOf(next_chara_id) + "/";

            AndroidSystem.LogV("URL_SV:", "" + url);

            //Scenario dl
            String scenario_id = AppKoiGame.getGameDataMan().app_name;
            AndroidSystem.LogV("Scenario ID", ": " + scenario_id);
            AndroidSystem.LogV("dl_step", ": " + dl_step);

            dl_step = 1;
            System.gc();
            AndroidSystem.LogV("Memory", "freeMemory[KB] = " + UserInterfaceMan.getMemory());

            // プログレスバー表示
            AppKoiGame.getViewMan().gra.setLoadMessage("", "Loading…");
            AppKoiGame.getViewMan().gra.drawProg(30, true);

            String scenario_file_name;
            scenario_file_name = scenario_id;
            scenario_file_name += ".dat";
            AndroidSystem.LogV("URL_next:", url + scenario_file_name);
            data = AndroidSystem.httpGetData(url + scenario_file_name, false);
            AppKoiGame.getViewMan().gra.drawProg(80, true);

            // Same empty-response retry dialog and 100 ms wait as downloadScenarioFromSever; this
            // method fetches no stills.
            if (data.length == 0)
            {
                AppKoiGame.mHandler.post(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AndroidSystem.con);
                        alertDialogBuilder.setMessage(DIALOG_REDL_MSG);
                        alertDialogBuilder.setPositiveButton(DIALOG_YES, new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                redownloadFlg = true;
                                dl_step = 2;
                            }
                        });
                        alertDialogBuilder.setNegativeButton(DIALOG_NO, new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dl_step = 2;
                                redownloadFlg = false;
                            }
                        });
                        alertDialogBuilder.setCancelable(false);
                        akg.alertDialog = alertDialogBuilder.create();

                        if (!dialogFlg)
                        {
                            dialogFlg = true;
                            akg.alertDialog.show();
                        }

                    }
                });
                while (dl_step == 1)
                {
                    Thread.sleep(100);
                }
            }

            if (dl_step == 2)
            {
                if (redownloadFlg)
                {
                    try
                    {
                        data = null;
                        AppKoiGame.getViewMan().gra.bmp_menuBg = null;
                        AppKoiGame.getViewMan().gra.bmp_cancelBtn = null;
                        AppKoiGame.getViewMan().gra.bmp_progbar = null;
                        AppKoiGame.getViewMan().gra.bmp_progmeter = null;
                        dialogFlg = false;
                        redownloadFlg = false;
                        System.gc();
                        downloadnextScenarioFromSever();
                    } catch (Exception e)
                    {
                        AndroidSystem.LogE("downloadnextScenarioFromSever_1:", e.toString());
                        throw new IOException();
                    }
                } else
                {
                    AppKoiGame.getViewMan().canvasMenu.scenarioTrdObj.DOWNLOAD_COMP_MSG_FLAG = false;
                    AppKoiGame.getViewMan().getMenuObj().setMenuMode(3);
                    // Unlike the first-scenario download, a declined retry here ends in an
                    // IOException after switching the menu to mode 3.
                    throw new IOException();
                }
            }
            System.gc();
            AndroidSystem.LogV("dl_step_a", ": " + dl_step);

            // On success only the progress bitmaps and ExtGraphics flags are reset; starting the
            // scenario is left to the caller, and scenarioTrdObj is not destroyed.
            if (dl_step == 1)
            {
                AppKoiGame.getViewMan().gra.drawProg(90, true);

                ExtGraphics.destroy = false;
                ExtGraphics.destroy_free = false;

                AppKoiGame.getViewMan().gra.bmp_menuBg = null;
                AppKoiGame.getViewMan().gra.bmp_cancelBtn = null;
                AppKoiGame.getViewMan().gra.bmp_progbar = null;
                AppKoiGame.getViewMan().gra.bmp_progmeter = null;
            }

            dl_step = 0;

        } catch (Exception e)
        {
            AndroidSystem.LogE("downloadnextScenarioFromSever_2:", e.toString());
            throw new IOException();
        } finally
        {
            dialogFlg = false;
            redownloadFlg = false;
            System.gc();
        }
    }

    /**
     * Indexes the archive held in data and returns that same array. Byte 0 is skipped, a 4-byte
     * length at offset 1 gives the size of a leading block that is jumped over, then records
     * follow as 4-byte size, 10-byte name and payload. Requires a prior download; with data null,
     * getInt fails before the try.
     */
    public final byte[] loadDownloadScenario() throws java.io.IOException, UIException
    {
        int pos = 1, fsize = 0;
        Bitmap bmp = null;
        String fname = null;
        byte[] fileData = data;

        fsize = getInt(fileData, pos);
        // With a leading block of 20 bytes the first record starts at 4 + 1 + 20 = 25.
        pos = FILE_SIZE + 1 + fsize;

        // Entries from the previous archive are cleared so names never point into an older buffer.
        gameResTbl.clear();
        gameResPos.clear();
        gameResSize.clear();

        AndroidSystem.LogV("-- CONVERT --", "3" + pos);

        System.gc();

        try
        {

            // Each loop reads one record; a record of 1000 bytes named "aidemd.dat" at offset 25
            // stores "aidemd" with payload offset 39 and size 1000, and moves pos to 1039. The
            // loop ends once pos reaches or passes the array length.
            while (pos < fileData.length)
            {
                AndroidSystem.LogV("-- CONVERT --", "4");

                fsize = getInt(fileData, pos);

                pos = pos + FILE_SIZE;

                fname = new String(getByteLength(fileData, pos, FILE_NAME));
                // The name bytes are decoded with the platform default charset, and trim removes
                // padding characters at or below a space, NUL included.
                fname = fname.trim();
                // aidemd.dat -> aidemd
                int fname_dat = fname.indexOf(".");
                if (fname_dat != -1)
                {
                    fname = fname.substring(0, fname_dat);
                }
                pos = pos + FILE_NAME;
                AndroidSystem.LogV("LOAD Image", "File Name = " + fname);
                // A duplicate name overwrites the earlier entry, so the last record with that name
                // wins.
                gameResPos.put(fname, pos);
                gameResSize.put(fname, fsize);
                pos = pos + fsize;

                fname = null;
                bmp = null;
                fsize = 0;
            }
        } catch (Exception e)
        {
            AndroidSystem.LogE(TAG, "E:" + e.toString());
            AndroidSystem.LogE(TAG, "file size " + fsize);
            AndroidSystem.LogE(TAG, "file name " + fname);
            AndroidSystem.LogE(TAG, "file img " + bmp);
            AndroidSystem.LogE(TAG, "file pos " + pos);
        }
        System.gc();

        return fileData;
    }

    /**
     * Indexes the downloaded archive and then runs the WbxmlParser over the whole byte array with
     * this object attached, so data must already hold a download.
     */
    public void convertGameData()
            throws java.io.IOException, IndexOutOfBoundsException, UIException
    {
        byte[] byteData = loadDownloadScenario();

        WbxmlParser parser = new WbxmlParser(byteData);

        parser.setGameDataMan(this);
        parser.parse();
    }

    /**
     * Splits txt on newlines and returns the part of each line before its first comma. The first
     * loop only counts newline characters to size the array, so text after the last newline is
     * dropped: "a,1\nb\nc" gives {"a", "b"}, and an empty string gives an empty array.
     */
    public String[] getArrayStringFromText(String txt)
    {
        String ls = "";
        String s = "";
        int count = 0;
        int end = 0;
        ls = txt;

        while ((end = ls.indexOf("\n")) != -1)
        {
            ls = ls.substring(end + 1);
            count++;
        }

        String[] txtname = new String[count];
        count = 0;

        ls = txt;
        while ((end = ls.indexOf("\n")) != -1)
        {
            s = ls.substring(0, end);

            AndroidSystem.LogV("TEXT LIST", String.valueOf(count) + " = " + s);

            ls = ls.substring(end + 1);

            if (s.indexOf(",") == -1)
            {
                txtname[count] = s;
            } else
            {
                txtname[count] = s.substring(0, s.indexOf(","));
            }
            count++;
        }
        return txtname;
    }

    public int getBackColor()
    {
        return backColor;
    }

    /**
     * For backColor 0x336699 the channels are R 0x33 = 51, G 0x66 = 102 and B 0x99 = 153.
     */
    public int getBackColorR()
    {
        return (backColor & 0xff0000) >> 16;
    }

    public int getBackColorG()
    {
        return (backColor & 0x00ff00) >> 8;
    }

    public int getBackColorB()
    {
        return backColor & 0x0000ff;
    }

    /**
     * 0 selects plfColor, 1 ysColor and 2 nsColor; any other value leaves setColor as it was, so
     * the channel getters keep returning the previous choice.
     */
    public void setJamData(int colorFlg)
    {
        if (colorFlg == 0)
        {
            setColor = plfColor;
        } else if (colorFlg == 1)
        {
            setColor = ysColor;
        } else if (colorFlg == 2)
        {
            setColor = nsColor;
        }
    }

    public int getJamDataR()
    {
        return (setColor & 0xff0000) >> 16;
    }

    public int getJamDataG()
    {
        return (setColor & 0x00ff00) >> 8;
    }

    public int getJamDataB()
    {
        return setColor & 0x0000ff;
    }

    /**
     * Selects the colour with setJamData, then hands its three channels to Graphics.getColorOfRGB
     * and sets the result on g.
     */
    public void setJamColor(Graphics g, int colorFlg)
    {
        setJamData(colorFlg);
        g.setColor(Graphics.getColorOfRGB(this.getJamDataR(), this.getJamDataG(), this.getJamDataB()));
    }

    public int getFontSpeed()
    {
        return fontSpeed;
    }

    /**
     * Resets the play position and score, gives select_selected a fresh zeroed 20-byte array,
     * records game_name as the saved scenario name, and clears the text history held by the
     * TextHistoryMan.
     */
    public void initSaveData()
    {
        pad_status = 0;
        play_object_id = 0;
        play_text_id = 0;
        play_text_texts_id = 0;
        select_selected = new byte[20];
        scenario_name_saved = this.game_name;
        this.touroku_score = 0;
        AppKoiGame.getTextHistoryMan().initHistory();
    }

    public void setAndroid(AndroidSystem an)
    {
        androidsystem = an;
    }

    /**
     * Reads four bytes big-endian; bytes 00 00 01 2C give 300. Each byte is masked with 0xff
     * first, because a byte such as 0x80 would otherwise widen to a negative int and fill the
     * upper bits. Needs pos + 3 inside b, otherwise it throws ArrayIndexOutOfBoundsException.
     */
    public int getInt(byte[] b, int pos)
    {
        int value = ((b[pos] & 0xff) << 24) | ((b[pos + 1] & 0xff) << 16)
                | ((b[pos + 2] & 0xff) << 8) | (b[pos + 3] & 0xff);

        return value;
    }

    //byte[]変換
    public byte[] getByteLength(byte[] b, int pos, int len)
    {
        // Copies len bytes starting at pos into a new array; it throws if the range runs past the
        // end of b.
        byte[] dat = new byte[len];

        for (int i = 0; i < len; i++)
        {
            dat[i] = b[pos + i];
        }
        return dat;
    }

    /**
     * Prologue version of the next-scenario download. The still download uses whatever chara_id
     * was last set.
     */
    public void downloadnextPrologueFromSever() throws OwnException, java.io.IOException, ConnectionException, NegativeArraySizeException
    {
        data = null;
        String url = null;
        try
        {
            gameResTbl = new Hashtable<String, Object>();
            System.gc();

            AppKoiGame.getViewMan().gra.bmp_menuBg = AndroidSystem.getBitmap(R.drawable.bg_load);
            AppKoiGame.getViewMan().gra.bmp_cancelBtn = AndroidSystem.getBitmap(R.drawable.button_cancel);
            AppKoiGame.getViewMan().gra.bmp_progbar = AndroidSystem.getBitmap(R.drawable.gage_no);
            AppKoiGame.getViewMan().gra.bmp_progmeter = AndroidSystem.getBitmap(R.drawable.gage_full);

            /* URL */
            url = CommonDef.URL_SCENARIO_DL + "prologue/";

            AndroidSystem.LogV("URL_SV:", "" + url);

            //Scenario dl
            String scenario_id = AppKoiGame.getGameDataMan().app_name;
            AndroidSystem.LogV("Prologue Scenario ID", ": " + scenario_id);
            AndroidSystem.LogV("dl_step", ": " + dl_step);

            dl_step = 1;
            System.gc();
            AndroidSystem.LogV("Memory", "freeMemory[KB] = " + UserInterfaceMan.getMemory());

            // プログレスバー表示
            AppKoiGame.getViewMan().gra.setLoadMessage("", "Loading…");
            AppKoiGame.getViewMan().gra.drawProg(30, true);

            String scenario_file_name;
            scenario_file_name = scenario_id;
            scenario_file_name += ".dat";
            AndroidSystem.LogV("URL_next:", url + scenario_file_name);
            data = AndroidSystem.httpGetData(url + scenario_file_name, false);
            AppKoiGame.getViewMan().gra.drawProg(80, true);

            AndroidSystem.LogE("Voltage", "-------------Still DL ----------------");
            // The still download runs after the prologue body and before the empty-body check; a
            // true result ends the method with an IOException.
            if (DownloadMan.downloadStillFromServer(chara_id))
            {
                AndroidSystem.LogE("Voltage", "Still DL ERR");
                throw new IOException();
            }

            // Same retry dialog and 100 ms poll as the other server downloads; "Yes" re-runs this
            // method from the start.
            if (data.length == 0)
            {
                AppKoiGame.mHandler.post(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AndroidSystem.con);
                        alertDialogBuilder.setMessage(DIALOG_REDL_MSG);
                        alertDialogBuilder.setPositiveButton(DIALOG_YES, new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                redownloadFlg = true;
                                dl_step = 2;
                            }
                        });
                        alertDialogBuilder.setNegativeButton(DIALOG_NO, new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dl_step = 2;
                                redownloadFlg = false;
                            }
                        });
                        alertDialogBuilder.setCancelable(false);
                        akg.alertDialog = alertDialogBuilder.create();

                        if (!dialogFlg)
                        {
                            dialogFlg = true;
                            akg.alertDialog.show();
                        }

                    }
                });
                while (dl_step == 1)
                {
                    Thread.sleep(100);
                }
            }

            if (dl_step == 2)
            {
                if (redownloadFlg)
                {
                    try
                    {
                        data = null;
                        AppKoiGame.getViewMan().gra.bmp_menuBg = null;
                        AppKoiGame.getViewMan().gra.bmp_cancelBtn = null;
                        AppKoiGame.getViewMan().gra.bmp_progbar = null;
                        AppKoiGame.getViewMan().gra.bmp_progmeter = null;
                        dialogFlg = false;
                        redownloadFlg = false;
                        System.gc();
                        downloadnextPrologueFromSever();
                    } catch (Exception e)
                    {
                        AndroidSystem.LogE("downloadnextScenarioFromSever_1:", e.toString());
                        throw new IOException();
                    }
                } else
                {
                    AppKoiGame.getViewMan().canvasMenu.scenarioTrdObj.DOWNLOAD_COMP_MSG_FLAG = false;
                    AppKoiGame.getViewMan().getMenuObj().setMenuMode(3);
                    // A declined retry switches to menu mode 3 and then throws, as in
                    // downloadnextScenarioFromSever.
                    throw new IOException();
                }
            }
            System.gc();
            AndroidSystem.LogV("dl_step_a", ": " + dl_step);

            // On success only the progress bitmaps and ExtGraphics flags are reset; nothing is
            // started and the parsed data is left for the caller.
            if (dl_step == 1)
            {
                AppKoiGame.getViewMan().gra.drawProg(90, true);

                ExtGraphics.destroy = false;
                ExtGraphics.destroy_free = false;

                AppKoiGame.getViewMan().gra.bmp_menuBg = null;
                AppKoiGame.getViewMan().gra.bmp_cancelBtn = null;
                AppKoiGame.getViewMan().gra.bmp_progbar = null;
                AppKoiGame.getViewMan().gra.bmp_progmeter = null;
            }

            dl_step = 0;

        } catch (Exception e)
        {
            AndroidSystem.LogE("downloadnextScenarioFromSever_2:", e.toString());
            throw new IOException();
        } finally
        {
            dialogFlg = false;
            redownloadFlg = false;
            System.gc();
        }
    }
}
