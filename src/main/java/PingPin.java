/*
 * Entry point: the first startApp creates the canvas and shows it, and callFlag stops later
 * startApp calls after a pause from making another. destroyApp clears the display and ends the
 * app.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class PingPin extends MIDlet{
    private PingPinCanvas canvas;
    public Display display;
    public boolean callFlag=false;

    protected void startApp() {
      	if (!callFlag) {
	      	display = Display.getDisplay(this);
	      	canvas=new PingPinCanvas(this);
	  		display.setCurrent(canvas);
	  		callFlag=true;
      	}
    }
    
    protected void pauseApp() {
    }
    
    protected void destroyApp(boolean x)
    {
        display.setCurrent(null);
        notifyDestroyed();
    }
}
