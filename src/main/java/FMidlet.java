/*
 * Shows a ShooterCanvas and keeps redrawing it from a background thread that requests a repaint
 * about every 70 ms until the MIDlet is destroyed.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class FMidlet extends MIDlet implements Runnable {
    ShooterCanvas canvas;
    Thread repaintThread;
    public FMidlet(){
        canvas = new ShooterCanvas(this);
        // The thread is created once here but only started in startApp.
        repaintThread= new Thread(this);
    }
    @Override
    protected void startApp(){

        Display.getDisplay(this).setCurrent(canvas);
        // The phone calls startApp again on resume, while the thread still runs.
        if (!repaintThread.isAlive()) {
            repaintThread.start();
        }
    }
    @Override
    protected void pauseApp(){

    }
    @Override
    protected void destroyApp(boolean unconditional){
        // Interrupting breaks the sleep with an InterruptedException, which ends run.
        repaintThread.interrupt();
    }
    @Override
    public void run() {
        try {
            while(true){
                // Wait about 70 ms between repaint requests.
                Thread.sleep(70);
                canvas.repaint();
            }
        } catch (Exception e) {
            return;
        }

    }
}
