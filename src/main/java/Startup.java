import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Startup extends MIDlet {

	public Display display;
	public GameEngine engine;

	public Startup() {

		try {
			
			//new instance of the main gameengine class
			engine = new GameEngine();
			engine.midlet = this;

		} catch (IOException ex) {
		}
	}

	public final void startApp() {

		display = Display.getDisplay(this);

		//show the engine's screen
		display.setCurrent(engine);
		//start engine
		engine.initGame();

	}

	//shut the engine down
	public final void destroyApp(boolean unconditional) {
		GameEngine.shutdown();
	}
	
	//pause the engine
	public final void pauseApp() {
		GameEngine.pauseGame();
	}

	
	public final void quit() {
		destroyApp(true);
		super.notifyDestroyed();
	}

}
