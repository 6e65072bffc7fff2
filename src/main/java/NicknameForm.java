/*
 * Builds a form with a centered logo, a hint text and an 80-character nickname field, plus an Ok
 * command. Each new form replaces the static item references, so the last form built is the one
 * whose nicknameField holds the user's entry.
 */
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Form that asks the user for a player-id or nickname.
 */
public final class NicknameForm extends Form {

	public static String hintText =	"If you are registered at playhub.example enter your player-id. If not just enter your nickname.";
	public static TextField nicknameField;
	private static ImageItem logoItem;
	private static StringItem linkItem;
	public static final Command okCommand = new Command("Ok", Command.OK, 2);

	
	public NicknameForm(String nickname) {
		super("PlayHub Network");
		try {
			linkItem = new StringItem("(www.playhub.example)\n", hintText);
			// If the image resource fails to load, IOException skips every append and addCommand,
			// leaving an empty form and nicknameField unassigned; a nickname longer than 80
			// characters makes TextField throw IllegalArgumentException, which this catch does not
			// handle.
			logoItem = new ImageItem("PlayHub", Image.createImage("/rxicon.png"), ImageItem.LAYOUT_CENTER | ImageItem.LAYOUT_NEWLINE_AFTER, "PlayHub");
			nicknameField = new TextField("Nickname", nickname, 80, TextField.ANY);
			append(logoItem);
			append(linkItem);
			append(nicknameField);
			addCommand(okCommand);		
		} catch (java.io.IOException ex) {
		}
	}
}
