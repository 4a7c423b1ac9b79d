/*
 * Shows a canvas and keeps its settings and stack in the record store "settings" between runs. At
 * the first start, record 1 is read in this order: angle measure and font size as UTF strings,
 * stack and default precision as ints, then an entry count and each stack entry as a UTF string
 * parsed into a BCDFloat. exitRequested writes the same fields in the same order, so both sides
 * must change together. Pausing or destroying only stops the canvas, so state is saved only
 * through exitRequested.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class UPNMIDlet extends MIDlet {

  private UPNCanvas canvas;

  private boolean started;	/* true once the store has been read */

  public UPNMIDlet () {
    canvas = new UPNCanvas (this, Display.getDisplay (this));
  }

  public void startApp () {
    Display.getDisplay (this).setCurrent (canvas);
    canvas.start ();
    // A resume after pauseApp calls startApp again; the canvas still holds the current state
    // then, so the store is read at the first start only.
    if (started)
      return;
    started = true;

    try {
      RecordStore store = RecordStore.openRecordStore ("settings", true);
      // Only one record is ever written, and it is added when the store is empty, so the data is
      // always at id 1.
      if (store.getNumRecords () > 0) {
	ByteArrayInputStream byteInput = new ByteArrayInputStream (store.getRecord (1));
	DataInputStream dataInput = new DataInputStream (byteInput);
	try {
	  canvas.setAngleMeasure (dataInput.readUTF ());
	  canvas.setFontSize (dataInput.readUTF ());
	  canvas.setStackPrec (dataInput.readInt ());
	  canvas.setDefaultPrec (dataInput.readInt ());
	  // Clearing first makes the saved entries replace the current stack; they are pushed in the
	  // order they were saved.
	  canvas.getStack ().clear ();
	  int count = dataInput.readInt ();
	  for (int i = 0; i < count; i++) {
	    canvas.getStack ().push (new BCDFloat (dataInput.readUTF ()));
          }
	  canvas.repaint ();
	} catch (EOFException e) {
	  System.out.println (e);
	  e.printStackTrace ();
        }
      }
      store.closeRecordStore ();
    } catch (RecordStoreException e) {
      System.out.println (e);
      e.printStackTrace ();
    } catch (IOException e) {
      System.out.println (e);
      e.printStackTrace ();
    }
  }

  public void pauseApp () {
    canvas.stop ();
  }

  public void destroyApp (boolean unconditional) {
    canvas.stop ();
  }

  void exitRequested () {
    try {
      RecordStore store = RecordStore.openRecordStore ("settings", true);
      ByteArrayOutputStream byteOut = new ByteArrayOutputStream ();
      DataOutputStream dataOut = new DataOutputStream (byteOut);
      dataOut.writeUTF (canvas.getAngleMeasure ());
      dataOut.writeUTF (canvas.getFontSize ());
      dataOut.writeInt (canvas.getStackPrec ());
      dataOut.writeInt (canvas.getDefaultPrec ());
      int size = canvas.getStack ().size ();
      dataOut.writeInt (size);
      for (int i = 0; i < size; i++)
	dataOut.writeUTF (canvas.getStack ().at (i).toString ());
      byte[] bs = byteOut.toByteArray ();
      // Overwrites id 1 when it exists, else creates it, so the store keeps a single record.
      if (store.getNumRecords () > 0)
	store.setRecord (1, bs, 0, bs.length);
      else
	store.addRecord (bs, 0, bs.length);
      store.closeRecordStore ();
    } catch (RecordStoreException e) {
      System.out.println (e);
      e.printStackTrace ();
    } catch (IOException e) {
      System.out.println (e);
      e.printStackTrace ();
    }

    // A failed save is only printed, and the app still exits.
    destroyApp(false);
    notifyDestroyed();
  }

}
