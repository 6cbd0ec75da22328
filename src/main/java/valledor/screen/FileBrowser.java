package valledor.screen;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Graphics;

import valledor.ValleDor;

/**
 * ListMenu that implements a simple filesystem browser for opening text files.
 */
public final class FileBrowser extends ListMenu {

	/**
	 * Listener used to notify of file events.
	 */
	MainCanvas listener;

	// item names
	private String[] rootNames = null;

	// file system data
	FileConnection connection = null;
	boolean atRoots;

	/**
	 * Constructor.
	 */
	public FileBrowser(ValleDor midlet, int x, int y, int width, int height) {
		// The x and y arguments are ignored; the browser is placed at the origin.
		super(0, 0, width, height);

		// setup ok controls: 132 opens the selection, 133 goes up one level
		selectCommand = 132;
		setRightSoftKey(ValleDor.translate("Upper"), 133);

		// setup to start at the roots
		style = 0;
		showRoots();
	}

	/**
	 * A null or "roots" saved location shows the roots; any other value closes the open connection
	 * and is opened as an absolute path.
	 */
	public final boolean restoreLocation() throws IOException {
		if (ValleDor.homeLocation == null || ValleDor.homeLocation.equals("roots")) {
			showRoots(); 
			return true; 
		}
		
		closeConnection();
		return openPath(ValleDor.homeLocation);
	}
	
	/**
	 * Go to the roots.
	 */
	public final void showRoots() {
		// get root names
		if (rootNames == null) {
			// load roots into vector
			Vector listVector = new Vector();
			try {
				for (Enumeration e = FileSystemRegistry.listRoots(); e.hasMoreElements();) {
					listVector.addElement(e.nextElement());
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}
	
			// copy to array to save memory
			rootNames = new String[listVector.size()];
			for (int i = 0; i < rootNames.length; i++) {
				rootNames[i] = (String) listVector.elementAt(i);
			}
		}

		// update list and title
		items = rootNames;
		title = ValleDor.translate("Home");
		layout();
		scrollTo(0);
		setVisible(true);

		// no longer in directory mode
		closeConnection();
		atRoots = true;
	}

	/**
	 * Show all the directories in the current location.
	 */
	private void showDirectory() {
		if (connection == null) return;
		// load all items into vector
		try {
			// first get title (of current directory part)
			String name = connection.getURL();
			if (name.startsWith("file://")) {
				name = name.substring("file://".length());
			}
			title = name;

			// copy to vector
			Vector listVector = new Vector();
			for (Enumeration e = connection.list(); e.hasMoreElements();) {
				name = (String) e.nextElement();

				// list only .txt files and directories
				if (name.endsWith("/") || name.toLowerCase().endsWith(".txt")) {
					listVector.addElement(name);
				}
			}

			// copy to array to save memory
			int p = 0;
			// One extra slot for "..", so directories, then .txt files, fill the rest in listing
			// order.
			String[] itemNames = new String[listVector.size() + 1];

			// first item is always ..
			itemNames[p++] = "..";

			// copy directories first and files second
			for (int i = 0; i < listVector.size(); i++) {
				name = (String) listVector.elementAt(i);
				if (name.endsWith("/")) itemNames[p++] = name;
			}
			for (int i = 0; i < listVector.size(); i++) {
				name = (String) listVector.elementAt(i);
				// Lowercase is used so ".TXT" files are listed too; the filter above uses the same
				// test.
				if (name.toLowerCase().endsWith(".txt")) itemNames[p++] = name;
			}

			// update list
			items = itemNames;
			layout();
			scrollTo(0);
			setVisible(true);
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (SecurityException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Go to the parent directory or up to the roots.
	 */
	private void goUp() {
		if (connection == null) return;
		// see if we're in one of the roots
		String currentPath = connection.getURL();
		boolean inRoot = false;
		for (int i = 0; i < rootNames.length; i++) {
			// Matches by URL ending, so a directory named like a root is also taken as a root.
			if (currentPath.toLowerCase().endsWith(rootNames[i].toLowerCase())) {
				inRoot = true;
				break;
			}
		}

		// if in root, go to root, else go to parent directory
		if (inRoot) {
			showRoots();
			return;
		}
		try {
			// Moves the open connection to the parent rather than opening a new one.
			connection.setFileConnection("..");
			showDirectory();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Navigate to the given location (root or directory). Once a connection
	 * is open, the location is taken relative to the current directory.
	 * 
	 * @param location
	 *            the root or directory to open
	 * @return false if the location does not exist
	 * @throws IOException
	 */
	private boolean openPath(String location) throws IOException {
		if (connection == null) {
			// open connection for file browsing
			location = location.startsWith("file://") ? location : "file://" + (location.startsWith("/") ? "" : "/") + location;
			connection = (FileConnection) Connector.open(location, Connector.READ);
		} else {
			connection.setFileConnection(location);
		}

		// A missing location returns false; the connection stays on that location.
		if (!connection.exists()) return false;

		// copy items into vector
		atRoots = false;
		showDirectory();

		return true;
	}

	/**
	 * Closes the current connection, if any.
	 */
	public final void closeConnection() {
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			// Clears the connection even if closing it fails, so it is never reused.
			connection = null;
		}
	}

	public final int takeAction() {
		int command = super.takeAction();

		if (command == 132) {
			int selInd = getSelectedIndex();
			// A selection outside items gives null.
			String itemName = items != null && selInd >= 0 && selInd < items.length ? items[selInd] : null;

			if (atRoots) {
				// Outside the roots view a null item name would throw on the endsWith test below.
				if (selInd < rootNames.length) {
					// go to root
					try {
						openPath(itemName);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			} else {
				if (itemName.endsWith("/")) {
					try {
						// go to directory
						openPath(itemName);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else if (itemName.equals("..")) {
					// go up one level
					goUp();
				} else {
					// open file for reading
					String fileName = connection.getURL() + itemName;

					if (listener != null) {
						listener.openFile(fileName, 0);
					}
				}
			}
		} else if (command == 133) {
			// go up one level
			goUp();
		}

		return command;
	}

	/**
	 * Called when the screen should be painted.
	 * 
	 * @param g
	 *            The graphics device to paint to.
	 */
	public final void paint(Graphics g) {
		super.paint(g);
	}
}
