import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * This MIDlet is largely a wrapper around {@link GameView}.
 */
public final class Rev2 extends MIDlet {

	/**
	 * The current game instance.
	 */
	public static Rev2 instance;

	/**
	 * The canvas for this application.
	 */
	private GameView canvas;

	/**
	 * This constructor is also the main entry point of the application.
	 * 
	 * The GameView instance is created and started as a new thread.
	 */
	public Rev2() {

		// instance is set before the canvas is built, so code run from the GameView constructor or
		// its thread can already reach this MIDlet.
		instance = this;

		canvas = new GameView();
		// The canvas is made current before its thread starts, so the first frame drawn goes to a
		// visible display.
		Display.getDisplay(this).setCurrent(canvas);

		(new Thread(canvas)).start();

	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see javax.microedition.midlet.MIDlet#destroyApp(boolean)
	 */
	public final void destroyApp(boolean unconditional)
			throws MIDletStateChangeException {
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see javax.microedition.midlet.MIDlet#pauseApp()
	 */
	public final void
			pauseApp() {
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see javax.microedition.midlet.MIDlet#startApp()
	 */
	public final void startApp() throws MIDletStateChangeException {
	}

	/**
	 * The name of the record store for the app.
	 */
	private static final String RECORDSTORE_NAME = "Rev2";
	/**
	 * The index of the record to use in the record store.
	 */
	private static final int RECORD_ID = 1;

	/**
	 * Stores the given data in the device's record store.
	 */
	public static void saveData(byte[] data) {

		RecordStore rs = null;

		try {

			// Passing true creates the store on first use, so a save does not fail just because
			// nothing was saved before.
			rs = RecordStore.openRecordStore(RECORDSTORE_NAME, true);

			// The first record added to a fresh store gets ID 1, which is RECORD_ID. Later saves
			// overwrite that record instead of adding more.
			if (rs.getNumRecords() > 0) {

				rs.setRecord(RECORD_ID, data, 0, data.length);

			} else {

				rs.addRecord(data, 0, data.length);

			}

		} catch (RecordStoreException e) {

			e.printStackTrace();

		} finally {

			try {

				if (rs != null) {
					rs.closeRecordStore();
				}

			} catch (RecordStoreException e) {

				e.printStackTrace();

			}

		}

	}

	/**
	 * Loads the saved data from the device's record store.
	 * 
	 * @return The saved data, or an empty array if there is none.
	 */
	public static byte[] loadData() {

		byte[] result = null;

		RecordStore rs = null;

		try {

			// Opening with true creates an empty store if none exists, which leads to the empty
			// array below.
			rs = RecordStore.openRecordStore(RECORDSTORE_NAME, true);

			if (rs.getNumRecords() > 0) {

				result = rs.getRecord(RECORD_ID);

			}

			rs.closeRecordStore();

		} catch (RecordStoreException e) {
		} finally {

			// The store is closed again here; errors from that are ignored.
			try {

				if (rs != null) {
					rs.closeRecordStore();
				}

			} catch (RecordStoreException e) {}

		}

		if (result != null) {
			return result;
		} else {
			// An empty array rather than null lets callers test the length without a null check.
			return new byte[0];
		}

	}

}
