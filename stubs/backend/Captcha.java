package backend;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * A stand-in for the app's backend server, not the real one: captchas. Each has a 6-character code
 * and a PNG that the server draws; it stays valid until a call uses it successfully.
 */
public final class Captcha
{
	private static final String LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
	private static final SecureRandom RANDOM = new SecureRandom();
	/** Codes by CaptchaID. */
	private static final Map<String, String> CODES = new HashMap<String, String>();
	private static int lastID;

	/** mobile_GetCaptcha: a new captcha; row 1 = CaptchaID, image URL. */
	static void get(Backend.Request in, Backend.Reply out)
	{
		String id = issue();
		out.row(id, url(in, id));
	}

	/** The captcha image, at the URL the replies give. */
	static void image(Backend.Request in, Backend.Reply out) throws Exception
	{
		String code = CODES.get(in.get("CaptchaID"));
		Backend.check(code != null, "Unknown verification image");
		BufferedImage image = new BufferedImage(180, 60, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(new Color(0xF4EED8));
		g.fillRect(0, 0, 180, 60);
		g.setColor(new Color(0x9A8F70));
		for (int i = 0; i < 6; i++) g.drawLine(RANDOM.nextInt(180), RANDOM.nextInt(60), RANDOM.nextInt(180), RANDOM.nextInt(60));
		g.setColor(new Color(0x1F2A60));
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 32));
		for (int i = 0; i < code.length(); i++) g.drawString(code.substring(i, i + 1), 14 + i * 26, 40 + RANDOM.nextInt(9) - 4);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		out.png(png.toByteArray());
	}

	static String issue()
	{
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < 6; i++) code.append(LETTERS.charAt(RANDOM.nextInt(LETTERS.length())));
		String id = String.valueOf(++lastID);
		CODES.put(id, code.toString());
		return id;
	}

	static String url(Backend.Request in, String id)
	{
		return "https://" + in.host + "/KJV/mobile_CaptchaImage.php?CaptchaID=" + id;
	}

	/** Whether the typed value is the captcha's code (case aside). */
	static boolean matches(String id, String value)
	{
		return CODES.containsKey(id) && CODES.get(id).equalsIgnoreCase(value);
	}

	/** A successful use ends the captcha. */
	static void used(String id)
	{
		CODES.remove(id);
	}

	/** For tests: the code the captcha's image shows, as a user reads it. */
	public static String code(String id)
	{
		synchronized (Store.class)
		{
			return CODES.get(id);
		}
	}

	static void clear()
	{
		CODES.clear();
	}
}
