/*
 * Part of the stand-in game server (not the game): encodes a scenario pack (.dat) from a small
 * readable source file. GameServer answers /src/mkt_story/<folder>/<id>.dat with the encoding of
 * content/story/<folder>/<id>.txt. The tag table is the game's own, CommonDef.WBXML_CODEPAGE_ARRAY23,
 * so that the server and the game share one.
 *
 * Source, one item a line (indentation is free, '#' starts a comment line):
 *   TAG VALUE        a tag that carries a value (game_id, view_name, scenario_no, next_no,
 *                    select_a, select_a_id, select_a_next_no, select_begin_id, text_no, text_end,
 *                    text_backImg, text_charImgL, text_voice, ...): the value is the rest of the
 *                    line, possibly empty
 *   scenario, text   open a sheet, an S-line within it; "end" closes the last one opened
 * scenario_no comes first in its sheet and text_no first in its S-line. The text_text lines of
 * an S-line are its pages, each "[N]text" with N a view_name's index (0 the player, 31 no name),
 * and are joined with [NEXT]. Each file that an image tag (text_backImg, text_charImg*,
 * text_accessory_*) names lies beside the source and is packed once, under its own name of at
 * most 10 bytes.
 *
 * Pack, as GameDataMan.loadDownloadScenario and WbxmlParser.parse read it: one byte (unread), the
 * script's length L (uint32 BE), the script (L bytes: WBXML version 1.3, public id 1, charset 0x11
 * = Shift_JIS, string table length 0 (so v2.3), then the root "game" and its tags: tag code =
 * 0x45 + table index, a value inline as 03 <Shift_JIS> 00, END 01), then for each image its size
 * (uint32 BE), its name (10 bytes, space-padded) and its bytes.
 */
package stub;

import com.renralia.g.ouji.en.CommonDef;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class ScenarioPack
{
	private static final List<String> TAGS = Arrays.asList(CommonDef.WBXML_CODEPAGE_ARRAY23);
	private static final Charset SJIS = Charset.forName("Shift_JIS");
	private static final int END = 0x01;

	private ScenarioPack()
	{
	}

	/**
	 * The .dat pack of a source file and the images beside it; with appName, the pack names that
	 * scenario id in its app_name tag, which the game then uses for the scenario.
	 */
	public static byte[] encode(Path source, String appName) throws IOException
	{
		ByteArrayOutputStream script = new ByteArrayOutputStream();
		script.write(new byte[] {0x03, 0x01, 0x11, 0x00});
		script.write(code("game"));
		if (appName != null) {
			value(script, "app_name", appName);
		}
		Set<String> images = new LinkedHashSet<String>();
		String pages = null;
		for (String raw : Files.readAllLines(source, StandardCharsets.UTF_8)) {
			String line = raw.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] w = line.split("\\s+", 2);
			String tag = w[0];
			String value = w.length > 1 ? w[1] : "";
			if (tag.equals("end")) {
				if (pages != null) {
					value(script, "text_text", pages);
					pages = null;
				}
				script.write(END);
			} else if (tag.equals("scenario") || tag.equals("text")) {
				script.write(code(tag));
			} else if (tag.equals("text_text")) {
				pages = pages == null ? value : pages + "[NEXT]" + value;
			} else {
				value(script, tag, value);
				if (tag.startsWith("text_") && (tag.contains("Img") || tag.contains("accessory")) && !value.isEmpty()) {
					images.add(value);
				}
			}
		}
		script.write(END);

		ByteArrayOutputStream pack = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(pack);
		out.write(0);
		out.writeInt(script.size());
		script.writeTo(out);
		for (String name : images) {
			if (name.length() > 10) {
				throw new IOException("image name longer than 10 bytes: " + name);
			}
			byte[] data = Files.readAllBytes(source.resolveSibling(name));
			byte[] field = Arrays.copyOf(name.getBytes(StandardCharsets.US_ASCII), 10);
			Arrays.fill(field, name.length(), 10, (byte) ' ');
			out.writeInt(data.length);
			out.write(field);
			out.write(data);
		}
		return pack.toByteArray();
	}

	/** A value tag: its code, 03, the value in Shift_JIS, 00, END. */
	private static void value(ByteArrayOutputStream script, String tag, String value) throws IOException
	{
		script.write(code(tag));
		script.write(0x03);
		script.write(value.getBytes(SJIS));
		script.write(0x00);
		script.write(END);
	}

	private static int code(String tag) throws IOException
	{
		int i = TAGS.indexOf(tag);
		if (i < 0) {
			throw new IOException("no such tag: " + tag);
		}
		return 0x45 + i;
	}
}
