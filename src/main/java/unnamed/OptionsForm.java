/*
 * Holds an untitled Form with one back command; whatever command reaches it, it shows again the
 * screen that was current when the form was built.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import main.GameMidlet;

/** A plain form whose back command shows the canvas again. */
public class OptionsForm implements CommandListener {
    public Form form = new Form(null);
    /**
     * This is read at construction, so build the form before it is shown.
     */
    private Displayable back = GameMidlet.dis.getCurrent();

    public OptionsForm() {
        form.addCommand(new Command("\u8fd4\u56de", Command.BACK, 1));
        form.setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        GameMidlet.dis.setCurrent(back);
    }
}
